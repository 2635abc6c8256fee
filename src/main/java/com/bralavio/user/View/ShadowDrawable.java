/*
 * Builds a background drawable that paints a filled rounded rectangle or circle with a soft drop
 * shadow. Drawing makes two passes over the same shape: first a transparent paint carrying a
 * shadow layer, then a fill paint with a solid colour or a horizontal gradient. setBounds shrinks
 * and shifts the shape so the blurred, offset shadow fits inside the drawable's bounds.
 * applyShadow configures a Builder, switches the view to a software layer and installs the
 * drawable as the view's background.
 */
package com.bralavio.user.View;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class ShadowDrawable extends Drawable {
    /**
     * Fill colours: one entry gives a solid fill, more give a gradient. This is the Builder's own
     * array, not a copy, so a later Builder.setColor also recolours this drawable.
     */
    private int[] colors;
    private int radius;
    private int shadowRadius;
    private int shape; // 阴影形状 0-圆 1-矩形
    private Paint paint;

    /**
     * Shape area after insetting for the shadow; it is null until setBounds runs, and draw depends
     * on it.
     */
    private RectF bounds;

    private int offsetX; // 右下
    private int offsetY;

    private ShadowDrawable(int shape, int[] colors, int radius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        this.shape = shape;
        this.colors = colors;
        this.radius = radius;
        this.shadowRadius = shadowRadius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setAntiAlias(true);

        // The paint itself is transparent, so this pass shows only the shadow, cast at
        // offsetX/offsetY with blur shadowRadius.
        paint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // A new fill paint is made on each draw, so the gradient always follows the current
        // bounds.
        Paint localRadientPaint = new Paint();

        if (colors != null) {
            // The Builder always supplies a one-element array, so drawables it builds take the
            // solid-colour branch; null colours leave the fill paint at its defaults.
            if (colors.length != 1) {
                // The gradient runs from the left edge to the right edge, with colours spread
                // evenly because positions are null.
                localRadientPaint.setShader(new LinearGradient(bounds.left, bounds.height() / 2, bounds.right, bounds.height() / 2, colors, null, Shader.TileMode.CLAMP)); //创建线性渐变,给笔刷上色
            } else {
                localRadientPaint.setColor(colors[0]);
            }
        }
        localRadientPaint.setAntiAlias(true);

        // Shape 1 is a rounded rectangle with corner radius radius; any other value gives a circle
        // whose diameter is the shorter side. The shadow pass is drawn first so the fill covers
        // the shape itself.
        if (shape == 1) {
            canvas.drawRoundRect(bounds, radius, radius, paint);
            canvas.drawRoundRect(bounds, radius, radius, localRadientPaint);
            return;
        }

        canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, paint);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, localRadientPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter reach only the shadow paint; the fill paint is recreated in draw
        // without them.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * 修改区域
     *
     * @param left   左
     * @param top    上
     * @param right  右
     * @param bottom 下
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Each side is inset by shadowRadius, then the rect moves against the offset so the
        // shifted shadow stays inside. E.g. bounds 0,0,200,100 with shadowRadius 18 and offset
        // (0,4) give 18,14,182,78. The shadow then spans 14+4-18=0 to 78+4+18=100 vertically and 0
        // to 200 across.
        bounds = new RectF(left + shadowRadius - offsetX, top + shadowRadius - offsetY, right - shadowRadius - offsetX, bottom - shadowRadius - offsetY);
    }

    public static void applyShadow(View view, int color, int radius, int shadowColor, int shadowRadius, int dx, int dy) {
        ShadowDrawable.Builder builder = new ShadowDrawable.Builder();
        builder.setColor(color);
        builder.setRadius(radius);
        builder.setShadowColor(shadowColor);
        builder.setShadowRadius(shadowRadius);
        builder.setOffsetX(dx);
        builder.setOffsetY(dy);

        Drawable drawable = builder.build();
        // A software layer lets the paint's shadow layer render on shapes, which
        // hardware-accelerated drawing does not do on older API levels.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    public static class Builder {

        private int[] colors;
        private int radius;
        private int shadowRadius;
        private int shadowColor;
        private int shape; // 阴影形状 0-圆 1-矩形

        private int offsetX = 0; // 右下
        private int offsetY = 0;

        /**
         * Defaults are a rounded rectangle with radius 12, shadow blur 18, no offset, a
         * translucent black shadow and a transparent fill. No setter changes shape, so built
         * drawables are always rectangles.
         */
        public Builder() {
            shadowRadius = 18; // 阴影
            shape = 1;
            radius = 12;
            shadowColor = Color.parseColor("#4d000000");
            offsetX = 0;
            offsetY = 0;
            // setColor writes only index 0 of this array, so the fill always stays a single solid
            // colour.
            colors = new int[]{0}; // 每个渐变色的颜色
        }

        public ShadowDrawable build() {
            // Values other than colours are copied here, so later setter calls other than setColor
            // do not affect a drawable already built.
            return new ShadowDrawable(shape, colors, radius, shadowColor, shadowRadius, offsetX, offsetY);
        }

        /**
         * 设置背景颜色画笔，默认为透明
         *
         * @param color 背景颜色
         * @return 自身对象
         */
        public Builder setColor(int color) {
            colors[0] = color;
            return this;
        }

        /**
         * 设置阴影 X轴的偏移量
         *
         * @param offsetX X轴的偏移量
         * @return 自身对象
         */
        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        /**
         * 设置阴影 Y轴的偏移量
         *
         * @param offsetY Y轴的偏移量
         * @return 自身对象
         */
        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        /**
         * 设置阴影 颜色，默认为#4d000000
         *
         * @param shadowColor 阴影 颜色
         * @return 自身对象
         */
        public Builder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        /**
         * 设置矩形框弧度
         *
         * @param radius 矩形框弧度
         * @return builder对象
         */
        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        /**
         * 设置阴影 大小，默认为18
         *
         * @param shadowRadius 阴影 大小 （半径）
         * @return 自身对象
         */
        public Builder setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }
    }
}
