// Stand-in for Google Play services location: a location request; its priority is not kept.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
