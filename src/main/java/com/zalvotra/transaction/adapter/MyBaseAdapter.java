/*
 * Adapter that inflates one layout per row and leaves filling the row to convert. getView inflates
 * a row only when no recycled view is offered, attaching a ViewHolder as the view's tag. It then
 * sets the holder's position and calls convert with the item.
 */
package com.zalvotra.transaction.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用适配器：按布局 id 生成行，子类在 convert 中填充数据
 */
public abstract class MyBaseAdapter<T> extends BaseSuperAdapter<T> {
    private int layoutId;

    public MyBaseAdapter(Context context, List<T> data, int layoutId) {
        super(context, data);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the layout's root LayoutParams
            // without adding the row to the list.
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Updated on every bind, because a recycled holder would otherwise keep the position of
        // the row it showed before.
        holder.position = position;
        convert(holder, getItem(position));
        return convertView;
    }

    public abstract void convert(ViewHolder holder, T item);

    public static class ViewHolder {
        /**
         * Caches findViewById results by view id, so a recycled row looks each child up only once.
         */
        private SparseArray<View> views = new SparseArray<>();
        private View convertView;
        private int position;

        ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        public View getView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                views.put(viewId, view);
            }
            return view;
        }

        public int getPosition() {
            return position;
        }
    }
}
