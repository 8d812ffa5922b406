/*
 * Sends the message requests: the user's commodity messages, complaints, system notices and the
 * unread summary. Each method builds its own parameter map and posts it through
 * BaseManager.send2server, with a ServerListener naming the reply type. List replies use Gson
 * TypeTokens so the element type survives erasure. Only getSystemMessage can go out without the
 * user's token and id.
 */
package com.zalvotra.transaction.server.manager;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.server.ServerListener;
import com.zalvotra.transaction.server.model.AllMsgModel;
import com.zalvotra.transaction.server.model.ComplaintModel;
import com.zalvotra.transaction.server.model.SystemMessageModel;
import com.zalvotra.transaction.server.model.WordsModel;
import com.zalvotra.transaction.server.view.UserView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 *  Used to provide message acquisition from the background
 *
 */
public class MsgManager extends BaseManager{

    public MsgManager(Context context) {
        super(context);
    }

    //我的消息
    public void myCommodityMessage(String token,int id,int page,final ActivityTaskCallback<List<WordsModel>> activityTaskCallback){
        Map<String,String> maps = new HashMap<>();
        // The token and id are passed in as plain arguments here, not read from a UserView as in
        // getAllMessage.
        maps.put("token",token);
        maps.put("id",id+"");
        maps.put("page",page+"");
        send2server("/commodityMessage/myCommodityMessage.do", maps, new ServerListener<List<WordsModel>>(new TypeToken<List<WordsModel>>(){}.getType(),activityTaskCallback){

        });
    }

    //投诉列表
    public void getComplaintsByUid(String token,int id,int page,final ActivityTaskCallback<List<ComplaintModel>> activityTaskCallback){
        Map<String,String> maps = new HashMap<>();
        maps.put("token",token);
        maps.put("id",id+"");
        maps.put("page",page+"");
        send2server("/complaints/getComplaintsByUid.do", maps, new ServerListener<List<ComplaintModel>>(new TypeToken<List<ComplaintModel>>(){}.getType(),activityTaskCallback){

        });
    }

    //系统通知
    public void getSystemMessage(String token,int uid,int page,final ActivityTaskCallback<List<SystemMessageModel>> activityTaskCallback){
        Map<String,String> maps = new HashMap<>();
        // Identity is added only when there is a token and the uid is non-zero. For example, token
        // null or uid 0 sends just "page" and "typeApp". A token with uid 5 adds "token" and
        // "id"="5".
        if (token!=null&&uid!=0){
            maps.put("token",token);
            maps.put("id",""+uid);
        }
        maps.put("page",""+page);
        // typeApp is always "1" in this class, both here and in getAllMessage.
        maps.put("typeApp","1");
        send2server("/systemMessage/getSystemMessage.do", maps, new ServerListener<List<SystemMessageModel>>(new TypeToken<List<SystemMessageModel>>(){}.getType(),activityTaskCallback){

        });
    }

    //获取所有未读消息
    public void getAllMessage(UserView userView,final ActivityTaskCallback<AllMsgModel> activityTaskCallback){
        Map<String,String> map = new HashMap<>();
        // userView must be non-null. Its id is joined to "" so that an id of 7 goes out as "7".
        map.put("token",userView.getToken());
        map.put("id",""+userView.getId());
        map.put("typeApp","1");
        send2server("/systemMessage/getAllMessage.do", map, new ServerListener<AllMsgModel>(AllMsgModel.class,activityTaskCallback){

        });
    }

}
