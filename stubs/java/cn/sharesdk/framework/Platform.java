// Stand-in for ShareSDK (cn.sharesdk.framework), which no registry serves: a share target app.
// Sharing hands an ACTION_SEND intent to that app; when it is not installed the listener gets
// onError, as with the SDK.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_IMAGE = 2;
    /** The action reported to the listener for share(). */
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String packageName;
    private PlatformActionListener listener;

    protected Platform(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** May be called from any thread; the intent is sent and the listener told on the main thread. */
    public void share(final ShareParams sp) {
        new Handler(Looper.getMainLooper()).post(() -> doShare(sp));
    }

    private void doShare(ShareParams sp) {
        Context context = ShareSDK.context();
        if (context == null) {
            fail(new IllegalStateException("no application context to share from"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage(packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(sp.title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, sp.title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, sp.body());
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            fail(new IllegalStateException(name + " client is not installed (" + packageName + ")"));
            return;
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            fail(e);
            return;
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<>());
        }
    }

    private void fail(Throwable error) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, error);
        }
    }

    public static class ShareParams {
        String title;
        String titleUrl;
        String text;
        String imagePath;
        String imageUrl;
        String url;
        String site;
        String siteUrl;
        int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        /**
         * The text sent: title, text and the first link there is. Files are not attached: a
         * file:// Uri cannot leave the app and no FileProvider is declared, so an image goes as
         * its URL only.
         */
        String body() {
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{title, text, firstNonEmpty(url, titleUrl, siteUrl,
                    shareType == SHARE_IMAGE ? imageUrl : null)}) {
                if (!TextUtils.isEmpty(part)) {
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(part);
                }
            }
            return sb.toString();
        }

        private static String firstNonEmpty(String... values) {
            for (String v : values) {
                if (!TextUtils.isEmpty(v)) {
                    return v;
                }
            }
            return null;
        }
    }
}
