package com.bralavio.user.Parent.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业批改画板：显示一页作业图片，家长可在上面做标记。
 * TICK_MODE draws free-hand strokes (ticks and crosses). GRAPH_MODE drags out a rectangle frame;
 * with a stamp bitmap (setTxtBitmap) the stamp is put at the frame's top-right corner, without
 * one the frame is an error frame. Marks are kept in the page bitmap's pixels, so they stay in
 * place whatever size the view has, and getResultBitmap draws them onto the page.
 * Drawing needs setEditable(true), a mode other than NONE, a page bitmap and setCanDraw(true).
 */
public class DoodleView extends View {

    public enum DrawMode {
        NONE, GRAPH_MODE, TICK_MODE
    }

    /** One mark, in page bitmap coordinates. */
    private static class Mark {
        Path path;
        float[] start;
        float[] lastPoint;
        RectF frame;
        Bitmap stamp;
        RectF stampRect;
        float strokeWidth;

        boolean isErrorFrame() {
            return frame != null && stamp == null;
        }
    }

    /** One step of the undo history: marks added, or marks removed by clearDrawing. */
    private static class Action {
        final Mark added;
        final List<Mark> cleared;

        Action(Mark added, List<Mark> cleared) {
            this.added = added;
            this.cleared = cleared;
        }
    }

    private Bitmap originBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    private int containerWidth;
    private int containerHeight;

    private DrawMode mode = DrawMode.NONE;
    private boolean editable;
    private volatile boolean canDraw = true;
    private Bitmap txtBitmap;

    private final List<Mark> marks = new ArrayList<>();
    private final List<Action> history = new ArrayList<>();
    private Mark currentMark;
    private float downX;
    private float downY;
    private int touchSlop;

    private final Matrix pageToView = new Matrix();
    private final Matrix viewToPage = new Matrix();
    private final RectF pageRect = new RectF();
    private Paint bitmapPaint;
    private Paint markPaint;

    public DoodleView(Context context) {
        this(context, null);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setColor(Color.parseColor("#FF3B30"));
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setStrokeJoin(Paint.Join.ROUND);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- page and size ----

    public void setOriginBitmap(Bitmap bitmap) {
        originBitmap = bitmap;
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }
        requestLayout();
        invalidate();
    }

    /** The page's size in pixels: the space marks are kept in and the result bitmap's size. */
    public void setBitmapSize(int width, int height) {
        bitmapWidth = width;
        bitmapHeight = height;
        requestLayout();
        invalidate();
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth > 0 ? maxWidth : Integer.MAX_VALUE;
        requestLayout();
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight > 0 ? maxHeight : Integer.MAX_VALUE;
        requestLayout();
    }

