/*
 * JUnit calls before and after around each test, so every test gets its own running server, with
 * UrlFactory's base and Google API URLs pointed at it. The static helpers need only the
 * Robolectric application: they fake a granted location fix, sign the seeded account in by running
 * the app's loaders synchronously and storing the result in RegisPreferences, and wait for results
 * that background loaders post to the main looper.
 */
package com.ixlerex;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ixlerex.data.SignInModel;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.stubserver.StubServer;
import com.ixlerex.task.GuestDetailLoader;
import com.ixlerex.task.SignInLoader;
import com.ixlerex.task.helpers.SalonHelper;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.ValidationUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Starts the server stand-in on a free loopback port and points UrlFactory at it for one test.
 */
public class StubServerRule extends ExternalResource {

    /**
     * Public so tests can set responses on it; null until before has run.
     */
    public StubServer server;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system pick a free port, so runs never collide on a fixed one.
        server = new StubServer().start(0);
        UrlFactory.setBaseUrl(server.baseUrl());
        // Google API calls are sent to the same server, so no test reaches the real service.
        UrlFactory.setGoogleApiUrl(server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds (background loaders post their results there).
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is fifteen seconds of wall time. The condition is checked first, so one
        // already true returns without idling the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks due on the main looper now; the short sleep gives background threads
            // time to post the next ones.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Grants the location permission and makes the network provider report the given place. */
    public static void placeDeviceAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so code asking for the permission never takes the denied path.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The provider must be enabled as well as given a fix, or the last known location is not
        // offered to the app.
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** Signs the seeded account in through SignInLoader and stores it as SignInFragment does; returns the response code. */
    public static String signIn(String password) {
        // The same encrypted form is stored below, so stored credentials match what the server
        // accepted.
        String encrypted = ValidationUtil.encryptPassword(password);
        SignInModel result = new SignInLoader(RuntimeEnvironment.getApplication(), "jane.doe@example.com", encrypted)
                .loadInBackground().getData();
        // "000" is the success code; for any other code nothing is stored and the code is only
        // returned, which lets a test assert a rejected password.
        if ("000".equals(result.getResponseCode())) {
            RegisPreferences.setProfileId(result.getProfileID());
            RegisPreferences.setUpdatedToken(result.getToken());
            RegisPreferences.setUserName("jane.doe@example.com");
            RegisPreferences.setPassword(encrypted);
        }
        return result.getResponseCode();
    }

    /** As SignInFragment does: signs in, then keeps the guest details; returns what SalonHelper reports. */
    public static boolean signIn() {
        // Fails the test unless the seeded password is accepted; the guest details are then
        // fetched and stored, and SalonHelper's result is returned for the caller to assert.
        assertEquals("000", signIn("Passw0rd!"));
        Application app = RuntimeEnvironment.getApplication();
        return SalonHelper.setDataInPreferences(app, new GuestDetailLoader(app).loadInBackground().getData());
    }
}
