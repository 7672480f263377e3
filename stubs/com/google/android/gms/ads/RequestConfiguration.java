package com.google.android.gms.ads;

import java.util.List;

/**
 * Stand-in for Google Mobile Ads' RequestConfiguration (play-services-ads is not served).
 */
public class RequestConfiguration {

    public static final String MAX_AD_CONTENT_RATING_G = "G";

    RequestConfiguration() {
    }

    /**
     * Every setter ignores its argument, so build() carries no settings.
     */
    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
