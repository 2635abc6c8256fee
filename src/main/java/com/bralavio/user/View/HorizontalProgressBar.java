/*
 * Draws a flat horizontal progress bar: a rounded background track across the full measured width
 * and, over it, a rounded fill whose length is the progress percentage of that width. onMeasure
 * records the width, the setters store progress or colour and call invalidate, and onDraw repaints
 * both rectangles with one shared Paint. Bar height and corner radii are fixed in dp at
 * construction.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 水平方向的ProgressBar，提供了progress和ProgressColor的可修改
 */
public class HorizontalProgressBar extends View {

    private int width;
    private int barHeight;

    private int progress;

    private int backgroundColor = Color.parseColor("#DADEEB");
    private int progressColor = Color.parseColor("#ECA50D");

    //圆角矩形的角半径单位px
    private int backgroundRadius;   //进度条的圆角
    private int progressRadius;     //进度的圆角

    private int progressWidth;      //进度的宽度单位px

    private Paint paint;

    //静态dp-->px的转换
    //dpValue dp的值
    //context 上下文
    //return  px的值
    public static int dpToPx(Context context, float dpValue) {
        // Converts through the display density and truncates to int, so at density 3.0 a 5dp value
        // becomes 15px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        //初始化画笔
        paint = new Paint();
        //抗锯齿
        paint.setAntiAlias(true);

        // The bar is always 5dp tall and drawn from the top edge, whatever height the view is
        // measured to.
        barHeight = dpToPx(context, 5f);
        backgroundRadius = dpToPx(context, 4f);
        progressRadius = dpToPx(context, 3f);
    }

    private void drawProgressBar(Canvas canvas) {
        //绘制进度条
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(0, 0, width, barHeight, backgroundRadius, backgroundRadius, paint);

        //计算当前的进度长度单位px
        progressWidth = progress * width / 100;
        //绘制进度
        paint.setColor(progressColor);
        canvas.drawRoundRect(0, 0, progressWidth, barHeight, progressRadius, progressRadius, paint);

        paint.setColor(Color.WHITE);
    }

    //获取当前的进度
    //return 当前进度
    public int getProgress() {
        return progress;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        drawProgressBar(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // width stays 0 until the first measure pass, so nothing visible is drawn before it.
        width = MeasureSpec.getSize(widthMeasureSpec);  //获取wrap_content后的宽度，已在xml中定义
        int height = MeasureSpec.getSize(heightMeasureSpec);    //获取自己在xml中自定义的高度
    }

    //设置当前的进度
    //progress 需要设置的进度0-100
    public void setProgress(int progress) {
        this.progress = progress;

        //请求重绘,在非UI线程重绘需要调用postInvalidate
        invalidate();
    }

    //设置进度的颜色
    //colorId 进度颜色的资源id
    public void setProgressColor(int colorId) {
        // The resource id is resolved to a colour value now, so progressColor holds the colour,
        // not the id.
        this.progressColor = getResources().getColor(colorId);

        //请求重绘,在非UI线程重绘需要调用postInvalidate
        invalidate();
    }
}
