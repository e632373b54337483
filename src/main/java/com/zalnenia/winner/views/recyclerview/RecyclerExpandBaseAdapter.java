/*
 * Maps flat adapter positions onto a list of groups. Each group takes one title row plus one row
 * per child while it is expanded. getItemCount and getItemViewType walk the groups in order on
 * every call, so changes to expand state or children show up after the caller notifies the
 * adapter.
 */
package com.zalnenia.winner.views.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Flattens groups into rows: each group gives a title row (view type 0), followed by its children
 * (view type 1) while the group is expanded.
 */
public abstract class RecyclerExpandBaseAdapter<G, S, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<ExpandGroupItemEntity<G, S>> mDataList = new ArrayList<>();

    public void setData(List<ExpandGroupItemEntity<G, S>> dataList) {
        // A null list is replaced with an empty one, so the counting loops never see null.
        mDataList = dataList == null ? new ArrayList<>() : dataList;
        notifyDataSetChanged();
    }

    private static int rowCount(ExpandGroupItemEntity<?, ?> group) {
        List<?> children = group.getChildList();
        // A collapsed group, or one with null children, takes just its title row.
        return 1 + (group.isExpand() && children != null ? children.size() : 0);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ExpandGroupItemEntity<G, S> group : mDataList)
            count += rowCount(group);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (ExpandGroupItemEntity<G, S> group : mDataList) {
            // Position 0 within the current group is always its title row.
            if (position == 0)
                return 0;
            int rows = rowCount(group);
            if (position < rows)
                return 1;
            // Example: group A is expanded with 2 children (3 rows) and group B is collapsed.
            // Position 2 is below 3, so it is A's child; position 3 becomes 0 in B, so it is B's
            // title.
            position -= rows;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }
}
