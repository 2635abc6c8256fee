/*
 * Draws the image of an ImageView clipped to a shape chosen by an integer `type`. The type and the
 * corner radius come from XML attributes or `setType`. `onMeasure` makes type 1 and type 3 views
 * square. `onDraw` saves the canvas, applies the padding clip and offset, then picks a branch.
 * Type 1 draws a circle, types 2 and 3 draw a rounded rectangle, and type 4 draws a rectangle
 * rounded only on its left corners. Any other type falls back to the plain ImageView drawing. The
 * shaped branches paint the drawable's bitmap through a `BitmapShader` on one shared `Paint`.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bralavio.user.R;

public class RoundImageView extends ImageView {

    private Paint paint;
    // ImageView的类型
    private int type = 0;
    /**
     * Field initializers run after the superclass constructor returns, so `getResources()` is
     * already usable here; the one-argument constructor reads no attributes and keeps this 10dp
     * default.
     */
    private int cornerRadius = dpToPx(10); // 圆角的大小

    public RoundImageView(Context context) {
        super(context);
        initPaint();
    }


    private int dpToPx(float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 读取配置
        initFromAttributes(context, attrs, defStyle);

        // 初始化画笔等
        initPaint();
    }

    // 初始化
    private void initPaint()
    {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
        // The styleable is read by position: index 1 holds the shape type and index 0 the corner
        // radius, which falls back to the 10dp value set by the field initializer.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyle, 0);

        // 索引1: 类型
        type = a.hasValue(1) ?
                a.getInt(1, 0) : 0;

        // 索引0: 圆角大小
        cornerRadius = a.hasValue(0) ?
                a.getDimensionPixelSize(0, cornerRadius) :
                cornerRadius;

        // 要注意: 回收
        a.recycle();
    }

    private Bitmap drawableToBitmap(Drawable drawable)
    {
        if (drawable == null)
            return null;
        getResources();
        // The drawable must be a `BitmapDrawable`; any other kind makes this cast throw
        // `ClassCastException` in the shaped branches.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }

    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height)
    {
        int nowWidht = bitmap.getWidth();
        int nowHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Width and height are scaled independently, so aspect ratio is not kept: a 200x100 bitmap
        // aimed at 100x100 gets factors 0.5 and 1.0 and becomes 100x100.
        matrix.postScale(width / (float)nowWidht, height / (float)nowHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, nowWidht, nowHeight, matrix, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        if (drawable instanceof AnimationDrawable) {
            // Only the current frame of an animation is drawn on each pass.
            drawable = drawable.getCurrent();
        }

        final Matrix imageMatrix = this.getImageMatrix();
        if (drawable == null) {
            return;
        }

        if (drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return;     // nothing to draw (empty bounds)
        }

        // 判断为空
        if (imageMatrix == null && getPaddingTop() == 0 && getPaddingLeft() == 0) {
            drawable.draw(canvas);
        } else {
            // The save count is kept so that the clip, translate and matrix concat below are all
            // undone by `restoreToCount`, leaving the canvas as the framework handed it over.
            int saveCount = canvas.getSaveCount();
            canvas.save();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (this.getCropToPadding()) {
                    final int scrollX = this.getScrollX();
                    final int scrollY = this.getScrollY();
                    canvas.clipRect(scrollX + this.getPaddingLeft(), scrollY + this.getPaddingTop(),
                            scrollX + this.getRight() - this.getLeft() - this.getPaddingRight(),
                            scrollY + this.getBottom() - this.getTop() - this.getPaddingBottom());
                }
            }
            // After this shift, (0,0) is the top-left of the content area, which the shapes and
            // shaders below assume.
            canvas.translate(this.getPaddingLeft(), this.getPaddingTop());
            switch (type) {
                case 1:
                    Bitmap bitmap = drawableToBitmap(drawable);

                    // The bitmap is not scaled here, so it shows at its own pixel size, anchored
                    // at the content's top-left and edge-clamped beyond its bounds.
                    paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    // Both the centre and the radius come from the content width; `onMeasure`
                    // makes type 1 square so that the circle fits the height too.
                    canvas.drawCircle((getWidth() - getPaddingLeft() - getPaddingRight()) / 2,
                            (getHeight() - getPaddingTop() - getPaddingBottom()) / 2,
                            (getWidth() - getPaddingLeft() - getPaddingRight()) / 2, paint);

                    break;
                case 2:
                case 3:
                    // Content size is the canvas size minus padding; the bitmap is stretched to
                    // exactly this size so that the shader covers the whole rounded rectangle.
                    int widht = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
                    int height = canvas.getHeight() - getPaddingTop() - getPaddingBottom();
                    Bitmap bm = scaleBitmap(drawableToBitmap(drawable), widht, height);

                    paint.setShader(new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                    RectF roundRect = new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                            getHeight() - getPaddingTop() - getPaddingBottom());

                    canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, paint);
                    break;
                case 4:
                    widht = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
                    height = canvas.getHeight() - getPaddingTop() - getPaddingBottom();
                    bm = scaleBitmap(drawableToBitmap(drawable), widht, height);

                    paint.setShader(new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

                    roundRect = new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                            getHeight() - getPaddingTop() - getPaddingBottom());

                    // 先绘制圆角
                    canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, paint);

                    // 再绘制直角
                    // 右上边
                    canvas.drawRect(roundRect.right - cornerRadius, 0, roundRect.right, cornerRadius, paint);
                    // 右下边
                    canvas.drawRect(roundRect.right - cornerRadius, roundRect.bottom - cornerRadius, roundRect.right, roundRect.bottom, paint);

                    break;
                default:
                    // The default branch matches ImageView's own drawing, applying the image
                    // matrix for the scale type.
                    if (imageMatrix != null) {
                        canvas.concat(imageMatrix);
                    }
                    drawable.draw(canvas);
                    break;
            }

            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (type == 1) {   // 圆形，宽高一样
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // 取测量宽高中较小的一个
            int temp = Math.min(getMeasuredHeight(), getMeasuredWidth());
            setMeasuredDimension(temp, temp);
        } else if (type == 3) {
            // The sizes of the two specs are compared, and the size of the larger one is used for
            // both sides.
            if (widthMeasureSpec != heightMeasureSpec) {
                // The spec with the larger size is used for both sides: width 300 and height 200
                // give 300x300. Super is not called, so the drawable's size plays no part.
                widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec) > MeasureSpec.getSize(heightMeasureSpec) ? widthMeasureSpec : heightMeasureSpec;
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    public void setType(int type)
    {
        // Nothing here triggers a redraw or relayout, so the new type shows at the next measure
        // and draw pass.
        this.type = type;
    }
}
