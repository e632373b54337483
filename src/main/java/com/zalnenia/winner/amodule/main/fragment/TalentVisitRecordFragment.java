/*
 * Lists the signed-in account's talent visit records under a single header row, and a click on a
 * record opens its detail web page. initData reads the account code and calls getVisitRecord,
 * which posts it to the visit record endpoint and rebuilds the shared list in place. The rebuilt
 * list holds one type-18 header item followed by one type-19 item per record map, or nothing when
 * no records come back. Two view delegates pick the row layout by that type, and a RefreshEvent
 * with code 2 reloads the records while the view exists.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.bean.eventbus.RefreshEvent;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.MultiItemTypeAdapter;
import com.zalnenia.winner.views.recyclerview.ViewHolder;
import com.libs.base.BaseFrag;
import com.libs.http.HttpUtil;
import com.libs.http.bean.ResponseBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;

public class TalentVisitRecordFragment extends BaseFrag implements OnCustomerScroll {
    RecyclerView mRecyclerView;
     MultiItemTypeAdapter<IMultiItem> mAdapter;
    /**
     * Shared with mAdapter by reference; getVisitRecord clears and refills it in place.
     */
    List<IMultiItem> list;
    String agentCode;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Paired with unregister in onDestroyView so refresh events only reach this fragment while
        // its views exist.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_talent_visit_record;
    }

    @Override
    protected void initImmersionBar() {
    }

    private void initView(View view) {
        list = new ArrayList<>();
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mAdapter = new MultiItemTypeAdapter<>(getContext(), list);
        mAdapter.addItemViewDelegate(new ItemViewDelegate<IMultiItem>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_visit_record_header;
            }

            @Override
            public boolean isForViewType(IMultiItem item, int position) {
                // header item type
                return item.getItemType() == 18;
            }

            // The header layout has no data to bind.
            @Override
            public void convert(ViewHolder holder, IMultiItem item, int position) {

            }
        });
        mAdapter.addItemViewDelegate(new ItemViewDelegate<IMultiItem>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_visit_record;
            }

            @Override
            public boolean isForViewType(IMultiItem item, int position) {
                // visit record item type
                return item.getItemType() == 19;
            }

            @Override
            public void convert(ViewHolder holder, IMultiItem item, int position) {
                // Only type-19 items reach this delegate, and getVisitRecord builds each of them
                // around one record map, so these casts hold for the items it adds.
                Map<String, String> map = (Map<String, String>) ((HomeProductItem) item).getData();
                // Hides the top connector at position 0 (the header) and position 1 (the first
                // record), so it shows from the second record down.
                holder.setVisible(R.id.view_top,position > 1);
                holder.setText(R.id.tv_date, map.get("formatDate"));
                holder.setText(R.id.tv_content, map.get("content"));
                Object visitLabel = map.get("visitLabel");
                // The label view shows only when the record has a visitLabel entry; hiding it
                // otherwise keeps a recycled row from showing another record's label.
                if (visitLabel!=null){
                    holder.setVisible(R.id.tv_visit_label,true);
                    holder.setText(R.id.tv_visit_label, (String) visitLabel);
                }else {
                    holder.setVisible(R.id.tv_visit_label,false);
                }
                holder.setItemClick(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        // A record whose id is "0" opens no detail page.
                        if(!TextUtils.equals("0", map.get("id")))
                            ActyUtils.toReplaceWeb(HttpUrl.VISIT_DETAIL +"?agentCode=" + agentCode + "&visitId=" + map.get("id"));
                    }
                });
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        agentCode = SPUtil.getInstence().getString("user_account", "");
        // Passes false, so onCache declines any cached data.
        getVisitRecord(false);
    }

    public void getVisitRecord(boolean cache) {
        HttpUtil.postCache(String.format("%s?agentCode=%s", HttpUrl.URL_TALENT_VISIT_RECORD, agentCode),
                new Callback.CacheCallback<ResponseBean<List<Map<String, String>>>>() {

                    @Override
                    public void onSuccess(ResponseBean<List<Map<String, String>>> responseBean) {
                        // A null response, cached or from the network, carries nothing to show,
                        // so it is ignored.
                        if (responseBean == null) return;
                        // Cleared first so an empty response leaves an empty list rather than the
                        // old records.
                        list.clear();
                        if (responseBean.getData() == null || responseBean.getData().size() == 0){
                            dataChange();
                        }else {
                            // The header is added only when there is at least one record, so an
                            // empty result shows no header either; e.g. 3 records give 4 items,
                            // the header at 0 and records at 1 to 3.
                            list.add(new HomeProductItem(null, 18, 1));
                            for (Map<String, String> item : responseBean.getData()) {
                                list.add(new HomeProductItem(item, 19, 1));
                            }
                            dataChange();
                        }
                    }

                    // Failures, cancellation and completion are ignored; whatever the list held
                    // stays shown.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public boolean onCache(ResponseBean<List<Map<String, String>>> responseBean) {
                        // Returning true accepts the cached response; with cache false, as every
                        // call here passes, it is declined.
                        if (cache && responseBean != null){
                            onSuccess(responseBean);
                            return true;
                        }
                        return false;
                    }
                });
    }

    public void dataChange() {
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public boolean isTop() {
        // Always reports not at the top, whatever the scroll position.
        return false;
    }


    @Subscribe (threadMode = ThreadMode.MAIN)
    public void refresh(RefreshEvent event){
        // Code 2 is this list's refresh and reloads the records; other codes are ignored here.
        if (event.getRefresh () == 2)getVisitRecord(false);
    }
}
