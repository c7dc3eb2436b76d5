/*
 * Runs in a service and resets process-wide helper data: AppSelect is reset, then RootChecker and
 * ResourceUtil are re-initialised with the service context. It always returns success with a null
 * value. The parcel form is a single marker int.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import selvevio.yamus.autoplay.clone.AppSelect;
import selvevio.yamus.autoplay.clone.Log;
import selvevio.yamus.autoplay.clone.ResourceUtil;
import selvevio.yamus.autoplay.clone.RootChecker;

import android.app.Service;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ResultFactory;

public final class GenericActionPackageReinit extends GenericActionService {
    public GenericActionPackageReinit() {
        super("GenericActionPackageReinit");
    }

    @Override
    public Single<ActionResult> execute(Service context) {
        // The id from getId tags the log line.
        Log.debug(getId(), "reinit static data");
        // These calls run synchronously inside execute, before the Single is built. An exception
        // from any of them is thrown to the caller instead of becoming an error result, and the
        // steps after it are skipped.
        AppSelect.reset();
        RootChecker.reinit(context);
        ResourceUtil.reinit(context);
        return Single.just(ResultFactory.successResult(null));
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // A non-zero marker gives a new instance; zero gives null.
            return (in.readInt() != 0) ? new GenericActionPackageReinit() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionPackageReinit[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Always writes 1, the marker createFromParcel expects.
        parcel.writeInt(1);
    }
}
