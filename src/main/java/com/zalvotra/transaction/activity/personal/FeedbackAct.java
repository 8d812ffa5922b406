/*
 * Collects free-text feedback and submits it to the server for the logged-in user. The submit
 * button's click handler checks that the text box is not empty. It then calls the setting manager
 * with the user's token and id, and closes the screen once the server reports success. On failure
 * it shows the server's description as a toast and leaves the screen open.
 */
package com.zalvotra.transaction.activity.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.view.TitleBar;

public class FeedbackAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private EditText et_feedback;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        initTitleBar();
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setLeftImageResource(R.mipmap.back);
        titleBar.setLeftTextBackground(R.drawable.btn_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setTitle("意见反馈");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                String feedback = et_feedback.getText().toString();
                // Only zero-length text is rejected. There is no trim, so input made only of
                // spaces is submitted.
                if (TextUtils.isEmpty(feedback)) {
                    showToast("您还没有输入内容");
                } else {
                    // The user token and id come from mUser, and the feedback text is sent exactly
                    // as typed.
                    ManagerEngine.getSingleton().getSettingManager().saveFeedbackByType(mUser.getToken(), mUser.getId(),
                            feedback, new ActivityTaskCallback<String>() {
                                @Override
                                public void success(String s) {
                                    showToast("反馈成功");
                                    finish();
                                }

                                @Override
                                public void fail(String code, String description) {
                                    showToast(description);
                                }
                            });
                }
                break;
        }
    }
}
