/*
 * Binds the item type 22 study content cards and places them in two columns by alternating
 * horizontal margins chosen from each entry's sort value. The two LayoutParams objects are built
 * once in the constructor and shared by every card this delegate binds. Each card shows the
 * entry's name, its title_icon text in the date field, and a cover image drawn through
 * GlideRoundTransform. Tapping a card opens the entry's function URL.
 */
package com.zalnenia.winner.views.itemdelegate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.bean.MineLayoutEntry;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.views.GlideRoundTransform;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;
import com.libs.utils.DisplayUtil;

import java.io.UnsupportedEncodingException;

public class StudyContentDelegate implements ItemViewDelegate<IMultiItem> {

    /**
     * The left card gets 12dp outside and 3dp inside, and the right card mirrors it, so two cards
     * side by side are 6dp apart and 12dp from each edge.
     */
    private  LinearLayout.LayoutParams lpLeft;

    private LinearLayout.LayoutParams lpRight;

    public StudyContentDelegate(){
        lpLeft = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpRight = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The dp values are converted to pixels once, at construction, using the application
        // context.
        lpLeft.leftMargin = DisplayUtil.dip2px(App.APP_CONTEXT, 12);
        lpLeft.rightMargin = DisplayUtil.dip2px(App.APP_CONTEXT, 3);
        lpRight.leftMargin = DisplayUtil.dip2px(App.APP_CONTEXT, 3);
        lpRight.rightMargin = DisplayUtil.dip2px(App.APP_CONTEXT, 12);
    }

    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 23;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem item, int position) {
        HomeProductItem bean = (HomeProductItem) item;
        final MineLayoutEntry entry = (MineLayoutEntry) bean.getData();
        // Even sort values take the left margins and odd ones the right: sorts 0, 2 and 4 go left,
        // while 1, 3 and 5 go right. A negative odd sort such as -3 gives -1 here, which is not 0,
        // so it also goes right.
        if (entry.getSort() % 2 == 0) {
            holder.itemView.setLayoutParams(lpLeft);
        } else {
            holder.itemView.setLayoutParams(lpRight);
        }
        holder.setText(R.id.tv_title, entry.getName());
        // The date field shows the entry's title_icon text.
        holder.setText(R.id.tv_date, entry.getTitle_icon());

        holder.setItemClick(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                ActyUtils.toReplaceWeb(entry.getFunction_url());
            }
        });

        // The constructor declares UnsupportedEncodingException. If it is thrown, only the stack
        // trace is printed and the variable stays null when passed to transform.
        GlideRoundTransform glideRoundTransform = null;
        try {
            glideRoundTransform = new GlideRoundTransform(App.APP_CONTEXT, 5, 5, 0,0);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The study_content_model drawable serves as both placeholder and error image, so the
        // cover shows it while loading and after a failed load.
        Glide.with(App.APP_CONTEXT)
                .load(entry.getImage_url())
                .apply(new RequestOptions()
                        .transform(glideRoundTransform)
                        .dontAnimate()
                        .placeholder(R.drawable.study_content_model)
                        .error(R.drawable.study_content_model))
                .into((ImageView) holder.getView(R.id.iv_cover));
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_study_content;
    }

}
