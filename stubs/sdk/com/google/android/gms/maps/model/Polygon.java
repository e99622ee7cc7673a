// Stand-in for Google Maps (model): a polygon on a map; never drawn.
package com.google.android.gms.maps.model;

public final class Polygon {
    public void setStrokeWidth(float width) {
    }
}
