// Stand-in for the Salesforce Marketing Cloud SDK config: keeps the values its builder is given.
package com.salesforce.marketingcloud;

import com.salesforce.marketingcloud.notifications.NotificationManager;

public class MarketingCloudConfig {
    public String applicationId;
    public String accessToken;
    public String gcmSenderId;
    public boolean proximityEnabled;
    public boolean cloudPagesEnabled;
    public boolean analyticsEnabled;
    public NotificationManager.NotificationLaunchIntentProvider notificationLaunchIntentProvider;
    public NotificationManager.NotificationBuilder notificationBuilder;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final MarketingCloudConfig config = new MarketingCloudConfig();

        public Builder setApplicationId(String applicationId) {
            config.applicationId = applicationId;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            config.accessToken = accessToken;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            config.gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setProximityEnabled(boolean enabled) {
            config.proximityEnabled = enabled;
            return this;
        }

        public Builder setCloudPagesEnabled(boolean enabled) {
            config.cloudPagesEnabled = enabled;
            return this;
        }

        public Builder setAnalyticsEnabled(boolean enabled) {
            config.analyticsEnabled = enabled;
            return this;
        }

        public Builder setNotificationLaunchIntentProvider(NotificationManager.NotificationLaunchIntentProvider provider) {
            config.notificationLaunchIntentProvider = provider;
            return this;
        }

        public Builder setNotificationBuilder(NotificationManager.NotificationBuilder builder) {
            config.notificationBuilder = builder;
            return this;
        }

        public MarketingCloudConfig build() {
            return config;
        }
    }
}
