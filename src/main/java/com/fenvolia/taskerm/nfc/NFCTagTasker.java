package com.fenvolia.taskerm.nfc;

import selvevio.yamus.autoplay.clone.R;

import android.app.Activity;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import io.reactivex.Single;

/**
 * A scanned NFC tag: its id, the text of its NDEF content, and writing new content to it.
 */
@TaskerOutputObject(varPrefix = "nfc")
public final class NFCTagTasker {
    private static final int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F
            | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE;

    private final Tag tag;
    private String content;

    NFCTagTasker(Tag tag) {
        this.tag = tag;
        Ndef ndef = Ndef.get(tag);
        this.content = ndef != null ? textOf(ndef.getCachedNdefMessage()) : null;
    }

    /**
     * The next tag held to the device while the activity is in front (reader mode, which ends with
     * the tag or when the subscription is disposed).
     */
    public static Single<NFCTagTasker> scan(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null) {
            return Single.error(new IOException("This device has no NFC"));
        }
        if (!adapter.isEnabled()) {
            return Single.error(new IOException("NFC is off"));
        }
        return Single.create(emitter -> {
            activity.runOnUiThread(() -> adapter.enableReaderMode(activity, tag -> emitter.onSuccess(new NFCTagTasker(tag)), READER_FLAGS, null));
            emitter.setCancellable(() -> activity.runOnUiThread(() -> adapter.disableReaderMode(activity)));
        });
    }

    /**
     * The tag's id in hex.
     */
    @TaskerOutputVariable(name = "id", labelResId = R.string.pl_nfc_id)
    public final String getId() {
        StringBuilder id = new StringBuilder();
        for (byte b : this.tag.getId()) {
            id.append(String.format("%02x", b & 0xff));
        }
        return id.toString();
    }

    /**
     * The first record of the tag's NDEF content as text: a text record's text, a URI, or else the
     * payload (an application record's package). Null when the tag holds no NDEF content.
     */
    @TaskerOutputVariable(name = "content", labelResId = R.string.pl_nfc_content)
    public final String getContent() {
        return this.content;
    }

    /**
     * Writes the message, formatting a blank tag first.
     */
    public final void write(NdefMessage message) throws IOException {
        try {
            Ndef ndef = Ndef.get(this.tag);
            if (ndef == null) {
                NdefFormatable formatable = NdefFormatable.get(this.tag);
                if (formatable == null) {
                    throw new IOException("This tag can't hold NDEF content");
                }
                formatable.connect();
                try {
                    formatable.format(message);
                } finally {
                    formatable.close();
                }
            } else {
                ndef.connect();
                try {
                    if (!ndef.isWritable()) {
                        throw new IOException("The tag is read-only");
                    }
                    if (message.getByteArrayLength() > ndef.getMaxSize()) {
                        throw new IOException("The tag holds " + ndef.getMaxSize() + " bytes, the payload needs " + message.getByteArrayLength());
                    }
                    ndef.writeNdefMessage(message);
                } finally {
                    ndef.close();
                }
            }
        } catch (FormatException e) {
            throw new IOException("The tag refused the payload: " + e.getMessage(), e);
        }
        this.content = textOf(message);
    }

    private static String textOf(NdefMessage message) {
        if (message == null || message.getRecords().length == 0) {
            return null;
        }
        NdefRecord record = message.getRecords()[0];
        byte[] payload = record.getPayload();
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT) && payload.length > 0) {
            // Status byte: bit 7 set for UTF-16, the low six bits the length of the language code.
            int languageLength = payload[0] & 0x3f;
            return new String(payload, 1 + languageLength, payload.length - 1 - languageLength,
                    (payload[0] & 0x80) != 0 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
        }
        android.net.Uri uri = record.getTnf() != NdefRecord.TNF_EXTERNAL_TYPE ? record.toUri() : null;
        return uri != null ? uri.toString() : new String(payload, StandardCharsets.UTF_8);
    }
}
