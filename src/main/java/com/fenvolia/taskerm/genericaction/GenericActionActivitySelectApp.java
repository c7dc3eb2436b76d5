/*
 * Launches the app picker built by AppSelect.createIntent and turns its answer into a result
 * carrying one package name. getIntentToStartForResult supplies the picker intent. getResult reads
 * the returned bundle through AppArgs and keeps only the first entry. The class keeps no state, so
 * it parcels as a single marker int.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import selvevio.yamus.autoplay.clone.AppSelect;
import selvevio.yamus.autoplay.clone.AppArgs;
import selvevio.yamus.autoplay.clone.SceneBundle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorMessageResult;
import com.fenvolia.taskerm.util.Result;

public final class GenericActionActivitySelectApp extends GenericActionActivityForResult {
    public GenericActionActivitySelectApp() {
        super("GenericActionActivitySelectApp");
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        // The picker options are passed as fixed positional flags with two null arguments, so
        // every launch uses the same picker setup.
        return Single.just(AppSelect.createIntent(true, false, false, false, true, true, null, null));
    }

    @Override
    public Single<ActionResult> getResult(Context activity, Intent data) {
        // The picker returns its selection as a bundle under the "ssc" extra, which is read
        // through SceneBundle.
        AppArgs appArgs = new AppArgs(new SceneBundle(data.getBundleExtra("ssc")));
        // An empty selection gives a null name. When several apps come back, only the first is
        // used.
        String packageName = appArgs.getCount() == 0 ? null : appArgs.getFirst();
        // Both a null and an empty name count as failure. For example, a selection of zero apps
        // gives null here, so success is false.
        boolean success = !(packageName == null || packageName.length() == 0);
        // The Result holds the success flag, the package name and the error message that applies
        // when the flag is false.
        return Single.just(new Result(success, packageName, new ErrorMessageResult("Couldn't get app")));
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            Object creator = GenericActionActivitySelectApp.CREATOR;
            // A non-zero marker gives a new instance; zero gives null.
            return (in.readInt() != 0) ? new GenericActionActivitySelectApp() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivitySelectApp[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Always writes 1, the marker createFromParcel checks.
        parcel.writeInt(1);
    }
}
