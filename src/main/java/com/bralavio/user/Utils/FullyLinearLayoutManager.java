/*
 * Extends LinearLayoutManager so that a RecyclerView can size itself to its items when a measure
 * spec is not EXACTLY in both directions. onMeasure then builds each item through the Recycler in
 * measureChild. It adds up the item sizes along the scrolling axis, takes the cross-axis size from
 * the first item, and stops once an AT_MOST or EXACTLY limit is reached. Padding is added and the
 * result is clamped before setMeasuredDimension. The childSizes array is shared scratch space:
 * recordChildSize seeds it, measureChild overwrites it for each item, and setOrientation clears
 * it. A reflective flag on each item's LayoutParams forces decoration insets to be recomputed
 * around each measurement.
 */
package com.bralavio.user.Utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;

public class FullyLinearLayoutManager extends LinearLayoutManager {
    /**
     * 存储View的大小
     */
    private final int[] childSizes = new int[2];
    /**
     * 默认View的大小
     */
    private int defaultChildSize = 100;
    /**
     * 默认的OverScrollMode
     */
    private int overScrollMode = ViewCompat.OVER_SCROLL_ALWAYS;
    /**
     * Scratch rectangle that receives item decoration insets during each measurement.
     */
    private final Rect decorRect = new Rect();
    private final RecyclerView recyclerView = null;
    private boolean skipMeasure;

    /**
     * Static, so once a reflection lookup fails, the flag is left alone for every instance for the
     * rest of the process.
     */
    private static boolean reflectionEnabled = true;
    /**
     * Cached after the first successful lookup, so getDeclaredField runs at most once.
     */
    private static Field insetsDirtyField;

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Seeds sizes only when both slots are zero, which happens before the first measure and after
     * setOrientation clears them. In vertical mode the slots become {available width, 100}; in
     * horizontal mode they become {100, available height}.
     */
    private void recordChildSize(int widthSize, int heightSize, boolean verticalFlg) {
        if (childSizes[0] == 0 && childSizes[1] == 0) {
            if (verticalFlg) {
                childSizes[0] = widthSize;
                childSizes[1] = defaultChildSize;
            } else {
                childSizes[0] = defaultChildSize;
                childSizes[1] = heightSize;
            }
        }
    }


    /**
     * 超出State中item数量的位置不做测量，此处忽略
     *
     * @param position 当前位置
     */
    private void ignorePosition(int position) {
        // do nothing
    }

    /**
     * 通过反射将LayoutParams的mInsetsDirty置为true，使装饰边距重新计算
     *
     * @param lp RecyclerView.LayoutParams
     */
    private static void markInsetsDirty(RecyclerView.LayoutParams lp) {
        // Once a lookup has failed, returns at once, and decorations are measured with whatever
        // insets RecyclerView has cached.
        if (!reflectionEnabled) {
            return;
        }
        try {
            if (insetsDirtyField == null) {
                insetsDirtyField = RecyclerView.LayoutParams.class
                        .getDeclaredField("mInsetsDirty");
                insetsDirtyField.setAccessible(true);
            }
            insetsDirtyField.set(lp, true);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            disableReflection();
        }
    }

    /**
     * 禁用反射
     */
    private static void disableReflection() {
        reflectionEnabled = false;
    }

