// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served on Maven Central):
// a colour palette for data sets (the app takes colours 0 and 2 of it).
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(186, 222, 140), Color.rgb(255, 236, 150), Color.rgb(255, 196, 140),
            Color.rgb(142, 214, 240), Color.rgb(255, 150, 150)
    };
}
