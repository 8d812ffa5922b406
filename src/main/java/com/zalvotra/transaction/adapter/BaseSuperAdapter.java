/*
 * Base for list adapters: keeps the context and the caller's list, answers count and items
 * straight from that list, and uses the position as the item id.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 适配器基类：保存上下文和数据列表，getView 由子类实现
 */
public abstract class BaseSuperAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * The list is kept by reference, so changes its owner makes show after notifyDataSetChanged.
     */
    protected List<T> mData;

    public BaseSuperAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
