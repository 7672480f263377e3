package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

/**
 * Stand-in for Google sign-in's GoogleSignInClient (play-services-auth cannot sign in on these
 * machines). See GoogleSignIn for the sign-in Intent and its result.
 */
public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * An Intent for the sign-in screen, carrying the requested scopes in GoogleSignIn.EXTRA_SCOPES.
     */
    public Intent getSignInIntent() {
        ArrayList<String> uris = new ArrayList<>();
        for (Scope scope : options.scopes) {
            uris.add(scope.getScopeUri());
        }
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, uris);
    }

    /**
     * Forgets the kept account.
     */
    public Task<Void> signOut() {
        GoogleSignIn.forget(context);
        return Tasks.forResult(null);
    }

    /**
     * Succeeds with the kept account when it has the requested scopes; fails otherwise.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null
                && GoogleSignIn.hasPermissions(account, options.scopes.toArray(new Scope[0]))) {
            return Tasks.forResult(account);
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
