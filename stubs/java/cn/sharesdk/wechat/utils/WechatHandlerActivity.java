// Stand-in for ShareSDK's WeChat utilities (cn.sharesdk.wechat.utils), which no registry serves:
// the activity WeChat calls back into. It reads WeChat's request with the WeChat OpenSDK and passes
// "get message" and "show message" requests to the subclass, then finishes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
        finish();
    }

    private void handle(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            WXAPIFactory.createWXAPI(this, null, false).handleIntent(intent, new IWXAPIEventHandler() {
                @Override
                public void onReq(BaseReq req) {
                    if (req instanceof GetMessageFromWX.Req) {
                        onGetMessageFromWXReq(new WXMediaMessage());
                    } else if (req instanceof ShowMessageFromWX.Req) {
                        onShowMessageFromWXReq(convert(((ShowMessageFromWX.Req) req).message));
                    }
                }

                @Override
                public void onResp(BaseResp resp) {
                }
            });
        } catch (RuntimeException e) {
            // not a request from WeChat
        }
    }

    private static WXMediaMessage convert(com.tencent.mm.opensdk.modelmsg.WXMediaMessage from) {
        if (from == null) {
            return null;
        }
        WXMediaMessage msg = new WXMediaMessage();
        if (from.mediaObject instanceof com.tencent.mm.opensdk.modelmsg.WXAppExtendObject) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = ((com.tencent.mm.opensdk.modelmsg.WXAppExtendObject) from.mediaObject).extInfo;
            msg.mediaObject = obj;
        } else {
            msg.mediaObject = from.mediaObject;
        }
        return msg;
    }

    /** WeChat asks the app for content to send. Override to answer; the default ignores it. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat opens a message that came from this app. Override to show it; the default ignores it. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
