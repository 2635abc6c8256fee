/*
 * Draws an image span centred on the text line's middle instead of its baseline, shifting the
 * canvas before drawing and restoring it afterwards.
 */
package com.bralavio.user.View;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
        Drawable drawable = getDrawable();
        int centerY = y + metricsInt.descent + y + metricsInt.ascent;
        // Takes the midpoint of ascent and descent, minus half the bounds' bottom. For example, y
        // 100, ascent -30, descent 8 and bottom 20 give 89 - 10 = 79.
        int transY = centerY / 2 - drawable.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x - 5,transY);
        drawable.draw(canvas);
        canvas.restore();
    }

}
