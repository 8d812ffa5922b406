/*
 * Shows contact details. The title bar setup also requests the contact information from the
 * setting manager. On success the address, phone, email and QQ number fill four labels, each with
 * its own prefix. On failure only a toast appears.
 */
package com.zalvotra.transaction.activity.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.ContactWeModel;
import com.zalvotra.transaction.view.TitleBar;

public class ContactWeAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView address;
    private TextView phone;
    private TextView email;
    private TextView qq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_we);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        address = (TextView)findViewById(R.id.address);
        phone = (TextView)findViewById(R.id.phone);
        email = (TextView)findViewById(R.id.email);
        qq = (TextView)findViewById(R.id.qq);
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
        titleBar.setTitle("联系我们");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);

        // The request is sent once per onCreate. The labels keep their layout text until the
        // callback runs.
        ManagerEngine.getSingleton().getSettingManager().getContactByType(new ActivityTaskCallback<ContactWeModel>() {
            @Override
            public void success(ContactWeModel model) {
                // Each value is shown after a fixed prefix. A null field would appear as the text
                // "null" after its prefix.
                address.setText("地址：" + model.getAddress());
                phone.setText("手机：" + model.getPhone());
                email.setText("邮箱：" + model.getEmail());
                qq.setText("QQ:" + model.getQqNum());
            }

            @Override
            public void fail(String code, String description) {
                showToast(description);
            }
        });

    }

    /**
     * No view in this screen is given this listener, so there is nothing to handle.
     */
    @Override
    public void onClick(View v) {

    }

}
