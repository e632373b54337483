package com.zalnenia.winner.views.recyclerview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder shared by the delegate adapters and BaseDialogFragment. Child views are looked up once
 * and cached by id; the setters return this so calls can be chained.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    /**
     * Size the row had before setVisibility(false) collapsed it, so showing it again restores it.
     */
    private ViewGroup.LayoutParams mShownParams;

    /**
     * The context is accepted for the (Context, View) factory form; the row's own context is used.
     */
    public ViewHolder(Context context, View itemView) {
        super(itemView);
        mConvertView = itemView;
    }

    public static ViewHolder createViewHolder(Context context, View itemView) {
        return new ViewHolder(context, itemView);
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * false means GONE, so the view also gives up its space.
     */
    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setChecked(int viewId, boolean checked) {
        Checkable view = getView(viewId);
        view.setChecked(checked);
        return this;
    }

    /**
     * Passing null removes the listener, which callers do before setChecked on a recycled row.
     */
    public ViewHolder setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton view = getView(viewId);
        view.setOnCheckedChangeListener(listener);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Click on the whole row.
     */
    public ViewHolder setItemClick(View.OnClickListener listener) {
        mConvertView.setOnClickListener(listener);
        return this;
    }

    /**
     * Background colour of the whole row.
     */
    public ViewHolder setBackgroundColor(int color) {
        mConvertView.setBackgroundColor(color);
        return this;
    }

    /**
     * Shows or hides the whole row. A GONE child still gets a slot from the layout manager, so a
     * hidden row is also shrunk to zero size and gets its old size back when shown.
     */
    public ViewHolder setVisibility(boolean visible) {
        ViewGroup.LayoutParams params = mConvertView.getLayoutParams();
        if (visible) {
            mConvertView.setVisibility(View.VISIBLE);
            if (params != null && mShownParams != null) {
                params.width = mShownParams.width;
                params.height = mShownParams.height;
                mConvertView.setLayoutParams(params);
            }
        } else {
            mConvertView.setVisibility(View.GONE);
            if (params != null) {
                if (mShownParams == null)
                    mShownParams = new ViewGroup.LayoutParams(params.width, params.height);
                params.width = 0;
                params.height = 0;
                mConvertView.setLayoutParams(params);
            }
        }
        return this;
    }
}
