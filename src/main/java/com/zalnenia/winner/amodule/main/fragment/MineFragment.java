/*
 * Drives the personal-centre tab of the main screen. It fills the profile header from the cached
 * login info, shows or hides menu entries by the stored branch type, and turns most taps into a
 * MainWebActivity launch whose URL carries the stored account code. Tapping the avatar starts an
 * image flow: a permission request, then an action sheet, then the custom camera, the system
 * camera or the gallery. Gallery and system-camera images then go through the system crop screen.
 * A worker thread turns the image into base64 and a Handler message hands that string to the
 * callback given to PermissionCamera, which refreshes and uploads the avatar. The fields
 * takePhotoPath, base64_image and mNativerCameraFunction carry state between these steps. Red-dot
 * hints can be queued with showPoint and are drawn by checkShowPoint.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belnelia.takephoto.activity.CameraActivity;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.activity.LoginActivity;
import com.zalnenia.winner.amodule.account.activity.VerifyBindActivity;
import com.zalnenia.winner.amodule.account.bean.LoginResponse;
import com.zalnenia.winner.amodule.main.activity.MainActivity;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.libs.base.BaseFrag;
import com.libs.http.HttpStringResponseWithBar;
import com.libs.http.HttpUtil;
import com.libs.utils.ACache;
import com.libs.utils.ActyUtil;
import com.libs.utils.AppUtil;
import com.libs.utils.FileUtils;
import com.libs.utils.ImageUtil;
import com.libs.views.ZCommDlg;
import com.libs.views.ZDlg;
import com.libs.views.ZIconExplainView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class MineFragment extends BaseFrag implements View.OnClickListener {
    /**
     * The MediaStore row that takePicture inserts for the system camera. The camera writes the
     * full photo into it, and onActivityResult passes this Uri to crop, so it has to hold its
     * value until that result comes back.
     */
    Uri takePhotoPath;
    /**
     * 自定义相机拍照返回码
     */
    public static final int CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * 系统相机拍照返回码
     */
    public static final int CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE = 101;
    /**
     * 相册获取图片
     */
    public static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;


    private static final String TAG = "MineFragment";

    // 裁剪后返回
    private static final int PHOTO_REQUEST_CUT = 3;

    /**
     * Kept as a field so the permission-denied dialog can close the sheet when that dialog is
     * cancelled or dismissed.
     */
    AlertView alertView;
    private View rootView;

    private ImageView iv_photo;
    //草稿箱
    private ZIconExplainView ziev_draft;
    //密码修改
    private ZIconExplainView ziev_changepassword;
    //v名片
    private ZIconExplainView ziev_vcard;
    //退出
    private TextView ziev_exit;
    // 保单查询
    private ZIconExplainView ziev_history;
    //我的业绩
    private ZIconExplainView ziev_achieve;
    //我的佣金
    private ZIconExplainView ziev_commission;
    //活动
    private ZIconExplainView ziev_activity;

    private TextView tv_name;
    private TextView tv_agent;
    private TextView tv_phone;
    private RxPermissions rxPermissions;
    /**
     * Stops showChoseDialog from opening a second sheet. PermissionCamera sets it to true right
     * after the sheet opens, and only the sheet's dismiss listener sets it back to false.
     */
    boolean alertShowing = false;

    private View viewVCard, viewVCardBottom;
    private LinearLayout llAgentInfo;
    /**
     * A snapshot of the account code taken in onViewCreated. Some click handlers use this
     * snapshot, while others read user_account from SPUtil again on each tap.
     */
    private String agentCode;
    /**
     * Path of the last gallery pick, resolved in onActivityResult and only written to the log
     * there.
     */
    private String mAlbumFilePath;

    private View zievContract;//代理人合同
    private View zevMyVisit;//我的巡访
    private View zevApprove;//我的审批
    private View zevTalent;//我的推荐
    private View zevHonorCenter;//荣誉中心
    private View zevMyRecord;
    private View zevMyPoint;


    @Override
    public void initData() {

    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_main_mine;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Light status-bar icons over the primary colour, with toolBar pushed below the status
        // bar. onViewCreated assigns toolBar before it calls the superclass.
        mImmersionBar.statusBarDarkFont(false).titleBarMarginTop(toolBar).statusBarColor(R.color.colorPrimary).init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header on every resume from the user_info object cached at login. When
        // that cache is empty, the three text views keep their previous text.
        LoginResponse.InfoBean infoBean = (LoginResponse.InfoBean) ACache.get(getActivity()).getAsObject("user_info");
        if (infoBean != null) {
            tv_phone.setText(infoBean.getMobile1());
            tv_agent.setText(infoBean.getAgentcode());
            tv_name.setText(infoBean.getName());
            infoBean.getHeadUrl();
        }
        // Starts page tracking. onPause ends it under the same page name, so the two names have to
        // match.
        StatService.onPageStart(getActivity(), "个人中心");
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. Worker threads post here, and the callback then runs on that thread
     * rather than on the worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every case passes the current base64_image to the stored callback and does nothing
            // when no callback has been stored yet.
            switch (msg.what) {
                case CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE: {
                    if (mNativerCameraFunction != null) {
                        mNativerCameraFunction.onCallBack(base64_image);
                    }
                }
                break;
                case CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE: {
                    if (mNativerCameraFunction != null) {
                        mNativerCameraFunction.onCallBack(base64_image);
                    }
                }
                break;
                case PICK_IMAGE_ACTIVITY_REQUEST_CODE: {
                    if (mNativerCameraFunction != null) {
                        mNativerCameraFunction.onCallBack(base64_image);
                    }
                }
                break;
            }
        }
    };

    /**
     * Stored by PermissionCamera only once permission is granted. The handler feeds it the
     * finished base64 string.
     */
    private CallBackFunction mNativerCameraFunction;
    /**
     * Written by the worker threads and read by the handler. Each conversion first resets it to an
     * empty string, and a message is sent only when it ends up non-empty.
     */
    private String base64_image;
    private View toolBar;

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), "个人中心");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Looked up before the superclass call, so toolBar is already set when that call runs.
        toolBar = view.findViewById(R.id.tool_bar);
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Account code and branch type are read once here. The point and honour-centre lambdas
        // capture branchtype, so a later change in SPUtil only shows up once the view is created
        // again.
        agentCode = SPUtil.getInstence().getString("user_account", "");
        String branchtype = SPUtil.getInstence().getString("user_branchtype", "");

        zevApprove = view.findViewById(R.id.zev_approve);
        zevTalent = view.findViewById(R.id.zev_talent);
        //我的审批
        zevApprove.setOnClickListener(v -> {
            ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.MINE_APPROVE + "?approvalCode=" + SPUtil.getInstence().getString("user_account", ""));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        //我的推荐
        zevTalent.setOnClickListener(v -> {
            ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.RECOMMEND_TALENT + "?recommendType=1&recommendCode=" + SPUtil.getInstence().getString("user_account", ""));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Clears the red dot on this entry and on tab 3 of the host, then opens the page. The cast
        // requires the host activity to be MainActivity. The account code is appended to MINE_PEP
        // with no key of its own.
        view.findViewById(R.id.zev_my_pep).setOnClickListener(v -> {
            ZIconExplainView iconExplainView = (ZIconExplainView) v;
            iconExplainView.showPoint(false);
            ((MainActivity) getActivity()).hidePoint(3);
            ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.MINE_PEP + SPUtil.getInstence().getString("user_account", ""));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        zevMyPoint = view.findViewById(R.id.zev_point);
        zevMyPoint.setOnClickListener(v -> {
            // Example: account A1 with branch type 1 opens MINE_POINT +
            // "?agentCode=A1&branchType=1".
            ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.MINE_POINT + "?agentCode=" + SPUtil.getInstence().getString("user_account", "") + "&branchType=" + branchtype);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        //荣誉中心
        zevHonorCenter = view.findViewById(R.id.mine_honor_center);
        zevHonorCenter.setOnClickListener(v -> {
            // Uses the lowercase key agentcode and the agentCode snapshot, not a fresh read from
            // SPUtil.
            ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.MINE_HONOR_CENTER + "?agentcode=" + agentCode + "&branchType=" + branchtype);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        //我的巡访
        zevMyVisit = view.findViewById(R.id.zev_my_visit);
        // This entry and the ones below are all handled by the shared onClick switch, unlike the
        // lambdas above.
        zevMyVisit.setOnClickListener(this);

        viewVCardBottom = view.findViewById(R.id.view_vCard_bottom);
        viewVCard = view.findViewById(R.id.view_vCard);

        tv_agent = view.findViewById(R.id.mine_tv_agent);
        tv_phone = view.findViewById(R.id.mine_tv_phone);
        iv_photo = view.findViewById(R.id.mine_iv_photo);
        iv_photo.setOnClickListener(this);
        //草稿箱
        ziev_draft = view.findViewById(R.id.mine_ziev_draft);
        ziev_draft.setOnClickListener(this);
        //修改密码
        ziev_changepassword = view.findViewById(R.id.mine_ziev_password);
        ziev_changepassword.setOnClickListener(this);
        //v名片
        ziev_vcard = view.findViewById(R.id.mine_ziev_vcard);
        ziev_vcard.setOnClickListener(this);
        //退出登陆
        ziev_exit = view.findViewById(R.id.mine_ziev_exit);
        ziev_exit.setOnClickListener(this);
        // 保单查询历史
        ziev_history = view.findViewById(R.id.mine_ziev_history);
        ziev_history.setOnClickListener(this);
        // 我的业绩
        ziev_achieve = view.findViewById(R.id.mine_ziev_achieve);

        ziev_achieve.setOnClickListener(this);
        //我的佣金
        ziev_commission = view.findViewById(R.id.mine_ziev_commission);
        ziev_commission.setOnClickListener(this);
        //活动入口
        ziev_activity = view.findViewById(R.id.mine_ziev_activity);
        ziev_activity.setOnClickListener(this);
        tv_name = view.findViewById(R.id.mine_tv_name);

        //申请动态权限
        rxPermissions = RxPermissions.getInstance(getActivity().getApplicationContext());

        llAgentInfo = view.findViewById(R.id.ll_agent_info);
        llAgentInfo.setOnClickListener(this);
        zievContract = view.findViewById(R.id.mine_ziev_contract);
        zievContract.setOnClickListener(this);
        zevMyRecord = view.findViewById(R.id.zev_record);
        zevMyRecord.setOnClickListener(this);
        view.findViewById(R.id.zev_suggestion).setOnClickListener(this);
        view.findViewById(R.id.zev_honor).setOnClickListener(this);
        view.findViewById(R.id.zev_my_view).setOnClickListener(this);
        view.findViewById(R.id.zev_my_report).setOnClickListener(this);
        SPUtil.getInstence().getString("headImg", "");
        // The avatar URL carries the avatar_v counter as a query value, e.g. AVATAR_HEAD +
        // "A1?avatar=3". The avatar callback bumps that counter, so Glide sees a new URL and does
        // not reuse its cached image. On an error the bundled head icon is shown, cropped to a
        // circle like the loaded image.
        Glide.with(this).load(HttpUrl.AVATAR_HEAD + agentCode + "?avatar=" + SPUtil.getInstence().getInt("avatar_v", 0)).apply(new RequestOptions().dontAnimate().dontTransform().circleCrop().error(R.drawable.icon_head)).into(iv_photo);
        // Called after every view is found, because showViewByBranchType touches views from
        // several lookups. Red dots queued earlier are drawn last.
        showViewByBranchType(branchtype);
        checkShowPoint();
    }

    /**
     * 待显示提醒红点的控件id
     */
    private List<Integer> showPointList;

    /**
     * Shows the dot on each queued id found under rootView, then empties the queue so each request
     * is applied only once. A lookup that throws (id missing, wrong view type, or no root yet) is
     * skipped silently, and the list is cleared in every case.
     */
    public void checkShowPoint() {
        if (showPointList != null) {
            for (Integer id : showPointList) {
                try {
                    ZIconExplainView iconExplainView = rootView.findViewById(id);
                    iconExplainView.showPoint(true);
                } catch (Exception e) {
                }
            }
            showPointList.clear();
        }
    }

    /**
     * Only queues the id; nothing is drawn until checkShowPoint runs, which onViewCreated does. A
     * repeated id is stored again and shown again.
     */
    public void showPoint(int id) {
        try {
            if (showPointList == null) {
                showPointList = new ArrayList<>();
            }
            showPointList.add(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats the status bar as 25 dp and rounds up to whole pixels. For example, density 2.75
     * gives ceil(68.75) = 69.
     */
    private double getStatusBarHeight(Context context) {
        double density = context.getResources().getDisplayMetrics().density;
        return Math.ceil(25.0f * density);
    }

    /**
     * Branch type "1" reveals the commission, performance, honour-centre, approval, recommendation
     * and record entries. It also reveals the contract entry when Constants.IS_CONTRACT_USEFUL is
     * set. Any other value leaves these at the visibility set in the layout.
     */
    private void showViewByBranchType(String branchType) {
        if (TextUtils.equals("1", branchType)) {
            ziev_commission.setVisibility(View.VISIBLE);
            ziev_achieve.setVisibility(View.VISIBLE);
            zevHonorCenter.setVisibility(View.VISIBLE);
            zevApprove.setVisibility(View.VISIBLE);
            zevTalent.setVisibility(View.VISIBLE);
            zevMyRecord.setVisibility(View.VISIBLE);
            if (Constants.IS_CONTRACT_USEFUL) {
                zievContract.setVisibility(View.VISIBLE);
            }
        }

        // The points entry is shown for every branch type except "98", including the empty default
        // used when nothing was stored.
        if (!"98".equals(branchType)) {
            zevMyPoint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. The tracking call after the switch runs for every click,
        // including ids that fall through to default.
        switch (view.getId()) {
            case R.id.mine_iv_photo: {
                // Type 1 makes takePicture use the system camera. The callback bumps avatar_v and
                // clears Glide's disk cache on its own thread, as Glide requires that off the main
                // thread. It clears the memory cache directly, shows the new image with rounded
                // corners, then uploads it.
                PermissionCamera(new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        if (!TextUtils.isEmpty(data)) {
                            SPUtil.getInstence().setInt("avatar_v", SPUtil.getInstence().getInt("avatar_v", 0) + 1);
                            new Thread(() -> Glide.get(getContext()).clearDiskCache()).start();
                            Glide.get(getContext()).clearMemory();
                            Bitmap bitmap = ImageUtil.base64ToBitmap(data, null, null);
                            if (bitmap != null) {
                                iv_photo.setImageBitmap(ImageUtil.makeRoundCorner(bitmap));
                            }
                        }
                        uploadImg(data);
                    }
                }, 1);
            }
            break;
            case R.id.mine_ziev_vcard: {
                StatService.onEvent(getActivity(), "mine-vCard", "我的v名片", 1);
                // Here the account code is a path segment rather than a query value.
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.URLHEAD_HTTP + "agent/vCard/" + SPUtil.getInstence().getString("user_account", ""));

            }
            break;
            case R.id.mine_ziev_draft: {
                StatService.onEvent(getActivity(), "mine-selectNoFinish", "我的草稿箱", 1);
                // clientType is "03" on tablets and "01" otherwise. The account code is appended
                // to JUMP_PERINSDRAFTS with no key, and the next parameters start with "&".
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.JUMP_PERINSDRAFTS + SPUtil.getInstence().getString("user_account", "") + "&platformType=01&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01"));

            }
            break;
            case R.id.mine_ziev_password:
                StatService.onEvent(getActivity(), "mine-changePwd", "修改密码", 1);

                ActyUtil.startActivity(getActivity(), VerifyBindActivity.class);
                break;

            case R.id.mine_ziev_history:
                StatService.onEvent(getActivity(), "mine-JoinOrder", "我的保单", 1);
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.JUMP_HISTORY + SPUtil.getInstence().getString("user_account", "") + "&platformType=01&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01"));

                break;
            case R.id.mine_ziev_activity: {
                StatService.onEvent(getActivity(), "mine-activity", "活动", 1);
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.JUPM_ACTIVITY + SPUtil.getInstence().getString("user_account", "") + "&platformType=01&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01"));
            }
            break;
            case R.id.mine_ziev_commission: {
                StatService.onEvent(getActivity(), "mine-Commission", "我的佣金", 1);
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.JUPM_COMMISSION + "?agentcode=" + SPUtil.getInstence().getString("user_account", "") + "&platformType=01&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01"));
            }
            break;
            case R.id.mine_ziev_achieve: {
                StatService.onEvent(getActivity(), "mine-PersonAchieve", "我的业绩", 1);
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.JUPM_PERSONACHIEVE + "?agentcode=" + SPUtil.getInstence().getString("user_account", "") + "&platformType=01&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01"));
            }
            break;
            case R.id.ll_agent_info: {
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.JUPM_AGENT_INFO + "?agentCode=" + SPUtil.getInstence().getString("user_account", ""));
            }
            break;
            case R.id.mine_ziev_contract: {
                // Asks the server where the contract is, then opens it in the web activity.
                // HttpStringResponseWithBar is given the "please wait" text.
                HttpUtil.get(HttpUrl.CONTRACT_VIEW + "?agentCode=" + SPUtil.getInstence().getString("user_account", ""), new HttpStringResponseWithBar(getActivity(), "请稍后") {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String url = jsonObject.getString("url");
                            // pdf合同通过网页查看器打开
                            if (TextUtils.indexOf(url, ".pdf") > -1) {
                                url = url.substring(0, url.indexOf("pdf/")) + "build/viewer.html?extra=" + url;
                                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", url);
                            } else {
                                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.URLHEAD_HTTP + url);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.toastLong("系统繁忙，请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {
                        super.onError(e, isOnCallback);
                    }
                });

            }
            break;
            case R.id.mine_ziev_exit: {
                ZCommDlg dlg = new ZCommDlg(getActivity());
                dlg.setTitle("提示");
                dlg.setMessage("确定注销登录吗?");
                dlg.addSubmitListener(() -> {
                    // Every activity tracked by ActyUtil is finished first, so only the login
                    // screen is left afterwards.
                    ActyUtil.finishAllActivity();
                    ActyUtil.startActivity(getActivity(), LoginActivity.class);
                    return true;
                });
                dlg.show();
            }
            break;
            case R.id.zev_record: {
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.MINE_RECORD + "?type=1" + "&agentCode=" + SPUtil.getInstence().getString("user_account", ""));
            }
            break;
            case R.id.zev_suggestion: {
                // The tablet check drives two parameters: clientType "03"/"01" and platformFlag
                // "pad"/"mobile".
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.SUGGESTION_MINE + "?agentNum=" + SPUtil.getInstence().getString("user_account", "") + "&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01") + "&platformFlag=" + (AppUtil.isPad(getActivity()) ? "pad" : "mobile"));
            }
            break;
            case R.id.zev_honor: {
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.BOOK_OF_HONOR + SPUtil.getInstence().getString("user_account", ""));
            }
            break;
            case R.id.zev_my_report: {
                // Uses the agentCode snapshot, like the my-view entry below.
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.MINE_MY_REPORT + "?agentCode=" + agentCode);
            }
            break;
            case R.id.zev_my_view: {
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.MINE_MY_VIEW + "?agentCode=" + agentCode);
            }
            break;
            case R.id.zev_my_visit: {
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.VISIT_MINE + "?agentCode=" + SPUtil.getInstence().getString("user_account", ""));
                break;
            }

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Sends the base64 image and the account code as body fields. Only an errorCode equal to the
     * string "200" counts as success. An empty body shows nothing, and a body that is not JSON or
     * has no errorCode is only logged.
     */
    private void uploadImg(String data) {
        RequestParams params = new RequestParams(HttpUrl.JUPM_AGENT_UPIMG);
        params.addBodyParameter("agentCode", SPUtil.getInstence().getString("user_account", ""));
        params.addBodyParameter("imgBase64", data);
        // The bar shows the load_more_text string while the request runs.
        HttpUtil.post(params, new HttpStringResponseWithBar(getActivity(), getString(R.string.load_more_text)) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String errorCode = jsonObject.getString("errorCode");
                        if ("200".equals(errorCode)) {
                            ToastUtil.toastShort("上传成功");
                        } else {
                            ToastUtil.toastShort("获取数据失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                super.onError(e, isOnCallback);
                ToastUtil.toastShort("获取数据失败");
            }
        });


    }

    /**
     * Asks for camera and external-storage write together, and granted is true only when both are
     * allowed. On success the callback is stored before the sheet opens, so later results reach
     * it. On refusal a non-cancelable dialog offers this app's system settings page, and
     * cancelling or dismissing it also closes any open sheet.
     */
    private void PermissionCamera(final CallBackFunction callback, final int type) {
        rxPermissions
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        mNativerCameraFunction = callback;
                        // 避免弹出多个选择框时造成的重叠问题
                        showChoseDialog(type);
                        alertShowing = true;
                    } else {
                        // 权限被拒绝，引导到设置页开启
                        ZCommDlg dlg = new ZCommDlg(getActivity());
                        dlg.setMessage("您未授权相机和文件读写权限,请在权限管理中开启");
                        dlg.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                            @Override
                            public boolean submit() {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                                        .parse("package:" + getActivity().getPackageName()));
                                startActivity(intent);
                                return true;
                            }
                        });
                        dlg.addCancelListener(new ZDlg.ZDialogCancelInterface() {
                            @Override
                            public boolean cancel() {
                                if (alertView != null && alertView.isShowing()) {
                                    alertView.dismiss();
                                }
                                return true;
                            }
                        });
                        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (alertView != null && alertView.isShowing()) {
                                    alertView.dismiss();
                                }
                            }
                        });
                        dlg.setCancelable(false);
                        dlg.show();
                    }
                });
    }

    /**
     * Returns at once while a sheet is already showing. Position 0 starts the camera of the given
     * type and position 1 opens the gallery. The dismiss listener sets alertShowing back to false
     * however the sheet closes.
     */
    private void showChoseDialog(final int type) {
        if (alertShowing) {
            return;
        }
        alertView = new AlertView("请选择", null, "取消", null, new String[]{"拍照", "从相册中选择"}, getActivity(),
                AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Dismissed before another activity starts, which also fires the listener that
                // resets alertShowing.
                alertView.dismiss();
                switch (position) {
                    case 0:
                        takePicture(type);
                        break;
                    case 1:
                        // 打开相册
                        openAlbum();
                        break;
                }
            }
        });
        alertView.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object object) {
                alertShowing = false;
            }
        });
        alertView.setCancelable(true);
        alertView.show();
    }

    /**
     * Picks any image type. The chosen Uri comes back in onActivityResult under
     * PICK_IMAGE_ACTIVITY_REQUEST_CODE and is cropped there.
     */
    public void openAlbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * 功能描述: 拍照
     */
    public void takePicture(int type) {
        // Needs mounted external storage. Otherwise it only logs, no activity starts and the
        // stored callback is never called.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 保存文件对象
            File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // 文件名称
            String fileName = System.currentTimeMillis() + ".jpg";
            // 默认打开系统摄像头
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 根据类型选择自定义相机或系统相机
            if (type == 0) {
                // Type 0 swaps in the custom CameraActivity. Its result returns a file path in the
                // extras, which onActivityResult reads.
                intent = new Intent(getActivity(), CameraActivity.class);
            } else if (type == 1) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            }
            String path = fileDir.getAbsolutePath();
            // 文件路径
            if (!TextUtils.isEmpty(path)) {
                intent.putExtra("path", path);
            }
            // 文件名称
            if (!TextUtils.isEmpty(fileName)) {
                intent.putExtra("name", fileName);
            }
            if (type == 0) {
                startActivityForResult(intent, CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE);
            } else if (type == 1) {
                // For the system camera, a MediaStore row named by the time as yyyyMMddHHmmss (14
                // digits) is inserted and passed as EXTRA_OUTPUT. The full photo is then written
                // into that row, which is why onActivityResult crops takePhotoPath instead of
                // reading the returned intent.
                ContentValues values = new ContentValues();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date();
                String filename = format.format(date);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                values.put(MediaStore.Images.Media.TITLE, filename);
                values.put(MediaStore.Images.Media.DESCRIPTION, filename);
                values.put(MediaStore.Images.Media.PICASA_ID, filename);
                takePhotoPath = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoPath); //指定路径
                startActivityForResult(intent, CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        } else {
            Log.e(TAG, "请确认已经插入SD卡");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop here, so no base64 is produced and the callback is not
        // called.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 系统相机拍照后裁剪
            case CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE: {
                // Needs the takePhotoPath set by takePicture before the camera started.
                crop(takePhotoPath);
            }
            break;

            // 自定义相机拍照
            case CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE: {
                // The custom camera's file is encoded directly, without the crop step, and the
                // handler is signalled with this same code.
                Bundle bundle = data.getExtras();
                String path = bundle.getString("path");
                Log.i(TAG, "拍照获取图片路径，path=" + path);
                createBaseImgAndSendMsg(path, CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE);
            }
            break;
            // 相册
            case PICK_IMAGE_ACTIVITY_REQUEST_CODE:
                // The gallery image is cropped from its content Uri. The resolved file path is
                // only logged.
                Uri selectedImage = data.getData();
                if (null != selectedImage) {
                    mAlbumFilePath = FileUtils.getRealPathFromURI(getActivity(), selectedImage);
                    Log.i(TAG, "相册获取路径，path=" + mAlbumFilePath);
                    crop(selectedImage);
                } else {
                    Log.i(TAG, "从相册获取图片失败");
                }
                break;
            // 裁剪后的图片转为base64并回调
            case PHOTO_REQUEST_CUT: {
                // Decoding and encoding run on a new thread. The crop may return a small bitmap in
                // the "data" extra. If it does not, the file that crop wrote to the external cache
                // is decoded instead.
                if (data != null) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Reset first, so a failed decode leaves the string empty and no
                                // message is posted.
                                base64_image = "";
                                Bitmap bitmap = data.getParcelableExtra("data");
                                if (bitmap == null) {
                                    bitmap =
                                            BitmapFactory.decodeStream(new FileInputStream(getActivity().getExternalCacheDir() + "/cropped.jpg"));
                                }
                                base64_image = ImageUtil.bitmaptoString(bitmap);
                                // Also stored as headImg. Success is signalled with the
                                // system-camera code, which the handler treats like the others.
                                SPUtil.getInstence().setString("headImg", base64_image);
                                if (!TextUtils.isEmpty(base64_image)) {
                                    handler.sendEmptyMessage(CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * 功能描述:获取图片路径
     *
     * @param uri
     * @return
     */
    private String getImagePath(Uri uri) {
        String imagePath = null;
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                null);
        if (cursor.moveToNext()) {
            imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        }
        cursor.close();
        return imagePath;
    }

    /**
     * 功能描述: 获取图片数据
     *
     * @param srcPath
     * @param sendmsgId
     */
    private void createBaseImgAndSendMsg(final String srcPath, final int sendmsgId) {
        new Thread() {
            @Override
            public void run() {
                base64_image = "";
                Bitmap bm = ImageUtil.getImageForConcurrent(srcPath);
                base64_image = ImageUtil.bitmaptoString(bm);
                if (!TextUtils.isEmpty(base64_image)) {
                    handler.sendEmptyMessage(sendmsgId);
                }

            }
        }.start();

    }

    /**
     * 调用系统的裁剪功能
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);     // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);    // 输出图片大小
        intent.putExtra("outputY", 250);
        // The same name the PHOTO_REQUEST_CUT branch decodes as its fallback, so the two must stay
        // in step. The file is created in advance when absent, and a failure to create it is only
        // logged.
        File file = new File(getActivity().getExternalCacheDir(), "cropped.jpg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)); //裁剪结果写入该文件
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", true);     // 返回裁剪后的bitmap
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }
}
