/*
 * Startup screen that decides when to move on to MainActivity. When canShowAds returns true it
 * forwards at once. Otherwise it runs the consent flow, which may start the ad SDKs and load an
 * interstitial, and it also sets a six-second timer. The interstitial load callback, the timer and
 * a resume after a pause all lead to onLoadFinished, which opens MainActivity and finishes this
 * screen unless the activity is paused.
 */
package br.kms.plantaofacil.activity;

import app.core.InterstitialAds;
import app.core.MetaAdsInitializer;
import app.res.AppSetup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import br.kms.plantaofacil.PlantaoFacilApplication;
import br.kms.plantaofacil.R;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MyRouterScreen extends AppCompatActivity implements InterstitialAds.InterstitialLoadListener {

    private final String logTag = "GDPR";
    /**
     * Set by the first initAds call. initAds can be reached both from requestConsent and from the
     * consent form callback, and getAndSet lets only one of them run the setup.
     */
    private final AtomicBoolean adsStarted = new AtomicBoolean(false);
    /**
     * True between onPause and the next onResume. While it is set, onLoadFinished does not
     * navigate, so the switch to MainActivity is left to onResume.
     */
    boolean paused = false;

    private void initAds() {
        if (adsStarted.getAndSet(true)) {
            return;
        }

        // MobileAds.initialize runs on a separate thread so the rest of this setup does not wait
        // for it; its completion callback is empty.
        new Thread(this::initMobileAds).start();

        // These IDs are registered as test devices, and ad content is limited to the G rating, for
        // every later ad request.
        List<String> deviceIds = Arrays.asList("FA5CE9436EE2172A353225B561B79A88", "5CF64406DCAECC28F473E05D885EA2AF");
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(deviceIds)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                .build());

        MetaAdsInitializer.initialize(getApplicationContext());
        // This screen is the load listener, so a finished interstitial load calls onLoadFinished.
        InterstitialAds.loadAd(getApplicationContext(), this);
    }

    private static void onMobileAdsInitialized(InitializationStatus initializationStatus) {
    }

    private void initMobileAds() {
        MobileAds.initialize(getApplicationContext(), initializationStatus -> onMobileAdsInitialized(initializationStatus));
    }


    /**
     * Runs when the consent form is dismissed or was not needed. A form error is only logged, and
     * ads are still started if the updated consent allows requests.
     */
    private void onConsentResult(ConsentInformation consentInformation, FormError formError) {
        if (formError != null) {
            // Consent gathering failed.
            Log.w(logTag, String.format("%s: %s",
                    formError.getErrorCode(),
                    formError.getMessage()));
        }

        // Consent has been gathered.
        if (consentInformation.canRequestAds()) {
            initAds();
        }
    }

    private void showConsentForm(ConsentInformation consentInformation) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(@Nullable FormError formError) {
                        onConsentResult(consentInformation, formError);
                    }
                }
        );
    }

    private void onConsentError(FormError formError) {
        // Handle the error.
        Log.w(logTag, String.format("%s: %s",
                formError.getErrorCode(),
                formError.getMessage()));
    }

    /**
     * With no application instance this returns true. Otherwise it returns the repository's gold
     * subscriber flag, and onCreate skips consent and ads whenever the result is true.
     */
    public boolean canShowAds() {
        if (PlantaoFacilApplication.getInstance() == null) {
            return true;
        }

        return PlantaoFacilApplication.getInstance().services.repository.isGoldSubscriber();
    }

    public void requestConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        showConsentForm(consentInformation);
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Handle the error.
                        onConsentError(formError);
                    }
                });

        // Checked right after the asynchronous update is requested, so consent stored by an
        // earlier run can start ads without waiting for the callbacks.
        if (consentInformation.canRequestAds()) {
            initAds();
        }
    }

    @Override
    public void onLoadFinished() {
        // Each unpaused call starts MainActivity and finishes this screen.
        if (!paused) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            // close this activity
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppSetup.apply(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router);

        if (canShowAds()) {
            onLoadFinished();
        } else {
            requestConsent();
            // Fallback: after 6000 ms the screen moves on whether or not the interstitial has
            // loaded.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadFinished();
                }
            }, 6000);
        }
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Navigation is retried only when a pause happened, so the first resume after onCreate
        // does nothing here.
        if (paused) {
            paused = false;
            onLoadFinished();
        }
    }
}
