// Stand-in for PasswordInputEdt (lsp.com.lib, not served on Maven Central): an EditText for a
// 6-digit password drawn as six boxes with a dot per typed digit; when the sixth digit is typed
// the listener gets the password. The app names the listener type two ways (OnInputOverListener
// in DialogUtils, OnInputFinishListener in WithdrawPasswordListener): both are the same callback.
package lsp.com.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasswordInputEdt extends EditText {
    private static final int LENGTH = 6;

    public interface OnInputOverListener {
        void onInputFinish(String password);
    }

    public interface OnInputFinishListener extends OnInputOverListener {
    }

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnInputOverListener listener;

    public PasswordInputEdt(Context context) {
        this(context, null);
    }

    public PasswordInputEdt(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        setTextColor(Color.TRANSPARENT);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.GRAY);
        boxPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        dotPaint.setColor(Color.BLACK);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidate();
                if (s.length() == LENGTH && listener != null) {
                    listener.onInputFinish(s.toString());
                }
            }
        });
    }

    public void setOnInputOverListener(OnInputOverListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float box = width / LENGTH;
        float stroke = boxPaint.getStrokeWidth();
        int typed = getText() == null ? 0 : getText().length();
        for (int i = 0; i < LENGTH; i++) {
            float left = getPaddingLeft() + i * box;
            canvas.drawRect(new RectF(left + stroke / 2, getPaddingTop() + stroke / 2,
                    left + box - stroke / 2, getPaddingTop() + height - stroke / 2), boxPaint);
            if (i < typed) {
                canvas.drawCircle(left + box / 2, getPaddingTop() + height / 2, Math.min(box, height) / 8, dotPaint);
            }
        }
    }
}
