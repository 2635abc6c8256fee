// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served on Maven Central):
// a radar series (one value per web spoke).
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarDataSet extends LineRadarDataSet<RadarEntry> {
    private boolean drawHighlightIndicators = true;
    private boolean drawHighlightCircle;

    public RadarDataSet(List<RadarEntry> values, String label) {
        super(values, label);
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        this.drawHighlightIndicators = enabled;
    }

    public boolean isDrawHighlightIndicatorsEnabled() {
        return drawHighlightIndicators;
    }

    public void setDrawHighlightCircleEnabled(boolean enabled) {
        this.drawHighlightCircle = enabled;
    }

    public boolean isDrawHighlightCircleEnabled() {
        return drawHighlightCircle;
    }
}
