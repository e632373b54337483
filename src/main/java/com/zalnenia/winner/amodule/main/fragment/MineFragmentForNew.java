/*
 * Builds the account tab of the main screen: a four-column grid of menu cells loaded from a server
 * layout request, topped by a header cell whose avatar the user can replace. The grid is rebuilt
 * by getMineFunction when the view is created and on each pull-to-refresh. Tapping the avatar
 * starts a chain: a permission request, a choice sheet, the camera or gallery, the system cropper,
 * a worker thread that turns the image into a Base64 string, and a Handler that passes that string
 * back on the main thread to a stored callback. That callback refreshes the header and uploads the
 * image. The fields base64_image, takePhotoPath and mNativerCameraFunction carry state from one
 * step of that chain to the next.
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
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.belnelia.takephoto.activity.CameraActivity;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.activity.SettingsNewActivity;
import com.zalnenia.winner.amodule.main.bean.ConfigMineLayoutsBean;
import com.zalnenia.winner.amodule.main.bean.MineLayoutEntry;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.bean.home.MineFunctionGridViewItem;
import com.zalnenia.winner.bean.home.MineFunctionGridWhiteViewItem;
import com.zalnenia.winner.bean.home.MineFunctionTextViewItem;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.zalnenia.winner.views.itemdelegate.MineFunctionGridViewDelegate;
import com.zalnenia.winner.views.itemdelegate.MineFunctionTextViewDelegate;
import com.zalnenia.winner.views.itemdelegate.MineFunctionWhiteDelegate;
import com.zalnenia.winner.views.itemdelegate.MineHeadViewDelegate;
import com.zalnenia.winner.views.recyclerview.MultiItemTypeAdapter;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.libs.base.BaseFrag;
import com.libs.http.HttpStringResponseWithBar;
import com.libs.http.HttpUtil;
import com.libs.http.bean.ResponseBean;
import com.libs.utils.ActyUtil;
import com.libs.utils.FileUtils;
import com.libs.utils.ImageUtil;
import com.libs.views.ZCommDlg;
import com.libs.views.ZDlg;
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
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class MineFragmentForNew extends BaseFrag implements View.OnClickListener {

    private static final String TAG = "MineFragment";
    /**
     * Request code for the in-app CameraActivity capture (type 0). It is also the Handler message
     * id sent once that photo has been encoded.
     */
    public static final int CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Request code for the system camera capture (type 1). It is also the Handler message id sent
     * after a cropped image has been encoded, whatever its source.
     */
    public static final int CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE = 101;
    public static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
    /**
     * Request code for the system crop activity started by crop(). Its result is the last step
     * before the image is encoded.
     */
    private static final int PHOTO_REQUEST_CUT = 3;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View rootView;
    private TextView toolbar_btn_right;
    private String agentCode;
    /**
     * Base64 text of the latest picked image. A worker thread writes it and the Handler later
     * reads it, so it is reset to "" at the start of each encode.
     */
    private String base64_image;
    private LinearLayout llAgentInfo;
    private MultiItemTypeAdapter mAdapter;
    private String mAlbumFilePath;
    /**
     * Callback saved by PermissionCamera. The Handler calls it with base64_image once an image is
     * ready.
     */
    private CallBackFunction mNativerCameraFunction;

    private RxPermissions rxPermissions;
    /**
     * Backing list shared by the adapter and the span lookup. Both index it by adapter position,
     * so it must change only on the main thread and be followed by notifyDataSetChanged.
     */
    List<IMultiItem> mList = new ArrayList<>();
    List<IMultiItem> typeItem = new ArrayList<>();
    List<IMultiItem> functionItem = new ArrayList<>();
    /**
     * Created lazily by showPoint. getMineFunction only checks whether it is non-empty, and the
     * shown code never clears it.
     */
    private ArrayList<Integer> showPointList;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarDarkFont(false).titleBarMarginTop(toolBar).statusBarColor(R.color.statusColor).init();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private View toolBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // toolBar is assigned before the superclass call so that it is already set if
        // initImmersionBar runs during that call and reads it for titleBarMarginTop.
        toolBar = view.findViewById(R.id.tool_bar);
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        agentCode = SPUtil.getInstence().getString("user_account", "");
        String channel = SPUtil.getInstence().getString("user_branchtype", "");
        toolbar_btn_right = view.findViewById(R.id.toolbar_btn_right);
        toolbar_btn_right.setOnClickListener(this);
        rxPermissions = RxPermissions.getInstance(getActivity().getApplicationContext());
        recyclerView = view.findViewById(R.id.mine_new_recycle);
        // mRootView is the root view held by BaseFrag, not the view parameter used just above.
        swipeRefreshLayout = mRootView.findViewById(R.id.mine_new_refresh);
        initView();

    }

    private void initView() {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // On refresh the Glide caches are cleared so that reloaded icons are fetched again. Glide
        // requires clearMemory on the main thread and clearDiskCache off it, which is why the two
        // calls run on different threads.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            getActivity().runOnUiThread(() -> Glide.get(getActivity()).clearMemory());
            new Thread(() -> Glide.get(getActivity()).clearDiskCache()).start();
            getMineFunction();
        });
        mAdapter = new MultiItemTypeAdapter(getActivity(), mList);
        // The grid has four spans per row. Each item reports its own width: 4 for full-width rows,
        // 1 for a menu cell, and 1 to 3 for the padding cell.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mList.get(position).getSpanSize();
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        MineHeadViewDelegate delegate = new MineHeadViewDelegate(getActivity());
        delegate.setSignCliskListener(new NoDoubleClickListener() {
                                          @Override
                                          public void onNoDoubleClick(View view) {
                                              // Type 1 selects the system camera in takePicture.
                                              // The callback runs from the Handler with the Base64
                                              // string of the cropped image.
                                              PermissionCamera(new CallBackFunction() {
                                                  @Override
                                                  public void onCallBack(String data) {
                                                      if (!TextUtils.isEmpty(data)) {

                                                          // A counter stored under "avatar_v" is bumped on
                                                          // every non-empty image, for example from 3 to 4.
                                                          // Both Glide caches are then cleared so that the new
                                                          // picture replaces the old one.
                                                          int avatarVersion = SPUtil.getInstence()
                                                                  .getInt("avatar_v", 0);
                                                          avatarVersion++;
                                                          SPUtil.getInstence()
                                                                  .setInt("avatar_v", avatarVersion);
                                                          new Thread(() -> Glide.get(getContext())
                                                                  .clearDiskCache()).start();
                                                          Glide.get(getContext()).clearMemory();
                                                          // Decodes the Base64 text back to a Bitmap so the
                                                          // header shows the new image without waiting for the
                                                          // network. If decoding fails, the old image stays.
                                                          final Bitmap bitmap = ImageUtil.base64ToBitmap(data, null, null);
                                                          if (bitmap != null) {
                                                              delegate.setHeadImage(bitmap);
                                                          }
                                                      }
                                                      // The upload is sent whether or not data is empty.
                                                      uploadImg(data);

                                                  }
                                              }, 1);
                                          }
                                      }
        );
        // Delegates are registered so the adapter can map each item to a header, section title,
        // menu cell or blank cell view.
        mAdapter.addItemViewDelegate(delegate);
        mAdapter.addItemViewDelegate(new MineFunctionTextViewDelegate());
        mAdapter.addItemViewDelegate(new MineFunctionGridViewDelegate(getActivity()));
        mAdapter.addItemViewDelegate(new MineFunctionWhiteDelegate());
        recyclerView.setAdapter(mAdapter);
        getMineFunction();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_main_mine_new;
    }

    @Override
    public void initData() {

    }

    /**
     * Records a type in showPointList. The list is only checked for being non-empty, so any call
     * marks matching menu entries with a dot on the next getMineFunction run.
     */
    public void showPoint(int type) {
        try {
            if (showPointList == null) {
                showPointList = new ArrayList<>();
            }
            showPointList.add(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void getMineFunction() {
        // Empties the list and re-adds the header cell (type 13, span 4) before the request, so a
        // refresh never duplicates rows. The adapter is told at once, as the list shrank.
        mList.removeAll(mList);
        mList.add(new MineFunctionGridWhiteViewItem("", 13, 4));
        mAdapter.notifyDataSetChanged();
        // The request is sent with the role and channel from SPUtil and fixed scene and layout
        // values, and it replies with the menu sections for this tab.
        RequestParams params = new RequestParams(HttpUrl.MINE_FUNCTION_LIST);
        String channel = SPUtil.getInstence().getString("user_branchtype", "");
        params.addBodyParameter("role", SPUtil.getInstence().getString("role", ""));
        params.addBodyParameter("channel", channel);//渠道
        params.addBodyParameter("scene", "4");
        params.addBodyParameter("layout", "ME");
        HttpUtil.post(params, new Callback.CacheCallback<ResponseBean<ConfigMineLayoutsBean>>() {
            @Override
            public void onSuccess(ResponseBean<ConfigMineLayoutsBean> result) {
                try {
                    if (result.getCode() == 200) {
                        // Each section adds a full-width title row (type 10, span 4), then one
                        // cell per entry (type 11, span 1), then a padding cell if the entries do
                        // not fill the last row.
                        List<ConfigMineLayoutsBean.MineDataBean> data = result.getData().getMine();

                        if (data != null && !data.isEmpty()) {
                            for (int i = 0; i < data.size(); i++) {
                                mList.add(new MineFunctionTextViewItem(data.get(i).getType_name(),
                                        10, 4));
                                int size = data.get(i).getLayouts().size();
                                for (int j = 0; j < size; j++) {
                                    MineLayoutEntry entry = data.get(i)
                                            .getLayouts()
                                            .get(j);
                                    // An entry is marked with a dot only if its name contains the
                                    // 面谈 substring and showPoint has been called at least once.
                                    if (entry != null && entry.getName() != null && entry.getName()
                                            .contains(
                                                    "面谈") && showPointList != null && showPointList.size() > 0) {
                                        entry.setShowPoint(true);
                                    }
                                    mList.add(new MineFunctionGridViewItem(entry,
                                            11, 1));
                                    // pad the last row of the grid with blank cells
                                    if (size % 4 != 0 && j == size - 1) {
                                        // Example: with 6 entries, 6 % 4 = 2, so a blank cell of
                                        // span 2 closes the second row. With 8 entries no padding
                                        // cell is added.
                                        int padding = 4 - size % 4;
                                        mList.add(new MineFunctionGridWhiteViewItem("",
                                                12, padding));
                                    }
                                }

                            }
                            mAdapter.notifyDataSetChanged();
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            // For an empty list only the header cell added before the request
                            // stays on screen. onFinished still stops the refresh spinner.
                            mAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // For a non-200 code the rows already in the list (just the header) stay,
                        // and the server message is shown.
                        ToastUtil.toastLongCenter(result.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.toastLongCenter("解析异常");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.toastLongCenter("网络异常");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the refresh spinner always stops here
                // even when onSuccess returned early.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public boolean onCache(ResponseBean<ConfigMineLayoutsBean> result) {
                // Returning false leaves any cached reply unused, so the screen is built only from
                // the network reply.
                return false;
            }
        });
    }

    private double getStatusBarHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Uses a fixed 25 dp height rounded up to whole pixels. For example, a density of 2.75
        // gives ceil(68.75) = 69.0.
        return Math.ceil(25 * dm.density);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.toolbar_btn_right:
                ActyUtil.startActivity(getActivity(), SettingsNewActivity.class);
                break;
        }
        // Every click is reported to the analytics helper, including ids that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void uploadImg(String base64_image) {
        RequestParams params = new RequestParams(HttpUrl.JUPM_AGENT_UPIMG);
        params.addBodyParameter("agentCode",
                SPUtil.getInstence().getString("user_account", ""));
        // The image is sent as a Base64 body field together with the account code stored at login.
        params.addBodyParameter("imgBase64", base64_image);
        HttpUtil.post(params,
                new HttpStringResponseWithBar(getActivity(),
                        getString(R.string.load_more_text)) {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                String errorCode = jsonObject.getString("errorCode");
                                // Success is read from a string errorCode field equal to "200". An
                                // empty reply shows no toast, and a body without errorCode throws
                                // a JSONException that is only logged.
                                if ("200".equals(errorCode)) {
                                    ToastUtil.toastShort("上传成功");
                                } else {
                                    ToastUtil.toastShort("获取数据失败");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        ToastUtil.toastShort("获取数据失败");
                    }
                });
    }

    boolean alertShowing = false;

    /**
     * The choice sheet opens only when both camera and storage permissions are granted, and
     * RxPermissions emits a single true only in that case. Otherwise a dialog that cannot be
     * cancelled offers to open this app's system settings.
     */
    private void PermissionCamera(final CallBackFunction callback, int type) {
        rxPermissions.request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        // The callback is stored before the sheet opens because it is invoked much
                        // later, from the Handler, after the camera or gallery and the cropper
                        // have returned.
                        MineFragmentForNew.this.mNativerCameraFunction = callback;
                        showChoseDialog(type);
                        // The flag is set after showChoseDialog has checked it, so it blocks a
                        // second sheet only while this one is open. The dismiss listener clears it
                        // again.
                        alertShowing = true;
                    } else {
                        ZCommDlg dlg = new ZCommDlg(getActivity());
                        dlg.setMessage("您未授权相机和文件读写权限,请在权限管理中开启");
                        dlg.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                            @Override
                            public boolean submit() {
                                Uri packageURI = Uri.parse(
                                        "package:" + getActivity().getPackageName());
                                Intent intent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                startActivity(intent);
                                return true;
                            }
                        });
                        dlg.addCancelListener(new ZDlg.ZDialogCancelInterface() {
                            @Override
                            public boolean cancel() {
                                // Closes the choice sheet if it is still open, so neither the
                                // sheet nor the dialog is left behind.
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

    private void showChoseDialog(int type) {
        // Guards against stacking a second action sheet while the flag from an earlier open is
        // still set.
        if (alertShowing) {
            return;
        }
        alertView = new AlertView("请选择",
                null,
                "取消",
                null,
                new String[]{"拍照", "从相册中选择"},
                getActivity(),
                AlertView.Style.ActionSheet,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        alertView.dismiss();
                        // Position 0 is the camera and position 1 is the gallery. The sheet is
                        // dismissed first, which clears alertShowing through the listener.
                        if (position == 0) {
                            takePicture(type);
                        } else if (position == 1) {
                            openAlbum();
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

    public void openAlbum() {
        Intent intent = new Intent();
        // 开启Pictures画面Type设定为image
        intent.setType("image/*");
        // 使用Intent.ACTION_PICK这个Action
        intent.setAction(Intent.ACTION_PICK);
        // 取得相片后返回本画面
        startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    public void takePicture(int type) {
        String status = Environment.getExternalStorageState();
        // Capture needs mounted external storage. Otherwise only a log line is written, and the
        // callback is never called.
        if (status.equals(Environment.MEDIA_MOUNTED)) {// 是否有SD卡
            File dir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file name is the current epoch milliseconds plus ".jpg". It and the Pictures
            // path go to the camera as "path" and "name" extras.
            String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Type 0 uses the in-app CameraActivity and type 1 uses the system camera. For any
            // other type an intent is built but no activity is started.
            if (type == 0) {
                intent = new Intent(getActivity(), CameraActivity.class);
            } else if (type == 1) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            }
            String path = dir.getAbsolutePath();
            if (!TextUtils.isEmpty(path)) {
                intent.putExtra("path", path);
            }
            if (!TextUtils.isEmpty(filename)) {
                intent.putExtra("name", filename);
            }
            if (type == 0) {
                startActivityForResult(intent, CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE);
            } else if (type == 1) {
                ContentValues values = new ContentValues();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String tag = format.format(new Date());
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, tag);
                values.put(MediaStore.Images.ImageColumns.TITLE, tag);
                values.put(MediaStore.Images.ImageColumns.DESCRIPTION, tag); //描述
                values.put(MediaStore.Images.ImageColumns.PICASA_ID, tag);
                // For the system camera a MediaStore row is inserted first, with its name, title
                // and description set to a yyyyMMddHHmmss timestamp. The camera writes into the
                // returned Uri, and takePhotoPath keeps that Uri so the result handler can crop
                // it.
                takePhotoPath = getActivity().getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoPath);
                startActivityForResult(intent, CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        } else {
            Log.e(TAG, "请确认已经插入SD卡");
        }
    }

    AlertView alertView;
    Uri takePhotoPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the stored callback is not called.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE: // 相机拍照
                    // The in-app camera returns the saved file's path in the "path" extra. That
                    // image is encoded without cropping.
                    String path = data.getExtras().getString("path");
                    Log.i(TAG, "拍照获取图片路径，path=" + path);
                    createBaseImgAndSendMsg(path, CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE);
                    break;
                case CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE:
                    // The system camera returns no data, so the Uri saved in takePhotoPath is
                    // handed to the cropper.
                    crop(takePhotoPath);
                    break;
                case PICK_IMAGE_ACTIVITY_REQUEST_CODE: // 相册
                    Uri uri_photo = data.getData();
                    if (uri_photo != null) {
                        // The real file path is logged, but cropping uses the content Uri itself.
                        mAlbumFilePath = FileUtils.getRealPathFromURI(getActivity(), uri_photo);
                        Log.i(TAG, "相册获取路径，path=" + mAlbumFilePath);
                        crop(uri_photo);
                    } else {
                        Log.i(TAG, "从相册获取图片失败");
                    }
                    break;
                case PHOTO_REQUEST_CUT:
                    if (data == null)
                    {
                        return;
                    }
                    // Encoding runs off the main thread. The result is stored in SPUtil under
                    // "headImg" and announced through the Handler, so the callback runs on the
                    // Handler's thread.
                    new Thread(){
                        @Override
                        public void run() {
                            try
                            {
                                   base64_image = "";
                                Bitmap bitmap = data.getParcelableExtra("data");
                                if (bitmap == null)
                                {
                                    // If the cropper returns no inline bitmap, the code falls back
                                    // to the cropped.jpg file that crop() named as its output.
                                    bitmap = BitmapFactory.decodeStream(new FileInputStream(getActivity().getExternalCacheDir() + "/cropped.jpg"));
                                }
                                  base64_image = ImageUtil.bitmaptoString(bitmap);
                                SPUtil.getInstence().setString("headImg", base64_image);
                                if (!TextUtils.isEmpty(base64_image))
                                    handler.sendEmptyMessage(CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }.start();


                    break;
            }
        }
    }

    /**
     * Reads the DATA column of the first row for the Uri. It returns null if the query finds no
     * rows.
     */
    private String getImagePath(Uri uri) {
        String path = null;
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver()
                .query(uri, projection, null, null, null);
        if (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            path = cursor.getString(columnIndex);
        }
        cursor.close();
        return path;
    }

    /**
     * Loads the file at path, encodes it to Base64, and posts sendmsgId only when the text is
     * non-empty. A failed load therefore never reaches the callback.
     */
    private void createBaseImgAndSendMsg(String path, int sendmsgId) {
        new Thread() {
            @Override
            public void run() {
                base64_image = "";
                Bitmap bitmap = ImageUtil.getImageForConcurrent(path);
                base64_image = ImageUtil.bitmaptoString(bitmap);
                if (!TextUtils.isEmpty(base64_image)) {
                    handler.sendEmptyMessage(sendmsgId);
                }

            }
        }.start();
    }

    /**
     * Asks the system cropper for a square 250 by 250 JPEG. It also asks for the bitmap inline
     * through return-data and names cropped.jpg in the external cache dir as the output file,
     * which is read when no inline bitmap comes back.
     */
    private void crop(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP"); //打开系统自带的裁剪图片的intent
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);// 输出图片大小
        intent.putExtra("outputY", 250);
        File file=new File(getActivity().getExternalCacheDir(), "cropped.jpg");
        // The output file is created in advance so the cropper has an existing target. A creation
        // failure is only logged.
        if (! file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("output", Uri.fromFile(file));
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("return-data", true);// true:不返回uri，false：返回uri
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }


    /**
     * The Handler is built when the fragment is constructed and binds to that thread's Looper.
     * Each message id takes the same action: it passes the shared base64_image to the stored
     * callback.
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
            }
        }
    };

}
