package com.fenvolia.taskerm.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import com.fenvolia.taskerm.google.drive.GoogleDriveSignIn;

import io.reactivex.Single;

/**
 * Stand-in for the sign-in of the online data-share service: it uses the same (stand-in) Google
 * account as the Drive client.
 */
public final class SignInProvider {
    private SignInProvider() {
    }

    public static boolean isSignedIn(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    /**
     * True when signed in afterwards; a refused or cancelled sign-in is false.
     */
    public static Single<Boolean> signIn(Activity activity, boolean silent) {
        return GoogleDriveSignIn.signIn(activity, silent).map(account -> true).onErrorReturnItem(false);
    }
}
