// Stand-in for Google Maps (model): a polygon's outline, holes and fill colour; none are kept.
package com.google.android.gms.maps.model;

public final class PolygonOptions {
    public PolygonOptions add(LatLng... points) {
        return this;
    }

    public PolygonOptions addHole(Iterable<LatLng> points) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }
}
