/*
 * Handles the notice-list HTTP reply for ShowFragment2. On success it appends each notice title to
 * a shared list and restarts the fragment's carousel with it. On error the carousel is still
 * restarted with whatever the list already holds. onFinished raises the fragment's request counter
 * and keeps the refresh spinner running until two requests have finished.
 */
package com.zalnenia.winner.amodule.main.fragment;

import com.zalnenia.winner.amodule.main.bean.Notice;
import com.libs.http.HttpStringResponse;
import com.libs.utils.GsonUtil;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;

class NoticeListCallback extends HttpStringResponse {
    final ShowFragment2 fragment;
    /**
     * Owned by the caller and only appended to here, so titles from earlier replies stay in it.
     */
    final ArrayList list;

    NoticeListCallback(ShowFragment2 fragment,ArrayList list) {
        this.fragment = fragment;
        this.list = list;


    }

    @Override
    public void onSuccess(String result) {
        try {
            ShowFragment2.NoticeWrapper noticeList = GsonUtil.GsonToBean(result, ShowFragment2.NoticeWrapper.class);
            for (Notice notice : noticeList.getNotices()) {
                list.add(notice.getTitle());
            }
            fragment.carouselView.updateListAndView(list, 2000);
            fragment.carouselView.startLooping();

        } catch (Exception e) {
            LogUtil.e("e:" + e.getMessage());
        }
    }
    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        super.onError(ex, isOnCallback);
        fragment.carouselView.updateListAndView(list, 2000);
        fragment.carouselView.startLooping();
    }

    @Override
    public void onFinished() {
        super.onFinished();
        fragment.refreshNum++;
        // The first finished request leaves refreshNum at 1 and the spinner on; the second makes
        // it 2 and turns it off.
        fragment.swipeRefreshLayout.setRefreshing(fragment.refreshNum < 2 ? true : false);

    }
}
