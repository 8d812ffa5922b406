package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.util.ImageLoader;

import java.util.List;

/**
 * 图片适配器
 */

public class ImgAdapter extends MyBaseAdapter<String> {
    private OnClickListener callback;

    public ImgAdapter(Context mContext, List<String> mData, OnClickListener callback) {
        super(mContext, mData, R.layout.item_publish_img);
        this.callback = callback;
    }

    @Override
    public void convert(ViewHolder holder, String item) {
        ImageView image = (ImageView) holder.getView(R.id.image);
        ImageView iv_delete = (ImageView) holder.getView(R.id.iv_delete);
        // The string "add" marks the add-photo tile. It gets the add icon, no delete icon, and a
        // type_1 callback on the image.
        if ("add".equals(item)) {
            image.setImageResource(R.mipmap.fb_tianjia);
            iv_delete.setVisibility(View.GONE);
            callback.callback(image, holder.getPosition(), OnClickListener.Type.type_1, item);
        } else {
            // Any other item is treated as an image path. Only its delete icon is wired, as
            // type_2; a row view that showed the add tile gets its delete icon back and loses
            // the add click.
            ImageLoader.getInstance(1, ImageLoader.Type.LIFO).loadImage(mData.get(holder.getPosition()), image);
            iv_delete.setVisibility(View.VISIBLE);
            image.setOnClickListener(null);
            callback.callback(iv_delete, holder.getPosition(), OnClickListener.Type.type_2, item);
        }
    }
}
