package com.bralavio.user.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralavio.user.SSApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.Target;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

/**
 * Image loading into ImageViews with Glide (network URL, local path or drawable resource; Glide
 * fetches and decodes on its own threads and sets the image on the main thread), plus the bitmap
 * helpers used for WeChat sharing.
 */
public class ImageLoader {
    /** WeChat refuses a thumbnail above 32 KB. */
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    private static final int THUMB_MAX_SIDE = 150;
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Same as load(context, url, target), for callers holding the shared instance. */
    public void load(String url, ImageView target, Context context) {
        load(context, url, target);
    }

    private static boolean usable(Context context, ImageView target) {
        if (context == null || target == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    /** Loads a network URL or a local file path into the view, scaled to the view. */
    public static void load(Context context, String url, ImageView target) {
        if (!usable(context, target)) {
            return;
        }
        Glide.with(context).load(url).into(target);
    }

    public static void loadImage(Context context, String url, ImageView target) {
        load(context, url, target);
    }

    /** Loads the image at its original size, without scaling it down to the view. */
    public static void loadOriginal(Context context, String url, ImageView target) {
        if (!usable(context, target)) {
            return;
        }
        Glide.with(context).load(url).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(target);
    }

    /** Loads the image decoded at sizePx × sizePx. */
    public static void loadSizedImage(Context context, int sizePx, String url, ImageView target) {
        if (!usable(context, target)) {
            return;
        }
        Glide.with(context).load(url).override(sizePx, sizePx).into(target);
    }

    /** Shows a drawable resource. */
    public static void loadResource(Context context, int resId, ImageView target) {
        if (!usable(context, target)) {
            return;
        }
        Glide.with(context).load(resId).into(target);
    }

    /** Loads the image centre-cropped with corners rounded by radiusPx. */
    public static void loadRoundImage(Context context, int radiusPx, String url, ImageView target) {
        if (!usable(context, target)) {
            return;
        }
        Glide.with(context).load(url)
                .bitmapTransform(new CenterCrop(context), new RoundedCorners(context, radiusPx))
                .into(target);
    }

    /**
     * Draws the view into a bitmap at its laid-out size; for a scroll view, its content (the
     * child) is drawn whole. A view that was never laid out is measured and laid out at screen
     * width first.
     */
    public static Bitmap captureView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            int width = DisplayUtils.getScreenWidth(view.getContext());
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        View source = view;
        if (view instanceof ViewGroup && view.getClass().getSimpleName().contains("ScrollView")
                && ((ViewGroup) view).getChildCount() > 0) {
            source = ((ViewGroup) view).getChildAt(0);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(source.getWidth(), 1), Math.max(source.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        source.draw(canvas);
        return bitmap;
    }

    /** The bitmap as JPEG bytes for a WeChat thumbnail: at most 150 px a side and under 32 KB. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float ratio = Math.min(1f, THUMB_MAX_SIDE / (float) Math.max(w, h));
        Bitmap thumb = ratio < 1f
                ? Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * ratio)), Math.max(1, (int) (h * ratio)), true)
                : bitmap;
        int quality = 90;
        byte[] bytes;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            quality -= 10;
        } while (bytes.length > THUMB_MAX_BYTES && quality > 0);
        return bytes;
    }

    /** A copy of the bitmap scaled to width × height (at least 1 px each). */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        return Bitmap.createScaledBitmap(src, Math.max(width, 1), Math.max(height, 1), true);
    }

    /**
     * Sends the image to WeChat through the app's registered WeChat API; shareType 1 is a chat
     * (WXSceneSession), 2 the timeline (WXSceneTimeline), as the lucky-draw page's callers pass it.
     */
    public static void shareToWechat(Bitmap image, int shareType) {
        if (image == null) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(image));
        msg.thumbData = bitmapToBytes(image);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = shareType == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = SSApplication.wxApi;
        if (api != null) {
            api.sendReq(req);
        }
    }

    /** Rounds the corners of the (already cropped) bitmap. */
    static class RoundedCorners extends BitmapTransformation {
        private final int radius;

        RoundedCorners(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int w = toTransform.getWidth();
            int h = toTransform.getHeight();
            Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            return "RoundedCorners(" + radius + ")";
        }
    }
}
