package com.bralavio.user.View;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 单个标签：圆角底色的文字。The colour pair comes from RandomColors: the opaque colour for
 * the border and text, the faded one for the fill. A selected tag is filled with the opaque
 * colour and shows white text.
 */
public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String tag, int bgColor);
    }

    private int strongColor;
    private int lightColor;
    private GradientDrawable background;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
        background = new GradientDrawable();
        background.setCornerRadius(12 * density);
        setBackground(background);
        int[] colors = RandomColors.randomColors();
        setColors(colors[0], colors[1]);
    }

    public void setColors(int strongColor, int lightColor) {
        this.strongColor = strongColor;
        this.lightColor = lightColor;
        refreshColors();
    }

    /** The colour the tag is filled with now. */
    public int getBgColor() {
        return isSelected() ? strongColor : lightColor;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshColors();
    }

    private void refreshColors() {
        if (background == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        background.setColor(getBgColor());
        background.setStroke((int) Math.max(1, density), strongColor);
        setTextColor(isSelected() ? 0xFFFFFFFF : strongColor);
    }
}
