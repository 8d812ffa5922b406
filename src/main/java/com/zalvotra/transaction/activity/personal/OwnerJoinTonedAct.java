/*
 * Shows the detail of an auction the user won, given the ProductJoinModel passed as the "product"
 * extra, and lets the user go on to pay. initTitleBar binds the views and requests the join detail
 * by the model's caId; the result is kept in a field and written into the views. The submit button
 * builds an OrderView from the user's token and id, the joined item's id, the default address on
 * mUser and the detail's final price, and then opens PayAct with it. Paying needs both the loaded
 * detail and a default address on mUser; without the address the user only gets a toast.
 */
package com.zalvotra.transaction.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.activity.product.PayAct;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.ProductJoinDetailModel;
import com.zalvotra.transaction.server.model.ProductJoinModel;
import com.zalvotra.transaction.server.view.OrderView;
import com.zalvotra.transaction.util.DataFormatUtils;
import com.zalvotra.transaction.util.TypeEnum;
import com.zalvotra.transaction.view.TitleBar;

/**
 * 参与中标
 */
public class OwnerJoinTonedAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    /**
     * Taken from the "product" extra; its id goes into the order, while its caId selects the
     * detail to load.
     */
    private ProductJoinModel model;
    /**
     * No fail override is given for the detail request, so after a failure this stays null and the
     * pay button keeps doing nothing.
     */
    private ProductJoinDetailModel productJoinDetailModel;
    private ImageView avatar, product_img;
    private TextView nick, price, content, location, time, owner_price;
    private RatingBar rank;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_join_toned);
        // A missing extra leaves model null, and initTitleBar then throws a NullPointerException
        // when it reads the caId.
        model = (ProductJoinModel) getIntent().getSerializableExtra("product");
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        // The button is live before the detail has loaded, but pays nothing until then.
        btn_submit.setOnClickListener(this);
        initTitleBar();
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setLeftImageResource(R.mipmap.back);
        titleBar.setLeftTextBackground(R.drawable.btn_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("中标");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setDividerHeight(3);
        avatar = (ImageView) findViewById(R.id.avatar);
        rank = (RatingBar) findViewById(R.id.rank);
        product_img = (ImageView) findViewById(R.id.product_img);
        nick = (TextView) findViewById(R.id.nick);
        price = (TextView) findViewById(R.id.price);
        content = (TextView) findViewById(R.id.content);
        location = (TextView) findViewById(R.id.location);
        time = (TextView) findViewById(R.id.time);
        owner_price = (TextView) findViewById(R.id.owner_price);
        ManagerEngine.getSingleton().getUserManager().getCommodityAuctionByJoinDetail(mUser, model.getCaId(), new ActivityTaskCallback<ProductJoinDetailModel>(mContext, true, TypeEnum.GETDATA) {
            @Override
            public void success(ProductJoinDetailModel productJoinDetailModel) {
                // Stored before the views are filled, so that onClick can read the final price
                // from it.
                OwnerJoinTonedAct.this.productJoinDetailModel = productJoinDetailModel;
                initViewValues(productJoinDetailModel);
            }
        });
    }

    private void initViewValues(ProductJoinDetailModel model) {
        mApp.loadImageByVolley(avatar, model.getUserMain().getHead(), R.drawable.avatar, false);
        // The seller's rank goes through mApp.fromDouble to become the value the RatingBar takes.
        rank.setRating(mApp.fromDouble(model.getUserMain().getRanks()));
        mApp.loadImageByVolley(product_img, model.getPhoto(), R.drawable.sy_shangpintu1, false);
        nick.setText(model.getUserMain().getNickname());
        content.setText(model.getContent());
        location.setText("来自" + model.getAddress());
        time.setText(DataFormatUtils.getIntervalTime(Long.valueOf(model.getTime())));
        // The start price comes from getPrice, while the winning price shown below comes from
        // getCaPrice, which is also the amount the order will carry.
        price.setText("起拍价￥" + model.getPrice());
        owner_price.setText("￥" + model.getCaPrice());
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_submit:
                // Nothing to pay until the detail has brought the final price.
                if (productJoinDetailModel == null) {
                    break;
                }
                // The default address must already be on mUser, put there by a lookup such as the
                // one OwnerJoinAct runs; without it the user is told that no default address
                // exists.
                if (mUser.getUserAddressEn() != null) {
                    intent = new Intent(mContext, PayAct.class);
                    // The order takes model.getId(), the joined item's id, not the caId used for
                    // the detail request, and the price is the detail's caPrice turned into a
                    // string by concatenation.
                    OrderView order = new OrderView(mUser.getToken(), mUser.getId(), model.getId(), mUser.getUserAddressEn().getId(), "1", productJoinDetailModel.getCaPrice() + "", "1");
                    intent.putExtra("order", order);
                    startActivity(intent);
                } else {
                    showToast("您还没有默认地址。");
                }
                break;
        }
    }
}
