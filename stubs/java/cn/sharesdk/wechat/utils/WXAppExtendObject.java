// Stand-in for ShareSDK's WeChat utilities (cn.sharesdk.wechat.utils), which no registry serves: an
// app-extend payload (the app's own extra info) inside a WXMediaMessage.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {

    public String extInfo;
}
