// Stand-in for Google Maps: keeps the map's control and gesture switches; nothing is shown.
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean compassEnabled;
    public boolean zoomControlsEnabled;
    public boolean scrollGesturesEnabled = true;
    public boolean allGesturesEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
        scrollGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
