/*
 * Binds a list to ListView rows. For each row, getView gets a holder through ViewHolder.get, which
 * reuses a recycled row's holder or inflates mLayoutId, then passes it with the item at that
 * position to the subclass's convert. A null list becomes an empty one.
 */
package com.libs.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a list, with one row layout; subclasses fill a row in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected final int mLayoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        // The caller's list is kept by reference, not copied, so later changes to it show after
        // notifyDataSetChanged.
        this.mDatas = datas == null ? new ArrayList<T>() : datas;
        this.mLayoutId = layoutId;
    }

    /** Shows this list instead of the current one. */
    public void onDataChange(List<T> datas) {
        this.mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row, not the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * Called for new and recycled rows alike, so it must set every view it uses, or a recycled row
     * keeps old values.
     */
    public abstract void convert(ViewHolder viewHolder, T item);
}
