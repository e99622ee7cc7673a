// Stand-in for the Salesforce Marketing Cloud SDK config: keeps the notification hooks its builder is given.
package com.salesforce.marketingcloud;

import com.salesforce.marketingcloud.notifications.NotificationManager;

public class MarketingCloudConfig {
    public NotificationManager.NotificationLaunchIntentProvider notificationLaunchIntentProvider;
    public NotificationManager.NotificationBuilder notificationBuilder;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final MarketingCloudConfig config = new MarketingCloudConfig();

        /**
         * These setters drop their values; only the two notification hooks are kept, while the SDK
         * keeps and uses every one.
         */
        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            return this;
        }

        public Builder setProximityEnabled(boolean enabled) {
            return this;
        }

        public Builder setCloudPagesEnabled(boolean enabled) {
            return this;
        }

        public Builder setAnalyticsEnabled(boolean enabled) {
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
