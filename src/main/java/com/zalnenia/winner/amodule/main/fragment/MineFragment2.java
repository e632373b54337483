/*
 * Shows the signed-in user's cached profile and routes taps to password change, logout and a web
 * page. It also holds an image flow: showChoseDialog picks the camera or the album, the result is
 * cropped or decoded, and a worker thread encodes it as Base64. The worker then posts a message to
 * handler, which passes base64_image to mNativerCameraFunction if one is set. Request codes double
 * as message codes, base64_image is written on worker threads and read on the handler's thread,
 * and takePhotoPath must be set before the system camera result arrives. showPoint records view
 * ids ahead of time, and checkShowPoint applies them once the view exists.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.app.Activity;
import android.content.ContentValues;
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
import com.belnelia.takephoto.activity.CameraActivity;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.activity.ForgotPasswordActivity;
import com.zalnenia.winner.amodule.account.activity.LoginActivity;
import com.zalnenia.winner.amodule.account.activity.VerifyBindActivity;
import com.zalnenia.winner.amodule.account.bean.LoginResponse;
import com.zalnenia.winner.amodule.main.activity.MainActivity;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.libs.base.BaseFrag;
import com.libs.utils.ACache;
import com.libs.utils.ActyUtil;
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

/**
 * description：我的
 */
public class MineFragment2 extends BaseFrag implements View.OnClickListener {

	/**
	 * These request codes are also reused as handler message codes, so a result's code selects the
	 * handler case it reaches.
	 */
	public static final int CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public static final int CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE = 101;
	private static final int PHOTO_REQUEST_CUT = 3;
	public static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
	private static final String TAG = "MineFragment";
	/**
	 * Filled in onResume from the "user_info" cache entry.
	 */
	private TextView tv_name, tv_agent, tv_phone;

	private ZIconExplainView ziev_changepassword;
	private TextView ziev_exit;
    private LinearLayout llAgentInfo;
    private ImageView iv_photo;
    View zevPep;

	/**
	 * View ids whose red dot should be shown. It stays null until showPoint is first called.
	 */
	private List<Integer> showPointList;

	@Override
	protected int setLayoutId() {
		return R.layout.fragment_main_mine2;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When nothing is cached under "user_info", the text views keep their previous contents.
		LoginResponse.InfoBean userBean = (LoginResponse.InfoBean) ACache.get(getActivity()).getAsObject(
				"user_info");
		if (userBean != null) {
			tv_phone.setText(userBean.getMobile1());
			tv_agent.setText(userBean.getAgentcode());
			tv_name.setText(userBean.getName());

            userBean.getHeadUrl();
        }
		// Paired with onPageEnd in onPause so the statistics service times each visit to this
		// page.
		StatService.onPageStart(getActivity(), "\u4e2a\u4eba\u4e2d\u5fc3");
	}

	@Override
	protected void initImmersionBar() {
		super.initImmersionBar();
		mImmersionBar.statusBarDarkFont(false).titleBarMarginTop(toolBar).statusBarColor(R.color.colorPrimary).init();
	}

