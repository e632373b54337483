/*
 * Shows a list of banner items as swipeable image pages with a title and one dot per item.
 * setBannerItems copies the items, rebuilds the dots and calls resetPages. When wrapping, the
 * adapter exposes many copies of the item list, and toItem maps every pager position back to an
 * item index, so titles, dots, clicks and listener calls all use item indices. A main-thread
 * Handler reposts loopTask while looping is set. Touches, attach and detach pause and resume the
 * auto-turn without clearing the looping flag, so resetPages and reattachment can restart it.
 */
package com.libs.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.libs.utils.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel on a ViewPager, with a title and page dots along the bottom.
 * <ul>
 * <li>setCanLoop: whether paging wraps around from the last page to the first (default true).</li>
 * <li>setLoopable / startLoop / stopLoop: whether the pages turn by themselves, every 3 seconds,
 * pausing while touched. setLoopable(false) makes startLoop do nothing.</li>
 * </ul>
 * Positions given to the listeners are always item positions, 0 to size-1.
 * The banner_ratio attribute (width / height) sets the height from the width; a height the layout
 * leaves open (wrap_content) defaults to half the width.
 */
public class BannerView extends FrameLayout {
    /**
     * Milliseconds between automatic page turns, and also the wait before the first turn after
     * each startLoop.
     */
    private static final long LOOP_INTERVAL = 3000;
    /** Copies of the items the pager holds when it wraps around, so it can go either way. */
    private static final int LOOP_COPIES = 1000;
    /**
     * Used when banner_ratio is unset and the height is not exact; for example, a width of 1080
     * gives a height of 540.
     */
    private static final float DEFAULT_RATIO = 2f;

    public static class BannerItem {
        private final String title;
        private final String url;

