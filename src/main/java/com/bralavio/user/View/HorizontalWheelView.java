/*
 * items holds the texts and currentIndex the one drawn in the middle. offset is added to every
 * item's position while a finger drags or the snap animator runs. Each item takes a third of the
 * content width, and onDraw draws only the indices near the middle. On release, settle turns the
 * offset, or a tap's distance from the centre, into a whole number of steps and animates offset
 * there. Only at the end does it move currentIndex and reset offset to 0. A new touch or
 * setCurrentItem cancels a running animation, and a cancelled one changes nothing.
 */
package com.bralavio.user.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bralavio.user.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 横向滚轮：一行文字（如"2019年05月"），中间一项为选中项。
 * Drag sideways or tap an item beside the middle one; when the wheel comes to rest on another
 * item, OnSelectListener.onSelect gets its index and text. setCurrentItem moves silently.
 */
public class HorizontalWheelView extends View {

    public interface OnSelectListener {
        void onSelect(int index, String item);
    }

    /**
     * itemWidth divides the content width by this count.
     */
    private static final int VISIBLE_COUNT = 3;

    private List<String> items = new ArrayList<>();
    /**
     * Kept within 0..items.size()-1 by clamp, and 0 for an empty list.
     */
    private int currentIndex;
    /** Drag distance in px; positive moves the items right (towards smaller indices). */
    private float offset;
    private float downX;
    private float lastX;
    /**
     * Becomes true once the finger has moved more than touchSlop from downX; until then the
     * gesture counts as a tap.
     */
    private boolean dragging;
    private int touchSlop;
    private ValueAnimator snapAnimator;
    private OnSelectListener selectListener;

    private Paint textPaint;
    private Paint centerPaint;
    private int textColor = Color.parseColor("#999999");
    private int centerColor = Color.parseColor("#333333");

    public HorizontalWheelView(Context context) {
        this(context, null);
    }

    public HorizontalWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * scaled);
        textPaint.setColor(textColor);
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(17 * scaled);
        centerPaint.setFakeBoldText(true);
        centerPaint.setColor(centerColor);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Months from January two years back to December next year, each written as year, the year
     * label, two-digit month and the month label, e.g. "2019年05月".
     */
    public List<String> createYearMonthList() {
        // The labels come from string resources, so the text follows the app's locale.
        String yearLabel = getContext().getString(R.string.year);
        String monthLabel = getContext().getString(R.string.month);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        List<String> list = new ArrayList<>();
        // Four years of twelve months each gives 48 entries, starting at January of thisYear - 2.
        for (int year = thisYear - 2; year <= thisYear + 1; year++) {
            for (int month = 1; month <= 12; month++) {
                list.add(year + yearLabel + String.format("%02d", month) + monthLabel);
            }
        }
        return list;
    }

    public void setDatas(List<String> items) {
        // The list is kept by reference. A null list becomes an empty one, so the other methods
        // need no null checks.
        this.items = items != null ? items : new ArrayList<String>();
        // The old index is clamped to the new size instead of reset, e.g. index 30 in a 12-item
        // list becomes 11.
        currentIndex = clamp(currentIndex);
        offset = 0;
        invalidate();
    }

    /** Out-of-range indices (such as -1 from a failed indexOf) are brought into the list. */
    public void setCurrentItem(int index) {
        if (snapAnimator != null) {
            // Without this cancel, a running snap would finish later and overwrite the new index.
            snapAnimator.cancel();
        }
        currentIndex = clamp(index);
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentIndex;
    }

    public String getCurentItemStr() {
        if (items.isEmpty()) {
            return "";
        }
        return items.get(currentIndex);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    private int clamp(int index) {
        if (items.isEmpty() || index < 0) {
            return 0;
        }
        return Math.min(index, items.size() - 1);
    }

    private float itemWidth() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0. Returning 1 keeps the divisions by itemWidth finite.
        return w > 0 ? w / VISIBLE_COUNT : 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height defaults to 44dp plus vertical padding. The width takes the size the parent
        // offers.
        int wantH = (int) (44 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wantH, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        float w = itemWidth();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // With three visible items half is 2, so one more item beyond each edge is drawn and an
        // item sliding in is already there.
        int half = VISIBLE_COUNT / 2 + 1;
        // The drawn window follows the drag, e.g. an offset of -1.6 widths gives shift 2 and draws
        // i = 0..4.
        int shift = Math.round(-offset / w);
        for (int i = shift - half; i <= shift + half; i++) {
            int index = currentIndex + i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float x = centerX + i * w + offset;
            // Only the item within half a width of the centre gets the larger bold paint, so the
            // highlight moves during a drag.
            boolean center = Math.abs(x - centerX) < w / 2f;
            Paint paint = center ? centerPaint : textPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // ascent is negative, so the baseline lands below centerY by the amount that centres
            // the glyph box vertically.
            float baseline = centerY - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(items.get(index), x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (snapAnimator != null) {
                    snapAnimator.cancel();
                }
                downX = event.getX();
                lastX = downX;
                dragging = false;
                if (getParent() != null) {
                    // Stops a scrolling parent from intercepting the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves within touchSlop are ignored, so a slightly shaky tap stays a tap.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    offset += event.getX() - lastX;
                    // Keep the offset within the list's ends.
                    float w = itemWidth();
                    // E.g. 12 items, currentIndex 2 and w 100: offset may range from -900 to 200,
                    // so the drag never passes the first or last item.
                    float maxRight = currentIndex * w;
                    float maxLeft = -(items.size() - 1 - currentIndex) * w;
                    offset = Math.max(maxLeft, Math.min(maxRight, offset));
                    invalidate();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // A drag to the left gives a negative offset and forward steps, e.g. offset
                    // -160 with w 100 rounds to 2.
                    settle(Math.round(-offset / itemWidth()));
                } else {
                    // A tap: the item under the finger moves to the middle.
                    float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
                    // A tap one item right of centre gives +1. A tap on the middle item gives 0,
                    // so settle animates back to 0 and reports nothing.
                    settle(Math.round((event.getX() - centerX) / itemWidth()));
                    // Reports the tap as a click for accessibility services and any
                    // OnClickListener.
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still settles on the nearest item, so the wheel is not left
                // between items.
                settle(Math.round(-offset / itemWidth()));
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Moves by the given number of items, animating the rest of the way, then reports. */
    private void settle(int steps) {
        // clamp keeps the target in the list, so a tap or drag past an end stops at the end.
        final int target = clamp(currentIndex + steps);
        // The offset that centres target while currentIndex is unchanged, e.g. target = current +
        // 2 with w 100 gives -200.
        final float endOffset = -(target - currentIndex) * itemWidth();
        // The animation starts from the current offset, so after a drag it covers only the
        // remaining distance in the fixed 150 ms.
        snapAnimator = ValueAnimator.ofFloat(offset, endOffset);
        snapAnimator.setDuration(150);
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Captured now, so the end handler can tell whether the index really moved.
        final int from = currentIndex;
        snapAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            // One flag per animation. ValueAnimator calls onAnimationEnd after onAnimationCancel,
            // and this flag keeps a cancelled snap from applying its target.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (cancelled) {
                    return;
                }
                // currentIndex and offset change together: target at offset 0 sits where it sat at
                // endOffset, so nothing jumps on screen.
                currentIndex = target;
                offset = 0;
                invalidate();
                // Settling back on the same item reports nothing.
                if (target != from && selectListener != null) {
                    selectListener.onSelect(target, items.get(target));
                }
            }
        });
        snapAnimator.start();
    }
}
