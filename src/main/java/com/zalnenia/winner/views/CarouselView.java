/*
 * Rotates notice titles in a ViewSwitcher with slide animations, driven by a handler message loop.
 * The constructors install a factory for two child views and call startLooping before any data
 * exists, so the default text shows first. updateListAndView replaces the list and advances once,
 * but it posts no message. The timer runs only after startLooping is called with two or more
 * notices. Each tick then shows the next title and posts the next tick. A click reports the index
 * of the notice that filled the tapped view.
 */
package com.zalnenia.winner.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.bean.Notice;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播公告view
 */
public class CarouselView extends ViewSwitcher {

    /**
     * 公告列表
     */
    private List<Notice> noticeList;
    private Context mContext;
    /**
     * Holds the view only through a WeakReference, so a pending message does not keep a detached
     * view reachable.
     */
    private MyHandler myHandler;
    OnClickItemListener onClickItemListener;

    /**
     * 控件轮播时间间隔
     */
    private int loopTime = 4000;

    /**
     * 当前正在展示的位置
     */
    private int mCurrentItem;

    /**
     * 默认显示的值
     */
    private String defaultStr = "暂无公告";

    public CarouselView(Context context) {
        super(context);
        mContext = context;
        initData();
        initAnimation();
    }

    /**
     * Both constructors create the list, handler, view factory and animations.
     */
    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
        initAnimation();
    }

    /**
     * 初始化动画
     */
    private void initAnimation() {
        setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.notice_translate_in));
        setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.notice_translate_out));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        noticeList = new ArrayList<>();
        myHandler = new MyHandler(this);
        addView(R.layout.notice_tv_item);
        // The list is still empty here, so this only shows defaultStr and posts nothing.
        startLooping();
    }

    /**
     * 设置展示的view
     */
    public void addView(final int layoutId) {
        // setFactory adds two children, and a ViewSwitcher accepts no more than two, so the old
        // children are removed first.
        removeAllViews();
        setFactory(() -> LayoutInflater.from(mContext).inflate(layoutId, null));
    }

    /**
     * 更新展示数据并初始化View
     */
    public void updateListAndView(List list, int loopTime) {
        // Starting at -1 makes the next advance land on index 0. loopTime and the index are reset
        // even when list is null.
        mCurrentItem=-1;
        this.loopTime = loopTime;
        if (list == null)
            return;

        noticeList.clear();
        noticeList.addAll(list);
        showNextView();
    }

    /**
     * 展示下一个View
     */
    public void showNextView() {
        // With fewer than two notices nothing changes, because there is nothing to rotate to.
        if (null != noticeList && noticeList.size() >= 2) {
            // Example: with 3 notices the index runs 0, 1, 2, 0, wrapping from size - 1 back to 0.
            mCurrentItem = mCurrentItem == noticeList.size() - 1 ? 0 : mCurrentItem + 1;
            String text = noticeList.get(mCurrentItem).getTitle();
            // The hidden child is filled before showNext, so the new title slides in rather than
            // replacing the visible one.
            View nextView = getNextView();
            updateView(text, nextView, mCurrentItem);
            showNext();
        }
    }

    private void updateView(String text, View nextView, final int itemIndex) {
        TextView tv = nextView.findViewById(R.id.tv_carousel_item);
        tv.setText(text);
        // The listener is replaced on every fill, and itemIndex is captured per fill, so a tap
        // reports the notice currently in that view.
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemListener != null) onClickItemListener.onClick(itemIndex);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 设置默认值
     */
    public void setDefaultStr(String defaultStr) {
        this.defaultStr = defaultStr;
    }

    /**
     * 开始轮播
     */
    public void startLooping() {
        if (null == noticeList || noticeList.size() < 2) {
            // An empty list shows defaultStr, and a single notice shows its own title at index 0.
            // Neither case posts a message, so the text stays still.
            String text = noticeList.size() == 0 ? defaultStr : noticeList.get(0).getTitle();
            updateView(text, getNextView(), 0);
            showNext();
        } else {
            // Removing any pending tick first leaves at most one queued, so repeated calls do not
            // speed up the rotation.
            myHandler.removeMessages(0);
            myHandler.sendEmptyMessageDelayed(0, loopTime);
        }
    }

    /**
     * 停止轮播
     */
    public void stopLooping() {
        myHandler.removeMessages(0);
    }

    public void setOnItemClickListener(OnClickItemListener listener) {
        this.onClickItemListener = listener;
    }

    public int getItemCount() {
        // Reports 0 when the list is empty or its first title equals defaultStr, otherwise the
        // list size.
        return (noticeList.size() == 0 || TextUtils.equals(noticeList.get(0).getTitle(), defaultStr)) ? 0 : noticeList.size();
    }

    private static class MyHandler extends Handler {

        private WeakReference mRef;

        public MyHandler(CarouselView carouselView) {
            mRef = new WeakReference(carouselView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CarouselView view = (CarouselView) mRef.get();
            try {
                // Each tick advances one notice and then reposts itself through startLooping. If
                // the list drops below two, startLooping shows static text and the loop ends.
                view.showNextView();
                view.startLooping();
            } catch (Exception e) {
                //view可能已被回收
            }
        }
    }

    public interface OnClickItemListener {
        /**
         * index is a position in the list last passed to updateListAndView, or 0 for the
         * single-title and default cases.
         */
        void onClick(int index);
    }
}
