/*
 * Binds each ReviewModel to an item_rated row showing the reviewed commodity title, the reviewer's
 * avatar, nickname and rating, the review text, a grade label and the time. The title row
 * collapses when there is no title. Review types 1, 2 and 3 each select one of three grade labels.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseApplication;
import com.zalvotra.transaction.server.model.ReviewModel;
import com.zalvotra.transaction.util.DataFormatUtils;
import com.zalvotra.transaction.view.CircleImageView;

import java.util.List;

public class RatedAdapter extends MyBaseAdapter<ReviewModel> {

    /**
     * Package-private, unlike the private application fields of the other adapters. It is used for
     * rating conversion and avatar loading.
     */
    BaseApplication app;

    public RatedAdapter(Context mContext, List<ReviewModel> mData, BaseApplication application) {
        super(mContext, mData, R.layout.item_rated);
        app = application;
    }

    @Override
    public void convert(ViewHolder holder, ReviewModel model) {
        TextView title = (TextView) holder.getView(R.id.title);
        CircleImageView avatar = (CircleImageView) holder.getView(R.id.avatar);
        RatingBar rank = (RatingBar) holder.getView(R.id.rank);
        TextView nick = (TextView) holder.getView(R.id.nick);
        TextView review_state = (TextView) holder.getView(R.id.review_state);
        TextView review_content = (TextView) holder.getView(R.id.review_content);
        TextView time = (TextView) holder.getView(R.id.time);

        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the title with
        // GONE and removes its space from the row.
        if (TextUtils.isEmpty(model.getcTitle())) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(model.getcTitle());
        }
        // The reviewer's rank goes through fromDouble before reaching the RatingBar, as in the
        // other rating adapters.
        rank.setRating(app.fromDouble(model.getuRank()));
        app.loadImageByVolley(avatar, model.getuHead(), R.drawable.avatar, false);
        nick.setText(model.getuNickname());
        review_content.setText(model.getContent());
        // Only types 1 to 3 write a label. For any other type, setText is not called on
        // review_state in this bind.
        switch (model.getType()) {
            case 1:
                review_state.setText("好评");
                break;
            case 2:
                review_state.setText("中评");
                break;
            case 3:
                review_state.setText("差评");
                break;
        }
        time.setText(DataFormatUtils.getIntervalTime(model.getTime()));
    }
}
