/*
 * Lays out TagView children in wrapping rows: onMeasure and onLayout run the same left-to-right
 * fill with fixed 8dp gaps, the first to size the view and the second to place each child at its
 * measured size. setTags clears and rebuilds the children from a list. Every tag gets a click
 * handler that makes it the only selected child before calling the listener.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 流式标签布局：标签从左到右排，排不下换行。
 * A tapped tag becomes the selected one and is reported to the OnTagClickListener.
 */
public class TagLayout extends ViewGroup {

    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * Called with the tag's index among the children, its text and its current fill colour.
     */
    private TagView.OnTagClickListener tagClickListener;

    public TagLayout(Context context) {
        this(context, null);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        horizontalSpacing = (int) (8 * density);
        verticalSpacing = (int) (8 * density);
    }

    public void setTagClickListener(TagView.OnTagClickListener listener) {
        tagClickListener = listener;
    }

    /** Replaces all tags with these. */
    public void setTags(List<String> tags) {
        clearTags();
        if (tags != null) {
            for (String tag : tags) {
                addTag(tag);
            }
        }
    }

    public void addTag(String text) {
        final TagView tagView = new TagView(getContext());
        tagView.setText(text);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < getChildCount(); i++) {
                    // Selects the tapped tag and deselects every other child, so at most one stays
                    // selected; TagView repaints its colours on each change.
                    getChildAt(i).setSelected(getChildAt(i) == v);
                }
                if (tagClickListener != null) {
                    // The tag is selected by now, so getBgColor gives its opaque colour.
                    tagClickListener.onTagClick(indexOfChild(v), tagView.getText().toString(), tagView.getBgColor());
                }
            }
        });
        addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void clearTags() {
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit every tag stays on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // A tag opens a new line only when the line already holds one and the gap plus this
            // width would pass the limit, so a tag wider than the limit still gets a line to
            // itself. Limit 300, gap 16, widths 120, 120, 100: 120 + 16 + 120 = 256 fits, 256 + 16
            // + 100 = 372 wraps.
            if (lineWidth > 0 && lineWidth + horizontalSpacing + cw > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight + verticalSpacing;
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + cw;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
        // Closes the last line, which the loop never adds; with no visible children both stay 0
        // and only padding is measured.
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Same wrap rule as onMeasure, tested against the right edge inside padding; x past
            // the left padding means the line already holds a tag.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw + horizontalSpacing;
            lineHeight = Math.max(lineHeight, ch);
        }
    }
}
