/*
 * Shows a near-full-height dialog where an agent enters a practising certificate number, start and
 * end dates and a photo of the certificate, then posts them to the upload endpoint. The upload
 * button checks camera and storage permissions and opens a photo chooser. Results arrive in
 * onActivityResult, which resolves a file path, and createBaseImgAndSendMsg turns that file into a
 * Base64 string kept in base64_image and previewed in ivCamera. submit() reads the input fields
 * and base64_image, so a photo must be picked before a submit can go through. The shared
 * Constants.PRACTISING_STATUS decides whether closing also finishes the host activity, and it is
 * reset to 0 when the dialog is dismissed from the close icon or the upload succeeds.
 */
package com.zalnenia.winner.views;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnenia.winner.R;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.libs.http.HttpStringResponseWithMiniBar;
import com.libs.http.HttpUtil;
import com.libs.utils.FileUtils;
import com.libs.utils.ImageUtil;
import com.libs.views.ZCommDlg;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

/**
 * 执业证信息填写弹窗
 */
public class PractisingCerDialog extends DialogFragment {

    private final String TAG = "PractisingCerDialog";
    TextView tvBeginDate;
    TextView tvEndDate;
    EditText etCode;
    ImageView ivCamera;
    private RxPermissions rxPermissions;
    /**
     * Base64 text of the chosen photo; null until a photo is picked, and submit() refuses to post
     * while it is null or empty.
     */
    String base64_image;

