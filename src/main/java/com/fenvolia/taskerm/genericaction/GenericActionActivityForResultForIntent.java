/*
 * Wraps any intent as a parcelable action. It keeps the base class's handling: a non-OK result
 * becomes the "Cancelled" error, and on OK the returned intent, which may be null, is the success
 * value.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Starts the given intent for a result; the returned intent is the result value.
 */
public final class GenericActionActivityForResultForIntent extends GenericActionActivityForResult {
    private final Intent intent;

    public GenericActionActivityForResultForIntent(Intent intent) {
        super("GenericActionActivityForResultForIntent");
        this.intent = intent;
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        // The same intent object is started each time execute runs.
        return Single.just(this.intent);
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // The Intent is read with its own class loader, mirroring writeParcelable in
            // writeToParcel.
            return new GenericActionActivityForResultForIntent((Intent) in.readParcelable(Intent.class.getClassLoader()));
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityForResultForIntent[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.intent, flags);
    }
}
