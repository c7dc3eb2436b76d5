package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Play services' signed-in Google account; only its e-mail is known.
 */
public final class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return this.email;
    }
}
