/*
 * Runs inside the generic action activity. execute builds a BiometricPrompt whose callbacks
 * complete one SingleSubject, shows the prompt, and returns that subject with a timeout. Success
 * completes it with ImportSuccess. An error, too many failed biometric matches or the timeout
 * complete it with an ErrorResult, and the last two also cancel the prompt. The settings reach the
 * activity through the Parcel, written and read back in one fixed order.
 */
package com.fenvolia.taskerm.action.input;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.fenvolia.taskerm.genericaction.ActivityGenericAction;
import com.fenvolia.taskerm.genericaction.GenericActionActivity;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

/**
 * Shows the biometric prompt, or the device credential prompt, and succeeds when the user
 * authenticated. A biometric prompt gives up after the number of failed attempts; both give up
 * after the timeout.
 */
public final class GenericActionAuthenticationDialog extends GenericActionActivity {
    private final boolean biometric;
    private final String title;
    private final String subtitle;
    private final String description;
    private final String cancelText;
    /**
     * Counted only for biometric prompts; with 3, the third failed match ends the dialog.
     */
    private final int attempts;
    /**
     * Also appears in the fallback's message, so 10 gives "Timed out after 10 seconds".
     */
    private final int timeoutSeconds;
    private final boolean confirmationRequired;
    private final boolean deviceCredentialAllowed;

    public GenericActionAuthenticationDialog(boolean biometric, String title, String subtitle, String description, String cancelText, int attempts,
                                             int timeoutSeconds, boolean confirmationRequired, boolean deviceCredentialAllowed) {
        super("GenericActionAuthenticationDialog");
        this.biometric = biometric;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.cancelText = cancelText;
        this.attempts = attempts;
        this.timeoutSeconds = timeoutSeconds;
        this.confirmationRequired = confirmationRequired;
        this.deviceCredentialAllowed = deviceCredentialAllowed;
    }

    @Override
    public Single<ActionResult> execute(ActivityGenericAction activity) {
        SingleSubject<ActionResult> result = SingleSubject.create();
        // One-element arrays let the callback, created before the prompt exists, count failures
        // and reach the prompt to cancel it.
        int[] failures = {0};
        BiometricPrompt[] prompt = new BiometricPrompt[1];
        prompt[0] = new BiometricPrompt(activity, activity.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authenticationResult) {
                result.onSuccess(new ImportSuccess());
            }

            @Override
            public void onAuthenticationFailed() {
                // Uses a prefix increment, so with attempts at 3 the count goes 1, 2, 3 and the
                // third failure ends the dialog. Failures from a credential prompt never end it
                // here.
                if (biometric && ++failures[0] >= attempts) {
                    result.onSuccess(new ErrorResult("Not recognized after " + attempts + " attempts"));
                    // If cancelling reports an error to onAuthenticationError, that later
                    // onSuccess has no effect, because a SingleSubject keeps only its first value.
                    prompt[0].cancelAuthentication();
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence message) {
                // Any error, including the user dismissing the prompt, ends the dialog with the
                // platform's message as the error text.
                result.onSuccess(new ErrorResult(String.valueOf(message)));
            }
        });
        BiometricPrompt.PromptInfo.Builder info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(this.title != null ? this.title : DeviceInfo.getAppName(activity))
                .setDescription(this.description);
        if (this.biometric) {
            info.setSubtitle(this.subtitle)
                    .setConfirmationRequired(this.confirmationRequired)
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK | (this.deviceCredentialAllowed ? BiometricManager.Authenticators.DEVICE_CREDENTIAL : 0));
            // A negative button is set only when the device credential is not allowed, because the
            // androidx prompt rejects a negative button alongside DEVICE_CREDENTIAL and requires
            // one otherwise.
            if (!this.deviceCredentialAllowed) {
                info.setNegativeButtonText(this.cancelText != null ? this.cancelText : activity.getString(android.R.string.cancel));
            }
        } else {
            // The credential prompt gets no subtitle, negative button or confirmation flag.
            info.setAllowedAuthenticators(BiometricManager.Authenticators.DEVICE_CREDENTIAL);
        }
        prompt[0].authenticate(info.build());
        // If no callback has completed the subject within timeoutSeconds, the fallback cancels the
        // prompt and yields a timeout error instead.
        return result.timeout(this.timeoutSeconds, TimeUnit.SECONDS, Single.fromCallable(() -> {
            prompt[0].cancelAuthentication();
            return new ErrorResult("Timed out after " + this.timeoutSeconds + " seconds");
        }));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The field order here must match the read order in CREATOR, and booleans are stored as
        // the ints 1 or 0.
        parcel.writeInt(this.biometric ? 1 : 0);
        parcel.writeString(this.title);
        parcel.writeString(this.subtitle);
        parcel.writeString(this.description);
        parcel.writeString(this.cancelText);
        parcel.writeInt(this.attempts);
        parcel.writeInt(this.timeoutSeconds);
        parcel.writeInt(this.confirmationRequired ? 1 : 0);
        parcel.writeInt(this.deviceCredentialAllowed ? 1 : 0);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            // Reads in the order the fields were written: the flag, four strings, attempts,
            // timeout, then the two flags.
            return new GenericActionAuthenticationDialog(parcel.readInt() != 0, parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readInt(), parcel.readInt(), parcel.readInt() != 0, parcel.readInt() != 0);
        }

        @Override
        public Object[] newArray(int size) {
            return new GenericActionAuthenticationDialog[size];
        }
    };
}
