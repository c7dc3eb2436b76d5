/*
 * Builds intents for Android system settings screens, which callers start themselves. The overlay
 * and write-settings screens are aimed at this app's own page through a package URI. The other
 * four open the general settings list. Both has...Screen checks report API level 23 or higher.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * The Android settings screens that the main menu opens.
 */
public final class AndroidSettings {

    private AndroidSettings() {
    }

    public static boolean hasOverlayScreen() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean hasWriteSettingsScreen() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * The URI is "package:" followed by the context's package name. The per-app permission screens
     * read it to open directly on this app rather than on a list of apps.
     */
    private static Intent forThisApp(String action, Context context) {
        return new Intent(action, Uri.parse("package:" + context.getPackageName()));
    }

    public static Intent usageStatsIntent(Context context) {
        return new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
    }

    public static Intent overlayIntent(Context context) {
        return forThisApp(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, context);
    }

    public static Intent notificationListenerIntent(Context context) {
        return new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
    }

    public static Intent dndAccessIntent(Context context) {
        return new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
    }

    public static Intent writeSettingsIntent(Context context) {
        return forThisApp(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, context);
    }

    public static Intent assistantIntent(Context context) {
        return new Intent(android.provider.Settings.ACTION_VOICE_INPUT_SETTINGS);
    }
}
