/*
 * Hosts one web view that shows an app page, given by the "url" extra or by saved state, and
 * exposes native features to that page. Page script reaches Java through named bridge handlers set
 * up in registerHandler, and through the @JavascriptInterface methods published under the name
 * ErgoAndroid; most features answer through the CallBackFunction they are handed. Picture and
 * share flows are asynchronous. A request stores its callback in mNativerCameraFunction, and the
 * picture arrives in onActivityResult. It is then compressed and Base64-encoded into base64_image
 * off the main thread, and the main-thread handler hands that string back to the page. Load events
 * from the web view (onError, onNormal, onPageFinish) and the page's own topBarRightButton answer
 * decide which title bar and toolbar buttons are visible.
 */
package com.zalnenia.winner.amodule.main.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wework.Wework;

import com.baidu.location.BDLocation;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.belnelia.takephoto.activity.CameraActivity;
import com.calvatra.syncit.share.ShareClient;
import com.calvatra.syncit.share.ShareParams;
import com.calvatra.syncit.share.api.model.ProposalMetadata;
import com.calvatra.syncit.share.callback.ShareCallback;
import com.calvatra.syncit.share.callback.ShareResult;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.activity.LoginActivity;
import com.zalnenia.winner.amodule.account.bean.LoginResponse;
import com.zalnenia.winner.amodule.main.bean.ErgoAndroid;
import com.zalnenia.winner.amodule.main.bean.ShareResponse;
import com.zalnenia.winner.amodule.main.bean.eventbus.MainTabIndex;
import com.zalnenia.winner.amodule.main.bean.eventbus.RefreshCustomerV2;
import com.zalnenia.winner.amodule.main.bean.eventbus.RefreshEvent;
import com.zalnenia.winner.amodule.main.fragment.WebShowFragment;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.DeviceUtils;
import com.zalnenia.winner.utils.LocationHelper;
import com.zalnenia.winner.utils.MyMicrophoneInputStream;
import com.zalnenia.winner.utils.PhotoUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.zalnenia.winner.views.UpGradeDialog;
import com.zalnenia.winner.views.VoiceDialog;
import com.zalnenia.winner.views.toprightmenu.MenuItem;
import com.zalnenia.winner.views.toprightmenu.TopRightMenu;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gyf.barlibrary.ImmersionBar;
import com.libs.base.BaseActy;
import com.libs.utils.ACache;
import com.libs.utils.ActyUtil;
import com.libs.utils.AppUtil;
import com.libs.utils.FileUtil;
import com.libs.utils.FileUtils;
import com.libs.utils.GsonUtil;
import com.libs.utils.ImageUtil;
import com.libs.utils.MyWebViewDownLoadListener;
import com.libs.views.ZWebView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISListConfig;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import me.shaohui.advancedluban.Luban;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Function:这是一个只含webview的空壳Acitvity
 */
