/*
 * setUpViews builds the whole guide and can be called again; it clears the earlier pages, dots and
 * jumped flag first. GuideAdapter serves views from pages by position. The page listener either
 * moves the lit dot or, on the trailing blank page, calls jump. jump runs at most once per
 * setUpViews, hides the dots and then notifies jumpInterface.
 */
package com.libs.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide: pages inflated from layouts, swiped in a ViewPager over a row of dots. A tap on
 * the last page, or a swipe past it, ends the guide through JumpInterface.jump(), once.
 */
public class PageFrameLayout extends FrameLayout {

    public interface JumpInterface {
        void jump();
    }

    /**
     * May be null; jump then only hides the dots.
     */
    private JumpInterface jumpInterface;
    /**
     * The layouts in order, plus one blank view at the end; index equals pager position.
     */
    private final List<View> pages = new ArrayList<>();
    /**
     * One dot per layout, so dot i matches page i and the blank page has none.
     */
    private final List<ImageView> dots = new ArrayList<>();
    private LinearLayout dotLayout;
    private int dotOn;
    private int dotOff;
    /**
     * Set by the first jump so a click and a swipe cannot both notify; reset by setUpViews.
     */
    private boolean jumped;

    public PageFrameLayout(Context context) {
        super(context);
    }

    public PageFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setJumpInterface(JumpInterface jumpInterface) {
        this.jumpInterface = jumpInterface;
    }

    /**
     * Builds the guide from the page layouts, with dotOn marking the current page's dot and dotOff
     * the others. An empty page after the last one lets a swipe past the end finish the guide.
     */
    public void setUpViews(int[] layouts, int dotOn, int dotOff) {
        this.dotOn = dotOn;
        this.dotOff = dotOff;
        // Drops the old pager and dot row, so a second setup rebuilds instead of stacking views.
        removeAllViews();
        pages.clear();
        dots.clear();
        jumped = false;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int layout : layouts) {
            // Not attached here: GuideAdapter adds each page to the pager. Passing this only gives
            // the page FrameLayout layout params.
            pages.add(inflater.inflate(layout, this, false));
        }
        if (!pages.isEmpty()) {
            // With an empty layouts array no page is clickable, and only the blank page and no
            // dots remain.
            pages.get(pages.size() - 1).setOnClickListener(v -> jump());
        }
        // The page past the end is see-through, so the splash behind shows while the guide closes.
        pages.add(new View(getContext()));

        ViewPager pager = new ViewPager(getContext());
        pager.setAdapter(new GuideAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The last index is the blank page. With 3 layouts, pages has 4 entries: positions
                // 0 to 2 move the dot and position 3 jumps.
                if (position >= pages.size() - 1) {
                    jump();
                } else {
                    selectDot(position);
                }
            }
        });
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        float density = getResources().getDisplayMetrics().density;
        dotLayout = new LinearLayout(getContext());
        dotLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < layouts.length; i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 4dp on each side gives 8dp between dots; at density 2.0 that is 8px per side.
            params.leftMargin = params.rightMargin = (int) (4 * density);
            dotLayout.addView(dot, params);
            dots.add(dot);
        }
        LayoutParams dotParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotParams.bottomMargin = (int) (32 * density);
        addView(dotLayout, dotParams);
        // The pager starts on page 0, so its dot is lit first.
        selectDot(0);
        setVisibility(VISIBLE);
    }

    private void selectDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            // A position with no dot leaves every dot off.
            dots.get(i).setImageResource(i == position ? dotOn : dotOff);
        }
    }

    private void jump() {
        if (jumped) {
            return;
        }
        jumped = true;
        // The pager is left as it is, showing the blank page after a swipe past the end.
        dotLayout.setVisibility(GONE);
        if (jumpInterface != null) {
            jumpInterface.jump();
        }
    }

    private class GuideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page view is its own key, since instantiateItem returns the view itself.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = pages.get(position);
            // Each page is a single view instance; destroyItem removes it before it can be added
            // again, because a view can have only one parent.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
