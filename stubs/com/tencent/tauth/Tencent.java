// Stand-in for the QQ SDK's sign-in. QQ can't be had here: login answers as this device's one signed-in
// QQ person (the same openid always, an access token that holds for its stated lifetime, expires_in, before
// a new one is issued) and hands it to the activity's onActivityResult for request 11101, as QQ would.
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
    private static final long EXPIRES_IN = 7776000;
    private static final String PERSON_OPEN_ID = token();
    private static String personToken;
    private static long personTokenTime;

    private String openId;
    private String accessToken;

    /**
     * Ignores appId and context, unlike the QQ SDK, which binds the instance to the given app id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Unlike the QQ SDK, this never opens QQ and ignores scope and listener; the answer reaches
     * the activity through a reflective onActivityResult call posted to the main looper.
     */
    public int login(final Activity activity, String scope, IUiListener listener) {
        long now = System.currentTimeMillis();
        if (personToken == null || now - personTokenTime >= EXPIRES_IN * 1000) {
            personToken = token();
            personTokenTime = now;
        }
        final Intent data = new Intent();
        data.putExtra(EXTRA_RESPONSE, "{\"openid\":\"" + PERSON_OPEN_ID + "\",\"access_token\":\"" + personToken
                + "\",\"expires_in\":\"" + (EXPIRES_IN - (now - personTokenTime) / 1000) + "\"}");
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

    /**
     * Ignores expiresIn, unlike the QQ SDK, which records the token's expiry.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public QQToken getQQToken() {
        return new QQToken(openId, accessToken);
    }
}
