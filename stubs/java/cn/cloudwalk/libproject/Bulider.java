// Stand-in for the CloudWalk face-liveness SDK (cn.cloudwalk.libproject), which no registry serves:
// collects the check's settings and callbacks and starts LiveStartActivity. The check cannot run
// here, so the front callback is told no face was captured; the verdict the app then gives with
// setFaceResult/setFaceLiveResult reaches the ResultCallBack once.
package cn.cloudwalk.libproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import cn.cloudwalk.libproject.callback.FrontLiveCallback;
import cn.cloudwalk.libproject.callback.ResultCallBack;

public class Bulider {

    /** Placeholder: the real licence is issued by the vendor for the app's package. */
    public static String licence = "YOUR_CLOUDWALK_LICENCE";
    public static String publicFilePath;
    /** Strictness of the liveness actions, passed back to setLives. */
    public static int liveLevel = 1;

    public static ResultCallBack mResultCallBack;
    public static byte[] bestFaceData;
    public static byte[] clipedBestFaceData;
    public static HashMap<Integer, byte[]> liveDatas = new HashMap<>();

    private static FrontLiveCallback frontLiveCallback;
    /** True from startActivity until a verdict has been delivered or the check has closed. */
    private static boolean sessionOpen;

    private FrontLiveCallback front;
    private ResultCallBack resultCallBack;

    // The licence, server/front checks, result page, file path, actions and timing configure the
    // camera check, which cannot run here: those setters only keep the chain going.

    public Bulider setLicence(String licence) {
        return this;
    }

    public Bulider setFrontLiveFace(FrontLiveCallback front) {
        this.front = front;
        return this;
    }

    public Bulider isServerLive(boolean serverLive) {
        return this;
    }

    public Bulider isFrontHack(boolean frontHack) {
        return this;
    }

    public Bulider isResultPage(boolean resultPage) {
        return this;
    }

    public Bulider setPublicFilePath(String path) {
        return this;
    }

    /** The actions to perform (vendor action codes), how many, random order, liveness first, level. */
    public Bulider setLives(List<Integer> lives, int liveCount, boolean random, boolean liveFirst, int level) {
        return this;
    }

    /** Seconds allowed per action. */
    public Bulider setLiveTime(int seconds) {
        return this;
    }

    public Bulider setResultCallBack(ResultCallBack resultCallBack) {
        this.resultCallBack = resultCallBack;
        return this;
    }

    public void startActivity(Activity activity, Class<?> cls) {
        mResultCallBack = resultCallBack;
        frontLiveCallback = front;
        bestFaceData = null;
        clipedBestFaceData = null;
        liveDatas = new HashMap<>();
        sessionOpen = true;
        activity.startActivity(new Intent(activity, cls));
    }

    /** The app's verdict on a front check: 10 live, anything else (9) not. */
    public void setFaceLiveResult(Context context, int liveResult, int faceResult) {
        deliver(liveResult == 10);
    }

    /** The app's verdict on a front check: 5 live, anything else (6) not. */
    public void setFaceResult(Context context, int resultCode, int score, String faceId, String msg) {
        deliver(resultCode == 5);
    }

    private static void deliver(boolean isLive) {
        if (!sessionOpen) {
            return;
        }
        sessionOpen = false;
        if (mResultCallBack != null) {
            mResultCallBack.result(isLive, isLive, "", 0, 0, bestFaceData, clipedBestFaceData, liveDatas);
        }
    }

    /** Called by LiveStartActivity: no camera check is available, so no face is captured. */
    static void reportUnavailable(Activity activity) {
        if (!sessionOpen) {
            return;
        }
        if (frontLiveCallback != null) {
            frontLiveCallback.onFrontLivessFinished(null, null, null, null, null, false);
            // the app answers through setFaceResult/setFaceLiveResult or its own callback
            sessionOpen = false;
        } else {
            deliver(false);
        }
    }
}
