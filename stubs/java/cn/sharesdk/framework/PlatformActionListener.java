// Stand-in for ShareSDK (cn.sharesdk.framework), which no registry serves: how a platform reports
// the outcome of a share, on the main thread.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable error);

    void onCancel(Platform platform, int action);
}
