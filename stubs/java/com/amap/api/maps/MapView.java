// Stand-in for the AMap 3D map SDK (com.amap.api.maps; the served jar loads native libraries):
// a plain map view: no tiles (there is no map service here), a light grid, and the circles and
// markers placed around the camera centre at the scale of the zoom level.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends View {
    private AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        BitmapDescriptorFactory.setContext(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.setContext(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        BitmapDescriptorFactory.setContext(context);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        getMap();
    }

    public void onResume() {
        invalidate();
    }

    /**
     * Empty in this stub, whereas AMap's MapView pauses map drawing when onPause is called.
     */
    public void onPause() {
    }

    /**
     * Only clears the circles and markers in this stub, whereas AMap's onDestroy destroys the map
     * and frees its resources.
     */
    public void onDestroy() {
        if (map != null) {
            map.clear();
        }
    }

    /**
     * Writes nothing to the bundle in this stub, whereas AMap saves the map's current state here.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /** Metres per pixel at the camera's latitude (Web Mercator, 256 px tiles). */
    private double metresPerPixel() {
        double lat = Math.toRadians(map.getCameraTarget().latitude);
        double dp = getResources().getDisplayMetrics().density;
        return 156543.03392 * Math.cos(lat) / Math.pow(2, map.getZoom()) / dp;
    }

    private float[] toScreen(LatLng p) {
        double mpp = metresPerPixel();
        LatLng c = map.getCameraTarget();
        double dx = Math.toRadians(p.longitude - c.longitude) * 6378137.0 * Math.cos(Math.toRadians(c.latitude));
        double dy = Math.toRadians(p.latitude - c.latitude) * 6378137.0;
        return new float[]{(float) (getWidth() / 2.0 + dx / mpp), (float) (getHeight() / 2.0 - dy / mpp)};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFF2EFE9);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(0xFFDDD8CF);
        float step = 64 * getResources().getDisplayMetrics().density;
        for (float x = 0; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (float y = 0; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        if (map == null) {
            return;
        }
        double mpp = metresPerPixel();
        for (Circle circle : map.circles()) {
            if (circle.getCenter() == null) {
                continue;
            }
            float[] c = toScreen(circle.getCenter());
            float r = (float) (circle.getRadius() / mpp);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(c[0], c[1], r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(c[0], c[1], r, paint);
        }
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getPosition() == null) {
                continue;
            }
            float[] p = toScreen(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) {
                canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight(), null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFE53935);
                canvas.drawCircle(p[0], p[1], 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }
}
