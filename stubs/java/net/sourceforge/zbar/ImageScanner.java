/*
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar.ImageScanner), the barcode decoder behind
 * the QR scanning screen. The real decoder is native code; this plain stand-in checks the frame it
 * is given and finds no barcode in it, so the scanning screen keeps scanning until it is closed.
 */
package net.sourceforge.zbar;

public class ImageScanner {
    private SymbolSet results = new SymbolSet();

    /**
     * Scans one frame and returns the number of barcodes found: always 0 here.
     */
    public int scanImage(Image image) {
        if (image == null || image.getData() == null) {
            throw new IllegalArgumentException("image has no data");
        }
        results = new SymbolSet();
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
