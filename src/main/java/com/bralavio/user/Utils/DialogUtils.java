/*
 * Builds the app's custom dialogs from layout resources, in two patterns. The Context-based
 * builders create a plain Dialog, size its content to a fraction of the screen or to fixed dp,
 * store it in the shared static field and return it without showing it, so the caller must call
 * show(). The Activity-based builders create an AlertDialog, show it at once, then install the
 * content and dim the host activity's window, restoring full opacity when the dialog is dismissed.
 * The reward dialog also plays a sound from assets and chains a rotate, shrink and fly-away
 * animation. At the end of that animation it dismisses itself and posts an event on the default
 * EventBus.
 */
package com.bralavio.user.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavio.user.R;

import com.bralavio.user.Mode.Data.BaseEvent;

import lsp.com.lib.PasswordInputEdt;

import org.greenrobot.eventbus.EventBus;

public class DialogUtils {
    /**
     * Each Context-based builder overwrites this with the dialog it returns. The AlertDialog-based
     * builders leave it untouched.
     */
    private static Dialog currentDialog;

    /**
     * Returns an unshown dialog holding the password input layout. The caller's listener is
     * attached to that input view before the dialog is built, and the caller shows the dialog
     * itself.
     */
    public static Dialog showPasswordDialog(Context context, PasswordInputEdt.OnInputOverListener onCallBack){
        View remoteView = LayoutInflater
                .from(context)
                .inflate(R.layout.login_password_layout,null);
        PasswordInputEdt passwordInput = (PasswordInputEdt) remoteView.findViewById(R.id.edit_password);
        passwordInput.setOnInputOverListener(onCallBack);
        currentDialog = new Dialog(context, R.style.MyDialogStyle);
        // The window is stretched to fill the screen and centred, while the content view gets its
        // own explicit size below. Every Context-based builder repeats this same setup.
        Window window = currentDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // Content size is a fraction of the screen, truncated to int. On a 1080 x 1920 screen,
        // 1080 / 1.17 gives 923 and 1920 / 4.76 gives 403 pixels.
        currentDialog.setContentView(remoteView, new LinearLayout.LayoutParams((int) (DisplayUtils.getScreenWidth(context) / 1.17),
                (int) (DisplayUtils.getScreenHeight(context) / 4.76)));
        return currentDialog;
    }

    /***
     * 显示信息弹框
     * @param context
     * @param message
     */
    public static Dialog showMessageDialog(Context context,String message, View.OnClickListener listener){
        View remoteView = LayoutInflater.from(context).inflate(R.layout.message_dialog_layout,null);
        TextView tv_content=(TextView)remoteView.findViewById(R.id.content);
        TextView tv_confirm=(TextView)remoteView.findViewById(R.id.confirm);

        tv_content.setText(message);
        currentDialog = new Dialog(context, R.style.MyDialogStyle);
        Window window = currentDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // The caller's listener is the only action on the confirm view, and nothing here dismisses
        // the dialog when it is clicked.
        tv_confirm.setOnClickListener(listener);
        // On a 1080 x 1920 screen this gives 900 by 437 pixels (1920 / 4.39 = 437.4, truncated).
        currentDialog.setContentView(remoteView, new LinearLayout.LayoutParams((int) (DisplayUtils.getScreenWidth(context) / 1.2),
                (int) (DisplayUtils.getScreenHeight(context) / 4.39)));
        return currentDialog;
    }


