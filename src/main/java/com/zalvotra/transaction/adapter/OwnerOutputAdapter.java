/*
 * Binds each ProductOutPutModel order to an item_owner_output row and hands its clickable views
 * back to the caller's OnClickListener. The from string picks the mode: "TA" hides the divider,
 * the bottom bar and the publish button, and any other value shows them. The publish button then
 * stays visible only for order type 1 outside "TA" mode. The order type also picks the status
 * label through getStateText.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseApplication;
import com.zalvotra.transaction.server.model.ProductOutPutModel;

import java.util.List;

public class OwnerOutputAdapter extends MyBaseAdapter<ProductOutPutModel> {

    private OnClickListener callback;
    private BaseApplication application;
    /**
     * Compared through "TA".equals, so a null from counts as not "TA" and gives the full layout.
     */
    private String from;

    public OwnerOutputAdapter(Context mContext, List<ProductOutPutModel> mData, BaseApplication application, OnClickListener callback, String from) {
        super(mContext, mData, R.layout.item_owner_output);
        this.callback = callback;
        this.application = application;
        this.from = from;
    }

    @Override
    public void convert(ViewHolder holder, ProductOutPutModel model) {

        ImageView img = (ImageView) holder.getView(R.id.img);
        TextView title = (TextView) holder.getView(R.id.title);
        TextView price = (TextView) holder.getView(R.id.price);
        TextView state = (TextView) holder.getView(R.id.state);
        TextView reviews = (TextView) holder.getView(R.id.reviews);
        LinearLayout ll_contact_ta = (LinearLayout) holder.getView(R.id.ll_contact_ta);
        ImageView line = (ImageView) holder.getView(R.id.line);
        RelativeLayout bottom = (RelativeLayout) holder.getView(R.id.bottom);
        Button publish_wl = (Button) holder.getView(R.id.publish_wl);
        // Both branches set all three views every time, so a row's visibility depends only on from
        // and never on what was set for an earlier model.
        if ("TA".equals(from)) {
            line.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
            publish_wl.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
            publish_wl.setVisibility(View.VISIBLE);
        }
        // This overrides the button visibility set just above. For example, type 2 with any
        // non-"TA" from ends up GONE even though the previous block made it VISIBLE.
        if (1 == model.getType() && !"TA".equals(from)) {
            publish_wl.setVisibility(View.VISIBLE);
        } else {
            publish_wl.setVisibility(View.GONE);
        }

        application.loadImageByVolley(img, model.getPhoto(), R.drawable.sy_shangpintu1, false);
        title.setText(model.getcTitle());
        price.setText(model.getTotalPrice() + "");
        state.setText(getStateText(model.getType()));
        // Three callback hooks follow. The contact row gets the model's getuPhone value (type_1),
        // the reviews text gets the commodity id (type_2), and the publish button gets its row
        // position plus the whole model (type_3).
        callback.callback(ll_contact_ta, model.getuPhone(), OnClickListener.Type.type_1);
        callback.callback(reviews, model.getcId(), OnClickListener.Type.type_2);
        callback.callback(publish_wl, holder.getPosition(), OnClickListener.Type.type_3, model);

    }

    /**
     * Maps order types 1 to 6 onto fixed status labels. Any other value, including 0 or a
     * negative, returns the empty string, which blanks the state text.
     */
    private String getStateText(int type) {
        String result = "";
        if (1 == type) {
            result = "等待发货";
        } else if (2 == type) {
            result = "已发货";
        } else if (3 == type) {
            result = "交易完成";
        } else if (4 == type) {
            result = "等待退款";
        } else if (5 == type) {
            result = "交易关闭";
        } else if (6 == type) {
            result = "已拒绝";
        }
        return result;
    }
}
