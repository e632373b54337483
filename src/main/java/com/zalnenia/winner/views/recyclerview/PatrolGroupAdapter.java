/*
 * Adapter for collapsible groups whose parents and children are both plain strings. View type 0
 * inflates a title row that toggles its group's expanded flag on click and then refreshes the
 * whole list. Every other type inflates a plain child row. Binding does nothing here, so row
 * contents come from the layouts alone.
 */
package com.zalnenia.winner.views.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnenia.winner.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class PatrolGroupAdapter extends RecyclerExpandBaseAdapter<String, String, RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only 0 is a title; any other view type becomes a child row.
        if (viewType == 0){
            TitleItemHolder titleHolder = new TitleItemHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_customer_label_title, parent, false));
            titleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view's tag must already hold its ExpandGroupItemEntity, or the
                    // cast or the call on null fails.
                    ExpandGroupItemEntity group = (ExpandGroupItemEntity) v.getTag();
                    group.setExpand(!group.isExpand());
                    // A full refresh follows because the flag change can change how many rows the
                    // list should show.
                    notifyDataSetChanged();
                    // Reports the click to the Sensors Data analytics SDK after the list is
                    // refreshed.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return titleHolder;
        }else {
            return new SubItemHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_main_customer_v2, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

        static class TitleItemHolder extends RecyclerView.ViewHolder {
            TitleItemHolder(View itemView) {
                super(itemView);
            }
        }

   static class SubItemHolder extends RecyclerView.ViewHolder {
        SubItemHolder(View itemView) {
            super(itemView);
        }
    }
}
