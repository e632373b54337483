// Stand-in for the AndroidPdfViewer library (com.github.barteksc.pdfviewer), which no registry serves: load-failure callback.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
