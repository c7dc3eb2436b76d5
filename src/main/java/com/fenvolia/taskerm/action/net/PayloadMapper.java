package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.nfc.NfcWriteType;

import io.reactivex.functions.Function;

/**
 * Turns the text dialog's answer into the payload argument's text: "" (no change) unless OK was
 * pressed, a URI without surrounding spaces.
 */
final class PayloadMapper implements Function<DialogResult, String> {
    private final NfcWriteType writeType;

    PayloadMapper(NfcWriteType writeType) {
        this.writeType = writeType;
    }

    @Override
    public String apply(DialogResult result) {
        String text = result.isPositive() && result.getText() != null ? result.getText() : "";
        return this.writeType == NfcWriteType.Uri ? text.trim() : text;
    }
}
