// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), which no registry serves: a list
// of the platforms the app shares to; the one picked shares the content (see Platform).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wework.Wework;

public class OnekeyShare {

    private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, Wework.NAME};
    private static final String[] LABELS = {"微信好友", "微信朋友圈", "企业微信"};

    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String imagePath;
    private String url;
    private String site;
    private String siteUrl;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    /** No effect: the stand-in never signs in to a platform. */
    public void disableSSOWhenAuthorize() {
    }

    /** No effect: the stand-in has no edit page, so it always shares directly. */
    public void setSilent(boolean silent) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** No effect: none of the platforms here takes a comment. */
    public void setComment(String comment) {
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    /** May be called from any thread; the list shows on the main thread over the given activity. */
    public void show(final Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                if (callback != null) {
                    callback.onError(null, Platform.ACTION_SHARE,
                            new IllegalStateException("the share list needs a running Activity"));
                }
                return;
            }
            new AlertDialog.Builder(context)
                    .setItems(LABELS, (dialog, which) -> shareTo(PLATFORMS[which]))
                    .show();
        });
    }

    private void shareTo(String name) {
        Platform platform = ShareSDK.getPlatform(name);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(titleUrl);
        sp.setText(text);
        sp.setImageUrl(imageUrl);
        sp.setImagePath(imagePath);
        sp.setUrl(url);
        sp.setSite(site);
        sp.setSiteUrl(siteUrl);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, sp);
        }
        platform.setPlatformActionListener(callback);
        platform.share(sp);
    }
}
