/*
 * Binds the home list, whose items are plain Integers, into item_main rows. Each row shows either
 * the hot carousel or a product block, chosen by the base adapter's item view type for the row's
 * position.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.view.HotViewPagerView;

import java.util.List;

/**
 * 首页主适配器
 */
public class MainAdapter extends MyBaseAdapter<Integer> {

    private OnClickListener callback;

    public MainAdapter(Context mContext, List<Integer> mData, OnClickListener callback) {
        super(mContext, mData, R.layout.item_main);
        this.callback = callback;
    }

    @Override
    public void convert(ViewHolder holder, Integer data) {
        HotViewPagerView vp_hot = (HotViewPagerView) holder.getView(R.id.vp_hot);
        LinearLayout ll_main_product = (LinearLayout) holder.getView(R.id.item_main_product);
        LinearLayout ll_user = (LinearLayout) holder.getView(R.id.ll_user);

        //类型0显示热门轮播，其余显示商品
        if (getItemViewType(holder.getPosition()) == 0) {
            vp_hot.setVisibility(View.VISIBLE);
            // The carousel is passed with no resp, and the Integer item goes along as the extra
            // argument, tagged type_1.
            callback.callback(vp_hot, null, OnClickListener.Type.type_1, data);
            ll_main_product.setVisibility(View.GONE);
        } else {
            vp_hot.setVisibility(View.GONE);
            ll_main_product.setVisibility(View.VISIBLE);
            // Product rows pass only the seller block and the row position, tagged type_2, and the
            // Integer item is not used.
            callback.callback(ll_user, holder.getPosition(), OnClickListener.Type.type_2);
        }
    }
}
