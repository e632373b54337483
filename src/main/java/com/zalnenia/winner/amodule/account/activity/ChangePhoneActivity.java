/*
 * Lets the user change the bound phone number in two server steps. The send link posts the entered
 * number to ask for a verification code. The change button first posts the number and code to a
 * verification endpoint, and from that call's success callback it posts the same fields to the
 * change-phone endpoint. The agent code and check code come from a saved-state bundle or the
 * launching Intent's "pass" bundle, and every request reuses them from fields. A checkbox switches
 * the phone field between masked and plain text, and the screen closes when the change reply
 * reports errorCode "200".
 */
package com.zalnenia.winner.amodule.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnenia.winner.R;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ToastUtil;
import com.gyf.barlibrary.ImmersionBar;
import com.libs.base.BaseToolBarActy;
import com.libs.http.HttpStringResponseWithBar;
import com.libs.http.HttpUtil;
import com.libs.utils.AppUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class ChangePhoneActivity extends BaseToolBarActy {
    private EditText edt_phone, edt_verifyCode;
    private TextView tv_send;
    private Button btn_change;
    private CheckBox cb_phone;
    /**
     * Filled by initPass. Each stays null when neither a saved state nor a "pass" bundle supplies
     * it, and is then passed to addBodyParameter unchanged.
     */
    private String str_phoneNum, str_agentCode,str_checkCode;
    private boolean isReset;


    /**
     * The start, stop, resume and pause overrides in this class only delegate to the base class.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        // Builds the ImmersionBar with keyboard handling enabled and stores it in the inherited
        // mImmersionBar field before calling init.
        mImmersionBar = ImmersionBar.with(this).keyboardEnable(true);
        mImmersionBar.init();
        // Restores the context values before the click listeners exist, so no request can run with
        // them still unset by this step.
        initPass(savedInstanceState);
        initViews();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that initPass reads, so a recreated activity keeps its agent code,
        // check code and phone number.
        outState.putBoolean("isReset", isReset);
        outState.putString("checkCode", str_checkCode);
        outState.putString("phoneNum", str_phoneNum);
        outState.putString("agentCode", str_agentCode);
    }

    /**
     * The saved-state bundle takes priority, so after recreation the Intent extras are not read
     * again. If neither source exists, the strings stay null and isReset stays false.
     */
    private void initPass(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isReset = savedInstanceState.getBoolean("isReset");
            str_checkCode = savedInstanceState.getString("checkCode");
            str_phoneNum = savedInstanceState.getString("phoneNum");
            str_agentCode = savedInstanceState.getString("agentCode");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getBundleExtra("pass");
                if (bundle != null) {
                    isReset = bundle.getBoolean("isReset");
                    str_checkCode = bundle.getString("checkCode");
                    str_phoneNum = bundle.getString("phoneNum");
                    str_agentCode = bundle.getString("agentCode");
                }
            }
        }
    }


    private void initViews() {
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.icon_arrow_back);
        setToolbarLeftBtnText(getResources().getString(R.string.back));
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_verifyCode = (EditText) findViewById(R.id.edt_verifyCode);
        tv_send = (TextView) findViewById(R.id.tv_send);
        btn_change = (Button) findViewById(R.id.btn_change);
        cb_phone = (CheckBox) findViewById(R.id.cb_phone);
        setToolbarTitle(getResources().getString(R.string.changephone));

        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.icon_arrow_back);
        btn_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts validation and the verify-then-change sequence, then records the click
                // with the analytics helper.
                chackVerify();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerify();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        cb_phone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the number as plain text and unchecked masks it like a password.
                // Both branches then move the cursor back to the end of the text after the
                // transformation is swapped.
                if (isChecked) {
                    edt_phone.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edt_phone.setSelection(edt_phone.getText().toString().length());
                } else {
                    edt_phone.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    edt_phone.setSelection(edt_phone.getText().toString().length());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });

    }

    @Override
    protected void onToolBarLeftBtnClick() {
        super.onToolBarLeftBtnClick();
        finish();
    }

    //获取验证码
    private void sendVerify() {
        // The only check is for empty text, so any non-empty input, including spaces, is posted
        // with the stored agent and check codes. Neither callback adds anything to the base
        // handler.
        String phone = edt_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.toastShort(R.string.phonenotnull);
        } else {
            RequestParams params = new RequestParams(HttpUrl.URL_SENDVERIFYCODE);
            params.addBodyParameter("agentCode", str_agentCode);
            params.addBodyParameter("phoneNum", phone);
            params.addBodyParameter("checkCode", str_checkCode);
            // Client type is "03" when AppUtil.isPad reports a tablet and "01" otherwise. Platform
            // type is always "01".
            params.addBodyParameter("clientType", AppUtil.isPad(this) ? "03" : "01");
            params.addBodyParameter("platformType", "01");
            HttpUtil.post(params, new HttpStringResponseWithBar(this) {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                }
            });
        }

    }

    /**
     * Checks that both fields are filled and stops after a toast at the first empty one. Example:
     * a filled phone with an empty code shows the verify-code toast and sends nothing.
     */
    private void chackVerify() {
        String phone = edt_phone.getText().toString();
        String verifyCode = edt_verifyCode.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.toastShort(R.string.phonenotnull);
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.toastShort(R.string.verifycodenotnull);
            return;
        }
        RequestParams params = new RequestParams(HttpUrl.URL_VERIFYCODE);
        params.addBodyParameter("agentCode", str_agentCode);
        params.addBodyParameter("password", edt_phone.getText().toString());
        params.addBodyParameter("phoneNum", edt_phone.getText().toString());
        params.addBodyParameter("checkCode", edt_verifyCode.getText().toString());
        params.addBodyParameter("clientType", AppUtil.isPad(this) ? "03" : "01");
        params.addBodyParameter("platformType", "01");
        HttpUtil.post(params, new HttpStringResponseWithBar(this) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The verification reply body is not inspected, so any success callback moves on
                // to the change request. That request reads the fields again at that moment, so
                // text edited while waiting is what gets sent.
                changePhone();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Posts the same field set to the change-phone URL and parses the reply as JSON with
     * errorMessage and errorCode strings.
     */
    private void changePhone() {
        RequestParams params = new RequestParams(HttpUrl.URL_CHANGEPHONE);
        params.addBodyParameter("agentCode", str_agentCode);
        params.addBodyParameter("password", edt_phone.getText().toString());
        params.addBodyParameter("phoneNum", edt_phone.getText().toString());
        params.addBodyParameter("checkCode", edt_verifyCode.getText().toString());
        params.addBodyParameter("clientType", AppUtil.isPad(this) ? "03" : "01");
        params.addBodyParameter("platformType", "01");
        HttpUtil.post(params, new HttpStringResponseWithBar(this) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject object = new JSONObject(result);
                    // The server message is toasted for every reply that has it, success or not,
                    // and only errorCode "200" closes the screen. A reply without errorMessage or
                    // errorCode throws JSONException, which is only printed, and the screen stays
                    // open.
                    ToastUtil.toastShort(object.getString("errorMessage"));
                    if ("200".equals(object.getString("errorCode"))) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
