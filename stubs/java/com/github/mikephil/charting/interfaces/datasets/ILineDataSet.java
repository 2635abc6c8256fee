// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served on Maven Central):
// the type line data sets are collected under (implemented by LineDataSet).
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
