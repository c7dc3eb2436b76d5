/*
 * Shows the system request to exempt this app from battery optimization and judges the outcome by
 * asking PowerManager afterwards, ignoring the result code. It carries no state, so its parcel
 * holds only a marker.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.ActionResult;

/**
 * Asks the system to stop battery optimization for the app.
 */
public final class GenericActionActivityDisableBatteryOptimizations extends GenericActionActivityForResult {
    public GenericActionActivityDisableBatteryOptimizations() {
        super("GenericActionActivityDisableBatteryOptimizations");
    }

    @Override
    protected ActionResult checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        PowerManager powerManager = activity.getSystemService(PowerManager.class);
        // Only the exemption state after return counts, so cancelling while already exempt still
        // succeeds.
        return getSimpleResultErrorIf(!powerManager.isIgnoringBatteryOptimizations(activity.getPackageName()), () -> "Battery optimization still on");
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        // The request action needs the app's package as a package: URI in the intent data.
        return Single.just(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.getPackageName())));
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // writeToParcel always writes 1, so a parcel written by this class always yields a new
            // instance.
            return (in.readInt() != 0) ? new GenericActionActivityDisableBatteryOptimizations() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityDisableBatteryOptimizations[size];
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
