// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served on Maven Central):
// the base of every chart: a plain View(Group) that keeps its data and parts and draws them simply
// (legend, selected-entry marker); tapping selects the nearest entry when touch is enabled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends ViewGroup {
    protected T mData;
    /**
     * Kept only for its settings: this stub never draws the description text, which MPAndroidChart
     * draws in the bottom-right corner when the description is enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    protected final XAxis mXAxis = new XAxis();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private boolean touchEnabled = true;
    private IMarker marker;
    private OnChartValueSelectedListener selectionListener;
    protected Highlight mHighlighted;
    protected Entry mHighlightedEntry;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setData(T data) {
        mData = data;
        mHighlighted = null;
        mHighlightedEntry = null;
        if (data != null) {
            data.notifyDataChanged();
        }
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /** Call after the data was changed in place. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public Highlight getHighlighted() {
        return mHighlighted;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            if (h == null) {
                mHighlighted = null;
                mHighlightedEntry = null;
                if (selectionListener != null) {
                    selectionListener.onNothingSelected();
                }
            } else {
                mHighlighted = h;
                if (selectionListener != null) {
                    selectionListener.onValueSelected(mHighlightedEntry, h);
                }
            }
            invalidate();
        }
        return true;
    }

    /** Finds the entry at a touch point and sets mHighlightedEntry; null when there is none. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Pixel position of an entry, for the marker. */
    protected abstract float[] getMarkerPosition(Entry e, int dataSetIndex);

    /** Draws axes and data inside content. */
    protected abstract void drawChart(Canvas canvas, RectF content);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float legendHeight = legendHeight();
        RectF content = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - legendHeight);
        if (mData == null || mData.getDataSetCount() == 0 || content.width() <= 0 || content.height() <= 0) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // The no-data text is fixed here, whereas MPAndroidChart shows whatever text was given
            // to setNoDataText.
            canvas.drawText("暂无数据", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        drawChart(canvas, content);
        drawLegend(canvas, getHeight() - getPaddingBottom() - legendHeight);
        if (marker != null && mHighlighted != null && mHighlightedEntry != null) {
            float[] pos = getMarkerPosition(mHighlightedEntry, mHighlighted.getDataSetIndex());
            marker.refreshContent(mHighlightedEntry, mHighlighted);
            marker.draw(canvas, pos[0], pos[1]);
        }
    }

    private List<DataSet<? extends Entry>> legendSets() {
        List<DataSet<? extends Entry>> sets = new ArrayList<>();
        if (mData == null || !legend.isEnabled()) {
            return sets;
        }
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() != null && set.getLabel().length() > 0) {
                sets.add(set);
            }
        }
        return sets;
    }

    private float legendHeight() {
        List<DataSet<? extends Entry>> sets = legendSets();
        if (sets.isEmpty()) {
            return 0f;
        }
        mTextPaint.setTextSize(dp(legend.getTextSize()));
        float lineHeight = Math.max(mTextPaint.getFontSpacing(), dp(legend.getFormSize()));
        return (lineHeight + dp(legend.getYEntrySpace())) * legendRows(sets).size() + dp(legend.getYOffset());
    }

    private List<List<DataSet<? extends Entry>>> legendRows(List<DataSet<? extends Entry>> sets) {
        List<List<DataSet<? extends Entry>>> rows = new ArrayList<>();
        List<DataSet<? extends Entry>> row = new ArrayList<>();
        float width = 0f;
        float max = getWidth() - getPaddingLeft() - getPaddingRight();
        for (DataSet<? extends Entry> set : sets) {
            float w = legendEntryWidth(set);
            if (legend.isWordWrapEnabled() && !row.isEmpty() && width + w > max) {
                rows.add(row);
                row = new ArrayList<>();
                width = 0f;
            }
            row.add(set);
            width += w + dp(legend.getXEntrySpace());
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }
        return rows;
    }

    private float legendEntryWidth(DataSet<? extends Entry> set) {
        return dp(legend.getFormSize()) + dp(legend.getFormToTextSpace()) + mTextPaint.measureText(set.getLabel());
    }

    private void drawLegend(Canvas canvas, float top) {
        List<DataSet<? extends Entry>> sets = legendSets();
        if (sets.isEmpty()) {
            return;
        }
        mTextPaint.setTextSize(dp(legend.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float formSize = dp(legend.getFormSize());
        float lineHeight = Math.max(mTextPaint.getFontSpacing(), formSize);
        float y = top + dp(legend.getYOffset());
        for (List<DataSet<? extends Entry>> row : legendRows(sets)) {
            float rowWidth = 0f;
            for (DataSet<? extends Entry> set : row) {
                rowWidth += legendEntryWidth(set) + dp(legend.getXEntrySpace());
            }
            rowWidth -= dp(legend.getXEntrySpace());
            float x = getPaddingLeft() + dp(legend.getXOffset());
            // Any position other than BELOW_CHART_CENTER is laid out left-aligned below the chart
            // here, while MPAndroidChart places right-of-chart, above-chart and the other
            // positions where they name.
            if (legend.getPosition() == Legend.LegendPosition.BELOW_CHART_CENTER) {
                x = (getWidth() - rowWidth) / 2f;
            }
            float centerY = y + lineHeight / 2f;
            for (DataSet<? extends Entry> set : row) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                // Every form other than CIRCLE is drawn as a square here, whereas MPAndroidChart
                // draws LINE as a short line and draws nothing for NONE and EMPTY.
                if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                    canvas.drawCircle(x + formSize / 2f, centerY, formSize / 2f, mPaint);
                } else {
                    canvas.drawRect(x, centerY - formSize / 2f, x + formSize, centerY + formSize / 2f, mPaint);
                }
                x += formSize + dp(legend.getFormToTextSpace());
                mTextPaint.setColor(legend.getTextColor());
                canvas.drawText(set.getLabel(), x, centerY - (mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
                x += mTextPaint.measureText(set.getLabel()) + dp(legend.getXEntrySpace());
            }
            y += lineHeight + dp(legend.getYEntrySpace());
        }
    }
}
