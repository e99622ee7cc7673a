// Stand-in for the Urban Airship SDK: the shared instance holding the push manager; nothing is contacted.
package com.urbanairship;

import com.urbanairship.push.PushManager;

public class UAirship {
    private static UAirship shared;
    private final PushManager pushManager = new PushManager();

    /**
     * Creates the instance on first use with no takeOff needed; the SDK's shared() blocks until
     * takeOff has run.
     */
    public static UAirship shared() {
        if (shared == null) {
            shared = new UAirship();
        }
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
