/*
 * Adapter for a flat list in which parent rows sit directly above their visible children.
 * Subclasses call addParentItem and addChildItem to register the two row types. triggerExpand then
 * either inserts a parent's children into mList after it or removes them, and it notifies
 * RecyclerView of the moved ranges. Every item must implement ExpandableListItem because the
 * delegates cast to it.
 */
package com.zalnenia.winner.views.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

public abstract class ExpandableAdapter<T> extends MultiItemTypeAdapter<T> {

    private Context mContext;
    private ExpandListener expandListener;

    protected LayoutInflater mInflater;

    /**
     * Returns this so it can be chained with addChildItem; isParent picks the row type.
     */
    public ExpandableAdapter addParentItem(final int layoutId) {

        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // A ClassCastException here means an item does not implement ExpandableListItem.
                if (((ExpandableListItem) item).isParent()) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                convertParent(holder, t, position);
            }
        });

        return this;
    }

    /**
     * Matches exactly the items the parent delegate rejects, so together they cover every row.
     */
    public ExpandableAdapter addChildItem(final int layoutId) {

        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                if (!((ExpandableListItem) item).isParent()) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                convertChild(holder, t, position);
            }
        });

        return this;
    }


    public interface ExpandListener {
        void onListItemExpanded(int position);

        void onListItemCollapsed(int position);
    }

    public ExpandableAdapter(Context context, List<T> datas) {
        super(context, datas);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * The item's expanded flag picks the direction: expanded collapses, collapsed expands.
     */
    public void triggerExpand(ExpandableListItem item, int position) {
        if (item.isExpanded()) {
            collapsesItem(position);
        } else {
            expandItem(position);
        }
    }

    protected abstract void convertParent(ViewHolder holder, T t, int position);

    protected abstract void convertChild(ViewHolder holder, T t, int position);

    /**
     * Non-expandable items and parents that are already expanded are ignored, so repeated calls
     * add no duplicate children.
     */
    public void expandItem(int position) {
        T item = mList.get(position);
        if (!(item instanceof ExpandableListItem)) return;
        ExpandableListItem parentItem = (ExpandableListItem) item;
        if (parentItem.isExpanded()) return;
        // The flag is set before the null check in addRangeItem, so a parent with a null child
        // list still counts as expanded and the listener still fires.
        parentItem.setExpanded(true);
        List childItems = parentItem.getChildItemList();
        // The children go right after the parent, at position + 1.
        addRangeItem(position, childItems);
        if (expandListener != null) {
            expandListener.onListItemExpanded(position);
        }
    }

    public void collapsesItem(int position) {
        T item = mList.get(position);
        if (!(item instanceof ExpandableListItem)) return;
        ExpandableListItem parentItem = (ExpandableListItem) item;
        // Collapsing a parent that is not expanded would remove unrelated rows, so it returns
        // early.
        if (!parentItem.isExpanded()) return;
        parentItem.setExpanded(false);
        List childItems = parentItem.getChildItemList();
        // Removal assumes the parent's child list has the same size it had when it was inserted.
        removeRangeItem(position, childItems);
        if (expandListener != null) {
            expandListener.onListItemCollapsed(position);
        }
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    /**
     * Example: a parent at 2 with three children inserts them at 3, 4 and 5 and marks rows 3 to
     * the end as changed. Rows after the insert point then rebind with their new positions.
     */
    public void addRangeItem(int position, List<T> items) {
        if (items == null) return;
        mList.addAll(position + 1, items);
        notifyItemRangeInserted(position + 1, items.size());
        notifyItemRangeChanged(position + 1, mList.size() - (position + 1));
    }

    private void removeRangeItem(int position, List<T> items) {
        if (items == null) return;
        // For position 2 and three children, it removes indices 5, 4 and 3. Going from the highest
        // index down keeps the lower indices still to be removed in place.
        for (int i = items.size() + position; i > position; --i) {
            mList.remove(i);
        }
        notifyItemRangeRemoved(position + 1, items.size());
        notifyItemRangeChanged(position + 1, mList.size());
    }
}
