// Stand-in for Google Play services location: a location request that only keeps its priority.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    private int priority;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
