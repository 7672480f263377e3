/*
 * Loads and shows one app open ad at a time, driven by activity and process lifecycle events.
 * Activity callbacks track the foreground activity and whether any activity has stopped; when the
 * process comes back to the foreground after such a stop, showAd runs. showAd skips gold
 * subscribers and any ad already on screen, including an interstitial, and starts a load instead
 * when no fresh ad is held. A dismissed ad, or one that fails to show, is dropped and a new load
 * starts, so an ad is usually cached for the next return.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;
import br.kms.plantaofacil.activity.MainActivity;
import br.kms.plantaofacil.activity.MyRouterScreen;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Loads and shows app open ads.
 */
public class AppOpenAdManager implements LifecycleObserver,
        Application.ActivityLifecycleCallbacks {

    /**
     * The loaded ad waiting to be shown; null before the first load and after an ad is shown or
     * fails to show.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * True while a request is in flight, so overlapping loadAd calls do not start a second
     * request.
     */
    private boolean loading = false;
    private Activity currentActivity;
    private final PlantaoFacilApplication application;
    /**
     * Wall-clock time of the last successful load, read by isAdFresh.
     */
    private long loadTimeMillis = 0L;

    /**
     * Set when any activity stops and cleared when any activity is destroyed; static, so every
     * instance shares it.
     */
    private static boolean backgrounded = false;

    static private boolean adShowing = false;

    private final String adUnitId;


    public AppOpenAdManager(PlantaoFacilApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);

        // The process-wide onStart fires when the app's first activity starts, so a return from
        // the background shows the ad from here.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner owner) {
                if (backgrounded)
                    showAd();
            }
        });

        adUnitId = application.getString(R.string.adId_app_open);
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && isAdFresh(4);
    }

    /**
     * An ad counts as fresh for the given hours after loading: with 4 hours the limit is 4 ×
     * 3,600,000 = 14,400,000 ms, so an ad loaded 14,399,000 ms ago is fresh and one loaded
     * 14,400,000 ms ago is not.
     */
    private boolean isAdFresh(long hours) {
        long dateDifference = (new Date()).getTime() - this.loadTimeMillis;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * hours));
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Request an ad.
     */
    public void loadAd() {
        // Do not load ad if there is an unused ad or one is already loading.
        if (loading || isAdAvailable()) {
            return;
        }

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        loading = false;
                        appOpenAd = ad;
                        loadTimeMillis = (new Date()).getTime();
                        // Lets a MyRouterScreen in front continue once the ad is ready.
                        if (currentActivity instanceof MyRouterScreen) {
                            ((MyRouterScreen) currentActivity).onLoadFinished();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing the flag lets the next loadAd call retry.
                        loading = false;
                    }
                };
        loading = true;
        AdRequest request = createAdRequest();
        AppOpenAd.load(application, adUnitId, request, loadCallback);
    }

    private static boolean isPremium() {
        return PlantaoFacilApplication.getInstance()
                .services.repository.isGoldSubscriber();
    }

    /**
     * Show the ad if one isn't already showing.
     */
    public void showAd() {

        // The interstitial check keeps two full-screen ads from stacking.
        if (isPremium()) return;
        if (adShowing) return;
        if (InterstitialAds.isShowing()) return;

        // If the app open ad is not available yet, load it instead.
        if (!isAdAvailable()) {
            loadAd();
            return;
        }
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null;
                        adShowing = false;
                        loadAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        appOpenAd = null;
                        adShowing = false;
                        loadAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // Set before show() so onActivityStarted and onActivityResumed ignore the ad's own activity
        // and currentActivity is left unchanged.
        adShowing = true;
        appOpenAd.show(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Only track the current activity while no ad is showing, so it is not the ad's own activity.
        if (!AppOpenAdManager.adShowing) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Any stop counts, including a move between the app's own activities.
        backgrounded = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Like onActivityStarted, the ad's own activity is not tracked.
        if (!AppOpenAdManager.adShowing) {
            currentActivity = activity;
        }
        // The first load happens when MainActivity resumes on a fresh start; after a background
        // stop, loading goes through showAd on the process onStart path.
        if (activity instanceof MainActivity) {
            if (!backgrounded)
                loadAd();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying any activity clears the tracked activity, whichever one it was.
        currentActivity = null;
        backgrounded = false;
    }
}
