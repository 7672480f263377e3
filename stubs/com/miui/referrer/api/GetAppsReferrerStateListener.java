package com.miui.referrer.api;

/**
 * Stand-in for the Xiaomi GetApps install-referrer library (not served), which AppsFlyer links
 * against. Only for a device whose store is GetApps; none is here.
 */
public interface GetAppsReferrerStateListener {

    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
