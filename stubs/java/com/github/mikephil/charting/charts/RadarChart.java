// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served on Maven Central):
// draws a web (one spoke per entry, labelled by the x axis formatter) and each data set as a
// polygon, filled when asked.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class RadarChart extends Chart<RadarData> {
    private final YAxis yAxis = new YAxis(YAxis.AxisDependency.LEFT);
    private int webColor = 0xFF7A7A7A;
    private float centerX;
    private float centerY;
    private float radius;
    private float yMin;
    private float yMax;
    private int spokes;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public void setWebColor(int color) {
        this.webColor = color;
    }

    public int getWebColor() {
        return webColor;
    }

    private float[] point(int index, float value) {
        double angle = Math.toRadians(-90 + 360.0 * index / spokes);
        float r = radius * (value - yMin) / (yMax - yMin);
        return new float[]{centerX + (float) (r * Math.cos(angle)), centerY + (float) (r * Math.sin(angle))};
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        spokes = 0;
        for (RadarDataSet set : mData.getDataSets()) {
            spokes = Math.max(spokes, set.getEntryCount());
        }
        if (spokes < 3) {
            spokes = Math.max(spokes, 3);
        }
        yMin = yAxis.isAxisMinCustom() ? yAxis.getAxisMinimum() : Math.min(0f, mData.getYMin());
        yMax = yAxis.isAxisMaxCustom() ? yAxis.getAxisMaximum() : mData.getYMax();
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        float labelSpace = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? mTextPaint.getFontSpacing() * 1.5f : 0f;
        centerX = content.centerX();
        centerY = content.centerY();
        radius = Math.min(content.width(), content.height()) / 2f - labelSpace;
        if (radius <= 0) {
            return;
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(0.75f));
        mPaint.setColor(webColor);
        for (int i = 0; i < spokes; i++) {
            float[] p = point(i, yMax);
            canvas.drawLine(centerX, centerY, p[0], p[1], mPaint);
        }
        int levels = Math.max(1, yAxis.getLabelCount() - 1);
        for (int level = 1; level <= levels; level++) {
            float value = yMin + (yMax - yMin) * level / levels;
            Path web = new Path();
            for (int i = 0; i < spokes; i++) {
                float[] p = point(i, value);
                if (i == 0) {
                    web.moveTo(p[0], p[1]);
                } else {
                    web.lineTo(p[0], p[1]);
                }
            }
            web.close();
            canvas.drawPath(web, mPaint);
            if (yAxis.isEnabled() && yAxis.isDrawLabelsEnabled()) {
                mTextPaint.setTextSize(dp(yAxis.getTextSize()));
                mTextPaint.setColor(yAxis.getTextColor());
                mTextPaint.setTextAlign(Paint.Align.LEFT);
                float[] p = point(0, value);
                canvas.drawText(yAxis.getFormattedLabel(value), p[0] + dp(2f), p[1], mTextPaint);
            }
        }

        for (int s = 0; s < mData.getDataSetCount(); s++) {
            RadarDataSet set = mData.getDataSetByIndex(s);
            if (set.getEntryCount() == 0) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                float value = Math.max(yMin, Math.min(yMax, set.getEntryForIndex(i).getY()));
                float[] p = point(i, value);
                if (i == 0) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            path.close();
            if (set.isDrawFilledEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(85);
                canvas.drawPath(path, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, mPaint);
        }

        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            mTextPaint.setColor(mXAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < spokes; i++) {
                double angle = Math.toRadians(-90 + 360.0 * i / spokes);
                float r = radius + labelSpace / 2f;
                float px = centerX + (float) (r * Math.cos(angle));
                float py = centerY + (float) (r * Math.sin(angle)) - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
                canvas.drawText(mXAxis.getFormattedLabel(i), px, py, mTextPaint);
            }
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        // Tapping never selects an entry in this stub, unlike MPAndroidChart, whose radar chart
        // highlights the entry on the spoke nearest the touched angle.
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Entry e, int dataSetIndex) {
        // The marker always sits on the first spoke, whatever the entry's index; MPAndroidChart
        // places it on the entry's own spoke.
        return point(0, e.getY());
    }
}
