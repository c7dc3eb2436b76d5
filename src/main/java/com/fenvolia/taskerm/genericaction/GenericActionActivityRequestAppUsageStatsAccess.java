/*
 * Opens the system list of apps with usage access and, on return, asks AppOpsManager whether this
 * app holds it; the result code plays no part. It is stateless, so the parcel carries only a 1
 * marker.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.ActionResult;

/**
 * Opens the usage access settings and checks the access on return.
 */
public final class GenericActionActivityRequestAppUsageStatsAccess extends GenericActionActivityForResult {
    public GenericActionActivityRequestAppUsageStatsAccess() {
        super("GenericActionActivityRequestAppUsageStatsAccess");
    }

    @Override
    protected ActionResult checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // checkOpNoThrow reports the mode instead of throwing; the uid and package together
        // identify this app.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName());
        // Only MODE_ALLOWED counts, so MODE_DEFAULT and MODE_IGNORED both give the error.
        return getSimpleResultErrorIf(mode != AppOpsManager.MODE_ALLOWED, () -> "Usage stats access not granted");
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        // The intent names no package, so it opens the general list rather than this app's entry.
        return Single.just(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            return (in.readInt() != 0) ? new GenericActionActivityRequestAppUsageStatsAccess() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityRequestAppUsageStatsAccess[size];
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
