/*
 * Runs the sign-in screen. On start it asks for device permissions so the IMEI and MAC can be
 * read, and checks the server's version list, which may offer or force an upgrade. Pressing login
 * validates the inputs, builds a JSON payload with the IDEA-encrypted password, DES-encrypts it
 * into the query of a URL chosen by the staff-type radio, and posts it. A "200" reply stores the
 * user fields and starts follow-up requests; requestCount and requestStatus gate toMainV2 so the
 * role's home screen opens only after every counted request is done. Constants.STAFF_SELECTED
 * carries the radio choice into the click handlers and dialogs.
 */
package com.zalnenia.winner.amodule.account.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mobstat.StatService;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.bean.LoginResponse;
import com.zalnenia.winner.amodule.account.bean.VersionResponse;
import com.zalnenia.winner.amodule.main.activity.MainActivity;
import com.zalnenia.winner.amodule.main.activity.MainOSRActivity;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.bean.home.Ad;
import com.zalnenia.winner.bean.home.TabLayoutItem;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.DeviceUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.StringUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.zalnenia.winner.views.StatisticsButton;
import com.zalnenia.winner.views.StatisticsTextView;
import com.zalnenia.winner.views.UpGradeDialog;
import com.gyf.barlibrary.ImmersionBar;
import com.libs.base.AppStatusManager;
import com.libs.http.HttpStringResponse;
import com.libs.http.HttpStringResponseWithBar;
import com.libs.http.HttpUtil;
import com.libs.http.bean.ResponseBean;
import com.libs.utils.ACache;
import com.libs.utils.ActyUtil;
import com.libs.utils.AppUtil;
import com.libs.utils.ArrayUtils;
import com.libs.utils.DES;
import com.libs.utils.GsonUtil;
import com.libs.utils.encrypt.LisIDEA;
import com.libs.views.ZDlg;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

public class LoginActivityV2 extends AppCompatActivity implements View.OnClickListener {

    public static final boolean newLogin = true;
    /**
     * 是否需要合同使用的特性
     **/
    private final boolean validEContract = true;
    /**
     * 是否需要见习的特性
     **/
    private final boolean validPractising = false;
    /**
     * 是否需要获取布局的特性
     **/
    private final boolean layoutGet = true;
    /**
     * 是否需要获取广告的特性
     **/
    private final boolean adDialog = true;
    /**
     * 是否需要获取MAC和IMEI
     **/
    private final boolean macIMEI = true;
    /**
     * Number of follow-up requests started after a successful login; requestStatus counts those
     * marked done, and toMainV2 navigates only when the two are equal. doLoginAction resets both
     * to zero before each attempt.
     */
    int requestCount = 0;
    int requestStatus = 0;
    private AutoCompleteTextView edt_ip;
    private EditText input_account;
    private EditText input_password;
    private StatisticsButton button_login;
    private CheckBox cb_autoLogin;
    private CheckBox cb_password;
    private CheckBox cbRememberPwd;
    private TextView tv_getPassworkd;
    private TextView tv_declare;
    private TextView tv_declare_private;
    private RadioGroup rgStaffType;
    /**
     * Set by the version check when the server entry whose code equals the installed versionCode
     * has usable "1". That lets login go ahead and allows the upgrade dialog to be skipped.
     */
    boolean mVersionAvaliable = false;

