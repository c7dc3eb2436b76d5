package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.dialog.DialogResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Takes the answer to DisplayDensityEdit's manual size warning: the dialog only informs, so the
 * answer changes nothing.
 */
final class WarningDialogResult extends Lambda<Unit> implements Function1<DialogResult, Unit> {
    static final WarningDialogResult INSTANCE = new WarningDialogResult();

    private WarningDialogResult() {
        super(1);
    }

    @Override
    public Unit invoke(DialogResult result) {
        return Unit.INSTANCE;
    }
}
