/*
 * Collects an SMS verification code for an agent (staff) code and then opens
 * ForgotPasswordActivity to set a new password. The agent code comes from the launching intent or
 * the saved username, and the phone number either arrives with the intent or is fetched from the
 * agent-detail endpoint. The countdown button calls back into beforeStart, which sends the code at
 * once when a number is known, or else looks the number up first and sends from that callback. The
 * verify button posts the code and, on a "200" reply, forwards phone, code and agent code in a
 * bundle. The text of tv_phone and the havePhone flag are the shared state every request reads.
 */
package com.zalnenia.winner.amodule.account.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.bean.AgentDetailResponse;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.StringUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.gyf.barlibrary.ImmersionBar;
import com.libs.base.BaseToolBarActy;
import com.libs.http.HttpStringResponse;
import com.libs.http.HttpUtil;
import com.libs.utils.ActyUtil;
import com.libs.utils.AppUtil;
import com.libs.utils.DES;
import com.libs.utils.GsonUtil;
import com.libs.views.VerificationCodeView;
import com.libs.views.ZCommDlg;
import com.libs.views.ZDlg;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 填写验证码界面
 */
public class VerifyBindActivity extends BaseToolBarActy implements View.OnClickListener, VerificationCodeView.Countdown {
    /**
     * tv_phone is more than a label: its text is the phone number sent by sendCode and verify and
     * checked by beforeStart.
     */
    private TextView tv_phone,tv_changePhone,tvTypeDesc;
    private EditText input_agent;
    /**
     * Filled from the "agentCode" extra or, when that is empty, from the saved "username";
     * agentDetail forwards it when no phone is bound.
     */
    private String agentCode;
    private EditText input_code;
    private VerificationCodeView btn_sendcode;
    private Button btn_verify;
    /**
     * str_input_code is captured on the verify click and read again later inside the asynchronous
     * verify callback. mobile keeps the raw extra, and whether it is null decides IS_NORMAL_STAFF
     * in verify.
     */
    private String str_input_code,mobile;
    /**
     * True once tv_phone holds a number from the intent or from a successful detail lookup; it
     * decides which path beforeStart takes.
     */
    private boolean havePhone = false;
    //true:跳过验证码校验直接设置新密码
    private boolean skipVerify = false;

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
        setContentView(R.layout.activity_verify_bind);

        mImmersionBar = ImmersionBar.with(this)
                .keyboardEnable(true);
        mImmersionBar.init();

