package com.fenvolia.taskerm.keyboard;

import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

/**
 * Stand-in for the app's own keyboard (an input method the Keyboard action switches to): it has no
 * keys of its own, only types what the action sends into the focused text field.
 */
public final class KeyboardService extends InputMethodService {
    private static volatile KeyboardService running;

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public void onDestroy() {
        running = null;
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        TextView view = new TextView(this);
        view.setText("Typing...");
        return view;
    }

    /**
     * The keyboard once it runs with a text field to type into; null when it doesn't within the
     * time.
     */
    static KeyboardService await(long timeoutMs) {
        long end = SystemClock.elapsedRealtime() + timeoutMs;
        while (SystemClock.elapsedRealtime() < end) {
            KeyboardService keyboard = running;
            if (keyboard != null && keyboard.getCurrentInputConnection() != null) {
                return keyboard;
            }
            SystemClock.sleep(100);
        }
        return null;
    }

    /**
     * False when there is no text field to type into.
     */
    boolean type(String line) {
        InputConnection connection = getCurrentInputConnection();
        if (connection == null) {
            return false;
        }
        int key = KeyEvent.keyCodeFromString(line.trim());
        if (line.trim().startsWith("KEYCODE_") && key != KeyEvent.KEYCODE_UNKNOWN) {
            return connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)) && connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        return connection.commitText(line, 1);
    }
}
