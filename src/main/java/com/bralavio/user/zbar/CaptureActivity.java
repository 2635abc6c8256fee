/*
 * Ties the camera's life to both the preview surface and the activity: it opens from
 * surfaceCreated, or from onResume once a surface exists, and is released on pause or when the
 * surface goes away. Frames arrive in onPreviewFrame and go to the ZBar scanner. The done flag,
 * set on the first non-empty result, stops further scanning and any reopening.
 */
package com.bralavio.user.zbar;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.bralavio.user.R;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

/**
 * 二维码扫描界面: shows the camera preview, decodes each frame and, on the first code read,
 * finishes with result code 7002 and the text in "intent_qrscan__info". Closing it without a
 * read returns no data.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final int RESULT_QRSCAN = 7002;
    public static final String EXTRA_QRSCAN_INFO = "intent_qrscan__info";

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private final ImageScanner scanner = new ImageScanner();
    /**
     * Set once a code is read; after that startCamera returns at once and frames are ignored.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
        preview.getHolder().addCallback(this);
        findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before a surface exists there is nothing to preview on; surfaceCreated starts the camera
        // then.
        if (surfaceHolder != null) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        stopCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        stopCamera();
    }

    private void startCamera() {
        // Both surfaceCreated and onResume call this, so an open camera is kept rather than opened
        // twice.
        if (camera != null || done) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                // Camera.open returns null when there is no back-facing camera; throwing sends
                // that case to the same error path.
                throw new RuntimeException("no camera");
            }
            // Rotates the preview 90° for a portrait screen.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            stopCamera();
            Toast.makeText(this, R.string.capture_camera_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so no frame is delivered to a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (done || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Y800 is an 8-bit grey image of width × height bytes; the default NV21 preview starts
        // with such a luminance plane, so the frame is passed as is.
        Image image = new Image(size.width, size.height, "Y800");
        image.setData(data);
        // scanImage returns the number of symbols found; 0 leaves the camera running for the next
        // frame.
        if (scanner.scanImage(image) == 0) {
            return;
        }
        for (Symbol symbol : scanner.getResults()) {
            if (!TextUtils.isEmpty(symbol.getData())) {
                // Set before stopping and finishing so frames still queued do nothing more.
                done = true;
                stopCamera();
                Intent result = new Intent();
                result.putExtra(EXTRA_QRSCAN_INFO, symbol.getData());
                setResult(RESULT_QRSCAN, result);
                finish();
                return;
            }
        }
    }
}
