/*
 * Fills an oval from its bottom up to a level set by a progress value from 0 to 100, in one fixed
 * colour. setData stores the progress and redraws. onDraw turns the progress into a chord height
 * and fills the arc segment below it, using useCenter false and a filling paint. The stroke width
 * comes from the CriclePercent attributes at construction, and the size comes from the last
 * measure specs.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class OvalView extends View {
    private int greenColor;
    private int orangeColor;
    private int redColor;
    private List<Integer> colors = new ArrayList<>();
    private List<Integer> angles = new ArrayList<>();
    private Paint paint;
    private int strokeWidth = 20;

    public OvalView(Context context) {
        this(context, null);
    }

    public OvalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public OvalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        //读取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CriclePercent, 0, 0);

        // 第一个属性为线宽
        strokeWidth = typedArray.hasValue(0) ?
                typedArray.getInt(0, 20) : 20;
        // The attribute is read as a plain number and then converted from dp to px.
        strokeWidth = DisplayUtils.dp2px(context, strokeWidth);
        //一定要记得调用一次recycle()
        typedArray.recycle();

        greenColor = Color.parseColor("#46C390");
        orangeColor = Color.parseColor("#ECA50D");
        redColor = Color.parseColor("#E45C58");
        colors.add(greenColor);
        colors.add(orangeColor);
        colors.add(redColor);
        colors.add(orangeColor);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        angles.add(120);
        angles.add(120);
        angles.add(120);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.parseColor("#FF6465"));

        // Integer arithmetic: on a 200 px high view, a progress of 25 gives 50.
        progressY = viewHeight * progress / 100;
        double findDegress;
        // The arithmetic treats the oval as a circle of radius width/2, so the filled height
        // equals progressY only when width equals height.
        float r = viewWidth / 2;
        RectF mGRectF = new RectF(0, 0, viewWidth, viewHeight);

        if (progress >= 50) {
            // Android's arc angles run clockwise from 3 o'clock. On a 200 by 200 view, a progress
            // of 75 gives progressY 150 and asin(0.5) = 30°. The sweep then starts at 330° and
            // covers 240°, with its chord 50 px from the top, leaving a fill 150 px high. At 100
            // the sweep reaches 360°.
            findDegress = Math.asin(Math.abs(progressY - r) / r) * 180 / Math.PI;
            canvas.drawArc(mGRectF, (float) (360 - findDegress), (float) (180 + Math.abs(findDegress) * 2), false,
                    paint);
        } else {
            findDegress = Math.abs(Math.asin(Math.abs(progressY - r) / r) * 180 / Math.PI);
            // A progress of 25 on 200 by 200 gives 30°, so the sweep starts at 30° and covers
            // 120°. The chord lies at y = 150, leaving a fill 50 px high. At 0 the angle is 90°
            // and the sweep is 0, so nothing is drawn.
            canvas.drawArc(mGRectF, (float) (findDegress), (float) (Math.abs(90 - findDegress) * 2), false, paint);
        }
    }

    int progressY = 50;
    int progress = 50;
    int viewWidth;
    int viewHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取View自身的宽高
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }


    public void setData(int mProgress) {
        // Values outside 0 to 100 are ignored, and the previous progress stays.
        if (mProgress >= 0 && mProgress <= 100) {
            this.progress = mProgress;
            invalidate();//强制刷新界面
        }
    }
}
