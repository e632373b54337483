/*
 * Shows a dialog in which a user signs in or out: it fetches the day's sign items for the device
 * position, then lets the user pick the daily item or one from a list. A pick runs a server
 * pre-check, a face liveness capture and the sign request, in that order. onCreate wires the
 * views, starts periodic location updates and asks for the list. The location listener and the
 * list request share latitude, longitude and SIGN_LIST_STATUS to decide when to ask again and when
 * to hide the spinner. The result appears either in an alert panel or as a fade into the success
 * panel with the points earned, and onStop stops the location updates.
 */
package com.zalnenia.winner.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cloudwalk.libproject.Bulider;
import cn.cloudwalk.libproject.LiveStartActivity;
import cn.cloudwalk.libproject.callback.ResultCallBack;
import cn.cloudwalk.libproject.util.Base64Util;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalnenia.winner.R;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.bean.SignItem;
import com.zalnenia.winner.bean.SignItemWrapper;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.utils.PhotoUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.zalnenia.winner.views.recyclerview.CommonAdapter;
import com.zalnenia.winner.views.recyclerview.ViewHolder;
import com.libs.http.HttpStringResponse;
import com.libs.http.HttpStringResponseWithMiniBar;
import com.libs.http.HttpUtil;
import com.libs.utils.GsonUtil;
import com.libs.views.ZDlg;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

public class SignDialog extends Dialog {

    /**
     * Spinner shown while the list or the first fix is awaited. It is created lazily in show() or
     * getSignList, so it is null until one of them runs.
     */
    private ProgressDialog waitingDialog;

    private AlertDialog.Builder alertDialog;
    private RecyclerView mRecyclerView;
    private CommonAdapter<SignItem> mAdapter;
    /**
     * Non-daily sign items from the last successful list response, in display order; getSignList
     * empties and refills it, and a drag reorders it.
     */
    private List<SignItem> mDatas = new ArrayList<>();
    private ItemTouchHelper itemTouchHelper;
    private View ivAlert;
    private TextView tvAlert;
    private RelativeLayout rlAlert;
    private View rlSign;
    private View viewLoading;
    public Context mContext;
    private RelativeLayout rlListSign;
    /**
     * Latitude and longitude hold -1 until the first location fix. The sign paths, the list-reply
     * handling and the location listener all test this sentinel before treating the position as
     * known.
     */
    private double latitude = -1;
    private double longitude = -1;
    private TextView tvSignStatus;
    /**
     * Item of type "1" from the list, bound to the daily button instead of the list. A later
     * response without such an item leaves the previous one in place.
     */
    private SignItem dailySignItem = null;

    /**
     * States of the list request: not yet asked or failed, in flight, and answered. The location
     * listener reads them to decide whether to ask again and whether to hide the spinner.
     */
    private final int BEFORE_SIGN_LIST = 1001;
    private final int REQUEST_SIGN_LIST = 1002;
    private final int GETTED_SIGN_LIST = 1003;
    private int SIGN_LIST_STATUS = BEFORE_SIGN_LIST;
    private final int ANIMATION_TIME = 1000;
    private TextView tvPointAdded;
    private TextView tvPointExtraAdded;
    /**
     * Created in initLocationManager, so it stays null until onCreate has run.
     */
    public LocationClient mLocationClient = null;
    /**
     * Read from shared preferences in findViewSetListener, with empty defaults. idNo is sent with
     * every request, while agentCode only goes into the training link.
     */
    private String idNo = "";
    private String agentCode = "";
    /**
     * Sign id picked by beforeStartLive and reused when the sign request is posted after the
     * liveness capture finishes.
     */
    private String actionSignId = "";
    /**
     * Whether the pending action is a sign-in. It is set from the pre-check status, where 1 means
     * sign-in and any other value means sign-out.
     */
    private boolean signInAction = true;
    private RxPermissions rxPermissions;
    /**
     * Item whose button was last pressed; after a successful sign, its training course decides
     * whether the training link dialog opens.
     */
    private SignItem selectSign;
    /**
     * Success panel that replaces rlSign once a sign succeeds.
     */
    private View ivSignSuccess;
    private View vSignOther;

