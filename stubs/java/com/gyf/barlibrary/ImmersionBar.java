// Stand-in for the ImmersionBar library (com.gyf.barlibrary), which no registry serves: status bar styling through the Window.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Collects the options set through the chain and applies them to the activity's Window on
 * init(). The content is laid out under the status bar, which is drawn transparent unless
 * statusBarColor gives a colour; fitsSystemWindows(true) pads the content view back below it,
 * and titleBarMarginTop pushes one view down by the status bar height instead.
 */
public class ImmersionBar {

    /** Views whose top margin already holds the status bar height. */
    private static final Map<View, Boolean> MARGIN_ADDED = new WeakHashMap<>();

    private Activity mActivity;
    private Window mWindow;
    private Boolean mFitsSystemWindows;
    private Boolean mKeyboardEnable;
    private int mStatusBarColor = Color.TRANSPARENT;
    private boolean mDarkFont;
    private float mDarkFontAlpha;
    private View mTitleBar;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
        mWindow = activity.getWindow();
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** For a fragment the bar belongs to its host activity, so the fragment must be attached. */
    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.requireActivity());
    }

    /** true resizes the window for the soft keyboard, false lets the keyboard cover it. */
    public ImmersionBar keyboardEnable(boolean enable) {
        mKeyboardEnable = enable;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        mFitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar statusBarColor(@ColorRes int colorRes) {
        mStatusBarColor = ContextCompat.getColor(mActivity, colorRes);
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        mStatusBarColor = Color.TRANSPARENT;
        return this;
    }

    /** Moves view down by the status bar height through its top margin (once per view). */
    public ImmersionBar titleBarMarginTop(View view) {
        mTitleBar = view;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        return statusBarDarkFont(isDarkFont, 0f);
    }

    /**
     * Dark status bar icons. Where the system cannot draw dark icons (before Android 6), the bar
     * colour is darkened by alpha instead, so light icons stay readable.
     */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float alpha) {
        mDarkFont = isDarkFont;
        mDarkFontAlpha = alpha;
        return this;
    }

    public void init() {
        if (mWindow == null) {
            return;
        }
        if (mKeyboardEnable != null) {
            int adjust = mKeyboardEnable ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            mWindow.setSoftInputMode(adjust);
        }
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = mWindow.getDecorView();
        int flags = decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int color = mStatusBarColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = mDarkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else if (mDarkFont) {
            color = blendBlack(color, mDarkFontAlpha);
        }
        decor.setSystemUiVisibility(flags);
        mWindow.setStatusBarColor(color);

        if (mFitsSystemWindows != null) {
            ViewGroup content = decor.findViewById(android.R.id.content);
            View root = content != null && content.getChildCount() > 0 ? content.getChildAt(0) : null;
            if (root != null) {
                boolean wasFitting = root.getFitsSystemWindows();
                root.setFitsSystemWindows(mFitsSystemWindows);
                if (wasFitting && !mFitsSystemWindows) {
                    // Drops the status bar padding the earlier fitting applied.
                    root.setPadding(root.getPaddingLeft(), 0, root.getPaddingRight(), root.getPaddingBottom());
                }
                root.requestApplyInsets();
            }
        }
        if (mTitleBar != null && !MARGIN_ADDED.containsKey(mTitleBar)) {
            ViewGroup.LayoutParams lp = mTitleBar.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin += statusBarHeight();
                mTitleBar.setLayoutParams(lp);
                MARGIN_ADDED.put(mTitleBar, Boolean.TRUE);
            }
        }
    }

    /** Drops the references to the activity, its window and views. */
    public void destroy() {
        mActivity = null;
        mWindow = null;
        mTitleBar = null;
    }

    private int statusBarHeight() {
        int id = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0;
    }

    private static int blendBlack(int color, float alpha) {
        float keep = 1f - Math.max(0f, Math.min(1f, alpha));
        int a = Math.max(Color.alpha(color), (int) (255 * (1f - keep)));
        return Color.argb(a, (int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
                (int) (Color.blue(color) * keep));
    }
}
