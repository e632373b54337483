/*
 * Lets the user pick phone contacts and import them as customers. onCreate takes the target URL
 * from saved state or the intent, builds the views, then asks for READ_CONTACTS. Once access is
 * granted, a background thread loads the contacts and sorts them by pinyin. It marks those already
 * imported according to a per-account ACache list and builds the letter index for the side bar.
 * Rows keep their checkbox state in checkMap, keyed by list position. importContact posts the
 * chosen name and mobile pairs and adds them to the cached list, so they show as added next time.
 * It then posts a refresh event and closes.
 */
package com.zalnenia.winner.amodule.main.activity;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.bean.eventbus.RefreshCustomerV2;
import com.zalnenia.winner.amodule.main.bean.eventbus.RefreshEvent;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ContactUtils;
import com.zalnenia.winner.utils.LogUtil;
import com.zalnenia.winner.utils.MyContacts;
import com.zalnenia.winner.utils.PinyinComparator;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.zalnenia.winner.views.recyclerview.ContactAdapter;
import com.zalnenia.winner.views.recyclerview.ViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.libs.base.BaseActy;
import com.libs.http.HttpStringResponseWithMiniBar;
import com.libs.http.HttpUtil;
import com.libs.utils.ACache;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class ContactsActivity extends BaseActy implements OnQuickSideBarTouchListener {

    RecyclerView mRecyclerView;
    TextView tvSelectAll;
    QuickSideBarView quickSideBarView;
    QuickSideBarTipsView quickSideBarTipsView;
    /**
     * The same list object is handed to the adapter, so it is emptied and refilled in place rather
     * than replaced.
     */
    List<MyContacts> contacts = new ArrayList<>();
    /**
     * Maps each letter to the index of its first contact in the sorted list. The side bar uses it
     * to scroll.
     */
    Map<String, Integer> letterMap = new HashMap<>();
    /**
     * Letters in first-seen order, which after sorting is their display order.
     */
    List<String> letters = new ArrayList<>();
    /**
     * Keys are positions in contacts; a key's presence means that row is selected. Its value is
     * always "checked".
     */
    Map<Integer, String> checkMap = new HashMap<>();
    ContactAdapter<MyContacts> mAdapter;
    private RxPermissions rxPermissions;
    /**
     * Import endpoint. When empty, importContact falls back to URL_IMPORT_CONTACT. It is saved in
     * onSaveInstanceState so a recreated screen keeps it.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_import);
        // Saved state takes priority, so a recreated activity keeps the URL it was first started
        // with.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                url = bundle.getString("url");
            }
        }

        mImmersionBar = ImmersionBar.with(this).keyboardEnable(true);
        mImmersionBar.fitsSystemWindows(true).statusBarColor(R.color.colorPrimary).init();
        // The views and adapter must exist before the permission callback runs initData, which
        // updates quickSideBarView and mAdapter.
        findView();
        contactPermissions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    private void contactPermissions() {
        if (rxPermissions == null)
            rxPermissions = RxPermissions.getInstance(this);
        rxPermissions
                .request(Manifest.permission.READ_CONTACTS)
                .subscribe(granted -> {
                    if (granted) {
                        initData();
                    } else {
                        // Without the permission there is nothing to list, so the screen closes
                        // after the toast.
                        ToastUtil.toastLong("请授权通讯录权限后使用");
                        finish();
                    }
                });
    }

    private void initData() {

        // Reading and sorting every device contact runs off the main thread. Only the final view
        // updates go back to it.
        new Thread(() -> {
            // The cache key is "contact" plus the account, so each account keeps its own list of
            // imported contacts. With no stored account the key is just "contact".
            JSONArray jsonArray = ACache.get(this).getAsJSONArray("contact" + SPUtil.getInstence().getString("user_account", ""));
            Map<String, String> map = new HashMap<>();
            if (jsonArray != null) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Example key: a contact named Ann with phone 555 becomes "Ann,555". The
                        // value is an empty string because only the key's presence is tested
                        // below.
                        map.put(String.format("%s,%s", jsonObject.getString("name"), jsonObject.getString("mobile")), "");

                    } catch (JSONException e) {
                        // A malformed cached entry is skipped, and the remaining entries are still
                        // read.
                        e.printStackTrace();
                    }
                }
            }

            ArrayList<MyContacts> contactNameAndPhones = ContactUtils.getAllContacts(this);
            // Sorting must come before the indexing loop, because letterMap stores positions in
            // the sorted order.
            Collections.sort(contactNameAndPhones, new PinyinComparator());
            int i = 0;
            for (MyContacts contactNameAndPhone : contactNameAndPhones) {
                // A contact counts as already imported only if both its name and its phone match a
                // cached entry. The same name with another number is not marked.
                if (map.get(String.format("%s,%s", contactNameAndPhone.name, contactNameAndPhone.phone)) != null) {
                    contactNameAndPhone.isAdded = true;

                }
                // Example: sorted letters A, A, B give letters [A, B] and letterMap A→0, B→2.
                if (!letters.contains(contactNameAndPhone.letter)) {
                    letters.add(contactNameAndPhone.letter);
                    letterMap.put(contactNameAndPhone.letter, i);
                }
                i++;
            }
            // removeAll with the list itself as argument empties it.
            contacts.removeAll(contacts);
            contacts.addAll(contactNameAndPhones);
            // Side bar letters and adapter rows are refreshed together on the UI thread.
            this.runOnUiThread(() -> {
                quickSideBarView.setLetters(letters);
                mAdapter.notifyDataSetChanged();
            });


        }).start();

    }

    private void findView() {
        tvSelectAll = findViewById(R.id.tv_select_all);
        tvSelectAll.setOnClickListener((v) -> {
            // The label doubles as the mode. With "全选" showing, every row not yet imported is
            // selected; already imported rows get no entry.
            if (TextUtils.equals(tvSelectAll.getText(), "全选")) {
                for (int i = 0; i < contacts.size(); i++) {
                    if (!contacts.get(i).isAdded)
                        checkMap.put(i, "checked");
                }
                tvSelectAll.setText("取消");
            } else {
                // Clears every selection, including rows ticked by hand.
                checkMap.clear();
                tvSelectAll.setText("全选");
            }
            mAdapter.notifyDataSetChanged();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });
        mRecyclerView = this.findViewById(R.id.recycler_view);
        quickSideBarView = this.findViewById(R.id.quickSideBarView);
        quickSideBarView.setOnQuickSideBarTouchListener(this);
        quickSideBarTipsView = this.findViewById(R.id.quickSideBarTipsView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ContactAdapter<MyContacts>(this, R.layout.item_contact_import, contacts) {
            @Override
            protected void convert(ViewHolder holder, MyContacts myContact, int position) {
                // The old listener is detached before setChecked below. Otherwise restoring a
                // recycled row's state would fire the previous row's listener and change checkMap
                // for the wrong position.
                holder.setOnCheckedChangeListener(R.id.checkbox, null);
                View checkbox = holder.getView(R.id.checkbox);
                View tvAdded = holder.getView(R.id.tv_added);
                // An imported contact shows the added label instead of a checkbox, so it cannot be
                // selected.
                if (myContact.isAdded) {
                    checkbox.setVisibility(View.GONE);
                    tvAdded.setVisibility(View.VISIBLE);
                } else {
                    checkbox.setVisibility(View.VISIBLE);
                    tvAdded.setVisibility(View.GONE);
                }
                holder.setText(R.id.tv_name, myContact.name)
                        .setChecked(R.id.checkbox, !TextUtils.isEmpty(checkMap.get(position)));
                holder.setOnCheckedChangeListener(R.id.checkbox, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            checkMap.put(position, "checked");
                        } else {
                            checkMap.remove(position);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
                    }
                });
            }

            @Override
            public long getHeaderId(int position) {
                char c;
                try {
                    c = contacts.get(position).letter.charAt(0);
                } catch (Exception e) {
                    return 0;
                }
                return c;
            }

            @Override
            public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView textView = (TextView) holder.itemView;
                // The header text is the first character of the row's letter, matching
                // getHeaderId.
                textView.setText("" + contacts.get(position).letter.charAt(0));
            }

        };
        mRecyclerView.setAdapter(mAdapter);

        // The sticky header decoration groups rows by getHeaderId, so each letter gets one header.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecor);
        findViewById(R.id.toolbar_btn_right).setOnClickListener((v) -> {
            importContact();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        findViewById(R.id.toolbar_btn_left).setOnClickListener((v) -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }


    public void importContact() {
        // With nothing selected, no request is sent.
        if (checkMap.size() == 0) {
            ToastUtil.toastLong("请选择联系人");
            return;
        }
        JSONArray customers = new JSONArray();
        String agentAccount = SPUtil.getInstence().getString("user_account", "");
        JSONObject params = new JSONObject();

        // HashMap key order is not list order, so customers may be sent in any order. A failing
        // entry is skipped without notice.
        for (Integer i : checkMap.keySet()) {
            try {
                JSONObject customer = new JSONObject();
                customer.put("name", contacts.get(i).name);
                customer.put("mobile", contacts.get(i).phone);
                customers.put(customer);
            } catch (Exception e) {

            }
        }

        try {
            params.put("agentCode", agentAccount);
            params.put("customers", customers);
        } catch (Exception e) {

        }

        // An empty or missing URL falls back to the standard contact import endpoint.
        if (TextUtils.isEmpty(url)) {
            url = HttpUrl.URL_IMPORT_CONTACT;
        }

        RequestParams requestParams = new RequestParams(url);
        // The whole payload, agentCode plus the customers array, travels as the single "customer"
        // parameter.
        requestParams.addParameter("customer", params);
        HttpUtil.post(requestParams, new HttpStringResponseWithMiniBar(this, "正在导入") {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if ("200".equals(json.getString("code"))) {
                        ToastUtil.toastLong("导入完成");

                        ACache aCache = ACache.get(ContactsActivity.this);
                        // The new customers are placed ahead of the cached ones. On the next open,
                        // initData marks them as already imported.
                        JSONArray oldCustomer = aCache.getAsJSONArray("contact" + agentAccount);
                        JSONArray newCustomer = joinJSONArray(customers, oldCustomer);
                        aCache.put("contact" + agentAccount, newCustomer);

                        // The refresh event depends on the endpoint: the talent import URL gets
                        // RefreshEvent(1), and any other URL gets RefreshCustomerV2.
                        if (HttpUrl.URL_TALENT_IMPORT_CONTACT.equals(url)) {
                            EventBus.getDefault().post(new RefreshEvent(1));
                        } else
                            EventBus.getDefault().post(new RefreshCustomerV2());
                        finish();
                    } else {
                        // On a refused import the activity stays open with the selection intact,
                        // so the user can retry.
                        ToastUtil.toastLong(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ToastUtil.toastLong("error:" + throwable.getMessage());
            }
        });
    }

    /**
     * Joins two arrays by writing the JSON text of each item in a, then each item in b, separated
     * by commas, wrapping the result in brackets and parsing it again. If either side is null, the
     * other is returned unchanged. Any item that is not a JSONObject, or text that fails to parse,
     * makes the method return null. Example: a [{x}] and b [{y},{z}] give "[{x},{y},{z}]".
     */
    private JSONArray joinJSONArray(JSONArray a, JSONArray b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        StringBuffer stringBuffer = new StringBuffer();

        try {
            int aLength = a.length();
            for (int i = 0; i < aLength; i++) {
                JSONObject item = (JSONObject) a.get(i);
                if (i == aLength - 1) {
                    stringBuffer.append(item.toString());
                } else {
                    stringBuffer.append(item.toString());
                    stringBuffer.append(",");
                }

            }

            int bLength = b.length();
            // The comma between the two parts is added only when b has items, so a non-empty a
            // with an empty b gives exactly a's items.
            if (bLength > 0) {
                stringBuffer.append(",");
            }
            for (int i = 0; i < bLength; i++) {
                JSONObject item = (JSONObject) b.get(i);
                if (i == bLength - 1) {
                    stringBuffer.append(item.toString());
                } else {
                    stringBuffer.append(item.toString());
                    stringBuffer.append(",");
                }

            }
            stringBuffer.insert(0, "[").append("]");
            return new JSONArray(stringBuffer.toString());
        } catch (Exception e) {
            return null;
        }

    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        // The tip is drawn 100 px above the touch point.
        quickSideBarTipsView.setText(letter, position, y - 100);
        LogUtil.e("y:", "" + y);
        // A letter with no contacts (or none loaded yet) leaves the list where it is.
        Integer at = letterMap.get(letter);
        if (at != null) {
            mRecyclerView.scrollToPosition(at);
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        //可以自己加动画效果渐显渐隐
        quickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }
}