	private View toolBar;

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "\u4e2a\u4eba\u4e2d\u5fc3");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// toolBar is assigned before super.onViewCreated because initImmersionBar reads it.
		toolBar = view.findViewById(R.id.tool_bar);
		super.onViewCreated(view, savedInstanceState);
		// Kept so checkShowPoint can look up the dot views by id.
		rootView = view;
		tv_name = view.findViewById(R.id.mine_tv_name);
		tv_agent = view.findViewById(R.id.mine_tv_agent);
		tv_phone = view.findViewById(R.id.mine_tv_phone);

		ziev_changepassword = view.findViewById(R.id.mine_ziev_password);
		ziev_changepassword.setOnClickListener(this);
		ziev_exit = view.findViewById(R.id.mine_ziev_exit);
		ziev_exit.setOnClickListener(this);

		rxPermissions = RxPermissions.getInstance(getActivity().getApplicationContext());
        zevPep = view.findViewById(R.id.zev_my_pep);
        // A tap clears this view's dot and tells the host to hide dot 3. The cast requires the
        // host to be MainActivity.
        zevPep.setOnClickListener(v -> {
            ((ZIconExplainView) v).showPoint(false);
            ((MainActivity) getActivity()).hidePoint(3);
            ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.MINE_PEP + SPUtil.getInstence().getString("user_account", ""));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Applies any dots requested through showPoint before the view was created.
        checkShowPoint();
	}

	/**
	 * For each recorded id, looks up the view and turns its dot on.
	 */
	private void checkShowPoint() {
		if (showPointList != null) {
			for (Integer id : showPointList) {
				// An id that matches no view, or a view that is not a ZIconExplainView, throws
				// here and is skipped silently.
				try {
					((ZIconExplainView) rootView.findViewById(id)).showPoint(true);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Only records the id, and duplicates are kept. The dot appears only when checkShowPoint runs,
	 * which happens in onViewCreated.
	 */
	public void showPoint(int viewId) {
		try {
			if (showPointList == null) {
				showPointList = new ArrayList<>();
			}
			showPointList.add(viewId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.mine_ziev_password://修改密码
				StatService.onEvent(getActivity(), "mine-changePwd", "\u4fee\u6539\u5bc6\u7801", 1);
				// The flow depends on the global staff selection. For any value other than the two
				// radio ids, nothing is opened, but the click is still tracked.
				if (Constants.STAFF_SELECTED == R.id.rb_staff_pre) {
					// The mobile number comes from the cached profile, or an empty string when the
					// cache is empty. The agent code comes from the stored "username".
					ActyUtil.startActivity(getActivity(), VerifyBindActivity.class, new String[]{"agentCode", "mobile"},
							new String[]{SPUtil.getInstence().getString("username", ""),
							ACache.get(getActivity()).getAsObject("user_info") != null ? ((LoginResponse
									.InfoBean) ACache.get(getActivity())
									.getAsObject("user_info")).getMobile1() : ""});
				} else if (Constants.STAFF_SELECTED == R.id.rb_staff_os) {
					Bundle bundle = new Bundle();
					bundle.putString("agentCode", SPUtil.getInstence().getString("username", ""));
					bundle.putString("type", "password");
					bundle.putBoolean("oldPwd", true);
					// The bundle is passed under the "pass" key and flags that the old password is
					// required.
					ActyUtil.startActivity(getActivity(), ForgotPasswordActivity.class, "pass", bundle);
				}
				break;
			case R.id.mine_ziev_exit:
				ZCommDlg dlg = new ZCommDlg(getActivity());
				dlg.setTitle("\u63d0\u793a");
				dlg.setMessage("\u786e\u5b9a\u6ce8\u9500\u767b\u5f55\u5417?");
				dlg.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
					@Override
					public boolean submit() {
						// Closes every activity before opening LoginActivity, so the user cannot
						// navigate back into the signed-in screens.
						ActyUtil.finishAllActivity();
						ActyUtil.startActivity(getActivity(), LoginActivity.class);
						return false;
					}
				});
				dlg.show();
				break;
		}
        // Runs for every click this listener receives, whichever branch was taken.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}


	//权限相关
	private RxPermissions rxPermissions;
	//调用相机或相册
	private CallBackFunction mNativerCameraFunction;
	private String mAlbumFilePath;
	Uri takePhotoPath;

	AlertView alertView;
	boolean alertShowing = false;

	/**
	 * Shows an action sheet with two choices: position 0 takes a photo using the given camera
	 * type, and position 1 opens the album. While alertShowing is true, further calls return
	 * immediately.
	 */
	private void showChoseDialog(final int type) {
		if (alertShowing)
			return;

		alertView = new AlertView("\u8bf7\u9009\u62e9", null, "\u53d6\u6d88", null,
				new String[]{"\u62cd\u7167", "\u4ece\u76f8\u518c\u4e2d\u9009\u62e9"}, getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
			@Override
			public void onItemClick(Object o, int position) {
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
				// Resets the guard whenever the sheet closes, by choice or by cancel.
				alertShowing = false;
			}
		});

		alertView.setCancelable(true);
		alertView.show();
	}

	/**
	 * 打开相册获取图片
	 */
	public void openAlbum() {
		// Asks any image picker for one image. The result arrives with
		// PICK_IMAGE_ACTIVITY_REQUEST_CODE.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(intent, MineFragment2.PICK_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * 拍照获取图片
	 *
	 * @param type 0：自定义相机拍照  1：系统拍照
	 */
	public void takePicture(int type) {
		//检测是否有存储卡
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The public Pictures folder is created when it is missing, so the camera has a place
			// to write.
			File fileImageFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!fileImageFilePath.exists()) {
				fileImageFilePath.mkdirs();
			}
			//输出文件的名称
			String outPutFileName = System.currentTimeMillis() + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Type 0 opens the in-app CameraActivity and type 1 keeps the system capture intent.
			// For any other value an intent is built but never started.
			if (type == 0) {//拍照
				intent = new Intent(getActivity(), CameraActivity.class);
			} else if (type == 1) {//系统拍照方式
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			}
			String path = fileImageFilePath.getAbsolutePath();
			if (!TextUtils.isEmpty(path)) {
				intent.putExtra("path", path);
			}
			if (!TextUtils.isEmpty(outPutFileName)) {
				intent.putExtra("name", outPutFileName);
			}
			if (type == 0) {
				startActivityForResult(intent, MineFragment2.CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE);
			} else if (type == 1) {
				//获取系统拍照图片的Uri
				ContentValues values = new ContentValues();
				// One timestamp string serves as display name, title and description of the new
				// MediaStore entry.
				String tag = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				values.put(MediaStore.Images.Media.DISPLAY_NAME, tag);
				values.put(MediaStore.Images.Media.TITLE, tag);
				values.put(MediaStore.Images.Media.DESCRIPTION, tag);
				values.put(MediaStore.Images.Media.PICASA_ID, tag);

				// The inserted entry's Uri is where the system camera writes the photo. It is kept
				// in takePhotoPath because the capture result does not carry it back.
				takePhotoPath = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoPath);
				startActivityForResult(intent, MineFragment2.CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE);
			}
		} else {
			Log.e(TAG, "\u8bf7\u786e\u8ba4\u5df2\u7ecf\u63d2\u5165SD\u5361");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case PICK_IMAGE_ACTIVITY_REQUEST_CODE:
				Uri selectedImage = data.getData();//获取图片的路径
				if (selectedImage != null) {
					// The resolved file path is only logged; cropping works from the content Uri
					// itself.
					mAlbumFilePath = FileUtils.getRealPathFromURI(getActivity(), selectedImage);
					Log.i(TAG, "\u76f8\u518c\u83b7\u53d6\u8def\u5f84\uff0cpath=" + mAlbumFilePath);
					crop(selectedImage);
				} else {
					Log.i(TAG, "\u4ece\u76f8\u518c\u83b7\u53d6\u56fe\u7247\u5931\u8d25");
				}
				break;
			case CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE:
				// Crops the photo the system camera wrote to the Uri saved in takePhotoPath.
				crop(takePhotoPath);
				break;
			case CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE:
				// CameraActivity hands back the saved file path in the "path" extra. The same code
				// routes the result to the CAPTURE_CAR handler case.
				String path = data.getExtras().getString("path");
				Log.i(TAG, "\u62cd\u7167\u83b7\u53d6\u56fe\u7247\u8def\u5f84\uff0cpath=" + path);
				createBaseImgAndSendMsg(path, CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE);
				break;
			// Result of crop(). Decoding and encoding run off the main thread, and the Base64
			// string is also saved under "headImg".
			case PHOTO_REQUEST_CUT:
				// 从剪切图片返回的数据
				if (data != null) {
					new Thread() {
						@Override
						public void run() {
							try {
								// Cleared first, so a failure below leaves an empty string and no
								// message is sent.
								base64_image = "";
								Bitmap bitmap = data.getParcelableExtra("data");
								//extra中没有Bitmap时从剪切输出文件读取
								if (bitmap == null) {
									// 通过这个路径创建输入流，读入字节数组
									FileInputStream stream = new FileInputStream(
											getActivity().getExternalCacheDir() + "/cropped.jpg");
									// crop() names this same cache file as its output, so the file
									// holds the crop when the intent returns no bitmap.
									bitmap = BitmapFactory.decodeStream(stream);
								}
								//转换成Base64字符串
								base64_image = ImageUtil.bitmaptoString(bitmap);
								SPUtil.getInstence().setString("headImg", base64_image);
								//发送消息
								if (!TextUtils.isEmpty(base64_image)) {
									// Every cropped result, from the album or the system camera,
									// is reported with the CAPTURE_NAV code.
									handler.sendEmptyMessage(MineFragment2.CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Reads the file path stored in the DATA column for the given Uri, or returns null when the
	 * query yields no row.
	 */
	private String getImagePath(Uri uri) {
		String path = null;
		String[] projection = new String[]{MediaStore.Images.Media.DATA};
		Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
		if (cursor.moveToNext()) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			path = cursor.getString(columnIndex);
		}

		cursor.close();

		return path;
	}

	/**
	 * 把Bitmap转化成Base64 进行发送
	 *
	 * @param srcPath  图片路径
	 * @param sendmsgId 发送的消息类型
	 */
	private void createBaseImgAndSendMsg(final String srcPath, final int sendmsgId) {

		// Encodes the image at srcPath to Base64 on a new thread. sendmsgId is posted unchanged as
		// the message's what, which selects the handler case.
		new Thread() {
			public void run() {
				base64_image = "";
				Bitmap bm = ImageUtil.getImageForConcurrent(srcPath);
				base64_image = ImageUtil.bitmaptoString(bm);
				if (!TextUtils.isEmpty(base64_image)) {
					//发送消息
					handler.sendEmptyMessage(sendmsgId);
				}
			}
		}.start();
	}


	//图片base64
	private String base64_image;

	private void crop(Uri uri) {
		// Requests a square 1:1 crop scaled to 250 by 250, written to cropped.jpg in the external
		// cache folder and also returned as a bitmap extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		//设置图片的剪切宽高比
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		//设置图片大小
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);

		// The output file is created ahead of time if missing. A creation failure is only printed,
		// and the crop is still started.
		File file = new File(getActivity().getExternalCacheDir(), "cropped.jpg");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		intent.putExtra("output", Uri.fromFile(file));
		intent.putExtra("outputFormat", "JPEG");
		//关闭人脸识别
		intent.putExtra("noFaceDetection", true);
		//在返回的Intent中带回Bitmap
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * constructs the fragment. Each case forwards the latest base64_image only when a callback has
	 * been set.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case PICK_IMAGE_ACTIVITY_REQUEST_CODE:
					if (mNativerCameraFunction != null) {
						mNativerCameraFunction.onCallBack(base64_image);
					}
					break;

				case CAPTURE_NAV_IMAGE_ACTIVITY_REQUEST_CODE:
					if (mNativerCameraFunction != null) {
						mNativerCameraFunction.onCallBack(base64_image);
					}
					if (mNativerCameraFunction != null) {
						mNativerCameraFunction.onCallBack(base64_image);
					}
					break;
				case CAPTURE_CAR_IMAGE_ACTIVITY_REQUEST_CODE:
					if (mNativerCameraFunction != null) {
						mNativerCameraFunction.onCallBack(base64_image);
					}
					break;
			}
		}

	};



	@Override
	public void initData() {
	}

	private View rootView;

}
