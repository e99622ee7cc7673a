// Stand-in for the Salesforce Marketing Cloud push message: its alert, type, URL and custom keys.
package com.salesforce.marketingcloud.notifications;

import java.util.Map;

/**
 * Keeps only alert, type, url and customKeys; the SDK's message also carries fields such as title,
 * sound and the push payload.
 */
public class NotificationMessage {

    public enum Type {
        OTHER, CLOUD_PAGE, OPEN_DIRECT
    }

    private final String alert;
    private final Type type;
    private final String url;
    private final Map<String, String> customKeys;

    public NotificationMessage(String alert, Type type, String url, Map<String, String> customKeys) {
        this.alert = alert;
        this.type = type;
        this.url = url;
        this.customKeys = customKeys;
    }

    public String alert() {
        return alert;
    }

    public Type type() {
        return type;
    }

    public String url() {
        return url;
    }

    public Map<String, String> customKeys() {
        return customKeys;
    }
}