public class MainWebActivity extends BaseActy implements
        ZWebView.WebViewLoadFinish,
        View.OnClickListener,
        ZWebView.ViewControl {


    /**
     * Error panel for failed loads: onError shows it and onNormal hides it again once a page
     * renders normally.
     */
    private LinearLayout layout_error;
    /**
     * Start address of this screen, from the "url" intent extra or from saved state. onCreate
     * closes the screen when it is empty, and getUserInfoV2 compares it with the clause page
     * addresses.
     */
    private String url;
    private TextView tv_back, tv_close, tv_title,tvRight,tvPost,tvShare;
    private View rlTitleBar,rlTitleBar2;
    private TextView tvMenu;
    private RxPermissions rxPermissions;
    /**
     * Reply callback shared by the camera, album, share and call requests. Each new request
     * overwrites it, so only the most recent page request gets the picture or the share result.
     * The main-thread handler and the share listeners answer through it and do nothing while it is
     * null.
     */
    private CallBackFunction mNativerCameraFunction;
    private LocationHelper locationHelper;
    private RadioGroup radioGroup;
    /**
     * Last encoded picture: a single Base64 image, or a JSON array of them after a multi-pick.
     * Worker threads and compression callbacks write it; the main-thread handler and getMultiPhoto
     * read it.
     */
    private String base64_image;
    /**
     * Top-right drop-down menu, built on the first tap of the menu button and reused afterwards.
     */
    TopRightMenu mTopRightMenu;
    /**
     * One permission prompt shared by the location and camera flows. It is created on first need,
     * and a later denial returns early while it is still on screen instead of stacking a second
     * prompt.
     */
    UpGradeDialog dialog;
    ErgoAndroid ergoAndroid;
    ZWebView webView;
    /**
     * Output uri of the crop screen. The first crop sets it to cropped.jpg in the external cache
     * and keeps it from then on; the crop result reads the image back from its path.
     */
    Uri destination;
    /**
     * Crop settings passed to the crop intent. They start at 1:1 with a 300 by 300 output, are
     * overwritten by getSquarePicture and getPictureCustomize, and keep their last values for
     * every later crop.
     */
    int aspectX = 1;
    int aspectY = 1;
    int outputX = 300;
    int outputY = 300;
    /**
     * Request codes for the camera flows: 100 for the in-app CameraActivity, 101 for the system
     * camera, and 102 for the system camera followed by a crop. The same numbers double as message
     * ids for the handler.
     */
    public static final int CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE = 101;
    public static final int CAPTURE_SQUARE_IMAGE_ACTIVITY_REQUEST_CODE = 102;
    /**
     * Album request codes: 200 returns the picked picture as it is, 201 sends it through the crop
     * screen first, and 202 belongs to the multi-image picker.
     */
    public static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
    public static final int PICK_SQUARE_IMAGE_ACTIVITY_REQUEST_CODE = 201;
    public static final int PICK_MULTI_IMAGE_ACTIVITY_REQUEST_CODE = 202;
    /**
     * Request code given to the crop intent started in crop(), matched again in onActivityResult.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 6709;

    /**
     * Filesystem path of the last single album pick, resolved from its content uri before
     * compression.
     */
    private String mAlbumFilePath;
    private static final int PHOTO_REQUEST_CUT = 300;
    AlertView alertView;
    /**
     * True while the photo source sheet is up. PermissionCamera sets it right after showing the
     * sheet and the sheet's dismiss listener clears it, so showChoseDialog ignores a second
     * request made in between.
     */
    boolean alertShowing = false;
    /**
     * Built as a field while the activity is constructed, so it binds to the main thread's looper.
     * The encoding threads post only message ids here, and the reply to page script then runs on
     * the main thread. The two capture codes and the single-pick code send base64_image; the
     * multi-pick code replies with an empty string and leaves the JSON array in base64_image,
     * where getMultiPhoto returns it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE:
                    if (mNativerCameraFunction != null) {
                        mNativerCameraFunction.onCallBack(base64_image);
                    }
                    break;
                case CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE:
                    if (mNativerCameraFunction != null) {
                        mNativerCameraFunction.onCallBack(base64_image);
                    }
                    break;
                case PICK_IMAGE_ACTIVITY_REQUEST_CODE:
                    if (mNativerCameraFunction != null) {
                        mNativerCameraFunction.onCallBack(base64_image);
                    }
                    break;
                case PICK_MULTI_IMAGE_ACTIVITY_REQUEST_CODE:
                    if (mNativerCameraFunction != null) {
                        mNativerCameraFunction.onCallBack("");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * False while fullScreen has switched to landscape; onResume then forces landscape again so a
     * resume does not fall back to portrait.
     */
    private boolean isPortrait = true;
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Saving url lets a recreated screen load the same address; onCreate reads this bundle before
     * the intent extras.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }
    /**
     * Tab switch for the two radio buttons: the page is asked to change to tab "0" or "1", and the
     * toast appears only after the page replies.
     */
    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_all:
                    webView.callHandler("changeTab", "0", new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            ToastUtil.toastShort("全部话术");
                        }
                    });
                    break;
                case R.id.rb_me:
                    webView.callHandler("changeTab", "1", new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            ToastUtil.toastShort("与我相关");
                        }
                    });
                    break;
            }
            // Reports the change to the analytics SDK, also for ids that neither case handles.
            SensorsDataAutoTrackHelper.trackRadioGroup(group,checkedId);
        }
    };
    /**
     * Resolves the address, wires the toolbar, picks the title-bar style from the address, loads
     * the page, registers the bridge handlers and sets up the recorder. The address has to be
     * known first because the title-bar choices and the load both depend on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Status bar in the primary color with content laid out below it; the second-title-bar
        // branch and onError run init again with other settings.
        mImmersionBar = ImmersionBar.with(this)
                .keyboardEnable(true)
                ;
        mImmersionBar.fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();
        // A saved bundle wins over the intent, so after recreation the screen reloads the address
        // kept by onSaveInstanceState, not the one it was first opened with.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                url = extras.getString("url");
            }
        }
        // Without an address there is nothing to show. The screen closes and returns before any
        // view lookup, so every view field stays unset.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // One permission helper serves every permission request on this screen.
        rxPermissions = RxPermissions.getInstance(this);

        tv_back = findViewById(R.id.toolbar_btn_left);
        tvPost = findViewById(R.id.tv_post);
        tvPost.setOnClickListener(this);
        radioGroup = findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        tv_close = findViewById(R.id.toolbar_btn_close);
        tvShare = findViewById(R.id.toolbar_btn_right);
        tvRight = findViewById(R.id.toolbar_tv_right);
        tvMenu = findViewById(R.id.toolbar_menu);
        rlTitleBar = findViewById(R.id.rl_title_bar);
        // The menu button builds TopRightMenu once and opens it below itself on every tap.
        // Position 0 calls the page's "edit" handler and ignores its reply; position 1 starts the
        // share flow.
        tvMenu.setOnClickListener(v -> {
            if (mTopRightMenu == null) {
                mTopRightMenu = new TopRightMenu(MainWebActivity.this);
                //显示图标
                mTopRightMenu
                        .showIcon(true)
                        //背景不变暗
                        .dimBackground(false)
                        //使用动画
                        .needAnimationStyle(true)
                        //动画样式
                        .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                        .addMenuItem(new MenuItem("edit",android.R.drawable.ic_menu_edit,"编辑"))
                        .addMenuItem(new MenuItem("share",android.R.drawable.ic_menu_share,"分享"))//设置菜单项
                        //菜单项点击
                        .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                            @Override
                            public void onMenuItemClick(int position) {
                                switch (position){
                                    case 0:
                                        webView.callHandler("edit", "", new CallBackFunction() {

                                            @Override
                                            public void onCallBack(String data) {

                                            }
                                        });
                                        break;
                                    case 1:
                                        showShare();
                                        break;
                                }
                            }
                        });
            }

            // Anchored at the tapped button with no offset.
            mTopRightMenu.showAsDropDown(v, 0, 0);
            PopupMenu popupMenu = new PopupMenu(this, v);
            getMenuInflater().inflate(R.menu.honor_detail_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(android.view.MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_edit:
                            webView.callHandler("edit", "", new CallBackFunction() {
                                @Override
                                public void onCallBack(String data) {

                                }
                            });
                            SensorsDataAutoTrackHelper.trackMenuItem(item);
                            return true;
                        case R.id.menu_share:
                            showShare();
                            SensorsDataAutoTrackHelper.trackMenuItem(item);
                            return true;

                    }
                    SensorsDataAutoTrackHelper.trackMenuItem(item);
                    return true;
                }
            });


            // Each tap of the menu button is reported to the analytics SDK.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });
        tvShare.setOnClickListener(this);
        tv_close.setVisibility(View.GONE);
        tv_close.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        tv_title = findViewById(R.id.toolbar_title);
        webView = findViewById(R.id.webview);
        // Remote debugging of web contents is switched on for KitKat and later whenever
        // HttpUrl.URLHEAD_IP differs from HttpUrl.URLHEAD_IP_PRO, and left off when they are
        // equal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && !TextUtils.equals(HttpUrl.URLHEAD_IP,HttpUrl.URLHEAD_IP_PRO)) {
            ZWebView.setWebContentsDebuggingEnabled(true);
        }
        rlTitleBar2 = findViewById(R.id.rl_title_bar2);
        // Addresses containing MINE_POINT use the second title bar. It sits under a transparent
        // status bar with its top margin set by ImmersionBar, and its only button closes the
        // screen.
        if (url.contains(HttpUrl.MINE_POINT)){
            rlTitleBar.setVisibility(View.GONE);
            rlTitleBar2.setVisibility(View.VISIBLE);
            View toolbar_btn_left2Btn = findViewById(R.id.toolbar_btn_left2);
            toolbar_btn_left2Btn.setOnClickListener(v -> {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            mImmersionBar.fitsSystemWindows(false).transparentStatusBar().titleBarMarginTop(rlTitleBar2).init();
            // On these pages every http or https link leaves the current web view: it goes to the
            // browser when openOutside sends it there, otherwise to a new MainWebActivity, and
            // true is returned. Empty addresses and other schemes return false and fall through to
            // the web view's own handling.
            webView.setShouldLoad(new ZWebView.ShouldLoad() {
                @Override
                public boolean shouldLoad(String url) {
                    if (!TextUtils.isEmpty(url)
                            && (url.contains("http://") || url.contains("https://"))){
                        if (!openOutside(url)) {
                            ActyUtil.startActivity(MainWebActivity.this,MainWebActivity.class,"url",url);
                        }
                        return true;
                    }
                    return false;
                }
            });
            webView.setShouldOverrideUrlLoading(true);
        }
        // Pages matched by isTitleBarHide bring their own header, so both title bars are hidden;
        // controlTitleBar repeats the test after each load because the address can change.
        if (isTitleBarHide(url)) {
            rlTitleBar.setVisibility(View.GONE);
            rlTitleBar2.setVisibility(View.GONE);
        }

        layout_error = findViewById(R.id.webview_error);
        // DefaultHandler receives the bridge messages that page script sends without a handler
        // name.
        webView.setDefaultHandler(new DefaultHandler());
        webView.setDrawingCacheEnabled(true);
        // Loads the address through the analytics helper, which lets the SDK see the load as well.
        SensorsDataAutoTrackHelper.loadUrl(webView,url);
        // This screen receives the web view's load events (onError, onNormal, onPageFinish) and
        // its full-screen toggle.
        webView.setWebViewLoadFinish(this);
        webView.setViewControl(this);
        registerHandler();
        //设置监听

        tvRight.setOnClickListener(v -> {
            if (webView.getUrl().contains("?claimRightButton=true")){
                String nextUrl = webView.getUrl().indexOf("&url") < 0 ? ""
                        : webView.getUrl().substring(webView.getUrl().indexOf("&url")).replaceFirst("&url=","");
                if (!TextUtils.isEmpty(nextUrl)){
                    SensorsDataAutoTrackHelper.loadUrl(webView,nextUrl);
                }
            }else{
                webView.callHandler("edit", "", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        tvRight.setText(data);
                    }
                });
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        initRecordManager();
    }

    /**
     * Sets up the shared recorder with MP3 output, which startAudio and closeAudio rely on. The
     * duration listener divides milliseconds by 1000 and stops once the result exceeds 600
     * seconds: 601000 ms gives 601 and stops, while 600999 ms gives 600 and keeps recording.
     */
    private void initRecordManager() {
        RecordManager.getInstance().init(App.getInstance(), false);
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3);
        // 录音超过十分钟自动停止
        RecordManager.getInstance().setRecordDurationListener(duration -> {
            if (duration/1000 > 60*10){
                RecordManager.getInstance().stop();;

            }
        });

    }

    /**
     * 判断加载此url是否需要隐藏titleBar
     * @param url
     * @return
     */
    private boolean isTitleBarHide(String url){
        String [] hideBarUrls = {"https://fna",
                HttpUrl.MINE_MY_REPORT,HttpUrl.MINE_MY_VIEW,
                HttpUrl.DEMAND_ANALYSIS
        };
        boolean hide = false;
        for (int i = 0 ;i < hideBarUrls.length; i ++){
            String hideUrl = hideBarUrls[i];
            if (url.replaceAll("/","").toLowerCase().contains(hideUrl.replaceAll("/","").toLowerCase())){
                hide=true;
                break;
            }
        }
        return hide;
    }
    /**
     * Only the app's own pages open in this screen, which gives them the native bridge; any other
     * address goes to the browser. Returns true when the address went to the browser.
     */
    private boolean openOutside(String url) {
        if (url.startsWith(HttpUrl.URLHEAD_IP)) {
            return false;
        }
        try {
            // When no app can open the address, the exception is swallowed and true is still
            // returned, so the address is not loaded in this screen either.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
        return true;
    }

    /**
     * True for any address with ".pdf" anywhere in it, so "x.pdf?a=1" counts as well; an empty or
     * null address gives false.
     */
    private boolean isPdf(String url){
        if (TextUtils.isEmpty(url)) return false;
        return url.contains(".pdf");
    }
    /**
     * Creates the location helper once and reuses it. Each call replaces its listener, so only the
     * latest page callback receives a fix. The reply is JSON with both coordinates as strings,
     * shaped like {"lat":"…","lng":"…"}.
     */
    private void getLocation(CallBackFunction function) {
        if (locationHelper == null) {
            locationHelper = new LocationHelper(MainWebActivity.this);
        }
        locationHelper.setBDLocationListener(new LocationHelper.BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                function.onCallBack("{\"lat\":\"" + location.getLatitude() + "\",\"lng\":\"" + location.getLongitude()+"\"}");
            }
        });
        locationHelper.startLocation();
    }

    /**
     * Asks for fine and coarse location plus storage read and write. The subscriber gets a single
     * flag, which RxPermissions sets only when all four are granted. On a grant the location is
     * fetched. Otherwise the shared prompt opens, and its OK button either asks again or opens
     * this app's settings page, depending on the rationale flag.
     */
    private void getLocationPermission(CallBackFunction function) {
        rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                    if (granted) {
                        getLocation(function);
                    } else {
                        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
                        if (dialog == null) {
                            dialog = new UpGradeDialog(MainWebActivity.this);
                        }
                        // A prompt already on screen keeps its state; this denial adds nothing and
                        // the page gets no reply.
                        if (dialog.isShowing()) {
                            return;
                        }
                        dialog.setMessage(showRationale ? "您未授权位置权限,请设置允许" : "您未授权位置权限,请在权限管理中开启");
                        dialog.setOKText("允许");
                        dialog.setCancelText("取消");
                        dialog.addSubmitListener(() -> {
                            if (showRationale) {
                                getLocationPermission(function);
                            } else {
                                Uri packageURI = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                startActivity(intent);
                            }
                            return true;
                        });
                        dialog.addCancelListener(() -> {
                            dialog.dismiss();
                            return true;
                        });
                        dialog.show();
                    }
                });
    }

    /**
     * Records under the given file name once microphone access is granted. The page callback gets
     * no reply here; the recording runs until closeAudio stops it or the ten-minute limit set in
     * initRecordManager ends it.
     */
    private void startAudio(CallBackFunction function,String fileName ){
        rxPermissions
                .request(Manifest.permission.RECORD_AUDIO)
                .subscribe(granted -> {
                    if (granted) { // Always true pre-M
                        RecordManager.getInstance().changeRecordFileName(fileName);
                        ToastUtil.toastLong("开始录音");
                        RecordManager.getInstance().start();
                    } else {
                        ToastUtil.toastLong("无法调用麦克风");
                        // Oups permission denied
                    }
                });
    }

    /**
     * With microphone access, opens VoiceDialog and passes its result string straight to the page.
     * On denial only a toast appears and the page gets no reply.
     */
    private void startRecord(CallBackFunction function){
        rxPermissions
                .request(Manifest.permission.RECORD_AUDIO)
                .subscribe(granted -> {
                    if (granted) { // Always true pre-M

                        FragmentManager fragmentManager = getFragmentManager();
                        VoiceDialog voiceDialog = VoiceDialog.newInstance();
                        voiceDialog.setRecordResultListener(s -> {
                            function.onCallBack(s);
                        });

                        voiceDialog.show(fragmentManager,"voiceDialog");
                    } else {
                        ToastUtil.toastLong("无法调用麦克风");
                        // Oups permission denied
                    }
                });
    }


    /**
     * Maps each bridge name the page can call to a native action. Most handlers answer through the
     * CallBackFunction they receive; some only start a screen or post an event and never answer.
     * It ends by exposing this activity to page script as ErgoAndroid, which is how getUserInfoV2,
     * getVersionId and getMultiPhoto are reached.
     */
    private void registerHandler() {
        // Starts from built-in defaults and lets a JSON body override each one. A key that is
        // missing or empty, or a body that fails to parse, keeps the default. For example,
        // {"proposalNo":"P1"} keeps the app id, the base URL, the stored account and the current
        // page address, and sets only the product to "P1".
        webView.registerHandler("feiPing", (data, function) -> {
            String app_id = "YOUR_WECHAT_APP_ID";
            String baseUrl = "https://cast.example:7099";
            SPUtil spUtil = SPUtil.getInstence();
            String userId = spUtil.getString("user_account","")
                    ,shareUrl = webView.getUrl()
                    ,product = "";
            try {
                if (!TextUtils.isEmpty(data)) {
                    Map<String, String> map = GsonUtil.GsonToMaps(data);
                    if (!TextUtils.isEmpty(map.get("appId"))) {
                        app_id = map.get("appId");
                    }
                    if (!TextUtils.isEmpty(map.get("baseUrl"))) {
                        baseUrl = map.get("baseUrl");
                    }
                    if (!TextUtils.isEmpty(map.get("userId"))) {
                        userId = map.get("userId");
                    }
                    if (!TextUtils.isEmpty(map.get("shareUrl"))) {
                        shareUrl = map.get("shareUrl");
                    }
                    if (!TextUtils.isEmpty(map.get("proposalNo"))) {
                        product = map.get("proposalNo");
                    }

                }
            }catch (Exception e){}

            // The mini-program share runs asynchronously; any result other than SUCCESS shows its
            // code and message in a toast.
            ShareClient.shareWxMiniProgram(
                    this,
                    new ShareParams.Builder(
                            app_id,
                            baseUrl,
                            userId)
                            .proposalMetadata(new ProposalMetadata(product, shareUrl))
                            .buildProposalParams(),
                    new ShareCallback() {
                        @Override
                        public void onShareStart() {
                        }

                        @Override
                        public void onShareFinish(ShareResult shareResult) {
                            if (shareResult != ShareResult.SUCCESS) {
                                ToastUtil.toastLong("code: " + shareResult.getCode() + ", message: " + shareResult.getMessage());
                            }
                        }
                    }
            );
            // The page hears "success" as soon as the share has been started, before its result is
            // known.
            function.onCallBack("success");
        });

        // Opens the contacts screen and gives the page no reply.
        webView.registerHandler("importContract", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                ActyUtil.startActivity(MainWebActivity.this, ContactsActivity.class);
            }
        });
        // The body is the download address. It goes to the download listener with no mime type;
        // downloadImage below does the same with "image" as the mime type.
        webView.registerHandler("downloadVideo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("MainWebActivity", "开始下载,下载链接为:"+data);
                MyWebViewDownLoadListener downLoadListener = new MyWebViewDownLoadListener(MainWebActivity.this);
                downLoadListener.onDownloadStart(data,null,null,null,0);
            }
        });
        webView.registerHandler("downloadImage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("MainWebActivity", "开始下载,下载链接为:"+data);
                MyWebViewDownLoadListener downLoadListener = new MyWebViewDownLoadListener(MainWebActivity.this);
                downLoadListener.onDownloadStart(data,null,null,"image",0);
            }
        });

        // Returns the cached login info as JSON with the device MAC address added; any error while
        // reading the address puts a fixed fallback value in its place. With no cached user, the
        // login screen opens, this screen closes and the page gets no reply.
        webView.registerHandler("getLoginUserInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                LoginResponse.InfoBean loginUserInfo = (LoginResponse.InfoBean) ACache.get(getApplication()).getAsObject("user_info");
                if (loginUserInfo == null) {
                    ActyUtil.startActivity(MainWebActivity.this, LoginActivity.class);
                    finish();
                    return;
                }
                try {
                    loginUserInfo.setMacAddress(DeviceUtils.getMac(MainWebActivity.this));
                } catch (Exception e) {
                    loginUserInfo.setMacAddress("02:00:00:00:00:00");
                }
                function.onCallBack(GsonUtil.GsonString(loginUserInfo));
            }
        });
        // Type 0: after the permission check, the source sheet offers the in-app camera or a
        // single album pick.
        webView.registerHandler("NativeHandlerCamera", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                PermissionCamera(function, 0);
            }
        });

        // Type 1: the system camera saving into the media store, or a single album pick; either
        // way the page receives one Base64 string.
        webView.registerHandler("getNativePicture", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                PermissionCamera(function, 1);
            }
        });
        // Multi-image picker with up to eight pictures. The callback receives only an empty
        // string, and the encoded array is read through getMultiPhoto.
        webView.registerHandler("getMorePic", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                PermissionCameraForMulti(function, 1);
            }
        });
        // Sets a 1000:1001 ratio with a 300 by 300 output and runs type 2, where both camera and
        // album pictures pass through the crop screen. These values stay in place for later crops.
        webView.registerHandler("getSquarePicture", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                aspectX = 1000;
                aspectY = 1001;
                outputX = 300;
                outputY = 300;
                PermissionCamera(function, 2);
            }
        });
        // Reads the four crop values from JSON in order. A missing or non-numeric key stops the
        // reading there, so the keys before it already apply and the later ones keep their
        // previous values: for {"aspectX":3,"aspectY":4}, the output size stays as the last call
        // left it. If aspectX equals aspectY, crop() later replaces both with 1000 and 1001.
        webView.registerHandler("getPictureCustomize", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    aspectX = jsonObject.getInt("aspectX");
                    aspectY = jsonObject.getInt("aspectY");
                    outputX = jsonObject.getInt("outputX");
                    outputY = jsonObject.getInt("outputY");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PermissionCamera(function, 2);
            }
        });

        // Stores the page's name, mobile and photo. All three keys are read first, so a missing
        // key stores nothing. Then the name goes to preferences and the cached user object is
        // updated and written back. If no user is cached, only the preference name changes,
        // because the exception is caught and printed.
        webView.registerHandler("notifyAgentInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String name = jsonObject.getString("name");
                    String mobile = jsonObject.getString("mobile");
                    String profilePhoto = jsonObject.getString("profilePhoto");
                    SPUtil.getInstence()
                            .setString("user_name", name);
                    LoginResponse.InfoBean userInfo = (LoginResponse.InfoBean) ACache.get(getApplication()).getAsObject("user_info");
                    userInfo.setName(name);
                    userInfo.setMobile1(mobile);
                    userInfo.setPhoto(profilePhoto);
                    ACache.get(getApplication()).put("user_info",userInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Always closes the screen. "1" first sets RESULT_OK with refresh=true for the caller;
        // "toMine", "toCustomer", "toShowWeb" and "toLearn" first post a MainTabIndex of 4, 1, 0
        // and 2; any other value just closes.
        webView.registerHandler("finishPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if ("1".equals(data)) {//表示需要刷新
                    Intent intent = new Intent();
                    intent.putExtra("refresh", true);
                    MainWebActivity.this.setResult(Activity.RESULT_OK, intent);
                }else if ("toMine".equals(data)){
                    EventBus.getDefault().post(new MainTabIndex(4));
                }else if ("toCustomer".equals(data)){
                    EventBus.getDefault().post(new MainTabIndex(1));
                }else if ("toShowWeb".equals(data)){
                    EventBus.getDefault().post(new MainTabIndex(0));
                }else if ("toLearn".equals(data)){
                    EventBus.getDefault().post(new MainTabIndex(2));
                }
                finish();
            }
        });
        // Replaces this screen with a new one on JUMP_PERINSHOME. The query adds the stored
        // account code and branch type, platformType 01, and clientType 03 on a pad or 01
        // otherwise. Calling finish first does not stop the startActivity that follows it.
        webView.registerHandler("jumpToProductList", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                finish();
                ActyUtil.startActivity(MainWebActivity.this, MainWebActivity.class, "url", (HttpUrl.JUMP_PERINSHOME
                        + "?agentcode=" + SPUtil.getInstence().getString("user_account", "")
                        + "&productChannel=" + SPUtil.getInstence().getString("user_branchtype", "")
                        + "&platformType=01&clientType=" + (AppUtil.isPad(MainWebActivity.this) ? "03" : "01")
                ));
            }
        });
        // Answers "01" or "02" for the two known package names; any other package, or an error,
        // leaves the page without a reply.
        webView.registerHandler("getAppType", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    String packageName = MainWebActivity.this.getPackageName();
                    if ("com.zalnenia.winner".equals(packageName)) {
                        function.onCallBack("01");
                    } else if ("com.zalnenia.agent".equals(packageName)) {
                        function.onCallBack("02");
                    }
                } catch (Exception e) {
                }
            }
        });
        // "03" on a pad and "01" otherwise; "01" again if the check throws.
        webView.registerHandler("getClientType", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    function.onCallBack(AppUtil.isPad(MainWebActivity.this) ? "03" : "01");
                } catch (Exception e) {
                    function.onCallBack("01");
                }
            }
        });
        // "hide" hides the back button, and the close button too when there is history; with no
        // history, close keeps its state. Any other value shows back, and shows close only when
        // there is history and the page is not the speech list.
        webView.registerHandler("hideBackButton", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if ("hide".equals(data)) {
                    tv_back.setVisibility(View.GONE);
                    if (webView.canGoBack()){
                        tv_close.setVisibility(View.GONE);
                    }
                } else {
                    tv_back.setVisibility(View.VISIBLE);
                    if (webView.canGoBack()
                            && !webView.getUrl().contains("speechcraft/list")) {
                        tv_close.setVisibility(View.VISIBLE);
                    }else{
                        tv_close.setVisibility(View.GONE);
                    }
                }
            }
        });
        // region 获取图片和音频 base64 相关
        /**
         * 开始录音
         */
        webView.registerHandler("startRecord", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                startRecord(function);
            }
        });
        /**
         * 停止录音
         */
        webView.registerHandler("stopRecord", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack("stopped");
            }
        });
        /**
         * 获取定位信息
         * {
         *     "lat": "纬度",
         *     "lng": "经度"
         * }
         */
        webView.registerHandler("getLocation", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // From Android M on, permissions are requested first; older versions fetch the
                // location directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getLocationPermission(function);
                } else {
                    getLocation(function);
                }
            }
        });
        //判断用户是否有头像
        webView.registerHandler("hasAvatar", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Any non-empty stored "headImg" counts, giving {"hasAvatar":true}; an empty or
                // absent value gives {"hasAvatar":false}.
                String photo = SPUtil.getInstence().getString("headImg", "");
                function.onCallBack("{\"hasAvatar\":" + !TextUtils.isEmpty(photo) + "}");
            }
        });
        //人脸识别
        webView.registerHandler("checkFace", (data, function) -> {
            // The body may carry idNo, name and an optional isServerLive, which is false when
            // absent. If idNo or name is missing, the parse error clears both to null and
            // detection still runs; "{}" starts it with no id. If both keys exist but one is
            // empty, the page gets an invalid-data message and nothing starts.
            String idNo = null;
            String name = null;
            boolean isServerLive = false;
            if (!TextUtils.isEmpty(data)){
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    try {
                        isServerLive = jsonObject.getBoolean("isServerLive");
                    }catch (Exception e){}
                    idNo = jsonObject.getString("idNo");
                    name = jsonObject.getString("name");
                    if (TextUtils.isEmpty(idNo)
                    ||TextUtils.isEmpty(name)){
                        function.onCallBack("{\"msg\":\"无效数据 \"}");
                        return;
                    }

                } catch (JSONException e) {
                    idNo = null;
                    name = null;
                }
            }
            // Copied into final locals because the permission lambda can capture only effectively
            // final variables.
            String finalIdNo = idNo;
            String finalName = name;
            boolean finalIsServerLive = isServerLive;
            rxPermissions
                    .request(Manifest.permission.CAMERA)
                    .subscribe((Boolean granted) -> {
                        if (granted) { // Always true pre-M
                            // The result text goes back with its newlines removed. A denial shows
                            // an information dialog and sends no reply.
                            PhotoUtils.getInstance().startLiveWithIdNo(MainWebActivity.this, (result, bitmap) -> {
                                function.onCallBack(result.replaceAll("\n",""));
                            }, finalIdNo, finalName, finalIsServerLive);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("提示");
                            builder.setMessage("人脸识别需要相机权限，请允许。");

                            builder.setPositiveButton("确定", (dialog, which) -> {
                                SensorsDataAutoTrackHelper.trackDialog(dialog,which);
                            });
                            builder.show();
                        }
                    });

        });
        //刷新主页面
        webView.registerHandler("refreshHome", (data, function) -> {
            // Posts a refresh event for the home web fragment; the page gets no reply.
            EventBus.getDefault().post(new WebShowFragment.RefreshHome());
        });
        /**
         * 开始录音
         */
        webView.registerHandler("startAudio", (data, function) -> {
            // An empty body records under "temp"; any other body becomes the file name.
            String extra = "temp";
            if (!TextUtils.isEmpty(data)){
                extra = data;
            }
            startAudio(function,extra);
        });

        /**
         * 结束录音，并上传录音文件
         */
        webView.registerHandler("closeAudio", (String fileName, CallBackFunction function) -> {
            // The body is the file name, used both by the recorder and in the upload form. The
            // result listener is registered before stopping, so the finished file can be posted as
            // multipart "file" with a 60-second connect timeout. The server response goes to the
            // page; a failure becomes JSON with code "1", the error message as msg, and a fixed
            // data text.
            String uploadUrl = HttpUrl.UPLOAD_AUDIO;
            RecordManager.getInstance().changeRecordFileName(fileName);
            RecordManager.getInstance().setRecordResultListener(new RecordResultListener() {
                @Override
                public void onResult(File result) {
                    RequestParams requestParams = new RequestParams(uploadUrl);
                    requestParams.addBodyParameter("file", result, "multipart/form-data");
                    requestParams.addBodyParameter("fileName", fileName);
                    requestParams.setMultipart(true);
                    requestParams.setConnectTimeout(60000);
                    x.http().post(
                            requestParams, new Callback.CommonCallback<String>() {

                                @Override
                                public void onSuccess(String response) {
                                    function.onCallBack(response);
                                }

                                @Override
                                public void onError(Throwable throwable, boolean isOnCallback) {
                                    try {
                                        throwable.printStackTrace();
                                        JSONObject resultObj = new JSONObject();
                                        resultObj.put("code","1");
                                        resultObj.put("msg",throwable.getMessage());
                                        resultObj.put("data","上传文件失败");
                                        function.onCallBack(resultObj.toString());
                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void onCancelled(Callback.CancelledException e) {

                                }

                                @Override
                                public void onFinished() {

                                }

                            });
                }
            });

            // Starts a recording first when none is running, so the stop below always follows a
            // start.
            if (RecordManager.getInstance().getState() != RecordHelper.RecordState.RECORDING) {
                RecordManager.getInstance().start();
            }
            RecordManager.getInstance().stop();

        });
        /**
         * 刷新客户
         */
        webView.registerHandler("refreshCustomer", (data, function) -> {
            // Posts a customer refresh event; the page gets no reply.
            EventBus.getDefault().post(new RefreshCustomerV2());
        });

        /**
         * 发送刷新 talent 事件
         */
        webView.registerHandler("refreshEvent", (data, function) -> {
            // Maps the body to an event type: "talentList" gives 1, "talentVisitRecord" gives 2,
            // and anything else gives -1.
            int refreshType = "talentList".equals(data) ? 1 : -1;
            if ("talentVisitRecord".equals(data))
                refreshType = 2;
            EventBus.getDefault().post(new RefreshEvent(refreshType));
        });
        webView.registerHandler("goLink", (data, function) -> {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String url = jsonObject.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains("app://")) {
                        if (url.contains("app://talent")) {
                            ActyUtil.startActivity(MainWebActivity.this, TalentActivity.class);
                        }
                        if (url.contains("app://logout")) {
                            ActyUtil.finishAllActivity();
                            ActyUtil.startActivity(MainWebActivity.this, LoginActivity.class);
                        }
                        return;
                    }
                    if (!openOutside(url)) {
                        ActyUtil.startActivity(this, MainWebActivity.class, "url", url);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        webView.registerHandler("doShare", (data, function) -> {
            // Keeps the callback for the share result and hands the body on to shareInfo; parsing
            // first means a body that is not a JSON object never reaches it.
            try {
                JSONObject jsonObject = new JSONObject(data);
                mNativerCameraFunction=function;
                shareInfo(jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        webView.registerHandler("directShare", (data, function) -> {
            // Same as doShare, but shares straight to one platform through shareByPlatform,
            // without the share panel.
            try {
                JSONObject jsonObject = new JSONObject(data);
                mNativerCameraFunction=function;
                shareByPlatform(jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        webView.registerHandler("androidBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Runs the native back step directly, without first asking the page's backBtn().
                backBtnEvent();
            }
        });
        webView.registerHandler("topBarRightButton", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Lets the page change the right side of the toolbar at any time, in the format
                // topRightClick reads; a malformed body is ignored.
                try {
                    topRightClick(data);
                } catch (JSONException e) {
                }
            }
        });
        webView.registerHandler("doCall", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // An empty number replies "0" at once; otherwise actionCall replies "1" when the
                // call starts and "0" on denial.
                mNativerCameraFunction = function;
                if (TextUtils.isEmpty(data)){
                    function.onCallBack("0");
                    return;
                }
                actionCall(data,function);

            }
        });


        // endregion
        if (ergoAndroid == null) {
            ergoAndroid = new ErgoAndroid(this, webView);
        }
        // Publishes this activity's @JavascriptInterface methods to page script as the global
        // ErgoAndroid.
        webView.addJavascriptInterface(this, "ErgoAndroid");
    }

    /**
     * Dials the number directly with ACTION_CALL once CALL_PHONE is granted. A denial replies "0"
     * first and then opens a new prompt. Its OK button asks again when a rationale may be shown,
     * and otherwise opens this app's settings page.
     */
    private void actionCall(String data, CallBackFunction function) {
        rxPermissions
                .request(Manifest.permission.CALL_PHONE)

                .subscribe((Boolean granted) -> {
                    if (granted) { // Always true pre-M
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+data)));
                        function.onCallBack("1");
                    } else {
                        function.onCallBack("0");
                        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                        UpGradeDialog dialog = new UpGradeDialog(this);
                        dialog.setMessage(showRationale ? "您未授权拨打电话权限,请在设置允许" : "您未授权拨打电话权限,请在权限管理中开启");
                        dialog.setOKText("允许");
                        dialog.setCancelText("退出");

                        dialog.addSubmitListener(() -> {
                            if (showRationale) {
                                actionCall(data,function);
                            } else {
                                Uri packageURI = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                startActivity(intent);
                            }
                            return true;
                        });
                        dialog.show();
                    }
                });

    }


    /**
     * The close button asks the page's closeBtn(), the left button runs back handling, the right
     * button starts the share flow, and the post button calls the page's "toAddSpeech" handler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_btn_close:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // evaluateJavascript passes the result as a JSON string. Only "true" means the
                    // page kept the close to itself; a page without closeBtn yields "null", and
                    // the screen closes.
                    webView.evaluateJavascript("closeBtn()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            //此处为 js 返回的结果
                            if (!TextUtils.equals("true",value))
                                finish();
                        }
                    });
                } else {
                    finish();
                }
                break;
            case R.id.toolbar_btn_left:
                onBackPressed();
                break;
            case R.id.toolbar_btn_right:
                showShare();
                break;
            case R.id.tv_post:
                webView.callHandler("toAddSpeech", "0", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        ToastUtil.toastShort("全部话术");
                    }
                });
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void shareByPlatform(String data){
        // Scene 0 shares to Wechat friends and scene 1 to WechatMoments. Scene 2 goes to Wework in
        // its own branch, and any other scene, like a null parse result, shows a toast and stops.
        ShareResponse response = GsonUtil.GsonToBean(data,ShareResponse.class);
        if (response == null){
            ToastUtil.toastLongCenter("参数有误");
            return ;
        }
        Platform share_platform = null;
        if (response.getScence() == 0){
            share_platform = ShareSDK.getPlatform(Wechat.NAME);
        }
        else if (1 == response.getScence()){
            share_platform = ShareSDK.getPlatform(WechatMoments.NAME);
        }
        else if (2 == response.getScence()){
            //企业微信在下方单独处理
        }
        else{
            ToastUtil.toastLongCenter("未知的分享平台");
            return ;
        }


        if (2 == response.getScence()){//企业微信分享
            // The Wework branch runs on a new thread because Glide's submit().get() blocks until
            // the image file is ready. The file is copied to t.jpg on external storage and shared
            // as an image with title, link and text. Any failure is printed and nothing is shared.
            new Thread(()->{
                try {
                    Platform wework = ShareSDK.getPlatform(Wework.NAME);
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setTitle(response.getTitle());
                    sp.setTitleUrl(response.getTitleUrl());
                    sp.setText(response.getText());
                    File cachedImage = Glide.with(this).asFile().load(response.getImageUrl()).submit().get();
                    File shareImage = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/t.jpg");

                    FileUtil.copyFile(cachedImage,shareImage);
                    sp.setImagePath(shareImage.getAbsolutePath());
                    sp.setShareType(Platform.SHARE_IMAGE);
                    wework.share(sp);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();

        }else{
            // Scenes 0 and 1 share the image from its URL. The listener only logs, so this path
            // never answers the page.
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(response.getTitle());
            sp.setTitleUrl(response.getTitleUrl());
            sp.setText(response.getText());
            sp.setSite(response.getSite());
            sp.setSiteUrl(response.getSiteUrl());
            sp.setShareType(Platform.SHARE_IMAGE);
            share_platform.setPlatformActionListener(new PlatformActionListener() {
                public void onError(Platform platform, int action, Throwable error) {
                    Log.e("按平台分享失败",error.getMessage());
                }
                public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                    Log.e("按平台分享成功",String.valueOf(data));
                }
                public void onCancel(Platform platform, int action) {
                    Log.e("按平台分享取消",platform.getName());
                }
            });
            sp.setImageUrl(response.getImageUrl());

            share_platform.share(sp);
        }

    }

    /**
     * Builds the one-key share panel from the page's JSON. Without a title link, a background
     * thread downloads the image to t.jpg, shows the panel with that local path and returns early,
     * so no result callback or analytics hook is attached. With a link, the URL, site and
     * callbacks are set and the panel opens at once.
     */
    private void shareInfo(String data) {
        ShareResponse response = GsonUtil.GsonToBean(data,ShareResponse.class);
        if (response == null) {
            ToastUtil.toastShort("参数错误");
            return;
        }
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setSilent(true);

        // 标题
        oks.setTitle(response.getTitle());
        // 标题链接
        oks.setTitleUrl(response.getTitleUrl());
        // 分享文本
        oks.setText(response.getText());
        oks.setImageUrl(response.getImageUrl());
        if (TextUtils.isEmpty(response.getTitleUrl())){
            // 无链接时先把图片下载到本地再分享
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        File cachedImage = Glide.with(MainWebActivity.this).asFile().load(response.getImageUrl()).submit().get();
                        File shareImage = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/t.jpg");

                        FileUtil.copyFile(cachedImage,shareImage);
                        oks.setImagePath(shareImage.getAbsolutePath());
                        oks.show(MainWebActivity.this);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            return;
        }
        oks.setUrl(response.getUrl());
        // 评论
        oks.setComment("");
        // 网站名称
        oks.setSite(response.getSite());
        // 网站地址
        oks.setSiteUrl(response.getSiteUrl());
        // Completion replies "1"; an error or a cancel replies "0", and an error also shows a
        // toast.
        oks.setCallback( new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                if (mNativerCameraFunction != null) {
                    mNativerCameraFunction.onCallBack("1");
                }
            }

            public void onError(Platform platform, int action, Throwable error) {
                ToastUtil.toastLong("0");
                if (mNativerCameraFunction != null) {
                    mNativerCameraFunction.onCallBack("0");
                }
            }

            public void onCancel(Platform platform, int action) {
                if (mNativerCameraFunction != null) {
                    mNativerCameraFunction.onCallBack("0");
                }
            }
        });
        // Before each platform share, a "click_share" analytics event is sent. share_content is
        // the page's content when given; otherwise it is a label chosen by which of three address
        // patterns the share URL matches, and it is left out when none match. share_object_id
        // takes the "id" query values of the share URL, and belong_page takes the current title.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                try {
                    String share_content_str = response.getContent();
                    String share_url = response.getUrl() == null ? "" : response.getUrl();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("job_number", SPUtil.getInstence().getString("id_no", ""));
                    if (!TextUtils.isEmpty(share_content_str)) {
                        jsonObject.put("share_content", share_content_str);
                    } else if (share_url.indexOf("partner-a.example") != -1) {
                        jsonObject.put("share_content", "好啦");
                    } else if (share_url.matches("^http(s?)://fna(test)?\\.company.example.*")) {
                        jsonObject.put("share_content", "需求分析");
                    } else if (share_url.matches("^https://play(-t)?\\.partner-b.example/.*")) {
                        jsonObject.put("share_content", "真话保险");
                    }
                    jsonObject.put("share_type", platform.getName());
                    if (!TextUtils.isEmpty(share_url))
                        jsonObject.put("share_object_id", getQueryParams(share_url).get("id"));
                    else
                        jsonObject.put("share_object_id", "");
                    jsonObject.put("share_object_name", response.getTitle());
                    jsonObject.put("share_object_type", "");
                    jsonObject.put("belong_page", tv_title.getText());
                    SensorsDataAPI.sharedInstance().track("click_share", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // 启动分享GUI

        oks.show(this);
    }

    /**
     * Asks the page for its share data through "getActivityId" and passes the reply straight to
     * shareInfo.
     */
    final void showShare() {
        webView.callHandler("getActivityId", "", new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
               shareInfo(data);
            }
        });

    }
    /**
     * Needs camera and storage write. On a grant, it stores the callback and opens the multi
     * picker directly, without the source sheet. A denial uses the shared prompt with a fixed
     * message.
     */
    private void PermissionCameraForMulti(CallBackFunction function, int type) {
        rxPermissions
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        mNativerCameraFunction = function;
                        openAlbumMulti(type);
                    } else {
                        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
                        if (dialog == null) {
                            dialog = new UpGradeDialog(MainWebActivity.this);
                        }
                        if (dialog.isShowing()) {
                            return;
                        }
                        dialog.setMessage("您未授权相机和文件读写权限,请在权限管理中开启");
                        dialog.setOKText("允许");
                        dialog.setCancelText("取消");
                        dialog.addSubmitListener(() -> {
                            if (showRationale) {
                                PermissionCameraForMulti(function, type);
                            } else {
                                Uri packageURI = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                startActivity(intent);
                            }
                            return true;
                        });
                        dialog.addCancelListener(() -> {
                            dialog.dismiss();
                            return true;
                        });
                        dialog.show();
                    }
                });

    }

    /**
     * Needs camera and storage write. On a grant, it stores the callback and shows the source
     * sheet for the type: 0, 1 or 2, as described for takePicture. A denial uses the shared
     * prompt, with a retry or the settings page behind its OK button.
     */
    private void PermissionCamera(CallBackFunction function, int type) {
        rxPermissions
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) { // Always true pre-M
                        mNativerCameraFunction = function;
                        showChoseDialog(type);
                        // Set after the sheet is shown, so showChoseDialog sees false on this
                        // request and true on any request until the sheet is dismissed.
                        alertShowing = true;
                    } else {
                        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
                        if (dialog == null) {
                            dialog = new UpGradeDialog(MainWebActivity.this);
                        }
                        if (dialog.isShowing()) {
                            return;
                        }
                        dialog.setMessage("您未授权相机和文件读写权限,请在权限管理中开启");
                        dialog.setOKText("允许");
                        dialog.setCancelText("取消");
                        dialog.addSubmitListener(() -> {
                            if (showRationale) {
                                PermissionCamera(function, type);
                            } else {
                                Uri packageURI = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                startActivity(intent);
                            }
                            return true;
                        });
                        dialog.addCancelListener(() -> {
                            dialog.dismiss();
                            return true;
                        });
                        dialog.show();
                    }

                });
    }


    /**
     * Position 0 takes a photo of the given type and position 1 picks from the album; cancel and
     * other positions do nothing. Returns early while a sheet is already up.
     */
    private void showChoseDialog(final int type) {
        if (alertShowing) {
            return;
        }
        alertView = new AlertView("请选择", null, "取消", null, new String[]
                {"拍照", "从相册中选择"}, this,
                AlertView.Style.ActionSheet, new OnItemClickListener() {
            public void onItemClick(Object o, int position) {
                alertView.dismiss();
                switch (position) {
                    case 0:
                        takePicture(type);
                        break;
                    case 1:
                        openAlbum(type);
                        break;
                    default:
                        break;
                }
            }
        });
        alertView.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                alertShowing = false;
            }
        });
        alertView.setCancelable(true);
        alertView.show();
    }

    private void openAlbumMulti(int type) {
        // Single-use multi-select picker with up to eight images and no camera entry;
        // onActivityResult reads the chosen paths under "result".
        ISListConfig config = new ISListConfig.Builder()
                // 多选
                .multiSelect(true)
                // 不记住上次选中记录
                .rememberSelected(false)
                // 状态栏颜色
                .statusBarColor(Color.parseColor("#E51937"))
                // TitleBar背景色
                .titleBgColor(Color.parseColor("#E51937"))
                // 不显示相机
                .needCamera(false)
                // 最大选择图片数量
                .maxNum(8)
                .build();

        // 跳转到图片选择器
        ISNav.getInstance().toListActivity(this, config, PICK_MULTI_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Opens the system image picker. Type 2 uses 201, so the pick is cropped; every other type
     * uses 200 and is encoded as picked.
     */
    public void openAlbum(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, requestCode
                ==2 ?PICK_SQUARE_IMAGE_ACTIVITY_REQUEST_CODE
                :PICK_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * 开启相机获取图片
     * 参数 requestCode 为拍照类型：0 自定义相机，1 系统相机，2 系统相机并裁剪
     */
    public void takePicture(int requestCode) {
        // Creates the Pictures directory when missing and passes it with a "<millis>.jpg" name as
        // the "path" and "name" extras. The in-app camera's result is read back from its "path"
        // extra. Types 1 and 2 instead insert a media store row named with a yyyyMMddHHmmss
        // timestamp; the system camera writes into that row's uri, which takePhotoPath keeps for
        // the result.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "");
            if (!file.exists())
                file.mkdirs();
            String name = System.currentTimeMillis() + ".jpg";
            //create intent with CAPTURE ACTION
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A type other than 0, 1 or 2 starts no activity, so the page gets no reply.
            if (requestCode == 0) {
                captureIntent = new Intent(this, CameraActivity.class);
            } else if (requestCode == 1) {
                captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            }
            else if (requestCode == 2) {
                captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            }
            String path = file.getAbsolutePath();
            if (!TextUtils.isEmpty(path))
                captureIntent.putExtra("path", path);
            if (!TextUtils.isEmpty(name))
                captureIntent.putExtra("name", name);

            if (requestCode == 0)
                startActivityForResult(captureIntent, CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE);
            else if (requestCode == 1) {

                ContentValues values = new ContentValues();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String nowTime = format.format(new Date());
                values.put(MediaStore.Images.Media.DISPLAY_NAME, nowTime);
                values.put(MediaStore.Images.Media.TITLE, nowTime);
                values.put(MediaStore.Images.Media.DESCRIPTION, nowTime);
                values.put(MediaStore.Images.Media.PICASA_ID, nowTime);

                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoPath = getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values));

                startActivityForResult(captureIntent, CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE);
            }
            else if (requestCode == 2) {

                ContentValues values = new ContentValues();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String nowTime = format.format(new Date());
                values.put(MediaStore.Images.Media.DISPLAY_NAME, nowTime);
                values.put(MediaStore.Images.Media.TITLE, nowTime);
                values.put(MediaStore.Images.Media.DESCRIPTION, nowTime);
                values.put(MediaStore.Images.Media.PICASA_ID, nowTime);

                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoPath = getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values));

                startActivityForResult(captureIntent, CAPTURE_SQUARE_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        } else {
            // Without mounted external storage this is only logged, and the page gets no reply.
            LogUtil.e("请确认已经插入SD卡");
        }
    }
    /**
     * Codes of the web view's own video and file choosers; their results are handed back to the
     * web view.
     */
    private static final int VIDEO_REQUEST_CODE = 10001;
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Media store uri that the system camera wrote into; read back by the capture results.
     */
    Uri takePhotoPath;

    /**
     * Only RESULT_OK results are processed, and cancelled ones give the page no reply. File
     * chooser results are the exception: they always go back to the web view, so its chooser also
     * hears about a cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras;
            String filePath;
            switch (requestCode) {
                case CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE:  //拍照获取图片
                    // The in-app camera reports the saved file under the "path" extra.
                    extras = data.getExtras();
                    filePath = extras.getString("path");
                    LogUtil.i("拍照获取图片路径，path=" + filePath);
                    try {
                        createBase64StrAndSendMsg(this, filePath, CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE);
                    } catch (IOException e) {
                        ToastUtil.toastShort("读取图片失败 ");
                        e.printStackTrace();
                    }
                    break;
                case CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE: {
                    try {
                        // Looks up the file path of the media store row and encodes it. It is sent
                        // with code 100, which the handler answers exactly like 101.
                        createBase64StrAndSendMsg(this, getImagePath(takePhotoPath), CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE);
                    } catch (IOException e) {
                        ToastUtil.toastShort("读取图片失败 ");
                        e.printStackTrace();
                    }
                    break;
                }
                case CAPTURE_SQUARE_IMAGE_ACTIVITY_REQUEST_CODE: {
                    // A square capture goes to the crop screen first; the crop result then sends
                    // the picture.
                    crop(takePhotoPath);
                    break;
                }

                case PICK_SQUARE_IMAGE_ACTIVITY_REQUEST_CODE: {
                    // The picked picture is cropped from its own uri; a new media store row is
                    // also inserted and kept in takePhotoPath.
                    Uri newUri = data.getData();
                    if (newUri != null) {
                        ContentValues values = new ContentValues();
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                        String nowTime = format.format(new Date());
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, nowTime);
                        values.put(MediaStore.Images.Media.TITLE, nowTime);
                        values.put(MediaStore.Images.Media.DESCRIPTION, nowTime);
                        values.put(MediaStore.Images.Media.PICASA_ID, nowTime);

                        takePhotoPath = getContentResolver()
                                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        values);
                        crop(newUri);
                    } else {
                        LogUtil.i("从相册获取图片失败");
                    }
                    break;
                }
                case PICK_IMAGE_ACTIVITY_REQUEST_CODE: {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        // The content uri is resolved to a file path before compression.
                        mAlbumFilePath = FileUtils.getRealPathFromURI(this, imageUri);
                        LogUtil.i("相册获取路径，path=" + mAlbumFilePath);
                        try {
                            createBase64StrAndSendMsg(this, mAlbumFilePath, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
                        } catch (IOException e) {
                            ToastUtil.toastShort("读取图片失败 ");
                            e.printStackTrace();
                        }
                    } else
                        LogUtil.i("从相册获取图片失败");
                    break;
                }
                case PICK_MULTI_IMAGE_ACTIVITY_REQUEST_CODE: {
                    // The picker returns paths under "result". They are joined with commas, so
                    // ["/a.jpg","/b.jpg"] becomes "/a.jpg,/b.jpg", which
                    // createBase64StrAndSendMsgForMulti splits again. An empty or missing list is
                    // only logged.
                    ArrayList<String> pathList = data.getStringArrayListExtra("result");
                    if (pathList != null && pathList.size() > 0) {
                        String imagePaths = "";
                        for (int i = 0; i < pathList.size(); i++) {
                            String selectedPath = pathList.get(i);
                            if (i == 0)
                                imagePaths = selectedPath;
                            else
                                imagePaths += "," + selectedPath;
                        }
                        LogUtil.i("相册获取路径，pathList=" + imagePaths);
                        try {
                            createBase64StrAndSendMsgForMulti(this, imagePaths, PICK_MULTI_IMAGE_ACTIVITY_REQUEST_CODE);
                        } catch (IOException e) {
                            ToastUtil.toastShort("读取图片失败 ");
                            e.printStackTrace();
                        }
                    } else
                        LogUtil.i("多选获取图片信息失败!");
                    break;
                }
                case CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    // The crop output is read from destination and encoded without compression,
                    // then sent with code 101.
                    createBaseImgAndSendMsg(destination.getPath(), CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE);
                    break;
                case VIDEO_REQUEST_CODE:
                    webView.onChooseFileResult(requestCode, resultCode, data);
                    break;
                case FILE_CHOOSER_RESULT_CODE://文件选择
                    webView.onChooseFileResult(requestCode, resultCode, data);
                    break;
                default:
                    break;
            }
        }else{
            if (requestCode==FILE_CHOOSER_RESULT_CODE){
                webView.onChooseFileResult(requestCode,resultCode,data);
            }
        }
    }

    /**
     * Queries the DATA column for the uri and returns the first row's value, or null when no row
     * comes back. The cursor is closed before returning.
     */
    private String getImagePath(Uri uri) {
        String imagePath;
        ContentResolver resolver = getContentResolver();
        String[] columns = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = resolver.query(uri, columns, null, null, null);
        if (cursor.moveToNext()) {
            imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        } else {
            imagePath = null;
        }
        cursor.close();
        return imagePath;
    }

    /**
     * Decodes and encodes on a new thread after clearing base64_image. A message is sent only for
     * a non-empty result, so a failed decode leaves the page without a reply.
     */
    private void createBaseImgAndSendMsg(final String srcPath, final int sendmsgId) {
        new Thread() {
            @Override
            public void run() {
                base64_image = "";
                Bitmap bitmap = ImageUtil.getImageForConcurrent(srcPath);
                base64_image = ImageUtil.bitmaptoString(bitmap);
                if (!TextUtils.isEmpty(base64_image)) {
                    handler.sendEmptyMessage(sendmsgId);
                }
            }
        }.start();
    }

    /**
     * Same as the path version but starts from a ready bitmap, and does not clear base64_image
     * first.
     */
    private void createBaseImgAndSendMsg(final Bitmap bitmap, final int sendmsgId) {
        new Thread() {
            @Override
            public void run() {
                base64_image = ImageUtil.bitmaptoString(bitmap);
                if (!TextUtils.isEmpty(base64_image)) {
                    handler.sendEmptyMessage(sendmsgId);
                }
            }
        }.start();
    }

    /**
     * 将目标路径中的图片，做压缩处理后转换为base64的string, 并发送消息
     *
     * @param context
     * @param filePath
     * @throws IOException
     */
    private void createBase64StrAndSendMsg(Context context, String filePath, final int sendmsgId) throws IOException {
        // Compresses the picture into the Pictures directory within the given size, width and
        // height limits, then encodes the compressed file. An error is only printed, and the page
        // gets no reply.
        File file = new File(filePath);
        Luban.compress(file, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))
                .setMaxSize(300)
                .setMaxHeight(1200)
                .setMaxWidth(800)
                .putGear(4)
                .asObservable()
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        LogUtil.i(file.getAbsolutePath());
                        Bitmap bitmap = ImageUtil.getImageForConcurrent(file.getAbsolutePath());
                        base64_image = ImageUtil.bitmaptoString(bitmap);
                        if (!TextUtils.isEmpty(base64_image)) {
                            handler.sendEmptyMessage(sendmsgId);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 将多张图片（逗号分隔的路径），做压缩处理后转换为base64的string列表, 并发送消息
     *
     * @param context
     * @param filePath
     * @throws IOException
     */
    private void createBase64StrAndSendMsgForMulti(Context context, final String filePath, final int sendmsgId) throws IOException {
        // Starts one compression per comma-separated path and collects the encoded results. The
        // message goes out only when the list size equals the path count: with three paths, it is
        // sent after the third image is encoded. A failed compression or an empty encoding keeps
        // the count short, so no message is sent.
        String[] splits = filePath.split(",");
        final List<String> base64ImageList = new ArrayList<String>();
        for (int i = 0; i < splits.length; i++) {
            Luban.compress(new File(splits[i]), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))
                    .setMaxSize(500)
                    .putGear(4)
                    .asObservable()
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) throws Exception {
                            LogUtil.i(file.getAbsolutePath());
                            Bitmap bitmap = ImageUtil.getImageForConcurrent(file.getAbsolutePath());
                            String baseImageStr = ImageUtil.bitmaptoString(bitmap);
                            if (!TextUtils.isEmpty(baseImageStr)) {
                                base64ImageList.add(baseImageStr);
                                if (splits.length == base64ImageList.size()) {
                                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                    base64_image = gson.toJson(base64ImageList);
                                    handler.sendEmptyMessage(sendmsgId);
                                }
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        }

    }

    /**
     * Asks the page's backBtn() first. "true" means the page handled the back step itself;
     * anything else, including "null" when the function does not exist, runs the native step.
     */
    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("backBtn()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //此处为 js 返回的结果
                    if (!TextUtils.equals("true",value))
                        backBtnEvent();
                }
            });
        } else {
            backBtnEvent();
        }
    }

    /**
     * The product list page closes straight away. Elsewhere the web view goes back one page when
     * it has history, and the screen closes when it has none.
     */
    private void backBtnEvent() {
        if ("产品列表".equals(tv_title.getText().toString())) {
            finish();
        } else {
            if (webView.canGoBack())
                webView.goBack();
            else
                finish();
        }
    }

    /**
     * Shows the error panel and switches back to the colored status bar and the first title bar,
     * even on pages that used the second one, with a network-error title.
     */
    @Override
    public void onError() {
        //加载失败
        layout_error.setVisibility(View.VISIBLE);
        mImmersionBar.fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();
        rlTitleBar.setVisibility(View.VISIBLE);
        rlTitleBar2.setVisibility(View.GONE);
        tv_title.setText("网络异常");
        LogUtil.e("url:" + webView.getUrl());
    }

    @Override
    public void onNormal(String title) {
        // A page with no title, or whose title contains URLHEAD_IP, gets an empty title, so the
        // address never shows in its place. A title containing "mapp-web" is cleared as well. The
        // signing-success title resets Constants.ECONTRACT_SHOW.
        String currentUrl = webView.getUrl();
        LogUtil.i("url:" + currentUrl);
        if (TextUtils.isEmpty(webView.getTitle()) || title.contains(HttpUrl.URLHEAD_IP))
            title = "";
        if (TextUtils.equals("签订成功",title)
                && Constants.ECONTRACT_SHOW) {
            Constants.ECONTRACT_SHOW = false;
        }
        layout_error.setVisibility(View.GONE);
        title =
                (TextUtils.isEmpty(title)
                        || title.contains("mapp-web"))
                ? "" : title;
        tv_title.setText(title);
        controlTitleBar(currentUrl);
    }

    /**
     * 根据正常显示的页面的url，控制titleBar的显示状态
     * @param url
     */
    private void controlTitleBar(String url) {
        // Order matters here. The share button and the right text are set first; showSpeechCraft
        // can then hide share again on the speech list. Last comes the bar: hidden for
        // isTitleBarHide pages, and otherwise shown, except on MINE_POINT pages, which keep the
        // second bar.
        url = TextUtils.isEmpty(url)?"":url;
        if (showShareButton(url))
            tvShare.setVisibility(View.VISIBLE);
        else
            tvShare.setVisibility(View.GONE);
        showTvRight(url);
        showSpeechCraft(url);
        if (isTitleBarHide(url)){
            rlTitleBar.setVisibility(View.GONE);
            rlTitleBar2.setVisibility(View.GONE);
        }else{

            if (!url.contains(HttpUrl.MINE_POINT)){
                rlTitleBar.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Resets the three right-side controls, shows close only with history outside the speech list,
     * and applies the address rules. It then asks the page's "topBarRightButton"; that answer
     * arrives later and overrides the address rules.
     */
    @Override
    public void onPageFinish(boolean canGoBack) {
        String url = webView.getUrl();
        tvShare.setVisibility(View.GONE);
        tvRight.setVisibility(View.GONE);
        tvMenu.setVisibility(View.GONE);
        url = url == null ? "" :url;
        tv_close.setVisibility(canGoBack
                && !url.contains("speechcraft/list")
                ? View.VISIBLE
                : View.GONE);
        if (showShareButton(url))
            tvShare.setVisibility(View.VISIBLE);
        else
            tvShare.setVisibility(View.GONE);
        showTvRight(url);
        webView.callHandler("topBarRightButton", "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                try {
                    topRightClick(data);
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Expects JSON such as {"type":"menu","text":"","visible":true,"closeVisible":false}, which
     * shows only the menu button and hides close. A missing type, text or visible key throws
     * before anything changes. closeVisible can only hide the close button, never show it, and a
     * missing closeVisible throws after the other changes have been applied.
     */
    private void topRightClick(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        String type = jsonObject.getString("type");
        String text = jsonObject.getString("text");
        boolean visible = jsonObject.getBoolean("visible");

        tvShare.setVisibility(View.GONE);
        tvRight.setVisibility(View.GONE);
        tvMenu.setVisibility(View.GONE);
        if (visible) {
            if ("share".equals(type)) {
                tvShare.setVisibility(View.VISIBLE);
            } else if ("text".equals(type)) {
                tvRight.setVisibility(View.VISIBLE);
            } else if ("menu".equals(type)) {
                tvMenu.setVisibility(View.VISIBLE);
            }
        }
        tvRight.setText(text);
        if (!jsonObject.getBoolean("closeVisible")) {
            tv_close.setVisibility(View.GONE);
        }
    }

    /**
     * The speech list page shows the post button and hides share; every other page hides the post
     * button.
     */
    private void showSpeechCraft(String url) {
        if (url.indexOf("speechcraft/list") > -1) {
            tvPost.setVisibility(View.VISIBLE);
            tvShare.setVisibility(View.GONE);
        }else{
            tvPost.setVisibility(View.GONE);
        }
    }

    /**
     * "user/functionList" is checked first and shows the edit text; a claim address shows the done
     * text; any other address hides the button.
     */
    private void showTvRight(String url) {
        if (url.indexOf("user/functionList") > -1){
            tvRight.setText("编辑");
            tvRight.setVisibility(View.VISIBLE);
        }
        else if (url.indexOf("?claimRightButton=true") > -1){
            tvRight.setText("完成");
            tvRight.setVisibility(View.VISIBLE);
        }else{
            tvRight.setVisibility(View.GONE);
        }
    }

    /**
     * True when the address contains any of the five markers; a query with "share=true", for
     * example, matches.
     */
    private boolean showShareButton(String url) {
        boolean result = false;
        final String[] shareUrls = {
            "/toViwActivity",
            "/agent/share",
            "suggest/proPageView",
            "suggest/oneSuggest",
            "share=true"
        };
        for(String shareUrl:shareUrls){
            if (url.contains(shareUrl)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Toggles on the current orientation. From portrait it hides the web view and title bar, goes
     * full screen, keeps the screen on and turns to sensor landscape. From landscape it undoes
     * each step and returns to portrait.
     */
    @Override
    public void fullScreen() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = false;
            webView.setVisibility(View.GONE);
            rlTitleBar.setVisibility(View.GONE);
            mImmersionBar.fitsSystemWindows(false)
                    .transparentStatusBar()
                    .init();
            WindowManager.LayoutParams attrs = getWindow()
                    .getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            isPortrait = true;
            mImmersionBar.fitsSystemWindows(true)
                    .statusBarColor(R.color.colorPrimary)
                    .init();
            webView.setVisibility(View.VISIBLE);
            rlTitleBar.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams attrs = getWindow()
                    .getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }

    @Override
    protected void onResume() {
        // The web view resumes before the activity itself does, and onPause pauses it before the
        // activity pauses.
        webView.onResume();
        super.onResume();
        if (!isPortrait){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate finished the screen for want of a url.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
        try {
            // Releases the shared microphone stream; any error while releasing is ignored.
            MyMicrophoneInputStream.releaseAudio();

        } catch (Exception e) {

        }
    }

    /**
     * Equal aspects are replaced before cropping, so the default 1:1 becomes 1000:1001. The crop
     * writes a 300 by 300 JPEG (by default) to destination instead of returning data, and
     * onActivityResult reads it from there.
     */
    private void crop(Uri uri) {
        //裁剪照片
        if (aspectX-aspectY==0) {
            aspectX = 1000;
            aspectY = 1001;
        }
        Intent intentCrop = new Intent("com.android.camera.action.CROP");
        intentCrop.setDataAndType(uri, "image/*");
        intentCrop.putExtra("crop", "true");
        intentCrop.putExtra("aspectX", aspectX);
        intentCrop.putExtra("aspectY", aspectY);
        intentCrop.putExtra("outputX", outputX);
        intentCrop.putExtra("outputY", outputY);
        File croppedFile = new File(getExternalCacheDir(),"cropped.jpg");// 设置输出文件路径
        if (!croppedFile.exists()) {
            try {
                croppedFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only the first crop sets destination, so every crop writes to the same cropped.jpg.
        if(destination==null)
            destination = Uri.fromFile(croppedFile);
        intentCrop.putExtra(MediaStore.EXTRA_OUTPUT, destination);
        intentCrop.putExtra("outputFormat", "JPEG");
        intentCrop.putExtra("noFaceDetection", true);
        intentCrop.putExtra("return-data", false);
        startActivityForResult(intentCrop, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    @JavascriptInterface
    public void getUserInfoV2(String callbackId) {
        LoginResponse.InfoBean loginUserInfo = (LoginResponse.InfoBean) ACache.get(getApplication()).getAsObject("user_info");
        if(this.url!=null){
            if(this.url.contains(HttpUrl.URL_GO_CLAUSE)||this.url.contains(HttpUrl.URL_GO_PRIVATE_CLAUSE)){//条款，隐私条款
                LoginResponse userInfo = new LoginResponse();
                loginUserInfo = userInfo.new InfoBean();
            }
        }
        if (loginUserInfo == null) {
            ActyUtil.startActivity(this, LoginActivity.class);
            finish();
            return;
        }
        try {
            loginUserInfo.setMacAddress(DeviceUtils.getMac(this));
        } catch (Exception e) {
            loginUserInfo.setMacAddress("02:00:00:00:00:00");
        }
        ergoAndroid.callback(callbackId, GsonUtil.GsonString(loginUserInfo));


    }

    @JavascriptInterface
    public void getVersionId(String callbackId) {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            String version = packInfo.versionName;
            ergoAndroid.callback(callbackId, version);
        } catch (Exception e) {
        }
    }
    /**
     * Splits the text after the first "?" on "&" and "=", URL-decodes keys and values, and
     * collects repeated keys in order. "p?id=7&id=8&x" gives id → [7, 8] and x → [""]; an address
     * with no query gives an empty map.
     */
    public Map<String, List<String>> getQueryParams(String url) {
        try {
            Map<String, List<String>> params = new HashMap<String, List<String>>();
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    String[] pair = param.split("=");
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }

                    List<String> values = params.get(key);
                    if (values == null) {
                        values = new ArrayList<String>();
                        params.put(key, values);
                    }
                    values.add(value);
                }
            }

            return params;
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 support is guaranteed on every Java platform, so this branch is not reached in
            // practice.
            throw new AssertionError(ex);
        }
    }

    @JavascriptInterface
    public String getMultiPhoto() {
        return base64_image;
    }

}
