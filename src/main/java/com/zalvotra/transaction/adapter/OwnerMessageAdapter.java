package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseApplication;
import com.zalvotra.transaction.server.model.WordsModel;
import com.zalvotra.transaction.util.DataFormatUtils;
import com.zalvotra.transaction.view.CircleImageView;

import java.util.List;

/**
 * Binds each WordsModel message to an item_owner_message row, with avatar, author, content and
 * time.
 */
public class OwnerMessageAdapter extends MyBaseAdapter<WordsModel> {

    private BaseApplication mApp;

    public OwnerMessageAdapter(Context mContext, List<WordsModel> mData, BaseApplication application) {
        super(mContext, mData, R.layout.item_owner_message);
        mApp = application;
    }

    @Override
    public void convert(ViewHolder holder, WordsModel model) {
        CircleImageView avatar = (CircleImageView) holder.getView(R.id.avatar);
        TextView nick = (TextView) holder.getView(R.id.nick);
        TextView content = (TextView) holder.getView(R.id.content);
        TextView to_user_name = (TextView) holder.getView(R.id.to_user_name);
        TextView time = (TextView) holder.getView(R.id.time);
        mApp.loadImageByVolley(avatar, model.getHead(), R.drawable.avatar, false);
        // Compares nicknames, not ids. A match renders the row as the signed-in user's own message
        // to getToUserNickname; otherwise the author's nickname is set and the recipient left
        // empty. A null nickname from getUserView() throws here.
        if (mApp.getUserView().getNickname().equals(model.getNickName())) {
            nick.setText("您给");
            to_user_name.setText(model.getToUserNickname() + "留言了");
        } else {
            nick.setText(model.getNickName());
            to_user_name.setText("");
        }
        content.setText(model.getContent());
        time.setText(DataFormatUtils.getIntervalTime(model.getTime()));

    }
}
