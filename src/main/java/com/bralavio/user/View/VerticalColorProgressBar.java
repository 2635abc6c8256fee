/*
 * Draws a vertical bar filled with a three-colour gradient and a round marker whose height shows a
 * percentage. setProgress stores the value and invalidates. onDraw then works out the bar
 * rectangle, the marker radius and the marker y from the measured size, and stores them in fields
 * that drawGradientBar and drawIndicator read. The bar is drawn first so the marker lands on top
 * of it, and the marker's radius is half the view width.
 */
package com.bralavio.user.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.bralavio.user.R;

public class VerticalColorProgressBar extends View {
    @SuppressLint("ResourceType")
    private int colorStart = this.getResources().getColor(R.color.red_1);
    @SuppressLint("ResourceType")
    private int colorMiddle = this.getResources().getColor(R.color.blue_dark_1);
    @SuppressLint("ResourceType")
    private int colorEnd = this.getResources().getColor(R.color.green_1);
    private int indicatorFillColor = Color.BLACK;
    private int indicatorStrokeColor = Color.WHITE;
    private int[] gradientColors = new int[]{colorStart, colorMiddle, colorEnd};
    /**
     * Percentage on a 0 to 100 scale: 100 puts the marker at the top and 0 at the bottom.
     */
    private float progress = 50f;

    private float indicatorY;
    private float indicatorRadius;
    private float rectLeft;
    private float rectTop;
    private float rectRight;
    private float rectBottom;
    private float gradientWidth;
    private float gradientHeight;
    private float centerX;
    private LinearGradient gradient;

    private Paint paint = new Paint();

    public VerticalColorProgressBar(Context context) {
        this(context,null);
    }

    public VerticalColorProgressBar(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    private void drawGradientBar(Canvas canvas){

        RectF rectF = new RectF(rectLeft,rectTop,rectRight,rectBottom);
        // Runs from the bar's top to its bottom at a fixed x, so the colour changes only
        // vertically. The null positions argument spaces the three colours evenly.
        gradient = new LinearGradient(rectLeft,rectTop,rectLeft,rectBottom,gradientColors,null, Shader.TileMode.MIRROR);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(gradient);
        // A corner radius of half the width rounds both ends fully.
        canvas.drawRoundRect(rectF,gradientWidth/2,gradientWidth/2,paint);
    }

    private void drawIndicator(Canvas canvas){
        Paint indicatorPaint = new Paint();

        // Keeps the whole circle inside the bar. For example, a height of 200 and a radius of 10
        // limit the centre to 10..190.
        indicatorY = indicatorY < indicatorRadius ? indicatorRadius: indicatorY;
        indicatorY =indicatorY > gradientHeight-indicatorRadius ? gradientHeight - indicatorRadius : indicatorY;

        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(indicatorFillColor);
        canvas.drawCircle(centerX,indicatorY,indicatorRadius,indicatorPaint);

        // A second pass over the same circle adds a 2px outline on top of the fill.
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setColor(indicatorStrokeColor);
        indicatorPaint.setStrokeWidth(2f);
        canvas.drawCircle(centerX,indicatorY,indicatorRadius,indicatorPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        //背景矩形左右上下
        //指示圆
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        indicatorRadius = width/2f ;
        rectLeft = 0 ;
        rectTop = 0 ;
        rectRight = width ;
        rectBottom = height ;

        gradientWidth = rectRight-rectLeft;
        gradientHeight = rectBottom-rectTop;
        centerX = width/2f;
        // A height of 200 and a progress of 75 give 200 * 0.25 = 50, a quarter of the way down.
        // Values above 100 or below 0 land outside the bar and are clamped in drawIndicator.
        indicatorY = gradientHeight * (float)(1 - (double)progress*0.01);

        drawGradientBar(canvas);
        drawIndicator(canvas);
        // Clears the shader and style from the shared Paint. drawGradientBar sets them again on
        // every frame.
        paint.reset();

    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(),getMeasuredHeight());
    }

    /**
     * There is no range check here; an out-of-range value only pushes the marker to one end.
     */
    public void setProgress(float bodyStress){
        progress = bodyStress;
        invalidate();

    }
}
