/*
 * Measures five stars in a row at a density-scaled default size, then draws and hit-tests at the
 * size the real bounds allow. Each onDraw builds one shared Path per star, paints it grey, then
 * paints it again in the star colour clipped to the filled fraction. Touches map the x position to
 * a whole-star rating through ratingAt and store it with setRating, which clamps to 0..5 and
 * redraws.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五角星评分条：显示评分（可为半星），可选时点按或滑动选星。
 * Selecting works while setEnableSelectRating(true) (the default), the view is enabled and it is
 * clickable (android:clickable="true" in the layout, or an OnClickListener); a star row that is
 * only shown stays read-only. A tap ends with performClick, so an OnClickListener reads the new
 * rating.
 */
public class RatingStarView extends View {

    private static final int STAR_COUNT = 5;

    /**
     * Kept between 0 and 5 by setRating; a fraction draws as a partly filled star.
     */
    private float rating;
    private boolean enableSelectRating = true;
    private int starColor = Color.parseColor("#FFB400");
    private int emptyColor = Color.parseColor("#E0E0E0");
    private Paint fillPaint;
    private Paint emptyPaint;
    /**
     * Reused for every star: buildStar resets and refills it before each draw.
     */
    private Path starPath = new Path();
    private float starSize;
    private float starSpacing;

    public RatingStarView(Context context) {
        this(context, null);
    }

    public RatingStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        starSize = 16 * density;
        starSpacing = 4 * density;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(starColor);
        emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        emptyPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(emptyColor);
    }

    public void setRating(float rating) {
        if (rating < 0) {
            rating = 0;
        }
        if (rating > STAR_COUNT) {
            rating = STAR_COUNT;
        }
        this.rating = rating;
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    public void setEnableSelectRating(boolean enable) {
        enableSelectRating = enable;
    }

    public void setStarColor(int color) {
        starColor = color;
        fillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size: at density 2 the stars are 32px and the gaps 8px, so 5×32 + 4×8 = 192px
        // plus padding; resolveSize lets the parent's limits override it.
        int wantW = (int) (STAR_COUNT * starSize + (STAR_COUNT - 1) * starSpacing) + getPaddingLeft() + getPaddingRight();
        int wantH = (int) starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantW, widthMeasureSpec), resolveSize(wantH, heightMeasureSpec));
    }

    /** The star edge used for drawing and touch: fits the view's height and width. */
    private float currentStarSize() {
        float byHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (STAR_COUNT - 1) * starSpacing) / STAR_COUNT;
        float size = Math.min(byHeight, byWidth);
        // The smaller fit keeps all five stars inside both dimensions; before layout, or when
        // padding and gaps leave no room, the default edge is used.
        return size > 0 ? size : starSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = currentStarSize();
        // Centres the row vertically within the padded height.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + starSpacing);
            buildStar(left, top, size);
            canvas.drawPath(starPath, emptyPaint);
            // Share of this star to fill: rating 3.5 gives 1 for indices 0 to 2, 0.5 for index 3
            // (clipped to its left half) and 0 for index 4.
            float fill = Math.min(1f, Math.max(0f, rating - i));
            if (fill > 0) {
                // Save and restore keep this clip from carrying over to the next star.
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                canvas.drawPath(starPath, fillPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2f;
        // The centre sits 5% of the edge below the middle of the box, shifting the star down
        // within it.
        float cy = top + size / 2f + size * 0.05f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        // Ten points 36° apart, starting straight up at -90° and alternating outer and inner
        // radius (0.4 of outer), give five tips and five notches.
        for (int k = 0; k < 10; k++) {
            double angle = Math.toRadians(-90 + k * 36);
            float r = (k % 2 == 0) ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (k == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    /** Whole stars: a touch on the third star gives 3; left of the first star gives 1. */
    private float ratingAt(float x) {
        float size = currentStarSize();
        float pos = x - getPaddingLeft();
        // A star plus the gap after it is one slot: with size 48 and spacing 12, x = 130 past the
        // padding gives 130/60 = 2, so star 3; a touch in a gap counts for the star to its left.
        int star = (int) (pos / (size + starSpacing)) + 1;
        if (star < 1) {
            star = 1;
        }
        if (star > STAR_COUNT) {
            star = STAR_COUNT;
        }
        return star;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With selection off, the view disabled or not clickable, the default View handling
        // applies.
        if (!enableSelectRating || !isEnabled() || !isClickable()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setRating(ratingAt(event.getX()));
                // Returning true on down is what keeps the move and up events of the gesture
                // coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
                setRating(ratingAt(event.getX()));
                performClick();
                return true;
            default:
                // Other actions, cancel among them, are consumed without changing the rating.
                return true;
        }
    }
}
