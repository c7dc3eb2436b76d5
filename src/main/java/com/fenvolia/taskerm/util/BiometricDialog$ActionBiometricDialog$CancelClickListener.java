package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.R;

import android.content.DialogInterface;

/**
 * Cancel button of the biometric dialog. It reports the localized "cancelled" word to the error
 * handler for the same task, with the flag false.
 */
final class BiometricDialog$ActionBiometricDialog$CancelClickListener implements DialogInterface.OnClickListener {
    final BiometricDialog$ActionBiometricDialog$ErrorHandler $handle;
    final a.b.j.c_2 $task;
    final BiometricDialog$ActionBiometricDialog$StringProvider $strings;

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        $handle.onError($task, $strings.getString(R.string.word_cancelled), false);
    }

    BiometricDialog$ActionBiometricDialog$CancelClickListener(BiometricDialog$ActionBiometricDialog$ErrorHandler $handle, a.b.j.c_2 $task, BiometricDialog$ActionBiometricDialog$StringProvider $strings) {
        this.$handle = $handle;
        this.$task = $task;
        this.$strings = $strings;
    }
}