    /** The size of the area holding the view; bounds the view when its own size is not fixed. */
    public void setContainerSize(int width, int height) {
        containerWidth = width;
        containerHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = containerWidth > 0 ? containerWidth : bitmapWidth;
        }
        width = Math.min(width, maxWidth);
        if (heightMode != MeasureSpec.EXACTLY) {
            int wanted = bitmapWidth > 0 ? (int) ((long) width * bitmapHeight / bitmapWidth) : width;
            if (heightMode == MeasureSpec.AT_MOST) {
                wanted = Math.min(wanted, height);
            } else if (containerHeight > 0 && bitmapWidth <= 0) {
                wanted = containerHeight;
            }
            height = wanted;
        }
        height = Math.min(height, maxHeight);
        setMeasuredDimension(width, height);
    }

    /** Fits the page into the view, centred, and keeps the inverse for touches. */
    private void updateMatrix() {
        pageToView.reset();
        viewToPage.reset();
        pageRect.setEmpty();
        if (bitmapWidth <= 0 || bitmapHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float scale = Math.min(getWidth() / (float) bitmapWidth, getHeight() / (float) bitmapHeight);
        float dx = (getWidth() - bitmapWidth * scale) / 2f;
        float dy = (getHeight() - bitmapHeight * scale) / 2f;
        pageToView.setScale(scale, scale);
        pageToView.postTranslate(dx, dy);
        pageToView.invert(viewToPage);
        pageRect.set(0, 0, bitmapWidth, bitmapHeight);
    }

    // ---- tools ----

    public void setMode(DrawMode mode) {
        this.mode = mode == null ? DrawMode.NONE : mode;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        if (!editable) {
            currentMark = null;
            invalidate();
        }
    }

    /** false when the page image could not be loaded: nothing can be drawn on it. */
    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    /** The stamp GRAPH_MODE puts on each new frame; null for a plain (error) frame. */
    public void setTxtBitmap(Bitmap bitmap) {
        txtBitmap = bitmap;
    }

    // ---- marks ----

    public boolean hasDrawing() {
        return !marks.isEmpty() || currentMark != null;
    }

    /** A mark is being drawn and has not been finished yet. */
    public boolean hasUnfinishedMark() {
        return currentMark != null;
    }

    /** Some frame was drawn without a stamp. */
    public boolean hasErrorFrame() {
        for (Mark mark : marks) {
            if (mark.isErrorFrame()) {
                return true;
            }
        }
        return false;
    }

    public boolean canUndo() {
        return !history.isEmpty();
    }

    /** Takes back the last mark, or brings back the marks the last clearDrawing removed. */
    public void undo() {
        if (history.isEmpty()) {
            return;
        }
        Action action = history.remove(history.size() - 1);
        if (action.added != null) {
            marks.remove(action.added);
        } else if (action.cleared != null) {
            marks.addAll(action.cleared);
        }
        invalidate();
    }

    /** Removes every mark from the page; undo brings them back. */
    public void clearDrawing() {
        currentMark = null;
        if (!marks.isEmpty()) {
            history.add(new Action(null, new ArrayList<>(marks)));
            marks.clear();
        }
        invalidate();
    }

    /** Removes every mark and the undo history. */
    public void reset() {
        currentMark = null;
        marks.clear();
        history.clear();
        invalidate();
    }

    /** The page with its marks, at the page's own size; null when there is no page bitmap. */
    public Bitmap getResultBitmap() {
        if (originBitmap == null || originBitmap.isRecycled() || bitmapWidth <= 0 || bitmapHeight <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(originBitmap, null, new RectF(0, 0, bitmapWidth, bitmapHeight), bitmapPaint);
        for (Mark mark : marks) {
            drawMark(canvas, mark);
        }
        return result;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateMatrix();
        if (pageRect.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.concat(pageToView);
        if (originBitmap != null && !originBitmap.isRecycled()) {
            canvas.drawBitmap(originBitmap, null, pageRect, bitmapPaint);
        }
        for (Mark mark : marks) {
            drawMark(canvas, mark);
        }
        if (currentMark != null) {
            drawMark(canvas, currentMark);
        }
        canvas.restore();
    }

    private void drawMark(Canvas canvas, Mark mark) {
        markPaint.setStrokeWidth(mark.strokeWidth);
        if (mark.path != null) {
            canvas.drawPath(mark.path, markPaint);
        }
        if (mark.frame != null) {
            canvas.drawRect(mark.frame, markPaint);
        }
        if (mark.stamp != null && mark.stampRect != null && !mark.stamp.isRecycled()) {
            canvas.drawBitmap(mark.stamp, null, mark.stampRect, bitmapPaint);
        }
    }

    /** The page-pixel length of the given number of dp on screen now. */
    private float pageLength(float dp) {
        float[] v = {dp * getResources().getDisplayMetrics().density, 0};
        viewToPage.mapVectors(v);
        return Math.abs(v[0]);
    }

    private float[] toPage(MotionEvent event) {
        float[] p = {event.getX(), event.getY()};
        viewToPage.mapPoints(p);
        p[0] = Math.max(0, Math.min(bitmapWidth, p[0]));
        p[1] = Math.max(0, Math.min(bitmapHeight, p[1]));
        return p;
    }

    private boolean drawingEnabled() {
        return editable && canDraw && mode != DrawMode.NONE && originBitmap != null
                && bitmapWidth > 0 && bitmapHeight > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled()) {
            currentMark = null;
            return super.onTouchEvent(event);
        }
        updateMatrix();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downX = event.getX();
                downY = event.getY();
                float[] p = toPage(event);
                Mark mark = new Mark();
                mark.strokeWidth = pageLength(3);
                if (mode == DrawMode.TICK_MODE) {
                    mark.path = new Path();
                    mark.path.moveTo(p[0], p[1]);
                    mark.lastPoint = p;
                } else {
                    mark.frame = new RectF(p[0], p[1], p[0], p[1]);
                    mark.start = p;
                    mark.lastPoint = p;
                    mark.stamp = txtBitmap;
                }
                currentMark = mark;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (currentMark == null) {
                    return true;
                }
                float[] p = toPage(event);
                if (currentMark.path != null) {
                    float[] last = currentMark.lastPoint;
                    currentMark.path.quadTo(last[0], last[1], (last[0] + p[0]) / 2f, (last[1] + p[1]) / 2f);
                    currentMark.lastPoint = p;
                } else {
                    currentMark.lastPoint = p;
                    updateFrame(currentMark);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                // A second finger (zoom) or a taken-over gesture drops the mark in progress.
                currentMark = null;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP: {
                Mark mark = currentMark;
                currentMark = null;
                if (mark != null) {
                    boolean moved = Math.abs(event.getX() - downX) > touchSlop
                            || Math.abs(event.getY() - downY) > touchSlop;
                    if (mark.path != null) {
                        float[] p = toPage(event);
                        mark.path.lineTo(p[0], p[1]);
                        if (moved) {
                            commit(mark);
                        }
                    } else {
                        mark.lastPoint = toPage(event);
                        updateFrame(mark);
                        if (moved) {
                            commit(mark);
                        } else if (mark.stamp != null) {
                            // A tap with a stamp puts the stamp alone, centred on the tap.
                            placeStampAt(mark, mark.start[0], mark.start[1]);
                            commit(mark);
                        }
                    }
                }
                invalidate();
                return true;
            }
            default:
                return true;
        }
    }

    /** The frame spans the down point and the last point; its stamp sits on its top-right corner. */
    private void updateFrame(Mark mark) {
        RectF frame = mark.frame;
        float[] s = mark.start;
        float[] p = mark.lastPoint;
        frame.set(Math.min(s[0], p[0]), Math.min(s[1], p[1]), Math.max(s[0], p[0]), Math.max(s[1], p[1]));
        if (mark.stamp != null) {
            float h = pageLength(24);
            float w = h * mark.stamp.getWidth() / Math.max(1, mark.stamp.getHeight());
            mark.stampRect = new RectF(frame.right - w, frame.top - h, frame.right, frame.top);
            if (mark.stampRect.top < 0) {
                mark.stampRect.offset(0, -mark.stampRect.top);
            }
        }
    }

    private void placeStampAt(Mark mark, float x, float y) {
        float h = pageLength(24);
        float w = h * mark.stamp.getWidth() / Math.max(1, mark.stamp.getHeight());
        mark.frame = null;
        mark.stampRect = new RectF(x - w / 2f, y - h / 2f, x + w / 2f, y + h / 2f);
    }

    private void commit(Mark mark) {
        marks.add(mark);
        history.add(new Action(mark, null));
    }
}
