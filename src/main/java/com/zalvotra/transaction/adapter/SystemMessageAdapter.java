/*
 * Binds each SystemMessageModel to an item_system_message row with three plain text fields: time,
 * title and content. It loads no images, so unlike the other adapters it takes no BaseApplication.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.server.model.SystemMessageModel;
import com.zalvotra.transaction.util.DataFormatUtils;

import java.util.List;

public class SystemMessageAdapter extends MyBaseAdapter<SystemMessageModel> {

    public SystemMessageAdapter(Context mContext, List<SystemMessageModel> mData) {
        super(mContext, mData, R.layout.item_system_message);
    }

    @Override
    public void convert(ViewHolder holder, SystemMessageModel model) {
        TextView time = (TextView) holder.getView(R.id.time);
        TextView title = (TextView) holder.getView(R.id.title);
        TextView content = (TextView) holder.getView(R.id.content);
        // The time text comes from DataFormatUtils.getIntervalTime, as in the review and message
        // adapters.
        time.setText(DataFormatUtils.getIntervalTime(model.getTime()));
        title.setText(model.getTitle());
        content.setText(model.getContent());
    }
}
