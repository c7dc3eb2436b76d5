package com.fenvolia.taskerm.nfc;

import android.nfc.NdefRecord;

/**
 * What NFC Tag writes: plain text, a URI, or an application record (the tag opens that app).
 */
public enum NfcWriteType {
    Text, Uri, Application;

    public final NdefRecord createRecord(String payload) {
        switch (this) {
            case Uri:
                return NdefRecord.createUri(payload);
            case Application:
                return NdefRecord.createApplicationRecord(payload);
            default:
                return NdefRecord.createTextRecord(null, payload);
        }
    }

    /**
     * The type with that name in any case; Text for null or an unknown name.
     */
    public static NfcWriteType fromName(String name) {
        for (NfcWriteType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return Text;
    }
}
