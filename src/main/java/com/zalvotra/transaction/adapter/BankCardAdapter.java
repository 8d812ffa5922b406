/*
 * Binds each BankCardModel into an item_bank_card row, showing the bank as given and the holder
 * name and card number behind fixed Chinese labels.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.server.model.BankCardModel;

import java.util.List;

/**
 * 卡适配器
 */
public class BankCardAdapter extends MyBaseAdapter<BankCardModel> {
    public BankCardAdapter(Context mContext, List<BankCardModel> mData) {
        super(mContext, mData, R.layout.item_bank_card);
    }

    @Override
    public void convert(ViewHolder holder, BankCardModel model) {
        TextView bank = (TextView) holder.getView(R.id.bank);
        TextView name = (TextView) holder.getView(R.id.name);
        TextView card_no = (TextView) holder.getView(R.id.card_no);

        bank.setText(model.getBank());
        // The prefixes read "Name:" and "Account:" and are joined to the raw model values, so a
        // null value shows as the text null.
        name.setText("姓名：" + model.getName());
        card_no.setText("账号：" + model.getCard());
    }
}
