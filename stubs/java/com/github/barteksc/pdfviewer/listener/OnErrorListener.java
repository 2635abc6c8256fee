// Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer, the fork with URL loading; not served, and the
// served fork needs pdfium native libraries):
// told when a document cannot be loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
