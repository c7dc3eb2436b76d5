/*
 * Handles picker buttons in the NFC write editor and stores the picked string as an argument. For
 * arg 1, the dialog depends on the current write type. Text or Uri gets a text prompt prefilled
 * with the current payload, and Application gets an app picker. Arg 2 opens a single-choice list
 * of every NfcWriteType. Each path yields a Single of String that is subscribed once, and an empty
 * result leaves the argument unchanged.
 */
package com.fenvolia.taskerm.action.net;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.R;

import android.app.Activity;
import android.content.Context;

import kotlin.NoWhenBranchMatchedException;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.dialog.SelectionDialogArgs;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.nfc.NfcWriteType;

public final class NfcWriteHelper extends ConfigurableActionHelper<NfcWriteInput> {
    public NfcWriteHelper(ActionEdit actionEdit, ActionBase<NfcWriteInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        Intrinsics.checkParameterIsNotNull(actionBase, "actionBase");
    }

    @Override
    public void onArgsSelected(IndexedHasArgs<Action> args, HasArgsEditHelper helperActivityActionEdit, NfcWriteInput input) {
        Single payloadSingle;
        Intrinsics.checkParameterIsNotNull(args, "args");
        Intrinsics.checkParameterIsNotNull(helperActivityActionEdit, "helperActivityActionEdit");
        Intrinsics.checkParameterIsNotNull(input, "input");
        // The base handling runs before this helper opens its own dialogs.
        super.onArgsSelected(args, helperActivityActionEdit, input);
        switch (args.getIndex()) {
            case 1:
                NfcWriteType writeTypeEnum = input.getWriteTypeEnum();
                switch (writeTypeEnum) {
                    case Text:
                    case Uri:
                        // The entered text passes through a PayloadMapper built for this write
                        // type before it reaches the argument.
                        payloadSingle = DialogsKt.showTextInput((Activity) getActionEdit(), (int) R.string.payload, input.getWrite()).map((Function) new PayloadMapper(writeTypeEnum));
                        break;
                    case Application:
                        // PayloadTextExtractor turns the app picker's Result into its value, or ""
                        // when there is none, which the subscriber then ignores.
                        payloadSingle = DialogsKt.pickApp((Context) getActionEdit()).map((Function) PayloadTextExtractor.INSTANCE);
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                break;
            case 2:
                // Lists every NfcWriteType value; WriteTypeSelectionMapper turns the choice into
                // the string stored in arg 2.
                payloadSingle = DialogsKt.showSelectionDialog(new SelectionDialogArgs((Activity) getActionEdit(), (int) R.string.payload_type, ArraysKt.toList(NfcWriteType.values()), true, null, true)).map((Function) WriteTypeSelectionMapper.INSTANCE);
                break;
            default:
                // Other indexes emit an empty string, which the subscriber skips, so no argument
                // is touched.
                payloadSingle = Single.just("");
                break;
        }
        Intrinsics.checkExpressionValueIsNotNull(payloadSingle, "when (args.argNo) {\n    \u2026Single.just(\"\")\n        }");
        subscribeWithActionEdit(payloadSingle, new Consumer() {
            @Override
            public void accept(Object value) {
                String it = (String) value;
                Intrinsics.checkParameterIsNotNull(it, "it");
                // An empty string is skipped rather than written, so the argument keeps its
                // previous value instead of being cleared.
                if (it.length() == 0) {
                    return;
                }
                setArgument(args.getIndex(), it);
            }
        });
    }

    @Override
    public boolean isArgSupported(int argNo) {
        // Every index counts as supported; indexes other than 1 and 2 fall through to the empty
        // default in onArgsSelected.
        return true;
    }
}
