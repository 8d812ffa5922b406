/*
 * Menu screen that lets the user choose between rating or filing a complaint about an order. The
 * order and counterpart details arrive as intent extras and are stored in fields. Each image
 * button then forwards the subset that its target screen reads.
 */
package com.zalvotra.transaction.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.view.TitleBar;

public class OwnerRatedOrComplaintsEditAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private ImageView img_rated, img_complaints;

    /**
     * Missing int extras default to 0, and missing string extras leave nick and orderNumber null.
     * These values are forwarded unchanged.
     */
    private int cId,uId,orderId;
    private String nick;

    private String orderNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_rated_or_complaints);


        titleBar = (TitleBar) findViewById(R.id.title_bar);
        initTitleBar();

        img_rated = (ImageView) findViewById(R.id.img_rated);
        img_rated.setOnClickListener(this);
        img_complaints = (ImageView) findViewById(R.id.img_complaints);
        img_complaints.setOnClickListener(this);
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
        titleBar.setTitle("评价与投诉");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);

        // The extras are read inside initTitleBar, which runs in onCreate before the click
        // listeners are attached. The fields are therefore filled before any tap.
        cId = getIntent().getIntExtra("cId", 0);
        uId = getIntent().getIntExtra("uId", 0);
        nick = getIntent().getStringExtra("nick");
        orderNumber = getIntent().getStringExtra("orderNumber");
        orderId = getIntent().getIntExtra("orderId", 0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_rated://评价跳转
            {
               // The rating screen receives only cId and orderId.
               Intent i = new Intent(mContext, RatedAct.class);
                //cId  orderId
                i.putExtra("cId", cId);
                i.putExtra("orderId", orderId);

                startActivity(i);
            }
                break;
            case R.id.img_complaints://投诉跳转
            {
                // The complaint screen receives all five stored values.
                Intent i = new Intent(mContext, ComplaintsAct.class);
                //cId  uId  nick orderNumber orderId
                i.putExtra("cId", cId);
                i.putExtra("uId", uId);
                i.putExtra("nick", nick);
                i.putExtra("orderId", orderId);
                i.putExtra("orderNumber", orderNumber);
                startActivity(i);
            }
                break;
            default:
                break;
        }
    }
}
