// Stand-in for ShareSDK's WeChat utilities (cn.sharesdk.wechat.utils), which no registry serves: a
// message WeChat passes to the app.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    /** The payload, e.g. a WXAppExtendObject; null when WeChat sent none. */
    public Object mediaObject;
}
