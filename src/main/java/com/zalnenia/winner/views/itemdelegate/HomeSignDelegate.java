/*
 * Binds the sign-in row (type 4). The statistics button opens the sign-in calendar for the stored
 * id_no. The sign button uses a listener supplied from outside through setSignClickListener.
 */
package com.zalnenia.winner.views.itemdelegate;

import android.view.View;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.zalnenia.winner.R;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;

/**
 * Description : 签到
 */

public class HomeSignDelegate implements ItemViewDelegate<IMultiItem> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_home_sign;
    }

    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 4;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem item, int position) {

        holder.setOnClickListener(R.id.btn_statistics, new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The stored id_no (or "" if absent) is sent as the idno parameter, alongside
                // type=01.
                ActyUtils.toReplaceWeb(HttpUrl.SIGN_CALENDAR+"?type=01&idno="+ SPUtil.getInstence().getString("id_no",""));
            }
        });

        // When no listener has been supplied, this bind sets none on btn_sign.
        if (signClickListener != null) {
            holder.setOnClickListener(R.id.btn_sign,signClickListener);
        }
    }


    public NoDoubleClickListener getSignClickListener() {
        return signClickListener;
    }

    /**
     * Returns this for chaining. The listener reaches the button on the next convert.
     */
    public HomeSignDelegate setSignClickListener(NoDoubleClickListener signClickListener) {
        this.signClickListener = signClickListener;
        return this;
    }

    NoDoubleClickListener signClickListener;
}
