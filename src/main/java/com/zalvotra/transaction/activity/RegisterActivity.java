/*
 * Collects a registration form, requests a verification code for the entered phone number, and
 * submits the registration through the user manager taken from the ManagerEngine singleton.
 * onCreate inflates the layout and then wires the title bar and the views. Both buttons share one
 * onClick, which first copies every field into string fields through getValue. The send branch
 * runs a countdown on the send button and clears it when the phone is empty or the request fails.
 * The register branch checks the fields in a fixed order, and on success returns the phone number
 * to the caller under "account" before finishing.
 */
package com.zalvotra.transaction.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.view.UserView;
import com.zalvotra.transaction.util.CountDownTimerUtil;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_user_phone, et_user_validate_code, et_user_nick, et_user_name, et_user_flag,
            et_user_password_1, et_user_password_2;
    /**
     * Snapshots of the form text, refreshed by getValue at the start of every click; the register
     * branch and the callbacks read these instead of the EditTexts.
     */
    private String user_phone, user_validate_code, user_nick, user_name, user_flag, user_pwd_1, user_pwd_2;
    /**
     * Created lazily on the first send click and reused after that; it stays null until then,
     * which is why the register failure path checks it.
     */
    private CountDownTimerUtil myCount;
    private TitleBar titleBar;
    private Button btn_send, btn_register;

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setLeftImageResource(R.mipmap.back);
        titleBar.setLeftTextBackground(R.drawable.btn_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves with RESULT_CANCELED and an empty Intent, so the caller receives no
                // "account" extra.
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });
        titleBar.setTitle("立即注册");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initTitleBar and initView both use findViewById, so they must run after setContentView.
        initTitleBar();
        initView();
    }

    private void initView() {
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        et_user_phone = (EditText) findViewById(R.id.et_user_phone);
        et_user_validate_code = (EditText) findViewById(R.id.et_user_validate_code);
        et_user_nick = (EditText) findViewById(R.id.et_user_nick);
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        et_user_flag = (EditText) findViewById(R.id.et_user_flag);
        et_user_password_1 = (EditText) findViewById(R.id.et_user_password_1);
        et_user_password_2 = (EditText) findViewById(R.id.et_user_password_2);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        register_root = (LinearLayout) findViewById(R.id.register_root);
    }

    private LinearLayout register_root;
    private ScrollView scrollview;

    private void getValue() {
        user_phone = et_user_phone.getText().toString();
        user_validate_code = et_user_validate_code.getText().toString();
        user_nick = et_user_nick.getText().toString();
        user_name = et_user_name.getText().toString();
        user_flag = et_user_flag.getText().toString();
        user_pwd_1 = et_user_password_1.getText().toString();
        user_pwd_2 = et_user_password_2.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Reads every field before branching, so both buttons act on the text as it is at click
        // time.
        getValue();
        switch (v.getId()) {
            case R.id.btn_send:
                if (myCount == null) {
                    myCount = new CountDownTimerUtil(btn_send);
                }
                // The countdown starts before the phone check, and an empty number clears it at
                // once, so it keeps running only once a code request is sent.
                myCount.start();
                if (TextUtils.isEmpty(user_phone)) {
                    showToast("请输入手机号");
                    myCount.clear();
                } else {
                    ManagerEngine.getSingleton().getUserManager().getIdentifyCode(user_phone, new ActivityTaskCallback<String>(mContext, true, TypeEnum.NONE) {
                        @Override
                        public void success(String s) {
                            showToast("验证码发送成功");
                        }

                        @Override
                        public void fail(String code, String description) {
                            // super.fail runs first, and then the timer is cleared so another code
                            // can be requested.
                            super.fail(code, description);
                            myCount.clear();
                        }
                    });
                }
                break;
            case R.id.btn_register:
                // UserView is filled before validation so the password checks can read the
                // password back through getPassword; it is sent only if every check passes.
                UserView userView = new UserView();
                userView.setPhone(user_phone);
                userView.setPassword(user_pwd_1);
                userView.setCode(user_validate_code);
                userView.setName(user_name);
                userView.setIdCard(user_flag);
                userView.setNickname(user_nick);
                // Checks stop at the first failure: an empty phone, code, nickname or name is
                // marked on its own field, while a wrong ID length, password length or mismatch
                // shows a toast. Example: a 5-character password with every other field valid
                // fails the 6-12 check and is never compared with the confirmation.
                if (TextUtils.isEmpty(user_phone)) {
                    et_user_phone.setError("请输入手机号");
                } else if (TextUtils.isEmpty(user_validate_code)) {
                    et_user_validate_code.setError("请输入验证码");
                } else if (TextUtils.isEmpty(user_nick)) {
                    et_user_nick.setError("请输入昵称");
                } else if (TextUtils.isEmpty(user_name)) {
                    et_user_name.setError("请输入姓名");
                } else if (user_flag.length() != 18) {
                    // ID card numbers are 18 characters long
                    showToast("身份证不正确，请检查！");
                } else if (userView.getPassword().length() < 6 || userView.getPassword().length() > 12) {
                    showToast("密码必须6-12位之间");
                } else if (!userView.getPassword().equals(user_pwd_2)) {
                    showToast("两次密码不相同");
                } else {
                    ManagerEngine.getSingleton().getUserManager().register(userView, new ActivityTaskCallback<UserView>(mContext, true, TypeEnum.REGISTER) {
                        @Override
                        public void success(UserView userView) {
                            showToast("注册成功");
                            // The phone goes back under "account" with RESULT_CANCELED, the same
                            // code the back button uses, so a caller can tell the two apart only
                            // by the extra.
                            setResult(RESULT_CANCELED, new Intent().putExtra("account",user_phone));
                            finish();
                        }

                        @Override
                        public void fail(String code, String description) {
                            super.fail(code, description);
                            // myCount is null if send was never pressed, so it is checked before
                            // clearing.
                            if (myCount != null) {
                                myCount.clear();
                            }
                        }
                    });
                }
                break;
        }
    }


}
