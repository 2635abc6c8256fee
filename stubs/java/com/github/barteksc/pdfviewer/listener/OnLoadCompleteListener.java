// Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer, the fork with URL loading; not served, and the
// served fork needs pdfium native libraries):
// told when a document has been loaded, with its page count.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
