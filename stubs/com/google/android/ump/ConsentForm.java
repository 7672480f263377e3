package com.google.android.ump;

/**
 * Stand-in for Google's User Messaging Platform (UMP) ConsentForm (not served). No form is ever
 * required, so only the dismissal listener exists.
 */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
