/*
 * Combines a progress bar and the background behind it into one widget, both taken from the
 * percent_view layout. initView inflates that layout and looks up the two children. The public
 * setters then forward to them: gradient and progress go to the bar, which draws itself, and
 * setPercentBg changes the background.
 */
package com.bralavio.user.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import com.bralavio.user.R;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class PercentRoundRectView extends LinearLayout{

    private LinearLayout bgLayout;
    private PerentRectView rectView;

    /**
     * This constructor also runs initView, so rectView and bgLayout are ready for the setters
     * below.
     */
    public PercentRoundRectView(Context context) {
        super(context);
        initView(context,null);
    }

    public PercentRoundRectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context,attrs);

    }

    private void initView(Context context, AttributeSet attrs) {
        // The layout is inflated without a parent, so the LayoutParams given to addView set its
        // size: full width, with the height wrapping its content.
        View view = LayoutInflater.from(context).inflate(com.bralavio.user.R.layout.percent_view,null);
        addView(view,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The view with id percent must be a PerentRectView, or this cast throws
        // ClassCastException.
        rectView = (PerentRectView) view.findViewById(R.id.percent);
        bgLayout = (LinearLayout)view.findViewById(com.bralavio.user.R.id.percent_bg);
    }

    @SuppressLint("NewApi")
    public void setGradientColors(String startcolor,String endcolor){
        rectView.setGradientColors(startcolor,endcolor);
    }

    public void setProgress(float progress,int color){
        rectView.setProgress(progress,color);
    }

    public void setPercentBg(int res){
        bgLayout.setBackgroundResource(res);
        invalidate();
    }
}
