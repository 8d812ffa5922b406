/*
 * Binds each ProductLaunchModel to an item_owner_launch row: the photo is loaded through the
 * shared BaseApplication, and the title, price and bid count go into text views.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseApplication;
import com.zalvotra.transaction.server.model.ProductLaunchModel;

import java.util.List;

public class OwnerLaunchAdapter extends MyBaseAdapter<ProductLaunchModel> {

    /**
     * Application object kept from the constructor and used here only for its Volley image
     * loading.
     */
    private BaseApplication mApp;

    public OwnerLaunchAdapter(Context mContext, List<ProductLaunchModel> mData, BaseApplication application) {
        super(mContext, mData, R.layout.item_owner_launch);
        mApp = application;
    }

    @Override
    public void convert(ViewHolder holder, ProductLaunchModel model) {
        TextView title = (TextView) holder.getView(R.id.title);
        TextView price = (TextView) holder.getView(R.id.price);
        TextView num = (TextView) holder.getView(R.id.num);
        ImageView product_img = (ImageView) holder.getView(R.id.product_img);
        // The sy_shangpintu1 drawable is the placeholder while the photo loads or if it cannot be
        // shown.
        mApp.loadImageByVolley(product_img, model.getPhoto(), R.drawable.sy_shangpintu1, false);
        title.setText(model.getTitle());
        // Appending "" turns the numeric price into a String, so setText takes the text overload.
        // For example, 12.5 is shown as "12.5".
        price.setText(model.getPrice() + "");
        num.setText("已有" + model.getAuctionNum() + "人出价");

    }
}
