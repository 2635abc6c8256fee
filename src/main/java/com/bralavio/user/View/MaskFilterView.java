/*
 * Draws a white outline circle of the given radius at the view's centre, then covers everything
 * outside it with a semi-transparent white fill softened by an inner blur. The covered region is a
 * full-view rectangle minus the circle, rebuilt on every onDraw; the radius comes from the styled
 * attribute only in the two-argument constructor.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.DisplayUtils;

public class MaskFilterView extends View {

    private Path maskPath;
    private float radius = 190f;

    public MaskFilterView(Context context) {
        super(context);
    }

    public MaskFilterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaskFilterView);
        // Index 0 of the MaskFilterView styleable; the other two constructors keep 190.
        radius = typedArray.getDimension(0, radius);
        typedArray.recycle();
    }

    public MaskFilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        maskPath = new Path();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE); //颜色可随意设置
        paint.setStrokeWidth(DisplayUtils.px2dp(SSApplication.getInstance(), 2.0f));
        paint.setStyle(Paint.Style.STROKE);
        //画空心圆
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        // Alpha 150 of 255 leaves the area behind partly visible.
        paint.setAlpha(150); //值越小，圆环越透明
        // INNER blurs only inside the shape's edges, so the fill fades toward the hole and the
        // view border without spilling into the circle.
        paint.setMaskFilter(new BlurMaskFilter(DisplayUtils.px2dp(SSApplication.getInstance(), 50.0f), BlurMaskFilter.Blur.INNER));
        //mask 值越大圆环区域越大
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CCW);
        //画实心圆环，作为遮罩
        Path circlePath = new Path();
        circlePath.addCircle(getWidth() / 2, getHeight() / 2, radius, Path.Direction.CCW);
        //取两个path的差集，形成最终遮罩 path
        maskPath.op(circlePath, Path.Op.DIFFERENCE);
        //path 需要绘制到画布上才会显示
        canvas.drawPath(maskPath, paint);
    }
}
