package com.zalnenia.winner.views.itemdelegate;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.activity.LoginActivity;
import com.zalnenia.winner.amodule.account.bean.TrackBean;
import com.zalnenia.winner.amodule.main.activity.TalentActivity;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.bean.home.Function;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;
import com.libs.utils.ActyUtil;

/**
 * Desctipion : 功能列表
 */

public class HomeFunctionDelegate implements ItemViewDelegate<IMultiItem> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_home_function;
    }

    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 3;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem item, int position) {

        // The item must be a HomeProductItem whose data is a Function, or this cast throws
        // ClassCastException.
        Function function = (Function) ((HomeProductItem) item).getData();
        holder.setText(R.id.tv_function, function.getName());
        holder.setItemClick(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!TextUtils.isEmpty(function.getFunction_url()) && function.getFunction_url().startsWith("app://")) {   // 如果是APP内部链接，进行对应处理
                    if (TextUtils.equals(function.getFunction_url(), "app://talent")) {
                        ActyUtil.startActivity(App.APP_CONTEXT, TalentActivity.class);
                    } else {
                        ActyUtil.finishAllActivity();
                        ActyUtil.startActivity(App.APP_CONTEXT, LoginActivity.class);
                    }
                } else {
                    // Web links, including an empty one, go to toReplaceWeb with a
                    // click_home_modular event that carries the function name.
                    TrackBean bean = new TrackBean();
                    bean.setEvent_name("click_home_modular");
                    bean.setModular_name(function.getName());
                    ActyUtils.toReplaceWeb(function.getFunction_url(), bean);
                }
            }
        });
        String image_url = function.getImage_url();
        // 加载图标
        if (!TextUtils.isEmpty(image_url) && image_url.contains(".gif")) {
            Glide.with(App.APP_CONTEXT).asGif().load(image_url).into((ImageView) holder.getView(R.id.iv_icon));
        } else {
            Glide.with(App.APP_CONTEXT).load(function.getImage_url()).apply(new RequestOptions().dontAnimate().dontTransform()).into((ImageView) holder.getView(R.id.iv_icon));
        }
    }
}
