/*
 * Runs the login screen: it gathers device identifiers and a location fix, checks the app version,
 * and signs the user in before handing off to the main screen. onCreate requests runtime
 * permissions, reads device identifiers and starts a version check, and onResume starts a location
 * fix. A login click validates the form and calls doLoginAction, which waits until location has
 * succeeded. It then encrypts the request parameters into the query string and posts them. On
 * success it stores the profile in SPUtil and ACache and fires several follow-up requests, each
 * counted in requestCount and, once done, in requestStatus. toMainV2 opens MainActivity only when
 * the two counters are equal.
 */
package com.zalnenia.winner.amodule.account.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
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

import com.baidu.location.BDLocation;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.bean.LoginResponse;
import com.zalnenia.winner.amodule.account.bean.VersionResponse;
import com.zalnenia.winner.amodule.main.activity.MainActivity;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.bean.home.Ad;
import com.zalnenia.winner.bean.home.TabLayoutItem;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.service.UpdateLocationService;
import com.zalnenia.winner.utils.DeviceUtils;
import com.zalnenia.winner.utils.LocationHelper;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.StringUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.zalnenia.winner.views.StatisticsButton;
import com.zalnenia.winner.views.StatisticsTextView;
import com.zalnenia.winner.views.UpGradeDialog;
import com.gyf.barlibrary.ImmersionBar;
import com.libs.base.AppStatusManager;
import com.libs.http.HttpStringResponse;
import com.libs.http.HttpStringResponseWithMiniBar;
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
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    public static final boolean newLogin = true;
    private AutoCompleteTextView edt_ip;
    private EditText input_account;
    private EditText input_password;
    private StatisticsButton button_login;
    private TextView tv_getPassworkd;
    /**
     * cb_autoLogin also acts as the terms-acceptance box: login is refused while it is unchecked,
     * and its state is saved as isAutoLogin after a successful login.
     */
    private CheckBox cb_autoLogin, cb_password;
    private CheckBox cbRememberPwd;
    private TextView tv_declare;
    private TextView tv_declare_private;
    private RxPermissions rxPermissions;
    private String imei;
    private String mac;
    private String address;
    private String androidId;
    private double lng;
    private double lat;
    private RadioGroup rgStaffType;
    /**
     * Starts true, so the first login click goes straight to doLoginAction. It is only set again,
     * to true, by checkVersion.
     */
    private boolean versionReady = true;
    /**
     * The default {"all"} makes Constants.IS_CONTRACT_USEFUL true for every organisation until
     * checkVersion replaces it with a comma-split list from the version response.
     */
    private String[] manageCom = {"all"};//有效机构列表

    /**
     * Feature switches read inside the login success path: agreement and contract checks and
     * layout loading run, the practising check is skipped, and needAd returns false when adDialog
     * is false.
     */
    private final boolean validEAgreement = true;
    private final boolean validEContract = true;
    private final boolean validPractising = false;
    private final boolean layoutGet = true;
    private final boolean adDialog = true;
    private final boolean macIMEI = true;
    private LocationHelper locationHelper;
    /**
     * Location progress values; doLoginAction compares locationState with LOCATION_START, so only
     * LOCATION_FAILED and LOCATION_SUCCESS let a login proceed.
     */
    private final int LOCATION_DEFAULT = 0;
    private final int LOCATION_START = 1;
    private final int LOCATION_FAILED = 2;
    private final int LOCATION_SUCCESS = 3;

    /**
     * Set true when a login attempt is waiting for a location fix; the location listener re-runs
     * doLoginAction while it is true.
     */
    private boolean loginReady = false;

    private int locationState = LOCATION_DEFAULT;
    private boolean isLocalEnable = false;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * requestCount is raised as each post-login request is issued and requestStatus as each one
     * reports back; toMainV2 navigates only when they match. Both are reset to zero at the start
     * of every login attempt.
     */
    int requestCount = 0;
    int requestStatus = 0;

    /**
     * True when the version list marks the installed version code as still usable, which lets
     * login proceed even when a newer version exists.
     */
    boolean mVersionAvaliable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the app as started normally in the shared AppStatusManager before any views are
        // built.
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        setContentView(R.layout.activity_login);
        TextView tv_version = findViewById(R.id.tv_version);
        tv_version.setText("更新日期：2023-02-03 12:00");

        // 长按打开测试版下载页
        findViewById(R.id.tv_version).setOnLongClickListener((v) -> {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("http://agenthometest1.example/appdev"));
            LoginActivity.this.startActivity(intent);
            return true;
        });
        // Switches the status bar to dark icons over the light login layout; onDestroy releases
        // this setup.
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        rxPermissions = RxPermissions.getInstance(this);
        // From Android 6.0 the identifiers need runtime permission, so they are read inside the
        // permission callback. Earlier versions grant permissions at install time, so they are
        // read right away, and the location fix then comes only from onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPhoneStatePermission();
        } else {
            imei = DeviceUtils.getIMEI(LoginActivity.this);
            mac = DeviceUtils.getMac(LoginActivity.this);
            androidId = DeviceUtils.getAndroidId(this);
            trackInstallation();
        }
        initViews();

        // Runs the version check in its no-login mode, so it may show an upgrade dialog but does
        // not log in.
        checkVersion();
    }

    /**
     * RxPermissions emits one boolean for the whole batch, true only when every listed permission
     * is granted. So a single refusal, even of storage, leads to the dialog branch.
     */
    private void requestPhoneStatePermission() {
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE,Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                    // Once every permission is granted, the device identifiers are captured for
                    // the login request and a location fix is started, so locationState can reach
                    // LOCATION_SUCCESS.
                    if (granted) {
                        // 用户已经同意该权限
                        imei = DeviceUtils.getIMEI(LoginActivity.this);
                        mac = DeviceUtils.getMac(LoginActivity.this);
                        androidId = DeviceUtils.getAndroidId(LoginActivity.this);
                        trackInstallation();
                        getLocation();
                    } else {
                        // The rationale flag for READ_PHONE_STATE decides the retry path: when
                        // true, the submit button asks again in-app. When false, the system will
                        // not show the prompt again, so the user is sent to this app's details
                        // page in system settings.
                        boolean showRequestPermission = shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
                        UpGradeDialog dlg = new UpGradeDialog(this);
                        dlg.setMessage(showRequestPermission ? "您未授权所需权限,请在设置允许" : "您未授权所需权限,请在权限管理中开启");
                        dlg.setOKText("允许");
                        dlg.setCancelText("退出");
                        dlg.addSubmitListener(() -> {
                            trackInstallation();
                            if (showRequestPermission) {
                                requestPhoneStatePermission();
                            } else {
                                Uri packageURI = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                startActivity(intent);
                            }
                            return true;
                        });
                        // Refusing here closes the login screen, because login cannot work without
                        // the identifiers and location.
                        dlg.addCancelListener(() -> {
                            trackInstallation();
                            finish();
                            return true;
                        });
                        dlg.show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the ImmersionBar init in onCreate so the bar setup does not outlive this
        // activity.
        ImmersionBar.with(this).destroy();
    }

    private void initViews() {
        rgStaffType = findViewById(R.id.rg_staff_type);
        // Restores the last staff type, but only if the saved value is one of the five known radio
        // ids. Resource ids can change between builds, so an unknown value is ignored and the
        // layout default stays checked.
        int lastSelectedId = SPUtil.getInstence().getInt("rgStaffType", R.id.rb_staff_normal);
        if (lastSelectedId == R.id.rb_staff_normal || lastSelectedId == R.id.rb_staff_pre || lastSelectedId == R.id.rb_staff_ld || lastSelectedId == R.id.rb_staff_os || lastSelectedId == R.id.rb_osr) {
            rgStaffType.check(lastSelectedId);
        }

        // Constants.STAFF_SELECTED mirrors the checked radio button globally; it is later
        // overwritten from the server role in toMainV2.
        Constants.STAFF_SELECTED = rgStaffType.getCheckedRadioButtonId();
        rgStaffType.setOnCheckedChangeListener((radioGroup, checkId) -> {
            Constants.STAFF_SELECTED = checkId;
            // The account hint follows the staff type: the pre-staff option asks for an ID card
            // number, every other option for a staff number.
            input_account.setHint(getHintByType(checkId));
          RadioButton rb=findViewById(rgStaffType.getCheckedRadioButtonId());
            SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, checkId);
        });
        edt_ip =findViewById(R.id.edt_ip);
        // The hint shows the current base address; whatever is typed here is handed to
        // HttpUrl.loadURL on each login click.
        edt_ip.setHint(HttpUrl.URLHEAD_IP);
        input_account = findViewById(R.id.edt_account);
        input_account.setHint(getHintByType(Constants.STAFF_SELECTED));
        input_password = findViewById(R.id.edt_password);
        button_login = findViewById(R.id.btn_login);
        tv_getPassworkd = findViewById(R.id.tv_getpwd);
        cb_autoLogin = findViewById(R.id.cb_autologin);
        cb_password = findViewById(R.id.cb_password);
        cbRememberPwd = findViewById(R.id.cb_remember_pwd);
        // rememberPwd defaults to true, so a fresh install shows the box checked and restores any
        // saved password.
        cbRememberPwd.setChecked(SPUtil.getInstence().getBoolean("rememberPwd", true));
        if (cbRememberPwd.isChecked()) {
            input_password.setText(SPUtil.getInstence().getString("inputPwd", ""));
        }
        tv_declare = findViewById(R.id.tv_declare);
        tv_declare_private = findViewById(R.id.tv_declare_private);
        // Checked on every launch, so the terms are treated as accepted unless the user clears the
        // box.
        cb_autoLogin.setChecked(true);
        button_login.setOnClickListener(this);
        tv_getPassworkd.setOnClickListener(this);
        tv_declare.setOnClickListener(this);
        tv_declare_private.setOnClickListener(this);
        String userName = SPUtil.getInstence().getString("username", "");
        if (!TextUtils.isEmpty(userName)) {
            input_account.setText(userName);
        }
        cb_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    //显示我们的密码
                    input_password
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    // The cursor is placed after the last character whenever the show/hide
                    // transformation is swapped.
                    input_password.setSelection(input_password.getText()
                            .toString().length());

                } else {

                    //隐藏我们的密码
                    input_password
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    input_password.setSelection(input_password.getText()
                            .toString().length());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
        new StatisticsTextView(LoginActivity.this).Statistics("");
    }

    @Override
    public void onClick(View v) {
        // Each branch handles one clickable view; the analytics call after the switch runs for all
        // of them.
        switch (v.getId()) {
            case R.id.btn_login:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before validation so error toasts shown in the centre
                // are not covered.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                button_login.Statistics("");
                // Checks run in order, and the first failure toasts and stops: empty account,
                // empty password, password under four characters (for example "abc", length 3),
                // then an unchecked terms box.
                if (TextUtils.isEmpty(input_account.getText().toString())) {
                    ToastUtil.toastLongCenter(getHintByType(Constants.STAFF_SELECTED)+"不能为空");
                } else if (TextUtils.isEmpty(input_password.getText().toString())) {
                    ToastUtil.toastLongCenter("密码不能为空");
                } else if (input_password.getText().toString().length() < 4) {
                    ToastUtil.toastLongCenter("密码长度不能小于4");
                } else if (!cb_autoLogin.isChecked()) {
                    ToastUtil.toastLongCenter("请阅读条款合约");
                } else {
                    // The typed base address is applied before login so the login request and
                    // every follow-up request go to it.
                    if (edt_ip.getText() != null) {
                        String url = edt_ip.getText().toString();
                        HttpUrl.getInstance().loadURL(url);
                    }
                    // If the version is not cleared, checkVersion(true) re-fetches it and calls
                    // doLoginAction itself once login is allowed.
                    if (versionReady) {
                        doLoginAction();
                    }else {
                        checkVersion(true);
                    }
                }

                break;
            case R.id.tv_declare:
                // Opening either clause page also ticks the terms box, so reading the terms counts
                // as accepting them.
                cb_autoLogin.setChecked(true);
                    ActyUtil.startActivity(this, MainWebActivity.class, "url", HttpUrl.URL_GO_CLAUSE);

                break;
            case R.id.tv_declare_private:
                cb_autoLogin.setChecked(true);
                ActyUtil.startActivity(LoginActivity.this, MainWebActivity.class, "url", HttpUrl.URL_GO_PRIVATE_CLAUSE);
                break;
            case R.id.tv_getpwd:
                // Password recovery needs the account number, which VerifyBindActivity receives as
                // agentCode.
                if (!TextUtils.isEmpty(input_account.getText().toString())) {
                    ActyUtil.startActivity(this, VerifyBindActivity.class, "agentCode", input_account.getText().toString());
                } else {
                    ToastUtil.toastLong("请先输入"+getHintByType(Constants.STAFF_SELECTED));
                }
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Builds the login request, waits for location if needed, posts it, and on success starts the
     * follow-up requests that decide when toMainV2 may open the main screen.
     */
    private void doLoginAction() {
        // Marks a login as pending before the location check below. If that check returns early,
        // the location listener sees loginReady and calls this method again once a fix arrives.
        loginReady = true;
        // Clears the global agreement, contract and practising flags so results from an earlier
        // session are not reused.
        initStatus();
        requestStatus = 0;
        requestCount = 0;
        // Full-width characters are turned into half-width before encryption, so a password typed
        // with a full-width keyboard matches its half-width form. The same encrypted form is later
        // saved as user_password.
        final String inputPassword = new LisIDEA().encryptString(StringUtil.full2half(input_password.getText().toString()));
        String anonymousId = SensorsDataAPI.sharedInstance().getAnonymousId();
        Map<String, Object> map = new HashMap<>();
        map.put("agentCode", StringUtil.full2half(input_account.getText().toString()));
        map.put("password", inputPassword);
        // Tablets report client type 03, other devices 01.
        map.put("clientType", AppUtil.isPad(LoginActivity.this) ? "03" : "01");//客户端类型 01：客户端
        map.put("platformType", "01".toString());//渠道编码
        map.put("anonymousId", anonymousId);
        map.put("systemVersion", Build.VERSION.RELEASE);
        // Sends the numeric versionCode, or -1 if the package lookup fails.
        map.put("clientVersion", getVersionCode());//客户端版本号
        map.put("deviceType", Build.MODEL);//设备型号
        map.put("imei", imei);//设备号
        map.put("mac", mac);//MAC地址

        RequestParams params = null;
        //添加固定参数
        try {
            // 定位未完成时等待定位回调后再登录
            if (locationState <= LOCATION_START) {
                return;
            }
            // These location and device fields are added only after the location check, so a
            // request that is sent always carries the stored fix.
            map.put("deviceId", androidId);//设备ID
            map.put("lng", lng);//经度
            map.put("lat", lat);//纬度
            map.put("address", address);//地址
            //加密
            String loginUrl = getLoginUrlByType(rgStaffType.getCheckedRadioButtonId());

            // The whole parameter map is turned into JSON with Gson, encrypted with DES and
            // appended after "?" as the full query string of the POST URL.
            params = new RequestParams(loginUrl + "?" + DES.encrypt(GsonUtil.GsonString(map)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request goes out now: a later location fix must not send it again.
        loginReady = false;
        // The account, staff type and remember flag are saved before the response arrives. The
        // plain password is stored only when remember is checked; otherwise an empty string clears
        // any earlier one.
        SPUtil.getInstence().setString("username", input_account.getText().toString());
        SPUtil.getInstence().setInt("rgStaffType", rgStaffType.getCheckedRadioButtonId());
        SPUtil.getInstence().setString("inputPwd", cbRememberPwd.isChecked() ? input_password.getText().toString() : "");
        SPUtil.getInstence().setBoolean("rememberPwd", cbRememberPwd.isChecked());
        HttpUtil.post(params, new HttpStringResponseWithMiniBar(LoginActivity.this, getResources().getString(R.string.load_more_text)) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                ToastUtil.toastLongCenter("网络异常");
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // The reply is DES-encrypted; if decryption throws, the raw string is parsed
                    // as it is.
                    result = DES.decrypt(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final LoginResponse response = GsonUtil.GsonToBean(result, LoginResponse.class);
                // Error code 200 is success, 202 means a first login that must set a password, 203
                // carries a server message leading to the same verify screen, and any other code
                // is shown as a toast.
                if( response.getErrorCode().equals("200")) {
                    // Ties the analytics identity to the user's ID number from the response.
                    SensorsDataAPI.sharedInstance().login(response.getInfo().getIdno());
                    // The whole user info object is cached under user_info, and the fields after
                    // it are copied one by one into SPUtil for later screens.
                    ACache.get(LoginActivity.this).put("user_info", response.getInfo());
                    //是否勾选了自动登陆
                    SPUtil.getInstence().setBoolean("isAutoLogin", cb_autoLogin.isChecked());
                    SPUtil.getInstence().setString("user_account", response.getInfo().getAgentcode());
                    SPUtil.getInstence().setString("integralCode",response.getInfo().getIntegralCode());
                    SPUtil.getInstence().setString("integralType",response.getInfo().getIntegralType());
                    SPUtil.getInstence().setString("integralValue",response.getInfo().getIntegralValue());
                    SPUtil.getInstence().setString("user_name", response.getInfo().getName());
                    SPUtil.getInstence().setString("user_mobile", response.getInfo().getMobile1());
                    SPUtil.getInstence().setString("user_password", inputPassword);
                    SPUtil.getInstence().setString("id_no", response.getInfo().getIdno());
                    SPUtil.getInstence().setString("user_branchtype", response.getInfo().getBranchtype());
                    SPUtil.getInstence().setString("org_code", response.getInfo().getManagecom());
                    SPUtil.getInstence().setString("role", response.getCurrentAdmin());
                    // Contracts apply when the organisation list holds "all" or this user's
                    // organisation code. For example, a list of ["A","B"] with organisation "B"
                    // gives true, and with organisation "C" gives false.
                    Constants.IS_CONTRACT_USEFUL =ArrayUtils.contains(manageCom,"all")
                            ||ArrayUtils.contains(manageCom,response.getInfo().getManagecom());

                    // Only branch type "1" with admin flag "0" runs the agreement and contract
                    // checks. Each check raises requestCount, so navigation waits for its answer
                    // too.
                    if (TextUtils.equals("1", response.getInfo().getBranchtype()) && TextUtils.equals("0", response.getCurrentAdmin())) {//个险经纪人
                        if (validEAgreement) {
                            validAgreementState();
                        }
                        if (Constants.IS_CONTRACT_USEFUL && validEContract) {
                            validEContract();
                        }
                        if (validPractising) {
                            validPractising();
                        }
                    }
                    // Each call below raises requestCount before sending. toMain here returns
                    // until all of them have reported back, and then the last callback opens the
                    // main screen. For example, a qualifying user who still needs the daily ad
                    // sets the count to 5.
                    if (layoutGet) {
                        layoutGet();
                    }
                    tabLayoutGet();
                    getAd();
                    toMain();
                } else if (response.getErrorCode().equals("202")) {
                    UpGradeDialog dlg = new UpGradeDialog(LoginActivity.this);
                    dlg.setMessage("第一次登录需设置密码");
                    dlg.setOKText("去设置");
                    dlg.setCancelText("取消");
                    dlg.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                        @Override
                        public boolean submit() {
                            // Sends the account and the server's mobile number to the verification
                            // screen so the user can set a password.
                            ActyUtil.startActivity(LoginActivity.this, VerifyBindActivity.class, new String[]{"agentCode", "mobile"}, new String[]{input_account.getText().toString(), response.getInfo().getMobile1()});
                            return true;
                        }
                    });
                    dlg.addCancelListener(() -> {
                        dlg.dismiss();
                        return true;
                    });
                    dlg.show();
                } else if (response.getErrorCode().equals("203")) {
                    UpGradeDialog dlg = new UpGradeDialog(LoginActivity.this);
                    dlg.setMessage(response.getErrorMessage());
                    dlg.setOKText("确定");
                    dlg.setCancelText("取消");
                    dlg.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                        @Override
                        public boolean submit() {
                            ActyUtil.startActivity(LoginActivity.this, VerifyBindActivity.class, new String[]{"agentCode", "mobile"}, new String[]{input_account.getText().toString(), response.getInfo().getMobile1()});
                            return true;
                        }
                    });
                    dlg.addCancelListener(() -> {
                        dlg.dismiss();
                        return true;
                    });
                    dlg.show();
                } else ToastUtil.toastLongCenter(response.getErrorMessage());

            }

            // Fetches the home ads at most once per day per account. A skipped fetch adds nothing
            // to requestCount, so it does not hold up navigation.
            private void getAd() {

                //初始化AdList
                if (!needAd()) {
                    return;
                }
                requestCount++;
                // Constants.adList is reused and cleared rather than replaced, so any holder of
                // the old list sees the new ads.
                if (Constants.adList == null) {
                    Constants.adList = new ArrayList<>();
                } else {
                    Constants.adList.clear();
                }
                // The role, channel and account come from the values just saved in SPUtil. The
                // defaults "-1" and "" are used if any were not stored.
                HttpUtil.post(String.format("%s?role=%s&channel=%s&code=%s", HttpUrl.URL_LAYOUT_AD, SPUtil.getInstence().getString("role", "-1"), SPUtil.getInstence().getString("user_branchtype", "-1"),SPUtil.getInstence().getString("user_account","")), new Callback.CommonCallback<ResponseBean<List<Ad>>>() {
                    @Override
                    public void onSuccess(ResponseBean<List<Ad>> response) {
                        // The day is recorded only when the ad request succeeds, so a failed fetch
                        // is retried on the next login that day.
                        setAdTime();
                        Constants.adList.addAll(response.getData());
                        try {
                            // When the saved integral code is "200" and the type is "JF001", an
                            // extra ad with id 23 and sort 3 links to the points page for this
                            // account.
                            if(TextUtils.equals("200",SPUtil.getInstence().getString("integralCode", ""))
                                &&TextUtils.equals("JF001",SPUtil.getInstence().getString("integralType", ""))) {
                                Ad ad = new Ad();
                                ad.setId("23");
                                ad.setSort("3");
                                ad.setFunction_url(HttpUrl.MINE_POINT+"?agentCode="+SPUtil.getInstence().getString("user_account",""));
                                ad.setImage_url("http://agenthomekb.example:8280/functionImage/integralLogin.png");
                                Constants.adList.add(ad);
                            }
                        }catch (Exception e){
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        requestStatus++;
                        toMain();
                    }
                });

            }
        });

    }

    /**
     * Creates the location helper only once and replaces its listener on each call. This runs on
     * every onResume and after permissions are granted.
     */
    private void getLocation() {
        if (locationHelper == null) {
            locationHelper = new LocationHelper(this);
        }
        locationHelper.setBDLocationListener((BDLocation bdLocation) -> {
            lat = bdLocation.getLatitude();
            lng = bdLocation.getLongitude();
            address = bdLocation.getAddress().address;
            // The only place locationState becomes LOCATION_SUCCESS, which unblocks doLoginAction.
            locationState = LOCATION_SUCCESS;

            // Resumes a login that stopped while waiting for this fix.
            if (loginReady) {
                doLoginAction();
            }
        });
        locationHelper.startLocation();

    }

    //保存广告显示时间
    private void setAdTime() {
        // Keyed by account, so each user on the device gets their own daily ad record.
        String user_id = SPUtil.getInstence().getString("user_account", "");
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        SPUtil.getInstence().setInt(user_id + "_dialog_time", day);
    }

    /**
     * Returns true when the account has no record (-1) or the saved day of the year differs from
     * today. For example, saved 45 with today 45 gives false, and with today 46 gives true.
     */
    private boolean needAd() {
        if (!adDialog) {
            return false;
        }
        //判断广告是否需要显示
        String user_id = SPUtil.getInstence().getString("user_account", "");
        int last_day = SPUtil.getInstence().getInt(user_id + "_dialog_time", -1);
        if (last_day == -1) return true;
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        LogUtil.i("day:" + day + "," + last_day);
        return day != last_day;
    }

    private void layoutGet() {
        // Cleared before the request so a failed fetch leaves no layout from an earlier session.
        Constants.layoutArr = null;
        requestCount++;
        HttpUtil.post(String.format("%s?role=%s&channel=%s&scene=1", HttpUrl.URL_LAYOUT_INFO, SPUtil.getInstence().getString("role", "-1"), SPUtil.getInstence().getString("user_branchtype", "-1")), new HttpStringResponseWithMiniBar(LoginActivity.this, getResources().getString(R.string.load_more_text)) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if (TextUtils.equals("200", code)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Only the first scene's layouts array is read, and each entry is cast to
                        // String. For example, ["a","b"] gives a two-element array.
                        JSONObject sceneLayout = jsonArray.getJSONObject(0);
                        JSONArray layouts = sceneLayout.getJSONArray("layouts");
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
            public void onFinished() {
                super.onFinished();
                requestStatus++;
                toMain();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

        });
    }

    private void tabLayoutGet() {
        // Set to an empty list up front so readers see an empty list rather than stale tabs if the
        // fetch fails.
        Constants.tabLayoutList = new ArrayList<>();
        requestCount++;
        HttpUtil.post(String.format("%s?role=%s&channel=%s", HttpUrl.URL_TAB_LAYOUT, SPUtil.getInstence().getString("role", "-1"), SPUtil.getInstence().getString("user_branchtype", "-1")), new HttpStringResponseWithMiniBar(LoginActivity.this, getResources().getString(R.string.load_more_text)) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if (TextUtils.equals("200", code)) {
                        Constants.tabLayoutList = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        JSONObject scene;
                        for(int i = 0;i<jsonArray.length();i++){
                            scene = jsonArray.getJSONObject(i);
                            // Each scene entry needs both scene and is_show strings. A missing key
                            // throws JSONException and stops filling the list at that entry.
                            TabLayoutItem item = new TabLayoutItem(scene.getString("scene"), scene.getString("is_show"));
                            Constants.tabLayoutList.add(item);
                        }
                    } else {
                        ToastUtil.toastLong(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                requestStatus++;
                toMain();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

        });
    }

    private void initStatus() {
        // Defaults for a fresh login: practising status 0 and both sign-prompt flags false, until
        // the status requests overwrite them.
        Constants.PRACTISING_STATUS = 0;
        Constants.ECONTRACT_SHOW = false;
        Constants.E_AGREEMENT_SHOW = false;
    }

    /**
     * Returns the same login URL whatever staff type is passed.
     */
    private String getLoginUrlByType(int type) {
            return HttpUrl.URL_LOGIN_V2;
    }

    private void toMainV2() {
        // 所有登录后请求完成后才进入主页
        if (requestStatus != requestCount) {
            return;
        }
        // Maps the server role to the matching radio id. Roles "0" to "4" map to normal, pre, os,
        // ld and osr; any other value leaves STAFF_SELECTED as it was, and a missing role defaults
        // to "0".
        switch (SPUtil.getInstence().getString("role", "0")) {
            case "0":
                Constants.STAFF_SELECTED = R.id.rb_staff_normal;
                break;
            case "1":
                Constants.STAFF_SELECTED = R.id.rb_staff_pre;
                break;
            case "2":
                Constants.STAFF_SELECTED = R.id.rb_staff_os;
                break;
            case "3":
                Constants.STAFF_SELECTED = R.id.rb_staff_ld;
                break;
            case "4":
                Constants.STAFF_SELECTED = R.id.rb_osr;
                break;
        }



        // The location service is stopped before it is started, so it restarts with the current
        // account name. finish() then removes the login screen from the back stack.
        ActyUtil.startActivity(LoginActivity.this, MainActivity.class);
        Intent intent = new Intent(LoginActivity.this, UpdateLocationService.class);
        intent.putExtra("userName", input_account.getText().toString());
        stopService(intent);
        startService(intent);
        finish();
    }

    private void toMain() {
        toMainV2();
    }

    //新协议状态获取
    private void validAgreementState() {
        requestCount++;
        HttpUtil.get(HttpUrl.AGREEMENT_STATE + "?agentCode=" + SPUtil.getInstence().getString("user_account", ""),
                new HttpStringResponseWithMiniBar(LoginActivity.this, getResources().getString(R.string.load_more_text)) {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String errorCode = jsonObject.getString("errorCode");
                            String message = jsonObject.getString("message");
                            if (TextUtils.equals("200", errorCode)) {
                                requestStatus++;
                                // The agreement prompt is flagged only when the server message is
                                // exactly "3".
                                Constants.E_AGREEMENT_SHOW = TextUtils.equals("3", message);
                                toMain();
                            } else {
                                ToastUtil.toastLong(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.toastLong("服务器异常，请稍后重试");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtil.toastLong("网络异常，请稍后再试");
                    }
                });
    }

    //个险电子经纪服务合同签订状态获取
    private void validEContract() {
        requestCount++;
        HttpUtil.get(HttpUrl.CONTRACT_STATUS + "?agentCode=" + SPUtil.getInstence().getString("user_account", ""),
                new HttpStringResponseWithMiniBar(LoginActivity.this, getResources().getString(R.string.load_more_text)) {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String errorCode = jsonObject.getString("errorCode");
                            String message = jsonObject.getString("message");
                            if (TextUtils.equals("200", errorCode)) {
                                requestStatus++;
                                // Works like the agreement check: the contract prompt is flagged
                                // when the message is "3", and only a 200 reply counts the request
                                // as finished.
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

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtil.toastLong("网络异常，请稍后再试");
                    }
                });
    }

    /**
     * Reads state, msg and type instead of errorCode and message; on a 200 state the integer type
     * becomes Constants.PRACTISING_STATUS.
     */
    private void validPractising() {
        requestCount++;
        HttpUtil.get(HttpUrl.PRACTISING_STATUS + "?agentCode=" + SPUtil.getInstence().getString("user_account", ""),
                new HttpStringResponseWithMiniBar(LoginActivity.this, getResources().getString(R.string.load_more_text)) {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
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

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtil.toastLong("网络异常，请稍后再试");
                    }
                });
    }


    private void checkVersion() {
        checkVersion(false);
    }

    /**
     * With requestLogin false it may show the upgrade dialog. With true it only decides whether
     * login may go ahead and calls doLoginAction if so.
     */
    private void checkVersion(boolean requestLogin) {

        HttpUtil.get(HttpUrl.URL_CHECKVERSION, new HttpStringResponse() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Toast.makeText(LoginActivity.this, requestLogin ? "网络繁忙，请稍后再试" : "版本更新信息获取异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                VersionResponse response = GsonUtil.GsonToBean(s, VersionResponse.class);
                List<VersionResponse.VersionsBean> versions = response.getVersions();
                int currentVersion = getVersionCode();
                VersionResponse.VersionsBean version = null;
                // Goes through every entry: the last non-empty manageCom replaces the organisation
                // list. The entry matching the installed code sets mVersionAvaliable from usable
                // equal to "1". The last entry with a higher code becomes the upgrade target.
                for (VersionResponse.VersionsBean vb : versions) {
                    String manageCom = vb.getManageCom();
                    if (!TextUtils.isEmpty(manageCom)) {
                        LoginActivity.this.manageCom = manageCom.split(",");
                    }
                    if (vb.getCode() == currentVersion) {
                        String usable = vb.getUsable();
                        mVersionAvaliable = "1".equals(usable);

                    } else if (vb.getCode() > currentVersion) {
                        version = vb;
                    }

                }
                // Login is allowed when no newer version exists or the installed one is still
                // marked usable. For example, installed 10 with entries 10 (usable "0") and 12 is
                // blocked and the upgrade dialog is shown.
                if (version == null || mVersionAvaliable) {
                    //可以登录
                    versionReady = true;
                    button_login.setClickable(true);
                    if (requestLogin) {
                        doLoginAction();
                    }
                }
                // The login path never shows the upgrade dialog, even when a newer version exists.
                if (requestLogin) {
                    return;
                }
                if (version == null) return;

                String ur = version.getUrl();
                String versionName = version.getName();
                String description = version.getDescription();
                UpGradeDialog dlg = new UpGradeDialog(LoginActivity.this);
                // The skip button gets text only when the installed version is still usable;
                // otherwise its text is empty and the user is left with the update action.
                dlg.setOKText(mVersionAvaliable ? "暂不更新" : "");
                dlg.setCancelText("去更新");
                dlg.setMessage(description);
                dlg.setTitle("升级到" + versionName + "版本!");
                // Together with the back-key listener below, this keeps the dialog from being
                // dismissed by touching outside it or by pressing back.
                dlg.setIsCancelAble(false);
                dlg.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                    @Override
                    public boolean submit() {
                        return mVersionAvaliable;
                    }
                });
                dlg.addCancelListener(new ZDlg.ZDialogCancelInterface() {
                    @Override
                    public boolean cancel() {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // An empty download URL falls back to a fixed app store page, so the
                        // update button always opens a page.
                        if (TextUtils.isEmpty(ur))
                            intent.setData(Uri.parse("http://shouji.baidu.com"));
                        else
                            intent.setData(Uri.parse(ur));
                        LoginActivity.this.startActivity(intent);
                        return false;
                    }
                });
                dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                });
                dlg.show();
            }
        });
    }

    /**
     * Returns -1 if the package lookup throws. That value matches no server entry, so the version
     * check never sets mVersionAvaliable.
     */
    private int getVersionCode() {
        int versionCode = -1;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the return from the location settings page, so the check
        // repeats until a provider is on or the user exits.
        if (!isLocServiceEnable(this)) {
            //开启定位服务
            UpGradeDialog dlg = new UpGradeDialog(this);
            dlg.setMessage("您未开启定位服务，请开启后使用");
            dlg.setOKText("去开启");
            dlg.setCancelText("退出");
            dlg.addSubmitListener(() -> {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                return true;
            });
            dlg.addCancelListener(() -> {
                trackInstallation();
                finish();
                return true;
            });
            dlg.show();
        } else {
            // With location available, a fresh fix is requested each time the screen resumes.
            isLocalEnable = true;
            getLocation();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public String getProductChannel(String code) {
        // A null code is treated like an empty one. "3", "5" and "8" map to named channels, and
        // any other code falls into the default label.
        switch (code == null ? "" : code) {
            case "":
                return "非入职人员";
            case "3":
                return "银保销售渠道";
            case "5":
                return "职场销售渠道";
            case "8":
                return "卓越经理人销售渠道";
            default:
                return "个险销售渠道";
        }
    }

    /**
     * True when either the GPS or the network provider is enabled; both must be off to return
     * false.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return (isGpsEnable || isNetworkEnable);
    }

    /**
     * Asks for permissions again on Android 6.0 and above, so a user returning from the settings
     * page has the grant state checked once more.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPhoneStatePermission();
        }
    }

    /**
     * Sends the AppInstall event with a fixed download channel property. Any exception is only
     * printed, so analytics failures never block login.
     */
    private void trackInstallation() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("DownloadChannel", "fir");
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pre-staff option logs in with an ID card number, and every other staff type with a staff
     * number. The same label is used in empty-field messages.
     */
    private String getHintByType(int staffType){
        switch (staffType){
            case R.id.rb_staff_pre:
                return "身份证号";
            default:
                return "工号";
        }
    }
}
