/*
 * Types text into the focused field through the app's KeyboardService. The Single returned by send
 * first makes that keyboard the default input method, adding it to the enabled list if needed. It
 * then waits for the service, types each line with a pause between lines, and in a finally block
 * puts the previous default back when restoreKeyboard is set. Any exception, such as a refused
 * Settings.Secure write, ends the Single with an error.
 */
package com.fenvolia.taskerm.keyboard;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import com.fenvolia.taskerm.action.input.OutputKeyboard;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ResultFactory;

import java.util.Arrays;

import io.reactivex.Single;

/**
 * Types into the focused text field through the app's own keyboard: it switches the input method
 * to it (a secure setting), types each line of the input, and switches back unless told not to.
 */
public final class KeyboardInputSenders {
    public static final Companion companion = new Companion();
    /**
     * Passed to KeyboardService.await; a null return fails the action.
     */
    private static final long KEYBOARD_WAIT_MS = 5000;
    /**
     * Milliseconds slept between lines when timeBetweenInputs is null.
     */
    private static final int DEFAULT_TIME_BETWEEN = 500;

    private KeyboardInputSenders() {
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * A line that is a key name (KEYCODE_ENTER, ...) presses that key; any other line is typed
         * as text. The previous input method is the output.
         */
        public final Single<ActionResult> send(Context context, String input, Integer timeBetweenInputs, boolean restoreKeyboard) {
            // fromCallable defers all of this until subscription, so no setting changes before the
            // Single is subscribed.
            return Single.fromCallable(() -> {
                if (input == null) {
                    return new ErrorResult("Nothing to type");
                }
                ContentResolver resolver = context.getContentResolver();
                String previous = Settings.Secure.getString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD);
                String ours = new ComponentName(context, KeyboardService.class).flattenToShortString();
                try {
                    // When ours is already the default nothing is written, and the finally block
                    // restores nothing because previous equals ours.
                    if (!ours.equals(previous)) {
                        String enabled = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_INPUT_METHODS);
                        // ENABLED_INPUT_METHODS is colon-separated; an empty list becomes just
                        // ours, and otherwise ours is appended once, turning "a/.X" into "a/.X:"
                        // plus ours, before it is made the default.
                        if (enabled == null || enabled.length() == 0) {
                            Settings.Secure.putString(resolver, Settings.Secure.ENABLED_INPUT_METHODS, ours);
                        } else if (!Arrays.asList(enabled.split(":")).contains(ours)) {
                            Settings.Secure.putString(resolver, Settings.Secure.ENABLED_INPUT_METHODS, enabled + ":" + ours);
                        }
                        Settings.Secure.putString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD, ours);
                    }
                    KeyboardService keyboard = KeyboardService.await(KEYBOARD_WAIT_MS);
                    if (keyboard == null) {
                        return new ErrorResult("The keyboard didn't come up: is a text field focused?");
                    }
                    // String.split drops trailing empty strings, so a trailing newline adds no
                    // line; three lines mean two pauses.
                    String[] lines = input.split("\n");
                    for (int i = 0; i < lines.length; i++) {
                        if (i > 0) {
                            SystemClock.sleep(timeBetweenInputs != null ? timeBetweenInputs : DEFAULT_TIME_BETWEEN);
                        }
                        if (!keyboard.type(lines[i])) {
                            return new ErrorResult("The text field went away while typing");
                        }
                    }
                    // The previous input method, possibly null, is the output.
                    return ResultFactory.successResult(new OutputKeyboard(previous));
                } finally {
                    // The finally block runs after every return, including the error results, and
                    // after exceptions, so a failed send still restores a non-null previous
                    // keyboard that differs from ours.
                    if (restoreKeyboard && previous != null && !previous.equals(ours)) {
                        Settings.Secure.putString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD, previous);
                    }
                }
            });
        }
    }
}
