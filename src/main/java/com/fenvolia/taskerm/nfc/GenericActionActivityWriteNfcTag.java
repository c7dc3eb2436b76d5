/*
 * Runs in the generic action activity. It builds an NDEF message from the payload in the chosen
 * write type, prompts the user, waits for a tag through NFCTagTasker.scan, writes the message and
 * returns the tag as the success value. Every failure, the timeout included, comes back as an
 * ErrorResult rather than as an error signal.
 */
package com.fenvolia.taskerm.nfc;

import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.Storage;

import android.nfc.NdefMessage;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.genericaction.ActivityGenericAction;
import com.fenvolia.taskerm.genericaction.GenericActionActivity;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ResultFactory;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import io.reactivex.Single;

/**
 * Writes the payload to the next NFC tag held to the device (tags are only read while an activity
 * is in front); gives that tag. Waits up to SCAN_SECONDS for a tag.
 */
public final class GenericActionActivityWriteNfcTag extends GenericActionActivity {
    private static final int SCAN_SECONDS = 60;

    private final NfcWriteType writeType;
    private final String payload;

    public GenericActionActivityWriteNfcTag(NfcWriteType writeType, String payload) {
        super("GenericActionActivityWriteNfcTag");
        this.writeType = writeType;
        this.payload = payload;
    }

    @Override
    public Single<ActionResult> execute(ActivityGenericAction activity) {
        NdefMessage message = new NdefMessage(this.writeType.createRecord(this.payload));
        Storage.showMessage(activity, R.string.dc_hold_nfc_tag_to_write);
        // On timeout the scan is disposed, which ends reader mode. A timeout becomes the fixed
        // message; any other error becomes its own message, or "null" when it has none.
        return NFCTagTasker.scan(activity).timeout(SCAN_SECONDS, TimeUnit.SECONDS)
                .map(tag -> {
                    // An IOException thrown by the write is also turned into an ErrorResult by
                    // onErrorReturn below.
                    tag.write(message);
                    return (ActionResult) ResultFactory.successResult(tag);
                })
                .onErrorReturn(e -> new ErrorResult(e instanceof TimeoutException ? "No NFC tag within " + SCAN_SECONDS + " seconds" : String.valueOf(e.getMessage())));
    }

    public static final Parcelable.Creator<GenericActionActivityWriteNfcTag> CREATOR = new Parcelable.Creator<GenericActionActivityWriteNfcTag>() {
        @Override
        public GenericActionActivityWriteNfcTag createFromParcel(Parcel in) {
            // Reads back in writeToParcel's order: the write type's ordinal, then the payload.
            // Reordering NfcWriteType's constants changes what already stored parcels decode to.
            return new GenericActionActivityWriteNfcTag(NfcWriteType.values()[in.readInt()], in.readString());
        }

        @Override
        public GenericActionActivityWriteNfcTag[] newArray(int size) {
            return new GenericActionActivityWriteNfcTag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.writeType.ordinal());
        parcel.writeString(this.payload);
    }
}
