package com.ixlerex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtils {
  
    /**
     * Returns the first non-loopback IPv4 address, or null if there is none or the lookup fails.
     */
    public static String getDeviceIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // IPv6 addresses are skipped, so a device with only IPv6 gets null.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Checks for internet connectivity
     * @param context
     * @return true: if internet connected, false otherwise
     */
    public static boolean isNetworkConnected(Context context) {
    	// The application context is used so the system service is not tied to a short-lived
    	// context.
    	ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
    
    /**
     * Ensures that the device has a phone capability. Most Android tablets, for instance,
     * don't have phones. This method can be used to check for that feature before running
     * an Intent that attempts to place a call.
     *
     * @param context The application context to query
     * @return Boolean indicating whether the device has telephone capabilities
     */
    public static boolean canMakePhoneCalls(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);    }
}
