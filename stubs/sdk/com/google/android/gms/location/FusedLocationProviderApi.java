// Stand-in for Google Play services fused location: hands on the platform LocationManager's last known location (GPS, then network, then any).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FusedLocationProviderApi {

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>(Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER));
        providers.addAll(lm.getAllProviders());
        for (String provider : providers) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    /**
     * Posts at most one update, the last known location, and ignores request; the fused provider
     * keeps sending updates until they are removed.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final Location location = getLastLocation(client);
        if (location != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(location));
        }
    }
}
