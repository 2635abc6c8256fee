/*
 * Pans a target view inside its parent through translationX/Y and keeps it within computed limits
 * as it is zoomed. The first onDown captures the sizes of the view and the parent and sets limits
 * that let the unscaled view be dragged until its edges meet the parent's edges. applyScale takes
 * a new scale factor and recomputes the scaled size and the limits, accounting for the view
 * growing about its centre, and shifts the translation back when it lies beyond a limit. onScroll
 * sends finger movement to moveHorizontal and moveVertical, which apply the movement or snap to
 * the limit. onSingleTapUp forwards a click only for taps inside the scaled view's visible
 * rectangle, and reset returns everything to scale 1 so that the next onDown captures the sizes
 * again.
 */
package com.bralavio.user.Utils;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class GestureZoomListener extends GestureDetector.SimpleOnGestureListener {
    private View targetView;    //被缩放、移动的View

    private float scale = 1.0f;             //View 缩放系数
    private float translateX = 0.0f;        //view 横向滑动距离
    private float translateY = 0.0f;        //view 纵向滑动距离

    private float scaledWidth = 0.0f;       //当前缩放*原始宽度
    private float scaledHeight = 0.0f;      //当前缩放*原始高度

    private float baseWidth = 0.0f;         //上一次缩放后的宽度
    private float baseHeight = 0.0f;        //上一次缩放后的高度

    private boolean initialized = false;    //初始情况
    private int imageWidth = 0;             //View原始宽度
    private int imageHeight = 0;    //View原始高度
    private int containerWidth = 0; //父容器宽度
    private int containerHeight = 0;        //父容器高度
    /**
     * A leftward or upward translation may reach -maxOffset but go no further.
     */
    private float maxOffsetX = 0.0f;        //最大水平偏移
    private float maxOffsetY = 0.0f;        //最大垂直偏移

    /**
     * These are the upper bounds for translationX and translationY, giving how far right or down
     * the view may move.
     */
    private float rightLimitX = 0.0f;       //水平方向的右限制
    private float bottomLimitY = 0.0f;      //垂直方向的底部限制

    /**
     * When true, the fit-inside branches of applyScale zero the translation, and onScroll pans an
     * axis only if it overflows the container.
     */
    private boolean pendingReset = false;   //复位标记

    private ViewGroup parentView;

    /**
     * Sizes are not read here. They are captured on the first onDown.
     */
    GestureZoomListener(View targetView, ViewGroup parentView, int screenWidth) {
        this.targetView = targetView;
        this.parentView = parentView;
    }


    /**
     * 水平移动后处理边线超界
     *
     * @param offsetX 偏移量
     */
    private void moveHorizontal(float offsetX) {
        // The move is applied when it stays strictly within the limits; otherwise the translation
        // snaps to the crossed limit. For example, with maxOffsetX 100, translateX -80 and offset
        // -30, the result would be -110, so the translation is set to -100.
        if (offsetX < 0 && Math.abs(translateX + offsetX) < maxOffsetX
                || offsetX > 0 && (translateX + offsetX) < rightLimitX) {
            translateX += offsetX;
            targetView.setTranslationX(translateX);
        } else {
            if (offsetX < 0) {
                if (Math.abs(translateX + offsetX) > maxOffsetX) {
                    translateX = -maxOffsetX;
                    targetView.setTranslationX(-maxOffsetX);
                }
            }
            if (offsetX > 0) {
                if ((translateX + offsetX) > rightLimitX) {
                    translateX = rightLimitX;
                    targetView.setTranslationX(rightLimitX);
                }
            }
        }
    }

    /**
     * 竖直移动后处理边线超界
     *
     * @param offsetY 偏移量
     */
    private void moveVertical(float offsetY) {
        // Follows the same accept-or-snap rule as moveHorizontal, using maxOffsetY and
        // bottomLimitY for the vertical axis.
        if (offsetY < 0 && Math.abs(translateY + offsetY) < maxOffsetY
                || offsetY > 0 && (translateY + offsetY) < bottomLimitY) {
            translateY += offsetY;
            targetView.setTranslationY(translateY);
        } else {
            if (offsetY < 0) {
                if (Math.abs(translateY + offsetY) > maxOffsetY) {
                    translateY = -maxOffsetY;
                    targetView.setTranslationY(-maxOffsetY);
                }
            }
            if (offsetY > 0) {
                if ((translateY + offsetY) > bottomLimitY) {
                    translateY = bottomLimitY;
                    targetView.setTranslationY(bottomLimitY);
                }
            }
        }
    }

    /**
     * Until the next onDown recaptures them, the container sizes equal the target's own size.
     * Setting initialized to false forces that recapture.
     */
    public void reset() {
        this.scale = 1f;
        this.translateX = 0;
        this.translateY = 0;
        this.pendingReset = true;
        scaledWidth = targetView.getWidth();
        scaledHeight = targetView.getHeight();
        baseWidth = targetView.getWidth();
        baseHeight = targetView.getHeight();
        initialized = false;
        imageWidth = targetView.getWidth();
        imageHeight = targetView.getHeight();
        containerWidth = targetView.getWidth();
        containerHeight = targetView.getHeight();
        maxOffsetX = 0.0f;
        maxOffsetY = 0.0f;
        rightLimitX = 0.0f;
        bottomLimitY = 0.0f;

        targetView.setX(0);
        targetView.setY(0);
        targetView.setTranslationX(0);
        targetView.setTranslationY(0);
    }

    void setPendingReset(boolean pendingReset) {
        this.pendingReset = pendingReset;
    }

    /**
     * Must run after onDown has captured the sizes: containerWidth is used as a divisor whenever
     * the left edge is at or beyond zero.
     */
    void applyScale(float scale) {
        this.scaledWidth = imageWidth * scale;
        this.scaledHeight = imageHeight * scale;
        int index = 0;
        // index counts whole container widths in the left edge. With left 1100, container 1000 and
        // view width 1000, index is 1, so the offset is measured from 1000 and gives 100.
        if (targetView.getLeft() >= 0) {
            if (targetView.getLeft() >= containerWidth) index = targetView.getLeft() / containerWidth;
        } else {
            int tempScreenLeft = Math.abs(targetView.getLeft());
            if (tempScreenLeft >= containerWidth) {
                index = tempScreenLeft / containerWidth;
            }
        }
        // Scaling is about the centre, so each edge moves outward by (scaledWidth - imageWidth) /
        // 2. For example, a view 400 wide at scale 1.5 becomes 600, and each edge moves 100, which
        // shrinks both limits by 100.
        if (scaledWidth < containerWidth) {
            //缩放后宽度小于父容器宽度
            if (pendingReset) {
                translateX = 0.0f;
                targetView.setTranslationX(0.0f);
            }
            maxOffsetX = Math.abs(targetView.getLeft()) -
                    (targetView.getWidth() * index) -
                    (scaledWidth - imageWidth) / 2;
            rightLimitX = parentView.getWidth() -
                    Math.abs(Math.abs(targetView.getRight()) - (targetView.getWidth() * index)) -
                    (scaledWidth - imageWidth) / 2;

            // When zooming in while already past the left limit, the view is shifted back by half
            // the width gained since the last call. Going from 400 to 600 shifts it 100 to the
            // right.
            if (scale > this.scale && translateX < 0 && -translateX > maxOffsetX) {
                //放大且已经移动过且移动过超过了屏幕尺寸
                float deltaWidth = (scaledWidth - baseWidth) / 2;
                targetView.setTranslationX(targetView.getTranslationX() + deltaWidth);
                translateX += deltaWidth;
            } else if (scale > this.scale && translateX > 0 && translateX > rightLimitX) {
                float deltaWidth = (scaledWidth - baseWidth) / 2;
                targetView.setTranslationX(targetView.getTranslationX() - deltaWidth);
                translateX -= deltaWidth;
            }
        } else {
            // Once wider than the container, each limit becomes the overhang on the opposite side.
            // A view 400 wide with left 300 and right 700 in a parent 1000 wide, at scale 3, is
            // 1200 wide with a half-growth of 400. That gives maxOffsetX = 400 - 300 = 100 and
            // rightLimitX = 400 - 300 = 100.
            maxOffsetX = (scaledWidth - imageWidth) / 2 -
                    (parentView.getWidth() - Math.abs(Math.abs(targetView.getRight()) - (targetView.getWidth() * index)));
            rightLimitX = ((scaledWidth - imageWidth) / 2) -
                    (Math.abs(targetView.getLeft()) - (targetView.getWidth() * index));
            // When zooming out while beyond a limit, the view is shifted back by half the width
            // lost since the last call.
            if (scale < this.scale && translateX < 0 && -translateX > maxOffsetX) {
                //缩小且已经移动过且移动过超过了屏幕尺寸
                float dw = (baseWidth - scaledWidth) / 2;
                targetView.setTranslationX(targetView.getTranslationX() + dw);
                translateX += dw;
            } else if (scale < this.scale && translateX > 0 && translateX > rightLimitX) {
                float deltaWidth = (baseWidth - scaledWidth) / 2;
                targetView.setTranslationX(targetView.getTranslationX() - deltaWidth);
                translateX -= deltaWidth;
            }
        }

        // Uses the same rules as the horizontal case but without the index adjustment: top and
        // bottom are used directly.
        if (scaledHeight < containerHeight) {
            //缩放后高度小于父容器高度
            maxOffsetY = targetView.getTop() - ((scaledHeight - imageHeight) / 2);

            bottomLimitY = parentView.getHeight() - targetView.getBottom() - ((scaledHeight - imageHeight) / 2);

            if (pendingReset) {
                translateY = 0.0f;
                targetView.setTranslationY(0.0f);
            }
            if (scale > this.scale && translateY < 0 && -translateY > maxOffsetY) {
                //放大且已经移动过且移动过超过了屏幕尺寸
                float deltaHeight = (scaledHeight - baseHeight) / 2;
                targetView.setTranslationY(targetView.getTranslationY() + deltaHeight);
                translateY += deltaHeight;
            } else if (scale > this.scale && translateY > 0 && translateY > bottomLimitY) {
                float deltaHeight = (scaledHeight - baseHeight) / 2;
                targetView.setTranslationY(targetView.getTranslationY() - deltaHeight);
                translateY -= deltaHeight;
            }
        } else {
            maxOffsetY = ((scaledHeight - imageHeight) / 2) - (parentView.getHeight() - targetView.getBottom());
            bottomLimitY = ((scaledHeight - imageHeight) / 2) - targetView
                    .getTop();
            if (scale < this.scale && translateY < 0 && -translateY > maxOffsetY) {
                //缩小且已经移动过且移动过超过了屏幕尺寸
                float deltaHeight = (baseHeight - scaledHeight) / 2;
                targetView.setTranslationY(targetView.getTranslationY() + deltaHeight);
                translateY += deltaHeight;
            } else if (scale < this.scale && translateY > 0 && translateY > bottomLimitY) {
                float deltaHeight = (baseHeight - scaledHeight) / 2;
                targetView.setTranslationY(targetView.getTranslationY() - deltaHeight);
                translateY -= deltaHeight;
            }
        }
        // These values become the baseline for the next call. The delta shifts compare against
        // baseWidth and baseHeight, and this.scale decides whether the next call counts as a zoom
        // in or a zoom out.
        this.baseWidth = scaledWidth;
        this.baseHeight = scaledHeight;
        this.scale = scale;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        int index = 0;
        // Sizes are read on the first touch, after layout, when getWidth and getLeft return real
        // values.
        if (!initialized) {
            //第一次缩放前初始化所有状态
            initialized = true;
            imageWidth = targetView.getWidth();
            imageHeight = targetView.getHeight();
            baseWidth = imageWidth;
            baseHeight = imageHeight;
            scaledWidth = imageWidth;
            scaledHeight = imageHeight;
            containerWidth = parentView.getWidth();
            containerHeight = parentView.getHeight();

            if (containerWidth != 0) {
                if (targetView.getLeft() >= 0) {
                    if (targetView.getLeft() >= containerWidth) index = (targetView.getLeft() / containerWidth);
                } else {
                    int tempLeftScreen = Math.abs(targetView.getLeft());
                    if (tempLeftScreen >= containerWidth) {
                        index = (tempLeftScreen / containerWidth);
                    }
                }
            }
            // At scale 1 these limits let the view move left by its distance from the page start,
            // up by its top, and right or down by the gap to the parent's far edge.
            maxOffsetX = Math.abs(Math.abs(targetView.getLeft()) - (targetView.getWidth() * index));
            maxOffsetY = targetView.getTop();
            rightLimitX = parentView.getWidth() -
                    (Math.abs(Math.abs(targetView.getRight()) - (targetView.getWidth() * index)));
            bottomLimitY = parentView.getHeight() - targetView.getBottom();
        }
        // Returning true claims the down event, so the detector goes on to report scrolls and taps
        // for this gesture.
        return true;

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector reports distance as the previous position minus the current one, so
        // negating it gives the finger's direction of travel.
        distanceX = -distanceX;
        distanceY = -distanceY;
        // When zoomed in, or after a reset, an axis pans only if the scaled size overflows the
        // container on that axis. At scale 1 both axes pan within the limits.
        if (pendingReset || scale > 1.0f) {
            if (scaledWidth > containerWidth) {
                moveHorizontal(distanceX);
            }
            if (scaledHeight > containerHeight) {
                moveVertical(distanceY);
            }
        } else {
            moveHorizontal(distanceX);
            moveVertical(distanceY);

        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /*点击事件处理*/
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float left, top, right, bottom;

        // Builds the scaled view's visible rectangle. An axis that overflows the container uses
        // the container's full extent. Otherwise each edge moves outward by half the growth, so
        // left 300 and right 700 at scale 1.5 give a rectangle from 200 to 800.
        left = (scaledWidth > containerWidth)
                ? 0
                : targetView.getLeft() - ((scaledWidth - imageWidth) / 2);
        top = (scaledHeight > containerHeight)
                ? 0
                : targetView.getTop() - ((scaledHeight - imageHeight) / 2);

        right = (scaledWidth > containerWidth)
                ? containerWidth
                : parentView.getWidth() - (parentView.getWidth() - targetView.getRight() - ((scaledWidth - imageWidth) / 2));
        bottom = (scaledHeight > containerHeight)
                ? containerHeight
                : parentView.getHeight() - (parentView.getHeight() - targetView.getBottom() - ((scaledHeight - imageHeight) / 2));

        RectF targetRect = new RectF(left, top, right, bottom);

        // The tap is forwarded as a click only when it falls inside that rectangle.
        if (targetRect.contains(e.getX(), e.getY())) {
            targetView.performClick();
        }
        return super.onSingleTapUp(e);
    }
}
