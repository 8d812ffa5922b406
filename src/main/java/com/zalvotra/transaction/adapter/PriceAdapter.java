package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseApplication;
import com.zalvotra.transaction.server.model.ProductModel;
import com.zalvotra.transaction.util.DataFormatUtils;
import com.zalvotra.transaction.view.CircleImageView;
import com.zalvotra.transaction.view.MyGrideView;

import java.util.List;

/**
 * Fills an item_main row for each ProductModel with the seller avatar, rating, nickname, price,
 * title, relative time, location and message count, plus a nested grid of photos backed by its own
 * ProductImgAdapter. The user row and the grid are handed to the OnClickListener callback with
 * Type tags so the owner can attach click handling. Products with commodity type 1 get a fixed
 * avatar, the 官方自营 name and a full rating instead of the seller's own data.
 */
public class PriceAdapter extends MyBaseAdapter<ProductModel> {

    private OnClickListener callback;
    private BaseApplication app;

    public PriceAdapter(Context mContext, List<ProductModel> mData, OnClickListener callback, BaseApplication application) {
        super(mContext, mData, R.layout.item_main);
        app = application;
        this.callback = callback;
    }

    @Override
    public void convert(ViewHolder holder, ProductModel model) {
        LinearLayout ll_user = (LinearLayout) holder.getView(R.id.ll_user);
        CircleImageView iv_avatar = (CircleImageView) holder.getView(R.id.iv_avatar);
        RatingBar rank = (RatingBar) holder.getView(R.id.rank);
        TextView tv_user_name = (TextView) holder.getView(R.id.tv_user_name);
        TextView tv_price = (TextView) holder.getView(R.id.tv_price);
        TextView tv_product_name = (TextView) holder.getView(R.id.tv_product_name);
        TextView tv_time = (TextView) holder.getView(R.id.tv_time);
        TextView tv_review = (TextView) holder.getView(R.id.tv_review);
        TextView tv_location = (TextView) holder.getView(R.id.tv_location);
        MyGrideView mgv_img = (MyGrideView) holder.getView(R.id.mgv_img);
        ImageView guan = (ImageView) holder.getView(R.id.guan);
        // fromDouble on the shared application converts the model's rank into the RatingBar value.
        // For commodity type 1 it is overwritten with 5 further down.
        rank.setRating(app.fromDouble(model.getRank()));
        // The user row gets the position plus the model, tagged type_2. The photo grid below gets
        // only the product id, tagged type_3.
        callback.callback(ll_user, holder.getPosition(), OnClickListener.Type.type_2, model);
        tv_location.setText("来自" + model.getAddress());
        tv_user_name.setText(model.getNickName());
        tv_price.setText("" + model.getPrice());
        tv_product_name.setText(model.getTitle());
        tv_time.setText("" + DataFormatUtils.getIntervalTime(model.getTime()));
        tv_review.setText("" + model.getMessageNum());

        // A new ProductImgAdapter is built on every bind, so the grid always shows this model's
        // getPhotos list.
        ProductImgAdapter adapter = new ProductImgAdapter(mContext, model.getPhotos(), app);
        mgv_img.setAdapter(adapter);
        callback.callback(mgv_img, model.getId(), OnClickListener.Type.type_3);

        guan.setVisibility(View.VISIBLE);
        // Order matters here: this block runs after the nickname and rating were set, so type 1
        // replaces both. Other types load the avatar from getHead and hide the guan badge with
        // INVISIBLE, which keeps its layout space.
        if(model.getCommodityType() == 1){
            iv_avatar.setImageResource(R.drawable.guan_avatar);
            guan.setVisibility(View.VISIBLE);
            tv_user_name.setText("官方自营");
            rank.setRating(5);
        }else {
            app.loadImageByVolley(iv_avatar, model.getHead(), R.drawable.avatar, false);
            guan.setVisibility(View.INVISIBLE);
        }
    }
}
