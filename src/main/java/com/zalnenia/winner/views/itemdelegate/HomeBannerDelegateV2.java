/*
 * Binds the type-21 banner row through BannerViewPager. The first bind into a pager sets looping,
 * indicator, page spacing, page holders and the click listener, then creates the pages. Later
 * binds rebuild the pages only when DynamicFragment.refreshCount has moved past this delegate's
 * own counter. bList is shared between binds and the page-click listener, which opens the tapped
 * banner's link.
 */
package com.zalnenia.winner.views.itemdelegate;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.fragment.DynamicFragment;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.bean.home.Banner;
import com.zalnenia.winner.bean.home.HomeBannerItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.views.GlideRoundTransform;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;
import com.libs.utils.DisplayUtil;
import com.zhpan.bannerview.BannerViewPager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders item type 21 with BannerViewPager. The pager is captured on the first bind into each
 * holder, and the holder creator and click listener are set once per pager.
 */
public class HomeBannerDelegateV2 implements ItemViewDelegate<IMultiItem> {

    /**
     * Counts rebuilds already done. Example: with refreshCount 2 and thisRefrsh 1, the next bind
     * rebuilds and sets thisRefrsh to 2, and later binds skip until refreshCount rises. Each bind
     * rebuilds at most once.
     */
    private int thisRefrsh = 0;

    public HomeBannerDelegateV2 setRlMsgShow(boolean rlMsgShow) {
        return this;
    }

    BannerViewPager mBannerViewPager;
    List<Banner> bList = new ArrayList<>();

    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 21;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem item, int position) {
        // A different pager instance means a new holder, so it gets full setup. The same instance
        // only gets the refresh check.
        if (mBannerViewPager != holder.getView(R.id.banner_view)) {
            mBannerViewPager = holder.getView(R.id.banner_view);
            initBanner(item);
        } else {
            bList = ((HomeBannerItem) item).getBannerList();
            if (bList == null) {
                bList = new ArrayList<>();
            }
            // On this path the list is passed as fetched. The default asset banner is added only
            // in initBanner.
            if (thisRefrsh < DynamicFragment.refreshCount) {
                thisRefrsh++;
                mBannerViewPager.create(bList);
            }
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_home_banner_v2;
    }

    private void initBanner(IMultiItem item) {
        bList = ((HomeBannerItem) item).getBannerList();
        if (bList == null) {
            bList = new ArrayList<>();
        }
        // An empty list gets one Banner pointing at a bundled asset image, so the pager always has
        // a page.
        if (bList.size() == 0) {
            Banner banner = new Banner();
            banner.setImgUrl("file:///android_asset/image/ergo-banner-default.png");
            bList.add(banner);
        }
        // Indicator margin, page margin and reveal width are given in dp and converted to px.
        // create(bList) comes last, after every setting and the holder creator are in place.
        mBannerViewPager
                .setCanLoop(true)
                .setIndicatorSlideMode(0)
                .setScrollDuration(1000)
                .setIndicatorColor(Color.parseColor("#cccccc"), Color.parseColor("#ffffff"))
                .setIndicatorStyle(0)
                .setIndicatorMargin(0, 0, 0, DisplayUtil.dip2px(App.APP_CONTEXT, 13))
                .setIndicatorGravity(0)
                .setPageStyle(8)
                .setPageMargin(DisplayUtil.dip2px(App.APP_CONTEXT, 10))
                .setRevealWidth(DisplayUtil.dip2px(App.APP_CONTEXT, 10))
                .setHolderCreator(() -> new com.zhpan.bannerview.holder.ViewHolder<Banner>() {
                    @Override
                    public View createView(ViewGroup parent, Context context, int viewType) {
                        return LayoutInflater.from(context).inflate(
                                R.layout.banner_item, parent, false);
                    }

                    @Override
                    public void onBind(View itemView, Banner bannerItem, int position, int size) {
                        // Loads each page image with GlideRoundTransform rounding (radius 5). The
                        // catch only logs, leaving that image empty.
                        ImageView imageView = itemView.findViewById(R.id.banner_image);
                        String url = bannerItem.getImgUrl();
                        try {
                            Glide.with(itemView.getContext()).load(url).apply(new RequestOptions().transform(new GlideRoundTransform(App.APP_CONTEXT, 5)).dontAnimate()).into(imageView);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setOnPageClickListener(position -> {
                    // The position indexes bList. Any exception on a tap is swallowed, so a tap
                    // does nothing rather than crash.
                    try {
                        ActyUtils.toReplaceWeb(bList.get(position).getLinkUrl());
                    } catch (Exception e) {
                    }
                })
                .create(bList);
    }
}
