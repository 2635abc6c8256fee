/*
 * Draws a row of indicator dots centred in the view, with the selected position shown as a wider
 * rounded pill. Colour and corner radius come from XML styled attributes, and setMaxSize and
 * setCurIndex supply the dot count and selection. onDraw draws nothing until both values differ
 * from -1.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.DisplayUtils;

/**
 * 这是一个样式可以编辑的indicator
 */

public class IndicatorView extends View {

    private String TAG = this.getClass().getSimpleName();
    private int maxSize = -1;
    private int curIndex = -1;
    private int dotSize = DisplayUtils.dp2px(SSApplication.getInstance(), 4f);

    private int cornerRadius = 0;// 圆角
    private int indicatorColor = 0XFFFFFFFF;// 颜色

    private Paint paint;

    public IndicatorView(Context context) {
        super(context);
        initAttributes(null);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        paint = new Paint();
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.IndicatorView);
            // 属性索引: 0 颜色, 1 圆角, 2 描边颜色
            cornerRadius = ta.getDimensionPixelOffset(1, 4);
            indicatorColor = ta.getColor(0, 0XFFFFFFFF);
            ta.getColor(2, 0XFFFFFFFF);
            ta.recycle();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int x = width / 2;
        int y = height / 2;

        // For example, maxSize 3 and dotSize 12 give 72 + 36 = 108px, so drawing starts 54px left
        // of centre.
        int wholeSize = maxSize * dotSize * 2 + dotSize * 3;// 所有indicator要绘制的总宽度

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(indicatorColor);
        paint.setAntiAlias(true);

        if (maxSize == -1) {
            return;
        } else if (curIndex == -1) {
            return;
        }

        x = x - wholeSize / 2;

        RectF rectF;
        for (int i = 0; i < maxSize; i++) {
            if (i == curIndex) {
                // With dotSize 12 the pill is 36px wide by 12px high; an index outside
                // 0..maxSize-1 leaves every position drawn as a circle.
                rectF = new RectF(x - dotSize, y - dotSize / 2, x + dotSize * 2, y + dotSize / 2);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                x += dotSize * 4;// 1/2 1/2 1 1 中间多出1的空间
            } else {
                canvas.drawCircle(x, y, dotSize / 2, paint);
                x += dotSize * 3;
            }
        }
    }

    /**
     * 设置当前选中索引
     */
    public void setCurIndex(int index) {
        curIndex = index;
        // postInvalidate lets the selection change from a non-UI thread.
        postInvalidate();
    }

    public void setMaxSize(int max) {
        // No redraw is requested here, so a later setCurIndex or invalidate is needed to show the
        // new count.
        maxSize = max;
    }
}
