/*
 * Implements DownloadListener by firing an ACTION_VIEW intent for the url instead of downloading.
 * The user agent, disposition, mime type and length are ignored.
 */
package com.libs.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

/**
 * Hands a WebView download to the browser (or whichever app views the url).
 */
public class MyWebViewDownLoadListener implements DownloadListener {

    private final Context mContext;

    public MyWebViewDownLoadListener(Context context) {
        mContext = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // BROWSABLE limits matches to activities that accept links opened from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // A non-Activity context has no task to start in, so without NEW_TASK startActivity
        // throws.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "无法打开下载链接", Toast.LENGTH_SHORT).show();
        }
    }
}
