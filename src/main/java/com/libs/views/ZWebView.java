package com.libs.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

/**
 * The app's web view: a BridgeWebView that reports each load to a WebViewLoadFinish, lets the host
 * take over links (ShouldLoad), shows a page's full-screen video over the activity (ViewControl) and
 * runs the page's file inputs through the host's onActivityResult (onChooseFileResult).
 */
public class ZWebView extends BridgeWebView {
    /** Request code of the file picker a page's file input opens. */
    public static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /** Request code of the camera a page's video capture input opens. */
    public static final int VIDEO_REQUEST_CODE = 10001;

    public interface WebViewLoadFinish {
        /** The main page failed to load. */
        void onError();

        /** The page loaded, or changed its title, without an error. */
        void onNormal(String title);

        /** A load has ended, with or without an error. */
        void onPageFinish(boolean canGoBack);
    }

    public interface ViewControl {
        /** Called when a page's video enters and again when it leaves full screen. */
        void fullScreen();
    }

    public interface ShouldLoad {
        /** Returns true when the host has taken the link, so the page does not navigate. */
        boolean shouldLoad(String url);
    }

    private WebViewLoadFinish webViewLoadFinish;
    private ViewControl viewControl;
    private ShouldLoad shouldLoad;
    private boolean shouldOverrideUrlLoading;
    private boolean loadError;
    private ValueCallback<Uri[]> filePathCallback;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public ZWebView(Context context) {
        super(context);
        init();
    }

    public ZWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        setWebViewClient(new ZWebViewClient());
        setWebChromeClient(new ZWebChromeClient());
    }

    public void setWebViewLoadFinish(WebViewLoadFinish webViewLoadFinish) {
        this.webViewLoadFinish = webViewLoadFinish;
    }

    public void setViewControl(ViewControl viewControl) {
        this.viewControl = viewControl;
    }

    /** The ShouldLoad is asked about each link only while setShouldOverrideUrlLoading(true). */
    public void setShouldLoad(ShouldLoad shouldLoad) {
        this.shouldLoad = shouldLoad;
    }

    public void setShouldOverrideUrlLoading(boolean shouldOverrideUrlLoading) {
        this.shouldOverrideUrlLoading = shouldOverrideUrlLoading;
    }

    /**
     * Hands the result of the picker or camera that a page's file input opened back to the page.
     * Other request codes, or no pending input, are ignored.
     */
    public void onChooseFileResult(int requestCode, int resultCode, Intent data) {
        if (filePathCallback == null) {
            return;
        }
        Uri[] result = null;
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        } else if (requestCode == VIDEO_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        } else {
            return;
        }
        filePathCallback.onReceiveValue(result);
        filePathCallback = null;
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static boolean isWebScheme(String scheme) {
        return scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)
                || "data".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme);
    }

    private class ZWebViewClient extends BridgeWebViewClient {
        ZWebViewClient() {
            super(ZWebView.this);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return false;
            }
            if (shouldOverrideUrlLoading && shouldLoad != null && shouldLoad.shouldLoad(url)) {
                return true;
            }
            Uri uri = Uri.parse(url);
            if (isWebScheme(uri.getScheme())) {
                return false;
            }
            // tel:, mailto:, app schemes and the like go to whatever app handles them.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (getActivity() == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadError = false;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The framework routes only main-frame errors here.
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadError = true;
            if (webViewLoadFinish != null) {
                webViewLoadFinish.onError();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (webViewLoadFinish == null) {
                return;
            }
            if (!loadError) {
                String title = view.getTitle();
                webViewLoadFinish.onNormal(title == null ? "" : title);
            }
            webViewLoadFinish.onPageFinish(view.canGoBack());
        }
    }

    private class ZWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!loadError && webViewLoadFinish != null) {
                webViewLoadFinish.onNormal(title == null ? "" : title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
            Activity activity = getActivity();
            if (activity == null) {
                return false;
            }
            if (filePathCallback != null) {
                // An input that never got its answer is let go, or the page would wait forever.
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = callback;
            boolean video = false;
            for (String type : params.getAcceptTypes()) {
                if (type != null && type.startsWith("video")) {
                    video = true;
                }
            }
            try {
                if (video && params.isCaptureEnabled()) {
                    activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), VIDEO_REQUEST_CODE);
                } else {
                    activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_RESULT_CODE);
                }
            } catch (ActivityNotFoundException e) {
                filePathCallback = null;
                return false;
            }
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Activity activity = getActivity();
            if (customView != null || activity == null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = callback;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (viewControl != null) {
                viewControl.fullScreen();
            }
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
            ViewGroup parent = (ViewGroup) customView.getParent();
            if (parent != null) {
                parent.removeView(customView);
            }
            customView = null;
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
            if (viewControl != null) {
                viewControl.fullScreen();
            }
        }
    }
}
