package com.miui.referrer.api;

import android.content.Context;

/**
 * Stand-in for the Xiaomi GetApps install-referrer library (not served), which AppsFlyer links
 * against. There is no GetApps store here, so every connection reports the feature as missing.
 */
public class GetAppsReferrerClient {

    public static final int FEATURE_NOT_SUPPORTED = 2;

    public static final Companion Companion = new Companion();

    public void startConnection(GetAppsReferrerStateListener listener) {
        listener.onGetAppsReferrerSetupFinished(FEATURE_NOT_SUPPORTED);
    }

    public void endConnection() {
    }

    public boolean isReady() {
        return false;
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        return new GetAppsReferrerDetails();
    }

    public static class Companion {
        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    public static class Builder {
        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient();
        }
    }
}
