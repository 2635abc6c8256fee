// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served on Maven Central):
// the chart's description text (none is set by the app; it is only switched off).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
