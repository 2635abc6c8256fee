// Stand-in for Flexbox (com.google.android.flexbox) for the support library (the support build is not served;
// the served 3.0.0 is AndroidX):
// a RecyclerView layout manager that places the items left to right, wraps them into rows
// (stretching the items of a row to its height for AlignItems.STRETCH) and scrolls vertically.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int flexWrap = FlexWrap.WRAP;
    private int flexDirection = FlexDirection.ROW;
    private int alignItems = AlignItems.STRETCH;
    private int justifyContent = JustifyContent.FLEX_START;
    private int scrollOffset;
    private int contentHeight;

    public FlexboxLayoutManager(Context context) {
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    public int getFlexWrap() {
        return flexWrap;
    }

    /**
     * Only stored here: the layout always runs left to right in rows going down, whereas Flexbox
     * also lays items out reversed or in columns.
     */
    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public int getFlexDirection() {
        return flexDirection;
    }

    /**
     * Only STRETCH changes this layout; for any other value items stay at the top of their row,
     * whereas Flexbox centers or bottom-aligns them.
     */
    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
        requestLayout();
    }

    public int getAlignItems() {
        return alignItems;
    }

    /**
     * Only stored here: rows are always packed from the left, whereas Flexbox applies this value.
     */
    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    public int getJustifyContent() {
        return justifyContent;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        if (count == 0) {
            scrollOffset = 0;
            contentHeight = 0;
            return;
        }
        int maxRight = getWidth() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        List<View> line = new ArrayList<>();
        // Every item is bound and laid out on each pass, even far off screen, whereas Flexbox
        // fills only the visible area and recycles the rest.
        for (int i = 0; i < count; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int fullWidth = w + lp.leftMargin + lp.rightMargin;
            if (flexWrap == FlexWrap.WRAP && x > getPaddingLeft() && x + fullWidth > maxRight) {
                finishLine(line, lineHeight);
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin - scrollOffset;
            layoutDecorated(child, left, top, left + w, top + h);
            line.add(child);
            x += fullWidth;
            lineHeight = Math.max(lineHeight, h + lp.topMargin + lp.bottomMargin);
        }
        finishLine(line, lineHeight);
        contentHeight = y + lineHeight + getPaddingBottom();
        int maxOffset = Math.max(0, contentHeight - getHeight());
        if (scrollOffset > maxOffset) {
            offsetChildrenVertical(scrollOffset - maxOffset);
            scrollOffset = maxOffset;
        }
    }

    private void finishLine(List<View> line, int lineHeight) {
        if (alignItems == AlignItems.STRETCH) {
            for (View child : line) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                int height = lineHeight - lp.topMargin - lp.bottomMargin;
                if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT && getDecoratedMeasuredHeight(child) < height) {
                    int width = getDecoratedMeasuredWidth(child);
                    child.measure(View.MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(height - (getDecoratedMeasuredHeight(child) - child.getMeasuredHeight()),
                                    View.MeasureSpec.EXACTLY));
                    int left = getDecoratedLeft(child);
                    int top = getDecoratedTop(child);
                    layoutDecorated(child, left, top, left + width, top + height);
                }
            }
        }
        line.clear();
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, contentHeight - getHeight());
        int target = Math.max(0, Math.min(maxOffset, scrollOffset + dy));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
