/*
 * Builds the item lists for a screen made of layout sections, each keyed by a short code such as
 * "BA", "NO", "AP" or "AL". A caller sets a DataListener and calls getLayoutData once per code.
 * Each fetch fills its own list field and then calls onFinished on the listener. getDataList then
 * joins the filled lists in the order of the codes it is given, and getList exposes the two
 * app-grid lists. Every section except notices is fetched from the same function-list endpoint,
 * using layout, role, channel, scene and agent code values read from stored preferences; notices
 * come from a separate endpoint keyed by org code.
 */
package com.zalnenia.winner.amodule.main.adapter;

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.bean.ConfigMineLayoutsBean;
import com.zalnenia.winner.amodule.main.bean.MineLayoutEntry;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.bean.home.Banner;
import com.zalnenia.winner.bean.home.Boards;
import com.zalnenia.winner.bean.home.Function;
import com.zalnenia.winner.bean.home.Functions;
import com.zalnenia.winner.bean.home.HomeBannerItem;
import com.zalnenia.winner.bean.home.HomeHeaderItem;
import com.zalnenia.winner.bean.home.HomeNoticeItem;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.bean.home.LayoutsBean;
import com.zalnenia.winner.bean.home.LearnLectureRecItem;
import com.zalnenia.winner.bean.home.NoticeWrapper;
import com.zalnenia.winner.bean.home.Products;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.libs.http.HttpStringResponse;
import com.libs.http.HttpUtil;
import com.libs.http.bean.ResponseBean;
import com.libs.utils.AppUtil;
import com.libs.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * One instance serves one scene. Its list fields outlive each request, so every response handler
 * clears and refills only its own section, and the other sections keep their last contents.
 */
public class LayoutAdapter {

    /**
     * Span value given to banner, notice, ad, product, rank, header and lecture-recommendation items.
     */
    public static final int SPAN_SIZE = 60;

    /**
     * Each list holds the ready-made items of one section. Its handler clears and refills it, and
     * getDataList copies items out of it by layout code.
     */
    List<IMultiItem> bannerItem = new ArrayList<>();
    List<IMultiItem> functionItem = new ArrayList<>();
    List<IMultiItem> noticeItem = new ArrayList<>();
    List<IMultiItem> signItem = new ArrayList<>();
    List<IMultiItem> productItem = new ArrayList<>();
    List<IMultiItem> adItem = new ArrayList<>();
    List<IMultiItem> rankItem = new ArrayList<>();
    List<IMultiItem> addPersonBeforeItem = new ArrayList<>();//绿色版个人宝典--展示在推广数据前面
    List<IMultiItem> addPersonMidItem = new ArrayList<>();//绿色版个人宝典--展示在推广数据后面
    List<IMultiItem> studyHotItem = new ArrayList<>();//热点课程
    /**
     * appItem is the visible app grid, and allAppItem the unfolded set including the "收起" entry.
     * allAppItem stays empty when the response has 8 or fewer entries.
     */
    List<IMultiItem> appItem = new ArrayList<>();
    List<IMultiItem> allAppItem = new ArrayList<>();
    List<IMultiItem> lecRecItem = new ArrayList<>();
    /**
     * Marker function URLs put on the synthetic "更多" and "收起" grid entries, so those entries can
     * be told apart from real functions.
     */
    public static final String BUTTON_EXPAND = "app://expand";
    public static final String BUTTON_UNEXPAND = "app://unexpand";

    /**
     * Request parameters read once in the constructor. A later change to the stored preferences is
     * not seen by an existing instance.
     */
    private String agentCode;
    private String branchType;
    private String orgCode;
    private String role;
    private String clientQuery;
    private String scene;
    /**
     * Result buffer of getDataList. The same instance is cleared and returned on every call, so an
     * earlier returned reference changes too.
     */
    List<IMultiItem> mList = new ArrayList<>();
    /**
     * Fold threshold: a grid with more than 8 entries shows 7 real entries plus a "更多" entry.
     */
    private final int MAX_AL_FUNCTION = 8;
    /**
     * Item type given to a non-empty banner item. It must be set before the banner response
     * arrives to take effect.
     */
    private int bannerVer = 1;

