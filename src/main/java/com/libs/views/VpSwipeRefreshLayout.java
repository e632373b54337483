/*
 * Keeps the swipe-to-refresh layout from intercepting a touch gesture once it turns out to be a
 * horizontal drag, so a horizontally scrolling child keeps the events. The decision is stored in a
 * flag that stays set until the gesture ends with up or cancel.
 */
package com.libs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

	/**
	 * System touch slop in pixels; horizontal travel must exceed it before a move counts as a
	 * horizontal drag.
	 */
	private final int mTouchSlop;
	private boolean mIsVpDragger;
	private float startX;
    private float startY;

	public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

        case MotionEvent.ACTION_DOWN:
            startX = ev.getX();
            startY = ev.getY();
            // 确保默认不拦截
            mIsVpDragger = false;
            break;

        case MotionEvent.ACTION_MOVE:

            if (mIsVpDragger) {
                // 如果已经知道是viewpager拖拽事件，不拦截
                return false;
            }

            float endX = ev.getX();
            float endY = ev.getY();

            float distanceX = Math.abs(endX - startX);
            float distanceY = Math.abs(endY - startY);

            /**
             *  distanceX > mTouchSlop && distanceX > distanceY满足此条件时，认为是水平拖动
             */
            if (distanceX > mTouchSlop && distanceX > distanceY) {
                // Example with a slop of 8: moving 20px right and 5px down sets the flag; moving
                // 10px right and 20px down does not, so the parent may still start a refresh.
                mIsVpDragger = true;
                return false;
            }
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // 释放
            mIsVpDragger = false;
            break;
        }
        // Every case that does not return early falls through to the parent, which decides whether
        // a vertical pull starts a refresh.
        return super.onInterceptTouchEvent(ev);
    }
}
