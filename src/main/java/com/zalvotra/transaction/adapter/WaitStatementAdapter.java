/*
 * Lists WaitStatementModel orders in item_wait_statement rows with the order number, amount,
 * product title and formatted trade time. The type given at construction picks the mode: 0 shows a
 * selection image wired to the callback, and 1 hides it. The image resource follows each model's
 * isSelect flag.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.server.model.WaitStatementModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WaitStatementAdapter extends MyBaseAdapter<WaitStatementModel> {

    private OnClickListener callback;
    /**
     * Fixed for the adapter's lifetime. convert checks only the values 0 and 1.
     */
    private int type;

    public WaitStatementAdapter(Context mContext, List<WaitStatementModel> mData, OnClickListener callback, int type) {
        super(mContext, mData, R.layout.item_wait_statement);
        this.callback = callback;
        this.type = type;
    }

    @Override
    public void convert(ViewHolder holder, WaitStatementModel model) {
        ImageView img = (ImageView) holder.getView(R.id.img);
        TextView order_no = (TextView) holder.getView(R.id.order_no);
        TextView price = (TextView) holder.getView(R.id.price);
        TextView title = (TextView) holder.getView(R.id.title);
        TextView time = (TextView) holder.getView(R.id.time);
        if (type == 0) {
            img.setVisibility(View.VISIBLE);
            // The callback receives the image, the row position and the model, tagged type_1, so
            // the owner can react to taps on the selection image.
            callback.callback(img, holder.getPosition(), OnClickListener.Type.type_1, model);
        } else if (type == 1) {
            img.setVisibility(View.GONE);
        }
        // The image is chosen from isSelect even when type 1 has hidden it: fb_gouxuan when
        // selected, fb_gou otherwise.
        if (model.isSelect()) {
            img.setImageResource(R.mipmap.fb_gouxuan);
        } else {
            img.setImageResource(R.mipmap.fb_gou);
        }
        // A new SimpleDateFormat is built for each row. new Date treats getTime as milliseconds
        // since the epoch, and the pattern prints 24-hour times with seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        order_no.setText("订单编号：" + model.getOrderNumber() + "");
        price.setText("金额：￥" + model.getTotalPrice() + "");
        title.setText("商品名称：" + model.getTitle());
        time.setText("交易时间:" + sdf.format(new Date(model.getTime())));
    }
}
