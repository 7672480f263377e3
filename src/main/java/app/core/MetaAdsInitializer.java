/*
 * Starts the Audience Network SDK unless it is already initialized, registering an instance of
 * this class whose callback only logs the outcome message.
 */
package app.core;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

public class MetaAdsInitializer implements AudienceNetworkAds.InitListener {

    public static void initialize(Context context) {
        if (!AudienceNetworkAds.isInitialized(context)) {

            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(new MetaAdsInitializer())
                    .initialize();
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        AppLog.logDebug("initialized Meta Ads");
        AppLog.logDebug(result.getMessage());
    }
}
