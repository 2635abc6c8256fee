/*
 * Makes a VideoView take the size its parent allows rather than one fitted to the video's aspect
 * ratio.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class SSJVideoView extends VideoView {
    public SSJVideoView(Context context) {
        super(context);
    }

    public SSJVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSJVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // `getDefaultSize` returns the spec size for EXACTLY and AT_MOST, and the 0 passed here
        // for UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
