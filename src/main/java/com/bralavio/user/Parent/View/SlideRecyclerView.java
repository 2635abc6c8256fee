/*
 * A RecyclerView whose items slide left to uncover a hidden second child, such as a row of
 * buttons. onInterceptTouchEvent finds the touched item on ACTION_DOWN, closes any other opened
 * item and works out the slide limit. On ACTION_MOVE it takes over the gesture once the movement
 * is clearly horizontal. From then on onTouchEvent moves the item with the finger, and on release
 * it starts a Scroller that snaps the item fully open or shut. computeScroll then plays that
 * Scroller back frame by frame. The fields slidingView, maxScrollX, isSwiping and touchedPosition
 * carry the gesture state between these methods, and the layout manager must be a
 * LinearLayoutManager because it is cast to one.
 */
package com.bralavio.user.Parent.View;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class SlideRecyclerView extends RecyclerView {

    private Scroller scroller;
    private int touchedPosition;
    private ViewGroup slidingView; // 滑动的View
    private float lastX, downX, downY; // 用于记录某个坐标
    private Rect hitRect; // 用于查找命中的子view
    private boolean isSwiping;  // 标记是否滑动
    /**
     * The width of the item's second child, or -1 when the touched item cannot slide because it
     * does not have exactly two children.
     */
    private int maxScrollX; // 最大滑动距离
    private int touchSlop;  // 认可为滑动的距离最小值
    private VelocityTracker velocityTracker; // 速率追踪器

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    // 根据触摸的位置，计算触摸位置属于哪个子view
    public int findChildPosition(int x, int y) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        Rect frame = hitRect;
        if (frame == null) {
            frame = hitRect = new Rect();
        }
        int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return firstPosition + i;
                }
            }
        }
        return -1;
    }

    /**
     * The tracker is obtained lazily so a gesture that was released earlier gets a fresh one.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Recycling hands the tracker back to the pool, and nulling the field keeps it from being used
     * after that.
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Jumps straight to the closed position with no animation.
     */
    public void resetSlidingView() {
        if (slidingView != null) {
            if (slidingView.getScrollX() != 0) {
                slidingView.scrollTo(0, 0);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            slidingView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a snap still in progress so the new touch starts from where the item is
                // now.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = downX = x;
                downY = y;
                touchedPosition = findChildPosition(x, y);
                if (touchedPosition != -1) {
                    View traversingChild = slidingView;
                    // Turns the adapter position back into a child index, since getChildAt works
                    // on child indexes.
                    int indexOfChild = touchedPosition - ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                    slidingView = (ViewGroup) getChildAt(indexOfChild);
                    // Only one item stays open: touching a different row closes the one opened
                    // before.
                    if (null != traversingChild && slidingView != traversingChild && traversingChild.getScrollX() != 0) {
                        traversingChild.scrollTo(0, 0);
                    }
                    if (slidingView.getChildCount() == 2) {
                        maxScrollX = slidingView.getChildAt(1).getWidth();
                    } else {
                        maxScrollX = -1;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Units of 1000 give velocity in pixels per second, so the 600 limits below mean
                // 600 px/s.
                velocityTracker.computeCurrentVelocity(1000);
                float xVelocity = velocityTracker.getXVelocity();
                float yVelocity = velocityTracker.getYVelocity();
                // A fast flick that is more horizontal than vertical counts as a swipe even before
                // it passes the touch slop.
                if (Math.abs(xVelocity) > 600 && Math.abs(xVelocity) > Math.abs(yVelocity)) {
                    isSwiping = true;
                    // Returning true takes the gesture from the child, so the following events go
                    // to onTouchEvent.
                    return true;
                }
                // A slower drag counts once it has moved at least the touch slop sideways and more
                // sideways than up or down.
                if (Math.abs(x - downX) >= touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
                    isSwiping = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                releaseVelocityTracker();
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isSwiping || touchedPosition == -1) {  // 如果没有滑动，或者没有touch位置在child上面（比如在顶部和底部的padding上面）
            resetSlidingView();
            releaseVelocityTracker();
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Items without a hidden second child ignore the drag.
                if (maxScrollX == -1) break;
                // Moving the finger left gives a positive dx: lastX 200 and x 180 give dx 20,
                // which scrolls the content 20 pixels left.
                float dx = lastX - x;
                // A step that would go past either end is dropped whole, not clamped, so the item
                // stays within 0 to maxScrollX.
                if ((slidingView.getScrollX() + dx) <= maxScrollX && (slidingView.getScrollX() + dx) > 0) {
                    slidingView.scrollBy((int) dx, 0);
                }
                // Updated even when the step was dropped, so the next step is measured from the
                // finger and not from the last accepted point.
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (maxScrollX != -1) {
                    int finalScrollX = slidingView.getScrollX();
                    velocityTracker.computeCurrentVelocity(1000);
                    //速度大于 600 直接 滑动到指定位置
                    if (velocityTracker.getXVelocity() < -600) {
                        // A leftward fling opens the item fully. The duration in milliseconds
                        // equals the pixels left to go, so maxScrollX 200 from 50 runs 150 ms.
                        scroller.startScroll(finalScrollX, 0, maxScrollX - finalScrollX, 0, Math.abs(maxScrollX - finalScrollX));
                    } else if (velocityTracker.getXVelocity() >= 600) {
                        // A rightward fling closes the item, taking as many milliseconds as pixels
                        // it has to travel.
                        scroller.startScroll(finalScrollX, 0, -finalScrollX, 0, Math.abs(finalScrollX));
                        // 最小距离小于最大距离的一半，收起，大于最大距离一半，全展开
                    } else {
                        // Without a fling, the halfway point decides: with maxScrollX 200,
                        // stopping at 100 opens and stopping at 99 closes.
                        if (finalScrollX >= maxScrollX / 2) {
                            scroller.startScroll(finalScrollX, 0, maxScrollX - finalScrollX, 0, Math.abs(maxScrollX - finalScrollX));
                        } else {
                            scroller.startScroll(finalScrollX, 0, -finalScrollX, 0, Math.abs(finalScrollX));
                        }
                    }
                    invalidate();
                }
                // The gesture state is reset so the next touch starts by finding its item again.
                maxScrollX = -1;
                isSwiping = false;
                touchedPosition = -1;
                releaseVelocityTracker();
                break;
        }
        // Events in a swipe are all consumed here and are not passed to RecyclerView's own
        // scrolling.
        return true;
    }
}
