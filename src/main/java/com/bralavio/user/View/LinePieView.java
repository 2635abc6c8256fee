/*
 * Draws a ring chart: each positive entry of values becomes a coloured arc whose share of 360
 * degrees is its fraction of total. When more than one arc exists, one-degree white gaps separate
 * them, and each arc gets a leader line, a dot, its label and its value text. onSizeChanged must
 * run before any drawing, since it sets the centre, radius and arc bounds that drawPie,
 * drawSegment and pointOnCircle share. onDraw calls drawPie, which walks the values in order,
 * advances startAngle through drawSegment calls and hands each arc's midpoint angle to drawLabel.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Describe: Line Summary Pie
 */
public class LinePieView extends View {

    private Paint arcPaint;
    private Paint labelPaint;
    private Paint titlePaint;

    private float titleTextSize = 50.0f;
    private float labelTextSize = 20.0f;
    private int titleColor = Color.BLACK;
    private int labelColor = Color.BLACK;
    private float strokeWidth = 50.0f;

    private float radius;
    private int centerX;
    private int centerY;
    private RectF arcBounds;
    private Double[] values;
    /**
     * Divisor for each ratio in drawPie; the last positive index ignores it and takes whatever
     * angle is left.
     */
    private int total;
    private String[] labels;
    private Rect labelBounds = new Rect();
    private Rect percentBounds = new Rect();
    private List<Paint> legendPaints = new ArrayList<>();
    /**
     * Colours for indices 0 to 5; a positive value at a higher index gets a fresh colour from
     * randomColor on every draw.
     */
    private static final int[] palette = {
            Color.parseColor("#8f7cd8"),
            Color.parseColor("#fe7f7f"),
            Color.parseColor("#abe8b7"),
            Color.parseColor("#00aeff"),
            Color.parseColor("#224578"),
            Color.parseColor("#edc211")
    };
    private Random random = new Random();

    /**
     * Keeps the default sizes and colours declared above, since no attributes are read here.
     */
    public LinePieView(Context context) {
        super(context);
        initPaints();
    }

