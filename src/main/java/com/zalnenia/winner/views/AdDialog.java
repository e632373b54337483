/*
 * Shows the ads in the shared Constants.adList as a dialog banner that does not loop, with one
 * button that steps through the pages and then closes the dialog. convertView finds the views and
 * builds the banner, so Constants.adList must be non-null by then. Ads without an image are
 * skipped, and the rest fill two parallel lists so a page index also picks its ad. Tapping a page
 * opens that ad's function_url. Dismissing the dialog sets the shared list to null.
 */
package com.zalnenia.winner.views;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.bean.home.Ad;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.views.recyclerview.ViewHolder;
import com.libs.views.BannerView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class AdDialog extends BaseDialogFragment{
    BannerView bannerView;
    Button btnClose;
    /**
     * Kept parallel to ads, so index i in both lists refers to the same ad.
     */
    List<BannerView.BannerItem> bannerItems = new ArrayList<>();
    // The ads that have a banner page, in page order.
    List<Ad> ads = new ArrayList<>();

    @Override
    public int intLayoutId() {
        return R.layout.dialog_ad;
    }

    @Override
    public void convertView(ViewHolder holder, BaseDialogFragment dialog) {
        bannerView = holder.getView(R.id.view_ad);
        btnClose = holder.getView(R.id.btn_close);
        initBanner();
        setCancelable(false);
    }

    private void initBanner() {
        // Clearing both lists first keeps them in step if the view is built again.
        bannerItems.clear();
        ads.clear();
        for (Ad ad : Constants.adList) {
            if (TextUtils.isEmpty(ad.getImage_url()))
                continue;
            // A relative path such as "/img/a.png" gets HttpUrl.URLHEAD_HTTP in front of it. Any
            // value starting with "http", including "https", is used as is.
            String url = ad.getImage_url().startsWith("http") ? ad.getImage_url() : HttpUrl.URLHEAD_HTTP + ad.getImage_url();
            bannerItems.add(new BannerView.BannerItem(ad.getTitle(),url));
            ads.add(ad);
        }

        bannerView.setCanLoop(false);
        bannerView.setBannerItems(bannerItems);
        bannerView.stopLoop();
        bannerView.setLoopable(false);
        bannerView.setTitleEnabled(false);
        bannerView.setOnItemClickListener(position -> {
            // The page position indexes ads directly, which works only because ads and bannerItems
            // are filled together.
            ActyUtils.toReplaceWeb(ads.get(position).getFunction_url());
        });
        bannerView.setOnPageListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                LogUtil.i("position:"+position);
                // Reaching the last page switches the label to close: with 3 pages, position 2
                // gives 3 >= 3.
                if (position+1>=ads.size())
                    btnClose.setText("关闭");
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Each banner page is filled by Glide with no fade and no transformation applied to the
        // image.
        bannerView.setImageLoadder((holder,data)->{
            Glide.with(holder.getContext()).load(data).apply(new RequestOptions().dontAnimate().dontTransform()).into(holder);
        });
        // Example: zero or one ad starts on the close label, while two or more start on the
        // next-page label until the last page is selected.
        btnClose.setText(ads.size()<=1?"关闭" : "下一页");
        btnClose.setOnClickListener(view -> {
            // The button's current text is the only state deciding the action, so the two places
            // that set the label control whether it pages or dismisses.
            if (TextUtils.equals(btnClose.getText(),"关闭")){
                dismiss();
            } else {
                bannerView.setNextPage();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After dismissal the list is gone, so showing ads again needs a new Constants.adList.
        Constants.adList = null;
    }
}
