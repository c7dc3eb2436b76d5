package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Google sign-in: there are no Google accounts here, so signing in just remembers the
 * account (e-mail) the user gave, on this device.
 */
public final class GoogleSignIn {
    private static final String KEY = "account";

    private GoogleSignIn() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("googleSignIn", Context.MODE_PRIVATE);
    }

    /**
     * The signed-in account, or null.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = prefs(context).getString(KEY, null);
        return email != null ? new GoogleSignInAccount(email) : null;
    }

    public static GoogleSignInAccount signIn(Context context, String email) {
        prefs(context).edit().putString(KEY, email).apply();
        return new GoogleSignInAccount(email);
    }
}
