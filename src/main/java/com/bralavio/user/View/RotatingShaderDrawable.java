/*
 * Paints a bitmap through a shader and spins it without stopping, as a Drawable. Each bounds
 * change does several things in turn: it squares the area, rescales the bitmap, rebuilds the
 * paint's shader and replaces the animator, which then starts at once. The animator's update
 * listener writes the rotation field that draw reads. start and stop act on that animator, so they
 * can only be called after bounds have been set at least once.
 */
package com.bralavio.user.View;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.bralavio.user.Utils.ImageLoader;

public class RotatingShaderDrawable extends Drawable implements Animatable {

    /**
     * Centred square inside the drawable's bounds; its width gives the rotation pivot used in
     * draw.
     */
    private RectF bounds = new RectF();
    private Paint paint;
    private ValueAnimator animator;
    private Bitmap bitmap;

    /**
     * Top-left corner of that square, so draw can move the origin there before rotating.
     */
    private int offsetX;
    private int offsetY;

    /**
     * Current angle in degrees, written by the animator listener on each frame and read by draw.
     */
    private float rotation;

    public RotatingShaderDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Largest square centred in rect; e.g. 300x200 at the origin gives half-side 100 around centre
     * (150,100), i.e. (50,0,250,200). An odd shorter side loses a pixel through integer division.
     */
    private Rect squareRect(Rect rect) {
        int minDim = Math.min(rect.width(), rect.height());
        int x = rect.centerX();
        int y = rect.centerY();
        int r = minDim / 2;
        return new Rect(x - r, y - r, x + r, y + r);
    }

    @Override
    public void draw(Canvas canvas) {
        // Translating first makes the pivot below relative to the square's corner, so the image
        // turns about the square's centre.
        canvas.translate(offsetX, offsetY);
        canvas.rotate(rotation, bounds.width() / 2, bounds.height() / 2);
        // drawPaint fills the whole clip with the shader; CLAMP tiling repeats the bitmap's edge
        // pixels beyond its area.
        canvas.drawPaint(paint);
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(squareRect(bounds));
        offsetX = (int) this.bounds.left;
        offsetY = (int) this.bounds.top;

        Bitmap scaledBitmap = ImageLoader.scaleBitmap(bitmap, bounds.width(), bounds.height());
        BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        // Any animator left from an earlier bounds change is ended before it is replaced, so only
        // one listener keeps invalidating.
        if (isRunning()) stop();

        // Runs from 0 to 2880 degrees, eight full turns, in 2 seconds.
        animator = ValueAnimator.ofFloat(0f, 1440f * 2).setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // The first frame above 2160 degrees is pinned to exactly 2160; later frames above it
            // keep their raw value until a restart drops the value below 2160 and clears the flag.
            boolean capped = false;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                if (rotation > 1440 * 1.5) {
                    if (!capped) {
                        capped = true;
                        rotation = 1440 * 1.5f;
                    }
                } else {
                    capped = false;
                }

                invalidateSelf();
            }
        });
        // Eases in and out within each 2-second cycle, then restarts from 0 forever.
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        start();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @SuppressLint("WrongConstant")
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // Throws if called before onBoundsChange has created the animator.
        animator.start();
    }

    @Override
    public void stop() {
        // end() rather than cancel() makes the animator jump to its end value before stopping.
        animator.end();
    }
}
