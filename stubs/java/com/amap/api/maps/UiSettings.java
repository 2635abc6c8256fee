// Stand-in for the AMap 3D map SDK (com.amap.api.maps; the served jar loads native libraries):
// map control settings (kept; the plain map has no controls).
package com.amap.api.maps;

public final class UiSettings {
    private int logoBottomMargin;
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setLogoBottomMargin(int margin) {
        this.logoBottomMargin = margin;
    }

    public int getLogoBottomMargin() {
        return logoBottomMargin;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
