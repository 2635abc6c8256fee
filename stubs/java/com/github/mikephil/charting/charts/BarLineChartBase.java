// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served on Maven Central):
// a chart with an x axis and left/right y axes; draws grid, axis labels and the data plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    /**
     * The right axis is kept only for its settings: this stub never draws it or scales data by it,
     * unlike MPAndroidChart, which draws the right axis when it is enabled (the default) and plots
     * sets that depend on it against it.
     */
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * Both flags are only stored, because this stub handles taps alone and has no drag or
     * pinch-zoom gestures, unlike MPAndroidChart, where they switch panning and scaling.
     */
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground;
    private boolean drawBorders;
    protected final RectF mContent = new RectF();
    protected float mXMin;
    protected float mXMax;
    protected float mYMin;
    protected float mYMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    /** Extra room on each side of the data's x range (bars need half a bar). */
    protected float xSpace() {
        return 0f;
    }

    /** Whether the data range of the y axis should include zero (bars do). */
    protected boolean yIncludesZero() {
        return false;
    }

    protected float toPixelX(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    protected float toPixelY(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    private void computeRanges() {
        float space = xSpace();
        mXMin = mXAxis.isAxisMinCustom() ? mXAxis.getAxisMinimum() : mData.getXMin() - space;
        mXMax = mXAxis.isAxisMaxCustom() ? mXAxis.getAxisMaximum() : mData.getXMax() + space;
        if (mXMax <= mXMin) {
            mXMax = mXMin + 1f;
        }
        YAxis y = axisLeft;
        float dataMin = mData.getYMin();
        float dataMax = mData.getYMax();
        if (yIncludesZero()) {
            dataMin = Math.min(0f, dataMin);
            dataMax = Math.max(0f, dataMax);
        }
        float spread = Math.abs(dataMax - dataMin);
        if (spread == 0f) {
            spread = Math.abs(dataMax) > 0f ? Math.abs(dataMax) : 1f;
        }
        mYMin = y.isAxisMinCustom() ? y.getAxisMinimum() : (yIncludesZero() && dataMin == 0f ? 0f : dataMin - spread * 0.1f);
        mYMax = y.isAxisMaxCustom() ? y.getAxisMaximum() : dataMax + spread * 0.1f;
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1f;
        }
    }

    /** The label values of an axis between min and max. */
    protected static List<Float> labelValues(AxisBase axis, float min, float max) {
        List<Float> values = new ArrayList<>();
        int count = axis.getLabelCount();
        float range = max - min;
        if (axis.isForceLabelsEnabled()) {
            float step = range / (count - 1);
            for (int i = 0; i < count; i++) {
                values.add(min + step * i);
            }
            return values;
        }
        double interval = range / count;
        if (interval <= 0 || Double.isNaN(interval) || Double.isInfinite(interval)) {
            return values;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
        double digit = interval / magnitude;
        if (digit > 5) {
            interval = Math.floor(10 * magnitude);
        } else if (digit > 2) {
            interval = 5 * magnitude;
        } else if (digit > 1) {
            interval = 2 * magnitude;
        } else {
            interval = magnitude;
        }
        if (axis.isGranularityEnabled() && interval < axis.getGranularity()) {
            interval = axis.getGranularity();
        }
        double first = Math.ceil(min / interval) * interval;
        for (double v = first; v <= max + interval * 1e-6; v += interval) {
            values.add((float) v);
            if (values.size() > 100) {
                break;
            }
        }
        return values;
    }

    private void setDash(Paint paint, AxisBase axis) {
        if (axis.isGridDashedLineEnabled()) {
            float[] dash = axis.getGridDash();
            paint.setPathEffect(new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
        } else {
            paint.setPathEffect(null);
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        computeRanges();
        YAxis left = axisLeft;
        XAxis x = mXAxis;
        List<Float> yValues = labelValues(left, mYMin, mYMax);
        List<Float> xValues = labelValues(x, mXMin, mXMax);

        float leftSpace = dp(5f);
        if (left.isEnabled() && left.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(dp(left.getTextSize()));
            float widest = 0f;
            for (Float v : yValues) {
                widest = Math.max(widest, mTextPaint.measureText(left.getFormattedLabel(v)));
            }
            leftSpace = widest + dp(left.getXOffset()) + dp(5f);
        }
        float xLabelSpace = 0f;
        if (x.isEnabled() && x.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(dp(x.getTextSize()));
            xLabelSpace = mTextPaint.getFontSpacing() + dp(x.getYOffset());
        }
        boolean xAtBottom = x.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mContent.set(area.left + leftSpace, area.top + dp(10f) + (xAtBottom ? 0f : xLabelSpace),
                area.right - dp(10f), area.bottom - (xAtBottom ? xLabelSpace : dp(5f)));
        if (mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }
        mViewPortHandler.setContentRect(mContent.left, mContent.top, mContent.right, mContent.bottom);

        if (drawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFF0F0F0);
            canvas.drawRect(mContent, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(0.7f));
        mPaint.setColor(0xFFBDBDBD);
        if (left.isEnabled() && left.isDrawGridLinesEnabled()) {
            setDash(mPaint, left);
            for (Float v : yValues) {
                float py = toPixelY(v);
                canvas.drawLine(mContent.left, py, mContent.right, py, mPaint);
            }
        }
        if (x.isEnabled() && x.isDrawGridLinesEnabled()) {
            setDash(mPaint, x);
            for (Float v : xValues) {
                float px = toPixelX(v);
                canvas.drawLine(px, mContent.top, px, mContent.bottom, mPaint);
            }
        }
        mPaint.setPathEffect(null);
        if (left.isDrawZeroLineEnabled() && mYMin < 0f && mYMax > 0f) {
            float py = toPixelY(0f);
            canvas.drawLine(mContent.left, py, mContent.right, py, mPaint);
        }
        if (left.isEnabled() && left.isDrawAxisLineEnabled()) {
            canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mPaint);
        }
        if (x.isEnabled() && x.isDrawAxisLineEnabled()) {
            float py = xAtBottom ? mContent.bottom : mContent.top;
            canvas.drawLine(mContent.left, py, mContent.right, py, mPaint);
        }
        // Borders reuse the shared grey 0.7 dp stroke here; MPAndroidChart draws them with their
        // own paint, black and about 1 dp by default.
        if (drawBorders) {
            canvas.drawRect(mContent, mPaint);
        }

        if (left.isEnabled() && left.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(dp(left.getTextSize()));
            mTextPaint.setColor(left.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            for (Float v : yValues) {
                float py = toPixelY(v) - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
                canvas.drawText(left.getFormattedLabel(v), mContent.left - dp(left.getXOffset()), py, mTextPaint);
            }
        }
        if (x.isEnabled() && x.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(dp(x.getTextSize()));
            mTextPaint.setColor(x.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float py = xAtBottom ? mContent.bottom + dp(x.getYOffset()) - mTextPaint.ascent()
                    : mContent.top - dp(x.getYOffset()) - mTextPaint.descent();
            for (int i = 0; i < xValues.size(); i++) {
                String label = x.getFormattedLabel(xValues.get(i));
                float px = toPixelX(xValues.get(i));
                if (x.isAvoidFirstLastClippingEnabled()) {
                    float half = mTextPaint.measureText(label) / 2f;
                    px = Math.max(px, half);
                    px = Math.min(px, getWidth() - half);
                }
                if (x.getLabelRotationAngle() != 0f) {
                    canvas.save();
                    canvas.rotate(x.getLabelRotationAngle(), px, py);
                    canvas.drawText(label, px, py, mTextPaint);
                    canvas.restore();
                } else {
                    canvas.drawText(label, px, py, mTextPaint);
                }
            }
        }

        canvas.save();
        canvas.clipRect(area);
        drawData(canvas);
        canvas.restore();
    }

    /** Draws the data sets into mContent. */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected Highlight getHighlightByTouchPoint(float touchX, float touchY) {
        if (mContent.isEmpty()) {
            return null;
        }
        Highlight best = null;
        float bestDistance = dp(40f);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            DataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float dx = toPixelX(e.getX()) - touchX;
                float dy = toPixelY(e.getY()) - touchY;
                float distance = (float) Math.sqrt(dx * dx + dy * dy * 0.25f);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), i);
                    mHighlightedEntry = e;
                }
            }
        }
        return best;
    }

    @Override
    protected float[] getMarkerPosition(Entry e, int dataSetIndex) {
        return new float[]{toPixelX(e.getX()), toPixelY(e.getY())};
    }

    protected void drawValue(Canvas canvas, DataSet<? extends Entry> set, int setIndex, Entry e, float px, float py) {
        if (!set.isDrawValuesEnabled()) {
            return;
        }
        String text = set.getValueFormatter() != null
                ? set.getValueFormatter().getFormattedValue(e.getY(), e, setIndex, mViewPortHandler)
                : (e.getY() == (int) e.getY() ? String.valueOf((int) e.getY()) : String.valueOf(e.getY()));
        if (text == null || text.length() == 0) {
            return;
        }
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, px, py, mTextPaint);
    }
}
