// Stand-in for the CloudWalk face-liveness SDK (cn.cloudwalk.libproject), which no registry serves:
// the final verdict of a face check.
package cn.cloudwalk.libproject.callback;

import java.util.HashMap;

public interface ResultCallBack {

    void result(boolean isLive, boolean isSucc, String faceScore, double thresold, int livePercentage,
                byte[] bestFaceData, byte[] clipedBestFaceData, HashMap<Integer, byte[]> liveDatas);
}
