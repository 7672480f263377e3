package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Google sign-in's GoogleSignIn (play-services-auth cannot sign in on these machines).
 * The sign-in Intent carries the requested scopes in EXTRA_SCOPES. The sign-in result is an Intent
 * whose extras carry the account (EXTRA_EMAIL, EXTRA_DISPLAY_NAME, optionally EXTRA_PHOTO_URL) and
 * the granted scopes (EXTRA_SCOPES, e.g. the sign-in Intent's own extras). That account is kept
 * locally in SharedPreferences (scopes granted earlier to the same account are kept too) until
 * signOut.
 */
public final class GoogleSignIn {

    public static final String EXTRA_SCOPES = "com.google.android.gms.auth.api.signin.SCOPES";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.DISPLAY_NAME";
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.api.signin.PHOTO_URL";

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static final String PREFS = "google_sign_in";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_PHOTO_URL = "photo_url";
    private static final String KEY_SCOPES = "scopes";

    /**
     * getSignedInAccountFromIntent gets no Context, so the application context seen by the other
     * calls is kept for it.
     */
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences prefs = prefs(appContext);
        String email = prefs.getString(KEY_EMAIL, null);
        if (email == null) {
            return null;
        }
        Set<Scope> scopes = new LinkedHashSet<>();
        for (String uri : prefs.getStringSet(KEY_SCOPES, new HashSet<>())) {
            scopes.add(new Scope(uri));
        }
        return new GoogleSignInAccount(email, prefs.getString(KEY_DISPLAY_NAME, null),
                prefs.getString(KEY_PHOTO_URL, null), scopes);
    }

    /**
     * Succeeds with the account the result carries and keeps it; fails when the result carries
     * none (a cancelled sign-in).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data != null ? data.getStringExtra(EXTRA_EMAIL) : null;
        if (email == null || appContext == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        Set<Scope> scopes = new LinkedHashSet<>();
        ArrayList<String> granted = data.getStringArrayListExtra(EXTRA_SCOPES);
        if (granted != null) {
            for (String uri : granted) {
                scopes.add(new Scope(uri));
            }
        }
        GoogleSignInAccount previous = getLastSignedInAccount(appContext);
        if (previous != null && email.equals(previous.getEmail())) {
            scopes.addAll(previous.getGrantedScopes());
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email,
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_PHOTO_URL), scopes);

        Set<String> uris = new LinkedHashSet<>();
        for (Scope scope : scopes) {
            uris.add(scope.getScopeUri());
        }
        prefs(appContext).edit()
                .putString(KEY_EMAIL, email)
                .putString(KEY_DISPLAY_NAME, account.getDisplayName())
                .putString(KEY_PHOTO_URL, data.getStringExtra(EXTRA_PHOTO_URL))
                .putStringSet(KEY_SCOPES, uris)
                .apply();
        return Tasks.forResult(account);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) {
            return false;
        }
        for (Scope scope : scopes) {
            if (!account.getGrantedScopes().contains(scope)) {
                return false;
            }
        }
        return true;
    }

    static void forget(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