    /**
     * 显示特效
     * @param textTv
     * @param iconUrl
     * @param resId
     * @param title
     * @param listener
     * @param showBtn
     * @return
     */
    public static Dialog showRewardDialog(final Activity activity, String textTv, String iconUrl, int resId, String title, View.OnClickListener listener, boolean showBtn) {
        // The AlertDialog is shown before its size and content are set. Setting the custom view
        // after show() makes it replace the default layout the AlertDialog installs on creation.
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).create();
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_reward, null);
        dialog.setContentView(view);
        final TextView btnTv = view.findViewById(R.id.btnTv);
        final TextView mTv = view.findViewById(R.id.mtv);
        final ImageView iconIv = view.findViewById(R.id.iconIv);
        final ImageView loadingIv = view.findViewById(R.id.loadingIv);
        TextView titleTv = view.findViewById(R.id.titleTv);

        // Concatenating with an empty string shows a null argument as the text "null" instead of
        // throwing. The title argument goes into btnTv; titleTv keeps its layout text and serves
        // as the clickable button.
        mTv.setText("" + textTv);
        btnTv.setText("" + title);
        // A non-empty URL wins over the resource id. With no URL and an id of 0 or less, the icon
        // keeps whatever the layout sets.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.load(activity, iconUrl, iconIv);
        } else if (resId > 0) {
            iconIv.setImageResource(resId);
        }

        // Playing the sound is best effort: any failure is swallowed so the dialog still appears.
        // The player is released when playback completes or when setting it up fails.
        AssetManager assetManager = activity.getAssets();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor fd = assetManager.openFd("ex_goods_voice.mp3");
            try {
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                fd.close();
            }
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    mediaPlayer.release(); //释放资源
                }
            });
        } catch (Exception e) {
            mediaPlayer.release();
        }
        // Spins the loading image two full turns (0 to 720 degrees) about its centre over 2
        // seconds. Everything after it is chained from this animation's end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        loadingIv.startAnimation(rotateAnimation);
        // When showBtn is true the end callback does nothing, so the dialog stays open until the
        // caller's listener or the user closes it. When it is false, the icon plays out and the
        // dialog closes itself.
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!showBtn) {
                    // Only the icon stays visible for the fly-away. INVISIBLE keeps the other
                    // views' space, so the icon does not shift in the layout.
                    btnTv.setVisibility(View.INVISIBLE);
                    mTv.setVisibility(View.INVISIBLE);
                    loadingIv.setVisibility(View.INVISIBLE);
                    // First phase: shrink the icon to 80% about its centre over 1 second.
                    // fillAfter holds it at 0.8, so the next phase, which starts at 0.8, continues
                    // without a jump.
                    final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(1000);
                    scaleAnimation.setFillAfter(true);
                    iconIv.startAnimation(scaleAnimation);

                    scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Second phase, 1 second: shrink from 0.8 to 0.1 while moving right by
                            // 60% of the icon's width and up by 60% of its height. The icon
                            // appears to fly toward the upper right.
                            ScaleAnimation ds = new ScaleAnimation(0.8f, 0.1f, 0.8f, 0.1f,
                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            ds.setDuration(1000);

                            TranslateAnimation ts = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, 0.6f,
                                    Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, -0.6f); //设置动画
                            ts.setDuration(1000);//设置动画持续时间

                            // Passing true makes both animations share the set's interpolator, so
                            // scaling and moving stay in step.
                            AnimationSet as = new AnimationSet(true);
                            as.addAnimation(ds);
                            as.addAnimation(ts);
                            iconIv.startAnimation(as);

                            // Both parts last 1 second, so the translate's end is taken as the end
                            // of the fly-away.
                            ts.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Restores the activity window's opacity, then dismisses only
                                    // if the dialog is still showing. The user may have closed it
                                    // during the roughly 4 seconds of animation (2 s spin, 1 s
                                    // shrink, 1 s fly-away).
                                    Window window = activity.getWindow();
                                    WindowManager.LayoutParams params = window.getAttributes();
                                    params.alpha = 1f;
                                    window.setAttributes(params);
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    // Posted after the dismiss, so subscribers on the default
                                    // EventBus receive it once the dialog has gone.
                                    EventBus.getDefault().post(new BaseEvent("EXCHANGE_INFI_UPFATE_DATE"));
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The clickable titleTv, which carries the caller's listener, is shown only in button mode
        // and removed from the layout otherwise.
        if (showBtn) {
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        // Dims the whole activity window to 20% opacity behind the dialog. The dismiss listener
        // below puts it back to fully opaque.
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.2f;
        window.setAttributes(params);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
            }
        });
        titleTv.setOnClickListener(listener);
        return dialog;
    }
    /***
     * 显示图片弹框
     * @param activity
     * @param iconUrl
     * @return
     */
    public static Dialog showImageDialog(final Activity activity, String iconUrl) {
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).create();
        // Touches outside do not close this dialog; the close icon or the back key does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The window is a fixed square of dp2px(activity, 320) pixels on each side, not a screen
        // fraction.
        layoutParams.width = DisplayUtils.dp2px(activity, 320);
        layoutParams.height = DisplayUtils.dp2px(activity, 320);
        dialog.getWindow().setAttributes(layoutParams);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_show_image, null);
        final ImageView iconIv = view.findViewById(R.id.imageIv);
        final ImageView closeIv = view.findViewById(R.id.closeIv);
        dialog.setContentView(view);
        // Dimmed to 20% like the reward dialog and restored by the dismiss listener.
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.2f;
        window.setAttributes(params);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
            }
        });
        // Dismisses if showing and also restores the activity opacity directly. The window is
        // opaque again even if the dialog was no longer showing.
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Window window = activity.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
            }
        });
        // With an empty or null URL the image view keeps the layout's default.
        if(!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.load(activity, iconUrl, iconIv);
        }
        return dialog;
    }

        /***
         * 图片弹框
         * @param context
         * @return
         */
        public static Dialog showIconConfirmDialog(Context context, int drawableId,String message, String leftText, String rightText, View.OnClickListener leftClick, View.OnClickListener rightClick){
            // Returns an unshown dialog with an icon, a message and two buttons. The caller shows
            // it, and its listeners decide whether to dismiss it.
            View remoteView = LayoutInflater.from(context).inflate(R.layout.icon_confirm_dialog_layout,null);
            ImageView ig_Icon=(ImageView)remoteView.findViewById(R.id.icon);
            TextView tv_content=(TextView)remoteView.findViewById(R.id.icon_content);
            TextView tv_left=(TextView)remoteView.findViewById(R.id.dialog_left);
            TextView tv_right=(TextView)remoteView.findViewById(R.id.dialog_right);
            ig_Icon.setImageResource(drawableId);
            tv_content.setText(message);
            // Empty or null button texts leave the layout's default labels in place.
            if (!TextUtils.isEmpty(leftText)) {
                tv_left.setText(leftText);
            }
            if (!TextUtils.isEmpty(rightText)) {
                tv_right.setText(rightText);
            }
            tv_left.setOnClickListener(leftClick);
            tv_right.setOnClickListener(rightClick);
            currentDialog = new Dialog(context, R.style.MyDialogStyle);
            Window window = currentDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            // Taller than the message dialog: on a 1080 x 1920 screen, 900 by 685 pixels (1920 /
            // 2.8 = 685.7, truncated).
            currentDialog.setContentView(remoteView, new LinearLayout.LayoutParams((int) (DisplayUtils.getScreenWidth(context) / 1.2),
                    (int) (DisplayUtils.getScreenHeight(context) / 2.8)));
            return currentDialog;
        }

    /***
     * 输入弹框
     * @param context
     * @return
     */
    public static Dialog showInputDialog(Context context, String title, String content, View.OnClickListener cancelListener, final InputCallback callback){
        View remoteView = LayoutInflater.from(context).inflate(R.layout.input_dialog_layout,null);
        TextView tv_title=(TextView)remoteView.findViewById(R.id.title);
        final EditText message=(EditText)remoteView.findViewById(R.id.input_message);
        TextView tv_cancel=(TextView)remoteView.findViewById(R.id.cancel);
        TextView tv_submit=(TextView)remoteView.findViewById(R.id.submit);

        // A null title or content shows as the text "null" because of the string concatenation.
        tv_title.setText(""+title);
        message.setText(""+content);
        tv_cancel.setOnClickListener(cancelListener);
        // Submit reads the field at click time and hands the text to the callback. It does not
        // close the dialog, and a null callback fails only when submit is clicked.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str=message.getText().toString();
                callback.onInput(str);
            }
        });
        currentDialog = new Dialog(context, R.style.MyDialogStyle);
        Window window = currentDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // Fixed content size of 320 by 220 dp converted to pixels, independent of screen size.
        currentDialog.setContentView(remoteView, new LinearLayout.LayoutParams(DisplayUtils.dp2px(context,320),
                DisplayUtils.dp2px(context,220)));
        return currentDialog;
    }

    /***
     * 提示弹框
     * @param activity
     * @param tip
     * @return
     */
    public static Dialog showTipDialog(Activity activity, String tip, View.OnClickListener listener){
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).create();
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Window fixed at 320 by 190 dp, converted to pixels.
        layoutParams.width = DisplayUtils.dp2px(activity,320);
        layoutParams.height = DisplayUtils.dp2px(activity,190);
        dialog.getWindow().setAttributes(layoutParams);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_tip_class, null);
        dialog.setContentView(view);
        TextView mTv = view.findViewById(R.id.contentTv);
        TextView titleTv = view.findViewById(R.id.titleTv);

        mTv.setText("" + tip);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
            }
        });
        // Dims the activity window to 50%, where the reward and image dialogs use 20%. The dismiss
        // listener above restores it.
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.5f;
        window.setAttributes(params);

        // titleTv carries the caller's listener. Nothing in this method dismisses the dialog, so
        // it ends through that listener or a back press.
        titleTv.setOnClickListener(listener);
        return dialog;
    }


    /**
     * 带标题的提示弹框
     * @param activity
     * @param textTv
     * @param title
     * @param listener
     * @return
     */
    public static Dialog showTitledDialog(final Activity activity, String textTv, String title, View.OnClickListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).create();
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Unlike the other AlertDialog builders, the window wraps its content instead of using a
        // fixed or full-screen size.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        View view = LayoutInflater.from(activity).inflate(R.layout.confirm_dialog_layout, null);
        final ImageView closeIv = view.findViewById(R.id.closeImg);
        final TextView mTv = view.findViewById(R.id.dialog_content);
        final TextView btnTv = view.findViewById(R.id.contentTv);
        TextView titleTv = view.findViewById(R.id.titleTv);
        dialog.setContentView(view);
        // The title argument goes into the contentTv view and textTv into dialog_content. titleTv
        // is the clickable view carrying the caller's listener.
        btnTv.setText("" + title);
        mTv.setText("" + textTv);
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.5f;
        window.setAttributes(params);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
            }
        });
        // Restores opacity first, then dismisses if still showing, which fires the dismiss
        // listener as well.
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        titleTv.setOnClickListener(listener);
        return dialog;
    }

        /***
         * 提示弹框
         * @param context
         * @param title
         * @param leftText 左边按钮文本
         * @param rightText 右边文本
         * @param leftClick 左边按钮事件
         * @param rightClick 右边按钮事件
         * @return
         */
        public static Dialog showConfirmDialog(Context context, String title, String leftText, String rightText, View.OnClickListener leftClick, View.OnClickListener rightClick){
            // Returns an unshown two-button confirm dialog. Its title becomes the message text.
            View remoteView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog_two_btn_layout,null);
            TextView tv_message=(TextView)remoteView.findViewById(R.id.message);
            TextView tv_left=(TextView)remoteView.findViewById(R.id.left);
            TextView tv_right=(TextView)remoteView.findViewById(R.id.right);

            tv_message.setText(title);
            if (!TextUtils.isEmpty(leftText)){
                tv_left.setText(leftText);
            }
            if (!TextUtils.isEmpty(rightText)){
                tv_right.setText(rightText);
            }
            tv_right.setOnClickListener(rightClick);
            tv_left.setOnClickListener(leftClick);
            currentDialog = new Dialog(context, R.style.MyDialogStyle);
            Window window = currentDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            // Width is 1/1.2 of the screen (900 pixels on a 1080-wide screen) and height wraps the
            // message, so long text grows the dialog.
            currentDialog.setContentView(remoteView, new LinearLayout.LayoutParams((int) (DisplayUtils.getScreenWidth(context) / 1.2),
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            return currentDialog;
        }

        /***
         * 提示弹框
         * @param context
         * @param title
         * @param leftText 左边按钮文本
         * @param rightText 右边文本
         * @param leftClick 左边按钮事件
         * @param rightClick 右边按钮事件
         * @return
         */
        public static Dialog showHtmlConfirmDialog(Context context, String title, String leftText, String rightText, View.OnClickListener leftClick, View.OnClickListener rightClick){
            // Same layout and behaviour as showConfirmDialog, except that the message is parsed as
            // HTML.
            View remoteView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog_two_btn_layout,null);
            TextView tv_message=(TextView)remoteView.findViewById(R.id.message);
            TextView tv_left=(TextView)remoteView.findViewById(R.id.left);
            TextView tv_right=(TextView)remoteView.findViewById(R.id.right);

            // Html.fromHtml turns markup such as <b>bold</b> into styled spans before display.
            tv_message.setText(Html.fromHtml(title));
            if (!TextUtils.isEmpty(leftText)){
                tv_left.setText(leftText);
            }
            if (!TextUtils.isEmpty(rightText)){
                tv_right.setText(rightText);
            }
            tv_right.setOnClickListener(rightClick);
            tv_left.setOnClickListener(leftClick);
            currentDialog = new Dialog(context, R.style.MyDialogStyle);
            Window window = currentDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            currentDialog.setContentView(remoteView, new LinearLayout.LayoutParams((int) (DisplayUtils.getScreenWidth(context) / 1.2),
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            return currentDialog;
        }


    /***
     * 显示编辑弹框
     * @param context 上下文
     * @param mTextWatcher 编辑输入变换
     * @param editTextView 输入框内容
     * @return
     */
    public static  Dialog showEditDialog(Context context, TextWatcher mTextWatcher, TextWatcher mTextWatchers, View.OnClickListener mListener, View.OnClickListener mListeners,
                                         String editTextView, String editText) {
        View remoteView = LayoutInflater.from(context).inflate(R.layout.edit_dialog_layout, null);
        TextView edittextConfirm = (TextView)remoteView.findViewById(R.id.edittext_confirm);
        TextView editTextDismiss = (TextView)remoteView.findViewById(R.id.edittext_dismiss);
        // The confirm and dismiss views carry only the caller's listeners; nothing here closes the
        // dialog.
        edittextConfirm.setOnClickListener(mListener);
        editTextDismiss.setOnClickListener(mListeners);
        EditText editText1 = (EditText)remoteView.findViewById(R.id.edit_text_one);
        editText1.setText(editTextView);
        // Each watcher is added after its field's setText. Filling in the initial text does not
        // fire it; only the user's edits do.
        editText1.addTextChangedListener(mTextWatcher);
        EditText editText2 = (EditText)remoteView.findViewById(R.id.edit_text_two);
        editText2.setText(editText);
        editText2.addTextChangedListener(mTextWatchers);
        currentDialog = new Dialog(context, R.style.MyDialogStyle);
        Window window = currentDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // On a 1080 x 1920 screen this gives 900 by 548 pixels (1920 / 3.5 = 548.6, truncated).
        currentDialog.setContentView(remoteView, new LinearLayout.LayoutParams((int) (DisplayUtils.getScreenWidth(context) / 1.2),
                (int) (DisplayUtils.getScreenHeight(context) / 3.5)));
        return currentDialog;
    }

    public interface ResultCallback<T>{
        void onResult(T result);
    }

    /**
     * showInputDialog calls onInput with the field's text, a String, each time submit is clicked.
     */
    public interface InputCallback<T>{
        void onInput(T result);
    }

}
