/*
 * Takes a bid on an auctioned item and sends it to the server. onCreate reads the "price" extra as
 * the floor and shows it in the input hint. The submit handler needs non-empty, numeric text that
 * is not below that floor. It then calls saveCommodityAuction with the "cid" extra and the text as
 * typed, closes the screen on success and toasts the server's description on failure.
 */
package com.zalvotra.transaction.activity.product;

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

/**
 * 拍卖出价
 *
 */

public class AuctionPriceEditAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private Button btn_submit;
    private EditText et_auction_price;
    /**
     * Floor read from the "price" extra, 0.0 when the extra is absent; onClick declares a local
     * String also named price, so it reaches this one through this.price.
     */
    private double price;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_price_edit);
        price = getIntent().getDoubleExtra("price",0.0);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        et_auction_price = (EditText) findViewById(R.id.et_auction_price);
        et_auction_price.setHint("请输入你想出的价格(>"+price+")");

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
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("拍卖出价");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Falls back to 0 when the screen was opened without a "cid" extra.
                int cid = getIntent().getIntExtra("cid",0);
                String price = et_auction_price.getText().toString();
                if (TextUtils.isEmpty(price)){
                    showToast("请输入你想出的价格(>"+this.price+")");
                }else {
                    double current_price;
                    try {
                        current_price = Double.parseDouble(price);
                    } catch (NumberFormatException e) {
                        // Text that is no number, such as a lone "." or "-", asks for the price again.
                        showToast("请输入你想出的价格(>"+this.price+")");
                        break;
                    }
                    // Only a strictly lower value is rejected, so with a floor of 100.0 an entry
                    // of "100" goes through to the server.
                    if (current_price<this.price){
                        showToast("您输入的价格不能小于起拍价！");
                    }else {
                        // Sends the entered string rather than the parsed double, so the server
                        // receives it exactly as typed, e.g. "100.50".
                        ManagerEngine.getSingleton().getProductManager().saveCommodityAuction(mUser,cid,price,new ActivityTaskCallback<String>() {
                            @Override
                            public void success(String s) {
                                showToast("出价成功");
                                finish();
                            }

                            @Override
                            public void fail(String code, String description) {
                                showToast(description);
                            }
                        });
                    }
                }
                break;
        }
    }
}
