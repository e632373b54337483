// Stand-in for the BannerViewPager library (com.zhpan.bannerview), which no registry serves: a looping ViewPager2 carousel with dot indicator.
package com.zhpan.bannerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager2 with a row of dots over its bottom edge. Set the options, then call create(list).
 * With looping on and more than one item, the pages wrap around and advance by themselves every
 * 3 seconds while the view is attached, sliding for the scroll duration. A non-zero page style
 * with a reveal width shows the neighbouring pages at the sides, pageMargin apart. Indicator
 * gravity: 0 centre, 1 start, 2 end. Slide mode and indicator style only have one look here
 * (dots that jump). No XML attributes are read.
 */
public class BannerViewPager<T> extends FrameLayout {

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    private static final int INTERVAL = 3000;
    /** Pages on each side of the start when looping, enough to feel endless. */
    private static final int LOOP_HALF = 50000;

    private final ViewPager2 mPager;
    private final LinearLayout mIndicator;
    private final List<T> mData = new ArrayList<>();
    private HolderCreator<? extends ViewHolder> mHolderCreator;
    private OnPageClickListener mClickListener;
    private boolean mCanLoop = true;
    private int mScrollDuration;
    private int mNormalColor = Color.parseColor("#88FFFFFF");
    private int mCheckedColor = Color.WHITE;
    private int mIndicatorGravity;
    private int mPageStyle;
    private int mPageMargin;
    private int mRevealWidth;
    private ValueAnimator mSlide;

    private final Runnable mAutoPlay = new Runnable() {
        @Override
        public void run() {
            if (isLooping()) {
                slideToNext();
                postDelayed(this, INTERVAL + mScrollDuration);
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPager = new ViewPager2(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateDots(realPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A finger on the pager pauses the auto-play; it restarts when the pager settles.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING && !mPager.isFakeDragging()) {
                    removeCallbacks(mAutoPlay);
                } else if (state == ViewPager2.SCROLL_STATE_IDLE && !mPager.isFakeDragging()) {
                    startLoop();
                }
            }
        });
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
        return this;
    }

    /**
     * The slide mode is ignored and no state changes, while the library uses it to choose how the
     * checked dot moves between pages; here the checked dot always jumps.
     */
    public BannerViewPager<T> setIndicatorSlideMode(int slideMode) {
        return this;
    }

    /** How long, in ms, an automatic page change slides. */
    public BannerViewPager<T> setScrollDuration(int scrollDuration) {
        mScrollDuration = scrollDuration;
        return this;
    }

    public BannerViewPager<T> setIndicatorColor(int normalColor, int checkedColor) {
        mNormalColor = normalColor;
        mCheckedColor = checkedColor;
        return this;
    }

    /**
     * The style is ignored, while the library uses it to choose the indicator's shape, such as
     * circles or dashes; here the dots are always small ovals built in buildDots.
     */
    public BannerViewPager<T> setIndicatorStyle(int indicatorStyle) {
        return this;
    }

    public BannerViewPager<T> setIndicatorMargin(int left, int top, int right, int bottom) {
        LayoutParams lp = (LayoutParams) mIndicator.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        mIndicator.setLayoutParams(lp);
        return this;
    }

    public BannerViewPager<T> setIndicatorGravity(int gravity) {
        mIndicatorGravity = gravity;
        return this;
    }

    public BannerViewPager<T> setPageStyle(int pageStyle) {
        mPageStyle = pageStyle;
        return this;
    }

    public BannerViewPager<T> setPageMargin(int pageMargin) {
        mPageMargin = pageMargin;
        return this;
    }

    public BannerViewPager<T> setRevealWidth(int revealWidth) {
        mRevealWidth = revealWidth;
        return this;
    }

    public BannerViewPager<T> setHolderCreator(HolderCreator<? extends ViewHolder> holderCreator) {
        mHolderCreator = holderCreator;
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        mClickListener = listener;
        return this;
    }

