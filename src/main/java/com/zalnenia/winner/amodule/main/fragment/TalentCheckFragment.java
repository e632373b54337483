/*
 * Searches talents by name and lists the matches, each row with a button that opens a web page
 * about that talent. initData reads the account code and name from SPUtil. The keyboard search
 * action calls toSearch, which URL-encodes the keyword and posts it with the account code to the
 * talent search endpoint. On success it replaces the contents of the list the adapter was built
 * on.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.zalnenia.winner.R;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.utils.IMEUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.recyclerview.CommonAdapter;
import com.zalnenia.winner.views.recyclerview.ViewHolder;
import com.libs.base.BaseFrag;
import com.libs.http.HttpUtil;
import com.libs.http.MinCacheCallbackWithBar;
import com.libs.http.bean.ResponseBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalentCheckFragment extends BaseFrag {
    private EditText etSearch;
    /**
     * Passed to the adapter by reference, so results must be cleared and added in place; assigning
     * a new list here would leave the adapter showing the old one.
     */
    private List<Map<String,String>> mDatas = new ArrayList<>();
    private RecyclerView mRecyclerView;

    private CommonAdapter<Map<String,String>> mAdapter;
    /**
     * Both default to an empty string when nothing is stored under the key, and are then sent as
     * they are in the search and detail URLs.
     */
    private String agentCode;
    private String agentName;
    @Override
    protected int setLayoutId() {
        return R.layout.fragment_talent_check;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        etSearch = view.findViewById(R.id.et_search);
        // Only clears the text; the current results stay on screen until the next search.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            etSearch.setText("");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Other editor actions return false so the EditText keeps its default handling.
            if (actionId== EditorInfo.IME_ACTION_SEARCH){
                toSearch();
                IMEUtils.hideInput(getActivity());
                return true;
            }
            return false;
        });

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new CommonAdapter<Map<String, String>>(getContext(),R.layout.item_talent_check,mDatas) {
            @Override
            protected void convert(ViewHolder holder, Map<String, String> item, int position) {
                // String.valueOf keeps null from reaching setText; a missing key shows as the text
                // "null".
                holder.setText(R.id.tv_avatar, String.valueOf(item.get("nameIndex")));
                holder.setText(R.id.tv_name,String.valueOf(item.get("tName")));
                holder.setText(R.id.tv_source,String.valueOf(item.get("sourceContent")));
                holder.setText(R.id.tv_tel,String.valueOf(item.get("tel")));
                holder.setOnClickListener(R.id.tv_check, new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // The link carries the signed-in account and the chosen talent: agentCode
                        // and agentName come from initData, byId and byName from this row's map.
                        ActyUtils.toReplaceWeb(String.format("%s?agentCode=%s&byId=%s&agentName=%s&byName=%s",
                                HttpUrl.URL_TALENT_PEP,agentCode,item.get("id"),agentName,item.get("tName")));
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initImmersionBar() {
    }

    @Override
    public void initData() {
        agentCode = SPUtil.getInstence().getString("user_account", "");
        agentName = SPUtil.getInstence().getString("user_name", "");
    }

    private void toSearch() {
        String searchKeyword = etSearch.getText().toString();
        // An empty box sends no request, so the previous results remain.
        if (TextUtils.isEmpty(searchKeyword)) return;
        try {
            // Encoding keeps spaces and reserved characters from breaking the query string, e.g.
            // "a b&c" becomes "a+b%26c"; if encoding threw, the raw keyword would be sent.
            searchKeyword = URLEncoder.encode(searchKeyword,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtil.postCache(String.format("%s?agentCode=%s&name=%s",HttpUrl.URL_TALENT_SEARCH,agentCode,searchKeyword),
                new MinCacheCallbackWithBar<ResponseBean<List<Map<String,String>>>>(false,getActivity(),"正在搜索"){
                    @Override
                    public void onSuccess(ResponseBean<List<Map<String, String>>> result) {
                        super.onSuccess(result);
                        // Replaces rather than appends, so each search shows only its own results.
                        mDatas.clear();
                        mDatas.addAll(result.getData());
                        mAdapter.notifyDataSetChanged();
                    }
        });
    }

}
