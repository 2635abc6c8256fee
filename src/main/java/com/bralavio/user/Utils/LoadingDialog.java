/*
 * Builds a modal progress dialog entirely in code: a rounded, mostly opaque dark box holding a
 * spinner with a text line under it, sized in dp through DisplayUtils. The constructor assembles
 * the views once and keeps the TextView, so show(String) only swaps the text before showing.
 * Repeated show calls just update the text, and dismiss is guarded so calling it on a hidden
 * dialog does nothing.
 */
package com.bralavio.user.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal progress dialog: a spinner above a message. show(message) (re)shows it with the text,
 * dismiss() hides it; the same instance can be shown again.
 */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor an outside tap closes the dialog, so it stays up until
        // dismiss() is called.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        int pad = DisplayUtils.dp2px(context, 20);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        // Black at alpha 0xCC, about 80% opaque.
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(DisplayUtils.dp2px(context, 8));
        box.setBackground(background);
        box.setMinimumWidth(DisplayUtils.dp2px(context, 120));
        ProgressBar progressBar = new ProgressBar(context);
        box.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(14);
        messageView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DisplayUtils.dp2px(context, 10);
        box.addView(messageView, lp);
        setContentView(box);
        // The window's default background is made transparent so only the rounded box shows, not a
        // dialog frame around it.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Shows the dialog with the message; does nothing once its activity is finishing. */
    public void show(String message) {
        messageView.setText(message);
        // Dialog wraps the given context in a ContextThemeWrapper, so the Activity is reached as
        // its base context. Showing a dialog for a finishing activity fails with
        // BadTokenException, hence the early return; the text is still updated first.
        Context context = getContext();
        if (context instanceof android.view.ContextThemeWrapper) {
            Context base = ((android.view.ContextThemeWrapper) context).getBaseContext();
            if (base instanceof Activity && ((Activity) base).isFinishing()) {
                return;
            }
        }
        // While already showing, only the text changes.
        if (!isShowing()) {
            show();
        }
    }

    @Override
    public void dismiss() {
        // super.dismiss runs only while showing, so extra dismiss calls have no effect.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
