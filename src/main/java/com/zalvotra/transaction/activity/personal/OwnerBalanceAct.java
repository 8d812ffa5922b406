/*
 * Shows the settlement detail for one order and lets the user apply to withdraw it. The caller
 * passes the order's statement rows as a JSON string, the order number and the total amount; the
 * rows are parsed into the list, and the settlement rate is fetched from the server. The rate
 * callback fills in the rate text and the after-rate amount val. The submit button sends the order
 * number, the total and val, and on success returns RESULT_OK to the caller.
 */
package com.zalvotra.transaction.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.adapter.WaitStatementAdapter;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.RateModel;
import com.zalvotra.transaction.server.model.WaitStatementModel;
import com.zalvotra.transaction.util.GsonUtil;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OwnerBalanceAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private WaitStatementAdapter adapter;
    private PullToRefreshListView ptrListView;
    private List<WaitStatementModel> models;
    private String modelsStr;
    private TextView tv_all_price, tv_price, tv_rate;
    private Button btn_submit;
    /**
     * price is the total taken from the intent; val is price times one minus the rate and stays
     * 0.0 until the rate arrives.
     */
    private double price, val;
    private String orderNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_balance);
        // modelsStr must hold a JSON array of WaitStatementModel; a missing price extra defaults
        // to 0.
        modelsStr = getIntent().getStringExtra("modelsStr");
        orderNum = getIntent().getStringExtra("orderNum");
        price = getIntent().getDoubleExtra("price", 0);

        titleBar = (TitleBar) findViewById(R.id.title_bar);

        // 初始化顶部控件
        initTitleBar();

        ptrListView = (PullToRefreshListView) findViewById(R.id.list_owner_launch);
        tv_all_price = (TextView) findViewById(R.id.tv_all_price);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        setPullToRefDateDown(ptrListView);
        models = new ArrayList<WaitStatementModel>();

        // The TypeToken lets Gson build a List of WaitStatementModel and not a list of generic
        // maps.
        List<WaitStatementModel> temp = GsonUtil.createGson().fromJson(modelsStr, new TypeToken<List<WaitStatementModel>>() {}.getType());
        models.clear();
        models.addAll(temp);

        adapter = new WaitStatementAdapter(mContext, models, null, 1);
        ptrListView.setAdapter(adapter);

        // The rate request starts as soon as the list is shown; every value that depends on the
        // rate is set inside this callback.
        ManagerEngine.getSingleton().getUserManager().getSettlementRate(mUser, new ActivityTaskCallback<RateModel>(mContext, true, TypeEnum.GETDATA) {
            @Override
            public void success(RateModel rateModel) {
                // The rate is a fraction shown as a percent: 0.006 displays as 0.6%.
                tv_rate.setText("本次结算支付宝会收取" + (rateModel.getRate() * 100.0) + "%的利率，谢谢合作!");
                tv_all_price.setText("提现总金额:￥" + price);
                // With price 100 and rate 0.006, val is 99.4. f is val rounded to two decimals for
                // display only; submit sends the unrounded val.
                val = price * (1.0 - rateModel.getRate());
                // new BigDecimal(double) keeps the exact binary value, so HALF_DOWN acts only on
                // an exact tie, which a binary double rarely holds.
                double f = new BigDecimal(val).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                tv_price.setText("可提现金额:￥" + f);
            }
        });
        
        
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titleBar.setImmersive(isImmersive); // 设置沉浸式
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg)); // 背景
        titleBar.setLeftImageResource(R.mipmap.back); // 左侧图标
        titleBar.setLeftTextBackground(R.drawable.btn_back); // 左侧背景
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }); // 左侧事件
        titleBar.setTitle("结算详情"); // 标题
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY); // 底部分割线
        titleBar.setDividerHeight(3); // 分割线高度

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:// 用户申请提现

                // Sends both the total and val. val is only set by the rate callback, so nothing is
                // sent while it is still 0.0.
                if (val == 0) {
                    // A price of 0 or a rate of exactly 1 also leaves val at 0.0, so those orders
                    // are held back here as well.
                    showToast("未获取到结算利率，请稍后重试");
                    break;
                }
                // Sends the application's user view, the order number, the total and the
                // after-rate amount.
                ManagerEngine.getSingleton().getProductManager().applicationSettlement(mApp.getUserView(), orderNum, price, val, new ActivityTaskCallback<String>(mContext, true, TypeEnum.SUBMIT) {
                    @Override
                    public void success(String s) {
                        showToast("申请成功");
                        // An empty intent with RESULT_OK tells the starting screen the application
                        // went through, then this screen closes.
                        setResult(RESULT_OK, new Intent());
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
