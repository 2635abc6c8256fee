// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served on Maven Central):
// draws each line data set as a line (smoothed for HORIZONTAL_BEZIER) with round points,
// the entries' icons and the formatted values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = mData.getDataSetByIndex(i);
            int n = set.getEntryCount();
            if (n == 0) {
                continue;
            }
            Path path = new Path();
            float prevX = 0f;
            float prevY = 0f;
            for (int j = 0; j < n; j++) {
                Entry e = set.getEntryForIndex(j);
                float px = toPixelX(e.getX());
                float py = toPixelY(e.getY());
                if (j == 0) {
                    path.moveTo(px, py);
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float midX = (prevX + px) / 2f;
                    path.cubicTo(midX, prevY, midX, py, px, py);
                } else {
                    path.lineTo(px, py);
                }
                prevX = px;
                prevY = py;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(prevX, mContent.bottom);
                fill.lineTo(toPixelX(set.getEntryForIndex(0).getX()), mContent.bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, mPaint);

            float radius = dp(set.getCircleRadius());
            for (int j = 0; j < n; j++) {
                Entry e = set.getEntryForIndex(j);
                float px = toPixelX(e.getX());
                float py = toPixelY(e.getY());
                // Circles are drawn even when the set turns circles off, and an icon takes a
                // circle's place; MPAndroidChart follows the set's draw-circles flag and draws
                // icons in addition.
                Drawable icon = e.getIcon();
                if (icon != null) {
                    int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (radius * 2);
                    int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (radius * 2);
                    icon.setBounds((int) (px - w / 2f), (int) (py - h / 2f), (int) (px + w / 2f), (int) (py + h / 2f));
                    icon.draw(canvas);
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(px, py, radius, mPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        mPaint.setColor(Color.WHITE);
                        canvas.drawCircle(px, py, radius / 2f, mPaint);
                    }
                }
                drawValue(canvas, set, i, e, px, py - radius - dp(3f));
            }
        }
    }
}
