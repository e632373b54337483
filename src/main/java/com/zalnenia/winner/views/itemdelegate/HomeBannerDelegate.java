/*
 * Binds the home banner row by building carousel pages from the item's banner list and showing a
 * message entry with an unread dot. The delegate fields hold both the views and the state.
 * msgState and the listeners therefore act on whichever holder was bound last. setRlMsgShow and
 * msgState can be called before or after a bind: convert reapplies both flags on every bind, and
 * msgState also updates a dot that is already bound.
 */
package com.zalnenia.winner.views.itemdelegate;

import android.text.TextUtils;
import android.view.View;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.bean.home.Banner;
import com.zalnenia.winner.bean.home.HomeBannerItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;
import com.libs.views.BannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders item type 1: an image carousel plus a message entry with an unread dot. The BannerView
 * is captured on the first bind into each holder, so the loader, click listener and looping are set
 * up once per view.
 */
public class HomeBannerDelegate implements ItemViewDelegate<IMultiItem> {

    BannerView bannerView;
    /**
     * Reused by initBanner, which clears and refills it before handing it to the BannerView. The
     * refresh branch of convert builds a new list instead.
     */
    List<BannerView.BannerItem> bannerItems = new ArrayList<>();
    /**
     * Source banners for the current pages. The item click listener reads this list by page
     * position, so it is reassigned on every bind to match the pages shown.
     */
    List<Banner> bList = new ArrayList<>();
    View rlMsg;

    /**
     * Unread-dot state. It is reapplied on every bind because holders can be rebound, and it is
     * cleared when the message entry is tapped.
     */
    boolean msgShow;
    View msgView;

    /**
     * False by default, so the message entry stays hidden until setRlMsgShow(true).
     */
    boolean rlMsgShow = false;

    /**
     * Returns this for chaining. The flag only reaches the view on the next convert.
     */
    public HomeBannerDelegate setRlMsgShow(boolean rlMsgShow) {
        this.rlMsgShow = rlMsgShow;
        return this;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_home_banner;
    }

    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 1;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem item, int position) {
        // Kept in fields so msgState can reach the dot outside a bind.
        msgView = holder.getView(R.id.notice_circle);
        rlMsg = holder.getView(R.id.rl_msg);
        // The first bind into a holder does the full setup. Later binds only replace the pages; the
        // listeners from initBanner keep reading the bList field.
        if (bannerView != holder.getView(R.id.banner)) {
            bannerView = holder.getView(R.id.banner);

            initBanner(item);
        } else {
            // Refresh path with the same URL rules as initBanner. Example: an imgUrl of
            // "img/a.png" becomes HttpUrl.URLHEAD_HTTP + "img/a.png", while an "http..." URL or an
            // empty one is kept as is.
            bList = ((HomeBannerItem) item).getBannerList();
            if (bList == null) {
                bList = new ArrayList<>();
            }
            ArrayList<BannerView.BannerItem> list = new ArrayList<>();
            for (Banner banner : bList) {
                String imgUrl = banner.getImgUrl();
                if (!TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http")) {
                    imgUrl = HttpUrl.URLHEAD_HTTP + imgUrl;
                }
                list.add(new BannerView.BannerItem("", imgUrl));
            }
            // With no banners, one bundled asset page is shown so the carousel is never empty.
            if (list.size() == 0) {
                list.add(new BannerView.BannerItem("", "file:///android_asset/image/banner-default.png"));
            }
            bannerView.setBannerItems(list);
        }
        holder.setVisible(R.id.rl_msg, rlMsgShow);
        holder.setVisible(R.id.notice_circle, msgShow);

        // Reassigned on each bind. A tap clears the flag and hides the dot, then opens the message
        // list with the stored user_account appended, or "" if none is stored.
        holder.setOnClickListener(R.id.rl_msg, new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                msgShow = false;
                holder.setVisible(R.id.notice_circle, false);

                ActyUtils.toWeb(HttpUrl.JUPM_MESSAGE_LIST + SPUtil.getInstence().getString("user_account", ""));
            }
        });
    }

    private void initBanner(IMultiItem item) {
        bList = ((HomeBannerItem) item).getBannerList();
        if (bList == null) {
            bList = new ArrayList<>();
        }
        // Cleared first because the field list outlives each bind.
        bannerItems.clear();

        for (Banner banner : bList) {
            String imgUrl = banner.getImgUrl();
            if (!TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http")) {
                imgUrl = HttpUrl.URLHEAD_HTTP + imgUrl;
            }
            bannerItems.add(new BannerView.BannerItem("", imgUrl));
        }
        if (bannerItems.size() == 0) {
            bannerItems.add(new BannerView.BannerItem("", "file:///android_asset/image/banner-default.png"));
        }
        bannerView.setBannerItems(bannerItems);
        bannerView.setTitleEnabled(false);
        // Skips empty URLs. Any URL containing ".gif" is decoded as an animated GIF; anything else
        // loads as a still image with animation and transformation turned off.
        bannerView.setImageLoadder((view, s) -> {
            if (TextUtils.isEmpty(s)) {
                return;
            }
            if (s.contains(".gif")) {
                Glide.with(view.getContext()).asGif().load(s).into(view);
            } else {
                Glide.with(view.getContext()).load(s).apply(new RequestOptions().dontAnimate().dontTransform()).into(view);
            }
        });
        // The page position indexes bList. When the default page is shown, bList is empty, so the
        // size check skips it. Banners without a link are not clickable.
        bannerView.setOnItemClickListener(position -> {
            if (bList.size() > 0 && bList.get(position) != null && !TextUtils.isEmpty(bList.get(position).getLinkUrl())) {
                ActyUtils.toReplaceWeb(bList.get(position).getLinkUrl());
            }
        });
        // Looping is started once per captured BannerView, not on every refresh.
        bannerView.startLoop();
    }

    /**
     * Stores the flag for later binds and updates the current dot at once if one has been bound.
     * GONE also removes the dot's space from the layout.
     */
    public void msgState(boolean msgShow) {
        this.msgShow = msgShow;
        if (msgView != null) {
            msgView.setVisibility(msgShow ? View.VISIBLE : View.GONE);
        }
    }

}