    public void setBannerVer(int bannerVer) {
        this.bannerVer = bannerVer;
    }

    /**
     * Each stored value defaults to an empty string when absent, which then appears empty in every
     * request URL.
     */
    public LayoutAdapter(String scene) {
        agentCode = SPUtil.getInstence().getString("user_account", "");
        branchType = SPUtil.getInstence().getString("user_branchtype", "");
        orgCode = SPUtil.getInstence().getString("org_code", "");
        role = SPUtil.getInstence().getString("role", "");

        clientQuery = "platformType=01&clientType={clientType}";
        // On a pad the placeholder becomes "03", otherwise "01", giving e.g.
        // "platformType=01&clientType=03" on a pad.
        clientQuery = clientQuery.replace("{clientType}", AppUtil.isPad(App.APP_CONTEXT) ? "03" : "01");
        this.scene = scene;


    }

    /**
     * Only "ALL_AL" and "AL" map to live lists. Any other key gets a fresh empty list, so adding
     * to it has no effect on this adapter.
     */
    public List<IMultiItem> getList(String type) {
        switch (type) {
            case "ALL_AL":
                return allAppItem;
            case "AL":
                return appItem;
        }
        return new ArrayList<>();
    }

    /**
     * Receives one onFinished call from each section fetch's request callback, and a direct call
     * for an unrecognised code in getLayoutData.
     */
    public interface DataListener {
        void onFinished();
    }

    /**
     * Codes are read in order and may repeat. For example, {"BA","AP","BA"} yields banners,
     * functions, then banners again. Unknown codes, including "ALL_AL", add nothing.
     */
    public List<IMultiItem> getDataList(String[] layouts) {
        mList.clear();
        for (String item : layouts) {
            switch (item) {
                case "BA":
                    mList.addAll(bannerItem);
                    break;
                case "NO":
                    mList.addAll(noticeItem);
                    break;
                case "AP":
                    mList.addAll(functionItem);
                    break;
                case "PR":
                    mList.addAll(productItem);
                    break;
                case "CH":
                    mList.addAll(adItem);
                    break;
                case "LI":
                    mList.addAll(rankItem);
                    break;
                case "APB":
                    mList.addAll(addPersonBeforeItem);
                    break;
                case "APM":
                    mList.addAll(addPersonMidItem);
                    break;
                case "AL":
                    mList.addAll(appItem);
                    break;
                case "STU":
                    mList.addAll(studyHotItem);
                    break;
                case "LecRec":
                    mList.addAll(lecRecItem);
                    break;
            }
        }
        return mList;
    }

    /**
     * setDataListener must be called first, because every branch ends in dataListener.onFinished,
     * either from the request callback or directly in the default case. The results are only in
     * the lists after that call.
     */
    public void getLayoutData(String type, boolean cache) {
        switch (type) {
            case "AL":
                getLayouts(type, cache);
                break;
            case "NO":
                getNotice();
                break;
            case "CH":
                getAd(cache);
                break;
            case "AP":
                getFunction(type, cache);
                break;
            case "PR":
                getProduct(cache);
                break;
            case "LI":
                getLI(type, cache);
                break;
            case "BA":
                getBA(cache);
                break;
            case "APB":
            case "APM":
            case "STU":
            case "LecRec": //学习模块推荐名师
                getAddPerson(type, cache);
                break;
            default:
                dataListener.onFinished();
        }
    }

