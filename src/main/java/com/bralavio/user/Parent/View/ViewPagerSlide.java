/*
 * A ViewPager whose touch paging stays off until setSlide(true) is called. When it is off, it
 * neither intercepts nor consumes touches, so they go to the pages or to parents. Each touch event
 * is logged with the current setting.
 */
package com.bralavio.user.Parent.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bralavio.user.Utils.log.Logger;

public class ViewPagerSlide extends ViewPager {
    private String tag = "ViewPagerSlide";
    private boolean isSlide = false;

    public ViewPagerSlide(Context context) {
        super(context);
    }

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
   @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While paging is off the pager never intercepts, so children receive all touch events.
        if (isSlide) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.log(tag, "onTouchEvent isSlide=" + isSlide);
        if (isSlide) {
            return super.onTouchEvent(ev);
        }
        // Returning false leaves the event unconsumed, so it goes back up to the parent views.
        return false;
    }

    public void setSlide(boolean slide) {
        isSlide = slide;
    }
}
