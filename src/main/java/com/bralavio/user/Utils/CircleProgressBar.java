/*
 * Draws a circular progress indicator with three layers: a full background ring, a centred
 * percentage label, and a round-capped arc that starts at twelve o'clock and sweeps in proportion
 * to progress / max. Colours, stroke width and text size are read once from XML attributes during
 * construction. setProgress stores the value and requests a redraw. One Paint object is reused and
 * reconfigured before each of the three drawing steps.
 */
package com.bralavio.user.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bralavio.user.R;

public class CircleProgressBar extends View{

    private int backgroundColor = Color.BLUE;   //默认背景色为蓝色
    private int textColor = Color.WHITE;        //默认进度文字颜色为白色
    private float strokeWidth = 50;             //默认圆弧宽度为50
    private int progressColor = Color.GREEN;     //默认进度颜色为绿色
    private float textSize = 50;                  //默认字体大小为50
    private int max = 100;                      //最大进度默认为100
    private int progress;                        //当前进度为0
    private Paint paint = new Paint();

    public CircleProgressBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Each constructor calls this, so attribute values replace the field initialisers. The colour
     * defaults come from the app's colorPrimary and colorAccent, and the dimension defaults are 50
     * px. With null attrs every getter returns its default. The TypedArray must be recycled once
     * it has been read.
     */
    public void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        backgroundColor = attributes.getColor(R.styleable.CircleProgressBar_background_color,
                getResources().getColor(R.color.colorPrimary));
        textColor = attributes.getColor(R.styleable.CircleProgressBar_text_color, Color.WHITE);
        progressColor = attributes.getColor(R.styleable.CircleProgressBar_progress_color,
                getResources().getColor(R.color.colorAccent));
        strokeWidth = attributes.getDimension(R.styleable.CircleProgressBar_strokewidth, 50);
        textSize = attributes.getDimension(R.styleable.CircleProgressBar_text_size, 50);

        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        // Only the width is read, and it serves as both the x and y of the centre. The ring
        // therefore fills the top width-by-width square of the view, whatever its height.
        int center = getWidth() / 2;         //获取圆心的x坐标
        int startAngle = -90;                //初始进度为90度，方位由正右方（3点钟位置）逆时针旋转90度(12点钟位置)
        // Half the stroke is subtracted so that the stroke's outer edge touches the view edge. For
        // example, width 300 and stroke 50 give centre 150, radius 125 and an outer edge at 125 +
        // 25 = 150.
        int radius = (int)
                (center - strokeWidth / 2);     //圆弧半径
        canvas.drawCircle(center, center, radius, paint);
        //把进度转化成百分比字符串
        String percentage = ((int)(progress / (float) max * 100)) + "%";

        //初始化paint相关属性画笔现在用来画文字，同时将画笔效果等恢复到先前状态
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSize);

        // The font metrics are taken after setTextSize so that the vertical centring below uses
        // the size actually drawn.
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        //进度的百分比数字
        float textWidth;
        // The label is skipped at zero progress. Float division keeps the fraction before
        // truncation, so progress 37 with max 100 gives "37%" rather than "0%".
        if (progress != 0) {
            textWidth = center - paint.measureText(percentage) / 2;
            // x is the centre minus half the measured text width. The y baseline offset (bottom -
            // top) / 2 - bottom places the middle of the glyph box on the centre line.
            canvas.drawText(percentage, textWidth,
                    center + (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.bottom,
                    paint);
        }

        // The arc uses the same bounds as the background circle, so it is drawn exactly over the
        // ring.
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(progressColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The sweep uses integer arithmetic: 37 * 360 / 100 = 13320 / 100 = 133 degrees. Positive
        // sweeps run clockwise on an Android Canvas, starting from the -90 degree top position.
        canvas.drawArc(oval, startAngle, progress * 360 / max, false, paint);
    }

    /**
     * Values above max are clamped, so setProgress(150) with max 100 stores 100. postInvalidate
     * schedules onDraw and may be called from a non-UI thread.
     */
    public void setProgress(int progress) {
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();                   //刷新
        }
    }
}
