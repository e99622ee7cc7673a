/*
 * Works out the distance in miles from the device to a store. getReferenceDistance first asks the
 * system LocationManager for a last known network fix through the static helpers. When there is
 * none, it builds a Google Play services client and, if that client reports connected, uses the
 * fused provider's last location instead. The result is kept in the instance field distance, which
 * onConnected may fill in later for the store saved in salon. Location permission is checked
 * before either source is read.
 */
package com.ixlerex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ixlerex.data.StoreDetail;

public class LocationUtils implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	    private LocationRequest mLocationRequest;
		private GoogleApiClient mLocationClient;
	    /**
	     * Multiplying metres by this factor gives miles; for example 1609.344 m times it is about
	     * 1.0.
	     */
	    public static final double METER_TO_MILES_CONVERSION = 0.000621371192237334;
	    /**
	     * Last computed distance in miles; onConnected only recalculates while this is still zero.
	     */
	    float distance = 0.0f;
	    /**
	     * Store remembered by getReferenceDistance so that onConnected can compute the distance
	     * for the same store later.
	     */
	    private StoreDetail salon;
	 
	    /**
	     * Default listener whose callback does nothing; getReferenceDistance sends it the -100
	     * notice when no location can be read.
	     */
	    private LocationUpdateListener locationUpdateListener = new LocationUpdateListener() {
	        
	    	@Override
	        public void refreshLocation(int changeNumber, StoreDetail salon) {
	        };
	    };
	    
	    /**
	     * Returns the last known fix from the network provider, or null when that provider is
	     * disabled or permission is missing; no new fix is requested.
	     */
	    public static Location getCurrentLocation(Context ctx) {
	        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	        boolean gpsEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	 
	        Location location = null;
	        if (gpsEnabled && getLocationPermissionGranted(ctx)) {
	        	location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        }
	        
	        return location;
	    }
	    
	    /**
	     * Below API 23 (M) permissions are granted at install time, so the result is true without
	     * a check; on newer versions it is true only if fine location is granted. A
	     * NullPointerException thrown by the check counts as not granted.
	     */
	    public static boolean getLocationPermissionGranted(Context ctx)
	    {
            boolean isPermissionGranted = true;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {           	
                try
                {                	
                	int permissionCheck = ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION);
                	if(permissionCheck != PackageManager.PERMISSION_GRANTED)
                	{
                		isPermissionGranted = false;
                	}
                }
                catch(NullPointerException nullPointerException)
                {
                	isPermissionGranted = false;
                }
            }
            
            return isPermissionGranted;
	    }
	    
	    /**
	     * Builds a new client on every call, with this object as both connection callback and
	     * failure listener, but only when permission is granted; otherwise mLocationClient keeps
	     * its previous value.
	     */
	    public void getLocationClient(Context context)
	    {
	    	if(getLocationPermissionGranted(context))
	    	{
		    	mLocationClient = new GoogleApiClient.Builder(context)
		                                        .addConnectionCallbacks(this)
		                                        .addOnConnectionFailedListener(this)
		                                        .addApi(LocationServices.API)
		                                        .build();
			    createLocationRequest();
	    	}
	    }
	    
	    /**
	     * The request asks for balanced power accuracy and is stored in mLocationRequest.
	     */
	    protected void createLocationRequest() {
	        mLocationRequest = new LocationRequest();
	        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	    }
	    
	 
	    public LocationUtils() {
	    }
	 
	 
	    /**
	     * With a network fix the distance is computed at once. Without one, the fused last
	     * location is used if the client is connected; otherwise the listener gets -100 and the
	     * method returns whatever the distance field already holds, which is 0 unless an earlier
	     * call or onConnected set it.
	     */
	    public float getReferenceDistance(StoreDetail salon, Context ctx) { 
	        this.salon = salon;
	        Location sloc = new Location("");
	        sloc.setLatitude(salon.getLatitude());
	        sloc.setLongitude(salon.getLongitude());
	 
	        Location dloc = null;
	        dloc = getCurrentLocation(ctx);
	 
	        if(dloc == null) {
	            // No network location available, fall back to the fused location provider
	        	getLocationClient(ctx);
	        	// Permission is checked before isConnected, so mLocationClient is only read after
	        	// getLocationClient has just built it.
	        	if(getLocationPermissionGranted(ctx) && mLocationClient.isConnected())
	        	{
	        		Location average = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
					distance = updateDistanceFromLocation(average, salon);
	        	}
	        	else
	        	{
	        		locationUpdateListener.refreshLocation(-100, salon);
	        	}
	        }
	        else if(dloc != null) {
	            distance = updateDistanceFromLocation(dloc, salon);
	        }
	        return distance;
	    }
	    
	    /**
	     * Returns 0 when either the store or the fix is null, so a missing location looks the same
	     * as zero distance; otherwise distanceTo gives metres, e.g. 8046.72 m becomes about 5.0
	     * miles.
	     */
	    private float updateDistanceFromLocation(Location dloc, StoreDetail salon)
		{
	    	float distance = 0.0f;
	    	if(salon != null && dloc != null)
	    	{
		    	// The provider string is only a label; distanceTo uses just latitude and
		    	// longitude.
		    	Location sloc = new Location("REGIS");
		        sloc.setLatitude(salon.getLatitude());
		        sloc.setLongitude(salon.getLongitude());
		        distance = (float) (dloc.distanceTo(sloc) * METER_TO_MILES_CONVERSION);
	    	}
	        return distance;
		}
	 
	    /**
	     * Callback that receives a change number and the store it concerns.
	     */
	    public interface LocationUpdateListener {
			void refreshLocation(int changeNumber, StoreDetail salon);
	    }

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

		}
		
		@Override
		public void onConnectionSuspended(int cause) {
			
		}

		
		/**
		 * When the client connects and no distance has been computed yet, the fused last location
		 * is used for the saved store. The result only goes into the field; no listener is told.
		 */
		@Override
		public void onConnected(@Nullable Bundle connectionHint) {
			
			if(distance == 0.0f)
			{
				Location average = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
				distance = updateDistanceFromLocation(average, salon);
			}
		}
	}
