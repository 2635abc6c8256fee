// Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer, the fork with URL loading; not served, and the
// served fork needs pdfium native libraries):
// may draw over the shown page.
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
