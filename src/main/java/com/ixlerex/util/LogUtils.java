/*
 * Builds every tag from one shared prefix plus a class's simple name, so all of the app's output
 * can be filtered by that prefix; flow checks go instead to one fixed tag of their own, whichever
 * class writes them.
 */
package com.ixlerex.util;

import android.util.Log;

import com.ixlerex.RegisApplication;

/**
 * Logging through android.util.Log; debug and flow-check output only in debug builds, errors always.
 */
public class LogUtils {

    private static final String LOG_PREFIX = "regis_";
    private static final String FLOW_CHECK_TAG = LOG_PREFIX + "flowcheck";

    /**
     * For a class whose simple name is HomeFragment this returns regis_HomeFragment.
     */
    public static String makeLogTag(Class cls) {
        return LOG_PREFIX + cls.getSimpleName();
    }

    public static void LOGD(String tag, String message) {
        if (RegisApplication.DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

    public static void LOGFLOWCHECK(String message) {
        if (RegisApplication.DEBUG) {
            Log.d(FLOW_CHECK_TAG, message);
        }
    }
}
