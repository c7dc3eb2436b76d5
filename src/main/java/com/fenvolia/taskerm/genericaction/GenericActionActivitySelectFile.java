/*
 * Starts the app's FileSelect screen in file mode at the external storage root and reads the
 * chosen path from the returned intent. The base class turns a non-OK result into "Cancelled"
 * before getResult runs. selectFile turns either error into a failed Single, so callers get a
 * plain path.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import selvevio.yamus.autoplay.clone.FileSelect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.ResultFactory;

/**
 * Lets the user pick a file with the app's file selector; the result value is its path.
 */
public final class GenericActionActivitySelectFile extends GenericActionActivityForResult {
    public GenericActionActivitySelectFile() {
        super("GenericActionActivitySelectFile");
    }

    /**
     * The picked path; cancelling ends in an error.
     */
    public static Single<String> selectFile(Context context) {
        // A success's value is the String put there by getResult; any error result becomes a
        // RuntimeException.
        return new GenericActionActivitySelectFile().run(context).flatMap(result -> result.isSuccess()
                ? Single.just((String) ((Result) result).getValue())
                : Single.error(new RuntimeException("No file selected")));
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        return Single.just(FileSelect.createIntent(null, Environment.getExternalStorageDirectory().toString(), FileSelect.Mode.File, null, false, false));
    }

    @Override
    public Single<ActionResult> getResult(Context context, Intent data) {
        // Reached only on RESULT_OK; an OK reply with no data or no "path" extra still counts as
        // no selection.
        String path = data != null ? data.getStringExtra("path") : null;
        return Single.just(path != null ? ResultFactory.successResult(path) : ResultFactory.stringErrorResult("No file selected"));
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // writeToParcel always writes 1, so a new instance is always built.
            return (in.readInt() != 0) ? new GenericActionActivitySelectFile() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivitySelectFile[size];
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
