// Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer, the fork with URL loading; not served, and the
// served fork needs pdfium native libraries):
// told when a document loaded from a URL has been downloaded, with the local file.
package com.github.barteksc.pdfviewer.listener;

import java.io.File;

public interface OnDownloadCompleteListener {
    void onDownloadComplete(File file);
}
