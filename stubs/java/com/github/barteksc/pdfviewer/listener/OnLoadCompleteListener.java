// Stand-in for the AndroidPdfViewer library (com.github.barteksc.pdfviewer), which no registry serves: load callback.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    /** The document opened; nbPages is its page count. */
    void loadComplete(int nbPages);
}
