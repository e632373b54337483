/*
 * Binds lecturer entries into rows showing a rounded photo, a name, a star mark and a score text,
 * and opens an entry's function URL on tap after recording a click event. The adapter keeps the
 * list reference it is given rather than copying it, and setData swaps that reference and redraws
 * every row.
 */
package com.zalnenia.winner.amodule.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.bean.TrackBean;
import com.zalnenia.winner.amodule.main.bean.MineLayoutEntry;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.views.GlideRoundTransform;
import com.zalnenia.winner.views.Star;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 学习金牌名师推荐
 */
public class LearnLecRecListAdapter extends RecyclerView.Adapter<LearnLecRecListAdapter.ViewHolder> {
    /**
     * Inflation context. Image loading uses the application context instead.
     */
    private Context context;
    private List<MineLayoutEntry> data;

    public LearnLecRecListAdapter(Context context, List<MineLayoutEntry> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public LearnLecRecListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the same layout, so viewType is not consulted.
        View view = LayoutInflater.from(context).inflate(R.layout.item_study_lecrec, parent, false);
        return new LearnLecRecListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // With a null or empty list nothing is bound. getItemCount returns 0 in that case, so this
        // is not normally reached.
        if (data != null && data.size() > 0) {
            MineLayoutEntry layoutEntry = data.get(position);
            GlideRoundTransform glideRoundTransform = null;
            // The transform rounds the two top corners by 5 and leaves the bottom corners square.
            try {
                //GlideRoundTransform 设置4个圆角 上面左右 下面左右
                glideRoundTransform = new GlideRoundTransform(App.APP_CONTEXT, 5, 5, 0, 0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Placeholder and error share one drawable, so a slow or failed load shows the same
            // image.
            Glide.with(App.APP_CONTEXT)
                    .load(layoutEntry.getImage_url())
                    .apply(new RequestOptions()
                            .transform(glideRoundTransform)
                            .dontAnimate()
                            .placeholder(R.drawable.study_content_model)
                            .error(R.drawable.study_content_model))
                    .into(holder.imageView);
            holder.tv_name.setText(data.get(position).getName()); //老师名
            // detail holds the score as text, e.g. "4.5" gives a mark of 4.5. Empty, missing or
            // non-numeric text gives no stars.
            String level = data.get(position).getDetail();
            float mark = 0;
            try {
                mark = Float.parseFloat(level);
            } catch (NumberFormatException | NullPointerException e) {
            }
            holder.ratingBar.setMark(mark);//老师评分
            // The raw detail text is shown as-is, even when it could not be parsed into stars.
            holder.tv_level.setText(level);

            // The click reads the entry at the bound position when tapped, then records the
            // "click_study_modular" event before handing the URL and track data to ActyUtils.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrackBean trackBean = new TrackBean();
                    trackBean.setEvent_name("click_study_modular");
                    trackBean.setModular_name("名师推荐");
                    ActyUtils.toReplaceWeb(data.get(position).getFunction_url(), trackBean);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return data == null ? 0 : data.size();
    }

    /**
     * Caches the row's views once per inflated row so binding does not look them up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        ImageView imageView;
        TextView tv_name;
        Star ratingBar;
        TextView tv_level;


        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.ll_lecrec);
            imageView = itemView.findViewById(R.id.iv_teacher);  //老师头像
            tv_name = itemView.findViewById(R.id.tv_name); //老师姓名
            ratingBar = itemView.findViewById(R.id.rb_level); //老师评分
            tv_level = itemView.findViewById(R.id.tv_level); //老师评分描述
        }
    }

    /**
     * Replaces the list reference and refreshes all rows at once, with no per-item change
     * animation.
     */
    public void setData(List<MineLayoutEntry> data) {
        this.data = data;
        notifyDataSetChanged();
    }
}
