package com.fenvolia.taskerm.google.drive;

import android.app.Activity;

import com.fenvolia.taskerm.dialog.DialogsKt;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

import io.reactivex.Single;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.Settings;

/**
 * Signs in to the Google account the Drive client works for.
 */
public final class GoogleDriveSignIn {
    private GoogleDriveSignIn() {
    }

    /**
     * The signed-in account; when there is none the user is asked for it, unless silent, which then
     * fails with "sign in required".
     */
    public static Single<GoogleSignInAccount> signIn(Activity activity, boolean silent) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) return Single.just(account);
        if (silent) return Single.error(new ApiException(4, "Sign in required"));
        return DialogsKt.showTextInput(activity, R.string.dt_google_sign_in, null, true, activity.getString(R.string.dc_google_account)).flatMap(result -> {
            String email = result.getText();
            if (!result.isPositive() || email == null || email.trim().length() == 0) {
                return Single.error(new ApiException(16, "Sign in cancelled"));
            }
            return Single.just(GoogleSignIn.signIn(activity, email.trim()));
        });
    }

    /**
     * Picks the account for the Drive backups; a cancel runs onCancel.
     */
    public static void chooseAccount(Activity activity, Function0<Unit> onCancel) {
        signIn(activity, false).subscribe(account -> Settings.setGoogleDriveAccount(activity, account.getEmail()), error -> onCancel.invoke());
    }
}
