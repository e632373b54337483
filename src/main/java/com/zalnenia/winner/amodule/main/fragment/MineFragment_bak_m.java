/*
 * Shows the signed-in agent's profile page: name, phone and agent code come from cached login
 * data, a saved circular avatar is drawn, and a grouped menu of icon rows is built whose taps
 * assemble a URL with query parameters. Tapping the avatar requests camera and storage
 * permissions, offers camera or album, and passes the picked image through a crop activity. The
 * cropped image is Base64-encoded on a background thread, saved under "headImg", and signalled
 * through the Handler, which calls the callback saved at permission time to redraw and upload the
 * avatar. The fields base64_image, takePhotoPath and mNativerCameraFunction carry state between
 * these asynchronous steps.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.belnelia.takephoto.activity.CameraActivity;
import com.belnelia.takephoto.activity.DefaultSubscriber;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.activity.LoginActivity;
import com.zalnenia.winner.amodule.account.activity.VerifyBindActivity;
import com.zalnenia.winner.amodule.account.bean.LoginResponse;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.amodule.main.bean.MenuItemComponent;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.libs.http.HttpStringResponseWithBar;
import com.libs.http.HttpUtil;
import com.libs.utils.ACache;
import com.libs.utils.ActyUtil;
import com.libs.utils.AppUtil;
import com.libs.utils.DisplayUtil;
import com.libs.utils.FileUtils;
import com.libs.utils.ImageUtil;
import com.libs.utils.ParamUtil;
import com.libs.views.ZCommDlg;
import com.libs.views.ZDlg;
import com.libs.views.ZIconExplainView;
import com.soundcloud.android.crop.Crop;
import com.tbruyelle.rxpermissions.Permission;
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

/**
 * Serves as the click listener for the agent-info row, the avatar and the logout view; menu rows
 * get their own lambdas in getZIconView.
 */
public class MineFragment_bak_m extends Fragment implements View.OnClickListener {

    /**
     * Request codes read in onActivityResult; 100, 101 and 200 are also used as Handler message
     * codes, so a background thread can say which capture path finished.
     */
    public static final int CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE = 100; // 照相
    public static final int CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE = 101; // 照相
    public static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;        // 相册
    /**
     * Request code of the crop intent started by crop(); its result is decoded in the
     * PHOTO_REQUEST_CUT branch.
     */
    private static final int PHOTO_REQUEST_CUT = 3;

    /**
     * Content Uri of the MediaStore row inserted before the system camera starts; the CAPTURE_NAV
     * result branch crops this Uri, so it has to be set before that result comes back.
     */
    Uri takePhotoPath;

    private RxPermissions rxPermissions;

    private TextView tv_phone;
    private TextView tv_agent;
    private ImageView iv_photo;
    private TextView ziev_exit;

    private LinearLayout llAgentInfo;
    private TextView tv_name;

    private static final String TAG = "MineFragment";

    /**
     * Saved only when a permission is granted; the Handler passes base64_image to it after
     * encoding ends.
     */
    private CallBackFunction mNativerCameraFunction;

    /**
     * Written by background threads and read in the Handler; reset to an empty string at the start
     * of each encode.
     */
    private String base64_image;

    AlertView alertView;
    /**
     * Stops showChoseDialog from opening a second sheet; the sheet's dismiss listener sets it back
     * to false.
     */
    boolean alertShowing = false;

    /**
     * Filesystem path of the last album pick as resolved by FileUtils; the crop itself uses the
     * content Uri.
     */
    private String mAlbumFilePath;

    private LinearLayout llMineMenus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main_mine_bak_m, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        ACache aCache = ACache.get(getActivity());
        // Profile text comes from the ACache entry "user_info"; if nothing is cached, the three
        // text views keep their layout values.
        LoginResponse.InfoBean infoBean = (LoginResponse.InfoBean) aCache.getAsObject("user_info");
        if (infoBean != null) {
            tv_phone.setText(infoBean.getMobile1());
            tv_agent.setText(infoBean.getAgentcode());
            tv_name.setText(infoBean.getName());

            String headUrl = infoBean.getHeadUrl();
        }

