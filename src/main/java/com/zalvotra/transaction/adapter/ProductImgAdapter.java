/*
 * Shows each image URL string in an item_img cell. PriceAdapter creates one of these per product
 * row to fill its photo grid.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseApplication;

import java.util.List;

public class ProductImgAdapter extends MyBaseAdapter<String> {

    private BaseApplication application;

    public ProductImgAdapter(Context mContext, List<String> mData, BaseApplication application) {
        super(mContext, mData, R.layout.item_img);
        this.application = application;
    }

    @Override
    public void convert(ViewHolder holder, String s) {
        ImageView image = (ImageView) holder.getView(R.id.image);
        // Passes true as the last flag, unlike the other adapters in this package, which pass
        // false.
        application.loadImageByVolley(image, s, R.drawable.sy_shangpintu1, true);
    }
}
