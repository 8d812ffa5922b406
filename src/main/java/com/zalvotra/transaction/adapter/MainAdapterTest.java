/*
 * Binds each ProductModel into an item_main row in the same way as AuctionAdapter, filling in the
 * seller rating and name, price, title, relative time, message count, location and a photo grid.
 * The seller block goes to the caller's OnClickListener by row position as type_2, and the photo
 * grid goes by product id as type_3; both calls also carry the model. A commodity type of 1 then
 * swaps the seller fields for the official badge, avatar, label and a five-star rating.
 */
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

public class MainAdapterTest extends MyBaseAdapter<ProductModel> {

    private BaseApplication app;
    private OnClickListener callback;

    public MainAdapterTest(Context mContext, List<ProductModel> mData, OnClickListener callback, BaseApplication
            application) {
        super(mContext, mData, R.layout.item_main);
        this.app = application;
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
        TextView tv_location = (TextView) holder.getView(R.id.tv_location);//地点
        MyGrideView mgv_img = (MyGrideView) holder.getView(R.id.mgv_img);
        ImageView guan = (ImageView) holder.getView(R.id.guan);//官
        rank.setRating(app.fromDouble(model.getRank()));
        // The default avatar is set before anything else, so a recycled row drops the previous
        // product's image until the final branch chooses the real one.
        iv_avatar.setImageResource(R.drawable.avatar);
        callback.callback(ll_user, holder.getPosition(), OnClickListener.Type.type_2, model);

        tv_location.setText("来自" + model.getAddress());

        tv_user_name.setText(model.getNickName());
        tv_price.setText(model.getPrice() + "");
        tv_product_name.setText(model.getTitle());
        tv_time.setText(DataFormatUtils.getIntervalTime(model.getTime()) + "");
        tv_review.setText(model.getMessageNum() + "");

        // The photo grid gets a new ProductImgAdapter on each bind, built from this product's
        // photo list and the shared application.
        ProductImgAdapter adapter = new ProductImgAdapter(mContext, model.getPhotos(), app);
        mgv_img.setAdapter(adapter);
        // Unlike AuctionAdapter, the model also goes along here, so the listener receives it as
        // well as the product id.
        callback.callback(mgv_img, model.getId(), OnClickListener.Type.type_3, model);

        // 官方自营处理
        guan.setVisibility(View.INVISIBLE);
        // For type 1 the seller's avatar is never fetched. Any other value loads model.getHead()
        // through the application, passing the default avatar drawable.
        if (model.getCommodityType() == 1) {
            iv_avatar.setImageResource(R.drawable.guan_avatar);
            guan.setVisibility(View.VISIBLE);
            tv_user_name.setText("官方自营");
            rank.setRating(5);
        } else {
            guan.setVisibility(View.INVISIBLE);
            app.loadImageByVolley(iv_avatar, model.getHead(), R.drawable.avatar, false);
        }
    }
}
