/*
 * Submits either a new password or a new phone number, depending on the type value passed in
 * ("password" by default, or "phone"), after checking the input locally. The agent code, phone
 * number, check code, type and whether an old password is required arrive in a saved state or the
 * "pass" bundle. change() validates the fields, builds a JSON string by concatenation,
 * DES-encrypts it and appends it to the endpoint URL as the query; passwords are first encrypted
 * with LisIDEA. When the decrypted reply has errorCode "200", it stores the new value through
 * SPUtil, opens LoginActivity and finishes all activities.
 */
package com.zalnenia.winner.amodule.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalnenia.winner.R;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.StringUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.gyf.barlibrary.ImmersionBar;
import com.libs.base.BaseToolBarActy;
import com.libs.http.HttpStringResponseWithBar;
import com.libs.http.HttpUtil;
import com.libs.utils.ActyUtil;
import com.libs.utils.AppUtil;
import com.libs.utils.DES;
import com.libs.utils.encrypt.LisIDEA;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class ForgotPasswordActivity extends BaseToolBarActy {
    /**
     * Accepts 8 or more characters drawn from letters, digits and non-word characters. The three
     * lookaheads reject strings made only of letters and digits, only of letters and symbols, or
     * only of digits and symbols, so all three kinds must appear. Example: "abc12345!" matches,
     * while "abcd1234" fails for lacking a symbol. Underscore fails because it is in none of the
     * sets, and a space passes here because it counts as \W.
     */
    public static final String PW_PATTERN = "^(?![A-Za-z0-9]+$)(?![A-Za-z\\W]+$)(?![0-9\\W]+$)[a-zA-Z0-9\\W]{8,}$";
    private Button btn_change;
    private boolean isReset;
    /**
     * Both defaults are the text "null". A bundle that lacks these keys yields Java null, which
     * concatenation also turns into "null", so a missing value reaches the request JSON as that
     * text either way.
     */
    private String str_phoneNum = "null", str_agentCode, str_checkCode = "null";
    private EditText edt_newpwd, edt_newpwd2;

    /**
     * Chooses the form and the request. "phone" hides the confirm field and changes the number,
     * and "password" resets the password.
     */
    private String type = "password";     // phone /password
    EditText etOldPwd;
    View viewOldPwd;
    /**
     * When true, the old-password field and its row are shown and must be filled before a password
     * change.
     */
    private boolean needOldPwd=false; //是否需要 输入旧密码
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
        setContentView(R.layout.activity_forgot_password);
        mImmersionBar = ImmersionBar.with(this).keyboardEnable(true);
        mImmersionBar.init();
        initPass(savedInstanceState);
        initViews();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isReset", isReset);
        outState.putString("checkCode", str_checkCode);
        outState.putString("phoneNum", str_phoneNum);
        outState.putString("agentCode", str_agentCode);
        outState.putString("type", type);
        // Saved under the key "oldPwd", the same key that initPass reads from both bundles.
        outState.putBoolean("oldPwd", needOldPwd);
    }

    /**
     * Saved state takes priority over the Intent. When a bundle is used, type is replaced by its
     * "type" value, so the "password" default survives only when neither source exists.
     */
    private void initPass(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isReset = savedInstanceState.getBoolean("isReset");
            str_checkCode = savedInstanceState.getString("checkCode");
            str_phoneNum = savedInstanceState.getString("phoneNum");
            str_agentCode = savedInstanceState.getString("agentCode");
            type = savedInstanceState.getString("type");
            needOldPwd = savedInstanceState.getBoolean("oldPwd");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getBundleExtra("pass");
                if (bundle != null) {
                    isReset = bundle.getBoolean("isReset");
                    str_checkCode = bundle.getString("checkCode");
                    str_phoneNum = bundle.getString("phoneNum");
                    str_agentCode = bundle.getString("agentCode");
                    type = bundle.getString("type");
                    needOldPwd = bundle.getBoolean("oldPwd");
                }
            }
        }
    }


    private void initViews() {
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.icon_arrow_back);
        setToolbarLeftBtnText(getResources().getString(R.string.back));
        etOldPwd = (EditText) findViewById(R.id.edt_old_pwd);
        viewOldPwd = findViewById(R.id.view_old_pwd);
        edt_newpwd = (EditText) findViewById(R.id.edt_newpwd);
        edt_newpwd2 = (EditText) findViewById(R.id.edt_newpwd2);
        btn_change = (Button) findViewById(R.id.btn_change);
        // The old-password views are made visible here and hidden nowhere in this class, so
        // otherwise their visibility is whatever the layout sets.
        if (needOldPwd){
            etOldPwd.setVisibility(View.VISIBLE);
            viewOldPwd.setVisibility(View.VISIBLE);
        }
        // Phone mode reuses the first field for the new number, shows it unmasked with the cursor
        // at the end, and hides the confirm field. Any other type value leaves the title unset and
        // both fields as laid out.
        if (type.equals("phone")) {
            edt_newpwd2.setVisibility(View.GONE); //更换手机号 只需要输入新手机号
            setToolbarTitle("更换手机号");
            edt_newpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            edt_newpwd.setSelection(edt_newpwd.getText().toString().length());
        } else if (type.equals("password")) {
            setToolbarTitle("重设密码");
            edt_newpwd2.setVisibility(View.VISIBLE);
        }


        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.icon_arrow_back);

        btn_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the type field as restored by initPass.
                change(type);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        super.onToolBarLeftBtnClick();
        finish();
    }

    /**
     * 按类型提交更换手机号或重设密码
     *
     * @param type phone / password
     */
    private void change(String type) {

        // Phone mode only checks that the number is not empty. Password mode checks in this order:
        // old password if required, non-empty, pattern, no spaces, at most 15 characters,
        // non-empty confirmation, and equality. The first failure shows a toast and returns.
        // Example: "Abc 1234!" passes the pattern because a space counts as a symbol, then fails
        // the space check.
        if (type.equals("phone")) {
            if (TextUtils.isEmpty(edt_newpwd.getText().toString())) {
                ToastUtil.toastLongCenter("新手机不能为空");
                return;
            }
        } else if (type.equals("password")) {

            if (needOldPwd && TextUtils.isEmpty(etOldPwd.getText().toString())) {
                ToastUtil.toastLongCenter("原密码不能为空");
                return;
            }


            if (TextUtils.isEmpty(edt_newpwd.getText().toString())) {
                ToastUtil.toastLongCenter("新密码不能为空");
                return;
            }
            String strPwd = edt_newpwd.getText().toString();
            if (!strPwd.matches(PW_PATTERN)) {
                ToastUtil.toastLongCenter("密码长度不得少于8位数，采用字母、数字和特殊字符混合设置。");
                return;
            }
            // trim() catches leading or trailing whitespace such as tabs, and contains(" ")
            // catches spaces inside the text.
            if (!edt_newpwd.getText().toString().trim().equals(edt_newpwd.getText().toString()) || strPwd.contains(" ")) {
                ToastUtil.toastLongCenter("密码不允许有空格。");
                return;
            }

            // The pattern sets only a minimum of 8, so the limit of 15 is checked here. A matching
            // 16-character password is rejected at this step.
            if(strPwd.length() > 15){
                ToastUtil.toastLongCenter("密码长度不得大于15位。");
                return;

            }

            if (TextUtils.isEmpty(edt_newpwd2.getText().toString())) {
                ToastUtil.toastLongCenter("请再次输入密码");
                return;
            }
            // Equality is compared on the raw text, before any full-width to half-width
            // conversion.
            if (!edt_newpwd2.getText().toString().equals(edt_newpwd.getText().toString())) {
                ToastUtil.toastLongCenter("两次输入不一致，请重新输入");
                return;
            }
        }
        RequestParams params = null;
        try {
            if (type.equals("phone")) {

                // Converts the number from full-width to half-width and inserts it into the JSON
                // text. The whole JSON string is then DES-encrypted and placed after "?" in the
                // URL.
                String newPhoneNum = StringUtil.full2half(edt_newpwd.getText().toString());  //转半角
                params = new RequestParams(HttpUrl.URL_CHANGEPHONE + "?" +
                        DES.encrypt("{\"agentCode\":\"" + str_agentCode +
                                "\",\"newPhoneNum\":\"" + newPhoneNum +
                                "\",\"phoneNum\":\"" + str_phoneNum +
                                "\",\"checkCode\":\"" + str_checkCode +
                                "\",\"clientType\":\"" + (AppUtil.isPad(this) ? "03" : "01") +
                                "\",\"platformType\":\"01\"" +
                                "}"));
            } else if (type.equals("password")) {
                // Both passwords are converted to half-width and encrypted with LisIDEA before
                // being embedded. oldPassword is read from its field even when that field is
                // hidden, so it then carries the encryption of whatever the field holds.
                String newPwd = new LisIDEA().encryptString(StringUtil.full2half(edt_newpwd.getText().toString()));  //转半角

                String url = getPwdUrlByType();
                String oldPassword = new LisIDEA().encryptString(StringUtil.full2half(etOldPwd.getText().toString()));  //转半角

                params = new RequestParams(url + "?" +
                        DES.encrypt("{\"agentCode\":\"" + str_agentCode +
                                "\",\"oldPassword\":\"" + oldPassword +
                                "\",\"password\":\"" + newPwd +
                                "\",\"phoneNum\":\"" + str_phoneNum +
                                "\",\"checkCode\":\"" + str_checkCode +
                                "\",\"clientType\":\"" + (AppUtil.isPad(this) ? "03" : "01") +
                                "\",\"platformType\":\"01\"" +
                                "}"));

            }

        } catch (Exception e) {

        }


        HttpUtil.post(params, new HttpStringResponseWithBar(this) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // The reply body is itself DES-encrypted and is decrypted before JSON parsing.
                    // Any exception while decrypting or parsing is only printed, and no toast is
                    // shown.
                    String data = DES.decrypt(result);


                    JSONObject jsonObject = new JSONObject(data);
                    String errorCode = jsonObject.getString("errorCode");
                    String errorMessage = jsonObject.getString("errorMessage");
                    if (TextUtils.equals(errorCode, "200")) {

                        // On "200", phone mode stores the entered number as typed under
                        // "user_mobile". Password mode stores the half-width, LisIDEA-encrypted
                        // password under "user_password", the same form that was sent.
                        if (type.equals("phone")) {
                            SPUtil.getInstence().setString("user_mobile", edt_newpwd.getText().toString());
                        } else if (type.equals("password")) {
                            SPUtil.getInstence().setString("user_password", new LisIDEA().encryptString(StringUtil.full2half(edt_newpwd.getText().toString())));
                        }
                        // LoginActivity is started first, and then all activities tracked by
                        // ActyUtil are finished.
                        ActyUtil.startActivity(ForgotPasswordActivity.this, LoginActivity.class);
                        ActyUtil.finishAllActivity();
                    } else {
                        ToastUtil.toastLong(errorMessage);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // After the base handling, every error callback shows a generic network-busy
                // toast.
                ToastUtil.toastLong("网络繁忙，请稍后再试");
            }
        });
    }

    /**
     * change() uses this as the password-mode endpoint. It always returns the
     * URL_FORGETPASSWORD_V2 constant.
     */
    public String getPwdUrlByType() {
        return HttpUrl.URL_FORGETPASSWORD_V2;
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
