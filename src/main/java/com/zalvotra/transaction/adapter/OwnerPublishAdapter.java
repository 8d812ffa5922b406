/*
 * Binds each ProductModel to an item_owner_publish row, loading its photo through BaseApplication
 * and showing the title, price and message count as text.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseApplication;
import com.zalvotra.transaction.server.model.ProductModel;

import java.util.List;

public class OwnerPublishAdapter extends MyBaseAdapter<ProductModel> {

    /**
     * Held only so convert can reach loadImageByVolley.
     */
    private BaseApplication application;

    public OwnerPublishAdapter(Context mContext, List<ProductModel> mData, BaseApplication application) {
        super(mContext, mData, R.layout.item_owner_publish);
        this.application = application;
    }

    @Override
    public void convert(ViewHolder holder, ProductModel model) {

        TextView product_title = (TextView) holder.getView(R.id.product_title);
        TextView product_price = (TextView) holder.getView(R.id.product_price);
        TextView product_reviews = (TextView) holder.getView(R.id.product_reviews);
        ImageView product_img = (ImageView) holder.getView(R.id.product_img);

        // Uses sy_shangpintu1 as the placeholder, the same as the other product adapters in this
        // package.
        application.loadImageByVolley(product_img, model.getPhoto(), R.drawable.sy_shangpintu1, false);
        product_title.setText(model.getTitle());
        product_price.setText("" + model.getPrice());
        // The message count is wrapped in a fixed label with parentheses. For example, a count of
        // 3 appears as 留言(3).
        product_reviews.setText("留言(" + model.getMessageNum() + ")");

    }
}
