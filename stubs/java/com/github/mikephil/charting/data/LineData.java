// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served on Maven Central):
// the line series of a LineChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {
    public LineData(List<? extends ILineDataSet> dataSets) {
        for (ILineDataSet set : dataSets) {
            mDataSets.add((LineDataSet) set);
        }
        notifyDataChanged();
    }
}
