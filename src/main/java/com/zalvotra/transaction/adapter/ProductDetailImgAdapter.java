/*
 * Shows one image URL string per item_product_img row, loaded through BaseApplication with
 * sy_shangpintu1 as the placeholder.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseApplication;

import java.util.List;

public class ProductDetailImgAdapter extends MyBaseAdapter<String> {

    private BaseApplication application;

    public ProductDetailImgAdapter(Context mContext, List<String> mData, BaseApplication application) {
        super(mContext, mData, R.layout.item_product_img);
        this.application = application;
    }

    @Override
    public void convert(ViewHolder holder, String s) {
        ImageView image = (ImageView) holder.getView(R.id.image);
        // The list item itself is the URL. The last argument is false here, where
        // ProductImgAdapter passes true.
        application.loadImageByVolley(image, s, R.drawable.sy_shangpintu1, false);
    }
}
