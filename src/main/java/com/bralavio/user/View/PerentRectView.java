/*
 * Draws a horizontal bar 10dp tall whose length is a fraction of the view's width. onSizeChanged
 * records that width. setProgress and setGradientColors store the fraction, color and gradient
 * ends, then request a redraw. Each onDraw builds a fresh paint and gradient and fills the bar
 * from the left edge.
 */
package com.bralavio.user.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;

public class PerentRectView extends View{

    private  Paint drawPaint;
    private Paint fillPaint;
    private float strokeWidth = 10.0f;
    private  RectF rectF;
    private Rect clipRect;
    private float progress = 0;
    private int  maxWidth = 0;
    private int width;
    private Context context;
    private int color;
    /**
     * Start and end colors of the bar's gradient; the array always holds two entries.
     */
    private int[] gradientColors={0,0};

    public PerentRectView(Context context) {
        super(context);

        initPaints(context);
    }

    public PerentRectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaints(context);
    }

    private void initPaints(Context context) {

        this.context = context;
        width = getWidth();
        int height= getHeight();
        fillPaint = new Paint();
        fillPaint.setColor(context.getResources().getColor(R.color.main_box));
        fillPaint.setStyle(Paint.Style.FILL);//实心
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);//圆头

        int left = 0;
        int top = 0;
        int right = DisplayUtils.dp2px(context,width);
        int bottom  = DisplayUtils.dp2px(context,10);
        Rect rectFill = new Rect(left,top,right,bottom);

    }

    @SuppressLint("NewApi")
    public void setGradientColors(String startcolor,String endcolor){
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; hex forms
        // such as #RRGGBB are accepted.
        gradientColors[0] = Color.parseColor(startcolor);
        gradientColors[1] = Color.parseColor(endcolor);
        invalidate();
    }

    /**
     * progress is a fraction of the full width: 0.5 on a 600 px wide view gives a 300 px bar.
     */
    public void setProgress(float progress,int color){
        this.color = color;
        this.progress = progress;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPaint = new Paint();
        drawPaint.setColor(color);
        drawPaint.setStyle(Paint.Style.FILL);//实心
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(strokeWidth);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);//圆头

        // maxWidth comes from onSizeChanged; before the first size change it is 0, so the bar has
        // no width.
        int rectWidth = (int) (progress*maxWidth);
        int rectHeight = DisplayUtils.dp2px(context,10);
        int startX = 0;
        int startY = 0;
        rectF = new RectF(startX,startY,rectWidth,rectHeight);
        clipRect = new Rect(0,0,rectWidth,rectHeight);
        // The array is never null and always has two entries, so the shader is set on every draw
        // and the gradient, not color, supplies the bar's hues.
        if (gradientColors!=null && gradientColors.length>0){
            float[] position = {0.01f,1.00f};
            // The gradient spans only the drawn part, from its top-left to its bottom-right
            // corner, so the whole color range shows at any progress.
            LinearGradient shader = new LinearGradient(startX,startY,rectWidth,rectHeight,gradientColors,position, Shader.TileMode.MIRROR);
            drawPaint.setShader(shader);
        }

        if (clipRect!=null){
            // Only a full-width bar gets rounded 20 px corners: progress 1.0 on a 600 px view
            // gives 600 and a rounded bar, while 0.99 gives 594 and square corners.
            if (rectWidth >= maxWidth){
                canvas.drawRoundRect(rectF,20,20,drawPaint);
            }else{
                canvas.drawRect(clipRect,drawPaint);


            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Drawing reads this width, so after a resize the same progress gives a different bar
        // length; invalidate redraws at the new size.
        maxWidth = w;

        int left = 0;
        int top = 0;
        int right = w;
        int bottom  = DisplayUtils.dp2px(context,10);
        Rect rectFill = new Rect(left,top,right,bottom);
        invalidate();
    }
}
