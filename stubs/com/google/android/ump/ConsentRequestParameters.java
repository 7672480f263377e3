package com.google.android.ump;

/**
 * Stand-in for Google's User Messaging Platform (UMP) ConsentRequestParameters (not served).
 */
public class ConsentRequestParameters {

    ConsentRequestParameters() {
    }

    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
