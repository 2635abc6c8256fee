/*
 * Draws an empty chart frame on each onDraw: the constructor prepares three paints scaled to
 * screen density, and onDraw fits the plot inside the padding, reserves a band below it for dates,
 * then draws the grid, both axes and one tick and date per day.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 近七天折线图的坐标区：横轴为最近七天（今天在最右），纵轴与网格线。
 * The screen that holds it gives it no values, so only the axes and the day labels are drawn.
 */
public class LineChartView extends View {

    private static final int DAYS = 7;

    private Paint axisPaint;
    private Paint gridPaint;
    private Paint labelPaint;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(Color.parseColor("#CCCCCC"));
        axisPaint.setStrokeWidth(density);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.parseColor("#EEEEEE"));
        gridPaint.setStrokeWidth(density / 2);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.parseColor("#999999"));
        labelPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        // The date band is twice the text size: 10sp at scaledDensity 3 gives 30px text and a 60px
        // band.
        float labelHeight = labelPaint.getTextSize() * 2;
        float bottom = getHeight() - getPaddingBottom() - labelHeight;
        // When padding and the date band leave no room for a plot, the view draws nothing.
        if (right <= left || bottom <= top) {
            return;
        }
        // Grid lines at one to four quarters of the height; the fourth lies on the top edge.
        for (int i = 1; i <= 4; i++) {
            float y = bottom - (bottom - top) * i / 4f;
            canvas.drawLine(left, y, right, y, gridPaint);
        }
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        canvas.drawLine(left, top, left, bottom, axisPaint);

        SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.CHINA);
        Calendar day = Calendar.getInstance();
        // Starts six days back so the seventh label is today.
        day.add(Calendar.DAY_OF_MONTH, -(DAYS - 1));
        float step = (right - left) / DAYS;
        for (int i = 0; i < DAYS; i++) {
            // Labels sit mid-slot: a 700px plot gives step 100 and centres 50, 150 … 650.
            float x = left + step * (i + 0.5f);
            canvas.drawLine(x, bottom, x, bottom + labelHeight / 6, axisPaint);
            // The tick ends at a sixth of the band and the date baseline sits at three quarters of
            // it.
            canvas.drawText(format.format(day.getTime()), x, bottom + labelHeight * 0.75f, labelPaint);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
