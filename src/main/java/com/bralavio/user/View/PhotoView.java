/*
 * Shows an image that can be pinch-zoomed and dragged with one finger while it keeps covering a
 * centered square whose side comes from the screen size. The first draw that finds a drawable sets
 * up the shared matrix once. onTouch passes every event to the scale detector and handles
 * one-finger drags, and onScale applies bounded zoom. Both then call constrainMatrix, so no image
 * edge moves inside the square, before setImageMatrix shows the result.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class PhotoView extends AppCompatImageView implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * This is set by initMatrix for this instance's own image.
     */
    private float minScale = 1.0f;
    private static final float maxScale = 4.0f;
    /**
     * Scratch array shared by all instances; getMatrixValue fills it afresh and reads it at once.
     */
    private static final float[] matrixValues = new float[9];

    /**
     * The single transform for the image: every zoom and drag is posted onto it, and
     * getMatrixRectF maps through it.
     */
    private Matrix matrix = new Matrix();

    private ScaleGestureDetector scaleDetector;
    private PointF lastTouch = new PointF();
    /**
     * ACTION_DOWN sets DRAGGING, a pinch switches to ZOOMING, and only DRAGGING moves the image on
     * ACTION_MOVE.
     */
    private int touchMode = NONE;

    private static final int NONE = 0;
    private static final int DRAGGING = 1;
    private static final int ZOOMING = 2;
    private boolean initPending = true;

    /**
     * Half the side of the centered square the image must cover, fixed at construction from the
     * screen size.
     */
    private int radius;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        scaleDetector = new ScaleGestureDetector(context, this);
        radius = getDefaultRadius(getContext());
        setOnTouchListener(this);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shifts the image so it keeps covering the centered square of side getDiameter. inXEdge is
     * the square's left edge: a 1000 px wide view with diameter 540 gives 230, so an image whose
     * left edge sits at 260 moves by -30. An axis is corrected only when the image is at least as
     * large as the square on that axis, with 0.01 of slack for float error. If both edge checks on
     * an axis hold, the second shift wins.
     */
    private void constrainMatrix() {
        RectF rect = getMatrixRectF();
        int width = getWidth();
        int height = getHeight();
        int inXEdge = (width - getDiameter()) / 2;
        int inYEdge = (height - getDiameter()) / 2;
        float deltaX = 0;
        float deltaY = 0;

        if ((double)rect.width() + 0.01 >= (double)getDiameter()) {
            if (rect.left > (float)inXEdge) {
                deltaX = (float)inXEdge - rect.left;
            }

            if (rect.right < (float)(width - inXEdge)) {
                deltaX = (float)(width - inXEdge) - rect.right;
            }
        }

        if ((double)rect.height() + 0.01 >= (double)getDiameter()) {
            if (rect.top > (float)inYEdge) {
                deltaY = (float)inYEdge - rect.top;
            }

            if (rect.bottom < (float)(height - inYEdge)) {
                deltaY = (float)(height - inYEdge) - rect.bottom;
            }
        }

        this.matrix.postTranslate(deltaX, deltaY);
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        float density = dm.density;
        return dm.heightPixels;
    }

    private float getMatrixValue(int valIndex) {
        this.matrix.getValues(matrixValues);
        return matrixValues[valIndex];
    }

    /**
     * A 1080 by 1920 px screen gives 1080 / 4 = 270, so the square is 540 px.
     */
    public static int getDefaultRadius(Context context) {
        int w = getScreenWidth(context);
        int h = getScreenHeight(context);
        return Math.min(w, h) / 4;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        float density = dm.density;
        return dm.widthPixels;
    }

    /**
     * Runs on every onDraw but does nothing until a drawable is set; initPending in initMatrix
     * limits the setup to once.
     */
    private void initWhenReady() {
        if (getDrawable() == null) {
            return;
        }

        initMatrix();
    }

    private void initMatrix() {
        if (this.initPending) {
            Drawable d = this.getDrawable();
            int width = this.getWidth();
            int height = this.getHeight();
            int bmWidth = d.getIntrinsicWidth();
            int bmHeight = d.getIntrinsicHeight();
            float scale = 1.0F;
            int scaleFlag = 0;
            int diameter = getDiameter();
            float scaleX;
            // The scale rises above 1 only when the view is smaller than the square, just enough
            // for the view's shorter side to reach the diameter.
            if (width < diameter) {
                scaleX = 1.0F * (float)getDiameter() / (float)width;
                scale = scaleX;
                scaleFlag = 1;
            }

            if (height < getDiameter()) {
                scaleX = 1.0F * (float)getDiameter() / (float)height;
                scale = Math.max(scale, scaleX);
                scaleFlag = 1;
            }

            // Otherwise the initial scale stays 1, and the zoom-out floor is the scale at which
            // the image's shorter side equals the diameter, plus 0.01. Diameter 540 on a 1080 by
            // 720 image gives max(0.5, 0.75) + 0.01 = 0.76.
            if (scaleFlag != 0) {
                minScale = scale;
            } else {
                minScale = 0.01f+Math.max(1.0F * (float)getDiameter() / (float)bmWidth, 1.0F * (float)getDiameter() / (float)bmHeight);
            }
            // Centers the image before scaling about the view center. The integer division
            // truncates, so a 1080 px view with a 1501 px image gives -210.
            float deltaX = (float)((width - bmWidth) / 2);
            float deltaY = (float)((height - bmHeight) / 2);
            this.matrix.postTranslate(deltaX, deltaY);
            this.matrix.postScale(scale, scale, (float) (this.getWidth()/2), (float) (this.getHeight()/2));
            setImageMatrix(this.matrix);
            this.initPending = false;
        }
    }
    /**
     * Maps the drawable's intrinsic bounds through the matrix to find where the image sits on
     * screen; with no drawable the rect stays empty at the origin.
     */
    private RectF getMatrixRectF() {
        Matrix m = this.matrix;
        RectF rect = new RectF();
        Drawable d = this.getDrawable();
        if (d != null) {
            rect.set(0.0F, 0.0F, (float)d.getIntrinsicWidth(), (float)d.getIntrinsicHeight());
            m.mapRect(rect);
        }
        return rect;
    }

    /**
     * The matrix only ever receives equal x and y scales plus translations, so MSCALE_X is the
     * current zoom.
     */
    private float getScale() {
        return this.getMatrixValue(Matrix.MSCALE_X);
    }

    public int getDiameter() {
        return this.radius * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.initWhenReady();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = this.getScale();
        float scaleFactor = detector.getScaleFactor();
        // Zoom-in is allowed only below maxScale, and zoom-out only above minScale.
        // The factor is then trimmed to land on the bound. For example, scale 3.8 with factor 1.1
        // would reach 4.18, so the factor becomes 4/3.8.
        if((scale < maxScale && scaleFactor > 1.0F) || (scale > minScale && scaleFactor < 1.0F)) {
            float nextScale = scale * scaleFactor;
            if(nextScale <= minScale) {
                scaleFactor = minScale / scale;
            } else if(nextScale >= maxScale) {
                scaleFactor = maxScale / scale;
            }

            // Scales about the pinch focus point, then pulls the edges back over the square before
            // showing the result.
            this.matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            this.constrainMatrix();
            this.setImageMatrix(this.matrix);
        }
        // Returning true makes the detector treat this step as handled, so the next factor is
        // measured from the current span.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // While ZOOMING, ACTION_MOVE does not drag. After onScaleEnd the mode is NONE, so a finger
        // left down does not drag until a new ACTION_DOWN.
        touchMode = ZOOMING;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        touchMode = NONE;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (this.getDrawable() == null) {
            return false;
        } else {
            // Every event reaches the scale detector before the drag handling, so pinches are
            // tracked alongside drags.
            scaleDetector.onTouchEvent(event);
            switch(event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchMode = DRAGGING;
                    lastTouch.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    touchMode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == DRAGGING && event.getPointerCount() == 1) {
                        float x = event.getX();
                        float y = event.getY();
                        float deltaX = event.getX() - lastTouch.x;
                        float deltaY = event.getY() - lastTouch.y;
                        RectF rect = getMatrixRectF();

                        // On an axis where the image is no larger than the square, the drag is
                        // dropped.
                        if (rect.width() <= getDiameter()) {
                            deltaX = 0;
                        }
                        if (rect.height() <= getDiameter()) {
                            deltaY = 0;
                        }

                        this.matrix.postTranslate(deltaX, deltaY);
                        this.constrainMatrix();
                        setImageMatrix(this.matrix);
                        lastTouch.set(x, y);
                    }
                    break;
            }
            return true;

        }
    }
}
