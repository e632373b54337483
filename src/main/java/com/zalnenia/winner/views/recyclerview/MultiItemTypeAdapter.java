package com.zalnenia.winner.views.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that hands each item to the first registered ItemViewDelegate claiming it.
 * The view type of an item is the index of the delegate registered last among those claiming it.
 * Two delegates may claim the same items (the home screens register a header and a divider for
 * type 5): the row is then inflated from the later one's layout and bound by the earlier one, so
 * such delegates must share a layout.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    protected List<T> mList;
    private final List<ItemViewDelegate<T>> mDelegates = new ArrayList<>();

    public MultiItemTypeAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        mDelegates.add(delegate);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        if (mDelegates.isEmpty())
            return super.getItemViewType(position);
        T item = mList.get(position);
        for (int i = mDelegates.size() - 1; i >= 0; i--) {
            if (mDelegates.get(i).isForViewType(item, position))
                return i;
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = mDelegates.get(viewType).getItemViewLayoutId();
        // Inflated with the RecyclerView's context, which carries the screen's theme even when the
        // adapter was built with the application context.
        return ViewHolder.createViewHolder(parent.getContext(), parent, layoutId);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        T item = mList.get(position);
        for (ItemViewDelegate<T> delegate : mDelegates) {
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
