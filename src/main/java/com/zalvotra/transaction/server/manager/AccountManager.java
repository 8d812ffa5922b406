/*
 * Builds the parameters for the two bank-card requests and passes them to BaseManager.send2server,
 * which posts them or goes straight to the listener's doWork when the device is offline. Both
 * methods read the token and id from the given UserView, so it must be non-null.
 */
package com.zalvotra.transaction.server.manager;

import android.content.Context;

import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.server.ServerListener;
import com.zalvotra.transaction.server.view.UserView;

import java.util.HashMap;
import java.util.Map;

/**
 *
 *  Used to provide users with user operations and data updates
 *
 */
public class AccountManager extends BaseManager {

    public AccountManager(Context context) {
        super(context);
    }


    //添加银行卡
    public void addCard(UserView userView,String username,String card,String bank,final ActivityTaskCallback<String> activityTaskCallback){
        // Each call builds a fresh map, so keys from one request never carry over into the next.
        Map<String, String> map = new HashMap<>();
        map.put("token",userView.getToken());
        map.put("user.id",userView.getId()+"");
        map.put("name",username);
        map.put("card",card);
        map.put("bank",bank);
        send2server("/account/addCard.do", map, new ServerListener<String>(String.class,activityTaskCallback){

        });
    }
    //修改银行卡
    public void updateBankCard(UserView userView,String username,String card,String bank,final ActivityTaskCallback<String> task){
        Map<String, String> map = new HashMap<>();
        // The token goes under the key "user.token" here, while addCard sends it as "token"; the
        // other keys match.
        map.put("user.token",userView.getToken());
        map.put("user.id",userView.getId()+"");
        map.put("name",username);
        map.put("card",card);
        map.put("bank",bank);

        send2server("/account/updateBankCard.do", map, new ServerListener<String>(String.class,task){

        });
    }

}