        initViews();
    }

    private void initViews() {
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.icon_arrow_back);
        setToolbarLeftBtnText(getResources().getString(R.string.back));

        agentCode=getIntent().getStringExtra("agentCode");
        mobile=getIntent().getStringExtra("mobile");
        input_agent= (EditText) findViewById(R.id.edt_agent);
        // The agent code is shown read-only, so the watcher below reacts only to programmatic text
        // changes.
        input_agent.setEnabled(false);

        //未传入工号时取本地保存的用户名
        if(TextUtils.isEmpty(agentCode)){
            agentCode=SPUtil.getInstence().getString("username","");
        }

        input_agent.setText(agentCode);

        input_code= (EditText) findViewById(R.id.edt_verifycode);
        btn_sendcode= (VerificationCodeView) findViewById(R.id.btn_sendcode);
        btn_verify= (Button) findViewById(R.id.btn_verify);
        tv_phone= (TextView) findViewById(R.id.tv_phone);
        tv_changePhone = (TextView) findViewById(R.id.tv_changePhone);
        tvTypeDesc= (TextView) findViewById(R.id.tv_type_desc);

        // An 18-character code switches the type label to the ID-card wording instead of the
        // layout's default.
        if(!TextUtils.isEmpty(agentCode)&&agentCode.trim().length()==18) {
            tvTypeDesc.setText("身份证");
        }

        btn_verify.setOnClickListener(this);
        tv_changePhone.setOnClickListener(this);

        setToolbarTitle("填写验证码");
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.icon_arrow_back);

        btn_sendcode.setOnCountDownListener(this);

        // A non-empty mobile extra is shown and starts the countdown immediately; otherwise the
        // number is fetched with isReady false, so the lookup fills the field without sending an
        // SMS.
        if(!"".equals(mobile)&&mobile!=null) {
            tv_phone.setText(mobile);
            havePhone=true;
            btn_sendcode.start(this);
        }else {
            //初始化加载手机号
            agentDetail(false);
        }

        // The watcher is added after the initial setText, so filling the field does not clear
        // havePhone; any later change drops the number, since it belonged to the previous agent
        // code.
        input_agent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                havePhone = false;
                tv_phone.setText("");
            }
        });
    }

    /**
     * 倒计时开始前校验
     */
    @Override
    public boolean beforeStart() {
        // Returning false keeps the countdown from starting.
        if(TextUtils.isEmpty(input_agent.getText().toString())){
            ToastUtil.toastShort("请先输入工号");
            return false;
        }

        if(havePhone) {
            if (TextUtils.isEmpty(tv_phone.getText().toString())) {
                ToastUtil.toastShort("手机号不能为空");
                return false;
            }


            sendCode();

            return true;
        }else{

            // The number is unknown yet, so this returns false and agentDetail(true) sends the
            // code itself once the number comes back.
            agentDetail(true);

            return false;
        }
    }

    @Override
    public void timeCountdown(int mSec) {
        btn_sendcode.setText("倒计时:"+mSec);
    }

    @Override
    public void stop() {
        btn_sendcode.setText("获取验证码");
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        super.onToolBarLeftBtnClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        // The early returns call trackViewOnClick themselves, so each click is tracked exactly
        // once.
        switch (v.getId()){
            case R.id.btn_verify:
                if(TextUtils.isEmpty(input_agent.getText().toString())){
                    ToastUtil.toastShort("工号不能为空");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                str_input_code = input_code.getText().toString();
                if(TextUtils.isEmpty(str_input_code)){
                    ToastUtil.toastShort("验证码不能为空");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                //去设置密码
                if(skipVerify){
                    Bundle bundle = new Bundle();
                    bundle.putString("phoneNum",tv_phone.getText().toString());
                    bundle.putString("checkCode",str_input_code);
                    bundle.putString("agentCode",input_agent.getText().toString());
                    bundle.putString("type","password");
                    bundle.putBoolean("isReset",true);
                    ActyUtil.startActivity(this, ForgotPasswordActivity.class,"pass", bundle);
                    finish();
                }else {
                    verify("password");
                }

                break;
            case R.id.tv_changePhone:
                // The dialog shows the number held in tv_changePhone, and confirming opens the
                // dialer with a tel: URI; ACTION_DIAL only prefills the number and does not place
                // the call.
                ZCommDlg zCommDlg = new ZCommDlg(this);
                zCommDlg.setMessage("拨打:"+tv_changePhone.getText().toString());
                zCommDlg.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                    @Override
                    public boolean submit() {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:"+tv_changePhone.getText().toString());
                        intent.setData(data);
                        startActivity(intent);
                        return false;
                    }
                });
                zCommDlg.show();
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 查询工号详情以获取绑定的手机号
     */
    private void agentDetail(final boolean isReady) {
        // Sends agentCode (full-width characters converted to half-width), clientType "03" on a
        // pad or "01" otherwise, and platformType "01" as a DES-encrypted JSON query string. On
        // success the reply is decrypted. An empty "info" means no bound phone, so the user is
        // sent to set a password with oldPwd true. Otherwise a "200" errorCode stores mobile1 and,
        // when isReady is true, sends the code. Any other code or a network error stops the
        // countdown and shows a toast.
        RequestParams requestParams= null;

        try {
            requestParams = new RequestParams(getDetailUrl()+"?"+ DES.encrypt("{\"agentCode\":\""+ StringUtil.full2half(input_agent.getText().toString())+"\",\"clientType\":\""+(AppUtil.isPad(this)?"03":"01")+"\",\"platformType\":\"01\"}"));
        } catch (Exception e) {
        }

        HttpUtil.post(requestParams, new HttpStringResponse() {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);

                try {
                    // If decryption throws, res keeps the raw reply and the parsing below runs on
                    // it.
                    res = DES.decrypt(res);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // A missing "info" key throws JSONException, which is only logged, so control
                    // falls through to the Gson parse below.
                    String phoneNum=new JSONObject(res).getString("info");
                    if(TextUtils.isEmpty(phoneNum)){
                        Bundle bundle = new Bundle();
                        bundle.putString("agentCode",agentCode);
                        bundle.putString("type","password");
                        bundle.putBoolean("oldPwd",true);
                        ActyUtil.startActivity(VerifyBindActivity.this, ForgotPasswordActivity.class,"pass", bundle);
                        finish();
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AgentDetailResponse agentDetailResponse= GsonUtil.GsonToBean(res, AgentDetailResponse.class);
                // errorCode is compared as the string "200", so a reply carrying a different code
                // goes to the error branch.
                if("200".equals(agentDetailResponse.getErrorCode())){
                    tv_phone.setText(agentDetailResponse.getInfo().getMobile1());
                    havePhone = true;
                    if(isReady) {
                        if(TextUtils.isEmpty(tv_phone.getText().toString())){
                            ToastUtil.toastShort("手机号不能为空");
                            return;
                        }
                        // The empty-number check is repeated here because mobile1 from the reply
                        // may be empty even when the call succeeded.
                        sendCode();
                    }
                }else {
                    btn_sendcode.stopCountDown();
                    ToastUtil.toastShort(agentDetailResponse.getErrorMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                ToastUtil.toastShort("未获取到手机号");
                btn_sendcode.stopCountDown();
            }
        });

    }

    /**
     * Kept as a method so the detail endpoint is chosen in one place.
     */
    private String getDetailUrl(){
        return HttpUrl.URL_AGENTDETAIL_V2;
    }

    /**
     * 发送短信验证码
     */
    private void sendCode(){

        RequestParams requestParams=new RequestParams(HttpUrl.URL_SENDVERIFYCODE);

        requestParams.addBodyParameter("agentCode",input_agent.getText().toString());
        requestParams.addBodyParameter("phoneNum",tv_phone.getText().toString());
        requestParams.addBodyParameter("clientType",(AppUtil.isPad(this)?"03":"01"));
        requestParams.addBodyParameter("platformType","01");

        HttpUtil.post(requestParams, new HttpStringResponse() {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);

                try {
                    JSONObject object=new JSONObject(res);
                    if("200".equals(object.getString("errorCode"))){
                        ToastUtil.toastShort(R.string.msg_send_success);

                    }else {
                        btn_sendcode.stopCountDown();
                        ToastUtil.toastShort(object.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    btn_sendcode.stopCountDown();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                btn_sendcode.stopCountDown();
            }
        });
    }

    /**
     * 验证短信验证码
     */
    private void verify(final String type){
        // Sends only phoneNum and checkCode, not the agent code. On "200" it opens
        // ForgotPasswordActivity with isReset true and closes this screen; other codes show the
        // server's errorMessage, and network errors show nothing beyond the base handler.
        RequestParams requestParams=new RequestParams(HttpUrl.URL_VERIFYCODE);

        requestParams.addBodyParameter("phoneNum",tv_phone.getText().toString());
        requestParams.addBodyParameter("checkCode",str_input_code);
        requestParams.addBodyParameter("clientType",(AppUtil.isPad(this)?"03":"01"));
        requestParams.addBodyParameter("platformType","01");

        HttpUtil.post(requestParams, new HttpStringResponse() {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);

                try {
                    JSONObject object=new JSONObject(res);
                    if("200".equals(object.getString("errorCode"))){
                        Bundle bundle = new Bundle();
                        bundle.putString("phoneNum",tv_phone.getText().toString());
                        bundle.putString("checkCode",str_input_code);
                        bundle.putString("agentCode",input_agent.getText().toString());
                        bundle.putString("type",type);
                        bundle.putBoolean("isReset",true);
                        // True only when the intent carried no "mobile" extra at all; an empty
                        // string counts as false here, although initViews treats it like a missing
                        // number.
                        bundle.putBoolean("IS_NORMAL_STAFF",mobile==null);

                        ActyUtil.startActivity(VerifyBindActivity.this, ForgotPasswordActivity.class,"pass", bundle);
                        finish();
                    }else {
                        ToastUtil.toastShort(object.getString("errorMessage"));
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
