/*
 * Keeps the activity's top content view sized to the visible part of the window. When the soft
 * keyboard covers the bottom, the layout shrinks instead of sliding underneath it. assistActivity
 * must be called after setContentView, because the constructor takes child 0 of
 * android.R.id.content. The object is kept alive only by the global layout listener it registers.
 * Each layout pass compares the visible height with the last one seen, and on a change it resets
 * the child's height.
 */
package com.zalnenia.winner.amodule.main.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always sets a height.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // Fires after every layout pass of the view tree, including passes caused by showing or
        // hiding the keyboard.
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        //根据可视高度和之前高度判断
        if (usableHeightNow != usableHeightPrevious) {
            //获取Android根布局参数
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A loss of more than a quarter of the root height counts as a keyboard. Example: with
            // a root of 2000 px and a visible height of 1200, the difference of 800 exceeds 500,
            // so the height becomes 1200. With 1900 visible, the difference of 100 restores the
            // full 2000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                //软键盘弹出，键盘高度 = 总的高度 - 去除键盘后可视的高度
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                //软键盘关闭
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            // The relayout fires the listener again, but the visible height now equals
            // usableHeightPrevious, so no further resize follows.
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        // The frame is the window area left visible by system decorations and the keyboard, in
        // screen coordinates.
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        //可视界面大小 = r.bottom - r.top
        return (r.bottom - r.top);

    }

}
