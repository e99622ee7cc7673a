// Stand-in for Google Play services (common): the connection result codes; only SUCCESS is ever reported here.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
