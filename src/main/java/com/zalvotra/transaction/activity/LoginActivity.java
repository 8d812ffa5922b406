/*
 * Login screen offering phone-and-password login through the user manager, plus QQ and WeChat
 * sign-in. The remember flag and saved account are read from the "isRemember" preferences in
 * onCreate and written back only after a successful password login, which also hands the returned
 * user to BaseApplication.setUserView and closes the screen. QQ login runs in two steps: the
 * Tencent result is forwarded through onActivityResult to BaseUiListener, which sets the token,
 * fetches user info and then calls qqLogin on the server. The activity adds itself to the
 * application stack on create and removes itself on destroy.
 */
package com.zalvotra.transaction.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.view.UserView;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;
import com.zalvotra.transaction.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面描述：登录页面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView img;
    private LinearLayout remember_pwd;
    private Button btn_login;
    private TextView tv_register;
    private TextView tv_forgot_pwd;
    private Button weixin;
    private EditText et_account, et_password;
    private SharedPreferences preference;
    /**
     * Remember-password state shown by the checkbox icon; toggled by clicks but persisted only
     * when a login succeeds.
     */
    private boolean isRemember = false;
    private TitleBar titleBar;
    private Tencent mTencent;
    private Button qq;
    private String APPID = "YOUR_QQ_APP_ID";
    private BaseUiListener mIUiListener;
    private UserInfo mInfo;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mApp.getStack().add(this);

        initTitleBar();
        img = (ImageView) findViewById(R.id.img);

        // 登录按钮
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        // 注册按钮
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_register.setOnClickListener(this);
        // 忘记密码按钮
        tv_forgot_pwd = (TextView) findViewById(R.id.tv_forgot_pwd);
        tv_forgot_pwd.setOnClickListener(this);
        // 账号、密码
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);

        // 微信登录
        weixin = (Button) findViewById(R.id.weixin);
        weixin.setOnClickListener(this);
        // 记住密码
        remember_pwd = (LinearLayout) findViewById(R.id.remember_pwd);
        remember_pwd.setOnClickListener(this);
        // QQ登录
        qq = (Button) findViewById(R.id.qq);
        qq.setOnClickListener(this);
        // Created once here so the QQ click and the result forwarding in onActivityResult use the
        // same instance.
        mTencent = Tencent.createInstance(APPID, mApp);

        // 管理器
        preference = getSharedPreferences("isRemember", Context.MODE_PRIVATE);
        isRemember = preference.getBoolean("isRemember", false);
        // The account is restored even when remember is off; the password only when it is on.
        String account = preference.getString("Account", "");
        if (!TextUtils.isEmpty(account))
            et_account.setText(account);
        if (isRemember) {
            img.setImageResource(R.mipmap.fb_gouxuan);
            String password = preference.getString("Password", "");
            if (!TextUtils.isEmpty(password))
                et_password.setText(password);
        } else
            img.setImageResource(R.mipmap.jzmm_gou);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 登录按钮
            case R.id.btn_login:
                UserView view = new UserView();
                final String phone = et_account.getText().toString();
                view.setPhone(phone);
                final String password = et_password.getText().toString();
                view.setPassword(password);
                // The callback is built with this activity, true and TypeEnum.LOGIN; success runs
                // only once the server accepts the credentials.
                ManagerEngine.getSingleton().getUserManager().getLoginUser(view, new ActivityTaskCallback<UserView>(this, true, TypeEnum.LOGIN) {
                    @Override
                    public void success(UserView userView) {
                        mApp.setUserView(userView);
                        SharedPreferences.Editor editor = preference.edit();
                        editor.putBoolean("isRemember", isRemember);
                        // The typed account is always saved, and the password only when remember
                        // is on; otherwise an empty string replaces any password saved earlier.
                        editor.putString("Account", phone);
                        editor.putString("Password", isRemember ? password : "");
                        editor.commit();
                        finish();
                    }
                });
                break;

            // 注册按钮
            case R.id.tv_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                // Request code 0 lets onActivityResult recognize the register screen's result and
                // copy back an account.
                startActivityForResult(intent, 0);
                break;

            // 忘记密码
            case R.id.tv_forgot_pwd:
                intent = new Intent(this, ValidateActivity.class);
                intent.putExtra("from", "forgot");
                startActivity(intent);
                break;

            // 记住密码
            case R.id.remember_pwd:
                // Only the in-memory flag and icon change here; nothing is saved until a login
                // succeeds.
                if (isRemember) {
                    img.setImageResource(R.mipmap.jzmm_gou);
                    isRemember = false;
                } else {
                    img.setImageResource(R.mipmap.fb_gouxuan);
                    isRemember = true;
                }
                break;
            // QQ登录
            case R.id.qq:
                // A fresh listener is kept in the field because onActivityResult hands it to
                // Tencent when the login result comes back; before the first QQ click it is null.
                mIUiListener = new BaseUiListener();
                mTencent.login(mContext, "all", mIUiListener);
                break;
            case R.id.weixin:
                // A WeChat API object is created and registered on each click, then an
                // authorization request with the user-info scope is sent.
                IWXAPI api = WXAPIFactory.createWXAPI(mContext,
                        WXEntryActivity.APP_ID, true);
                api.registerApp(WXEntryActivity.APP_ID);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                boolean b = api.sendReq(req);
                System.out.println("点击跳转8" + b);
                // The screen finishes right after sending, whatever sendReq returned, so the
                // WeChat result is not handled by this activity.
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fills the account only when the register screen returns canceled with an account extra;
        // a null intent is skipped.
        if (requestCode == 0 && resultCode == RESULT_CANCELED && data != null && data.hasExtra("account")) {
            et_account.setText(data.getStringExtra("account"));
        }
        // QQ登录及应用栏请求的回调
        if (requestCode == 11101 ||
                requestCode == 10102) {
            // Results for these Tencent request codes go to the SDK, which reports them to
            // mIUiListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops tracking this activity so a later finishAll no longer reaches it.
        mApp.removeStack(this);
    }

    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
            Log.e("tag", "response received");
            // The response is cast to a JSONObject; openid, access_token and expires_in must all
            // be present, or a JSONException ends the flow after its stack trace is printed.
            JSONObject jo = (JSONObject) response;

            try {
                String openID = jo.getString("openid");
                String accessToken = jo.getString("access_token");
                String expires = jo.getString("expires_in");
                mTencent.setOpenId(openID);
                // The token is set on the Tencent instance before getQQToken, so UserInfo can
                // request the profile with it.
                mTencent.setAccessToken(accessToken, expires);
                QQToken qqToken = mTencent.getQQToken();
                mInfo = new UserInfo(getApplicationContext(), qqToken);
                mInfo.getUserInfo(new IUiListener() {

                    @Override
                    public void onComplete(Object response) {
                        Log.e("BaseUiListener", "成功" + response.toString());
                        // The profile response is only logged; the server login uses the access
                        // token alone, and on success the user is stored and the screen closes.
                        ManagerEngine.getSingleton().getUserManager().qqLogin(accessToken, new ActivityTaskCallback<UserView>() {
                            @Override
                            public void success(UserView userView) {
                                mApp.setUserView(userView);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(UiError uiError) {
                        Log.e("BaseUiListener", "失败" + uiError.toString());
                    }

                    @Override
                    public void onCancel() {
                        Log.e("BaseUiListener", "取消");
                    }
                });

            } catch (JSONException e1) {
                e1.printStackTrace();

            }


        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "登录取消", Toast.LENGTH_SHORT).show();
        }
    }
}
