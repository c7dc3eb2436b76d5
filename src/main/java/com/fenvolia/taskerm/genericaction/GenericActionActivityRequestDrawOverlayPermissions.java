/*
 * Sends the user to the system screen for drawing over other apps, then reports whether that
 * permission is granted. getIntentToStartForResult builds the intent for this activity through
 * PermissionIntents. checkResultSpecific judges the outcome from the permission state alone. The
 * class keeps no state, so it parcels as one marker int.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import selvevio.yamus.autoplay.clone.PermissionIntents;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.functions.Function0;

import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.PermissionArgs;

public final class GenericActionActivityRequestDrawOverlayPermissions extends GenericActionActivityForResult {
    public GenericActionActivityRequestDrawOverlayPermissions() {
        super("GenericActionActivityRequestDrawOverlayPermissions");
    }

    @Override
    protected ActionResult checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        // The outcome comes only from re-checking the permission, not from the result code or
        // data. A user who grants it and leaves with the back key still gets success.
        return getSimpleResultErrorIf(!PermissionArgs.drawOverlay(activity).isGranted(), (Function0<String>) () -> "Draw over other apps permission not granted");
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        return Single.just(PermissionIntents.getManageOverlayIntent(activity));
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            Object creator = GenericActionActivityRequestDrawOverlayPermissions.CREATOR;
            // A non-zero marker gives a new instance; zero gives null.
            return (in.readInt() != 0) ? new GenericActionActivityRequestDrawOverlayPermissions() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityRequestDrawOverlayPermissions[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Always writes 1, matching the marker read in createFromParcel.
        parcel.writeInt(1);
    }
}
