// Stand-in for the QQ SDK's profile request. QQ can't be had here: the profile of the signed-in user
// that the Tencent stand-in made is answered on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token.getOpenId() == null || token.getAccessToken() == null) {
                    listener.onError(new UiError(-1, "未登录"));
                    return;
                }
                try {
                    JSONObject profile = new JSONObject();
                    profile.put("ret", 0);
                    profile.put("msg", "");
                    profile.put("nickname", "QQ用户" + token.getOpenId().substring(0, 6));
                    listener.onComplete(profile);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage()));
                }
            }
        });
    }
}
