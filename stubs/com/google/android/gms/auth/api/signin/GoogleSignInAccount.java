package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for Google sign-in's GoogleSignInAccount (play-services-auth cannot sign in on these
 * machines): the account a sign-in result brought, with the scopes granted to it.
 */
public class GoogleSignInAccount {

    private static final String ACCOUNT_TYPE = "com.google";

    private final String email;
    private final String displayName;
    private final String photoUrl;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String email, String displayName, String photoUrl, Set<Scope> grantedScopes) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.grantedScopes = Collections.unmodifiableSet(grantedScopes);
    }

    public Account getAccount() {
        return new Account(email, ACCOUNT_TYPE);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl != null ? Uri.parse(photoUrl) : null;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
