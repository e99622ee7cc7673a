// Stand-in for the AppsFlyer SDK: keeps the app id and the tracked events in memory and sends nothing.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    public String appId;
    public final List<String> eventNames = new ArrayList<>();
    public final List<Map<String, Object>> eventValues = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setAppId(String id) {
        appId = id;
    }

    public void startTracking(Context context, String devKey) {
        appId = devKey;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        eventNames.add(eventName);
        this.eventValues.add(new HashMap<>(eventValues));
    }
}