    public LinePieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinePieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.PieView);
        // Attributes are read by position in the PieView styleable: 0 title colour, 1 title size,
        // 2 stroke width, 3 label colour, 4 label size; absent ones keep the field defaults.
        titleTextSize = a.getDimension(1, titleTextSize);
        labelTextSize = a.getDimension(4, labelTextSize);
        strokeWidth = a.getDimension(2, strokeWidth);
        titleColor = a.getColor(0, titleColor);
        labelColor = a.getColor(3, labelColor);
        a.recycle();
        // Paints are built after the attributes are read so they take the styled sizes and
        // colours.
        initPaints();
    }

    private void drawPie(Canvas canvas) {
        if (values == null || values.length == 0) {
            return;
        }
        int MAX_PCT = 360;
        int length = values.length;
        // 满足条件的值的个数
        int chunksCount = 0;
        // Tells the gap step below whether more than one arc will be drawn.
        for (Double value : values) {
            if (value > 0) {
                chunksCount += 1;
            }
        }
        int paletteCount = palette.length;
        int startAngle = 0;
        for (int i = 0; i < length; i++) {
            // Zero and negative values get no arc, no gap and no label, and do not advance
            // startAngle.
            if (values[i] <= 0) {
                continue;
            }

            //当前值占总值百分比
            float ratio = (float) (values[i] / (float) total);
            float sweepAngle;
            // The last index takes all remaining degrees, so the arcs end at 360 whatever ceil
            // added earlier; e.g. values {30, 70} with total 100: index 0 sweeps ceil(108) = 108,
            // a gap follows at 108, startAngle becomes 109, and index 1 sweeps 360 - 109 = 251.
            if (i == values.length - 1) {
                sweepAngle = MAX_PCT - startAngle;
            } else {
                sweepAngle = (float) Math.ceil((MAX_PCT * ratio));
            }

            //下标超出调色板长度时用随机色，否则用调色板中对应的颜色
            if (i > paletteCount - 1) {
                drawSegment(canvas, startAngle, sweepAngle, randomColor());
            } else {
                drawSegment(canvas, startAngle, sweepAngle, palette[i]);
            }

            // 画白率空隙
            int gapAngle = 1;
            // 多于一个扇区时才画空隙
            if (chunksCount > 1) {
                // The gap after the last arc lands at 360, so in the {30, 70} example startAngle
                // finishes at 361.
                drawSegment(canvas, startAngle + sweepAngle, gapAngle, Color.WHITE);
                startAngle = (int) (startAngle + sweepAngle + gapAngle);
            } else {
                startAngle = (int) (startAngle + sweepAngle);
            }
            // drawArc counts degrees from 3 o'clock while pointOnCircle counts from 12 o'clock, so
            // 85 shifts into that frame; with startAngle already past the gap, {30, 70} gives 85 +
            // 109 - 54 = 140 for index 0 and 85 + 361 - 125.5 = 320.5 for index 1.
            drawLabel(canvas, 85 + startAngle - (sweepAngle / 2.0f), i, ratio);
        }
    }

    private float[] pointOnCircle(float degrees) {
        // Returns a point on the ring's outer edge (radius plus half the stroke), with 0 degrees
        // straight up and angles growing clockwise: 90 gives (centerX + r, centerY).
        float x = centerX + (float) ((radius + (strokeWidth / 2)) * Math.sin(Math.toRadians(degrees)));
        float y = centerY - (float) ((radius + (strokeWidth / 2)) * Math.cos(Math.toRadians(degrees)));
        return new float[]{x, y};
    }

    private void drawSegment(Canvas canvas, float startAngle, float sweepAngle, int color) {
        arcPaint.setColor(color);
        // A non-zero sweep is widened by half a degree so it overlaps what follows; a zero sweep
        // stays zero and draws nothing.
        canvas.drawArc(arcBounds, startAngle, sweepAngle == 0.0f ? sweepAngle : sweepAngle + 0.5f, false, arcPaint);
    }

    /**
     * Draws a two-part leader line from the ring edge and a dot at its end. The label goes above
     * the line, with the value plus "%" centred below it. Angles of 180 or less, or above 360, put
     * the text on the right, and 180-360 on the left.
     */
    private void drawLabel(Canvas canvas, float degrees, int labelIndex, float ratio) {

        float x_start = pointOnCircle(degrees)[0];
        float y_start = pointOnCircle(degrees)[1];

        float x_next = 0.0f;
        float y_next = 0.0f;

        // 折线第二段的终点
        float line_end_x = 0.0f;
        float line_end_y = 0.0f;

        float ratio_label_position_x = 0.0f;
        float ratio_label_position_y = 0.0f;

        float proportion_label_position_x = 0.0f;
        float proportion_label_position_y = 0.0f;

        float align_out_extra_x = 80.0f;
        float padding_label = 5.0f;
        float label_offset_y = 10.0f;
        float default_offset = 50.0f;

        float dot_radius = 4.0f;
        float dot_x = 0.0f;
        float dot_y = 0.0f;

        // Both texts are measured first because every branch below places text by these widths and
        // heights.
        labelPaint.getTextBounds(labels[labelIndex], 0, labels[labelIndex].length(), labelBounds);
        labelPaint.getTextBounds(values[labelIndex] + "%", 0, (values[labelIndex] + "%").length(), percentBounds);

        if (degrees > 90.0f && degrees <= 180.0f) {
            // 1 quadrant
            x_next = (x_start + default_offset);
            y_next = (y_start + default_offset);
            ratio_label_position_x = x_next + align_out_extra_x;
            ratio_label_position_y = y_next - label_offset_y;
            // Centres the percent text under the label: label start plus half the label width,
            // minus half the percent width.
            proportion_label_position_x = ratio_label_position_x - (percentBounds.width() / 2) + (labelBounds.width() / 2);
            proportion_label_position_y = y_next + padding_label + labelBounds.height();
            line_end_x = ratio_label_position_x;
            line_end_y = y_next;
            // circle
            dot_x = ratio_label_position_x - dot_radius;
            dot_y = y_next;
        } else if (degrees > 180.0f && degrees <= 270.0f) {
            // 3 quadrant
            x_next = (x_start - default_offset);
            y_next = y_start + default_offset;
            line_end_x = x_next - align_out_extra_x;
            line_end_y = y_next;
            // On the left side the label ends at the line end, by starting one label width before
            // it.
            ratio_label_position_x = line_end_x - labelBounds.width();
            ratio_label_position_y = y_next - label_offset_y;
            proportion_label_position_x = line_end_x - (labelBounds.width() / 2) - (percentBounds.width() / 2);
            proportion_label_position_y = y_next + padding_label + labelBounds.height();
            // circle
            dot_x = line_end_x + dot_radius;
            dot_y = y_next;
        } else if (degrees > 270.0f && degrees <= 360.0f) {
            //4 quadrant
            x_next = (x_start - default_offset);
            y_next = (y_start - default_offset);
            line_end_x = x_next - align_out_extra_x;
            line_end_y = y_next;
            ratio_label_position_x = line_end_x - labelBounds.width();
            ratio_label_position_y = y_next - label_offset_y;
            proportion_label_position_x = line_end_x - (labelBounds.width() / 2) - (percentBounds.width() / 2);
            proportion_label_position_y = y_next + padding_label + labelBounds.height();
            // circle
            dot_x = line_end_x + dot_radius;
            dot_y = y_next;
        } else if (degrees > 360.0f || degrees <= 90.0f) {
            // 2 quadrant
            x_next = (x_start + default_offset);
            y_next = (y_start - default_offset);
            ratio_label_position_x = x_next + align_out_extra_x;
            ratio_label_position_y = y_next - label_offset_y;
            proportion_label_position_x = ratio_label_position_x - (percentBounds.width() / 2) + (labelBounds.width() / 2);
            proportion_label_position_y = y_next + padding_label + labelBounds.height();
            line_end_x = ratio_label_position_x;
            line_end_y = y_next;
            // circle
            dot_x = ratio_label_position_x - dot_radius;
            dot_y = y_next;
        }
        //画线
        canvas.drawLine(x_start, y_start, x_next, y_next, labelPaint);
        canvas.drawLine(x_next, y_next, line_end_x, line_end_y, labelPaint);

        //画圆点
        canvas.drawCircle(dot_x, dot_y, dot_radius, labelPaint);
        //画文字
        canvas.drawText(values[labelIndex] + "%", proportion_label_position_x, proportion_label_position_y, labelPaint);
        canvas.drawText(labels[labelIndex] + "", ratio_label_position_x, ratio_label_position_y, labelPaint);
    }

    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);

        titlePaint = new Paint();
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(titleColor);

        labelPaint = new Paint();
        // labelPaint also strokes both leader lines and fills the dot, so this width sets the line
        // thickness.
        labelPaint.setStrokeWidth(DisplayUtils.dp2px(getContext(), 1.0f));
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(labelColor);
    }

    private int randomColor() {
        // Each channel is 0 to 255, and every call gives a new colour, so arcs past the palette
        // change colour on each redraw.
        return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPie(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthWantSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightWantSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int wantWidth, wantHeight;
        // Each wrap_content side gets 200 px; when neither side is AT_MOST, the size from
        // super.onMeasure stays.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            //宽、高都wrap_content时
            wantWidth = 200;
            wantHeight = 200;
            setMeasuredDimension(wantWidth, wantHeight);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //宽wrap_content，高明确
            wantWidth = 200;
            wantHeight = heightWantSize;
            setMeasuredDimension(wantWidth, wantHeight);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //宽明确，高wrap_content
            wantWidth = widthWantSize;
            wantHeight = 200;
            setMeasuredDimension(wantWidth, wantHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // Radius is a fifth of the shorter side after integer division; e.g. 1000 x 600 gives
        // centre (500, 300), radius 120 and arcBounds from (380, 180) to (620, 420).
        radius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 5;
        arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }
}
