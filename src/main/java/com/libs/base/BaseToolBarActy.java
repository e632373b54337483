/*
 * Builds the title bar lazily: every setContentView variant and every toolbar setter first calls
 * ensureToolbar, so they work in any order and the bar layout is set only once. Content always
 * goes into the bar layout's content frame, never straight into the window.
 */
package com.libs.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.libs.utils.R;

/**
 * A screen with a title bar: a left button (back by default) and a centred title. Whatever the
 * subclass passes to setContentView is placed below the bar.
 */
public class BaseToolBarActy extends BaseActy {

    private TextView mLeftBtn;
    private TextView mTitle;
    private FrameLayout mContent;

    /**
     * A non-null mContent marks the bar as built, so later calls return at once.
     */
    private void ensureToolbar() {
        if (mContent != null) {
            return;
        }
        // Calls super on purpose: this class's own setContentView would run ensureToolbar again
        // while mContent is still null, recursing without end.
        super.setContentView(R.layout.libs_activity_toolbar);
        mContent = findViewById(R.id.libs_toolbar_content);
        mTitle = findViewById(R.id.libs_toolbar_title);
        mLeftBtn = findViewById(R.id.libs_toolbar_left_btn);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolBarLeftBtnClick();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        ensureToolbar();
        // Clears earlier content, so a second call replaces the old content instead of stacking on
        // it.
        mContent.removeAllViews();
        // Passing attachToRoot true adds the inflated layout to mContent, with layout params taken
        // from mContent.
        getLayoutInflater().inflate(layoutResID, mContent, true);
    }

    @Override
    public void setContentView(View view) {
        ensureToolbar();
        mContent.removeAllViews();
        mContent.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureToolbar();
        mContent.removeAllViews();
        mContent.addView(view, params);
    }

    protected void setToolbarLeftBtnCompoundDrawableLeft(int resId) {
        ensureToolbar();
        // Places the icon left of the text; a resId of 0 removes it.
        mLeftBtn.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    protected void setToolbarLeftBtnText(String text) {
        ensureToolbar();
        mLeftBtn.setText(text);
    }

    protected void setToolbarTitle(String title) {
        ensureToolbar();
        mTitle.setText(title);
    }

    /**
     * The left button closes the screen unless overridden.
     */
    protected void onToolBarLeftBtnClick() {
        finish();
    }
}
