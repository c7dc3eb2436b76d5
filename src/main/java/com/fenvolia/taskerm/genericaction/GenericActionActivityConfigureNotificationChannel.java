/*
 * Opens this app's settings page for one notification channel and, once the user returns, compares
 * the channel's state with the wanted one; the result code is not looked at. The channel id and
 * the wanted state are written to the parcel so the action can be rebuilt from it.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.fenvolia.taskerm.util.ActionResult;

/**
 * Opens the settings of one of the app's notification channels so the user can turn it on or off;
 * succeeds when the channel ends up in the wanted state.
 */
public final class GenericActionActivityConfigureNotificationChannel extends GenericActionActivityForResult {
    private final String channelId;
    private final boolean enabled;

    public GenericActionActivityConfigureNotificationChannel(String channelId, boolean enabled) {
        super("GenericActionActivityConfigureNotificationChannel");
        this.channelId = channelId;
        this.enabled = enabled;
    }

    /**
     * Opens the channel's settings for the user to turn it on; Settings reads the state itself
     * afterwards.
     */
    public GenericActionActivityConfigureNotificationChannel(String channelId) {
        this(channelId, true);
    }

    @Override
    protected ActionResult checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        // A missing channel counts as disabled, and so does importance NONE, which means the
        // channel is blocked. Example: enabled true and importance NONE give isEnabled false, so
        // the result is the "not enabled" error.
        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannel(this.channelId);
        boolean isEnabled = channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        // Always a success or an error, never null, so the base class's getResult is not reached.
        return getSimpleResultErrorIf(isEnabled != this.enabled, () -> "Notification channel " + this.channelId + " not " + (this.enabled ? "enabled" : "disabled"));
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        return Single.just(new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName())
                .putExtra(Settings.EXTRA_CHANNEL_ID, this.channelId));
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the string is read before the int,
            // matching the order in writeToParcel.
            return new GenericActionActivityConfigureNotificationChannel(in.readString(), in.readInt() != 0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityConfigureNotificationChannel[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.channelId);
        parcel.writeInt(this.enabled ? 1 : 0);
    }
}
