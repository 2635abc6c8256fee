package com.bralavio.user.Parent.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.R;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.PhotoView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops a head picture. The source path comes in the intent's type slot and the cropped JPEG is
 * written to the "photo_path" extra (often the same file). The user moves and zooms the picture
 * under the centered square of PhotoView; confirming cuts out that square. Callers only check
 * that the result intent is non-null, so a cancelled or failed crop finishes without one.
 */
public class CropPhotoActivity extends BaseActivity {

    /**
     * Side of the saved square picture in pixels.
     */
    private static final int OUTPUT_SIZE = 300;
    /**
     * The source is decoded at most this large on its longer side.
     */
    private static final int MAX_DECODE_SIZE = 1280;

    private PhotoView photoView;
    private Bitmap source;
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_photo);
        photoView = (PhotoView) findViewById(R.id.crop_photo_view);
        CommenToolBar toolBar = (CommenToolBar) findViewById(R.id.toolbar);
        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });

        String sourcePath = getIntent().getType();
        photoPath = getIntent().getStringExtra("photo_path");
        if (!TextUtils.isEmpty(sourcePath)) {
            source = decode(sourcePath);
        }
        if (source == null || TextUtils.isEmpty(photoPath)) {
            ToastUtils.showToast(this, getString(R.string.screens_crop_failed));
            finish();
            return;
        }
        photoView.setImageBitmap(source);
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_DECODE_SIZE || options.outHeight / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Maps the centered square of the view back onto the picture through the inverse of the
     * picture's matrix, cuts it out, scales it to OUTPUT_SIZE and writes it as a JPEG.
     */
    private void saveCrop() {
        int diameter = photoView.getDiameter();
        float left = (photoView.getWidth() - diameter) / 2f;
        float top = (photoView.getHeight() - diameter) / 2f;
        RectF square = new RectF(left, top, left + diameter, top + diameter);
        Matrix inverse = new Matrix();
        photoView.getImageMatrix().invert(inverse);
        inverse.mapRect(square);
        Rect cut = new Rect(Math.round(square.left), Math.round(square.top),
                Math.round(square.right), Math.round(square.bottom));
        if (!cut.intersect(0, 0, source.getWidth(), source.getHeight()) || cut.width() <= 0 || cut.height() <= 0) {
            // Nothing of the picture lies under the square: take its largest centered square.
            int side = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - side) / 2;
            int y = (source.getHeight() - side) / 2;
            cut.set(x, y, x + side, y + side);
        }
        try {
            Bitmap cropped = Bitmap.createBitmap(source, cut.left, cut.top, cut.width(), cut.height());
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, OUTPUT_SIZE, OUTPUT_SIZE, true);
            File target = new File(photoPath);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(target);
            try {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent());
        } catch (Exception e) {
            Logger.e("CropPhotoActivity", "crop failed: " + e.getMessage());
            ToastUtils.showToast(this, getString(R.string.screens_crop_failed));
        }
        finish();
    }
}
