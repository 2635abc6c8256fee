package com.bralavio.user.Utils;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pinch-zoom and pan of a view inside its container, wired from the package's ScaleListener /
 * ZoomGestureDetector (scale) and GestureZoomListener / ListenerGestureDetector (pan within the
 * container's bounds). Two fingers zoom; one finger first goes to the view itself (a doodle view
 * that is drawing keeps it) and otherwise pans. Each scale change is reported to the ZoomListener.
 */
public class ZoomHelper implements View.OnTouchListener {
    private final View target;
    private final ScaleListener scaleListener;
    private final ZoomGestureDetector zoomDetector;
    private final GestureZoomListener panListener;
    private final ListenerGestureDetector panDetector;
    private boolean zoomEnabled;
    private float lastReported = 1f;
    private ZoomListener zoomListener;

    private ZoomHelper(Activity activity, ViewGroup container, View target, int pageIndex) {
        this.target = target;
        int screenWidth = DisplayUtils.getScreenWidth(activity);
        scaleListener = new ScaleListener(target, container, screenWidth);
        zoomDetector = new ZoomGestureDetector(activity, scaleListener);
        panListener = new GestureZoomListener(target, container, screenWidth);
        panDetector = new ListenerGestureDetector(activity, panListener);
    }

    public static ZoomHelper attach(Activity activity, ViewGroup container, View target, int pageIndex) {
        return new ZoomHelper(activity, container, target, pageIndex);
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    public void setOnZoomListener(ZoomListener listener) {
        this.zoomListener = listener;
    }

    /** Takes over the target's touches, starting from the view's current scale. */
    public void init() {
        lastReported = target.getScaleX();
        target.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!zoomEnabled) {
            return false;
        }
        zoomDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            panListener.onDown(event); // the pan limits are read on the first touch, also when the view draws
        }
        boolean multiTouch = event.getPointerCount() > 1 || zoomDetector.isInProgress();
        if (multiTouch) {
            panListener.applyScale(scaleListener.getScale());
            report(scaleListener.getScale());
        } else {
            boolean handledByView = v.onTouchEvent(event);
            if (!handledByView) {
                panDetector.onTouchEvent(event);
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            scaleListener.restoreScale();
            panListener.applyScale(scaleListener.getScale());
            report(scaleListener.getScale());
        }
        return true;
    }

    private void report(float scale) {
        if (scale != lastReported) {
            lastReported = scale;
            if (zoomListener != null) {
                zoomListener.onScaleChanged(scale);
            }
        }
    }

    public interface ZoomListener {
        void onScaleChanged(float scale);
    }
}
