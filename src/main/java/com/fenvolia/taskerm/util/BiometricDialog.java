package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.Storage;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

/**
 * Asks the user to authenticate with the fingerprint (or other biometric) prompt of Android 9+.
 */
public final class BiometricDialog {
    private BiometricDialog() {
    }

    /**
     * Success when the user authenticated; an error result (with the reason) when the prompt was
     * cancelled or failed for good. Must be called on the main thread.
     */
    public static Single<ActionResult> authenticate(Activity activity, String title, String subtitle) {
        return new ActionBiometricDialog(activity).show(title, subtitle);
    }

    public static final class ActionBiometricDialog implements ErrorHandler, StringProvider, SuccessHandler {
        private final Activity activity;

        ActionBiometricDialog(Activity activity) {
            this.activity = activity;
        }

        final Single<ActionResult> show(String title, String subtitle) {
            SingleSubject<ActionResult> task = SingleSubject.create();
            BiometricPrompt prompt = new BiometricPrompt.Builder(this.activity).setTitle(title).setSubtitle(subtitle)
                    .setNegativeButton(getString(R.string.button_label_cancel), this.activity.getMainExecutor(), new CancelClickListener(this, task, this))
                    .build();
            prompt.authenticate(new CancellationSignal(), this.activity.getMainExecutor(), new AuthenticationCallbackImpl(this, task, this, this));
            return task;
        }

        /**
         * A retry-able problem (an unrecognised finger) is only shown; the prompt stays open.
         */
        @Override
        public void onError(SingleSubject<ActionResult> task, String message, boolean canRetry) {
            if (canRetry) {
                Storage.showMessage(this.activity, message);
            } else {
                task.onSuccess(new ErrorResult(message));
            }
        }

        @Override
        public String getString(int resId) {
            return this.activity.getString(resId);
        }

        @Override
        public void onSuccess(SingleSubject<ActionResult> task) {
            task.onSuccess(ResultFactory.successResult(null));
        }

        /**
         * Routes BiometricPrompt callbacks for one task to the error and success handlers.
         */
        static final class AuthenticationCallbackImpl extends BiometricPrompt.AuthenticationCallback {
            final ErrorHandler $handle;
            final SingleSubject<ActionResult> $task;
            final StringProvider $strings;
            final SuccessHandler $successHandler;

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // A hard error passes false. A null errString falls back to the localized "unknown".
                $handle.onError($task, errString != null ? errString.toString() : $strings.getString(R.string.word_unknown), false);
            }

            @Override
            public void onAuthenticationFailed() {
                // A rejected attempt passes true, unlike a hard error.
                $handle.onError($task, "Not Recognized", true);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                // Help messages also pass true, with a fixed fallback text when the platform gives none.
                $handle.onError($task, helpString != null ? helpString.toString() : "Something's wrong with the fingerprint sensor", true);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                $successHandler.onSuccess($task);
            }

            AuthenticationCallbackImpl(ErrorHandler $handle, SingleSubject<ActionResult> $task, StringProvider $strings, SuccessHandler $successHandler) {
                this.$handle = $handle;
                this.$task = $task;
                this.$strings = $strings;
                this.$successHandler = $successHandler;
            }
        }

        /**
         * Cancel button of the biometric dialog. It reports the localized "cancelled" word to the error
         * handler for the same task, with the flag false.
         */
        static final class CancelClickListener implements DialogInterface.OnClickListener {
            final ErrorHandler $handle;
            final SingleSubject<ActionResult> $task;
            final StringProvider $strings;

            @Override
            public final void onClick(DialogInterface dialog, int i) {
                $handle.onError($task, $strings.getString(R.string.word_cancelled), false);
            }

            CancelClickListener(ErrorHandler $handle, SingleSubject<ActionResult> $task, StringProvider $strings) {
                this.$handle = $handle;
                this.$task = $task;
                this.$strings = $strings;
            }
        }
    }

    interface ErrorHandler {
        void onError(SingleSubject<ActionResult> task, String message, boolean canRetry);
    }

    interface StringProvider {
        String getString(int resId);
    }

    interface SuccessHandler {
        void onSuccess(SingleSubject<ActionResult> task);
    }
}
