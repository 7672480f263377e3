package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for play-services-auth's GooglePlayServicesAvailabilityException (named by the real
 * GoogleAccountCredential). The stand-in never throws it.
 */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
