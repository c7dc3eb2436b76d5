package com.fenvolia.taskerm.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationUtils {
    private NotificationUtils() {
    }

    /**
     * True when the channel of the unimportant ("quick") notifications is turned off.
     */
    public static boolean areUnimportantDisabled(Context context) {
        return !isChannelEnabled(context, "quick");
    }

    /**
     * False when the app's channel with that id is missing or turned off.
     */
    public static boolean isChannelEnabled(Context context, String channelId) {
        NotificationChannel channel = context.getSystemService(NotificationManager.class).getNotificationChannel(channelId);
        return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }
}
