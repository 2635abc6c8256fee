// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served on Maven Central):
// range, labels and grid of an axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Stores the axis settings in plain fields; setters only record values and flags.
 */
public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter valueFormatter;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private boolean gridDashed;
    private float gridDashLength = 10f;
    private float gridSpaceLength = 10f;
    private float gridDashPhase;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private int labelCount = 6;
    private boolean forceLabels;
    private boolean customMin;
    private boolean customMax;
    private float axisMinimum;
    private float axisMaximum;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /**
     * In this stub this returns null until a formatter is set, whereas the library hands back a
     * default formatter instead.
     */
    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** The label drawn for value: the formatter's text, or the value itself. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.valueOf(value);
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        this.gridDashed = true;
        this.gridDashLength = lineLength;
        this.gridSpaceLength = spaceLength;
        this.gridDashPhase = phase;
    }

    public boolean isGridDashedLineEnabled() {
        return gridDashed;
    }

    public float[] getGridDash() {
        return new float[]{gridDashLength, gridSpaceLength, gridDashPhase};
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
        this.granularityEnabled = true;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        this.granularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setLabelCount(int count) {
        this.labelCount = Math.max(2, Math.min(25, count));
        this.forceLabels = false;
    }

    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        this.forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public void setAxisMinimum(float min) {
        this.customMin = true;
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.customMax = true;
        this.axisMaximum = max;
    }

    /** Older name of setAxisMaximum. */
    public void setAxisMaxValue(float max) {
        setAxisMaximum(max);
    }

    public void resetAxisMinimum() {
        this.customMin = false;
    }

    public boolean isAxisMinCustom() {
        return customMin;
    }

    public boolean isAxisMaxCustom() {
        return customMax;
    }

    /**
     * Returns only what setAxisMinimum stored (0 until then), unlike the library, which
     * recalculates the minimum from the data when no custom minimum is set.
     */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }
}
