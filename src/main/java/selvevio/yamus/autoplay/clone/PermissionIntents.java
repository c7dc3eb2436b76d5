/*
 * Builds Settings intents that open this app's own overlay and write-settings permission pages. It
 * also reports whether each of the two permissions is granted.
 */
package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The system screens where the user grants the draw-over-apps and write-settings permissions.
 */
public final class PermissionIntents {
    private PermissionIntents() {
    }

    public static Intent getManageOverlayIntent(Activity activity) {
        // The "package:" URI names this app's package, so the screen opens for this app rather
        // than for all apps.
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
    }

    public static Intent getSystemPermissionsIntent(Activity activity) {
        return new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
    }

    public static boolean hasSystemPermissions(Context context) {
        return Settings.System.canWrite(context);
    }

    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
