// Stand-in for Google Maps (model): a polygon kept on its map with its options and stroke width; never drawn.
package com.google.android.gms.maps.model;

public final class Polygon {
    public final PolygonOptions options;
    private float strokeWidth;

    public Polygon(PolygonOptions options) {
        this.options = options;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }
}
