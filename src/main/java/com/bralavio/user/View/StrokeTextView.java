/*
 * Draws text with an outline by pairing the view with a hidden inner TextView built from the same
 * attributes. The inner view's paint is set to a 6px white stroke. Measure, layout and layout
 * params are passed on to it so that both share a size. `onMeasure` copies the outer text into it.
 * `onDraw` paints the inner outline first and the normal filled text over it.
 */
package com.bralavio.user.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/***
 * 描边TextView
 *
 */
@SuppressLint("AppCompatCustomView")
public class StrokeTextView extends TextView {

    private TextView innerTextView = null;

    public StrokeTextView(Context context) {
        super(context);
        // The inner view is not added to any parent; it is measured, laid out and drawn only
        // through the overrides below.
        innerTextView = new TextView(context);
        initStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerTextView = new TextView(context, attrs);
        initStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        innerTextView = new TextView(context, attrs, defStyle);
        initStroke();
    }

    /***
     * 初始化描边
     */
    public void initStroke() {
        // 获取TextPaint
        TextPaint tp = innerTextView.getPaint();
        // 设置描边宽度
        tp.setStrokeWidth(6);
        // 对文字只描边
        tp.setStyle(Paint.Style.STROKE);
        // 设置描边颜色
        innerTextView.setTextColor(Color.parseColor("#ffffff"));
        // 设置对齐方式
        innerTextView.setGravity(this.getGravity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制描边
        innerTextView.draw(canvas);
        // 绘制内部文字
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 设定描边TextView布局尺寸
        innerTextView.layout(left, top, right, bottom);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取描边文字
        CharSequence text = innerTextView.getText();
        // Text is synced only during measuring, so the outline follows a text change once a layout
        // pass has run. The redraw is posted because the outline may already have been drawn with
        // the old text.
        if (text == null || !text.equals(this.getText())) {
            // 同步为当前文字
            innerTextView.setText(this.getText());
            // 文字变化后重绘
            this.postInvalidate();
        }
        // 设定描边TextView尺寸
        innerTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // 设定描边TextView参数
        innerTextView.setLayoutParams(params);
    }
}
