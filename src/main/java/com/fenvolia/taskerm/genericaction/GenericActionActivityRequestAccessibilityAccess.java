/*
 * Sends the user to the accessibility settings screen given by MyAccessibilityService and, on
 * return, succeeds only if MyAccessibilityService.isRunning reports true. The result code is
 * ignored, so backing out after turning the service on still succeeds. It has no fields, so the
 * parcel holds a marker.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import selvevio.yamus.autoplay.clone.MyAccessibilityService;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.ActionResult;

/**
 * Opens the accessibility settings so the user can turn on the app's service.
 */
public final class GenericActionActivityRequestAccessibilityAccess extends GenericActionActivityForResult {
    public GenericActionActivityRequestAccessibilityAccess() {
        super("GenericActionActivityRequestAccessibilityAccess");
    }

    @Override
    protected ActionResult checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        // Overrides the base check and never returns null, so getResult is not reached and the
        // success value is null.
        return getSimpleResultErrorIf(!MyAccessibilityService.isRunning(activity), () -> "Accessibility service not enabled");
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        return Single.just(MyAccessibilityService.settingsIntent());
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // The marker written by writeToParcel is always 1, so a new instance is built.
            return (in.readInt() != 0) ? new GenericActionActivityRequestAccessibilityAccess() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityRequestAccessibilityAccess[size];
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
