// Stand-in for the AMap 3D map SDK (com.amap.api.maps; the served jar loads native libraries):
// a camera move: centre and zoom level.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
