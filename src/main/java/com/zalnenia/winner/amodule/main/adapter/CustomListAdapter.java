package com.zalnenia.winner.amodule.main.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnenia.winner.amodule.main.bean.Customer;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the customer list adapters: holds the customers and the context the rows act in.
 * Subclasses create and bind the rows.
 */
public abstract class CustomListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    private final List<Customer> mData = new ArrayList<>();

    public CustomListAdapter(Context context) {
        mContext = context;
    }

    public Customer getItem(int position) {
        return mData.get(position);
    }

    public List<Customer> getData() {
        return mData;
    }

    /**
     * Replaces the list with a copy of data (null empties it) and redraws all rows.
     */
    public void setData(List<Customer> data) {
        mData.clear();
        if (data != null)
            mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
