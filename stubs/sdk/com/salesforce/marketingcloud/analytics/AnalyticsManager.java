// Stand-in for the Salesforce Marketing Cloud analytics manager: keeps the tracked page views and sends nothing.
package com.salesforce.marketingcloud.analytics;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsManager {
    public final List<String> pageViews = new ArrayList<>();

    public void trackPageView(String url, String title, String item, String search) {
        pageViews.add(url);
    }
}
