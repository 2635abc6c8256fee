// Stand-in for the PhotoView packaged as com.itheima.library (not served on Maven Central): an
// ImageView that, once enable() was called, zooms with two fingers (1x to 4x), pans when zoomed
// and goes back to fitting the view on a double tap.
package com.itheima.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private boolean zoomEnabled;
    private float scale = 1f;
    private float panX;
    private float panY;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    panX -= distanceX;
                    panY -= distanceY;
                    applyMatrix();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                scale = 1f;
                panX = 0f;
                panY = 0f;
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /** Turns zooming on. */
    public void enable() {
        zoomEnabled = true;
        applyMatrix();
    }

    /** Turns zooming off and shows the image fitted again. */
    public void disable() {
        zoomEnabled = false;
        scale = 1f;
        panX = 0f;
        panY = 0f;
        applyMatrix();
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        scale = 1f;
        panX = 0f;
        panY = 0f;
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    private void applyMatrix() {
        Drawable d = getDrawable();
        if (!zoomEnabled || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        setScaleType(ScaleType.MATRIX);
        Matrix matrix = new Matrix();
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        RectF shown = new RectF(src);
        matrix.mapRect(shown);
        float maxPanX = Math.max(0f, (shown.width() - getWidth()) / 2f);
        float maxPanY = Math.max(0f, (shown.height() - getHeight()) / 2f);
        panX = Math.max(-maxPanX, Math.min(maxPanX, panX));
        panY = Math.max(-maxPanY, Math.min(maxPanY, panY));
        matrix.postTranslate(panX, panY);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        }
        return true;
    }
}
