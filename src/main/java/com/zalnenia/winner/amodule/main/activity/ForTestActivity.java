/*
 * Debug screen that opens MainWebActivity at an address built as host + "/mapp-web/" + API path,
 * both typed into autocomplete fields. Both fields offer entries from comma-separated histories
 * kept in SPUtil under "ip_history" and "ip_api". Each new entry is added to its stored history
 * and to its dropdown. A clear button empties both stored histories. The class implements
 * IIgnoreAutoTrace.
 */
package com.zalnenia.winner.amodule.main.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.baidu.mobstat.IIgnoreAutoTrace;
import com.zalnenia.winner.R;
import com.zalnenia.winner.consts.HttpUrl;
import com.libs.base.BaseActy;
import com.libs.utils.ActyUtil;
import com.libs.utils.SPUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class ForTestActivity extends BaseActy implements IIgnoreAutoTrace {

    private AutoCompleteTextView etIP;
    private AutoCompleteTextView etAPI;
    private Button btnGO;

    private String[] resIP, resAPI;
    private ArrayAdapter arrayAdapterIP, arrayAdapterAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        findView();
        init();
    }

    private void init() {
        // The host history defaults to URLHEAD_IP plus a comma; split drops trailing empty parts,
        // so "a,b," gives ["a", "b"].
        resIP = SPUtil.getInstence(this).getString("ip_history", HttpUrl.URLHEAD_IP + ",").split(",");
        resAPI = SPUtil.getInstence(this).getString("ip_api", "").split(",");
        // Lists that can grow, as toWebView adds each new entry to the dropdown.
        arrayAdapterIP = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList(resIP)));
        arrayAdapterAPI = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList(resAPI)));
        etIP.setAdapter(arrayAdapterIP);
        etAPI.setAdapter(arrayAdapterAPI);
        // The last stored entry is the one most recently added, so each field starts with the
        // previous value.
        etIP.setText(resIP[resIP.length - 1]);
        etAPI.setText(resAPI[resAPI.length - 1]);

        btnGO.setOnClickListener(v -> {
            toWebView();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The IME action on the host field moves focus to the API field, and the action on the API
        // field opens the page.
        etIP.setOnEditorActionListener((v, actionId, event) -> {
            etAPI.requestFocus();
            return true;
        });
        etAPI.setOnEditorActionListener((v, actionId, event) -> {
            toWebView();
            return true;
        });

    }

    private void toWebView() {
        // Both fields need at least five characters, or nothing is saved or opened.
        if (etIP.getText().length() < 5 || etAPI.getText().length() < 5) {
            return;
        }
        String ip_history = SPUtil.getInstence(this).getString("ip_history", "");
        // This is a substring test: if "abcdef" is already stored, typing "abcd" counts as present
        // and is not added again.
        if (ip_history.indexOf(etIP.getText().toString()) < 0) {
            SPUtil.getInstence(this).setString("ip_history", ip_history + etIP.getText().toString() + ",");
            resIP = SPUtil.getInstence(this).getString("ip_history", "").split(",");
            arrayAdapterIP.add(etIP.getText().toString());
            arrayAdapterIP.notifyDataSetChanged();
        }
        String ip_api = SPUtil.getInstence(this).getString("ip_api", "");
        if (ip_api.indexOf(etAPI.getText().toString()) < 0) {
            SPUtil.getInstence(this).setString("ip_api", ip_api + etAPI.getText().toString() + ",");
            resAPI = SPUtil.getInstence(this).getString("ip_api", "").split(",");
            arrayAdapterAPI.add(etAPI.getText().toString());
            arrayAdapterAPI.notifyDataSetChanged();
        }

        // Only the URL uses trimmed text; the histories store the text exactly as typed.
        String ip = etIP.getText().toString().trim();
        String api = etAPI.getText().toString().trim();
        ActyUtil.startActivity(this, MainWebActivity.class, "url", ip + "/mapp-web/" + api);
    }

    /**
     * 绑定界面上控件
     */
    private void findView() {
        etIP = findViewById(R.id.et_ip);
        etAPI = findViewById(R.id.et_api);
        btnGO = findViewById(R.id.btn_go);
        // Only the stored strings are emptied; the dropdowns keep their entries until the screen
        // is created again.
        findViewById(R.id.btn_clear).setOnClickListener(v -> {
            SPUtil.getInstence(ForTestActivity.this).setString("ip_history", "");
            SPUtil.getInstence(ForTestActivity.this).setString("ip_api", "");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }
}