    /**
     * Built in onCreate and used by requestPhoneStatePermission, including the repeat requests
     * made from the denial dialog and onRestart.
     */
    private RxPermissions rxPermissions;
    /**
     * Filled only from DeviceUtils once permission is granted, or at once when the permission path
     * is skipped; they are sent with every login request.
     */
    private String imei, mac;
    /**
     * Read by the login click: when true the login posts directly, otherwise checkVersion(true)
     * runs first and starts the login itself if the version is acceptable.
     */
    private boolean versionReady = true;
    /**
     * Organisation codes for which the e-contract is enabled. The default "all" enables it for
     * everyone; checkVersion replaces it with a comma-split list from the server, so "A,B" becomes
     * {"A","B"}.
     */
    private String[] manageCom = {"all"};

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
        // Marks the app as started normally, so AppStatusManager's checks see a regular launch and
        // not a restored process.
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        setContentView(R.layout.activity_login);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        rxPermissions = RxPermissions.getInstance(this);
        // From Android M onward, phone-state access is a runtime permission, so the identifiers
        // can only be read after the grant callback fires.
        if (macIMEI && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPhoneStatePermission();
        } else {
            imei = DeviceUtils.getIMEI(this);
            mac = DeviceUtils.getMac(this);
        }
        initViews();
        checkVersion();
    }

    private void requestPhoneStatePermission() {
        // RxPermissions emits one boolean for the whole group: true only when all five permissions
        // are granted. Any single denial lands in the dialog branch.
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                    if (granted) {
                        imei = DeviceUtils.getIMEI(this);
                        mac = DeviceUtils.getMac(this);
                    } else {
                        // Rationale true means the user denied without choosing never-ask-again,
                        // so asking again can still show the system prompt. False sends the user
                        // to the app's settings page instead.
                        boolean needExplain = shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
                        UpGradeDialog dialog = new UpGradeDialog(this);
                        dialog.setMessage(needExplain ? "您未授权位置等权限,请在设置允许" : "您未授权位置等权限,请在权限管理中开启");
                        dialog.setOKText("允许");
                        dialog.setCancelText("退出");
                        dialog.addSubmitListener(() -> {
                            if (needExplain) {
                                // Re-enters this method, so the user is asked again and the dialog
                                // reappears on each further denial.
                                requestPhoneStatePermission();
                            } else {
                                // 引导到设置页面
                                Uri uri = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                startActivity(intent);
                            }
                            return true;
                        });
                        dialog.addCancelListener(() -> {
                            // Refusing the permissions closes the login screen; there is no path
                            // to log in without them on these versions.
                            finish();
                            return true;
                        });
                        dialog.show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the status-bar setup made in onCreate with the same activity key.
        ImmersionBar.with(this).destroy();
    }

    private void initViews() {
        rgStaffType = (RadioGroup) findViewById(R.id.rg_staff_type);

        // Restores the staff type chosen at the last login attempt. A stored id that matches none
        // of the five buttons is ignored, and the layout's default check stays.
        int lastSelectedId = SPUtil.getInstence().getInt("rgStaffType", R.id.rb_staff_normal);
        switch (lastSelectedId) {
            case R.id.rb_staff_normal:
            case R.id.rb_staff_pre:
            case R.id.rb_staff_ld:
            case R.id.rb_staff_os:
            case R.id.rb_osr:
                rgStaffType.check(lastSelectedId);
                break;
            default:
                break;
        }
        // Shared global read by the hint, the forgot-password routing and the first-login dialogs;
        // it must be set before input_account gets its hint below.
        Constants.STAFF_SELECTED = rgStaffType.getCheckedRadioButtonId();
        // Uses input_account, which is assigned a few lines later. This is fine because the
        // listener only runs on later user changes, after initViews has finished.
        rgStaffType.setOnCheckedChangeListener((radioGroup, checkId) -> {
            Constants.STAFF_SELECTED = checkId;
            input_account.setHint(getHintByType(checkId));
            RadioButton rbChecked = (RadioButton) findViewById(rgStaffType.getCheckedRadioButtonId());
            SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, checkId);
        });
        edt_ip = (AutoCompleteTextView) findViewById(R.id.edt_ip);
        // Shows the default server host as a hint. Text typed here is passed to HttpUrl.loadURL
        // when login is pressed.
        edt_ip.setHint(HttpUrl.URLHEAD_IP);
        input_account = (EditText) findViewById(R.id.edt_account);
        input_account.setHint(getHintByType(Constants.STAFF_SELECTED));
        input_password = (EditText) findViewById(R.id.edt_password);
        button_login = (StatisticsButton) findViewById(R.id.btn_login);
        tv_getPassworkd = (TextView) findViewById(R.id.tv_getpwd);
        cb_autoLogin = (CheckBox) findViewById(R.id.cb_autologin);
        cb_password = (CheckBox) findViewById(R.id.cb_password);
        cbRememberPwd = (CheckBox) findViewById(R.id.cb_remember_pwd);
        // Remember-password defaults to on for a first run; the saved plain password is only
        // restored while it stays checked.
        cbRememberPwd.setChecked(SPUtil.getInstence().getBoolean("rememberPwd", true));
        if (cbRememberPwd.isChecked()) {
            input_password.setText(SPUtil.getInstence().getString("inputPwd", ""));
        }
        tv_declare = (TextView) findViewById(R.id.tv_declare);
        tv_declare_private = (TextView) findViewById(R.id.tv_declare_private);
        // This box acts as the terms-accepted flag: login is refused while it is unchecked, and
        // its state is saved as isAutoLogin on success.
        cb_autoLogin.setChecked(true);
        button_login.setOnClickListener(this);
        tv_getPassworkd.setOnClickListener(this);
        tv_declare.setOnClickListener(this);
        tv_declare_private.setOnClickListener(this);
        String username = SPUtil.getInstence().getString("username", "");
        if (!TextUtils.isEmpty(username)) {
            input_account.setText(username);
        }
        cb_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // 显示明文
                    input_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // 为了避免EditTextView光标始终显示在初始位置，需要手动设置新的光标位置
                    input_password.setSelection(input_password.getText().toString().length());
                } else {
                    // 显示密文
                    input_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // 为了避免EditTextView光标始终显示在初始位置，需要手动设置新的光标位置
                    input_password.setSelection(input_password.getText().toString().length());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
            }
        });
        new StatisticsTextView(this).Statistics("");
    }

    @Override
    public void onClick(View v) {
        // Only the login button, the two declaration links and the forgot-password link are wired
        // to this handler in initViews.
        switch (v.getId()) {
            case R.id.btn_login:
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before any toast or dialog so the centred messages are not
                // covered.
                if (im.isActive()) {
                    im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);//输入法控制点
                }

                button_login.Statistics("");

                // Checks run in order: empty account, empty password, password shorter than 4,
                // terms unchecked. For example, password "abc" passes the empty check and stops at
                // the length check. Each early return records the click itself, because the shared
                // tracking call at the end is skipped.
                if (TextUtils.isEmpty(input_account.getText().toString())) {
                    ToastUtil.toastLongCenter(getHintByType(Constants.STAFF_SELECTED) + "不能为空");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (TextUtils.isEmpty(input_password.getText().toString())) {
                    ToastUtil.toastLongCenter("密码不能为空");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (input_password.getText().toString().length() < 4) {
                    ToastUtil.toastLongCenter("密码长度不能小于4");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (!cb_autoLogin.isChecked()) {
                    ToastUtil.toastLongCenter("请阅读条款合约");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // The typed host is applied before doLoginAction or checkVersion reads any login
                // URL from HttpUrl.
                if (edt_ip.getText() != null) {
                    String ip = edt_ip.getText().toString();
                    HttpUrl httpUrl = HttpUrl.getInstance();
                    httpUrl.loadURL(ip);
                }
                if (versionReady) {
                    doLoginAction();
                } else {
                    checkVersion(true);
                }

                break;
            case R.id.tv_declare:
                // Opening either declaration counts as accepting the terms, so the agreement box
                // is ticked before the web page opens.
                cb_autoLogin.setChecked(true);
                ActyUtil.startActivity(this, MainWebActivity.class, "url", HttpUrl.URL_GO_CLAUSE);
                break;
            case R.id.tv_declare_private:
                cb_autoLogin.setChecked(true);
                ActyUtil.startActivity(this, MainWebActivity.class, "url", HttpUrl.URL_GO_PRIVATE_CLAUSE);
                break;
            case R.id.tv_getpwd:
                String agentCode = input_account.getText().toString();
                if (TextUtils.isEmpty(agentCode)) {
                    ToastUtil.toastLong("请先输入" + getHintByType(Constants.STAFF_SELECTED));
                    break;
                }
                // The ld and os staff types reset their password through ForgotPasswordActivity
                // with the old-password flag. The other types go to VerifyBindActivity with just
                // the account code.
                if (Constants.STAFF_SELECTED == R.id.rb_staff_ld) {
                    Bundle bundle = new Bundle();
                    bundle.putString("agentCode", agentCode);
                    bundle.putString("type", "password");
                    bundle.putBoolean("oldPwd", true);// 旧密码
                    ActyUtil.startActivity(this, ForgotPasswordActivity.class, "pass", bundle);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (Constants.STAFF_SELECTED == R.id.rb_staff_os) {
                    Bundle bundle = new Bundle();
                    bundle.putString("agentCode", agentCode);
                    bundle.putString("type", "password");
                    bundle.putBoolean("oldPwd", true);// 旧密码
                    ActyUtil.startActivity(this, ForgotPasswordActivity.class, "pass", bundle);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                ActyUtil.startActivity(this, VerifyBindActivity.class, "agentCode", input_account.getText().toString());
                break;

            default:
                break;
        }
        // Reached by every case that breaks instead of returning, so each tracked click is
        // recorded once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    private void doLoginAction() {
        // 登录的时候进行初始化状态
        initStatus();
        requestStatus = 0;
        requestCount = 0;
        // 加密处理
        LisIDEA lisIDEA = new LisIDEA();
        // Full-width characters are turned into half-width before encryption, so the same password
        // typed with a full-width keyboard gives the same ciphertext.
        String pwd = lisIDEA.encryptString(StringUtil.full2half(input_password.getText().toString()));
        // The payload is built by string concatenation; clientType is "03" on a tablet and "01"
        // otherwise, and platformType is fixed at "01".
        String cient = "{\"agentCode\":\"" + StringUtil.full2half(input_account.getText().toString())
                + "\",\"password\":\"" + pwd + "\",\"clientType\":\""
                + (AppUtil.isPad(this) ? "03" : "01")
                + "\",\"platformType\":\"" + "01"
                + "\"}";

        RequestParams params = null;
        try {
            String url = getLoginUrlByType(rgStaffType.getCheckedRadioButtonId());
            // The whole JSON is DES-encrypted and appended as the query string of the login URL
            // for the checked radio button. The identifiers are added as separate plain
            // parameters.
            params = new RequestParams(url + "?" + DES.encrypt(cient));
            // 在此处添加了IMEI和物理MAC地址
            params.addParameter("mac", mac);
            params.addParameter("imei", imei);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Account, staff type and the remember choice are saved before the server answers, so they
        // are restored even if the login fails. An unchecked remember box stores an empty
        // password.
        SPUtil.getInstence().setString("username", input_account.getText().toString());
        SPUtil.getInstence().setInt("rgStaffType", rgStaffType.getCheckedRadioButtonId());
        SPUtil.getInstence().setString("inputPwd", cbRememberPwd.isChecked() ? input_password.getText().toString() : "");
        SPUtil.getInstence().setBoolean("rememberPwd", cbRememberPwd.isChecked());
        HttpUtil.post(params, new HttpStringResponseWithBar(this, getResources().getString(R.string.load_more_text)) {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    // When decryption throws, the raw response text is parsed as it is.
                    response = DES.decrypt(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LoginResponse loginResponse = GsonUtil.GsonToBean(response, LoginResponse.class);

                // "200" is success, "202" a first login that needs a password set, "203" a
                // server-worded case with the same routing. Any other code shows the server
                // message as a toast.
                if (loginResponse.getErrorCode().equals("200")) {
                    StatService.onEvent(LoginActivityV2.this, "userLogin", "登录", 1);

                    // Caches the whole user info object for other screens. The preference keys
                    // below hold single fields of it.
                    ACache.get(LoginActivityV2.this).put("user_info", loginResponse.getInfo());

                    SPUtil.getInstence().setBoolean("isAutoLogin", cb_autoLogin.isChecked());
                    SPUtil.getInstence().setString("user_account", loginResponse.getInfo().getAgentcode());
                    SPUtil.getInstence().setString("integralCode", loginResponse.getInfo().getIntegralCode());
                    SPUtil.getInstence().setString("integralType", loginResponse.getInfo().getIntegralType());
                    SPUtil.getInstence().setString("integralValue", loginResponse.getInfo().getIntegralValue());
                    SPUtil.getInstence().setString("user_name", loginResponse.getInfo().getName());
                    SPUtil.getInstence().setString("user_mobile", loginResponse.getInfo().getMobile1());// 设置电话
                    // 设置密码
                    SPUtil.getInstence().setString("user_password", pwd);
                    SPUtil.getInstence().setString("id_no", loginResponse.getInfo().getIdno());
                    SPUtil.getInstence().setString("user_branchtype", loginResponse.getInfo().getBranchtype());
                    SPUtil.getInstence().setString("org_code", loginResponse.getInfo().getManagecom());

                    SPUtil.getInstence().setString("role", loginResponse.getCurrentAdmin());// 设置角色
                    StatService.setAppChannel(LoginActivityV2.this,
                            getProductChannel(loginResponse.getInfo().getBranchtype()), true);

                    // 根据登陆者的机构判断是否显示电子合同
                    Constants.IS_CONTRACT_USEFUL = (ArrayUtils.contains(manageCom, "all") || ArrayUtils.contains(manageCom, loginResponse.getInfo().getManagecom()));

                    // The contract status check runs only for normal staff whose branch type, just
                    // saved above, is "1" and whose org allows contracts. It adds one to
                    // requestCount.
                    if (rgStaffType.getCheckedRadioButtonId() == R.id.rb_staff_normal) {
                        if (TextUtils.equals("1", SPUtil.getInstence().getString("user_branchtype", "-1"))) {
                            if (Constants.IS_CONTRACT_USEFUL) {
                                // 是否作为电子合同使用的特性
                                if (validEContract) {
                                    validEContract();
                                }
                            }
                        }
                    }

                    // Layout and tab requests each add one to requestCount, and getAd adds one
                    // only when an ad is due today.
                    if (layoutGet) {
                        layoutGet();
                        tabLayoutGet();
                    }
                    getAd();
                    // Navigates at once only if nothing was counted. Otherwise the counts differ
                    // here, and the completion that brings requestStatus up to requestCount opens
                    // the home screen.
                    toMain();
                } else if (loginResponse.getErrorCode().equals("202")) {
                    UpGradeDialog dialog = new UpGradeDialog(LoginActivityV2.this);
                    dialog.setMessage("第一次登录需设置密码");
                    dialog.setOKText("去设置");
                    dialog.setCancelText("取消");
                    dialog.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                        @Override
                        public boolean submit() {
                            // Normal and pre staff bind a phone through VerifyBindActivity with
                            // the mobile from the reply; ld and os go to ForgotPasswordActivity.
                            // The osr type matches neither branch, so the dialog just closes.
                            if (Constants.STAFF_SELECTED == R.id.rb_staff_pre
                                    || Constants.STAFF_SELECTED == R.id.rb_staff_normal) {
                                ActyUtil.startActivity(LoginActivityV2.this, VerifyBindActivity.class,
                                        new String[]{"agentCode", "mobile"},
                                        new String[]{input_account.getText().toString(),
                                                loginResponse.getInfo().getMobile1()});
                            } else if (Constants.STAFF_SELECTED == R.id.rb_staff_ld
                                    || Constants.STAFF_SELECTED == R.id.rb_staff_os) {
                                Bundle bundle = new Bundle();
                                bundle.putString("agentCode", input_account.getText().toString());
                                bundle.putString("type", "password");
                                bundle.putBoolean("oldPwd", true);// 旧密码
                                ActyUtil.startActivity(LoginActivityV2.this, ForgotPasswordActivity.class, "pass", bundle);
                            }

                            return true;
                        }
                    });
                    dialog.addCancelListener(() -> {
                        dialog.dismiss();
                        return true;
                    });
                    dialog.show();
                } else if (loginResponse.getErrorCode().equals("203")) {
                    UpGradeDialog dialog = new UpGradeDialog(LoginActivityV2.this);
                    // Unlike the "202" case, the text comes from the server; the button routing is
                    // the same.
                    dialog.setMessage(loginResponse.getErrorMessage());
                    dialog.setOKText("确定");
                    dialog.setCancelText("取消");
                    dialog.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                        @Override
                        public boolean submit() {
                            if (Constants.STAFF_SELECTED == R.id.rb_staff_pre
                                    || Constants.STAFF_SELECTED == R.id.rb_staff_normal) {
                                ActyUtil.startActivity(LoginActivityV2.this, VerifyBindActivity.class,
                                        new String[]{"agentCode", "mobile"},
                                        new String[]{input_account.getText().toString(),
                                                loginResponse.getInfo().getMobile1()});
                            } else if (Constants.STAFF_SELECTED == R.id.rb_staff_ld
                                    || Constants.STAFF_SELECTED == R.id.rb_staff_os) {
                                Bundle bundle = new Bundle();
                                bundle.putString("agentCode", input_account.getText().toString());
                                bundle.putString("type", "password");
                                bundle.putBoolean("oldPwd", true);// 旧密码
                                ActyUtil.startActivity(LoginActivityV2.this, ForgotPasswordActivity.class, "pass", bundle);
                            }

                            return true;
                        }
                    });
                    dialog.addCancelListener(() -> {
                        dialog.dismiss();
                        return true;
                    });
                    dialog.show();
                } else {
                    ToastUtil.toastLongCenter(loginResponse.getErrorMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Only a transport failure reaches here; the user stays on the login screen with
                // the inputs kept.
                ToastUtil.toastLongCenter("网络异常");
            }

            // Fetches the pop-up ads at most once per account per day, using needAd and setAdTime.
            // The shared Constants.adList is emptied first so old ads are not shown again.
            private void getAd() {
                if (!needAd()) {
                    return;
                }
                requestCount++;
                if (Constants.adList == null) {
                    Constants.adList = new ArrayList<>();
                } else {
                    Constants.adList.clear();
                }
                // The role and branch type saved from the login reply are sent as the role and
                // channel parameters.
                HttpUtil.post(String.format("%s?role=%s&channel=%s&code=1", HttpUrl.URL_LAYOUT_AD, SPUtil.getInstence().getString("role", "-1"), SPUtil.getInstence().getString("user_branchtype", "-1"), SPUtil.getInstence().getString("user_account", "")),
                        new Callback.CommonCallback<ResponseBean<List<Ad>>>() {

                            @Override
                            public void onSuccess(ResponseBean<List<Ad>> responseBean) {
                                // The day is recorded only on success, so a failed fetch leaves
                                // the ad due and it is tried again at the next login.
                                setAdTime();
                                Constants.adList.addAll(responseBean.getData());
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                ex.printStackTrace();
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {
                                // Counts the request done whether it succeeded or failed, so an ad
                                // failure never blocks navigation.
                                requestStatus++;
                                toMain();
                            }
                        });
            }
        });
    }

    /**
     * Stores today's day of year under the key account + "_dialog_time". For example, account "A1"
     * on day 45 stores 45 under "A1_dialog_time".
     */
    private void setAdTime() {
        String userAccount = SPUtil.getInstence().getString("user_account", "");
        Calendar calendar = Calendar.getInstance();
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        SPUtil.getInstence().setInt(userAccount + "_dialog_time", dayOfYear);
    }

    /**
     * -1 means no ad was ever recorded for this account. Only the day of year is compared, so day
     * 45 of a later year matches a stored 45 and no ad is fetched.
     */
    private boolean needAd() {
        String userAccount = SPUtil.getInstence().getString("user_account", "");
        int savedDoy = SPUtil.getInstence().getInt(userAccount + "_dialog_time", -1);
        if (savedDoy == -1) {
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        LogUtil.i("doy:" + dayOfYear + "," + savedDoy);
        return dayOfYear != savedDoy;
    }

    /**
     * Reads data[0].layouts from the reply into Constants.layoutArr, replacing any earlier array.
     * A non-200 code shows the server msg and keeps the old array.
     */
    private void layoutGet() {
        requestCount++;
        HttpUtil.post(String.format("%s?role=%s&channel=%s&scene=1", HttpUrl.URL_LAYOUT_INFO, SPUtil.getInstence().getString("role", "-1"), SPUtil.getInstence().getString("user_branchtype", "-1")),
                new HttpStringResponseWithBar(this, getResources().getString(R.string.load_more_text)) {

                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);


                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (TextUtils.equals("200", code)) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                JSONArray layouts = jsonArray.getJSONObject(0).getJSONArray("layouts");
                                Constants.layoutArr = null;
                                Constants.layoutArr = new String[layouts.length()];
                                for (int i = 0; i < layouts.length(); i++) {
                                    Constants.layoutArr[i] = (String) layouts.get(i);
                                }
                            } else {
                                ToastUtil.toastLong(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    // Runs after success or error and counts this request done either way before
                    // trying to navigate.
                    @Override
                    public void onFinished() {
                        super.onFinished();
                        requestStatus++;
                        toMain();
                    }
                });
    }

    /**
     * Rebuilds Constants.tabLayoutList from each data entry's "scene" and "is_show" values. The
     * list is only replaced on a 200 code, so a failure keeps the previous tabs.
     */
    private void tabLayoutGet() {
        requestCount++;
        HttpUtil.post(String.format("%s?role=%s&channel=%s", HttpUrl.URL_TAB_LAYOUT, SPUtil.getInstence().getString("role", "-1"), SPUtil.getInstence().getString("user_branchtype", "-1")),
                new HttpStringResponseWithBar(this, getResources().getString(R.string.load_more_text)) {

                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (TextUtils.equals("200", code)) {
                                Constants.tabLayoutList = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject scene = jsonArray.getJSONObject(i);
                                    Constants.tabLayoutList.add(new TabLayoutItem(scene.getString("scene"), scene.getString("is_show")));
                                }
                            } else {
                                ToastUtil.toastLong(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        requestStatus++;
                        toMain();
                    }
                });
    }

    private void initStatus() {
        Constants.PRACTISING_STATUS = 0;
        Constants.ECONTRACT_SHOW = false;
    }

    /**
     * Maps each staff-type radio id to its login endpoint; an unknown id yields null.
     */
    private String getLoginUrlByType(int resId) {
        String url = null;
        switch (resId) {
            case R.id.rb_staff_normal:
                url = HttpUrl.URL_LOGIN_V2;
                break;
            case R.id.rb_staff_pre:
                url = HttpUrl.URL_LOGIN_PRE;
                break;
            case R.id.rb_staff_ld:
                url = HttpUrl.URL_LOGIN_LD;
                break;
            case R.id.rb_staff_os:
                url = HttpUrl.URL_LOGIN_OS;
                break;
            case R.id.rb_osr:
                url = HttpUrl.URL_LOGIN_OSR;
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * Does nothing until every counted follow-up request is done. Role "3" opens the web home page
     * with the account code as agentCode, role "4" opens MainOSRActivity, and every other role,
     * including a missing one read as "0", opens MainActivity. The login screen is finished so
     * back does not return to it.
     */
    private void toMainV2() {
        if (requestStatus != requestCount) {
            return;
        }
        String role = SPUtil.getInstence().getString("role", "0");
        switch (role) {
            case "0":
                ActyUtil.startActivity(LoginActivityV2.this, MainActivity.class);
                break;
            case "1":
                ActyUtil.startActivity(LoginActivityV2.this, MainActivity.class);
                break;
            case "2":
                ActyUtil.startActivity(LoginActivityV2.this, MainActivity.class);
                break;
            case "3":
                String url = HttpUrl.LD_MAIN;
                String accountCode = SPUtil.getInstence().getString("user_account", "");
                url = url + "?agentCode=" + accountCode;
                ActyUtil.startActivity(LoginActivityV2.this, MainWebActivity.class, "url", url);
                break;
            case "4":
                ActyUtil.startActivity(LoginActivityV2.this, MainOSRActivity.class);
                break;
            default:
                ActyUtil.startActivity(LoginActivityV2.this, MainActivity.class);
                break;

        }
        finish();
    }

    private void toMain() {
        toMainV2();
    }

    /**
     * Only a 200 errorCode counts this request done and retries navigation. The contract entry is
     * shown when the message is "3".
     */
    private void validEContract() {
        requestCount++;
        String agentCode = SPUtil.getInstence().getString("user_account", "");
        HttpUtil.get(HttpUrl.CONTRACT_STATUS + "?agentCode=" + agentCode, new HttpStringResponseWithBar(this, getResources().getString(R.string.load_more_text)) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.toastLong("网络异常，请稍后再试");
            }

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String errorCode = jsonObject.getString("errorCode");
                    String message = jsonObject.getString("message");
                    if (TextUtils.equals("200", errorCode)) {
                        requestStatus++;
                        Constants.ECONTRACT_SHOW = TextUtils.equals("3", message);
                        toMain();
                    } else {
                        ToastUtil.toastLong(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.toastLong("服务器异常，请稍后重试");
                }
            }
        });
    }

    /**
     * Same counting rule as the contract check: requestStatus advances only on a 200 state, and
     * the integer "type" becomes Constants.PRACTISING_STATUS.
     */
    private void validPractising() {
        requestCount++;
        String agentCode = SPUtil.getInstence().getString("user_account", "");
        HttpUtil.get(HttpUrl.PRACTISING_STATUS + "?agentCode=" + agentCode,
                new HttpStringResponseWithBar(this, getResources().getString(R.string.load_more_text)) {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtil.toastLong("网络异常，请稍后再试");
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String state = jsonObject.getString("state");
                            String msg = jsonObject.getString("msg");
                            if (TextUtils.equals("200", state)) {
                                requestStatus++;
                                Constants.PRACTISING_STATUS = jsonObject.getInt("type");
                                toMain();
                            } else {
                                ToastUtil.toastLong(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.toastLong("服务器异常，请稍后重试");
                        }
                    }
                }
        );
    }

    private void checkVersion() {
        checkVersion(false);
    }

    /**
     * With doLogin false this is the startup check that may show the upgrade dialog. With doLogin
     * true it is the pre-login check, which logs in instead of showing the dialog.
     */
    private void checkVersion(final boolean doLogin) {
        HttpUtil.get(HttpUrl.URL_CHECKVERSION, new HttpStringResponse() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Toast.makeText(LoginActivityV2.this, doLogin ? "网络繁忙，请稍后再试" : "版本更新信息获取异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                final String upLodaUrl;
                VersionResponse versionReponse = GsonUtil.GsonToBean(s, VersionResponse.class);
                List<VersionResponse.VersionsBean> versions = versionReponse.getVersions();
                VersionResponse.VersionsBean upgradeVersion = null;
                int localVersionCode = getVersionCode();
                // Any entry with a non-empty manageCom replaces the contract org list, so the last
                // such entry wins. A newer entry is taken in list order, not by highest code: for
                // local 10 and codes 9, 10 (usable "1"), 12, 11, the result is entry 11 with the
                // current version usable.
                for (VersionResponse.VersionsBean version : versions) {
                    String manageCom = version.getManageCom();
                    if (!TextUtils.isEmpty(manageCom)) {
                        LoginActivityV2.this.manageCom = manageCom.split(",");
                    }
                    if (version.getCode() == localVersionCode) {
                        String usable = version.getUsable();
                        mVersionAvaliable = "1".equals(usable);
                    } else if (version.getCode() > localVersionCode) {
                        upgradeVersion = version;
                    }
                }

                // Login is allowed when no newer version exists or the installed one is still
                // marked usable.
                if (upgradeVersion == null || mVersionAvaliable) {
                    versionReady = true;
                    button_login.setClickable(true);
                    if (doLogin) {
                        doLoginAction();
                    }
                }

                if (!doLogin && upgradeVersion != null) {
                    upLodaUrl = upgradeVersion.getUrl();
                    String versionName = upgradeVersion.getName();
                    String description = upgradeVersion.getDescription();

                    UpGradeDialog dialog = new UpGradeDialog(LoginActivityV2.this);
                    // A usable current version gives a skip button; otherwise that button gets an
                    // empty label and its submit returns false.
                    dialog.setOKText(mVersionAvaliable ? "暂不更新" : "");
                    dialog.setCancelText("去更新");
                    dialog.setMessage(description);
                    dialog.setTitle("升级到" + versionName + "版本!");
                    // The dialog cannot be dismissed by touch or by the back key (see the key
                    // listener), so an unusable version leaves only the update choice.
                    dialog.setIsCancelAble(false);
                    dialog.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                        @Override
                        public boolean submit() {
                            if (mVersionAvaliable) {
                                return true;
                            }
                            return false;
                        }
                    });
                    dialog.addCancelListener(new ZDlg.ZDialogCancelInterface() {
                        @Override
                        public boolean cancel() {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // An empty update URL falls back to a fixed store page. Returning
                            // false keeps the dialog up after the browser opens.
                            if (TextUtils.isEmpty(upLodaUrl)) {
                                intent.setData(Uri.parse("http://shouji.baidu.com"));
                            } else {
                                intent.setData(Uri.parse(upLodaUrl));
                            }
                            startActivity(intent);

                            return false;
                        }
                    });
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Returns -1 when the package lookup fails, in which case every server version code above -1
     * counts as an upgrade.
     */
    private int getVersionCode() {
        int versionCode = -1;// 无效版本
        try {
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Turns the branch type into the channel label reported to the stats service. Empty maps to
     * the non-employee label, "3", "5" and "8" have their own labels, and any other value, for
     * example "1", gives the individual channel.
     */
    public String getProductChannel(String branchtype) {
        String channel = "";
        if (TextUtils.isEmpty(branchtype)) {
            channel = "非入职人员";
            return channel;
        }
        switch (branchtype) {
            case "3": // 银保
                channel = "银保销售渠道";
                break;
            case "5": // 职场
                channel = "职场销售渠道";
                break;
            case "8": // 卓越
                channel = "卓越经理人销售渠道";
                break;
            default:
                channel = "个险销售渠道";
                break;
        }
        return channel;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Asks again when the user comes back, for example from the settings page opened by the
        // denial dialog.
        if (macIMEI && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPhoneStatePermission();
        }
    }

    /**
     * Pre staff log in with an ID number and every other type with an employee number. The result
     * is used for the hint and for the empty-account messages.
     */
    private String getHintByType(int id) {
        String hint;
        switch (id) {
            case R.id.rb_staff_pre:
                hint = "身份证号";
                break;
            case R.id.rb_staff_normal:
            case R.id.rb_staff_ld:
            case R.id.rb_staff_os:
            default:
                hint = "工号";
                break;
        }
        return hint;
    }
}
