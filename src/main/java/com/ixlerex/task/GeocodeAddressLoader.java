/*
 * Turns an address query into a Location. loadDataInBackground first asks the platform Geocoder
 * for one match. Only if that call throws does it make a synchronous call to the web geocoding URL
 * for the query and read the first result's latitude and longitude from the JSON. The Location's
 * provider string records which path produced it. A null result means the Geocoder found no match,
 * or the fallback JSON could not be read.
 */
package com.ixlerex.task;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.ixlerex.RegisApplication;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.util.LogUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeAddressLoader extends RetrofitNetworkExecutorImpl<Location>
{
    /**
     * These provider names let callers tell a Geocoder result from a web API result.
     */
    private static String FLAG_GEOCODER_LOCATION = "geocoderLocation";
    private static String FLAG_GOOGLE_API_LOCATION = "googleApiLocation";

    /**
     * Keys along the JSON path results[0].geometry.location.lat and .lng.
     */
    private static String RESULTS = "results";
    private static String LOCATION = "location";
    private static String GEOMETRY = "geometry";
    private static String LNG = "lng";
    private static String LAT = "lat";

    private String mQuery;

    public GeocodeAddressLoader(Context context, String searchQuery)
    {
        super(context);
        mQuery = searchQuery;
    }

    private void getUrlData()
    {
        String requestUrl = UrlFactory.getLocationFromAddrGoogleAPIURL(mQuery);
        createAndExecuteSyncCall(requestUrl);
    }

    @Override
    protected Location buildEmptyResult() {
        return null;
    }

    @Override
    protected Location loadDataInBackground() throws Exception
    {
        Geocoder fwdGeocoder = new Geocoder(RegisApplication.getInstance(), Locale.getDefault());
        Location location = null;
        try
        {
            // An empty match list leaves the location null, and the web API is not tried: the
            // fallback runs only when the Geocoder throws.
            List<Address> geoResults = fwdGeocoder.getFromLocationName((mQuery), 1);

            if (geoResults.size() > 0)
            {
                Address addr = geoResults.get(0);
                location = new Location(GeocodeAddressLoader.FLAG_GEOCODER_LOCATION);
                location.setLatitude(addr.getLatitude());
                location.setLongitude(addr.getLongitude());
            }

        }
        catch(Exception e)
        {
            // Fall back to the web geocoding API when the platform geocoder fails
            LogUtils.LOGE("LocationsUtil","Geocoder Error: " + e.getMessage());
            // The web reply is read from the base executor straight after the synchronous call.
            getUrlData();
            String response = getResponse();
            location = getLocationInfo(response);
        }

        return location;
    }


    private Location getLocationInfo(String response)
    {
        Double lon = new Double(0);
        Double lat = new Double(0);
        JSONObject json = new JSONObject();
        Location location = null;
        try
        {
            json = new JSONObject(response);

            // For example, {"results":[{"geometry":{"location":{"lat":1.5,"lng":2.5}}}]} gives
            // latitude 1.5 and longitude 2.5. A missing key or an empty results array throws
            // JSONException, and the method returns null.
            lon = ((JSONArray)json.get(GeocodeAddressLoader.RESULTS)).getJSONObject(0)
                    .getJSONObject(GeocodeAddressLoader.GEOMETRY)
                    .getJSONObject(GeocodeAddressLoader.LOCATION)
                    .getDouble(GeocodeAddressLoader.LNG);

            lat = ((JSONArray)json.get(GeocodeAddressLoader.RESULTS)).getJSONObject(0)
                    .getJSONObject(GeocodeAddressLoader.GEOMETRY)
                    .getJSONObject(GeocodeAddressLoader.LOCATION)
                    .getDouble(GeocodeAddressLoader.LAT);
            // The Location is created only after both values parse, so a partial read never yields
            // a Location.
            location = new Location(GeocodeAddressLoader.FLAG_GOOGLE_API_LOCATION);
            location.setLatitude(lat);
            location.setLongitude(lon);
        }
        catch (JSONException e)
        {
            LogUtils.LOGE("LocationsUtil","Google API Error: " + e.getMessage());
        }
        return location;
    }
}
