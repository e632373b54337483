package com.zalnenia.winner.views.itemdelegate;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.activity.LoginActivity;
import com.zalnenia.winner.amodule.main.activity.TalentActivity;
import com.zalnenia.winner.amodule.main.fragment.DynamicFragment;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.bean.home.LayoutsBean;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;
import com.libs.utils.ActyUtil;

public class HomeAppDelegate implements ItemViewDelegate<IMultiItem> {
    /**
     * Stays null with the no-argument constructor, and then the expand and collapse routes do
     * nothing.
     */
    DynamicFragment dynamicFragment;

    public HomeAppDelegate() {
    }

    public HomeAppDelegate(DynamicFragment dynamicFragment) {
        this.dynamicFragment = dynamicFragment;
    }

    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 17;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem item, int position) {
        HomeProductItem data = (HomeProductItem) item;
        LayoutsBean.Layout me = (LayoutsBean.Layout) data.getData();
        holder.setText(R.id.tv_function,me.getName());
        holder.setItemClick(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String function_url = me.getFunction_url();
                // An empty URL also takes the web path and goes to toReplaceWeb as is.
                if (TextUtils.isEmpty(function_url)||!function_url.startsWith("app://")){
                    ActyUtils.toReplaceWeb(function_url);
                }else {
                    if (TextUtils.equals(function_url,"app://talent")){
                        ActyUtil.startActivity(App.APP_CONTEXT, TalentActivity.class);
                    }else if (TextUtils.equals(function_url,"app://expand")){
                        // Only works when the delegate was built with a fragment. Otherwise the
                        // tap is ignored.
                        if (dynamicFragment != null){
                            dynamicFragment.expandAL();
                        }
                    }else if (TextUtils.equals(function_url,"app://unexpand")){
                        if(dynamicFragment != null){
                            dynamicFragment.unExpandAL();
                        }
                    }else{
                        ActyUtil.finishAllActivity();
                        ActyUtil.startActivity(App.APP_CONTEXT, LoginActivity.class);
                    }
                }
            }
        });
        String url = me.getImage_url();
        // A URL containing ".gif" loads animated. Anything else loads as a static image with no
        // animation, no transformation and no placeholder.
        if (!TextUtils.isEmpty(url) && url.contains(".gif")){
            Glide.with(App.APP_CONTEXT).asGif().load(url).into((ImageView) holder.getView(R.id.iv_icon));
        }else {
            Glide.with(App.APP_CONTEXT).load(me.getImage_url())
                    .apply(new RequestOptions().dontAnimate().dontTransform())
                    .into((ImageView) holder.getView(R.id.iv_icon));
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_learn_function;
    }
}
