// Stand-in for ShareSDK (cn.sharesdk.framework), which no registry serves: hands out the platforms
// the app shares to (WeChat, WeChat Moments, WeCom).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wework.Wework;

public class ShareSDK {

    /** A new platform for that name, or null for a platform this stand-in does not know. */
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        }
        if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        }
        if (Wework.NAME.equals(name)) {
            return new Wework();
        }
        return null;
    }

    /**
     * The application context. The SDK initialises itself without being handed one, so the
     * stand-in asks the framework for the running application.
     */
    static Context context() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }
}