    /**
     * The context must be an Activity: it is made the owner activity here and cast again for the
     * progress bars of the sign requests, so any other context throws ClassCastException.
     */
    public SignDialog(Context context) {
        super(context);
        rxPermissions = RxPermissions.getInstance(App.APP_CONTEXT);
        this.mContext = context;
        setOwnerActivity((Activity) context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewSetListener and initRecyclerView look up views.
        setContentView(R.layout.dialog_sign);
        setCanceledOnTouchOutside(false);
        showDialog();
        // Views are found before initRecyclerView runs, since it uses the recycler and the loading
        // view.
        findViewSetListener();
        initLocationManager();
        initRecyclerView();
        // Runs last, so the adapter exists when the response handler calls notifyDataSetChanged.
        getSignList();
    }

    /**
     * 定位回调监听
     */
    private BDAbstractLocationListener myListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Runs on every fix, about every 3000 ms, and overwrites both coordinates. The spinner
            // is left up while the list request is in flight, so "正在加载" is not hidden before the
            // list arrives. A list asked for before the first fix is asked for again with it.
            boolean firstFix = latitude == -1 || longitude == -1;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // A list request that failed is back in BEFORE_SIGN_LIST, so a first fix arriving
            // after the failure does not ask again.
            if (firstFix && SIGN_LIST_STATUS != BEFORE_SIGN_LIST)
                getSignList();
            if (waitingDialog != null && SIGN_LIST_STATUS != REQUEST_SIGN_LIST)
                waitingDialog.dismiss();
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage)
        {
            // Only logs the SDK's diagnostic text; it does not change the fix state.
            LogUtil.i("onLocDiagnosticMessage："+diagnosticMessage);
        }
    };

    /**
     * Creates and starts the location client. The listener above then receives a fix about every
     * 3000 ms until onStop stops the client.
     */
    private void initLocationManager() {
        mLocationClient = new LocationClient(mContext);     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        // Coordinates sent to the server are in this bd09ll system, as returned by the SDK.
        option.setCoorType("bd09ll");//设置返回经纬度坐标类型：百度经纬度坐标

        //设置发起定位请求的间隔，单位ms
        option.setScanSpan(3000);

        //设置使用gps
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);

        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    private void signAction(int type) {
        showAlert("执行签" + (type == 1 ? "到" : "退") + ":" + latitude + "," + longitude);
    }

    /**
     * Builds three things: the drag callback, the adapter that renders each sign item with its
     * button, and an observer that toggles the loading view by item count.
     */
    private void initRecyclerView() {

        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                LogUtil.i("getMovementFlags");
                //只允许上下拖动，不允许滑动
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            /**
             * @param recyclerView
             * @param viewHolder   拖动的ViewHolder
             * @param target       目标位置的ViewHolder
             * @return
             */
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Moves the dragged item to the target index by swapping neighbours one step at a
                // time, so the items in between shift by one. Example: dragging A at 0 onto index
                // 2 in A, B, C swaps 0 with 1 and then 1 with 2, giving B, C, A.
                int position_dragged = viewHolder.getAdapterPosition();
                int position_target = target.getAdapterPosition();

                if (position_dragged < position_target) {
                    for (int i = position_dragged; i < position_target; i++) {
                        Collections.swap(mDatas, i, i + 1);
                    }
                } else {
                    for (int i = position_dragged; i > position_target; i--) {
                        Collections.swap(mDatas, i, i - 1);
                    }
                }
                // Only the moved rows are rebound here; the alternating backgrounds are fixed up
                // in clearView.
                mAdapter.notifyItemMoved(position_dragged, position_target);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                LogUtil.i("onSwiped");
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Rebinding every row after the drag recomputes the stripe colours, which depend
                // on position, and it also reaches the data observer's onChanged.
                mAdapter.notifyDataSetChanged();
                LogUtil.i("clearView");
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        //创建并设置Adapter
        mAdapter = new CommonAdapter<SignItem>(mContext, R.layout.item_recylerview_sign, mDatas) {
            @Override
            protected void convert(ViewHolder holder, final SignItem item, int position) {
                // Even positions get the tinted background and odd ones white, so the stripes
                // follow the current order.
                if (position % 2 == 0)
                    holder.setBackgroundColor(Color.parseColor("#fff9ed"));
                else
                    holder.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.setText(R.id.tv_title, item.getName())
                      .setText(R.id.tv_time, item.getSigninTime() + "-" + item.getSignoutTime())
                      .setOnClickListener(R.id.btn_sign, new View.OnClickListener() {
                          @Override
                          public void onClick(View view) {
                              // Recorded before the fix check, so that a later successful sign
                              // knows which item's training course to look at.
                              selectSign = item;
                              if (latitude != -1 && longitude != -1) {

                                  // isOk 1 starts a sign-in and 2 starts a sign-out. Any other
                                  // state, such as 4, only shows its getSignDescription text in
                                  // the alert panel.
                                  if (1 == item.getIsOk()) {
                                      beforeStartLive(item.getId() + "", true);
                                  } else if (2 == item.getIsOk()) {
                                      beforeStartLive(item.getId() + "", false);
                                  } else {
                                      showAlert(getSignDescription(item.getIsOk()));
                                  }
                              } else {
                                  ToastUtil.toastLong("正在获取位置信息，请稍后再试");
                              }
                              SensorsDataAutoTrackHelper.trackViewOnClick(view);
                          }
                      });
                // The button's look follows isOk: 4 and 5 are grey done states, and 1 and 2 are
                // red actions. Any other value gets the red sign-in look, although a press then
                // only shows the description.
                int isOk = item.getIsOk();
                Button btnSign = holder.getView(R.id.btn_sign);
                if (isOk == 4) {
                    btnSign.setBackgroundResource(R.drawable.sign_btn_gray_bg);
                    btnSign.setText("已签到");
                } else if (isOk == 5) {
                    btnSign.setBackgroundResource(R.drawable.sign_btn_gray_bg);
                    btnSign.setText("已签退");
                } else if (isOk == 1) {
                    btnSign.setBackgroundResource(R.drawable.sign_btn_red_bg);
                    btnSign.setText("签到");
                } else if (isOk == 2) {
                    btnSign.setBackgroundResource(R.drawable.sign_btn_red_bg);
                    btnSign.setText("签退");
                } else {
                    btnSign.setBackgroundResource(R.drawable.sign_btn_red_bg);
                    btnSign.setText("签到");
                }
            }

        };

        // Only full refreshes reach onChanged, so the loading view shows while the list is empty
        // and hides once items arrive; moves do not call it.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (mAdapter.getItemCount() == 0) {
                    viewLoading.setVisibility(View.VISIBLE);
                } else {
                    viewLoading.setVisibility(View.GONE);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Uses isOk directly as an index into the table, so each of 0 to 9 has its own text. Any other
     * value, e.g. -1 or 10, throws an index error that is caught, and the default message is
     * returned.
     */
    private String getSignDescription(int isOk) {
        String msg = "数据异常";
        String[] descArr = new String[]{
                "不在考勤日中",
                "签到",
                "签退",
                "不在时间范围内",
                "已签到",
                "已签退",
                "不在考勤周期内",
                "不在考勤范围内",
                "签到提醒时",
                "签退提醒时"
        };

        try {
            msg = descArr[isOk];
        } catch (Exception e) {
            // 状态值超出范围时返回默认描述
        }
        return msg;
    }

    /**
     * Finds the views and installs the click handlers. It also loads idNo and agentCode, which the
     * requests need, so it must run before getSignList.
     */
    private void findViewSetListener() {
        tvPointAdded = findViewById(R.id.tv_point_added);
        tvPointExtraAdded = findViewById(R.id.tv_point_extra_added);
        tvSignStatus = findViewById(R.id.tv_sign_status);
        viewLoading = findViewById(R.id.view_loading);
        mRecyclerView = findViewById(R.id.list_view_sign);
        rlListSign = findViewById(R.id.rl_list_sign);

        rlSign = findViewById(R.id.rl_sign);
        ivSignSuccess = findViewById(R.id.rl_success);
        vSignOther = findViewById(R.id.iv_sign_other);
        findViewById(R.id.btn_sign_daily).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a list response has supplied a daily item. Only isOk 1 or
                // 2 starts a sign, with 1 meaning sign-in.
                if (dailySignItem != null) {
                    if (dailySignItem.getIsOk() == 1 || dailySignItem.getIsOk() == 2) {
                        selectSign = dailySignItem;
                        beforeStartLive(dailySignItem.getId() + "", dailySignItem.getIsOk() == 1);
                    } else {
                        showAlert(getSignDescription(dailySignItem.getIsOk()));
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.btn_sign_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the list panel and gives the other view the opposite visibility, read
                // after the toggle, so that after a press one of the two is visible and the other
                // is not.
                if (mDatas.size() > 0) {
                    rlListSign.setVisibility(rlListSign.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                    vSignOther.setVisibility(rlListSign.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                } else {
                    // With no non-daily items there is nothing to list, so an alert replaces the
                    // sign panel.
                    showAlert("暂无其他打卡");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing also runs onStop, which stops the location client.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Empty strings are sent in the requests when these preferences are missing.
        idNo = SPUtil.getInstence().getString("id_no", "");
        agentCode = SPUtil.getInstence().getString("user_account", "");

        rlAlert = findViewById(R.id.rl_alert);
        tvAlert = findViewById(R.id.tv_alert);
        findViewById(R.id.iv_alert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the alert brings back the sign panel that showAlert hid.
                rlSign.setVisibility(View.VISIBLE);
                rlAlert.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.iv_success_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The success panel's close button ends the dialog in the same way as the main
                // close button.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * On the first call, Dialog.show() runs onCreate, which starts the list request. mDatas is
     * therefore still empty at that point, and the spinner appears. On later shows, the spinner
     * appears only if no items have been loaded.
     */
    @Override
    public void show() {
        super.show();
        if (waitingDialog == null)
            waitingDialog = new ProgressDialog(mContext);
        waitingDialog.setMessage("正在加载...");
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        if (mDatas.size() == 0)
            waitingDialog.show();

    }

    public static int liveCount = 3;
    public static int liveTime = 8;

    /**
     * 获取用户的签到/签退列表
     * Params idNo：身份证号
     * Params lng：经度
     * Params lat：纬度
     */
    private void getSignList() {
        // The device position is sent, as in beforeStartLive; before the first fix it is -1.
        RequestParams requestParams = new RequestParams(HttpUrl.SIGN_LIST);
        requestParams.addBodyParameter("idNo", idNo);
        requestParams.addBodyParameter("lng", "" + longitude);
        requestParams.addBodyParameter("lat", "" + latitude);
        // Type 2 is added only when the global staff choice is not the normal radio button, and
        // the sign requests follow the same rule.
        if (Constants.STAFF_SELECTED != R.id.rb_staff_normal) {
            requestParams.addBodyParameter("type", "2");
        }

        HttpUtil.post(requestParams, new HttpStringResponse() {
            @Override
            public void onStart() {
                super.onStart();
                // Marks the request as in flight, so the location listener keeps the spinner up
                // and asks again on the first fix.
                SIGN_LIST_STATUS = REQUEST_SIGN_LIST;
            }

            @Override
            public void onSuccess(String result) {
                // Set before parsing, so a non-200 reply also counts as answered, and the first
                // fix will still ask again.
                SIGN_LIST_STATUS = GETTED_SIGN_LIST;
                SignItemWrapper signItemWrapper = GsonUtil.GsonToBean(result, SignItemWrapper.class);
                if (signItemWrapper.getCode() == 200) {
                    // removeAll with the list itself empties it, dropping stale items before the
                    // new ones are added. On a non-200 code, the old list and daily item stay as
                    // they were.
                    mDatas.removeAll(mDatas);
                    for (SignItem signItem : signItemWrapper.getMessage()) {
                        // type为1的是日常打卡，其余放入列表
                        if ("1".equals(signItem.getType())) {
                            dailySignItem = signItem;
                            tvSignStatus.setText("（" + getDailyText(signItem.getIsOk()) + "）");
                        } else {
                            mDatas.add(signItem);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // The none marker appears only if no daily item has ever been received, because an
                // earlier one is not cleared.
                if (dailySignItem == null) {
                    tvSignStatus.setText("（暂无）");
                }

                // If no fix has arrived yet, the spinner is reused with the locating message; once
                // a fix exists, it is dismissed because the list is in.
                if (latitude == -1 || longitude == -1) {
                    if (waitingDialog == null)
                        waitingDialog = new ProgressDialog(mContext);
                    waitingDialog.setMessage("正在定位...");
                    waitingDialog.setIndeterminate(true);
                    waitingDialog.setCancelable(true);
                    if (waitingDialog.isShowing())
                        waitingDialog.show();
                } else if (waitingDialog != null)
                    waitingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                showAlert("系统繁忙，请稍后再试");
                LogUtil.i("error:" + e.getMessage());
                // Resetting to BEFORE_SIGN_LIST means a first fix that arrives after this failure
                // does not ask again.
                SIGN_LIST_STATUS = BEFORE_SIGN_LIST;
            }
        });

    }

    private Integer calcSignStatus(String signTime) {
        Integer status = 1;
        try {
            String[] split = signTime.split(":");
            Calendar calendar = Calendar.getInstance();
            if (calendar.get(Calendar.HOUR) >= Integer.parseInt(split[0])
                    && calendar.get(Calendar.MINUTE) >= Integer.parseInt(split[1])) {
                status = 2;
            }
        } catch (Exception e) {
            status = 1;
        }
        return status;
    }


    /**
     * Styles the window with no decor padding, a transparent background and centred placement. On
     * API 19 and below it also makes the title divider transparent.
     */
    private void showDialog() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // The divider is looked up by its framework name; the null check covers a window that
            // has no such view.
            int dividerId = mContext.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the periodic location updates started in initLocationManager.
        mLocationClient.stop();
    }


    /**
     * 签到/签退前请求状态，然后执行活体检测并签到或签退
     * Params idNo：身份证号
     * Params signId：签到记录ID
     * Params lng：经度
     * Params lat：纬度
     */
    private void beforeStartLive(String signId, boolean isSignIn) {

        // The pre-check, liveness capture and sign request run as three nested steps, each started
        // from the previous step's success. Without a fix, only the location alert is shown.
        if (latitude != -1 && longitude != -1) {
            // Stored in a field because the sign request is built later, inside the liveness
            // callback.
            actionSignId = signId;
            RequestParams beforeSignParams = new RequestParams(HttpUrl.SIGN_BEFORE);
            beforeSignParams.addBodyParameter("idNo", idNo);
            beforeSignParams.addBodyParameter("signId", actionSignId);
            beforeSignParams.addBodyParameter("lng", "" + longitude);
            beforeSignParams.addBodyParameter("lat", "" + latitude);

            HttpUtil.post(beforeSignParams, new HttpStringResponseWithMiniBar((Activity) mContext, "正在加载") {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if ("200".equals(jsonObject.getString("code"))) {
                            int status = jsonObject.getInt("status");
                            // The server's status, not the button pressed, decides whether sign-in
                            // or sign-out is posted, with 1 meaning sign-in.
                            signInAction = status == 1;
                            // Starts the face liveness capture. Its listener receives the captured
                            // image as Base64, together with whether detection succeeded.
                            PhotoUtils.getInstance().startLive(mContext, new PhotoUtils.OnLiveResultListener() {
                                @Override
                                public void onResult(String base64img, boolean isSuccess) {
                                    if (isSuccess) {
                                        String url;
                                        if (signInAction) {
                                            url = HttpUrl.SIGN_IN_ACTION;
                                        } else {
                                            url = HttpUrl.SIGN_OUT_ACTION;
                                        }
                                        final RequestParams signParms = new RequestParams(url);
                                        signParms.addBodyParameter("idNo", idNo);
                                        signParms.addBodyParameter("signId", actionSignId);
                                        // Line breaks are removed so the image is sent as one
                                        // unbroken Base64 string.
                                        signParms.addBodyParameter("imgBase64", base64img.replaceAll("\n", ""));
                                        if (Constants.STAFF_SELECTED != R.id.rb_staff_normal) {
                                            signParms.addBodyParameter("type", "2");
                                        }

                                        HttpUtil.post(signParms, new HttpStringResponseWithMiniBar((Activity) mContext, "正在打卡") {
                                            @Override
                                            public void onSuccess(String result) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    if ("200".equals(jsonObject.getString("code"))) {
                                                        try {
                                                            // Points come from integral.data. If any of these
                                                            // keys is missing, the JSONException path hides both
                                                            // point views, and the sign still counts as
                                                            // successful.
                                                            JSONObject integralData = jsonObject.getJSONObject("integral").getJSONObject("data");

                                                            String pointAdd = integralData.getString("integralValue");
                                                            tvPointAdded.setText("积分+" + pointAdd);
                                                            String extraPoint = integralData.getString("integralValExtra");
                                                            // An empty extra value hides its view rather than
                                                            // showing blank text.
                                                            if (TextUtils.isEmpty(extraPoint)) {
                                                                tvPointExtraAdded.setVisibility(View.GONE);
                                                            } else {
                                                                tvPointExtraAdded.setVisibility(View.VISIBLE);
                                                                tvPointExtraAdded.setText(extraPoint);
                                                            }

                                                        } catch (JSONException e) {
                                                            tvPointExtraAdded.setVisibility(View.GONE);
                                                            tvPointAdded.setVisibility(View.GONE);
                                                        }
                                                        // Runs whether or not point data was present, as
                                                        // long as the code was 200.
                                                        startSignSuccessAnimation();
                                                        // Only an item with a training course leads to the
                                                        // link dialog. The link is filled with idNo, the
                                                        // item's train code and agentCode, in that order.
                                                        if (selectSign != null && !TextUtils.isEmpty(selectSign.getTrainCourse())) {
                                                            showHrefDialog(String.format(HttpUrl.SIGN_TO_TRAIN, idNo, selectSign.getTrainCode(), agentCode));
                                                        }
                                                    } else {
                                                        // A non-200 code shows the server's message in the
                                                        // alert panel instead of the success panel.
                                                        showAlert(jsonObject.getString("message"));
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable ex, boolean isOnCallback) {
                                                super.onError(ex, isOnCallback);
                                                showAlert("系统繁忙，请稍后再试");
                                            }
                                        });
                                    } else {
                                        // A failed liveness check stops here, and no sign request
                                        // is posted.
                                        showAlert("人脸检测失败，无法继续打卡");
                                    }
                                }
                            });
                        } else {
                            showAlert(jsonObject.getString("message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The alert replaces the sign panel before the base class handles the error.
                    showAlert("系统繁忙，请稍后再试");
                    super.onError(ex, isOnCallback);
                }
            });
        } else {
            showAlert("正在获取位置信息，请稍后再试");
        }


    }

    /**
     * Offers a single OK choice, with the cancel text set to empty, that passes the training link
     * to ActyUtils.toWeb.
     */
    private void showHrefDialog(final String url) {
        UpGradeDialog upGradeDialog = new UpGradeDialog(mContext);
        upGradeDialog.setTitle("提示");
        upGradeDialog.setMessage("签到成功，请前往培训记录答题!");
        upGradeDialog.setOKText("现在就去");
        upGradeDialog.setCancelText("");
        upGradeDialog.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
            @Override
            public boolean submit() {
                ActyUtils.toWeb(url);
                return true;
            }
        });
        upGradeDialog.show();
    }

    /**
     * Swaps the sign panel for the alert panel. INVISIBLE keeps the sign panel's space in the
     * layout, and the alert's close view swaps the two back.
     */
    private void showAlert(String msg) {
        tvAlert.setText(msg);
        rlAlert.setVisibility(View.VISIBLE);
        rlSign.setVisibility(View.INVISIBLE);
    }

    private void startLive() {
        ArrayList<Integer> lives = new ArrayList<>();
        lives.add(1005);
        lives.add(1000);
        lives.add(1001);
        lives.add(1004);

        Bulider mMBulider = new Bulider();


        //设置许可证的文件名
        mMBulider
                .setLicence(Bulider.licence)
                //设置信息采集时，活体表情
                .setFrontLiveFace((envImage, envPath, bestImage, bestPath, extraImage, isTimeOut) -> {
                    if (envImage == null || envPath == null || TextUtils.isEmpty(envPath) ||
                            bestImage == null || bestPath == null || TextUtils.isEmpty(bestPath)) {
                        mMBulider.setFaceLiveResult(mContext, 9, 9);
                    }
                })
                //不调用服务器比对人脸
                .isServerLive(false)
                .isResultPage(false)
                .setPublicFilePath(Bulider.publicFilePath)
                //设置活体动作的方式
                .setLives(lives, liveCount, true, false, Bulider.liveLevel)
                .setLiveTime(liveTime)

                //设置结果回调

                .setResultCallBack(new ResultCallBack() {
                    @Override
                    public void result(boolean isSuccess, boolean isActionLegal, String msg, double score, int requestCode, byte[] encode, byte[] encode1, HashMap<Integer, byte[]> hashMap) {
                        if (isSuccess) {
                            //人脸检测成功
                            String imgBase64 = Base64Util.encode(encode);

                            String url;
                            if (signInAction) {
                                url = HttpUrl.SIGN_IN_ACTION;
                            } else {
                                url = HttpUrl.SIGN_OUT_ACTION;
                            }
                            RequestParams signParms = new RequestParams(url);
                            signParms.addBodyParameter("idNo", idNo);
                            signParms.addBodyParameter("signId", actionSignId);
                            signParms.addBodyParameter("imgBase64", imgBase64.replaceAll("\n", ""));
                            if (Constants.STAFF_SELECTED != R.id.rb_staff_normal) {
                                signParms.addBodyParameter("type", "2");
                            }
                            HttpUtil.post(signParms, new HttpStringResponseWithMiniBar((Activity) mContext, "正在打卡") {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        if ("200".equals(jsonObject.getString("code"))) {
                                            try {
                                                JSONObject integralData = jsonObject.getJSONObject("integral").getJSONObject("data");

                                                String pointAdd = integralData.getString("integralValue");
                                                tvPointAdded.setText("积分+" + pointAdd);
                                                String extraPoint = integralData.getString("integralValExtra");
                                                if (TextUtils.isEmpty(extraPoint)) {
                                                    tvPointExtraAdded.setVisibility(View.GONE);
                                                } else {
                                                    tvPointExtraAdded.setVisibility(View.VISIBLE);
                                                    tvPointExtraAdded.setText(extraPoint);
                                                }

                                            } catch (JSONException e) {
                                                tvPointExtraAdded.setVisibility(View.GONE);
                                                tvPointAdded.setVisibility(View.GONE);
                                            }
                                            startSignSuccessAnimation();
                                        } else {
                                            showAlert(jsonObject.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    super.onError(ex, isOnCallback);
                                    showAlert("系统繁忙，请稍后再试");
                                }
                            });

                        } else {
                            showAlert("人脸检测失败，无法继续打卡");
                        }

                    }
                })
                //启动
                .startActivity((Activity) mContext, LiveStartActivity.class);
    }

    /**
     * Fades the sign panel from full to zero opacity over 500 ms, then hides it and shows the
     * success panel.
     */
    private void startSignSuccessAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500l);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting INVISIBLE at the end keeps the panel hidden, because the animation does
                // not keep its final alpha once it ends.
                rlSign.setVisibility(View.INVISIBLE);
                ivSignSuccess.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rlSign.startAnimation(alphaAnimation);

    }

    /**
     * Maps the daily item's state to its status text: 1 and 2 give the action text, and 4 and 5
     * the done text. Any other value, e.g. 3, falls back to the sign-in text.
     */
    private String getDailyText(int isOk) {
        String msg = "签到";
        if (isOk == 1) msg = "签到";
        else if (isOk == 2) msg = "签退";
        else if (isOk == 4) msg = "已签到";
        else if (isOk == 5) msg = "已签退";
        return msg;
    }

}
