package com.zalnenia.winner.amodule.main.bean;

import android.content.Context;
import android.graphics.Color;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The customer lists' hairline: a 1dp light grey line between the rows of a vertical list.
 */
public class DividerDecoration extends RecyclerViewDivider {

    public DividerDecoration(Context context) {
        super(context, LinearLayoutManager.VERTICAL,
                Math.max(1, Math.round(context.getResources().getDisplayMetrics().density)),
                Color.parseColor("#E5E5E5"));
    }
}
