/*
 * Binds each AddressModel into an item_owner_address row showing name, phone and address, with a
 * tick on the default address. The set-default, edit and delete blocks go to the caller's
 * OnClickListener with the address id and the model, tagged type_1, type_2 and type_3, so one
 * listener can tell the three actions apart.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.server.model.AddressModel;

import java.util.List;

/**
 * 地址适配器
 */
public class OwnerAddressAdapter extends MyBaseAdapter<AddressModel> {
    OnClickListener callback;

    public OwnerAddressAdapter(Context mContext, List<AddressModel> mData, OnClickListener callback) {
        super(mContext, mData, R.layout.item_owner_address);
        this.callback = callback;

    }

    @Override
    public void convert(ViewHolder holder, AddressModel model) {
        LinearLayout ll_default = (LinearLayout) holder.getView(R.id.ll_default);
        LinearLayout ll_edit = (LinearLayout) holder.getView(R.id.ll_edit);
        LinearLayout ll_delete = (LinearLayout) holder.getView(R.id.ll_delete);
        ImageView img = (ImageView) holder.getView(R.id.img);
        TextView name = (TextView) holder.getView(R.id.tv_name);
        TextView phone = (TextView) holder.getView(R.id.tv_phone);
        TextView address = (TextView) holder.getView(R.id.tv_address);
        // The default flag is compared as the string "1", so any other value, or null, gets the
        // unticked icon. Both branches set an icon, so a reused row never keeps the wrong one.
        if ("1".equals(model.getDefaultAddress())) {
            img.setImageResource(R.mipmap.fb_gouxuan);
        } else {
            img.setImageResource(R.mipmap.fb_gou);
        }
        name.setText(model.getName());
        phone.setText(model.getPhone());
        address.setText(model.getAddress());

        callback.callback(ll_default, model.getId(), OnClickListener.Type.type_1, model);
        callback.callback(ll_edit, model.getId(), OnClickListener.Type.type_2, model);
        callback.callback(ll_delete, model.getId(), OnClickListener.Type.type_3, model);
    }
}
