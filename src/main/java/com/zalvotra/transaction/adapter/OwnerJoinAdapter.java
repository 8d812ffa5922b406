/*
 * Binds each ProductJoinModel into an item_owner_join row with photo, title, price, bidder count
 * and a colored state label drawn from the results code. No clicks are wired here.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseApplication;
import com.zalvotra.transaction.server.model.ProductJoinModel;

import java.util.List;

/**
 * 我参与的适配器
 */
public class OwnerJoinAdapter extends MyBaseAdapter<ProductJoinModel> {

    private BaseApplication mApp;

    public OwnerJoinAdapter(Context mContext, List<ProductJoinModel> mData, BaseApplication application) {
        super(mContext, mData, R.layout.item_owner_join);
        this.mApp = application;
    }

    @Override
    public void convert(ViewHolder holder, ProductJoinModel model) {
        TextView title = (TextView) holder.getView(R.id.title);
        TextView state = (TextView) holder.getView(R.id.state);
        TextView price = (TextView) holder.getView(R.id.price);
        TextView num = (TextView) holder.getView(R.id.num);
        ImageView product_img = (ImageView) holder.getView(R.id.product_img);
        mApp.loadImageByVolley(product_img, model.getPhoto(), R.drawable.sy_shangpintu1, false);
        title.setText(model.getTitle());
        price.setText(model.getPrice() + "");
        // The count is embedded as "已有N人出价", meaning N people have bid; for example, 3 gives
        // 已有3人出价.
        num.setText("已有" + model.getAuctionNum() + "人出价");
        // The color is reset before the switch, so a row reused from a red state starts from the
        // default. Only code 2 keeps that color, while codes 1, 3 and 4 turn red, and any other
        // code leaves the previous label text.
        state.setTextColor(Color.parseColor("#46b036"));
        switch (model.getResults()) {
            case 1:
                state.setText("已中标");
                state.setTextColor(Color.RED);
                break;
            case 2:
                state.setText("选择中");
                break;
            case 3:
                state.setText("未中标");
                state.setTextColor(Color.RED);
                break;
            case 4:
                state.setText("结束");
                state.setTextColor(Color.RED);
                break;
        }
    }
}
