package selvevio.yamus.autoplay.clone;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * The special accesses the user grants in the system settings: Do Not Disturb (notification
 * policy) access and notification (listener) access.
 */
public final class AccessSettings {
    /**
     * The notification categories a notification event can filter on.
     */
    public static final String[] noteCategories = {
            Notification.CATEGORY_ALARM, Notification.CATEGORY_CALL, Notification.CATEGORY_EMAIL, Notification.CATEGORY_ERROR,
            Notification.CATEGORY_EVENT, Notification.CATEGORY_MESSAGE, Notification.CATEGORY_PROGRESS, Notification.CATEGORY_PROMO,
            Notification.CATEGORY_RECOMMENDATION, Notification.CATEGORY_SERVICE, Notification.CATEGORY_SOCIAL, Notification.CATEGORY_STATUS,
            Notification.CATEGORY_SYSTEM, Notification.CATEGORY_TRANSPORT
    };

    private AccessSettings() {
    }

    public static boolean isDndAccessEnabled(Context context) {
        return context.getSystemService(NotificationManager.class).isNotificationPolicyAccessGranted();
    }

    public static boolean isNotificationAccessEnabled(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(context.getPackageName() + "/");
    }

    public static Intent getDndSettingsIntent() {
        return new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
    }

    public static Intent getNotificationSettingsIntent() {
        return new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
    }

    /**
     * Notification extras (title, text, ...) can be read from Android 4.4 on.
     */
    public static boolean supportsExtraArgs() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Notification categories exist from Android 5 on.
     */
    public static boolean supportsSeventhArg() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
