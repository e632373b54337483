// Stand-in for the CloudWalk face-liveness SDK (cn.cloudwalk.libproject), which no registry serves:
// called when the on-device liveness check ends, with the captured images (null when none).
package cn.cloudwalk.libproject.callback;

public interface FrontLiveCallback {

    void onFrontLivessFinished(byte[] bestFace, String bestFaceName, byte[] clipedFace,
                               String clipedFaceName, byte[] liveData, boolean isLive);
}
