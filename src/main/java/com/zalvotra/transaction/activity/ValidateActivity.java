/*
 * Lets the user request a verification code for a phone number and then set a new password with
 * that code, through the user manager from the ManagerEngine singleton. The title reads as a
 * forgotten-password screen when the launching intent carries "from" equal to "forgot", and as a
 * change-password screen otherwise. Both buttons share onClick. The send branch stores the phone
 * number in user_phone and runs a countdown on the send button. The submit branch validates the
 * code and passwords, then sends them together with that stored number.
 */
package com.zalvotra.transaction.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.util.CountDownTimerUtil;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

public class ValidateActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_send, btn_submit;
    private EditText et_phone;
    /**
     * Set only in the send branch, so submit uses the phone as it was when the code was last
     * requested, not the field's current text.
     */
    private String user_phone;
    private EditText et_new_pwd, et_new_pwd2, code;
    private CountDownTimerUtil myCount;
    private TitleBar titleBar;

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setLeftImageResource(R.mipmap.back);
        titleBar.setLeftTextBackground(R.drawable.btn_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The literal is the receiver, so a missing extra gives false and selects the
        // change-password title.
        String from = getIntent().getStringExtra("from");
        if ("forgot".equals(from)) {
            titleBar.setTitle("忘记密码");
        } else {
            titleBar.setTitle("修改密码");
        }
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_new_pwd2 = (EditText) findViewById(R.id.et_new_pwd2);
        code = (EditText) findViewById(R.id.code);
        btn_send.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        initTitleBar();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                String pwd = et_new_pwd.getText().toString();
                String pwd2 = et_new_pwd2.getText().toString();
                String num = code.getText().toString();
                // Checks stop at the first failure: a missing code, either password empty, the
                // first password outside 6-12 characters, and last a mismatch. Example: "abc123"
                // and "abc124" both pass the length check but reach the final else.
                if (TextUtils.isEmpty(num)) {
                    showToast("请填写验证码！");
                } else if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwd2)) {
                    showToast("密码不能为空！");
                } else if (pwd.length() < 6 || pwd.length() > 12) {
                    showToast("密码必须6-12位之间");
                } else if (pwd.equals(pwd2)) {
                    // This callback uses the no-argument constructor and does not call super.fail,
                    // so a failure shows only the server's description.
                    ManagerEngine.getSingleton().getUserManager().forgetPassword(user_phone, pwd, num, new ActivityTaskCallback<String>() {
                        @Override
                        public void success(String s) {
                            showToast("修改成功");
                            finish();
                        }

                        @Override
                        public void fail(String code, String description) {
                            showToast(description);
                        }
                    });
                } else {
                    showToast("两侧输入密码不相同！请检查...");
                }
                break;
            case R.id.btn_send:
                user_phone = et_phone.getText().toString();
                if (myCount == null) {
                    myCount = new CountDownTimerUtil(btn_send);
                }
                // As on registration, the countdown starts first and is cleared at once if the
                // phone is empty, or later when the request fails.
                myCount.start();
                if (TextUtils.isEmpty(user_phone)) {
                    showToast("请输入手机号");
                    myCount.clear();
                } else {
                    ManagerEngine.getSingleton().getUserManager().sendUpdateCode(user_phone, new ActivityTaskCallback<String>(mContext, true, TypeEnum.NONE) {
                        @Override
                        public void success(String s) {
                            showToast("验证码发送成功");
                        }

                        @Override
                        public void fail(String code, String description) {
                            super.fail(code, description);
                            myCount.clear();
                        }
                    });
                }
                break;
        }
    }


}
