/*
 * Waits briefly, then asks the system to show its keyboard (input method) picker. The result
 * reflects only whether the picker could be requested.
 */
package com.fenvolia.taskerm.genericaction;

import android.os.SystemClock;
import io.reactivex.Single;

import selvevio.yamus.autoplay.clone.HelpDialog;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.inputmethod.InputMethodManager;

import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ImportSuccess;
import com.fenvolia.taskerm.util.ResultFactory;

public final class GenericActionActivityShowKeyboardSelector extends GenericActionActivity {
    public GenericActionActivityShowKeyboardSelector() {
        super("GenericActionActivityShowKeyboardSelector");
    }

    @Override
    public Single<ActionResult> execute(ActivityGenericAction context) {
        // Sleeps the calling thread for 500 ms before the picker is requested.
        SystemClock.sleep(500L);
        InputMethodManager imeManager = (InputMethodManager) HelpDialog.getSystemService(context, "input_method", "E", "exeimm");
        // If the input method service cannot be obtained, an error result is returned and no
        // picker is requested.
        if (imeManager == null) return Single.just(ResultFactory.stringErrorResult("Couldn't get input manager"));
        // The call returns at once and does not wait for the user's choice. The ImportSuccess that
        // follows therefore means the picker was requested, not that a keyboard was chosen.
        imeManager.showInputMethodPicker();
        return Single.just(new ImportSuccess());
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // A non-zero marker gives a new instance; zero gives null.
            return (in.readInt() != 0) ? new GenericActionActivityShowKeyboardSelector() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityShowKeyboardSelector[size];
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
