package com.fenvolia.taskerm.plugin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import selvevio.yamus.autoplay.clone.R;

/**
 * The app's notification channels that screens look at before anything may have been posted on
 * them.
 */
public final class NotificationChannelHelper {
    // The unimportant notifications, which the user is asked to turn off.
    public static final String QUICK = "quick";

    private NotificationChannelHelper() {
    }

    /**
     * Makes the channels, or refreshes their names in the current language.
     */
    public static void update(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(QUICK, context.getString(R.string.channel_quick),
                NotificationManager.IMPORTANCE_LOW));
    }
}
