/*
 * Describes an action that opens an HTMLView help page for a result, keeping a document name and a
 * HelpType style. It turns both into a launch Intent on request and travels as a Parcelable,
 * writing the two values out and rebuilding them in its Creator.
 */
package com.fenvolia.taskerm.dialog;

import selvevio.yamus.autoplay.clone.HTMLView;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.genericaction.GenericActionActivityForResult;

public final class ActionDialogHTML extends GenericActionActivityForResult {
    public static final Parcelable.Creator CREATOR = new Creator();
    private final String docName;
    private final HTMLView.HelpType style;

    public ActionDialogHTML(String docName, HTMLView.HelpType style) {
        super("ActionDialogHTML");
        this.docName = docName;
        this.style = style;
    }

    public final String getDocName() {
        return this.docName;
    }

    public final HTMLView.HelpType getStyle() {
        return this.style;
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity context) {
        // The Intent is built as soon as this method runs; Single.just only hands that finished
        // value on to subscribers.
        return Single.just(HTMLView.createIntent(context, this.docName, this.style));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.docName);
        // Stored by constant name, which createFromParcel reads second and maps back with
        // Enum.valueOf, so both methods must keep this order.
        parcel.writeString(this.style.name());
    }

    public static final class Creator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new ActionDialogHTML(in.readString(), Enum.valueOf(HTMLView.HelpType.class, in.readString()));
        }

        @Override
        public final Object[] newArray(int size) {
            return new ActionDialogHTML[size];
        }
    }
}