    /**
     * Fetches the app grid and fills both appItem and allAppItem. When cache is true, a stored
     * response is applied through onCache.
     */
    private void getLayouts(final String type, final boolean cache) {
        HttpUtil.postCache(String.format("%s?layout=%s&role=%s&channel=%s&scene=%s&code=%s", HttpUrl.URL_FUNCTION_LIST,
                type, role, branchType, scene, agentCode), new Callback.CacheCallback<ResponseBean<LayoutsBean>>() {


            @Override
            public boolean onCache(ResponseBean<LayoutsBean> result) {
                // A cached response is pushed through onSuccess only when the caller asked for
                // cache and one exists. The return value tells the xUtils cache callback whether
                // it was used.
                if (cache && result != null) {
                    onSuccess(result);
                    return true;
                }
                return false;
            }

            @Override
            public void onSuccess(ResponseBean<LayoutsBean> result) {
                // A null cached result returns early and leaves both grid lists as they were.
                if (cache && result == null)
                    return;
                switch (type) {
                    case "AL":
                        appItem.clear();
                        allAppItem.clear();
                        List<LayoutsBean.Layout> layouts = result.getData().getLayouts();
                        // Example: 10 entries get "收起" appended (11), all 11 go into allAppItem,
                        // then the first 7 plus "更多" (8) go into appItem. With exactly 8 entries
                        // no fold happens and all 8 go to appItem.
                        if (layouts.size() > MAX_AL_FUNCTION) {
                            LayoutsBean.Layout unexpand = new LayoutsBean.Layout();
                            unexpand.setName("收起");
                            unexpand.setFunction_url(BUTTON_UNEXPAND);
                            unexpand.setImage_url("http://cdn.example:8280/functionImage/icon_fold.png");
                            // The collapse entry is appended before the copy so it comes last in
                            // the full grid.
                            layouts.add(unexpand);
                            for (int i = 0; i < layouts.size(); i++) {
                                LayoutsBean.Layout item = layouts.get(i);
                                allAppItem.add(new HomeProductItem(item, 17, 15));

                            }
                            // add on this subList view writes into the same backing list at index
                            // 7, which is harmless because allAppItem was already built from it.
                            layouts = layouts.subList(0, MAX_AL_FUNCTION - 1);//减1是为给"更多“留一个位置
                            LayoutsBean.Layout expand = new LayoutsBean.Layout();
                            expand.setName("更多");
                            expand.setFunction_url(BUTTON_EXPAND);
                            expand.setImage_url("http://cdn.example:8280/functionImage/icon_more.png");
                            layouts.add(expand);
                        }
                        for (LayoutsBean.Layout layout : layouts) {
                            appItem.add(new HomeProductItem(layout, 17, 15));

                        }
                        break;
                }
            }

            // Errors are only logged; both grid lists keep their previous items.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Runs after success or failure, so the listener hears about every request.
            @Override
            public void onFinished() {
                dataListener.onFinished();
            }
        });
    }

