/*
 * Offers photo picking and face-liveness checks for a fragment or activity, and hands every result
 * back through callbacks rather than return values. showChoicePhotoDialog opens an action sheet
 * that routes to takePicture or openAlbum, and both start an activity with request code 1. The
 * startLive methods set up a Bulider with a fixed action list, count and time, then launch
 * LiveStartActivity. When serverHack is true, the constructor-built frontLiveCallback signs the
 * captured faces with createSign, posts them to a remote liveness endpoint and reports through
 * Bulider's static result callback. startLiveWithIdNo sets serverHack first, then posts the
 * returned face image with an ID number and name to CHECK_FACE.
 */
package com.zalnenia.winner.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import cn.cloudwalk.libproject.Bulider;
import cn.cloudwalk.libproject.LiveStartActivity;
import cn.cloudwalk.libproject.callback.FrontLiveCallback;
import cn.cloudwalk.libproject.callback.ResultCallBack;
import cn.cloudwalk.libproject.util.Base64Util;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.belnelia.takephoto.activity.CameraActivity;
import com.zalnenia.winner.amodule.account.bean.LoginResponse;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.consts.HttpUrl;
import com.libs.http.HttpStringResponseWithMiniBar;
import com.libs.http.HttpUtil;
import com.libs.utils.ACache;
import com.libs.utils.GsonUtil;
import com.libs.utils.base64.BASE64Encoder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PhotoUtils {
    /**
     * Holds the current action sheet so its item listener can dismiss it; each call to
     * showChoicePhotoDialog replaces it.
     */
    AlertView alertView;

    /**
     * The two-argument startLive passes the Base64 best-face image with the liveness flag, while
     * startLiveWithIdNo passes the CHECK_FACE response body with true, or a JSON error with code
     * 500 with false.
     */
    public interface OnLiveResultListener {
        void onResult(String result, boolean success);
    }

    /**
     * MediaStore URI that the system camera is told to write into; it is set only when takePicture
     * runs with source 1.
     */
    Uri takePhotoPath;

    private final String FACE_SERVER = "http://10.1.24.52:7010";
    /**
     * 用户名
     */
    private final String USER_NAME = "user";
    /**
     * 密码
     */
    private final String USER_PWD = "YOUR_PASSWORD";

    /**
     * Endpoint that toServerHack posts the signed liveness data to; createSign is given this URL's
     * path as the uri field.
     */
    private final String SERVER_HACK_URL = "https://api-ai-staging.cloudwalk.cn/ai-cloud-face/liveness/action";
    private final String APP_KEY = "YOUR_APP_KEY";
    private final String SECRET = "YOUR_APP_SECRET";
    /**
     * Chooses between the server-side and on-device front-end callback in startLive; only
     * startLiveWithIdNo changes it, and getInstance builds a new object each time, so the flag
     * does not carry over between instances.
     */
    private boolean serverHack = false;
    private ArrayList<Integer> liveList = new ArrayList<>();

    /**
     * Both limits are passed to setLives and setLiveTime for each liveness session started from
     * the two startLive methods.
     */
    private final int LIVE_COUNT = 1;
    private final int LIVE_TIME = 8;

    /**
     * Returns a new object on every call, so callers share no state such as serverHack or
     * alertView.
     */
    public static PhotoUtils getInstance() {
        return new PhotoUtils();
    }

    public PhotoUtils() {
        liveList.add(1005);
        liveList.add(1000);
        liveList.add(1001);
        liveList.add(1004);
        // Built once per instance and installed by the two-argument startLive only when serverHack
        // is true; it either forwards the faces to the server or reports failure through Bulider's
        // static result callback.
        frontLiveCallback = new FrontLiveCallback() {
            @Override
            public void onFrontLivessFinished(byte[] bestFace, String bestFaceName, byte[] clipedFace, String clipedFaceName, byte[] liveData, boolean isLive) {
                // A missing or empty face image or name ends the check as a failure without
                // contacting the server.
                if (bestFace == null || bestFaceName == null || TextUtils.isEmpty(bestFaceName) ||
                        clipedFace == null || clipedFaceName == null || TextUtils.isEmpty(clipedFaceName)) {
                    // The static callback may be unset, so each report here and in toServerHack is
                    // guarded by a null check.
                    if (Bulider.mResultCallBack != null) {
                        Bulider.mResultCallBack.result(false, false, "", 0, 618,
                                Bulider.bestFaceData, Bulider.clipedBestFaceData, Bulider.liveDatas);
                    }
                    return;
                }
                // Packs both images into one string: Base64 of the best face, a comma and its
                // name, an underscore, then the same for the cropped face; with encodings E1 and
                // E2 and names b.jpg and c.jpg this gives "E1,b.jpg_E2,c.jpg".
                String liveDataTmp = Base64Util.encode(bestFace);
                liveDataTmp = liveDataTmp + "," + bestFaceName;
                liveDataTmp = liveDataTmp + "_" + Base64Util.encode(clipedFace);
                liveDataTmp = liveDataTmp + "," + clipedFaceName;
                // Only a face the front end judged live is sent on; a non-live one is reported as
                // failed at once.
                if (isLive)
                    toServerHack(liveDataTmp);
                else {
                    if (Bulider.mResultCallBack != null) {
                        Bulider.mResultCallBack.result(false, false, "", 0, 618,
                                Bulider.bestFaceData, Bulider.clipedBestFaceData, Bulider.liveDatas);
                    }
                }
            }
        };
    }

    /**
     * Signs the packed liveness string and posts it as JSON, then maps the outcome onto Bulider's
     * static result callback: the response's success flag on success, and false on error or
     * cancel.
     */
    private void toServerHack(String liveData) {
        try {
            Map<Object, Object> params = new HashMap<Object, Object>();
            // The current time in milliseconds, as a decimal string, is the nonce and is signed
            // with the other fields.
            String nonceStr = System.currentTimeMillis() + "";
            params.put("appKey", APP_KEY);
            params.put("param", liveData);
            params.put("nonceStr", nonceStr);
            // The signature is computed before sign is added to params, so sign never signs
            // itself.
            String sign = createSign(params, "/ai-cloud-face/liveness/action");
            params.put("sign", sign);
            RequestParams requestParams = new RequestParams(SERVER_HACK_URL);
            // The map is sent as a JSON body holding appKey, param, nonceStr and sign, not as form
            // fields.
            requestParams.setAsJsonContent(true);
            requestParams.setBodyContent(GsonUtil.GsonString(params));
            // The post runs asynchronously, so this method returns before any of these callbacks
            // fire.
            x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    LogUtil.i("result:" + result);
                    boolean success = false;
                    try {
                        // A response without a boolean success field leaves success false, so it
                        // counts as a failed check.
                        success = result.getBoolean("success");
                    } catch (JSONException je) {
                    }
                    if (Bulider.mResultCallBack != null) {
                        // The server's verdict fills both the liveness and the success flag.
                        Bulider.mResultCallBack.result(success, success, "", 0, 618,
                                Bulider.bestFaceData, Bulider.clipedBestFaceData, Bulider.liveDatas);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (Bulider.mResultCallBack != null) {
                        Bulider.mResultCallBack.result(false, false, "", 0, 618,
                                Bulider.bestFaceData, Bulider.clipedBestFaceData, Bulider.liveDatas);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    if (Bulider.mResultCallBack != null) {
                        Bulider.mResultCallBack.result(false, false, "", 0, 618,
                                Bulider.bestFaceData, Bulider.clipedBestFaceData, Bulider.liveDatas);
                    }
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            // A failure while building or signing the request is only printed; no result callback
            // fires on that path.
            e.printStackTrace();
        }
    }

    boolean alertShowing = false;

    /**
     * Shows a cancelable action sheet: position 0 takes a picture with the given source, position
     * 1 opens the album, and any other position does nothing.
     */
    public void showChoicePhotoDialog(final Fragment fragment, final int source) {
    /* @setCancelable 是设置是否可以通过点击Back键取消
     */
        alertView = new AlertView("请选择", null, "取消", null,
                new String[]{"拍照", "从相册中选择"},
                fragment.getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                alertView.dismiss();
                switch (position) {
                    case 0:
                        takePicture(fragment, source);
                        break;
                    case 1:
                        openAlbum(fragment);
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

    /**************
     * 打开相册
     *****************/
    public void openAlbum(Fragment fragment) {
        // Asks the system for an image picker; the result arrives in the fragment under request
        // code 1, the same code takePicture uses.
        Intent gallery = new Intent();
        gallery.setType("image/*");
        gallery.setAction(Intent.ACTION_PICK);
        fragment.startActivityForResult(gallery, 1);
    }

    /**
     * Source 0 starts CameraActivity with the Pictures directory and a file name as extras; source
     * 1 starts the system camera writing into a new MediaStore row; any other value starts
     * nothing. Without mounted external storage only an error is logged.
     */
    public void takePicture(Fragment fragment, int source) {
    /*判断SD卡是否插入，是就打开相机*/
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            // The file name is the current time in milliseconds plus .jpg, for example
            // 1234567890123.jpg.
            String name = System.currentTimeMillis() + ".jpg";
            // Starts as the system capture intent; for a source other than 0 or 1 it keeps this
            // value but is never launched.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (source == 0)
                intent = new Intent(fragment.getActivity(), CameraActivity.class);
            else if (source == 1)
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The path and name extras are put on the intent for both sources.
            String sourceDir = outDir.getAbsolutePath();
            if (!TextUtils.isEmpty(sourceDir))
                intent.putExtra("path", sourceDir);
            if (!TextUtils.isEmpty(name))
                intent.putExtra("name", name);
            if (source == 0)
                fragment.startActivityForResult(intent, 1);
            else if (source == 1) {
                ContentValues values = new ContentValues();
                // The capture time, formatted as yyyyMMddHHmmss, fills the display name, title,
                // description and Picasa ID of the new image row.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String date = sdf.format(new Date());
                values.put(MediaStore.Images.Media.DISPLAY_NAME, date);
                values.put(MediaStore.Images.Media.TITLE, date);
                values.put(MediaStore.Images.Media.DESCRIPTION, date);
                values.put(MediaStore.Images.Media.PICASA_ID, date);
                // Inserts an image row and keeps its URI in takePhotoPath, so the system camera
                // writes the photo there and the caller can read it back after the result.
                takePhotoPath = fragment.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoPath);
                fragment.startActivityForResult(intent, 1);
            }
        } else
            Log.e("dialog", "请确认已经插入SD卡");
    }

    /**
     * Set in the constructor; startLive installs it only when serverHack is true.
     */
    private FrontLiveCallback frontLiveCallback;

    /**
     * Runs a liveness session and, for a live face, posts the best face with the ID number and
     * name to CHECK_FACE; the listener gets the response body or a JSON error with code 500.
     */
    @Deprecated
    public void startLive(Context context, final OnLiveResultListener onLiveResultListener, String idNo, String agentName) {
        ArrayList<Integer> liveList = new ArrayList<>();
        liveList.add(1005);
        liveList.add(1000);
        liveList.add(1001);
        liveList.add(1004);
        Bulider bulider = new Bulider();
        bulider.setLicence(Bulider.licence)
                .setFrontLiveFace(new FrontLiveCallback() {
                    @Override
                    public void onFrontLivessFinished(byte[] bestFace,
                                                      String bestFaceName,
                                                      byte[] clipedFace,
                                                      String clipedFaceName,
                                                      byte[] liveData,
                                                      boolean isLive) {
                        if (bestFace == null || bestFaceName == null || TextUtils.isEmpty(bestFaceName) ||
                                clipedFace == null || clipedFaceName == null || TextUtils.isEmpty(clipedFaceName)) {
                            // When face data is missing, the library is given 9 for both result
                            // values.
                            bulider.setFaceLiveResult(context, 9, 9);
                        }
                    }
                })
                .isServerLive(serverHack)
                .isFrontHack(!serverHack)
                .isResultPage(false)
                .setPublicFilePath(Bulider.publicFilePath)
                .setLives(liveList, LIVE_COUNT, true, false, Bulider.liveLevel)
                .setLiveTime(LIVE_TIME)
                .setFrontLiveFace(new FrontLiveCallback() {
                    @Override
                    public void onFrontLivessFinished(byte[] bestFace,
                                                      String bestFaceName,
                                                      byte[] clipedFace,
                                                      String clipedFaceName,
                                                      byte[] liveData,
                                                      boolean isLive) {
                        // The front-end verdict goes to setFaceResult as 5 for live and 6 for not
                        // live.
                        if (isLive) {
                            bulider.setFaceResult(context, 5, 0, "", "");
                        } else {
                            bulider.setFaceResult(context, 6, 0, "", "");

                        }
                        if (isLive) {
                            String _idNo;
                            String _agentName;

                            // If either value is empty, both are taken from the login record
                            // cached under user_info, not just the missing one.
                            if (TextUtils.isEmpty(idNo) || TextUtils.isEmpty(agentName)) {
                                LoginResponse.InfoBean loginBean = (LoginResponse.InfoBean) ACache.get(App.APP_CONTEXT).getAsObject("user_info");
                                _idNo = loginBean.getIdno();
                                _agentName = loginBean.getName();
                            } else {
                                _idNo = idNo;
                                _agentName = agentName;
                            }

                            // Only the best-face bytes are sent; the cropped face is not used
                            // here.
                            String imgBase64 = Base64Util.encode(bestFace);
                            RequestParams params = new RequestParams(HttpUrl.CHECK_FACE);
                            params.addBodyParameter("idNo", _idNo);
                            params.addBodyParameter("agentName", _agentName);
                            // Newlines are stripped from the Base64 text before it is sent as a
                            // form field.
                            params.addBodyParameter("imgBase64", imgBase64.replaceAll("\n", ""));
                            HttpUtil.post(params, new HttpStringResponseWithMiniBar((Activity) context, "正在校验") {
                                @Override
                                public void onSuccess(String result) {
                                    onLiveResultListener.onResult(result, true);
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    super.onError(ex, isOnCallback);
                                    // A network error becomes a JSON string with code 500 and
                                    // false, so the listener gets a string on this path too.
                                    onLiveResultListener.onResult("{\"code\":\"500\",\"msg\":\"网络错误\"}", false);
                                }
                            });
                        } else { //人脸检测失败
                            onLiveResultListener.onResult("{\"code\":\"500\",\"msg\":\"人脸检测失败\"}", false);
                        }
                    }
                })
                .setResultCallBack(new ResultCallBack() {
                    @Override
                    public void result(boolean isLive,
                                       boolean isSucc,
                                       String faceScore,
                                       double thresold,
                                       int livePercentage,
                                       byte[] bestFaceData,
                                       byte[] clipedBestFaceData,
                                       HashMap<Integer, byte[]> liveDatas) {
                        // Applies the same identity lookup and CHECK_FACE post as the front-end
                        // callback above, using the library's bestFaceData.
                        if (isLive) {
                            String _idNo;
                            String _agentName;

                            if (TextUtils.isEmpty(idNo) || TextUtils.isEmpty(agentName)) {
                                LoginResponse.InfoBean loginBean = (LoginResponse.InfoBean) ACache.get(App.APP_CONTEXT).getAsObject("user_info");
                                _idNo = loginBean.getIdno();
                                _agentName = loginBean.getName();
                            } else {
                                _idNo = idNo;
                                _agentName = agentName;
                            }

                            String imgBase64 = Base64Util.encode(bestFaceData);
                            RequestParams params = new RequestParams(HttpUrl.CHECK_FACE);
                            params.addBodyParameter("idNo", _idNo);
                            params.addBodyParameter("agentName", _agentName);
                            params.addBodyParameter("imgBase64", imgBase64.replaceAll("\n", ""));
                            HttpUtil.post(params, new HttpStringResponseWithMiniBar((Activity) context, "正在校验") {
                                @Override
                                public void onSuccess(String result) {
                                    onLiveResultListener.onResult(result, true);
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    super.onError(ex, isOnCallback);
                                    onLiveResultListener.onResult("{\"code\":\"500\",\"msg\":\"网络错误\"}", false);
                                }
                            });
                        } else { //人脸检测失败
                            onLiveResultListener.onResult("{\"code\":\"500\",\"msg\":\"人脸检测失败\"}", false);
                        }
                    }
                })
                .startActivity((Activity) context, cn.cloudwalk.libproject.LiveStartActivity.class);
    }

    /**
     * Sets up and launches a liveness session whose result callback gives the listener the Base64
     * best-face image and the liveness flag, with no server check of identity. The front-end
     * callback is chosen from serverHack, so that flag must be set before this call.
     */
    public void startLive(Context context, final OnLiveResultListener onLiveResultListener) {
        ArrayList<Integer> liveList = new ArrayList<>();
        liveList.add(1005);
        liveList.add(1000);
        liveList.add(1001);
        liveList.add(1004);
        Bulider bulider = new Bulider();
        bulider.setLicence(Bulider.licence)
                .isServerLive(serverHack)
                .isFrontHack(!serverHack)
                .isResultPage(false)
                .setPublicFilePath(Bulider.publicFilePath)
                .setResultCallBack(new ResultCallBack() {
                    @Override
                    public void result(boolean isLive,
                                       boolean isSucc,
                                       String faceScore,
                                       double thresold,
                                       int livePercentage,
                                       byte[] bestFaceData,
                                       byte[] clipedBestFaceData,
                                       HashMap<Integer, byte[]> liveDatas) {
                        // Reports the outcome back to the library, with 10 for both values when
                        // live and 9 otherwise.
                        bulider.setFaceLiveResult(context, isLive ? 10 : 9, isLive ? 10 : 9);
                        // The image is encoded whether or not the face is live, so the listener
                        // must check the flag.
                        onLiveResultListener.onResult(Base64Util.encode(bestFaceData), isLive);
                    }
                })
                .setLives(liveList, LIVE_COUNT, true, false, Bulider.liveLevel)
                .setLiveTime(LIVE_TIME);
        // 服务端防攻击时由云端判定活体，否则以前端结果为准
        if (serverHack) {
            bulider.setFrontLiveFace(frontLiveCallback);
        } else {
            // On-device mode: the front-end verdict is passed to setFaceResult as 5 for live and 6
            // for not live.
            bulider.setFrontLiveFace(new FrontLiveCallback() {
                @Override
                public void onFrontLivessFinished(byte[] bestFace,
                                                  String bestFaceName,
                                                  byte[] clipedFace,
                                                  String clipedFaceName,
                                                  byte[] liveData,
                                                  boolean isLive) {
                    if (isLive) {
                        bulider.setFaceResult(context, 5, 0, "", "");
                    } else {
                        bulider.setFaceResult(context, 6, 0, "", "");
                    }
                }
            });
        }
        // The context must be an Activity, since it is cast here and, in the other methods, for
        // the progress bar.
        bulider.startActivity((Activity) context, LiveStartActivity.class);
    }

    /**
     * Stores serverHack before calling startLive, which reads it when choosing the front-end
     * callback. On a live result the Base64 image is posted with the ID number and name to
     * CHECK_FACE, and the server response goes to the listener.
     */
    public void startLiveWithIdNo(Context context, final OnLiveResultListener onLiveResultListener,
                                  final String idNo, final String agentName, boolean serverHack) {
        this.serverHack = serverHack;
        startLive(context, new OnLiveResultListener() {
            @Override
            public void onResult(String result, boolean success) {
                if (success) {
                    //校验身份证号
                    String _idNo;
                    String _agentName;

                    if (TextUtils.isEmpty(idNo) || TextUtils.isEmpty(agentName)) {
                        LoginResponse.InfoBean loginBean = (LoginResponse.InfoBean) ACache.get(App.APP_CONTEXT).getAsObject("user_info");
                        _idNo = loginBean.getIdno();
                        _agentName = loginBean.getName();
                    } else {
                        _idNo = idNo;
                        _agentName = agentName;
                    }

                    // Here result is the Base64 best-face image from startLive, not a server
                    // response.
                    String imgBase64 = result;
                    RequestParams params = new RequestParams(HttpUrl.CHECK_FACE);
                    params.addBodyParameter("idNo", _idNo);
                    params.addBodyParameter("agentName", _agentName);
                    params.addBodyParameter("imgBase64", imgBase64.replaceAll("\n", ""));
                    HttpUtil.post(params, new HttpStringResponseWithMiniBar((Activity) context, "正在校验") {
                        @Override
                        public void onSuccess(String result) {
                            onLiveResultListener.onResult(result, true);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            onLiveResultListener.onResult("{\"code\":\"500\",\"msg\":\"网络错误\"}", false);
                        }
                    });
                } else { //人脸检测失败
                    // A non-live result never reaches the server; the listener gets a JSON error
                    // with code 500.
                    onLiveResultListener.onResult("{\"code\":\"500\",\"msg\":\"人脸检测失败\"}", false);
                }
            }
        });
    }

    /**
     * 生成签名（云从sign算法）
     *
     * @param params key和param加密成签名
     * @param uri    请求路径
     * @return Base64 编码的 HmacSHA1 签名
     */
    private String createSign(Map<Object, Object> params, String uri) throws Exception {
        // A TreeMap sorts the keys, so the signed string lists fields in key order; with appKey A,
        // nonceStr N and param P it reads
        // appKey=A&nonceStr=N&param=P&uri=/ai-cloud-face/liveness/action. Every key must be a
        // String, since each is cast below.
        SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
        parameters.put("uri", uri);
        parameters.putAll(params);
        StringBuffer sb = new StringBuffer();
        Set es = parameters.entrySet();
        Iterator it = es.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            Object v = entry.getValue();
            // Null or empty values, and any sign or key entry, are left out of the signed string.
            if (null != v && !"".equals(v)
                    && !"sign".equals(k) && !"key".equals(k)) {
                // An ampersand follows each pair except when the entry is the last in the map.
                if (it.hasNext() == false) {
                    sb.append(k).append("=").append(v);
                } else {
                    sb.append(k).append("=").append(v).append("&");
                }
            }
        }
        // The joined string's UTF-8 bytes are signed with HmacSHA1 keyed by SECRET's UTF-8 bytes,
        // and the 20-byte MAC is returned Base64-encoded.
        Mac mac = Mac.getInstance("HmacSHA1");
        SecretKeySpec secret = new SecretKeySpec(SECRET.getBytes("UTF-8"), mac.getAlgorithm());
        mac.init(secret);
        byte[] signBytes = mac.doFinal(sb.toString().getBytes("UTF-8"));
        BASE64Encoder base64Encoder = new BASE64Encoder();
        return base64Encoder.encode(signBytes);
    }
}
