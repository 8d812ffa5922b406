/*
 * Sends the settings requests: about and contact information, saving and paging feedback, and a
 * GET test request. The first four go through BaseManager.send2server with a "type" of "1", and
 * the two feedback methods also send the user's token and id. getTest goes through send2GETserver
 * instead, which uses its own fixed URL in place of a path.
 */
package com.zalvotra.transaction.server.manager;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.server.ServerListener;
import com.zalvotra.transaction.server.model.AboutWeModel;
import com.zalvotra.transaction.server.model.ContactWeModel;
import com.zalvotra.transaction.server.model.FeedBackModel;
import com.zalvotra.transaction.server.view.UserView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Used to provide relevant information for the settings, such as about, contact and feedback
 *
 */
public class SettingManager extends BaseManager{

    public SettingManager(Context context) {
        super(context);
    }
    //关于我们介绍
    public void getAboutByType(final ActivityTaskCallback<AboutWeModel> activityTaskCallback){
        Map<String,String> maps = new HashMap<>();
        // 1+"" gives "1", the same value the feedback methods write as the literal "1".
        maps.put("type",1+"");
        send2server("/about/getAboutByType.do", maps,new ServerListener<AboutWeModel>(AboutWeModel.class,activityTaskCallback){

        });
    }

    //联系我们信息
    public void getContactByType(final ActivityTaskCallback<ContactWeModel> activityTaskCallback){
        Map<String,String> maps = new HashMap<>();
        maps.put("type",1+"");
        // Like getAboutByType, this sends only the fixed type, and the reply is parsed into a
        // single model object rather than a list.
        send2server("/contact/getContactByType.do",maps,new ServerListener<ContactWeModel>(ContactWeModel.class,activityTaskCallback){

        });
    }

    //意见反馈
    public void saveFeedbackByType(String token, int uid, String content, final ActivityTaskCallback<String> activityTaskCallback){
        Map<String,String> maps = new HashMap<>();
        maps.put("token",token);
        // Saving feedback sends the user as "user.id", while getFeedbackByType below sends it as
        // "id".
        maps.put("user.id",uid+"");
        maps.put("content",content);
        maps.put("type","1");
        // Both feedback paths begin with "/Feedback/" in upper case, unlike the other paths in
        // this class.
        send2server("/Feedback/saveFeedbackByType.do", maps, new ServerListener<String>(String.class,activityTaskCallback){

        });
    }

    //我的意见反馈
    public void getFeedbackByType(UserView userView,int page, final ActivityTaskCallback<List<FeedBackModel>> activityTaskCallback){
        Map<String,String> maps = new HashMap<>();
        maps.put("token",userView.getToken());
        maps.put("id",userView.getId()+"");
        maps.put("page",page+"");
        maps.put("type","1");
        // page goes out as given, so the caller moves through the feedback list by raising it one
        // call at a time.
        send2server("/Feedback/getFeedbackByType.do", maps, new ServerListener<List<FeedBackModel>>(new TypeToken<List<FeedBackModel>>(){}.getType(),activityTaskCallback){

        });
    }

    /**
     * Sends the service name "User.getBaseInfo" and user_id "1" as GET parameters, both fixed, so
     * every call makes the same request. The reply is parsed as List<FeedBackModel>.
     */
    public void getTest(final ActivityTaskCallback<List<FeedBackModel>> activityTaskCallback){
        Map<String,String> maps = new HashMap<>();
        maps.put("service","User.getBaseInfo");
        maps.put("user_id",1+"");
        send2GETserver(maps, new ServerListener<List<FeedBackModel>>(new TypeToken<List<FeedBackModel>>(){}.getType(),activityTaskCallback){

        });
    }

}
