/*
 * A TextView that draws its own text in onDraw instead of calling the parent's drawing, so that
 * lines fill the whole view width. onDraw walks the existing Layout line by line. It advances its
 * own baseline by a computed line height, and for each line except the last that does not end in a
 * newline it calls drawJustifiedLine. onDraw sets the shared fields measuredWidth and baseline
 * before each draw call, and drawJustifiedLine reads them. That helper draws character by
 * character and adds an equal extra gap after each one.
 */
package com.bralavio.user.Parent.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

public class SSJTextView extends AppCompatTextView {

    /**
     * Refreshed at the start of every onDraw; drawJustifiedLine reads it as the target line width.
     */
    private int measuredWidth;
    /**
     * The y position of the line being drawn: it starts at the text size and moves down one line
     * height for each line.
     */
    private int baseline;

    public SSJTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * True only for lines longer than three characters that start with two ASCII spaces.
     */
    private boolean hasLeadingSpaces(int lineStart, String line) {
        return (line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ');
    }

    /**
     * The extra gap is the unused width divided among the drawn characters. For example, width
     * 300, measured text 280 and an 11-character line give 20 / 10 = 2 extra pixels after each
     * character.
     */
    private void drawJustifiedLine(Canvas canvas, int lineStart, String line, float textLength) {
        float xPos = 0;
        // A double ASCII space indent is drawn as a no-break space plus a space, and the first
        // three characters of the line are then skipped.
        if (hasLeadingSpaces(lineStart, line)) {
            String str = "\u00a0 ";
            canvas.drawText(str, xPos, baseline, getPaint());
            xPos += StaticLayout.getDesiredWidth(str, getPaint());
            line = line.substring(3);
        }

        int spaces = line.length() - 1;
        int startPos = 0;
        // A leading pair of full-width spaces is drawn as one block, so the indent keeps its
        // natural width and only the text after it is spread.
        if (line.length() > 2 && line.charAt(0) == '　' && line.charAt(1) == '　') {
            String str = line.substring(0, 2);
            float w = StaticLayout.getDesiredWidth(str, getPaint());
            canvas.drawText(str, xPos, baseline, getPaint());
            xPos += w;
            startPos = 2;
        }

        float spaceExtra = (measuredWidth - textLength) / spaces;
        for (int i = startPos; i < line.length(); i++) {
            String str = String.valueOf(line.charAt(i));
            float w = StaticLayout.getDesiredWidth(str, getPaint());
            canvas.drawText(str, xPos, baseline, getPaint());
            xPos += (w + spaceExtra);
        }
    }

    /**
     * Lines that end a paragraph, and empty lines, are not stretched, so short closing lines keep
     * normal spacing.
     */
    private boolean isJustifiable(String line) {
        return !(line == null || line.length() == 0 || line.charAt(line.length() - 1) == '\n');
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        measuredWidth = getMeasuredWidth();
        String text = getText().toString();
        int lineNum = 0;

        baseline = (int) (0 + getTextSize());
        Layout layout = getLayout();
        if (null == layout) {
            return;
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Line height is the rounded-up font height scaled by the layout's spacing. For example,
        // ascent -29.5 and descent 7.7 give 38, and with multiplier 1.2 and add 0 that becomes 45.
        int textHeight = (int) (Math.ceil(fm.descent - fm.ascent));
        textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());

        while (lineNum < layout.getLineCount()) {
            int lineStart = layout.getLineStart(lineNum);
            int lineEnd = layout.getLineEnd(lineNum);
            float lineLength = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());

            String line = text.substring(lineStart, lineEnd);

            // Only lines before the last are eligible for justification; the final line is always
            // drawn left-aligned.
            if (lineNum < (layout.getLineCount() - 1)) {  //前面的行
                if (isJustifiable(line))
                    drawJustifiedLine(canvas, lineStart, line, lineLength);
                else
                    canvas.drawText(line, 0, baseline, paint);

            } else {  //最后一行
                canvas.drawText(line, 0, baseline, paint);
            }

            baseline += textHeight;
            lineNum++;
        }
    }


}
