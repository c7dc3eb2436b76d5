package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.R;

import android.hardware.biometrics.BiometricPrompt;

/**
 * Routes BiometricPrompt callbacks for one task to the error and success handlers.
 */
public final class BiometricDialog$ActionBiometricDialog$AuthenticationCallbackImpl extends BiometricPrompt.AuthenticationCallback {
    final BiometricDialog$ActionBiometricDialog$ErrorHandler $handle;
    final a.b.j.c_2 $task;
    final BiometricDialog$ActionBiometricDialog$StringProvider $strings;
    final BiometricDialog$ActionBiometricDialog$SuccessHandler $successHandler;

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

    BiometricDialog$ActionBiometricDialog$AuthenticationCallbackImpl(BiometricDialog$ActionBiometricDialog$ErrorHandler $handle, a.b.j.c_2 $task, BiometricDialog$ActionBiometricDialog$StringProvider $strings, BiometricDialog$ActionBiometricDialog$SuccessHandler $successHandler) {
        this.$handle = $handle;
        this.$task = $task;
        this.$strings = $strings;
        this.$successHandler = $successHandler;
    }
}
