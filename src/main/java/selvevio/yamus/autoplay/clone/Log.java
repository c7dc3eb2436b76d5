package selvevio.yamus.autoplay.clone;

import android.content.SharedPreferences;

import java.util.Map;

/**
 * The app's log. Lines go to the system log under the app's tag; errors with an exception are also
 * kept as pending text until Main shows them to the user once (getPendingText, clearPending).
 */
public class Log {
    private static final String APP_TAG = "AutoPlay";

    private static final StringBuilder pending = new StringBuilder();

    protected Log() {
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(APP_TAG, line(tag, msg));
    }

    public static void debug(String tag, String msg, Throwable e) {
        android.util.Log.d(APP_TAG, line(tag, msg), e);
    }

    public static void verbose(String tag, String msg) {
        debug(tag, msg);
    }

    public static void exception(String tag, String msg, Throwable e) {
        error(tag, msg, e);
    }

    public static void logError(String tag, String msg, Throwable e) {
        error(tag, msg, e);
    }

    public static void e(String tag, String msg, Throwable e) {
        error(tag, msg, e);
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(APP_TAG, line(tag, msg));
    }

    public static void info(String tag, String msg, Throwable e) {
        android.util.Log.i(APP_TAG, line(tag, msg), e);
    }

    public static void warn(String tag, String msg) {
        android.util.Log.w(APP_TAG, line(tag, msg));
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable e) {
        String line = line(tag, msg);
        android.util.Log.e(APP_TAG, line, e);
        // only failures with an exception wait for the user; the code logs ordinary exits as errors too
        if (e == null) {
            return;
        }
        synchronized (pending) {
            pending.append(line).append(": ").append(e).append('\n');
        }
    }

    public static String getPendingText() {
        synchronized (pending) {
            return pending.toString();
        }
    }

    public static void clearPending() {
        synchronized (pending) {
            pending.setLength(0);
        }
    }

    /**
     * Errors of the previous version are of no use to the user of the new one.
     */
    public static void onVersionChange() {
        clearPending();
    }

    public static void logSdk(int sdk) {
        info("T", "SDK " + sdk);
    }

    public static void dumpPrefs(SharedPreferences prefs) {
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            debug("Prefs", entry.getKey() + " = " + entry.getValue());
        }
    }

    private static String line(String tag, String msg) {
        return tag + ": " + msg;
    }
}