    /**
     * On any message, decodes base64_image back into a bitmap and puts it in ivCamera; a null
     * decode leaves the current preview unchanged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap = ImageUtil.base64ToBitmap(base64_image, null, null);
            if (bitmap != null) {
                ivCamera.setImageBitmap(bitmap);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies a full-screen dialog style; onResume later trims the window height to 90% of the
        // screen.
        setStyle(STYLE_NORMAL, R.style.dialog_fragment_fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the dialog opens, centres the window and gives it a
        // transparent background.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.dialog_practising_certificate, container, false);
        // With cancelable turned off, the back key and outside touches no longer close the dialog,
        // so it closes through the close icon or a successful upload.
        setCancelable(false);
        // The permission helper is bound to the application context rather than the activity.
        rxPermissions = RxPermissions.getInstance(getActivity().getApplicationContext());

        findView(view);
        return view;
    }

    private void findView(View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            // With status 2 the close icon finishes the whole host activity instead of only
            // dismissing; with any other status it dismisses and resets the shared flag to 0.
            if (Constants.PRACTISING_STATUS == 2) {
                getActivity().finish();
            } else {
                dismiss();
                Constants.PRACTISING_STATUS = 0;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        view.findViewById(R.id.btn_submit).setOnClickListener(view1 -> {
            ToastUtil.toastLong("ok", Gravity.CENTER);
            SensorsDataAutoTrackHelper.trackViewOnClick(view1);
        });

        // 选择图片
        view.findViewById(R.id.btn_upload).setOnClickListener(view1 -> {
            // The photo chooser only opens after the permission request completes with a grant.
            permissionCamera();
            SensorsDataAutoTrackHelper.trackViewOnClick(view1);
        });

        // 点击上传
        view.findViewById(R.id.btn_submit).setOnClickListener(view1 -> {
            submit();
            SensorsDataAutoTrackHelper.trackViewOnClick(view1);
        });

        ivCamera = view.findViewById(R.id.iv_camera);
        tvBeginDate = view.findViewById(R.id.tv_begin_date);
        tvEndDate = view.findViewById(R.id.tv_end_date);
        etCode = view.findViewById(R.id.et_code);
        // Both date fields open a picker preset to today and write the chosen date back into the
        // tapped view.
        tvBeginDate.setOnClickListener(v -> {
            showDatePicker((TextView) v, Calendar.getInstance());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        tvEndDate.setOnClickListener(v -> {
            showDatePicker((TextView) v, Calendar.getInstance());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    /**
     * 提交执业证信息
     **/
    private void submit() {

        // The agent code comes from the stored login account and is sent as it is, even when
        // empty.
        String agentCode = SPUtil.getInstence().getString("user_account", "");
        String code = etCode.getText().toString();
        String beginDate = tvBeginDate.getText().toString();
        String endDate = tvEndDate.getText().toString();
        String image = base64_image;

        // Fields are checked in the order code, start date, end date; the || chain stops at the
        // first empty one, so the user sees one prompt at a time.
        if (isEmptyText(code, etCode)
                || isEmptyText(beginDate, tvBeginDate)
                || isEmptyText(endDate, tvEndDate))
            return;

        // The photo is checked only after all three text fields pass.
        if (TextUtils.isEmpty(image)) {
            ToastUtil.toastLong("请上传执业证", Gravity.CENTER);
            return;
        }

        // All five values go as form body fields of one POST; the image is sent as the full Base64
        // string.
        RequestParams params = new RequestParams(HttpUrl.PRACTISING_UPLOAD);
        params.addBodyParameter("agentCode", agentCode);
        params.addBodyParameter("practicieNo", code);
        params.addBodyParameter("startDate", beginDate);
        params.addBodyParameter("endDate", endDate);
        params.addBodyParameter("imgBase64", image);


        HttpUtil.post(params, new HttpStringResponseWithMiniBar(getActivity(), "正在上传") {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Both state and msg must be present; a missing key throws JSONException,
                    // which is only printed, so the dialog stays open with no toast.
                    String state = obj.getString("state");
                    String msg = obj.getString("msg");

                    // Only state "200" counts as success: the server message is shown, the shared
                    // status reset and the dialog closed. Otherwise only the message is shown and
                    // the form keeps its values for another try.
                    if (TextUtils.equals("200", state)) {
                        ToastUtil.toastLong(msg, Gravity.CENTER);
                        Constants.PRACTISING_STATUS = 0;
                        PractisingCerDialog.this.dismiss();
                    } else {
                        ToastUtil.toastLong(msg, Gravity.CENTER);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Logged after parsing, whatever the outcome.
                LogUtil.i("result:" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * Uses the view's content description as the field label, so each checked view needs one in
     * the layout; a view described as X produces the toast 请输入X.
     */
    private boolean isEmptyText(String str, TextView textView) {
        if (TextUtils.isEmpty(str)) {
            ToastUtil.toastLong("请输入" + textView.getContentDescription(), Gravity.CENTER);
            return true;
        }

        return false;
    }

    private void showDatePicker(final TextView textView, Calendar calendar) {
        // Takes focus off the code field before the picker opens.
        etCode.clearFocus();
        // DatePicker months are 0-based, hence month + 1; parts are not zero-padded, so year Y,
        // month index 0, day 7 gives the text Y-1-7.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                (datePicker, year, month, dayOfMonth) -> textView.setText(year + "-" + (month + 1) + "-" + dayOfMonth),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    public void show(FragmentManager manager, String tag) {
        // Skips showing when a fragment with this tag is already attached, so repeated calls don't
        // stack copies.
        if (manager.findFragmentByTag(tag) == null) {
            try {
                super.show(manager, tag);
            } catch (IllegalStateException e) {
                try {
                    // super.show throws IllegalStateException when the manager has already saved
                    // its state. This fallback sets DialogFragment's private mDismissed and
                    // mShownByMe flags as show() would, then adds the fragment with
                    // commitAllowingStateLoss. If either field can't be found or set, the error is
                    // printed and the dialog is not shown.
                    Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
                    mDismissed.setAccessible(true);
                    mDismissed.set(this, false);
                    Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
                    mShownByMe.setAccessible(true);
                    mShownByMe.set(this, true);
                    FragmentTransaction ft = manager.beginTransaction();
                    ft.add(this, tag);
                    ft.commitAllowingStateLoss();
                } catch (NoSuchFieldException e1) {
                    e1.printStackTrace();
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Height is 90% of the screen height, truncated: a 1920 px screen gives 1728 px. Width
        // fills the screen. Set here, once the dialog window exists, so it replaces the
        // full-screen style's size.
        int dialogHeight = (int) (dm.heightPixels * 0.9);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);
        // Reports the page view to Sensors Analytics.
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }


    private void permissionCamera() {
        // RxPermissions emits a single boolean that is true only when every requested permission
        // is granted.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        //获取了权限
                        ChoicePhotoDialog choicePhotoDialog = new ChoicePhotoDialog();
                        choicePhotoDialog.setFragment(PractisingCerDialog.this);
                        choicePhotoDialog.show(getFragmentManager(), "choicePhoto");
                    } else {
                        // 未获取权限
                        ZCommDlg cdlg = new ZCommDlg(getActivity());
                        cdlg.setMessage("您未授权相机和文件读写权限,请在权限管理中开启");
                        cdlg.addSubmitListener(() -> {
                            Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            startActivity(intent);
                            return true;
                        });
                        cdlg.setCancelable(false);
                        cdlg.show();
                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Cancelled or failed results are ignored. 101 is a camera shot whose Uri is read from
        // Constants.takePhotoPath, 200 is a gallery pick that returns a content Uri, and 100 is a
        // result whose extras carry a ready file path. Other request codes do nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:

                    Uri fileUri = Constants.takePhotoPath;

                    // 拍照图片
                    createBaseImgAndSendMsg(getImagePath(fileUri), 101);
                    break;
                case 200:
                    // 选图库里的照片
                    Uri uri = data.getData();
                    // A gallery result without a Uri is only logged, and the previous photo stays.
                    if (uri != null) {
                        String path = FileUtils.getRealPathFromURI(activity, uri);
                        Log.i(TAG, "相册获取路径，path=" + path);
                        createBaseImgAndSendMsg(path, 200);
                    } else {
                        Log.i(TAG, "从相册获取图片失败");
                    }

                    break;
                case 100:
                    Bundle bundle = data.getExtras();
                    // The path is taken straight from the "path" extra.
                    String path = bundle.getString("path");
                    createBaseImgAndSendMsg(path, 100);
                    break;
            }
        }
    }

    /**
     * Looks up the file path in MediaStore's DATA column for the Uri and takes the first row;
     * returns null when the query yields no rows.
     */
    private String getImagePath(Uri fileUri) {
        Cursor cursor = getActivity().getContentResolver().query(fileUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        String img_path = null;
        if (cursor.moveToNext()) {
            img_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        cursor.close();
        return img_path;
    }

    private void createBaseImgAndSendMsg(final String path, final int flag) {
        // Loading and encoding run on the UI thread, so base64_image and ivCamera are only touched
        // from there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared first so that a load which fails part-way doesn't leave the earlier
                // photo in place to be submitted.
                base64_image = "";
                Bitmap bitmap = ImageUtil.getImageForConcurrent(path);
                base64_image = ImageUtil.bitmaptoString(bitmap);
                // The preview updates only when a bitmap was loaded.
                if (bitmap != null) {
                    ivCamera.setImageBitmap(bitmap);
                }
            }
        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards visibility changes to Sensors Analytics; onViewCreated and setUserVisibleHint
        // below do the same for their events.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
