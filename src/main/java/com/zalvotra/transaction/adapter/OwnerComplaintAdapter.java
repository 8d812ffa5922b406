/*
 * Binds each ComplaintModel into an item_owner_complaint row: the complainant's avatar, a name
 * line, the content and a relative time. Whether the complaint was made by the current user
 * decides how the name line reads.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseApplication;
import com.zalvotra.transaction.server.model.ComplaintModel;
import com.zalvotra.transaction.util.DataFormatUtils;
import com.zalvotra.transaction.view.CircleImageView;

import java.util.List;

/**
 * 投诉记录适配器
 */
public class OwnerComplaintAdapter extends MyBaseAdapter<ComplaintModel> {

    private BaseApplication mApp;

    public OwnerComplaintAdapter(Context mContext, List<ComplaintModel> mData, BaseApplication application) {
        super(mContext, mData, R.layout.item_owner_complaint);
        this.mApp = application;
    }

    @Override
    public void convert(ViewHolder holder, ComplaintModel model) {
        CircleImageView avatar = (CircleImageView) holder.getView(R.id.avatar);
        TextView nick = (TextView) holder.getView(R.id.nick);
        TextView to_user_name = (TextView) holder.getView(R.id.to_user_name);
        TextView content = (TextView) holder.getView(R.id.content);
        TextView time = (TextView) holder.getView(R.id.time);
        mApp.loadImageByVolley(avatar, model.getFormHead(), R.drawable.avatar, false);

        // The check compares against the nickname of the user held by the application, which must
        // be non-null. On a match the row reads "you" and "complained about" the target. Otherwise
        // it shows the complainant's nickname and clears the target line, so a reused row drops
        // old text.
        if (mApp.getUserView().getNickname().equals(model.getFormUserNickname())) {
            nick.setText("您");
            to_user_name.setText("投诉了" + model.getToUserNickname());
        } else {
            nick.setText(model.getFormUserNickname());
            to_user_name.setText("");
        }

        content.setText(model.getContent());
        time.setText(DataFormatUtils.getIntervalTime(model.getTime()));
    }
}
