// Stand-in for the AMap 3D map SDK (com.amap.api.maps; the served jar loads native libraries):
// makes camera moves.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, Math.max(3f, Math.min(20f, zoom)));
    }
}
