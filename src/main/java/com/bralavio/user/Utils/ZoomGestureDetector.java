/*
 * Scale gesture detector bound to a ScaleListener. Touch events go straight to the platform
 * detector, which drives that listener's callbacks.
 */
package com.bralavio.user.Utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class ZoomGestureDetector extends ScaleGestureDetector {
    ZoomGestureDetector(Context context, ScaleListener listener) {
        super(context, listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


}
