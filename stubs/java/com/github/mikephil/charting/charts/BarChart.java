// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served on Maven Central):
// draws each bar data set as bars from zero, with the formatted values above them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float xSpace() {
        return mData.getBarWidth() / 2f;
    }

    @Override
    protected boolean yIncludesZero() {
        return true;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        float base = toPixelY(Math.max(mYMin, Math.min(mYMax, 0f)));
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            BarDataSet set = mData.getDataSetByIndex(i);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor());
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float left = toPixelX(e.getX() - half);
                float right = toPixelX(e.getX() + half);
                float top = toPixelY(Math.max(mYMin, Math.min(mYMax, e.getY())));
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), mPaint);
                // A negative bar's value is written just above the zero line here, while
                // MPAndroidChart writes it just below the bar's end.
                drawValue(canvas, set, i, e, (left + right) / 2f, Math.min(top, base) - dp(3f));
                mPaint.setColor(set.getColor());
            }
        }
    }
}
