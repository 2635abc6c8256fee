/*
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar.Image): a camera frame handed to the
 * barcode decoder. ZBar is a native library that cannot run on the JVM; only the members
 * zbar.CaptureActivity calls are here.
 */
package net.sourceforge.zbar;

public class Image {
    private final int width;
    private final int height;
    private final String format;
    private byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