        //baidumtj页面监控
        StatService.onPageStart( getActivity(), "个人中心");
    }

    @Override
    public void onPause() {
        super.onPause();
        //baidumtj页面监控
        StatService.onPageEnd( getActivity(), "个人中心");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        long time = System.currentTimeMillis();

        llMineMenus = view.findViewById(R.id.ll_mine_menu);

        tv_agent = view.findViewById(R.id.mine_tv_agent);
        tv_phone = view.findViewById(R.id.mine_tv_phone);

        iv_photo = view.findViewById(R.id.mine_iv_photo);
        iv_photo.setOnClickListener(this);

        ziev_exit = view.findViewById(R.id.mine_ziev_exit);
        ziev_exit.setOnClickListener(this);

        tv_name = view.findViewById(R.id.mine_tv_name);

        // Built from the application context, so the helper does not hold on to the hosting
        // activity.
        rxPermissions = RxPermissions.getInstance(getActivity().getApplicationContext());

        llAgentInfo = view.findViewById(R.id.ll_agent_info);
        llAgentInfo.setOnClickListener(this);

        // The avatar saved after the last successful crop is stored as a Base64 string; with the
        // empty default no decode happens and the layout image stays.
        String photo = SPUtil.getInstence().getString("headImg", "");
        if (!TextUtils.isEmpty(photo)) {
            Bitmap bitmap = ImageUtil.getCompressCircle(photo);
            if (bitmap != null) {
                iv_photo.setImageBitmap(bitmap);
            }
        }

        String branchType = SPUtil.getInstence().getString("user_branchtype", "");

        initMineMenu();
    }

    /**
     * Builds three groups of menu rows inside llMineMenus, each group led by a divider view, in
     * the order the lists are stored in arrList.
     */
    private void initMineMenu(){
        List<MenuItemComponent>[] arrList = new List[3];

        List<MenuItemComponent> list01 = new ArrayList<>();
        list01.add(new MenuItemComponent("我的保单"));
        list01.add(new MenuItemComponent("我的草稿箱"));
        list01.add(new MenuItemComponent("我的建议书"));
        list01.add(new MenuItemComponent("我的业绩"));
        list01.add(new MenuItemComponent("我的佣金"));
        arrList[0] = list01;

        List<MenuItemComponent> list02 = new ArrayList<>();
        list02.add(new MenuItemComponent("我的荣誉书"));
        list02.add(new MenuItemComponent("我的v名片", "agent/vCard"));
        arrList[1] = list02;

        List<MenuItemComponent> list03 = new ArrayList<>();
        list03.add(new MenuItemComponent("贺卡"));
        arrList[2] = list03;

        for(List<MenuItemComponent> list : arrList){
            llMineMenus.addView(getDividerView());
            for(MenuItemComponent menuItem : list){
                // Compared by identity with the group's last element: in the first group the four
                // earlier rows get a 10dp bottom-line inset and the fifth gets 0, and the one-item
                // third group gets only the 0 inset.
                if(menuItem == list.get(list.size()-1)){
                    llMineMenus.addView(getZIconView(menuItem, 0));
                }else{
                    llMineMenus.addView(getZIconView(menuItem));
                }
            }
        }
    }

    private View getDividerView(){
        return LayoutInflater.from(getActivity()).inflate(R.layout.layout_mine_item_divider,null);
    }

    private View getZIconView(MenuItemComponent menuItem){
        return getZIconView(menuItem, 10);
    }

    private View getZIconView(MenuItemComponent menuItem, float margin){
        // Every call replaces the item's parameter list with the same three names, so each row
        // appends the same three query values.
        menuItem.setParams(new String[]{"agent_code","branch_type","org_code"});
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_mine_item,null);
        ZIconExplainView zIconExplainView = itemView.findViewById(R.id.ziv_item);
        zIconExplainView.setExplain(menuItem.getTitle());
        // The margin is given in dp and turned into pixels for the current screen density, for
        // example 10 for inner rows and 0 for group ends.
        zIconExplainView.setBottomLineLeftMargin(DisplayUtil.dip2px(getActivity(),margin));
        zIconExplainView.setIconUrl("https://gss1.bdstatic.com/-vo3dSag_xI4khGkpoWK1HF6hhy/baike/c0%3Dbaike80%2C5%2C5%2C80%2C26/sign=7c701bdf2e7f9e2f6438155a7e598241/7aec54e736d12f2e64c3075946c2d562843568c1.jpg");
        // Only items built with a URL part, such as the v-card item, produce a URL; the rest show
        // a short toast with the text "null".
        zIconExplainView.setOnClickListener(v -> {
            if(!TextUtils.isEmpty(menuItem.getUrl())){
                String url = HttpUrl.URLHEAD_HTTP + menuItem.getUrl();
                // Each parameter is appended with a leading "&", giving for the v-card item
                // URLHEAD_HTTP + "agent/vCard&p1&p2&p3", where each p is the string ParamUtil
                // returns for that name.
                for(String param : menuItem.getParams()){
                    url += "&" + ParamUtil.getParamStr(getActivity(), param);
                }
                // replaceFirst turns the first "&" into "?", so the example becomes
                // "...agent/vCard?p1&p2&p3" before it is shown as a long toast.
                ToastUtil.toastLong(url.replaceFirst("&","?"));
            }else{
                ToastUtil.toastShort("null");
            }
        });

        return itemView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_agent_info:
                // The agent code saved under "user_account" is sent as the agentCode query value,
                // with an empty value if none is saved.
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.JUPM_AGENT_INFO + "?agentCode=" + SPUtil.getInstence().getString("user_account", ""));
                break;

            case R.id.mine_iv_photo:
                // Type 1 chooses the system camera in takePicture; the callback runs later from
                // the Handler with the encoded crop.
                PermissionCamera(new CallBackFunction() {
                    @Override
                    public void onCallBack(String photo) {
                        if (!TextUtils.isEmpty(photo)) {
                            // The Base64 string is decoded back into a bitmap, and only a
                            // successful decode replaces the avatar with a rounded-corner version.
                            Bitmap bitmap = ImageUtil.base64ToBitmap(photo, null, null);
                            if (bitmap != null) {
                                iv_photo.setImageBitmap(ImageUtil.makeRoundCorner(bitmap));
                            }
                        }

                        uploadImg(photo);
                    }
                }, 1);
                break;

            case R.id.mine_ziev_exit:

                // On confirm, every activity is finished first and then the login screen is
                // started from this fragment's activity.
                ZCommDlg dlg = new ZCommDlg(getActivity());
                dlg.setTitle("提示");
                dlg.setMessage("确定注销登录吗?");
                dlg.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                    @Override
                    public boolean submit() {
                        ActyUtil.finishAllActivity();
                        ActyUtil.startActivity(getActivity(), LoginActivity.class);
                        return false;
                    }
                });
                dlg.show();

                break;

            case R.id.mine_ziev_password:
                StatService.onEvent(getActivity(), "mine-changePwd", "修改密码", 1 );	// 1统计每次点击->统计点击次数
                ActyUtil.startActivity(getActivity(), VerifyBindActivity.class);
                break;

            case R.id.zev_suggestion:
                // On a tablet, per AppUtil.isPad, the query reads
                // "?agentNum=<account>&clientType=03&platformFlag=pad"; otherwise clientType is 01
                // and platformFlag is mobile.
                ActyUtil.startActivity(
                        getActivity(),
                        MainWebActivity.class,
                        "url",
                        HttpUrl.SUGGESTION_MINE + "?agentNum=" + SPUtil.getInstence().getString("user_account", "")
                                + "&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01")
                                + "&platformFlag=" + (AppUtil.isPad(getActivity()) ? "pad" : "mobile")
                );
                break;

            case R.id.zev_honor:
                // The account is appended directly to BOOK_OF_HONOR with no separator or parameter
                // name added here.
                ActyUtil.startActivity(
                        getActivity(),
                        MainWebActivity.class,
                        "url", HttpUrl.BOOK_OF_HONOR +
                                SPUtil.getInstence().getString("user_account", "")
                );
                break;

        }
    }


    /**
     * 上传头像
     */
    private void uploadImg(String base64) {
        String agentCode = SPUtil.getInstence().getString("user_account", "");
        // The agent code and the Base64 image are posted as form body fields to the avatar upload
        // endpoint.
        RequestParams params = new RequestParams(HttpUrl.JUPM_AGENT_UPIMG);

        params.addBodyParameter("agentCode", agentCode);
        params.addBodyParameter("imgBase64", base64);

        HttpUtil.post(params, new HttpStringResponseWithBar(getActivity(), getString(R.string.load_more_text)) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject dataJson = new JSONObject(result);
                        // Android's JSONObject.getString also turns a numeric errorCode into text,
                        // so 200 sent as a number or as a string both match "200".
                        String resultCode = dataJson.getString("errorCode");
                        if ("200".equals(resultCode)) {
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
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Network and server errors show the same failure toast as a non-200 errorCode.
                ToastUtil.toastShort("获取数据失败");
            }
        });
    }

    /**
     * 调用手机相机
     */
    private void PermissionCamera(CallBackFunction function, int type) {
        // requestEach emits one Permission for each requested name, so onNext can run twice: the
        // first granted call opens the chooser and sets alertShowing, and the second finds
        // alertShowing true and shows nothing.
        rxPermissions
                .requestEach(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new DefaultSubscriber<Permission>() {
                    @Override
                    public void onNext(Permission permission) {
                        if (permission.granted) {
                            // The callback is saved before the chooser opens, so it is already in
                            // place when the Handler later fires.
                            mNativerCameraFunction = function;
                            showChoseDialog(type);
                            alertShowing = true;
                        } else {
                            // A denied permission opens a dialog whose confirm button goes to this
                            // app's system settings page.
                            ZCommDlg dlg = new ZCommDlg(getActivity());
                            dlg.setMessage("您未授权相机和文件读写权限,请在权限管理中开启");
                            dlg.setTitle("提示");
                            dlg.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                                @Override
                                public boolean submit() {
                                    // The "package:" Uri names this app, so
                                    // ACTION_APPLICATION_DETAILS_SETTINGS opens its details
                                    // screen.
                                    Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivity(intent);
                                    return false;
                                }
                            });
                            // Cancelling or otherwise dismissing the denial dialog also closes a
                            // chooser sheet that an earlier granted emission may have opened.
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
                            // Not cancelable, so the user has to use one of the dialog's own
                            // buttons.
                            dlg.setCancelable(false);
                            dlg.show();
                        }
                    }
                });
    }

    private void showChoseDialog(final int type) {
        // When a sheet is already showing, the call does nothing and the existing sheet stays.
        if (!alertShowing) {
            alertView = new AlertView("请选择", null, "取消", null, new String[]{"拍照", "从相册中选择"}, getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {

                    // The sheet is closed before the camera or album launches; position 0 is the
                    // camera item and 1 is the album item.
                    alertView.dismiss();
                    switch (position) {
                        case 0:
                            takePicture(type);
                            break;
                        case 1:
                            openAlbum();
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
    }

    /**
     * Lets the user pick any image; the result comes back under PICK_IMAGE_ACTIVITY_REQUEST_CODE
     * with the chosen content Uri.
     */
    public void openAlbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    public void takePicture(int type) {
        // Without mounted external storage the method only logs an error, so no activity starts
        // and the callback never fires.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            //输出文件
            File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            // A millisecond timestamp name, passed with the Pictures directory path as the "path"
            // and "name" extras to whichever intent is used.
            String nameStr = System.currentTimeMillis() + ".jpg";

            //创建拍照存储的图片文件
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Type 0 launches the bundled CameraActivity and type 1 the system camera; for any
            // other type the method starts no activity.
            if (type == 0) {
                intent = new Intent(getActivity(), CameraActivity.class);
            } else if (type == 1) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            }


            String pathStr = outDir.getAbsolutePath();

            if (!TextUtils.isEmpty(pathStr)) {
                intent.putExtra("path", pathStr);
            }

            if (!TextUtils.isEmpty(nameStr)) {
                intent.putExtra("name", nameStr);
            }

            if (type == 0) {
                startActivityForResult(intent, CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE);
            } else if (type == 1) {
                ContentValues values = new ContentValues();
                // The display name is the capture time to the second, 14 digits from year to
                // seconds.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String filename = simpleDateFormat.format(new Date());
                values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                values.put(MediaStore.Images.Media.TITLE, filename);
                values.put(MediaStore.Images.Media.DESCRIPTION, filename);
                values.put(MediaStore.Images.Media.PICASA_ID, filename);
                // The inserted row's Uri is both the camera's EXTRA_OUTPUT and the field the
                // CAPTURE_NAV result branch crops.
                takePhotoPath = getActivity().getContentResolver()
                        .insert(
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoPath);
                startActivityForResult(intent, CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE);
            }

        } else {
            Log.e(TAG, "请确认已经插入SD卡");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed activity ends here, so none of the branches below run and the
        // saved callback is not called.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {

            case CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE:
                // CameraActivity hands back the saved file path in the "path" extra, which is then
                // encoded on a background thread.
                String path = data.getExtras().getString("path");
                Log.i(TAG, "拍照获取图片路径，path=" + path);
                createBaseImgAndSendMsg(path, CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE);
                break;
            case CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE:
                // The system camera wrote into takePhotoPath, so that Uri is cropped rather than
                // anything in data.
                crop(takePhotoPath);
                break;
            case PICK_IMAGE_ACTIVITY_REQUEST_CODE:
                Uri uri = data.getData();
                if (uri != null) {
                    mAlbumFilePath = FileUtils.getRealPathFromURI(getActivity(), uri);
                    Log.i(TAG, "相册获取路径，path=" + mAlbumFilePath);
                    // The picked content Uri itself is cropped; mAlbumFilePath is kept only for
                    // the log line above.
                    crop(uri);
                } else {
                    Log.i(TAG, "从相册获取图片失败");
                }
                break;
            case Crop.REQUEST_CROP:
                // Result of the Crop library flow started in crop2; the output Uri is read from
                // the result intent.
                Uri resultUri = Crop.getOutput(data);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Loading and encoding run off the calling thread, and only a
                            // non-empty result is signalled with code 101 so the Handler calls the
                            // callback.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri);
                            base64_image = ImageUtil.bitmaptoString(bitmap);
                            SPUtil.getInstence().setString("headImg", base64_image);
                            if (!TextUtils.isEmpty(base64_image)) {
                                handler.sendEmptyMessage(CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
            case PHOTO_REQUEST_CUT:
                // The system crop result arrives here; a null intent skips decoding and the
                // callback.
                if (data != null) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                base64_image = "";
                                // 取得裁剪后的图片
                                Bitmap bitmap = data.getParcelableExtra("data");

                                if (bitmap == null) {
                                    FileInputStream fis = new FileInputStream(getActivity()
                                            .getExternalCacheDir() + "/cropped.jpg");
                                    bitmap = BitmapFactory.decodeStream(fis);
                                }
                                base64_image = ImageUtil.bitmaptoString(bitmap);
                                // The encoded image is saved before signalling, so the next
                                // onViewCreated shows it even if the upload fails.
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
                break;
        }
    }

    /**
     * Bound to the looper of the thread that builds the fragment; each of the three codes passes
     * the current base64_image to the saved callback.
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
                case CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE: {
                    if (mNativerCameraFunction != null) {
                        mNativerCameraFunction.onCallBack(base64_image);
                    }
                    break;
                }
                case PICK_IMAGE_ACTIVITY_REQUEST_CODE:
                    if (mNativerCameraFunction != null) {
                        mNativerCameraFunction.onCallBack(base64_image);
                    }
                    break;
            }
        }
    };

    /**
     * Looks up the DATA column for the Uri and returns the first row's value, or null if the query
     * yields no rows.
     */
    private String getImagePath(Uri uri) {
        String path = null;
        ContentResolver resolver = getActivity().getContentResolver();
        // 通过URI和selection来获取真实的图片路径
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor.moveToNext()) {
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        cursor.close();
        return path;
    }

    /**
     * Loads and encodes the image at srcPath on a new thread, then sends sendmsgId only when
     * encoding gave a non-empty string.
     */
    private void createBaseImgAndSendMsg(final String srcPath, final int sendmsgId) {
        new Thread() {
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
     * 裁剪
     *
     * @param uri
     */
    private void crop(Uri uri) {
        // Asks the system crop activity for a 1:1 selection scaled to 250 by 250 pixels.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);


        // The file is created in advance so the file Uri passed as EXTRA_OUTPUT points at an
        // existing file.
        File out = new File(getActivity().getExternalCacheDir(), "cropped.jpg");
        if (!out.exists()) {
            try {
                out.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Uri cropUri = Uri.fromFile(out);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        intent.putExtra("noFaceDetection", true); // no face detection

        // Asks for the cropped bitmap in the result's "data" extra as well, which the
        // PHOTO_REQUEST_CUT branch reads first.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Square crop through the Crop library into "cropped" in the internal cache; its result is
     * handled in the Crop.REQUEST_CROP branch.
     */
    private void crop2(Uri uri){
        Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
        Crop.of(uri, destination).asSquare().start(getActivity(), this);
    }

}
