/*
 * Sends the user to the screen for the system settings permission, then reports whether
 * PermissionIntents.hasSystemPermissions holds for this activity. getIntentToStartForResult builds
 * the intent for the current activity. checkResultSpecific re-checks the permission when the user
 * returns. The parcel form is a single marker int.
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

public final class GenericActionActivityRequestSystemPermissions extends GenericActionActivityForResult {
    public GenericActionActivityRequestSystemPermissions() {
        super("GenericActionActivityRequestSystemPermissions");
    }

    @Override
    protected ActionResult checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        // The outcome depends only on the permission state after returning. The request code,
        // result code and data are ignored.
        return getSimpleResultErrorIf(!PermissionIntents.hasSystemPermissions(activity), (Function0<String>) () -> "System settings permission not granted");
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        return Single.just(PermissionIntents.getSystemPermissionsIntent(activity));
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            Object creator = GenericActionActivityRequestSystemPermissions.CREATOR;
            // A non-zero marker gives a new instance; zero gives null.
            return (in.readInt() != 0) ? new GenericActionActivityRequestSystemPermissions() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityRequestSystemPermissions[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Always writes 1, matching createFromParcel.
        parcel.writeInt(1);
    }
}
