// Stand-in for PagerSlidingTabStrip (com.library.tabstrip, not served on Maven Central): a
// scrollable row of tabs, one per page title of the ViewPager's adapter; a tap selects the page,
// the selected tab gets the selected text colour and an indicator line is drawn under it (moving
// with the swipe when the indicator follows), above an underline, with dividers between tabs.
package com.library.tabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int currentPosition;
    private float currentOffset;
    private int selectedPosition;
    private int indicatorColor = 0xFF666666;
    private int indicatorHeight;
    private int underlineColor = 0x1A000000;
    private int underlineHeight;
    private int dividerColor = 0x1A000000;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    private int textSize;
    private int tabBackground;
    private Typeface typeface;
    private int typefaceStyle = Typeface.NORMAL;
    private boolean shouldExpand;
    private boolean indicatorFollows = true;
    private final int tabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet only reaches HorizontalScrollView here. Unlike the library, which reads its
     * own styled attributes from layout XML, this stub ignores them. Colours, heights and padding
     * come only from the fixed defaults and the setters below.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        underlineHeight = (int) (1 * density);
        tabPadding = (int) (16 * density);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateTabStyles();
                scrollToTab(position);
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the adapter's page titles. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title != null ? title : "");
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            LinearLayout.LayoutParams lp = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, lp);
        }
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        currentOffset = 0f;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View v = tabsContainer.getChildAt(i);
            if (tabBackground != 0) {
                v.setBackgroundResource(tabBackground);
            } else {
                v.setBackground(null);
            }
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setTypeface(typeface, typefaceStyle);
                tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
            }
            if (shouldExpand) {
                v.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
        }
    }

    private void scrollToTab(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        View tab = tabsContainer.getChildAt(indicatorFollows ? currentPosition : selectedPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        if (indicatorFollows && currentOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);

        paint.setColor(dividerColor);
        float dividerPadding = 12 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < count - 1; i++) {
            View v = tabsContainer.getChildAt(i);
            canvas.drawRect(v.getRight(), dividerPadding, v.getRight() + 1, height - dividerPadding, paint);
        }
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        this.indicatorHeight = px;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        this.underlineColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        updateTabStyles();
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        updateTabStyles();
    }

    /** Text size in pixels. */
    public void setTextSize(int px) {
        this.textSize = px;
        updateTabStyles();
    }

    /** A drawable resource for each tab's background; 0 for none. */
    public void setTabBackground(int resId) {
        this.tabBackground = resId;
        updateTabStyles();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabStyles();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
        requestLayout();
    }

    /** true: the indicator moves along while the pages are swiped; false: it jumps on selection. */
    public void setIndicatorinFollower(boolean follows) {
        this.indicatorFollows = follows;
        invalidate();
    }
}
