/*
 * Binds each AuctionModel bid into an item_product_auction row showing the bidder's rating,
 * avatar, nickname, relative bid time and price. The from string given at construction decides
 * whether the contact block and the action button are visible. The bid's results code decides the
 * button's label and whether it is enabled. Both views go to the caller's OnClickListener with the
 * bid id and the model, tagged type_1 for contact and type_2 for the button.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseApplication;
import com.zalvotra.transaction.server.model.AuctionModel;
import com.zalvotra.transaction.util.DataFormatUtils;
import com.zalvotra.transaction.view.CircleImageView;

import java.util.List;

/**
 * 出价适配器
 */
public class AuctionPriceAdapter extends MyBaseAdapter<AuctionModel> {

    private BaseApplication application;
    private OnClickListener callback;
    private String from;

    public AuctionPriceAdapter(Context mContext, List<AuctionModel> mData, OnClickListener callback, BaseApplication
            application, String from) {
        super(mContext, mData, R.layout.item_product_auction);
        this.application = application;
        this.callback = callback;
        this.from = from;
    }

    @Override
    public void convert(ViewHolder holder, AuctionModel model) {
        CircleImageView iv_avatar = (CircleImageView) holder.getView(R.id.iv_avatar);
        RatingBar rank = (RatingBar) holder.getView(R.id.rank);
        TextView tv_user_name = (TextView) holder.getView(R.id.tv_user_name);
        TextView tv_time = (TextView) holder.getView(R.id.tv_time);
        TextView price = (TextView) holder.getView(R.id.price);

        LinearLayout ll_contact_ta = (LinearLayout) holder.getView(R.id.ll_contact_ta);
        Button btn_bottom_submit = (Button) holder.getView(R.id.btn_bottom_submit);
        // Only "ta" and "owner" change visibility. Any other from value, including null, leaves
        // both views as the layout or a previous bind left them.
        if ("ta".equals(from)) {
            ll_contact_ta.setVisibility(View.GONE);
            btn_bottom_submit.setVisibility(View.GONE);
        } else if ("owner".equals(from)) {
            ll_contact_ta.setVisibility(View.VISIBLE);
            btn_bottom_submit.setVisibility(View.VISIBLE);
        }

        // Results 1 to 4 mean waiting for payment, trade with this bidder, eliminated and trade
        // done. Only code 2 enables the button, and any other code keeps the button's label and
        // enabled state from the previous bind.
        if (model.getResults() == 1) {
            btn_bottom_submit.setText("等待付款");
            btn_bottom_submit.setEnabled(false);
        } else if (model.getResults() == 2) {
            btn_bottom_submit.setText("与他交易");
            btn_bottom_submit.setEnabled(true);
        } else if (model.getResults() == 3) {
            btn_bottom_submit.setText("已被淘汰");
            btn_bottom_submit.setEnabled(false);
        } else if (model.getResults() == 4) {
            btn_bottom_submit.setText("交易成功");
            btn_bottom_submit.setEnabled(false);
        }

        // Rating, avatar and nickname all come from the nested user object, so every bid must
        // carry one.
        rank.setRating(application.fromDouble(model.getUserMain().getRanks()));
        application.loadImageByVolley(iv_avatar, model.getUserMain().getHead(), R.drawable.avatar, false);

        tv_user_name.setText(model.getUserMain().getNickname());
        tv_time.setText(DataFormatUtils.getIntervalTime(model.getTime()));
        callback.callback(ll_contact_ta, model.getId(), OnClickListener.Type.type_1, model);
        callback.callback(btn_bottom_submit, model.getId(), OnClickListener.Type.type_2, model);
        price.setText(model.getPrice() + "");
    }
}
