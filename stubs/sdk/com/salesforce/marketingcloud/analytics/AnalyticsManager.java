// Stand-in for the Salesforce Marketing Cloud analytics manager: tracks nothing.
package com.salesforce.marketingcloud.analytics;

public class AnalyticsManager {
    public void trackPageView(String url, String title, String item, String search) {
    }
}
