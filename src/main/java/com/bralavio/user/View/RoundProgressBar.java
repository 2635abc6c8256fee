/*
 * Draws a circular progress ring with an optional centred percentage label. The constructor reads
 * colours, stroke widths, text size and colour, and the show-text flag from XML. It then keeps the
 * larger stroke width so that both rings fit inside the view. `onMeasure` forces a square, sets
 * `radius` and the arc rectangle `oval` that `onDraw` uses. `onDraw` paints the full unreached
 * ring, then a clockwise arc from the top for `progress`, then the label. All of these steps share
 * one `Paint`.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bralavio.user.R;

/**
 * 环形进度条
 */
public class RoundProgressBar extends View
{

    private int radius;
    /**
     * 画笔
     **/
    private Paint paint;
    /**
     * 画扇形的画布
     **/
    private RectF oval;
    /**
     * 圆环1宽度
     **/
    private int reachedStrokeWidth;
    /**
     * 圆环2宽度
     **/
    private int unreachedStrokeWidth;

    /**
     * 圆环1颜色
     **/
    private int reachedColor = Color.parseColor("#46c390");

    /**
     * 圆环2颜色
     **/
    private int unreachedColor = Color.parseColor("#f4f4f4");

    private int maxStrokeWidth;//<---取reachedStrokeWidth, unreachedStrokeWidth 最大的一个


    /**
     * 文本
     */
    private String text;
    /**
     * 文本所占范围
     */
    private Rect textBounds = new Rect();
    /**
     * 文字大小
     */
    private int textSize;
    /**
     * 字体颜色
     */
    private String textColor = "#393939";
    /**
     * 是否显示文字
     */
    private boolean showText = true;

    /**
     * 进度
     */
    private int progress = 0;

    public RoundProgressBar(Context context)
    {
        this(context, null);
    }


    public RoundProgressBar(Context context, AttributeSet attrs)
    {
        // The default style attribute passed here is not forwarded to `initFromAttributes`, which
        // reads attributes without any default style.
        this(context, attrs, android.R.attr.progressBarStyle);
    }


    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
        // This must follow attribute loading, since both widths are set there; measuring and
        // drawing use it to inset the ring.
        maxStrokeWidth = Math.max(reachedStrokeWidth, unreachedStrokeWidth);
    }

    /**
     * 重新计算文字
     */
    private void updateText()
    {
        // Treats progress as degrees out of 360, so 90 gives "25%", and measures it at 18sp into
        // `textBounds`; `onDraw` resets the text size afterwards.
        text = String.format("%d",(int)(progress * 1.0f / 360.0f * 100)) + "%";
        paint.setTextSize(sp2px(getContext(), 18));
        paint.setStyle(Paint.Style.FILL);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        textBounds.height();
    }

    /**
     * dp转px
     */
    public static int dp2px(Context context, float dpValue)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * init from attrs
     */
    private void initFromAttributes(Context context, AttributeSet attrs)
    {
        paint = new Paint();
        paint.setAntiAlias(true);    //设置抗锯齿
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBars);
        // The attributes are read by index with `getInteger`, so colours must be integer values.
        // Stroke widths are dp counts turned into pixels, and text size is an sp count, default
        // 10.
        reachedColor = a.getInteger(1, Color.parseColor("#FF6465"));
        reachedStrokeWidth = dp2px(context, a.getInteger(
                2,
                7));
        unreachedStrokeWidth = dp2px(
                context,
                a.getInteger(6,
                        4));
        unreachedColor = a.getInteger(5, Color
                .parseColor("#D0D5E6"));
        textSize = a.getInteger(4, 10);
        textColor = a.getString(3);
        showText = a.getBoolean(0, true);
        if(TextUtils.isEmpty(textColor))
            textColor = "#393939";
        a.recycle();
    }

    /**
     * sp转px
     */
    public static int sp2px(Context context, float sp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context
                .getResources().getDisplayMetrics());
    }

    /**
     * 获取进度
     */
    public int getProgress()
    {
        return progress;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        // Shifting by half the thickest stroke keeps a stroke centred on the circle's edge inside
        // the padded area.
        canvas.translate(getPaddingLeft() + maxStrokeWidth / 2, getPaddingTop() + maxStrokeWidth / 2); // 默认移动到左上 需注意

        //底层
        // 设置画笔相关属性
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(unreachedColor);
        paint.setStrokeWidth(unreachedStrokeWidth);
        canvas.drawCircle(radius, radius, radius, paint);

        //外圈
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(reachedColor);
        paint.setStrokeWidth(reachedStrokeWidth);
        // The arc starts at 270 degrees (12 o'clock) and treats progress as 0..100. Integer
        // arithmetic truncates, so 33 gives 360*33/100 = 118 degrees.
        canvas.drawArc(oval, 270, 360 * progress / 100, false, paint);

        //中间进度
        if (showText)
        {
                updateText();
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);
            // 颜色
            paint.setColor(Color.parseColor(textColor));
            // 文本大小
            paint.setTextSize(sp2px(getContext(), textSize));
            // 绘图
            Rect bounds = new Rect();
            String temp = progress + "%";
            paint.getTextBounds(temp, 0, temp.length(), bounds);
            int baseline = bounds.height();
            // Half the text height is added to the baseline so the label sits vertically centred
            // on the ring's centre.
            canvas.drawText(temp, radius, radius + baseline / 2, paint);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getSize(heightMeasureSpec);
        // The spec sizes are used whatever their modes, and the smaller one becomes both sides. At
        // 200px with 10px padding each side and a 14px stroke, radius = (200-20-14)/2 = 83.
        int width = Math.min(widthMode, heightMode); //一边大的话会显示不全

        radius = (width - getPaddingLeft() - getPaddingRight() - maxStrokeWidth)/2;
        if (oval == null)
            oval = new RectF();
        oval.set(0, 0, radius * 2, radius * 2);
        setMeasuredDimension(width, width);
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress)
    {
        this.progress = progress;
        invalidate();
    }

    /**
     * 已到达区颜色
     */
    public void setReachedColor(String reachedColor)
    {
        // `Color.parseColor` throws `IllegalArgumentException` for strings it cannot parse.
        this.reachedColor = Color.parseColor(reachedColor);
        invalidate();
    }

}
