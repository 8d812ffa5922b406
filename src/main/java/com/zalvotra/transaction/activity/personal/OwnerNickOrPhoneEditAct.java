/*
 * Edits either the user's nickname or phone number on one screen, chosen by the from intent extra.
 * initTitleBar reads that extra, sets the title and prefills the field. onClick, registered only
 * on the submit button, sends the field text to the matching update request and closes the screen
 * on success.
 */
package com.zalvotra.transaction.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

public class OwnerNickOrPhoneEditAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private EditText et_nick_phone;
    private Button btn_submit;
    /**
     * Mode read from the intent: "nick" selects the nickname, and any other value, null included,
     * selects the phone.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_nick_edit);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        et_nick_phone = (EditText) findViewById(R.id.et_nick_phone);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        // Only this button uses the activity as its listener, so onClick does not check the view
        // id.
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
            public void onClick(View v) {
                finish();
            }
        });

        // from is assigned here, during onCreate, so it is set before any submit click can arrive.
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        if ("nick".equals(from)) {
            titleBar.setTitle("修改昵称");
            et_nick_phone.setText(intent.getStringExtra("nick"));
        } else {
            titleBar.setTitle("修改电话");
            et_nick_phone.setText(intent.getStringExtra("phone"));
        }
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    @Override
    public void onClick(View v) {
        if ("nick".equals(from)) {
            // The field text is sent as typed, with no local check for empty input; the token and
            // id come from the app's current user.
            ManagerEngine.getSingleton().getUserManager().updateUserNick(mApp.getUserView().getToken(), mApp.getUserView().getId(), et_nick_phone.getText().toString(), new ActivityTaskCallback<String>(mContext, true, TypeEnum.SUBMIT) {
                @Override
                public void success(String s) {
                    showToast("修改成功");
                    // The screen closes only on success; otherwise it stays open with the entered
                    // text.
                    finish();
                }
            });
        } else {
            ManagerEngine.getSingleton().getUserManager().updateUserPhone(mApp.getUserView().getToken(), mApp.getUserView().getId(), et_nick_phone.getText().toString(), new ActivityTaskCallback<String>(mContext, true, TypeEnum.SUBMIT) {
                @Override
                public void success(String s) {
                    showToast("修改成功");
                    finish();
                }
            });
        }
    }
}
