// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served on Maven Central):
// line width and area fill shared by line and radar series.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class LineRadarDataSet<T extends Entry> extends DataSet<T> {
    private boolean drawFilled;
    private int fillColor = 0xFF8CEAFF;
    private float lineWidth = 2.5f;

    public LineRadarDataSet(List<T> values, String label) {
        super(values, label);
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    /** Width in dp. */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