        public BannerItem(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    public interface ImageLoader {
        void loadImage(ImageView imageView, String imageUrl);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final ViewPager viewPager;
    private final TextView tvTitle;
    private final LinearLayout llDots;
    private final BannerAdapter adapter = new BannerAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BannerItem> items = new ArrayList<>();
    /**
     * Read from banner_ratio and 0 when unset; onMeasure uses only values above 0.
     */
    private float ratio;
    private boolean titleEnabled = true;
    private boolean canLoop = true;
    private boolean loopable = true;
    /**
     * Set by startLoop when loopable and cleared only by stopLoop, so it survives detach and
     * touches; resetPages, touch handling and onAttachedToWindow check it to resume turning.
     */
    private boolean looping;
    private ImageLoader imageLoader;
    private OnItemClickListener onItemClickListener;
    private ViewPager.OnPageChangeListener onPageListener;

    /**
     * Turns one page and reposts itself, so it repeats until removeCallbacks; startLoop removes
     * any pending copy before posting, so only one is queued.
     */
    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            setNextPage();
            handler.postDelayed(this, LOOP_INTERVAL);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.libs_view_banner, this);
        viewPager = (ViewPager) findViewById(R.id.libs_banner_pager);
        tvTitle = (TextView) findViewById(R.id.libs_banner_title);
        llDots = (LinearLayout) findViewById(R.id.libs_banner_dots);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerView, defStyleAttr, 0);
        // 0 means no ratio was given, which leaves the height to the layout or the 2:1 default in
        // onMeasure.
        ratio = a.getFloat(R.styleable.BannerView_banner_ratio, 0);
        a.recycle();
        viewPager.setAdapter(adapter);
        // Forwards pager events with positions converted to item indices; with no items, scroll
        // and select events are dropped, because showItem would index an empty list.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageListener != null && !items.isEmpty()) {
                    onPageListener.onPageScrolled(toItem(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (items.isEmpty()) {
                    return;
                }
                // For example, with 3 items wrapping, pager page 1501 gives 1501 % 3 = 1, so dot 1
                // lights and item 1's title shows.
                showItem(toItem(position));
                if (onPageListener != null) {
                    onPageListener.onPageSelected(toItem(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageListener != null) {
                    onPageListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * A null list clears the banner; the items are copied into the internal list, so later changes
     * to the caller's list are not seen.
     */
    public void setBannerItems(List<BannerItem> bannerItems) {
        items.clear();
        if (bannerItems != null) {
            items.addAll(bannerItems);
        }
        llDots.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 4 dp gap is converted to pixels; at density 2 it is 8 px.
            params.leftMargin = (int) (4 * density);
            llDots.addView(dot, params);
        }
        // One page needs no dots.
        llDots.setVisibility(items.size() > 1 ? VISIBLE : GONE);
        // Must come after the dots are built, because showItem recolours llDots' children by
        // index.
        resetPages();
    }

    public void setTitleEnabled(boolean titleEnabled) {
        this.titleEnabled = titleEnabled;
        if (!items.isEmpty()) {
            // Reapplies the title rule to the item now showing.
            showItem(toItem(viewPager.getCurrentItem()));
        } else {
            tvTitle.setVisibility(GONE);
        }
    }

    /** Loads each page's image; without one, pages stay blank. Spelling kept for the callers. */
    public void setImageLoadder(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        // Because getItemPosition returns POSITION_NONE, existing pages are rebuilt and load
        // through the new loader.
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnPageListener(ViewPager.OnPageChangeListener onPageListener) {
        this.onPageListener = onPageListener;
    }

    public void setCanLoop(boolean canLoop) {
        // Resets only on a real change, because resetPages jumps back to item 0.
        if (this.canLoop != canLoop) {
            this.canLoop = canLoop;
            resetPages();
        }
    }

    public void setLoopable(boolean loopable) {
        this.loopable = loopable;
        if (!loopable) {
            stopLoop();
        }
    }

    public void startLoop() {
        if (!loopable) {
            return;
        }
        // Set even with one item or none, so a later setBannerItems with more items starts turning
        // through resetPages.
        looping = true;
        handler.removeCallbacks(loopTask);
        // A single page or an empty banner has nothing to turn to, so no task is posted.
        if (items.size() > 1) {
            handler.postDelayed(loopTask, LOOP_INTERVAL);
        }
    }

    public void stopLoop() {
        looping = false;
        handler.removeCallbacks(loopTask);
    }

    /** Turns to the next page; after the last one comes the first. */
    public void setNextPage() {
        // Counts pager pages, not items; 3 items while wrapping give 3000.
        int count = adapter.getCount();
        if (count <= 1) {
            return;
        }
        int next = viewPager.getCurrentItem() + 1;
        if (next >= count) {
            // Past the last page it jumps to page 0 without animation; without wrapping, 3 items
            // go 0, 1, 2, then back to 0.
            viewPager.setCurrentItem(0, false);
        } else {
            viewPager.setCurrentItem(next, true);
        }
    }

    private boolean wraps() {
        // Wrapping needs at least two items; a single item gets one page and nothing to swipe to.
        return canLoop && items.size() > 1;
    }

    private int toItem(int pagerPosition) {
        // Without wrapping, pages equal items and the modulo changes nothing; with no items it
        // returns 0 to avoid dividing by zero.
        return items.isEmpty() ? 0 : pagerPosition % items.size();
    }

    private void resetPages() {
        adapter.notifyDataSetChanged();
        // When wrapping, start at item 0 in the middle of the copies.
        int start = wraps() ? items.size() * (LOOP_COPIES / 2) : 0;
        viewPager.setCurrentItem(start, false);
        if (items.isEmpty()) {
            tvTitle.setVisibility(GONE);
        } else {
            // Sets the title and dots directly to match the start page, which is always item 0.
            showItem(0);
        }
        if (looping) {
            // Restarts the timer, so the next turn comes a full interval after the reset.
            startLoop();
        }
    }

    /**
     * Expects an index from 0 to size-1; the title hides when disabled, null or empty, and only
     * the dot at that index is lit.
     */
    private void showItem(int item) {
        String title = items.get(item).getTitle();
        tvTitle.setText(title);
        tvTitle.setVisibility(titleEnabled && title != null && title.length() > 0 ? VISIBLE : GONE);
        for (int i = 0; i < llDots.getChildCount(); i++) {
            ((ImageView) llDots.getChildAt(i)).setImageResource(
                    i == item ? R.drawable.libs_dot_on : R.drawable.libs_dot_off);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ViewPager cannot wrap its pages, so a height not fixed by the layout comes from the
        // width: by banner_ratio, or 2:1 without one.
        float useRatio = ratio > 0 ? ratio
                : MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? 0 : DEFAULT_RATIO;
        // A banner_ratio overrides even an exact height; for example, width 1080 at ratio 1.5
        // gives an exact height of 720.
        if (useRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / useRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While looping, a press cancels the pending turn and a release or cancel restarts the
        // full interval; the event always continues to the children.
        if (looping) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(loopTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                startLoop();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (looping) {
            // Resumes turning if the loop was on before detaching.
            startLoop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the posts while off screen but keeps looping set, so onAttachedToWindow can
        // resume.
        handler.removeCallbacks(loopTask);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // While wrapping, each item appears LOOP_COPIES times.
            return wraps() ? items.size() * LOOP_COPIES : items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Captured once, so a click reports the item index rather than the pager page.
            final int item = toItem(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                }
            });
            if (imageLoader != null) {
                // The loader runs on every instantiate, including when rebuilt pages are created
                // after notifyDataSetChanged.
                imageLoader.loadImage(imageView, items.get(item).getUrl());
            }
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the ImageView that instantiateItem added and returned as the page's key.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt on every change, so new items or a new loader show at once.
            return POSITION_NONE;
        }
    }
}
