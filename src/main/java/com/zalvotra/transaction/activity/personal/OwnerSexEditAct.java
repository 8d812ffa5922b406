/*
 * Edits the signed-in user's sex. The radio group starts from the stored value, and each change is
 * tracked in mGender. The submit button sends mGender to the server. The screen then closes
 * whether the update succeeds or fails, with a toast for each outcome.
 */
package com.zalvotra.transaction.activity.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.view.UserView;
import com.zalvotra.transaction.view.TitleBar;

public class OwnerSexEditAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private RadioGroup rg_gender;
    /**
     * Set by the pre-selection in onCreate and then by the checked-change listener. It stays null
     * only when no sex is stored and the user picks none.
     */
    private String mGender;
    private UserView userView;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_sex_edit);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        rg_gender = (RadioGroup) findViewById(R.id.rg_gender);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        userView = mApp.getUserView();
        // An empty stored sex leaves the group unchecked. Any non-empty value other than "女" is
        // shown as male.
        if (!TextUtils.isEmpty(userView.getSex())){
            if ("女".equals(userView.getSex())) {
                rg_gender.check(R.id.rb_female);
                mGender = "女";
            }else{
                rg_gender.check(R.id.rb_male);
                mGender = "男";
            }
        }

        // The checked-change listener is registered here, after the pre-selection above has
        // already been made, so that selection never reaches the listener. This is why mGender is
        // assigned by hand in the lines above.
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
        titleBar.setTitle("修改性别");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);

        rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rg_gender.check(checkedId);
                if (R.id.rb_female == checkedId) {
                    mGender = "女";
                } else {
                    mGender = "男";
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only btn_submit is registered with this listener, so every call here is a submit. The
        // current mGender is sent as it stands.
        ManagerEngine.getSingleton().getUserManager().updateUserSexById(userView.getToken(), userView.getId(), mGender, new ActivityTaskCallback<String>() {
            @Override
            public void success(String s) {
                showToast("修改成功");
                finish();
            }

            // A failed update still closes the screen, after showing a "not changed" toast.
            @Override
            public void fail(String code, String description) {
                showToast("未更改");
                finish();
            }
        });
    }
}
