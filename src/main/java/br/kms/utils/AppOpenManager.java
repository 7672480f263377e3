/*
 * Loads an app open ad and shows it full screen when the app comes back to the foreground.
 * Activity lifecycle callbacks track the current activity and a static wasStopped flag. The
 * registered observer's g callback calls showAdIfAvailable once some activity has stopped. Loading
 * starts when MainActivity resumes before any stop, and a loaded ad counts as fresh for four
 * hours. After the ad is dismissed or fails to show, the reference is cleared and a new load
 * begins. Nothing is shown while ads are disabled in settings, another ad is showing, or
 * AdDisplayLock is locked.
 */
package br.kms.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.a0_2;
import androidx.lifecycle.o_2;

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

/** Loads app open ads and shows them when the app returns to the foreground. */
public class AppOpenManager implements androidx.lifecycle.n_2, Application.ActivityLifecycleCallbacks {
  /**
   * Static, so every instance shares it; onActivityStarted reads it to leave currentActivity
   * unchanged while an ad is up.
   */
  private static boolean isAdShowing = false;
  /**
   * Set by any activity stop and cleared by any destroy; it gates both the show in the observer
   * and the load in onActivityResumed.
   */
  private static boolean wasStopped = false;

  private final String adUnitId;
  private AppOpenAd appOpenAd = null;
  private Activity currentActivity;

  private final PlantaoFacilApplication application;
  private boolean isLoadingAd = false;
  /**
   * Epoch milliseconds of the last successful load, 0 until one succeeds.
   */
  private long loadTime = 0;

  public AppOpenManager(PlantaoFacilApplication application) {
    this.application = application;
    this.application.registerActivityLifecycleCallbacks(this);
    // Of the observer's callbacks only g has behaviour of its own; the rest forward to static
    // methods of c_2.
    a0_2.l().getLifecycle().a(new androidx.lifecycle.d_2() {
      @Override
      public void a(@NonNull o_2 owner) {
        androidx.lifecycle.c_2.d(this, owner);
      }

      @Override
      public void b(@NonNull o_2 owner) {
        androidx.lifecycle.c_2.a(this, owner);
      }

      @Override
      public void d(@NonNull o_2 owner) {
        androidx.lifecycle.c_2.c(this, owner);
      }

      @Override
      public void e(@NonNull o_2 owner) {
        androidx.lifecycle.c_2.f(this, owner);
      }

      @Override
      public void f(@NonNull o_2 owner) {
        androidx.lifecycle.c_2.b(this, owner);
      }

      @Override
      public void g(@NonNull o_2 owner) {
        // wasStopped stays false until an activity stops, so the app's first arrival shows no ad.
        if (wasStopped) {
          AppOpenManager.this.showAdIfAvailable();
        }
      }
    });
    adUnitId = application.getString(R.string.appopen_ad);
  }

  /**
   * Builds an ad request.
   */
  private AdRequest createAdRequest() {
    AdRequest.Builder builder = new AdRequest.Builder();
    return builder.build();
  }

  private static boolean areAdsDisabled() {
    return PlantaoFacilApplication.getInstance().appData.settings.isAdFree();
  }

  /**
   * Utility method to check if ad was loaded less than n hours ago.
   *
   * @param numHours
   */
  private boolean isLoadedWithinHours(long numHours) {
    // Example: with numHours 4 the limit is 1000*60*60*4 = 14,400,000 ms, so an ad loaded 3 hours
    // ago (10,800,000 ms) passes and one loaded 5 hours ago fails.
    long dateDifference = (new Date()).getTime() - loadTime;
    long numHoursInMilliseconds = 1000 * 60 * 60 * numHours;
    return dateDifference < numHoursInMilliseconds;
  }

  public boolean isAdAvailable() {
    // An ad older than four hours counts as unavailable, which also lets loadAd replace it.
    return appOpenAd != null && isLoadedWithinHours(4);
  }

  @Override
  public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivityDestroyed(@NonNull Activity activity) {
    currentActivity = null;
    wasStopped = false;
  }

  @Override
  public void onActivityPaused(@NonNull Activity activity) {

  }

  @Override
  public void onActivityResumed(@NonNull Activity activity) {
    currentActivity = activity;
    // Only MainActivity resumes before any stop trigger a load here; later loads come from
    // showAdIfAvailable and the ad callbacks.
    if (activity instanceof MainActivity && !wasStopped) {
      loadAd();
    }
  }

  @Override
  public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

  }

  @Override
  public void onActivityStarted(@NonNull Activity activity) {
    if (!AppOpenManager.isAdShowing)
      currentActivity = activity;
  }

  @Override
  public void onActivityStopped(@NonNull Activity activity) {
    wasStopped = true;
  }

  /**
   * Request an ad.
   */
  public void loadAd() {
    // Do not load ad if there is an unused ad or one is already loading.
    if (isLoadingAd || isAdAvailable()) {
      return;
    }

    AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
      @Override
      public void onAdLoaded(AppOpenAd ad) {
        // Clearing the flag here and on failure lets the next loadAd call proceed.
        isLoadingAd = false;
        appOpenAd = ad;
        loadTime = (new Date()).getTime();
        // Tells a MyRouterScreen that is in front that an ad is ready.
        if (currentActivity instanceof MyRouterScreen) {
          ((MyRouterScreen) currentActivity).onAppOpenAdLoaded();
        }
      }

      /**
       * Called when an app open ad has failed to load.
       *
       * @param loadAdError the error.
       */
      @Override
      public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        isLoadingAd = false;
      }
    };
    // Set before the asynchronous load starts, so repeat calls return early until a callback
    // clears it.
    isLoadingAd = true;
    AdRequest request = createAdRequest();
    AppOpenAd.load(application, adUnitId, request, loadCallback);
  }

  /**
   * Show the ad if one isn't already showing.
   */
  public void showAdIfAvailable() {
    if (areAdsDisabled()) {
      return;
    }
    if (AppOpenManager.isAdShowing) {
      return;
    }
    if (AdDisplayLock.isLocked()) {
      return;
    }
    // With no fresh ad, a load starts and nothing is shown this time.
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
                // Resetting the showing flag and reloading prepares an ad for the next return to
                // the foreground.
                AppOpenManager.isAdShowing = false;
                loadAd();
              }

              @Override
              public void onAdFailedToShowFullScreenContent(AdError adError) {
                AppOpenManager.this.appOpenAd = null;
                AppOpenManager.isAdShowing = false;
                loadAd();
              }

              @Override
              public void onAdShowedFullScreenContent() {
              }
            };

    // The callback is attached before show so that the dismissal and failure paths reset state.
    appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
    AppOpenManager.isAdShowing = true;
    appOpenAd.show(currentActivity);
  }
}
