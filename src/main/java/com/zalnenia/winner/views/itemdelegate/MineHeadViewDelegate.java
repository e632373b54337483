/*
 * Binds the item type 13 header: the user's mobile number, agent code and name from the cached
 * user_info object. It also shows a circle-cropped avatar, whose URL joins the avatar base
 * address, the agent code and the stored avatar_v number. The stored role decides interaction.
 * Role "0" shows the arrow, attaches the externally supplied sign listener to the avatar, and
 * makes the info area open an agent-info web page. Any other role only hides the arrow. convert
 * also keeps the avatar ImageView, so setHeadImage can later swap in a bitmap without a rebind.
 */
package com.zalnenia.winner.views.itemdelegate;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.bean.LoginResponse;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.bean.home.MineFunctionGridWhiteViewItem;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;
import com.libs.utils.ACache;
import com.libs.utils.ActyUtil;
import com.libs.utils.ImageUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class MineHeadViewDelegate implements ItemViewDelegate<IMultiItem> {
    private Context context;

    public MineHeadViewDelegate(Context context) {
        this.context = context;
    }

    public MineHeadViewDelegate() {
    }

    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 13;
    }

    @Override
    public void convert(final ViewHolder holder, final IMultiItem item, int position) {
        MineFunctionGridWhiteViewItem mineItem = (MineFunctionGridWhiteViewItem) item;
        // The user is read from the disk cache on every bind. When nothing is cached, the text
        // fields and the avatar are left untouched.
        ACache mACache = ACache.get(context);
        LoginResponse.InfoBean user = (LoginResponse.InfoBean) mACache.getAsObject("user_info");
        if (user != null) {
            holder.setText(R.id.mine_new_head_tv_phone, user.getMobile1());
            holder.setText(R.id.mine_new_head_tv_agent, user.getAgentcode());
            holder.setText(R.id.mine_new_head_tv_name, user.getName());
        }
        // Remembered so that setHeadImage reaches the most recently bound avatar view.
        head_iv = holder.getView(R.id.mine_new_head_iv_photo);

        if (user != null) {
            // avatar_v goes into the query string, so a different stored value gives a different
            // URL, and Glide will not reuse the image cached under the old one. It defaults to 0.
            Glide.with(context)
                    .load(HttpUrl.AVATAR_HEAD + user.getAgentcode() + "?avatar=" + SPUtil.getInstence().getInt("avatar_v", 0))
                    .apply(new RequestOptions().dontAnimate().dontTransform().circleCrop().error(R.drawable.icon_head))
                    .into((ImageView) holder.getView(R.id.mine_new_head_iv_photo));
        }

        if (TextUtils.equals(SPUtil.getInstence().getString("role", ""), "0")) {//代理人可点击
            holder.setVisible(R.id.iv_arrow, true);
            // The listener is attached only if setSignCliskListener ran before this bind. Setting
            // it later takes effect only when the header is bound again.
            if (this.signCliskListener != null) {
                holder.setOnClickListener(R.id.mine_new_head_iv_photo, signCliskListener);
            }
            holder.setOnClickListener(R.id.mine_new_head_agent_info, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The agentCode parameter comes from the stored user_account value, not from
                    // the cached user object. It is empty when nothing is stored.
                    ActyUtil.startActivity(context, MainWebActivity.class, "url", HttpUrl.JUPM_AGENT_INFO + "?agentCode=" + SPUtil.getInstence().getString("user_account", ""));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {//非代理人不可点击
            // Any role other than "0", including a missing role that reads as "", lands here.
            holder.setVisible(R.id.iv_arrow, false);
        }
    }

    private ImageView head_iv;

    NoDoubleClickListener signCliskListener;

    public NoDoubleClickListener getSignCliskListener() {
        return signCliskListener;
    }

    public void setSignCliskListener(NoDoubleClickListener signCliskListener) {
        this.signCliskListener = signCliskListener;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.mine_new_head_layout;
    }

    /**
     * Rounds the bitmap's corners and sets it straight on the last bound avatar view. It does
     * nothing until convert has run at least once.
     */
    public void setHeadImage(Bitmap bitmap) {
        if (head_iv != null) {
            head_iv.setImageBitmap(ImageUtil.makeRoundCorner(bitmap));
        }
    }
}
