// Stand-in for the AMap 3D map SDK (com.amap.api.maps; the served jar loads native libraries):
// makes BitmapDescriptors from a bitmap or a drawable resource (the resource is decoded when drawn).
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptorFactory {
    private static android.content.Context context;

    /** Called by MapView so that resources can be read. */
    public static void setContext(android.content.Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDescriptor(bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false));
    }

    public static BitmapDescriptor fromResource(int resId) {
        if (context == null) {
            return null;
        }
        Drawable d = context.getResources().getDrawable(resId);
        int w = Math.max(1, d.getIntrinsicWidth());
        int h = Math.max(1, d.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }
}
