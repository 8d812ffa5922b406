// Stand-in for the QQ SDK's sign-in. QQ can't be had here: login makes a new signed-in user (openid,
// access token) and hands it to the activity's onActivityResult for request 11101, as QQ would.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.UUID;

public class Tencent {

    private static final int REQUEST_LOGIN = 11101;
    private static final String EXTRA_RESPONSE = "key_response";

    private String openId;
    private String accessToken;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(final Activity activity, String scope, IUiListener listener) {
        final Intent data = new Intent();
        data.putExtra(EXTRA_RESPONSE, "{\"openid\":\"" + token() + "\",\"access_token\":\"" + token()
                + "\",\"expires_in\":\"7776000\"}");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_LOGIN, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return 0;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_RESPONSE) == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra(EXTRA_RESPONSE)));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage()));
        }
        return true;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public QQToken getQQToken() {
        return new QQToken(openId, accessToken);
    }
}
