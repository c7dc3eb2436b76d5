package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.dialog.SelectionDialogResult;
import com.fenvolia.taskerm.nfc.NfcWriteType;

import io.reactivex.functions.Function;

/**
 * Turns the picked NfcWriteType into the payload type argument's text (its name); "" (no change)
 * when the dialog was cancelled.
 */
final class WriteTypeSelectionMapper implements Function<SelectionDialogResult<NfcWriteType>, String> {
    public static final WriteTypeSelectionMapper INSTANCE = new WriteTypeSelectionMapper();

    private WriteTypeSelectionMapper() {
    }

    @Override
    public String apply(SelectionDialogResult<NfcWriteType> result) {
        return result.getSelected() != null ? result.getSelected().name() : "";
    }
}
