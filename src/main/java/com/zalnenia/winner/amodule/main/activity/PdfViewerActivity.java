/*
 * Downloads a PDF from the URL passed in the launch extras, or restored from saved state, into an
 * "ergo" folder on external storage and shows it in a PDFView. A text view shows the
 * "current/total" byte count while downloading, then is hidden on success or reused for the render
 * error. When the file finishes loading, loadComplete sets the toolbar title from the document
 * metadata and logs the rest. The URL is saved in onSaveInstanceState, so a recreated activity
 * downloads the same file again.
 */
package com.zalnenia.winner.amodule.main.activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalnenia.winner.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.libs.base.BaseActy;
import com.libs.http.HttpUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

public class PdfViewerActivity extends BaseActy implements OnLoadCompleteListener {
    private PDFView pdfView;
    private String url;
    private static final String TAG = "ASD";
    private TextView tvProgress;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        tvProgress = findViewById(R.id.tv_progress);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("PDF");
        findViewById(R.id.toolbar_btn_left).setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Saved state wins over the intent, so after recreation the URL from before is used.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                url = bundle.getString("url");
            }
        }
        if (TextUtils.isEmpty(url)) {
            // finish() does not end onCreate by itself; the return keeps initPDF from running with
            // no URL.
            finish();
            return;
        }
        initPDF();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    private void initPDF() {
        pdfView = findViewById(R.id.pdfView);
        RequestParams requestParams = new RequestParams(url);
        String fileName = getFileNameByUrl(url);
        // The file name comes from the URL, so URLs with the same name share one file on disk, and
        // every URL without a ".pdf" segment writes to tmp.pdf.
        String pathName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ergo/" + fileName;
        Log.e(TAG, "path = " + pathName);
        Log.e(TAG, "pdf url = " + url);
        requestParams.setSaveFilePath(pathName);
        HttpUtil.download(requestParams, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Shows raw byte counts, e.g. "51200/204800".
                tvProgress.setText(String.format("%s/%s", current, total));
            }

            @Override
            public void onSuccess(File result) {
                tvProgress.setVisibility(View.GONE);
                // Renders vertically scrolling pages from the first, with double-tap zoom and no
                // annotations, scroll handle or page spacing; loadComplete is called once the
                // document is open.
                pdfView.fromFile(result)
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .defaultPage(0)
                        .onLoad(PdfViewerActivity.this)
                        .enableAnnotationRendering(false)
                        .password(null)
                        .onError(t -> {
                            LogUtil.e("加载pdf错误:" + url + ",filePath:" + result.getPath());
                            tvProgress.setText(url+",err:"+t.getMessage());
                            tvProgress.setVisibility(View.VISIBLE);
                        })
                        .scrollHandle(null)
                        .enableAntialiasing(true)
                        .spacing(0)
                        .load();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed download is only logged; the progress text stays showing its last
                // count.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private String getFileNameByUrl(String url) {
        String[] split = url.split("/");
        for (int i = split.length - 1; i >= 0; i--) {
            String seg = split[i];
            if (seg.contains(".pdf")) {
                int at = seg.lastIndexOf(".pdf");
                return seg.substring(0, at + 4);
            }
        }
        return "tmp.pdf";
    }

    @Override
    public void loadComplete(int nbPages) {
        PdfDocument.Meta meta = pdfView.getDocumentMeta();
        // The toolbar title becomes whatever title the PDF metadata holds, replacing the "PDF" set
        // in onCreate.
        tvTitle.setText(meta.getTitle());
        Log.e(TAG, "title = " + meta.getTitle());
        Log.e(TAG, "author = " + meta.getAuthor());
        Log.e(TAG, "subject = " + meta.getSubject());
        Log.e(TAG, "keywords = " + meta.getKeywords());
        Log.e(TAG, "creator = " + meta.getCreator());
        Log.e(TAG, "producer = " + meta.getProducer());
        Log.e(TAG, "creationDate = " + meta.getCreationDate());
        Log.e(TAG, "modDate = " + meta.getModDate());
    }
}
