/*
 * Pinch-zoom listener that scales one view uniformly in X and Y. scale tracks the live value
 * during a gesture and lastScale the value committed at each gesture end, so successive pinches
 * compound. resetScale and restoreScale snap the view back to 1.
 */
package com.bralavio.user.Utils;

import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {// 缩放改变控件大小的监听

    private float scale = 1;
    private float lastScale = 1;
    private View view;
    /**
     * Set by resetScale or setResetPending. While true, restoreScale snaps any committed zoom
     * below 1 back to 1.
     */
    private boolean resetPending=false;

    ScaleListener(View view, ViewGroup parentView, int size) {
        this.view = view;
    }
    float getScale() {
      return scale;
    }
    void restoreScale() {
      if (this.resetPending && this.lastScale < 1.0F) {
        this.scale = 1.0F;
        this.view.setScaleX(this.scale);
        this.view.setScaleY(this.scale);
        this.lastScale = this.scale;
      }
    }
    public void resetScale() {
        this.scale = 1.0F;
        this.view.setScaleX(this.scale);
        this.view.setScaleY(this.scale);
        this.lastScale = this.scale;
        this.resetPending = true;
    }
    void setResetPending(boolean pending) {
        this.resetPending = pending;
    }
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The factor is multiplied onto the last committed value: lastScale 1.5 and factor 0.8
        // give 1.2. Returning false leaves the event unhandled, so the detector keeps measuring
        // the factor from the gesture start rather than from the previous event.
        this.scale = this.lastScale * detector.getScaleFactor();
        this.view.setScaleX(this.scale);
        this.view.setScaleY(this.scale);
        return false;
    }
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        this.lastScale = this.scale;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }
}
