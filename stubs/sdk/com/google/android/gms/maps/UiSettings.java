// Stand-in for Google Play services Maps (not the real SDK): the map's control switches, kept and not drawn.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean compassEnabled;
    private boolean mapToolbarEnabled;
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
