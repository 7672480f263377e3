/*
 * Holds one interstitial ad in static state: loadAd fetches it and showAd displays it once for
 * users without a gold subscription. The listener is told when loading ends, whether or not an ad
 * arrived, so callers can continue either way. The showing flag, which the app open ad manager
 * reads through isShowing, stays true from showAd until the ad is dismissed or fails to show.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public abstract class InterstitialAds {
    private static boolean showing = false;

    private static InterstitialAd interstitialAd = null;

    public static void loadAd(Context context, InterstitialLoadListener listener) {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(
                context,
                context.getString(R.string.adId_interst_main),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // A new load replaces any ad still held.
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                showing = false;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // The ad is kept after a failed show, so a later showAd can try it
                                // again.
                                showing = false;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Dropped once on screen, so each loaded ad is shown at most once
                                // and later showAd calls do nothing until the next load.
                                interstitialAd = null;
                            }
                        });
                        listener.onLoadFinished();
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        listener.onLoadFinished();
                    }
                });
    }

    public static boolean isPremium() {
        return PlantaoFacilApplication.getInstance()
                .services.repository.isGoldSubscriber();
    }

    public static void showAd(Activity activity) {
        if (isPremium()) return;

        if (interstitialAd != null) {
            // Set before show so isShowing is already true while the ad opens.
            showing = true;
            interstitialAd.show(activity);
        }
    }

    public static boolean isShowing() {
        return showing;
    }

    public interface InterstitialLoadListener {
        void onLoadFinished();
    }

}
