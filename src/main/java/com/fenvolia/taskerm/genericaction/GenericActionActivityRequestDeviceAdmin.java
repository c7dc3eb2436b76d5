/*
 * Starts the admin activation request built by MyDeviceAdminReceiver and, on return, succeeds only
 * if MyDeviceAdminReceiver.isActive reports true, whatever the result code was. Nothing is stored
 * in the object, so the parcel holds a single marker int.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import selvevio.yamus.autoplay.clone.MyDeviceAdminReceiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.ActionResult;

/**
 * Asks the user to make the app a device admin.
 */
public final class GenericActionActivityRequestDeviceAdmin extends GenericActionActivityForResult {
    public GenericActionActivityRequestDeviceAdmin() {
        super("GenericActionActivityRequestDeviceAdmin");
    }

    @Override
    protected ActionResult checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        // Checking the actual state means an app that is already active succeeds even if the user
        // cancelled.
        return getSimpleResultErrorIf(!MyDeviceAdminReceiver.isActive(activity), () -> "Device admin not enabled");
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        return Single.just(MyDeviceAdminReceiver.requestIntent(activity));
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // writeToParcel always writes 1, so this path always yields a new instance.
            return (in.readInt() != 0) ? new GenericActionActivityRequestDeviceAdmin() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityRequestDeviceAdmin[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(1);
    }
}
