// Stand-in for ShareSDK's WeCom platform (cn.sharesdk.wework), which no registry serves: shares to
// the WeCom (enterprise WeChat) app.
package cn.sharesdk.wework;

import cn.sharesdk.framework.Platform;

public class Wework extends Platform {

    public static final String NAME = "Wework";

    public Wework() {
        super(NAME, "com.tencent.wework");
    }
}
