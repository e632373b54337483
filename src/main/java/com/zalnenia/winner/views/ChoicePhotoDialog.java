/*
 * Shows a bottom sheet with camera, album and cancel options. The chosen picker is launched
 * through the fragment given to setFragment, so that fragment receives the result: request code
 * 101 for the camera and 200 for the album. setFragment must be called before any option is
 * tapped. The camera path first inserts an empty MediaStore row and publishes its Uri in
 * Constants.takePhotoPath, where the receiving side can find the captured image. The overridden
 * show survives an IllegalStateException from the normal show by forcing DialogFragment's internal
 * flags and committing with state loss allowed.
 */
package com.zalnenia.winner.views;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.zalnenia.winner.R;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.speech.MyRecognizer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChoicePhotoDialog extends DialogFragment {
    public static ChoicePhotoDialog  newInstance(){
        return new ChoicePhotoDialog();
    }
    private EditText etContent;
    private CircleButton cbVoice;
    protected Handler handler;
    /**
     * Released in onDestroy when non-null.
     */
    protected MyRecognizer myRecognizer;
    private RecordResultListener recordResultListener;
    private boolean isRecording = false;
    Map<String, Object> params = new HashMap<>();

    public interface RecordResultListener{
        void onResult(String result);
    }

    /**
     * Host fragment that launches the picker activities and so gets onActivityResult; it must be
     * set before openAlbum or takePicture runs.
     */
    private Fragment fragment;

    public void setFragment(Fragment fm){
        fragment = fm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.voice_dialog_fragment);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().setCanceledOnTouchOutside(true);// 外部点击取消

        View view = inflater.inflate(R.layout.dialog_choice_photo,container, false);
        // A tap on the root view outside the three options closes the sheet without choosing
        // anything.
        view.setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        view.findViewById(R.id.tv_camera).setOnClickListener(v -> {
            // takePicture runs before dismiss so that getActivity() is read while the dialog is
            // still attached.
            takePicture();
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        view.findViewById(R.id.tv_ablum).setOnClickListener(v -> {
            openAlbum();
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        return view;
    }

    /**
     * 打开相册
     */
    public void openAlbum(){
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        /* 取得相片后返回本画面 */
        fragment.startActivityForResult(intent, 200);
    }

    /**
     * 拍照操作函数
     */
    public void takePicture() {
        // When external storage is not mounted the whole capture is skipped: only an error is
        // logged and no activity starts.
        String state = Environment.getExternalStorageState(); // 判断sd卡是否挂载
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // The public Pictures directory is created if absent; its path travels as the "path"
            // extra.
            File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }

            String name = System.currentTimeMillis() + ".jpg";// 拍摄的照片采用系统时间，并且以.jpg格式保存
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 实例化意图

            String path = outDir.getAbsolutePath();
            if (!TextUtils.isEmpty(path)) {
                intent.putExtra("path", path);
            }
            if (!TextUtils.isEmpty(name)) {
                intent.putExtra("name", name);
            }
            ContentValues contentValues = new ContentValues();
            // Title, display name, description and PICASA_ID all take the same 14-digit
            // yyyyMMddHHmmss stamp, accurate to the second, so two shots in one second share it;
            // the file name above uses milliseconds instead.
            SimpleDateFormat imageNameFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String title = imageNameFormat.format(new Date());
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, title);
            contentValues.put(MediaStore.Images.Media.TITLE, title);
            contentValues.put(MediaStore.Images.Media.DESCRIPTION, title);
            contentValues.put(MediaStore.Images.Media.PICASA_ID, title);
            // insert returns the content Uri of a new, still empty image row. It is kept in the
            // static Constants.takePhotoPath because the camera's result intent need not carry the
            // Uri. It is also passed as EXTRA_OUTPUT so the camera writes the full-size image
            // there.
            Constants.takePhotoPath = getActivity().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Constants.takePhotoPath);
            // Request code 101 marks the camera result for the host fragment.
            fragment.startActivityForResult(intent, 101);
        } else {
            Log.e("choicePhoto", "请确认已经插入SD卡");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics metrics =new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Full width. Height is 80% of the screen, e.g. 1920 px tall gives 1536 px.
        int height = (int) (metrics.heightPixels*0.8);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Reports the resume to the Sensors analytics SDK; the overrides below forward hidden,
        // view-created and visibility events the same way.
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If a fragment is already registered under the tag, nothing happens, so repeated taps do
        // not stack duplicate dialogs.
        if (manager.findFragmentByTag(tag) == null){
            try {
                // super.show commits with commit(), which throws IllegalStateException once the
                // activity state has been saved.
                super.show(manager, tag);
            } catch (IllegalStateException e) {
                try {
                    //下面实现Fragment状态的强行修改
                    Field dismissedField = DialogFragment.class.getDeclaredField("mDismissed");
                    dismissedField.setAccessible(true);
                    dismissedField.set(this,false);
                    Field shownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
                    shownByMeField.setAccessible(true);
                    shownByMeField.set(this,true);
                    FragmentTransaction ft = manager.beginTransaction();
                    ft.add(this, tag);
                    ft.commitAllowingStateLoss();
                } catch (NoSuchFieldException ef) {
                    // If DialogFragment lacks these fields, the stack trace is printed and the
                    // dialog is not shown.
                    ef.printStackTrace();
                } catch (IllegalAccessException ef) {
                    ef.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The recognizer is released before the superclass teardown.
        if (myRecognizer != null) {
            myRecognizer.release();
        }
        super.onDestroy();
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