    /** Shows data as the pages, starting at its first item. */
    public void create(List<T> data) {
        if (mHolderCreator == null) {
            throw new IllegalStateException("setHolderCreator must be called before create");
        }
        removeCallbacks(mAutoPlay);
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        applyPageStyle();
        mPager.setAdapter(new PageAdapter());
        mPager.setCurrentItem(isLooping() ? LOOP_HALF * mData.size() : 0, false);
        buildDots();
        startLoop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoPlay);
        if (mSlide != null) {
            mSlide.cancel();
        }
        super.onDetachedFromWindow();
    }

    private boolean isLooping() {
        return mCanLoop && mData.size() > 1;
    }

    private int realPosition(int position) {
        return mData.isEmpty() ? 0 : position % mData.size();
    }

    private void startLoop() {
        removeCallbacks(mAutoPlay);
        if (isLooping() && isAttachedToWindow()) {
            postDelayed(mAutoPlay, INTERVAL);
        }
    }

    private void applyPageStyle() {
        RecyclerView inner = (RecyclerView) mPager.getChildAt(0);
        int side = mPageStyle != 0 ? mRevealWidth + mPageMargin : 0;
        inner.setPadding(side, 0, side, 0);
        inner.setClipToPadding(side == 0);
        mPager.setPageTransformer(mPageMargin > 0 ? new MarginPageTransformer(mPageMargin) : null);
        mPager.setOffscreenPageLimit(side > 0 ? 1 : ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
    }

    /** Moves one page on: a fake drag animated over the scroll duration, or a plain smooth scroll. */
    private void slideToNext() {
        RecyclerView inner = (RecyclerView) mPager.getChildAt(0);
        final int distance = inner.getWidth() - inner.getPaddingLeft() - inner.getPaddingRight();
        if (mScrollDuration <= 0 || distance <= 0 || mPager.isFakeDragging() || !mPager.beginFakeDrag()) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            return;
        }
        final int[] dragged = {0};
        mSlide = ValueAnimator.ofInt(0, distance);
        mSlide.setDuration(mScrollDuration);
        mSlide.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            mPager.fakeDragBy(-(value - dragged[0]));
            dragged[0] = value;
        });
        mSlide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mPager.isFakeDragging()) {
                    mPager.endFakeDrag();
                }
            }
        });
        mSlide.start();
    }

    private void buildDots() {
        mIndicator.removeAllViews();
        int gravity = mIndicatorGravity == 1 ? Gravity.START : mIndicatorGravity == 2 ? Gravity.END
                : Gravity.CENTER_HORIZONTAL;
        LayoutParams lp = (LayoutParams) mIndicator.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | gravity;
        mIndicator.setLayoutParams(lp);
        mIndicator.setVisibility(mData.size() > 1 ? VISIBLE : GONE);
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (6 * density + 0.5f);
        int gap = (int) (3 * density + 0.5f);
        for (int i = 0; i < mData.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            dot.setBackground(bg);
            LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(size, size);
            dlp.setMargins(gap, 0, gap, 0);
            mIndicator.addView(dot, dlp);
        }
        updateDots(realPosition(mPager.getCurrentItem()));
    }

    private void updateDots(int current) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable bg = (GradientDrawable) mIndicator.getChildAt(i).getBackground();
            bg.setColor(i == current ? mCheckedColor : mNormalColor);
        }
    }

    private static class PageHolder extends RecyclerView.ViewHolder {
        final ViewHolder holder;

        PageHolder(View itemView, ViewHolder holder) {
            super(itemView);
            this.holder = holder;
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<PageHolder> {

        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder = mHolderCreator.createViewHolder();
            View view = holder.createView(parent, parent.getContext(), viewType);
            // ViewPager2 needs every page to fill it.
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new PageHolder(view, holder);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull PageHolder pageHolder, int position) {
            final int real = realPosition(position);
            pageHolder.holder.onBind(pageHolder.itemView, mData.get(real), real, mData.size());
            pageHolder.itemView.setOnClickListener(v -> {
                if (mClickListener != null) {
                    mClickListener.onPageClick(real);
                }
            });
        }

        @Override
        public int getItemCount() {
            return isLooping() ? LOOP_HALF * 2 * mData.size() : mData.size();
        }
    }
}
