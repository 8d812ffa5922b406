/*
 * Binds each FeedBackModel into an item_feedback row with two text views: the feedback text and
 * the model's time.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.server.model.FeedBackModel;
import com.zalvotra.transaction.util.DataFormatUtils;

import java.util.List;

/**
 * 意见适配器
 */
public class FeedbackAdapter extends MyBaseAdapter<FeedBackModel> {
    public FeedbackAdapter(Context mContext, List<FeedBackModel> mData) {
        super(mContext, mData, R.layout.item_feedback);
    }

    @Override
    public void convert(ViewHolder holder, FeedBackModel model) {
        TextView nick = (TextView) holder.getView(R.id.nick);
        TextView time = (TextView) holder.getView(R.id.time);

        // The view with id nick receives the feedback's content, not a nickname.
        nick.setText(model.getContent());
        // The time is shown as a relative interval.
        time.setText(DataFormatUtils.getIntervalTime(model.getTime()));
    }
}
