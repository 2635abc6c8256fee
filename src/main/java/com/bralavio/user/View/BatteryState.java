/*
 * Custom view that draws a battery icon whose fill shows a 0 to 100 charge level. initPaints
 * builds the paints and three rectangles in raw pixels: the rounded body, a cap on its left edge
 * and a level bar anchored to the right. setPower recomputes the level bar and invalidates, and
 * onDraw picks red or green by level before drawing.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bralavio.user.R;
import com.bralavio.user.Utils.log.Logger;

public class BatteryState extends View {
    private float strokeWidth=2;
    private float bodyHeight=36;
    private float bodyWidth=80;
    private float capHeight=10;
    private float capWidth=3;
    private float padding=1;
    /**
     * With the defaults the inner area is 36-2-2 = 32 tall and 80-3-2-2 = 73 wide.
     */
    private float innerHeight=bodyHeight-strokeWidth-padding*2;
    private float innerWidth=bodyWidth-capWidth-strokeWidth-padding*2;
    private int width;
    private int height;
    private Paint fillPaint;
    private Paint strokePaint;
    private RectF bodyRect,capRect,levelRect;
    /**
     * Starts at 0, so the initial level bar is empty: its left edge equals its right edge at x =
     * 78.
     */
    private int power=0;
    public BatteryState(Context context) {
        super(context);
        initPaints();
    }

    public BatteryState(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BatteryState(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
    public void initPaints(){
        //画笔填充样式的初始化
        strokePaint=new Paint();
        strokePaint.setColor(getResources().getColor(R.color.gray_cccccc));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        fillPaint=new Paint();
        fillPaint.setColor(getResources().getColor(R.color.gray_cccccc));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(strokeWidth);
        //绘制边框
        bodyRect=new RectF(capWidth,0,bodyWidth,bodyHeight);
        //绘制凸起位置
        capRect=new RectF(0,(bodyHeight-capHeight)/2,capWidth,(bodyHeight-capHeight)/2+capHeight);
        //绘制电量
        levelRect=new RectF(capWidth+strokeWidth/2+padding+innerWidth*((100-power)/100f),strokeWidth/2+padding,bodyWidth-padding*2,strokeWidth/2+padding+innerHeight);
    }

    public void setPower(int power) {
        // Negative levels are clamped to 0 before being stored.
        if(power<0){
            power=0;
        }
        Logger.debug("BatterySate", "power = "+power);
        this.power = power;
        // The bar's left edge moves right as power drops: with power 50 it is 3+1+1+73*0.5 = 41.5,
        // spanning to 80-2 = 78 and from y 2 to 34.
        levelRect=new RectF(capWidth+strokeWidth/2+padding+innerWidth*((100-this.power)/100f),padding+strokeWidth/2,bodyWidth-padding*2,strokeWidth/2+padding+innerHeight);
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //设置画布状态
        canvas.save();
        // Above 20 the icon is green and from 0 to 20 red; levels above 100 keep whatever color
        // the paints had last.
        if(power>20&&power<=100){
            strokePaint.setColor(getResources().getColor(R.color.green_33CC33));
            fillPaint.setColor(getResources().getColor(R.color.green_33CC33));
        }else if(power>=0&&power<=20){
            strokePaint.setColor(getResources().getColor(R.color.red_FF3333));
            fillPaint.setColor(getResources().getColor(R.color.red_FF3333));
        }
        canvas.translate(0,0);
        //绘制边框、边框圆角、电池
        canvas.drawRoundRect(bodyRect,2,2,strokePaint);
        canvas.drawRoundRect(capRect,2,2,strokePaint);
        canvas.drawRect(levelRect,fillPaint);



        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size from each spec whatever its mode, so wrap_content fills the space the
        // parent offers; the drawing itself stays in the fixed 80 by 36 pixel area at the origin.
        width= MeasureSpec.getSize(widthMeasureSpec);
        height=MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width,height);
    }
}
