// Stand-in for the AMap 3D map SDK (com.amap.api.maps; the served jar loads native libraries):
// a circle on the map (a copy of its options when added).
package com.amap.api.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;

    public Circle(CircleOptions options) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.strokeWidth = options.getStrokeWidth();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
