// Stand-in for the BannerViewPager library (com.zhpan.bannerview), which no registry serves: builds and binds one page.
package com.zhpan.bannerview.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface ViewHolder<T> {
    View createView(ViewGroup parent, Context context, int viewType);

    /** position is the item's index in the data list, size the list's length. */
    void onBind(View itemView, T data, int position, int size);
}
