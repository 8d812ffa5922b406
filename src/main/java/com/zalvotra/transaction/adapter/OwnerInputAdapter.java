/*
 * Binds each ProductInPutModel order into an item_owner_input row with photo, title, total price,
 * a trade state label, a rated label, an official badge and a hide/show button. The from string
 * decides whether the owner's controls are shown, and model codes choose every label. The rated
 * label, the contact block and the hide/show button go to the caller's OnClickListener with the
 * row position and the model, tagged type_1, type_2 and type_3.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseApplication;
import com.zalvotra.transaction.server.model.ProductInPutModel;

import java.util.List;

/**
 * 订单商品适配器
 */
public class OwnerInputAdapter extends MyBaseAdapter<ProductInPutModel> {

    private OnClickListener callback;
    private BaseApplication mApp;
    private String from;

    public OwnerInputAdapter(Context mContext, List<ProductInPutModel> mData, OnClickListener callback, BaseApplication
            application, String from) {
        super(mContext, mData, R.layout.item_owner_input);
        this.callback = callback;
        this.mApp = application;
        this.from = from;
    }

    @Override
    public void convert(ViewHolder holder, ProductInPutModel model) {
        ImageView product_img = (ImageView) holder.getView(R.id.product_img);//图片
        ImageView line = (ImageView) holder.getView(R.id.line);
        RelativeLayout bottom = (RelativeLayout) holder.getView(R.id.bottom);
        LinearLayout ll_contact_ta = (LinearLayout) holder.getView(R.id.ll_contact_ta);//联系ta
        TextView tv_rated = (TextView) holder.getView(R.id.tv_rated);//评价
        TextView product_title = (TextView) holder.getView(R.id.product_title);//标题
        TextView product_price = (TextView) holder.getView(R.id.product_price);//价格
        TextView product_state = (TextView) holder.getView(R.id.product_state);//状态
        TextView btn_hide_show = (TextView) holder.getView(R.id.btn_hide_show);//隐藏/显示
        ImageView guan = (ImageView) holder.getView(R.id.guan);


        // The button's current text is read first. A reused row that says 隐藏 (hide) keeps it, and
        // anything else becomes 显示 (show). The hidden flag below overrides this only for values 1
        // and 2.
        if ("隐藏".equals(btn_hide_show.getText().toString())) {
            btn_hide_show.setText("隐藏");
        } else {
            btn_hide_show.setText("显示");
        }
        // 1未评价 2已评价
        if (model.getIsComments() == 1) {
            tv_rated.setText("未评价");
        } else if (model.getIsComments() == 2) {
            tv_rated.setText("已评价");
        }


        // Only the exact uppercase "TA" hides the button, divider and bottom bar. Any other from
        // value, including null, shows all three.
        if ("TA".equals(from)) {
            btn_hide_show.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
        } else {
            btn_hide_show.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
        }

        // 按隐藏状态设置按钮文字
        if (model.getHidden() == 1) {
            btn_hide_show.setText("隐藏");
        } else if (model.getHidden() == 2) {
            btn_hide_show.setText("显示");
        }


        // The label starts at trade success, so a type outside 1 to 6 also shows 交易成功. For
        // example, type 7 matches no case and keeps that default.
        String state = "交易成功";
        // 交易状态 1等待发货 2已发货 3交易成功 4 等待退款 5交易关闭 6已拒绝
        switch (model.getType()) {
            case 1:
                state = "等待发货";
                break;
            case 2:
                state = "已发货";
                break;
            case 3:
                state = "交易成功";
                break;
            case 4:
                state = "等待退款";
                break;
            case 5:
                state = "交易关闭";
                break;
            case 6:
                state = "已拒绝";
                break;
        }

        guan.setVisibility(View.INVISIBLE);
        if (model.getCommodityType() == 1) {
            guan.setVisibility(View.VISIBLE);
        } else {
            guan.setVisibility(View.INVISIBLE);
        }

        // All three callbacks carry the row position rather than an id, together with the model.
        callback.callback(tv_rated, holder.getPosition(), OnClickListener.Type.type_1, model);
        callback.callback(ll_contact_ta, holder.getPosition(), OnClickListener.Type.type_2, model);
        mApp.loadImageByVolley(product_img, model.getPhoto(), R.drawable.sy_shangpintu1, false);
        product_title.setText(model.getcTitle());
        product_price.setText(model.getTotalPrice() + "");
        product_state.setText(state);
        callback.callback(btn_hide_show, holder.getPosition(), OnClickListener.Type.type_3, model);
    }
}