    /**
     * Notices use a plain GET with no cache option. The response string is parsed by hand, and a
     * parse exception is logged, keeping whatever noticeItem holds at that point.
     */
    private void getNotice() {
        HttpUtil.get(HttpUrl.HOME_NOTICE + "?orgCode=" + orgCode, new HttpStringResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    NoticeWrapper data = GsonUtil.GsonToBean(result, NoticeWrapper.class);

                    noticeItem.clear();
                    // All notices go into a single full-width item rather than one item per
                    // notice.
                    HomeNoticeItem homeNoticeItem=new HomeNoticeItem();
                    homeNoticeItem.setSpanSize(SPAN_SIZE);
                    homeNoticeItem.setNoticeList(data.getNotices());
                    noticeItem.add(homeNoticeItem);
                } catch (Exception e) {
                    LogUtil.e("e:" + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                ex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dataListener.onFinished();
            }
        });
    }

    /**
     * Fetches the "CH" layout and fills adItem with one item per layout, in response order.
     */
    private void getAd(final boolean cache) {
        HttpUtil.postCache(String.format("%s?layout=%s&role=%s&channel=%s&scene=%s&code=%s", HttpUrl.URL_FUNCTION_LIST,
                "CH", role, branchType, scene, agentCode), new Callback.CacheCallback<ResponseBean<LayoutsBean>>() {


            @Override
            public boolean onCache(ResponseBean<LayoutsBean> result) {
                if (cache && result != null) {
                    onSuccess(result);
                    return true;
                }
                return false;
            }

            @Override
            public void onSuccess(ResponseBean<LayoutsBean> result) {
                if (cache && result == null)
                    return;
                // Cleared only after the null-cache check, so a missing cached result keeps the
                // old ads.
                adItem.clear();
                for (LayoutsBean.Layout layout : result.getData().getLayouts()) {
                    adItem.add(new HomeProductItem(layout, 7, SPAN_SIZE));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dataListener.onFinished();
            }
        });
    }

    /**
     * Fetches the "PR" products. A non-empty response gives a "热销产品" header followed by one item
     * per product.
     */
    private void getProduct(final boolean cache) {
        HttpUtil.postCache(String.format("%s?layout=%s&role=%s&channel=%s&scene=%s&code=%s", HttpUrl.URL_FUNCTION_LIST,
                "PR", role, branchType, scene, agentCode), new Callback.CacheCallback<ResponseBean<Products>>() {


            @Override
            public boolean onCache(ResponseBean<Products> result) {
                if (cache && result != null) {
                    onSuccess(result);
                    return true;
                }
                return false;
            }

            @Override
            public void onSuccess(ResponseBean<Products> result) {

                if (cache && result == null)
                    return;
                try {
                    // An empty or null product list clears the section so nothing stale is shown.
                    // Any exception below is swallowed.
                    if (result == null || result.getData().getProducts().size() == 0) {
                        productItem.clear();
                        return;
                    }
                    productItem.clear();
                    // The header goes in first so it sits above the products. Its link ends in
                    // clientQuery, e.g. "...&productChannel=<branchType>&platformType=01&clientType=01".
                    HomeHeaderItem header = new HomeHeaderItem("热销产品", "查看更多",
                            String.format(HttpUrl.JUMP_PERINSHOME + "?agentcode=%s&productChannel=%s&%s"
                                    , agentCode, branchType, clientQuery), R.drawable.icon_hot_product);
                    header.setSpanSize(SPAN_SIZE);
                    productItem.add(header);

                    // Products keep the order of the response, each placed after the header.
                    for (Products.Product product : result.getData().getProducts()) {
                        productItem.add(new HomeProductItem(product, 6, SPAN_SIZE));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dataListener.onFinished();
            }
        });
    }

    /**
     * Fetches the "AP" functions into functionItem. Errors are ignored silently, leaving the
     * previous items in place.
     */
    private void getFunction(final String type, final boolean cache) {
        HttpUtil.postCache(String.format("%s?layout=%s&role=%s&channel=%s&scene=%s&code=%s", HttpUrl.URL_FUNCTION_LIST,
                type, role, branchType, scene, agentCode), new Callback.CacheCallback<ResponseBean<Functions>>() {


            @Override
            public boolean onCache(ResponseBean<Functions> result) {
                if (cache && result != null) {
                    onSuccess(result);
                    return true;
                }
                return false;
            }

            @Override
            public void onSuccess(ResponseBean<Functions> result) {
                if (cache && result == null)
                    return;

                // Functions keep response order. The numeric arguments go to HomeProductItem
                // unchanged.
                functionItem.clear();
                for (Function function : result.getData().getFunctions()) {
                    functionItem.add(new HomeProductItem(function, 3, 15));
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {
                dataListener.onFinished();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });
    }

    /**
     * One request shape serves four codes, "APB", "APM", "STU" and "LecRec". The type parameter
     * both picks the layout in the URL and picks which list the response fills.
     */
    private void getAddPerson(final String type, final boolean cache) {
        HttpUtil.postCache(String.format("%s?layout=%s&role=%s&channel=%s&scene=%s&code=%s", HttpUrl.URL_FUNCTION_LIST,
                type, role, branchType, scene, agentCode), new Callback.CacheCallback<ResponseBean<ConfigMineLayoutsBean>>() {

            @Override
            public boolean onCache(ResponseBean<ConfigMineLayoutsBean> result) {
                if (cache && result != null) {
                    onSuccess(result);
                    return true;
                }
                return false;
            }

            @Override
            public void onSuccess(ResponseBean<ConfigMineLayoutsBean> result) {
                if (cache && result == null) {
                    return;
                }
                switch (type) {
                    case "APB":
                        addPersonBeforeItem.clear();
                        // Each group becomes a title item followed by its entries, and every entry
                        // is stamped with the group's name. Example: groups of 3 and 2 entries
                        // give 1+3+1+2 = 7 items.
                        for (ConfigMineLayoutsBean.MineDataBean item : result.getData().getMine()) {
                            addPersonBeforeItem.add(new HomeProductItem(item.getType_name(), 14, SPAN_SIZE));
                            for (MineLayoutEntry layoutEntry : item.getLayouts()) {
                                layoutEntry.setTitle_name(item.getType_name());
                                addPersonBeforeItem.add(new HomeProductItem(layoutEntry, 15, 20));
                            }
                        }
                        // Only in this section is the first item, the first group's title, tagged
                        // with extra "0".
                        if (!addPersonBeforeItem.isEmpty()) {
                            ((HomeProductItem) addPersonBeforeItem.get(0)).setExtra("0");
                        }
                        break;
                    case "APM":
                        addPersonMidItem.clear();
                        // Same group-title-then-entries shape as "APB", with different numbers
                        // passed to HomeProductItem and no extra tag.
                        for (ConfigMineLayoutsBean.MineDataBean item : result.getData().getMine()) {
                            addPersonMidItem.add(new HomeProductItem(item.getType_name(), 14, SPAN_SIZE));
                            for (MineLayoutEntry layoutEntry : item.getLayouts()) {
                                layoutEntry.setTitle_name(item.getType_name());
                                addPersonMidItem.add(new HomeProductItem(layoutEntry, 16, 30));
                            }
                        }
                        break;
                    case "STU":
                        studyHotItem.clear();
                        for (ConfigMineLayoutsBean.MineDataBean item : result.getData().getMine()) {
                            studyHotItem.add(new HomeProductItem(item, 22, SPAN_SIZE));
                            // The sort index restarts at 0 for each group. Entries A, B, C in one
                            // group get 0, 1, 2.
                            int sort = 0;
                            for (MineLayoutEntry layoutEntry : item.getLayouts()) {
                                layoutEntry.setSort(sort);
                                sort++;
                                layoutEntry.setTitle_name(item.getType_name());
                                studyHotItem.add(new HomeProductItem(layoutEntry, 23, 30));
                            }
                        }
                        break;
                    case "LecRec":
                        lecRecItem.clear();
                        // Each group becomes two items: a title, then one LearnLectureRecItem of
                        // type 24 holding the group's whole entry list for a nested list.
                        for (ConfigMineLayoutsBean.MineDataBean item : result.getData().getMine()) {
                            lecRecItem.add(new HomeProductItem(item, 22, SPAN_SIZE));
                            List<MineLayoutEntry> recLecMineList = item.getLayouts();
                            LearnLectureRecItem learnLectureRecItem = new LearnLectureRecItem();
                            learnLectureRecItem.setItemType(24);
                            learnLectureRecItem.setSpanSize(SPAN_SIZE);
                            learnLectureRecItem.setLayoutEntries(recLecMineList);
                            lecRecItem.add(learnLectureRecItem);
                        }
                        break;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure only "APB" and "APM" are emptied. "STU" and "LecRec" keep their last
                // items.
                switch (type) {
                    case "APB":
                        addPersonBeforeItem.clear();
                        break;
                    case "APM":
                        addPersonMidItem.clear();
                        break;
                }
            }

            @Override
            public void onFinished() {
                dataListener.onFinished();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });
    }

    /**
     * Fetches "BA" and always leaves exactly one banner item on success or error, so the banner
     * slot is never absent after a completed request.
     */
    private void getBA(final boolean cache) {
        HttpUtil.postCache(String.format("%s?layout=%s&role=%s&channel=%s&scene=%s&code=%s", HttpUrl.URL_FUNCTION_LIST,
                "BA", role, branchType, scene, agentCode), new Callback.CacheCallback<ResponseBean<LayoutsBean>>() {

            @Override
            public boolean onCache(ResponseBean<LayoutsBean> result) {
                if (cache && result != null) {
                    onSuccess(result);
                    return true;
                }
                return false;
            }

            @Override
            public void onSuccess(ResponseBean<LayoutsBean> result) {
                if (cache && result == null) {
                    return;
                }
                bannerItem.clear();
                List<LayoutsBean.Layout> layouts = result.getData().getLayouts();
                ArrayList<Banner> banners = new ArrayList<>();
                for (LayoutsBean.Layout layout : layouts) {
                    banners.add(new Banner(layout.getImage_url(), layout.getFunction_url()));
                }
                // With no banners, a bare full-width item is added with no list and no item type
                // set from bannerVer.
                if (banners.size() == 0) {
                    HomeBannerItem item = new HomeBannerItem();
                    item.setSpanSize(SPAN_SIZE);
                    bannerItem.add(item);
                    return;
                }
                HomeBannerItem homeBannerItem = new HomeBannerItem();
                // Uses the value set through setBannerVer, 1 by default.
                homeBannerItem.setItemType(bannerVer);
                homeBannerItem.setSpanSize(SPAN_SIZE);
                homeBannerItem.setBannerList(banners);
                bannerItem.add(homeBannerItem);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Same bare placeholder as the empty case, so a failed request still shows a
                // banner slot.
                bannerItem.clear();
                HomeBannerItem homeBannerItem=new HomeBannerItem();
                homeBannerItem.setSpanSize(SPAN_SIZE);
                bannerItem.add(homeBannerItem);
            }

            @Override
            public void onFinished() {
                dataListener.onFinished();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });
    }

    /**
     * Fetches the "LI" boards. The header text, more-label and more-link all come from the
     * response.
     */
    private void getLI(final String type, final boolean cache) {
        HttpUtil.postCache(String.format("%s?layout=%s&role=%s&channel=%s&scene=%s&code=%s", HttpUrl.URL_FUNCTION_LIST,
                type, role, branchType, scene, agentCode), new Callback.CacheCallback<ResponseBean<Boards>>() {

            @Override
            public boolean onCache(ResponseBean<Boards> result) {
                if (cache && result != null) {
                    onSuccess(result);
                    return true;
                }
                return false;
            }


            @Override
            public void onSuccess(ResponseBean<Boards> result) {
                if (cache && result == null)
                    return;
                // A missing or empty board list returns before clearing, so the previous ranking
                // stays on screen.
                if (result == null || result.getData() == null || result.getData().getBoards() == null || result.getData().getBoards().size() == 0)
                    return;

                List<Boards.Board> boardsList = result.getData().getBoards();
                if (boardsList == null)
                    return;

                // The header is added first so it sits above the boards.
                rankItem.clear();
                if (rankItem.size() == 0) {
                    HomeHeaderItem header = new HomeHeaderItem(result.getData().getTitleName(),
                            result.getData().getMoreName(),
                            result.getData().getMoreLink(),
                            R.drawable.icon_rank_header);
                    header.setSpanSize(SPAN_SIZE);
                    rankItem.add(header);
                }
                // Boards keep response order after the header.
                for (Boards.Board board : boardsList) {
                    rankItem.add(new HomeProductItem(board, 8, SPAN_SIZE));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dataListener.onFinished();
            }
        });
    }

    /**
     * Listener shared by all section fetches. It is replaced, not added to, by setDataListener.
     */
    private DataListener dataListener;

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }
}
