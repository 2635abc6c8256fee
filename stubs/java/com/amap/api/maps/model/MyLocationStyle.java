// Stand-in for the AMap 3D map SDK (com.amap.api.maps; the served jar loads native libraries):
// how the own-location layer looks (kept; there is no location source here).
package com.amap.api.maps.model;

public class MyLocationStyle {
    private int myLocationType;
    private boolean showMyLocation = true;
    private int strokeColor;
    private int radiusFillColor;
    private float strokeWidth;
    private BitmapDescriptor myLocationIcon;

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public boolean isMyLocationShowing() {
        return showMyLocation;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }
}
