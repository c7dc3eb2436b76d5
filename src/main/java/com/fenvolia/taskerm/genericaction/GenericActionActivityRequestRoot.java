/*
 * Checks whether root can be obtained, through RootChecker.canRoot, and wraps the answer as an
 * action result. No screen is launched. The class keeps no fields and parcels as one marker int.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import selvevio.yamus.autoplay.clone.RootChecker;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ResultFactory;

public final class GenericActionActivityRequestRoot extends GenericActionActivity {
    public GenericActionActivityRequestRoot() {
        super("GenericActionActivityRequestRootAccess");
    }

    @Override
    public Single<ActionResult> execute(ActivityGenericAction context) {
        // Whatever canRoot emits becomes the value of a success result, so a negative answer is
        // still a success carrying that value. An error from the check is turned into an
        // ErrorResult, so the returned Single does not fail.
        return RootChecker.canRoot(context)
                .<ActionResult>map(canRoot -> ResultFactory.successResult(canRoot))
                .onErrorReturn(error -> new ErrorResult(error));
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // A non-zero marker gives a new instance; zero gives null.
            return (in.readInt() != 0) ? new GenericActionActivityRequestRoot() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityRequestRoot[size];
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
