// Stand-in for the bigkoo AlertView library (com.bigkoo.alertview), which no registry serves: an iOS-style action sheet / alert on a Dialog.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds its rows in code on a plain Dialog. ActionSheet slides up from the bottom with the
 * cancel button in its own block; Alert is centred with cancel as the last row. A tap on a row
 * reports its position (cancel is -1) and then dismisses the view.
 */
public class AlertView {

    public enum Style {
        ActionSheet,
        Alert
    }

    private static final int CANCEL_POSITION = -1;

    private static final int COLOR_ITEM = Color.parseColor("#007AFF");
    private static final int COLOR_DESTRUCTIVE = Color.parseColor("#FF3B30");
    private static final int COLOR_TITLE = Color.parseColor("#8F8F8F");

    private final Context mContext;
    private final Dialog mDialog;
    private final OnItemClickListener mItemClickListener;
    private OnDismissListener mDismissListener;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        mContext = context;
        mItemClickListener = onItemClickListener;
        // The sheet lives in a separate Dialog window, so any Context that can host a Dialog
        // works. The bigkoo library instead adds its view inside the activity's content view.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setOnDismissListener(d -> {
            if (mDismissListener != null) {
                mDismissListener.onDismiss(AlertView.this);
            }
        });

        boolean sheet = style == Style.ActionSheet;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(8);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout panel = newPanel();
        if (!TextUtils.isEmpty(title)) {
            addRow(panel, title, COLOR_TITLE, 14, null);
        }
        if (!TextUtils.isEmpty(msg)) {
            addRow(panel, msg, COLOR_TITLE, 13, null);
        }
        int position = 0;
        if (destructive != null) {
            for (String item : destructive) {
                addRow(panel, item, COLOR_DESTRUCTIVE, 18, clickOn(position++));
            }
        }
        if (others != null) {
            for (String item : others) {
                addRow(panel, item, COLOR_ITEM, 18, clickOn(position++));
            }
        }
        if (!TextUtils.isEmpty(cancel) && !sheet) {
            addRow(panel, cancel, COLOR_ITEM, 18, clickOn(CANCEL_POSITION));
        }
        root.addView(panel);
        if (!TextUtils.isEmpty(cancel) && sheet) {
            LinearLayout cancelPanel = newPanel();
            addRow(cancelPanel, cancel, COLOR_ITEM, 18, clickOn(CANCEL_POSITION));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = pad;
            root.addView(cancelPanel, lp);
        }
        mDialog.setContentView(root);

        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // No enter or exit animation is set, so the view appears and vanishes at once. The
            // bigkoo view animates in and out.
            window.setGravity(sheet ? Gravity.BOTTOM : Gravity.CENTER);
            int width = sheet ? WindowManager.LayoutParams.MATCH_PARENT
                    : (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public AlertView setOnDismissListener(OnDismissListener onDismissListener) {
        mDismissListener = onDismissListener;
        return this;
    }

    /** Whether Back and a tap outside close the view. */
    public AlertView setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    private View.OnClickListener clickOn(final int position) {
        return v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(AlertView.this, position);
            }
            dismiss();
        };
    }

    private LinearLayout newPanel() {
        LinearLayout panel = new LinearLayout(mContext);
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(10));
        panel.setBackground(bg);
        return panel;
    }

    private void addRow(LinearLayout panel, String text, int color, int sp, View.OnClickListener l) {
        if (panel.getChildCount() > 0) {
            View line = new View(mContext);
            line.setBackgroundColor(Color.parseColor("#DDDDDD"));
            panel.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        tv.setMinHeight(dp(l != null ? 50 : 36));
        tv.setPadding(dp(12), dp(6), dp(12), dp(6));
        if (l != null) {
            tv.setOnClickListener(l);
        }
        panel.addView(tv, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
