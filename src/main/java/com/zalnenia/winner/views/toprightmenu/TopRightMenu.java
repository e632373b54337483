/*
 * Builds a popup menu from a list of MenuItem entries and shows it below an anchor view, aligned
 * to the anchor's end. The chained setters only store options; showAsDropDown reads them when it
 * builds the rows and opens the window. The host activity's window is dimmed while the menu is
 * open and set back to full opacity when the popup is dismissed for any reason. A tap on a row
 * closes the menu and then passes the row's index to the listener.
 */
package com.zalnenia.winner.views.toprightmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnenia.winner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu shown under a toolbar button and aligned to its right edge. Items are added
 * once; a tap closes the menu and reports the item's position. The setters chain.
 */
public class TopRightMenu {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position);
    }

    /**
     * The activity window's alpha while the menu is open; 1 means undimmed.
     */
    private static final float DIM_ALPHA = 0.75f;

    private final Activity mContext;
    private final PopupWindow mPopupWindow;
    private final LinearLayout mMenuLayout;
    private final List<MenuItem> mMenuItems = new ArrayList<>();
    private boolean showIcon = true;
    private boolean dimBackground = true;
    private boolean needAnimationStyle = true;
    private int animationStyle = R.style.TRM_ANIM_STYLE;
    private OnMenuItemClickListener onMenuItemClickListener;

    public TopRightMenu(Activity context) {
        mContext = context;
        View content = LayoutInflater.from(context).inflate(R.layout.trm_popup_menu, null);
        mMenuLayout = content.findViewById(R.id.trm_menu_list);
        // The last argument makes the popup focusable, so it takes key events such as back while
        // it is shown.
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is needed for outside touches and the back key to close the window.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        // The window is set back to full opacity here, so it recovers from dismissals by tap, back
        // key or outside touch alike.
        mPopupWindow.setOnDismissListener(() -> setBackgroundAlpha(1f));
    }

    public TopRightMenu showIcon(boolean show) {
        showIcon = show;
        return this;
    }

    public TopRightMenu dimBackground(boolean dim) {
        dimBackground = dim;
        return this;
    }

    public TopRightMenu needAnimationStyle(boolean need) {
        needAnimationStyle = need;
        return this;
    }

    public TopRightMenu setAnimationStyle(int style) {
        animationStyle = style;
        return this;
    }

    public TopRightMenu addMenuItem(MenuItem item) {
        mMenuItems.add(item);
        return this;
    }

    public TopRightMenu setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
        return this;
    }

    public TopRightMenu showAsDropDown(View anchor, int xoff, int yoff) {
        // A second call while the menu is open does nothing, so rows are not rebuilt under the
        // user and the dim is not applied twice.
        if (mPopupWindow.isShowing())
            return this;
        // Rows are rebuilt on each show, so items added or showIcon changed since the last show
        // take effect.
        buildItems();
        // An animation style of 0 turns the popup animation off.
        mPopupWindow.setAnimationStyle(needAnimationStyle ? animationStyle : 0);
        mPopupWindow.showAsDropDown(anchor, xoff, yoff, Gravity.END);
        if (dimBackground)
            setBackgroundAlpha(DIM_ALPHA);
        return this;
    }

    public void dismiss() {
        if (mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }

    private void buildItems() {
        mMenuLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < mMenuItems.size(); i++) {
            MenuItem item = mMenuItems.get(i);
            View row = inflater.inflate(R.layout.trm_item_popup_menu, mMenuLayout, false);
            ImageView icon = row.findViewById(R.id.trm_menu_item_icon);
            TextView text = row.findViewById(R.id.trm_menu_item_text);
            // An icon of 0 means no icon resource, so the image view is hidden and takes no space.
            if (showIcon && item.getIcon() != 0) {
                icon.setImageResource(item.getIcon());
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
            text.setText(item.getText());
            // A copy of the loop index is captured, so each row reports its own position.
            final int position = i;
            row.setOnClickListener(v -> {
                // The menu closes, and the dim is lifted, before the listener runs; a listener
                // that opens another screen finds the window already restored.
                dismiss();
                if (onMenuItemClickListener != null)
                    onMenuItemClickListener.onMenuItemClick(position);
            });
            mMenuLayout.addView(row);
        }
    }

    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
        // Returning early when the alpha is already at the target avoids a needless window
        // attribute update.
        if (params.alpha == alpha)
            return;
        params.alpha = alpha;
        mContext.getWindow().setAttributes(params);
    }
}
