package com.google.android.gms.auth;

/**
 * Stand-in for play-services-auth's GoogleAuthException, thrown by the GoogleAuthUtil stand-in.
 */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
