/*
 * setImageResource first tries to decode the resource as a GIF into a Movie. When that works, the
 * drawable is cleared and the view measures and draws the Movie itself; otherwise ImageView
 * handles the resource. onDraw picks the frame from the time since the first draw, modulo the
 * Movie's duration. It scales the frame to fit inside the padding at the same aspect ratio,
 * centres it, and asks for the next frame while visible. setImageDrawable drops any Movie, so a
 * later plain drawable replaces the GIF.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 GIF 动画的图片控件（加载中、播放语音的动画）。
 * setImageResource with a GIF resource plays it in a loop, and a frame animation is started;
 * any other image is shown as an ordinary ImageView shows it.
 */
public class GifView extends ImageView {

    private Movie movie;
    /**
     * Uptime of the first draw after a GIF is set. 0 means not started, so the next onDraw starts
     * from frame time 0.
     */
    private long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageResource(int resId) {
        movie = decodeGif(resId);
        // Reset so a new resource starts from its first frame.
        movieStart = 0;
        if (movie == null) {
            super.setImageResource(resId);
            // A frame animation (animation-list) plays as well.
            if (getDrawable() instanceof Animatable) {
                ((Animatable) getDrawable()).start();
            }
        } else {
            // Calls super, not this class's setImageDrawable, which would set movie back to null.
            super.setImageDrawable(null);
            // The size now comes from the Movie, so a new measure and draw are requested.
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        movie = null;
        super.setImageDrawable(drawable);
    }

    private Movie decodeGif(int resId) {
        if (resId == 0) {
            return null;
        }
        InputStream in = null;
        try {
            in = getResources().openRawResource(resId);
            byte[] head = new byte[6];
            // Only the first three bytes are tested. A short read, or any other start, means the
            // resource is handled as a plain image.
            if (in.read(head) < 6 || head[0] != 'G' || head[1] != 'I' || head[2] != 'F') {
                return null;
            }
            // The header read consumed bytes, so the stream is reopened for Movie.decodeStream to
            // start from the beginning.
            in.close();
            in = getResources().openRawResource(resId);
            Movie decoded = Movie.decodeStream(in);
            // A Movie with no width or height is rejected, so onMeasure and onDraw always work
            // with positive sizes.
            if (decoded == null || decoded.width() <= 0 || decoded.height() <= 0) {
                return null;
            }
            return decoded;
        } catch (Throwable e) {
            // Not a file resource, or no GIF decoder: show it as a plain image.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize follows the parent's spec: EXACTLY wins, and AT_MOST caps the GIF's size
        // plus padding.
        int w = resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration();
        // A duration of 0 or less is replaced, so the modulo below never divides by zero.
        if (duration <= 0) {
            duration = 1000;
        }
        // E.g. duration 800 ms and 2500 ms since the start: 2500 % 800 = 100, so playback loops.
        movie.setTime((int) ((now - movieStart) % duration));

        int contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentH = getHeight() - getPaddingTop() - getPaddingBottom();
        // Fits the frame into the content box at the same aspect ratio. E.g. a 200x100 GIF in
        // 100x100 gives min(0.5, 1.0) = 0.5. A view with no room yields 0 or less, and nothing is
        // drawn.
        float scale = Math.min(contentW / (float) movie.width(), contentH / (float) movie.height());
        if (scale <= 0) {
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft() + (contentW - movie.width() * scale) / 2f,
                getPaddingTop() + (contentH - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Asks for a redraw each frame only while VISIBLE. Once the view is INVISIBLE or GONE, the
        // loop stops until something invalidates it again.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
