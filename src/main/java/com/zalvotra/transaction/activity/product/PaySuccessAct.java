/*
 * Shows a read-only summary of a paid order that arrives as an OrderModel under "order", all in
 * one text view under a title bar whose back action finishes the screen.
 */
package com.zalvotra.transaction.activity.product;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.server.model.OrderModel;
import com.zalvotra.transaction.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PaySuccessAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView tv_content;
    private OrderModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        // The intent must carry an OrderModel under "order"; every line of the summary below reads
        // from it.
        model = (OrderModel) getIntent().getSerializableExtra("order");
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        initTitleBar();
        tv_content = (TextView) findViewById(R.id.tv_content);
        // Two-digit year with seconds, in China locale; the order's time value is turned into a
        // Date and formatted with this.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);
        // Builds one multi-line string: order number, price, pay type label, title, description,
        // address and deal time, each on its own line.
        tv_content.setText("订单编号：" + model.getOrderNum() +
                "\n商品价钱：￥" + model.getTotalPrice() + "元" +
                "\n支付类型：" + payType() +
                "\n商品标题：" + model.getCommodityTitle() +
                "\n商品描述：" + model.getCommodityContent() +
                "\n收货地址：" + model.getAddress() +
                "\n成交时间：" + sdf.format(new Date(model.getTime())));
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
        titleBar.setTitle("支付成功");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only pay type 1 gets the Alipay label; 2 or any other value falls back to the default WeChat
     * label.
     */
    private String payType() {
        String type = "微信支付";
        if (model.getPay_type() == 1) {
            type = "支付宝支付";
        }
        return type;
    }
}
