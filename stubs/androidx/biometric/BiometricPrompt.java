package androidx.biometric;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import java.util.concurrent.Executor;

/**
 * Stand-in for the AndroidX biometric prompt, which shows the system's fingerprint (biometric) or
 * device credential (PIN, pattern, password) screen. Neither can be had here, so it shows a dialog
 * that asks for the enrolled fingerprint or the device credential as text: the ones set with
 * enroll and setDeviceCredential (in the stand-in's own preferences), like a sensor that knows one
 * finger. As the system does, it locks out after five failed tries. The real one takes a
 * FragmentActivity; this one takes any Activity.
 */
public class BiometricPrompt {
    public static final int ERROR_CANCELED = 5;
    public static final int ERROR_LOCKOUT = 7;
    public static final int ERROR_USER_CANCELED = 10;
    public static final int ERROR_NO_BIOMETRICS = 11;
    public static final int ERROR_NEGATIVE_BUTTON = 13;
    public static final int ERROR_NO_DEVICE_CREDENTIAL = 14;
    public static final int AUTHENTICATION_RESULT_TYPE_DEVICE_CREDENTIAL = 1;
    public static final int AUTHENTICATION_RESULT_TYPE_BIOMETRIC = 2;
    private static final int MAX_FAILURES = 5;
    private final Activity activity;
    private final Executor executor;
    private final AuthenticationCallback callback;
    private AlertDialog dialog;
    private boolean ended;

    public BiometricPrompt(Activity activity, Executor executor, AuthenticationCallback callback) {
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("biometricPromptStandIn", Context.MODE_PRIVATE);
    }

    /**
     * Enrols the one fingerprint the stand-in sensor knows (null: none).
     */
    public static void enroll(Context context, String fingerprint) {
        prefs(context).edit().putString("fingerprint", fingerprint).apply();
    }

    /**
     * Sets the device's PIN or password (null: no secure lock screen).
     */
    public static void setDeviceCredential(Context context, String credential) {
        prefs(context).edit().putString("credential", credential).apply();
    }

    public void authenticate(PromptInfo info) {
        this.activity.runOnUiThread(() -> show(info));
    }

    public void cancelAuthentication() {
        this.activity.runOnUiThread(() -> fail(ERROR_CANCELED, "Cancelled"));
    }

    private void show(PromptInfo info) {
        SharedPreferences prefs = prefs(this.activity);
        String fingerprint = (info.authenticators & BiometricManager.Authenticators.BIOMETRIC_WEAK) != 0 ? prefs.getString("fingerprint", null) : null;
        String credential = (info.authenticators & BiometricManager.Authenticators.DEVICE_CREDENTIAL) != 0 ? prefs.getString("credential", null) : null;
        if (fingerprint == null && credential == null) {
            boolean biometric = (info.authenticators & BiometricManager.Authenticators.BIOMETRIC_WEAK) != 0;
            fail(biometric ? ERROR_NO_BIOMETRICS : ERROR_NO_DEVICE_CREDENTIAL, biometric ? "No fingerprints enrolled" : "No device credential set");
            return;
        }
        EditText input = new EditText(this.activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setHint(fingerprint != null ? "Fingerprint" : "PIN or password");
        CharSequence message = info.subtitle != null ? info.subtitle + (info.description != null ? "\n" + info.description : "") : info.description;
        this.dialog = new AlertDialog.Builder(this.activity)
                .setTitle(info.title)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(info.negativeButtonText != null ? info.negativeButtonText : this.activity.getString(android.R.string.cancel),
                        (d, which) -> fail(ERROR_NEGATIVE_BUTTON, info.negativeButtonText != null ? info.negativeButtonText.toString() : "Cancelled"))
                .setOnCancelListener(d -> fail(ERROR_USER_CANCELED, "Cancelled"))
                .create();
        int[] failures = {0};
        boolean[] confirming = {false};
        this.dialog.setOnShowListener(d -> {
            Button ok = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            ok.setOnClickListener(v -> {
                String given = input.getText().toString();
                if (confirming[0]) {
                    succeed(AUTHENTICATION_RESULT_TYPE_BIOMETRIC);
                } else if (given.equals(fingerprint) && info.confirmationRequired) {
                    confirming[0] = true;
                    input.setEnabled(false);
                    ok.setText("Confirm");
                } else if (given.equals(fingerprint)) {
                    succeed(AUTHENTICATION_RESULT_TYPE_BIOMETRIC);
                } else if (given.equals(credential)) {
                    succeed(AUTHENTICATION_RESULT_TYPE_DEVICE_CREDENTIAL);
                } else {
                    input.setText("");
                    this.executor.execute(this.callback::onAuthenticationFailed);
                    if (++failures[0] >= MAX_FAILURES) {
                        fail(ERROR_LOCKOUT, "Too many attempts. Try again later.");
                    }
                }
            });
        });
        this.dialog.show();
    }

    private boolean end() {
        if (this.ended) {
            return false;
        }
        this.ended = true;
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        return true;
    }

    private void succeed(int type) {
        if (end()) {
            this.executor.execute(() -> this.callback.onAuthenticationSucceeded(new AuthenticationResult(type)));
        }
    }

    private void fail(int code, String message) {
        if (end()) {
            this.executor.execute(() -> this.callback.onAuthenticationError(code, message));
        }
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }

    public static class AuthenticationResult {
        private final int authenticationType;

        AuthenticationResult(int authenticationType) {
            this.authenticationType = authenticationType;
        }

        public int getAuthenticationType() {
            return this.authenticationType;
        }
    }

    public static class PromptInfo {
        private final CharSequence title;
        private final CharSequence subtitle;
        private final CharSequence description;
        private final CharSequence negativeButtonText;
        private final boolean confirmationRequired;
        private final int authenticators;

        PromptInfo(Builder builder) {
            this.title = builder.title;
            this.subtitle = builder.subtitle;
            this.description = builder.description;
            this.negativeButtonText = builder.negativeButtonText;
            this.confirmationRequired = builder.confirmationRequired;
            this.authenticators = builder.authenticators;
        }

        public static class Builder {
            private CharSequence title;
            private CharSequence subtitle;
            private CharSequence description;
            private CharSequence negativeButtonText;
            private boolean confirmationRequired = true;
            private int authenticators = BiometricManager.Authenticators.BIOMETRIC_WEAK;

            public Builder setTitle(CharSequence title) {
                this.title = title;
                return this;
            }

            public Builder setSubtitle(CharSequence subtitle) {
                this.subtitle = subtitle;
                return this;
            }

            public Builder setDescription(CharSequence description) {
                this.description = description;
                return this;
            }

            public Builder setNegativeButtonText(CharSequence text) {
                this.negativeButtonText = text;
                return this;
            }

            public Builder setConfirmationRequired(boolean required) {
                this.confirmationRequired = required;
                return this;
            }

            public Builder setAllowedAuthenticators(int authenticators) {
                this.authenticators = authenticators;
                return this;
            }

            public PromptInfo build() {
                return new PromptInfo(this);
            }
        }
    }
}
