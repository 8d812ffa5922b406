/*
 * Binds each WordsModel to an item_product_review row with the author's avatar, nickname and
 * rating, a relative time and the message text. The rating passes through
 * BaseApplication.fromDouble. The avatar is loaded via Volley with the avatar drawable as the
 * placeholder.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseApplication;
import com.zalvotra.transaction.server.model.WordsModel;
import com.zalvotra.transaction.util.DataFormatUtils;
import com.zalvotra.transaction.view.CircleImageView;

import java.util.List;

public class ProductReviewAdapter extends MyBaseAdapter<WordsModel> {

    private BaseApplication application;

    public ProductReviewAdapter(Context mContext, List<WordsModel> mData, BaseApplication application) {
        super(mContext, mData, R.layout.item_product_review);
        this.application = application;
    }

    @Override
    public void convert(ViewHolder holder, WordsModel model) {
        CircleImageView iv_avatar = (CircleImageView) holder.getView(R.id.iv_avatar);
        RatingBar rank = (RatingBar) holder.getView(R.id.rank);
        TextView tv_user_name = (TextView) holder.getView(R.id.tv_user_name);
        TextView tv_time = (TextView) holder.getView(R.id.tv_time);
        TextView tv_review_content = (TextView) holder.getView(R.id.tv_review_content);
        // fromDouble turns the model's rank into the value the RatingBar accepts, the same
        // conversion PriceAdapter and RatedAdapter use.
        rank.setRating(application.fromDouble(model.getRank()));
        application.loadImageByVolley(iv_avatar, model.getHead(), R.drawable.avatar, false);
        tv_user_name.setText(model.getNickName());
        // The stored time is formatted by DataFormatUtils.getIntervalTime, shared with the message
        // and rating adapters, so all these lists show time the same way.
        tv_time.setText(DataFormatUtils.getIntervalTime(model.getTime()));
        tv_review_content.setText(model.getContent());
    }
}
