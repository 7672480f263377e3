package com.google.android.gms.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for play-services-auth's GoogleAuthUtil, the token call of the real
 * GoogleAccountCredential: hands out a local token for the account the sign-in stand-in keeps, when
 * that account has granted the scopes ("oauth2:" + space-separated scope URIs). A token stays the
 * same until clearToken.
 */
public final class GoogleAuthUtil {

    private static final String PREFS = "google_auth_tokens";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || accountName == null || !accountName.equals(account.getEmail())) {
            throw new GoogleAuthException("BadUsername");
        }
        String uris = scope.startsWith("oauth2:") ? scope.substring("oauth2:".length()) : scope;
        for (String uri : uris.trim().split("\\s+")) {
            if (!uri.isEmpty() && !GoogleSignIn.hasPermissions(account, new Scope(uri))) {
                throw new UserRecoverableAuthException("NeedPermission", null);
            }
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = accountName + " " + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            // Makes a random local token and keeps it per account and scope string. The library
            // gets a real OAuth token from Google.
            token = "local-" + UUID.randomUUID();
            prefs.edit().putString(key, token).apply();
        }
        return token;
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Drops every stored key that holds this token, so the next getToken for that account and
        // scope makes a new one.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue().equals(token)) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }
}
