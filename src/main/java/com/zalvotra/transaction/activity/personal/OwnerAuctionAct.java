/*
 * Shows the "My auctions" menu, four rows that each open a separate auction list screen. The two
 * price screens, bids made and bids received, are started with the extra "from" set to
 * "AuctionME", while the launched and joined screens get no extras.
 */
package com.zalvotra.transaction.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.view.TitleBar;

/**
 * 拍卖 页面
 *
 */
public class OwnerAuctionAct extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_owner_launch, ll_owner_join, ll_owner_output, ll_owner_input;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_auction);
        // The title bar is bound and set up before the rows; initTitleBar uses only titleBar and
        // the base class's isImmersive.
        titleBar = (TitleBar) findViewById(R.id.title_bar);

        // 初始化顶部控件
        initTitleBar();


        ll_owner_launch = (LinearLayout) findViewById(R.id.ll_owner_launch);
        ll_owner_launch.setOnClickListener(this);
        ll_owner_join = (LinearLayout) findViewById(R.id.ll_owner_join);
        ll_owner_join.setOnClickListener(this);
        ll_owner_output = (LinearLayout) findViewById(R.id.ll_owner_output);
        ll_owner_output.setOnClickListener(this);
        ll_owner_input = (LinearLayout) findViewById(R.id.ll_owner_input);
        ll_owner_input.setOnClickListener(this);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titleBar.setImmersive(isImmersive); // 设置沉浸式
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg)); // 背景
        titleBar.setLeftImageResource(R.mipmap.back); // 左侧图标
        titleBar.setLeftTextBackground(R.drawable.btn_back); // 左侧背景
        // The back arrow closes this screen and returns to the one that started it.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }); // 左侧事件
        titleBar.setTitle("我的拍卖"); // 标题
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY); // 底部分割线
        titleBar.setDividerHeight(3); // 分割线高度
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each row only calls startActivity, so no result ever comes back to this screen.
            case R.id.ll_owner_launch://我发起的
                startActivity(new Intent(mContext, OwnerLaunchAct.class));
                break;
            case R.id.ll_owner_join://我参与的
                startActivity(new Intent(mContext, OwnerJoinAct.class));
                break;
            case R.id.ll_owner_output://我的出价
                // Both price screens get the same "from" value, unlike the launched and joined
                // screens, which start with a bare intent.
                Intent output = new Intent(mContext, OwnerOutputAct.class);
                output.putExtra("from", "AuctionME");
                startActivity(output);
                break;
            case R.id.ll_owner_input://我的收价
                Intent input = new Intent(mContext, OwnerInputAct.class);
                input.putExtra("from", "AuctionME");
                startActivity(input);
                break;
        }
    }
}
