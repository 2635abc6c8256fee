/*
 * Draws a donut chart from fixed values, one colored arc per value, with a dot and label per entry
 * to the ring's right. onSizeChanged stores the view size. onDraw centers the ring's 300-pixel
 * square, rebuilds the paints, then draws the ring and labels.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CircularRingView extends View {
    /**
     * labels, values and colors are indexed together, so labels and colors need at least as many
     * entries as values.
     */
    private String[] labels = new String[]{"知识点1","知识点2","知识点3","知识点4"};
    private int[] values = new int[]{10,25,40,30};
    private float ringDiameter = 300;//圆环的直径
    private float ringWidth = 50;//圆环的宽度
    private int textSize = 20;//文字的字体大小
    private int[] colors = new int[]{0xfff06292,0xff9575cd,0xffe57373,0xff4fc3f7};
    private int textColor = 0xff000000;
    private int viewWidth;
    private int viewHeight;
    private Paint arcPaint;//画圆环的画笔
    private Paint textPaint;//画文字和轮廓的画笔
    private Paint dotPaint;//画小圆点的画笔

    public CircularRingView(Context context) {
        super(context);
    }

    public CircularRingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularRingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private void drawRing(Canvas canvas) {
        float startAngle = 0;//圆弧起始角度
        float sweepAngle = 0;//圆弧扫过的角度
        int total = 0;
        for (int value : values) {
            total += value;
        }
        for (int i = 0; i < values.length; i++) {
            arcPaint.setColor(colors[i]);
            // Each arc starts where the previous one ended, beginning at 0 degrees; with 10, 25,
            // 40, 30 the total is 105, so the first arc sweeps about 34.3 degrees and the second
            // starts there and sweeps about 85.7.
            startAngle = startAngle + sweepAngle;
            // Each value's share of the total sets its sweep, so the arcs cover exactly 360 degrees.
            sweepAngle = values[i] * 360f / total;
            // The stroke is centered on the oval's edge, so the ring reaches ringWidth/2 = 25
            // pixels beyond the 300-pixel square.
            canvas.drawArc(new RectF(0, 0, ringDiameter, ringDiameter), startAngle, sweepAngle, false, arcPaint);
        }
    }
    private void drawLabels(Canvas canvas) {
        int textMarginLeft = 40;
        int textMarginTop = 40;
        int textMarginRight = 60;
        for (int i = 0; i < values.length; i++) {
            // Rows step 40 pixels down from y = 0, the text baseline, so the first label sits
            // above the ring's top; dots are at x = 340 with radius 10 and text starts at x = 360.
            canvas.drawText(labels[i],ringDiameter + textMarginRight,i * textMarginTop,textPaint);
            dotPaint.setColor(colors[i]);
            canvas.drawCircle(ringDiameter + textMarginLeft,i * textMarginTop - 5,10,dotPaint);
        }
    }
    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(ringWidth);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(1);
        textPaint.setTextSize(textSize);
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStrokeWidth(2);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(viewWidth / 2 - ringDiameter / 2,viewHeight / 2 - ringDiameter / 2);
        initPaints();
        drawRing(canvas);
        drawLabels(canvas);
    }
}
