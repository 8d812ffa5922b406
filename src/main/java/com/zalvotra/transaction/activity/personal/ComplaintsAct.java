/*
 * Files a complaint about an order. The intent supplies the ids, the seller's nickname and the
 * order number; initTitleBar reads them and shows the order number and nickname as labels.
 * Submitting sends the typed text with those ids to the user manager, and the screen closes on
 * success.
 */
package com.zalvotra.transaction.activity.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.view.TitleBar;

public class ComplaintsAct extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView tv_order_number;
    private TextView tv_user_nick;
    private  EditText et_complaints_content;
    private Button btn_submit;
    /**
     * The three ids default to 0 when the intent does not carry them, and are sent unchanged with
     * the complaint.
     */
    private int cId;
    private int uId;
    private int orderId;
    private String nick;
    private String orderNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tv_order_number = (TextView)findViewById(R.id.tv_order_number);
        tv_user_nick = (TextView)findViewById(R.id.tv_user_nick);
        et_complaints_content = (EditText)findViewById(R.id.et_complaints_content);
        btn_submit = (Button)findViewById(R.id.btn_submit);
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
        titleBar.setTitle("投诉");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        // The extras are read here rather than in onCreate, so they are set before any click can
        // reach onClick.
        cId = getIntent().getIntExtra("cId", 0);
        uId = getIntent().getIntExtra("uId", 0);
        nick = getIntent().getStringExtra("nick");
        orderNumber = getIntent().getStringExtra("orderNumber");
        orderId = getIntent().getIntExtra("orderId", 0);

        // A missing string extra is null, which string concatenation shows as the text "null"
        // after the label.
        tv_order_number.setText("订单编号：" + orderNumber);
        tv_user_nick.setText("卖家：" + nick);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                String content = et_complaints_content.getText().toString();
                // Only fully empty text is rejected. Text made only of spaces passes and is sent.
                if (TextUtils.isEmpty(content)){
                    showToast("您还没有输入投诉内容！");
                    return;
                }
                // On failure the screen stays open with the server's message, and the typed text
                // is kept for another try.
                ManagerEngine.getSingleton().getUserManager().saveComplaintsCom(mUser, content, cId, uId, orderId, new ActivityTaskCallback<String>() {
                    @Override
                    public void success(String s) {
                        showToast("投诉成功");
                        finish();
                    }

                    @Override
                    public void fail(String code, String description) {
                        showToast(description);
                    }
                });
                break;
        }
    }
}
