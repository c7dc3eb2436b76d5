/*
 * Opens the notification access settings screen and, after the user returns, succeeds only if
 * notification access is enabled. getIntentToStartForResult provides the fixed settings intent,
 * and checkResultSpecific checks the access state. The parcel form is one marker int.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import selvevio.yamus.autoplay.clone.AccessSettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.functions.Function0;

import com.fenvolia.taskerm.util.ActionResult;

public final class GenericActionActivityRequestNotificationAccess extends GenericActionActivityForResult {
    public GenericActionActivityRequestNotificationAccess() {
        super("GenericActionActivityRequestNotificationAccess");
    }

    @Override
    protected ActionResult checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        // The result code and data are ignored, and the current access state is the only test. Any
        // way the user leaves the screen is judged the same.
        return getSimpleResultErrorIf(!AccessSettings.isNotificationAccessEnabled(activity), (Function0<String>) () -> "Notification access not granted");
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        return Single.just(AccessSettings.getNotificationSettingsIntent());
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            Object creator = GenericActionActivityRequestNotificationAccess.CREATOR;
            // A non-zero marker gives a new instance; zero gives null.
            return (in.readInt() != 0) ? new GenericActionActivityRequestNotificationAccess() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityRequestNotificationAccess[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Always writes 1, the value createFromParcel treats as present.
        parcel.writeInt(1);
    }
}
