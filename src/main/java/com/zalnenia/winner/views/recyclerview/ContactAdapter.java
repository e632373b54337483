/*
 * Single-layout adapter that also acts as the sticky-header source for the StickyRecyclerHeaders
 * library. The constructor registers one delegate that claims every item and forwards binding to
 * the subclass's convert. Headers are inflated from view_header and labelled with their adapter
 * position.
 */
package com.zalnenia.winner.views.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnenia.winner.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

/**
 * Each row uses layoutId, and each row's header shows its own position number.
 */
public abstract class ContactAdapter<T> extends MultiItemTypeAdapter<T> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected int mLayoutId;
    protected LayoutInflater mInflater;
    protected List<T> mDatas;

    public ContactAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mLayoutId = layoutId;
        mDatas = datas;
        // The delegate returns true for every item, so no other delegate added later is needed for
        // any row.
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                ContactAdapter.this.convert(holder, t, position);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Inflating against parent with attachToRoot false gives the header the parent's layout
        // params without adding it to the tree.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((TextView) holder.itemView).setText(String.valueOf(position));
    }

    @Override
    public long getHeaderId(int position) {

        // The header id equals the position, so no two rows share an id and each header covers a
        // single row.
        return position;
    }

    protected abstract void convert(ViewHolder holder, T t, int position);
}