    /**
     * 参考LayoutManager中测量方式
     *
     * @param recycler LayoutManager中的私有类Recycler
     * @param position 当前位置
     * @param widthSize 宽度尺寸或MeasureSpec
     * @param heightSize 高度尺寸或MeasureSpec
     * @param childSizes 保存childView宽、高的容器
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSize, int heightSize, int[] childSizes) {
        // getViewForPosition throws for positions outside the adapter. In that case childSizes
        // keeps the previous item's values.
        View view;
        try {
            view = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException e) {
            return;
        }
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        int hMargin = lp.leftMargin + lp.rightMargin;
        int vMargin = lp.topMargin + lp.bottomMargin;
        // Marked dirty first so that calculateItemDecorationsForChild asks the decorations again
        // instead of returning cached insets.
        markInsetsDirty(lp);
        calculateItemDecorationsForChild(view, decorRect);
        int hDecoration = getRightDecorationWidth(view) + getLeftDecorationWidth(view);
        int vDecoration = getTopDecorationHeight(view) + getBottomDecorationHeight(view);
        // getChildMeasureSpec turns a wrap-content size on the scrollable axis into an UNSPECIFIED
        // spec, so the item reports its full natural length there.
        int childWidthSpec = getChildMeasureSpec(widthSize, hPadding + hMargin + hDecoration,
                lp.width, canScrollHorizontally());
        int childHeightSpec = getChildMeasureSpec(heightSize, vPadding + vMargin + vDecoration,
                lp.height, canScrollVertically());
        view.measure(childWidthSpec, childHeightSpec);
        // Stored sizes include decorations, through getDecoratedMeasured*, plus margins, because
        // these are what the items take up when stacked.
        childSizes[0] = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
        childSizes[1] = getDecoratedMeasuredHeight(view) + lp.bottomMargin + lp.topMargin;
        // Marked dirty again so that the next real layout pass recomputes insets rather than
        // reusing the ones taken here.
        markInsetsDirty(lp);
        // The view goes back to the pool so that the layout pass can reuse it rather than
        // inflating it again.
        recycler.recycleView(view);
    }

    /**
     * 返回UNSPECIFIED模式、尺寸为0的MeasureSpec
     *
     * @return 当前Spec
     */
    public static int unspecifiedMeasureSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }


    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        boolean widthLimit = widthMode != View.MeasureSpec.UNSPECIFIED;
        boolean heightLimit = heightMode != View.MeasureSpec.UNSPECIFIED;
        boolean widthExact = widthMode == View.MeasureSpec.EXACTLY;
        boolean heightExact = heightMode == View.MeasureSpec.EXACTLY;

        int childWidthSpec = unspecifiedMeasureSpec();
        int childHeightSpec = unspecifiedMeasureSpec();

        // When both sizes are fixed there is nothing to measure, so the normal LinearLayoutManager
        // path applies.
        if (widthExact && heightExact) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        boolean vertical = getOrientation() == OrientationHelper.VERTICAL;
        recordChildSize(widthSize, heightSize, vertical);

        int width = 0;
        int height = 0;
        // Scrap and cached views are dropped before views are fetched by position for measuring.
        recycler.clear();
        // The state count and the adapter count can differ. Positions at or beyond the state count
        // are not measured and add the last stored childSizes instead.
        final int stateItemCount = state.getItemCount();
        final int adapterItemCount = getItemCount();

        for (int i = 0; i < adapterItemCount; i++) {
            if (vertical) {
                if (!skipMeasure) {
                    if (i < stateItemCount) {
                        measureChild(recycler, i, widthSize, childHeightSpec, childSizes);
                    } else {
                        ignorePosition(i);
                    }
                }
                // For example, with a vertical layout and AT_MOST 120, items of 40, 60 and 80 give
                // running heights of 40, 100 and then 180. That is at least 120, so the loop
                // stops. Width is taken from item 0 only.
                height += childSizes[1];
                if (i == 0) {
                    width = childSizes[0];
                }

                if (heightLimit && height >= heightSize) {
                    break;
                }
            } else {
                if (!skipMeasure) {
                    if (i < stateItemCount) {
                        measureChild(recycler, i, childWidthSpec, heightSize, childSizes);
                    } else {
                        ignorePosition(i);
                    }
                }
                width += childSizes[0];
                if (i == 0) {
                    height = childSizes[1];
                }

                if (widthLimit && width >= widthSize) {
                    break;
                }
            }
        }

        // EXACTLY keeps the given size. AT_MOST adds padding and then takes the smaller of the
        // content and the limit. UNSPECIFIED keeps the content plus padding.
        if (widthExact) {
            width = widthSize;
        } else {
            width += getPaddingLeft() + getPaddingRight();
            if (widthLimit) {
                width = Math.min(width, widthSize);
            }
        }
        if (heightExact) {
            height = heightSize;
        } else {
            height += getPaddingTop() + getPaddingBottom();
            if (heightLimit) {
                height = Math.min(height, heightSize);
            }
        }

        setMeasuredDimension(width, height);
        if (recyclerView != null && overScrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS) {
            boolean fitsContent = (vertical && (!heightLimit || height < heightSize))
                    || (!vertical && (!widthLimit || width < widthSize));
            int value = fitsContent ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS;
            ViewCompat.setOverScrollMode(recyclerView, value);
        }
    }


    @Override
    public void setOrientation(int orientation) {
        // The null check is needed because LinearLayoutManager's constructor calls setOrientation
        // before this subclass's field initialisers run, so childSizes is still null then. Later
        // changes of orientation zero the sizes so that recordChildSize seeds them for the new
        // axis.
        if ((childSizes != null) && (getOrientation() != orientation)) {
            childSizes[0] = 0;
            childSizes[1] = 0;
        }
        super.setOrientation(orientation);
    }
}
