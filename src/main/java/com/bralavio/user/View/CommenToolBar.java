/*
 * A title bar that inflates its layout into itself and looks up the back area, back icon, title
 * and right text. It reads the title and right text from XML attributes. The right text keeps the
 * layout's visibility unless a non-empty ctb_right_text shows it. A click on the back area goes to
 * leftClickListener when one is set; otherwise it goes to onBackPressed of the Activity found by
 * unwrapping the context.
 */
package com.bralavio.user.View;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavio.user.R;

/**
 * 通用标题栏：左边返回键，中间标题，右边文字按钮。
 * The back key finishes the screen unless setOnLeftClickListener gives another action.
 */
public class CommenToolBar extends RelativeLayout {

    private LinearLayout backLayout;
    private ImageView backImage;
    private TextView titleText;
    private TextView rightText;
    /**
     * Read on each click, so setting it after construction still takes effect.
     */
    private View.OnClickListener leftClickListener;

    public CommenToolBar(Context context) {
        this(context, null);
    }

    public CommenToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommenToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the layout's views become children of this bar and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.commen_toolbar, this, true);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        backImage = (ImageView) findViewById(R.id.iv_toolbar_back);
        titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        rightText = (TextView) findViewById(R.id.tv_toolbar_right);
        // A background given in XML or a style is kept; only a missing one becomes white.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        // 48dp rounded to pixels, e.g. density 2.0 gives 96.5 cast to 96, and density 1.5 gives
        // 72.
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density + 0.5f));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommenToolBar);
        String title = a.getString(R.styleable.CommenToolBar_ctb_title_text);
        String right = a.getString(R.styleable.CommenToolBar_ctb_right_text);
        // The strings are copied out before recycle returns the TypedArray.
        a.recycle();
        // An empty title from XML still replaces the layout's text, while the right text needs a
        // non-empty value to be applied.
        if (title != null) {
            titleText.setText(title);
        }
        if (!TextUtils.isEmpty(right)) {
            rightText.setText(right);
            rightText.setVisibility(View.VISIBLE);
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                    return;
                }
                // getContext() may be a wrapper around the Activity, so the Activity is searched
                // for instead of cast.
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
    }

    private static Activity findActivity(Context context) {
        // Walks base contexts until an Activity turns up. An application or other non-wrapper
        // context ends the loop with null, and then the click does nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setBackBtnImg(int resId) {
        backImage.setImageResource(resId);
    }

    /**
     * Replaces the default back action. The listener gets the back view (id ll_back).
     */
    public void setOnLeftClickListener(View.OnClickListener listener) {
        leftClickListener = listener;
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    public void setRightTitleText(String text) {
        rightText.setText(text);
    }

    public void setRightTextVisibility(int visibility) {
        rightText.setVisibility(visibility);
    }

    /**
     * GONE, not INVISIBLE, so the hidden button frees its space. setRightTextVisibility is the way
     * to get INVISIBLE.
     */
    public void setRightVisible(boolean visible) {
        rightText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A disabled right button takes no clicks and is shown faded.
     */
    public void setRightEnabled(boolean enabled) {
        rightText.setEnabled(enabled);
        rightText.setAlpha(enabled ? 1f : 0.4f);
    }
}
