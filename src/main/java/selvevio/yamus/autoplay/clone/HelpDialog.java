package selvevio.yamus.autoplay.clone;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Plain help and information dialogs with an OK button.
 */
public final class HelpDialog {
    /**
     * State preference where HTMLView records whether the user accepted the last page that asked
     * for it.
     */
    public static final String KEY_ACCEPTED = "htmlAccepted";

    private HelpDialog() {
    }

    public static void show(Context context, int titleRes, int textRes) {
        show(context, titleRes, context.getString(textRes));
    }

    public static void show(Context context, int titleRes, String text) {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(text)
                .setPositiveButton(R.string.button_label_ok, null)
                .show();
    }

    public static boolean wasAccepted(Context context) {
        return Storage.getStatePrefs(context).getBoolean(KEY_ACCEPTED, false);
    }

    /**
     * A system service; a missing one is logged with the caller's tag and place.
     */
    public static Object getSystemService(Context context, String name, String tag, String where) {
        Object service = context.getSystemService(name);
        if (service == null) {
            Log.warn(tag, where + ": no " + name + " service");
        }
        return service;
    }
}
