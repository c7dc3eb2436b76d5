package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.R;

import android.app.Activity;
import android.content.Context;

import b.h_2;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.dialog.SelectionDialogArgs;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.nfc.NfcWriteType;

/**
 * Editor for NFC write actions. Every argument reports as supported, and each index chooses its
 * own dialog.
 */
public final class NfcWriteHelper extends ConfigurableActionHelper<NfcWriteInput> {
    public NfcWriteHelper(ActionEdit actionEdit, ActionBase<NfcWriteInput, ?, ?> actionBase) {
        b.f.b.k.b(actionEdit, "actionEdit");
        b.f.b.k.b(actionBase, "actionBase");
        super(actionEdit, actionBase);
    }

    @Override
    public void onArgsSelected(IndexedHasArgs<Action> args, HelperActivityActionEdit<?, ?, ?, ?, ?> helperActivityActionEdit, NfcWriteInput input) {
        a.b.l payloadSingle;
        b.f.b.k.b(args, "args");
        b.f.b.k.b(helperActivityActionEdit, "helperActivityActionEdit");
        b.f.b.k.b(input, "input");
        // Base handling runs before the index-specific dialog.
        super.onArgsSelected(args, helperActivityActionEdit, input);
        switch (args.getIndex()) {
            case 1:
                NfcWriteType writeTypeEnum = input.getWriteTypeEnum();
                // Text and Uri ask for text prefilled with the current payload and map it per
                // write type. Application picks an app instead. Any other write type reaches the
                // throwing default.
                switch (writeTypeEnum) {
                    case Text:
                    case Uri:
                        payloadSingle = DialogsKt.showTextInputDialog((Activity) getActionEdit(), (int) R.string.payload, input.getWrite(), 0, true, null, 40, null).b((a.b.d.f) new PayloadMapper(writeTypeEnum));
                        break;
                    case Application:
                        payloadSingle = DialogsKt.selectAppDialog((Context) getActionEdit()).b((a.b.d.f) PayloadTextExtractor.INSTANCE);
                        break;
                    default:
                        throw new h_2();
                }
                break;
            case 2:
                // Argument 2 lets the user pick one of the NfcWriteType values.
                payloadSingle = DialogsKt.showSelectionDialog(new SelectionDialogArgs((Activity) getActionEdit(), (int) R.string.payload_type, b.a.c_2.i(NfcWriteType.values()), true, null, null, null, null, null, 496, null)).b((a.b.d.f) WriteTypeSelectionMapper.INSTANCE);
                break;
            default:
                // Other indices emit an empty string, which the subscriber ignores. Because of
                // that, returning true for every argument in isArgSupported leaves those arguments
                // unchanged.
                payloadSingle = a.b.l.a("");
                break;
        }
        b.f.b.k.a(payloadSingle, "when (args.argNo) {\n    \u2026Single.just(\"\")\n        }");
        subscribeWithActionEdit(payloadSingle, new a.b.d.e_2() {
            @Override
            public void accept(Object value) {
                String it = (String) value;
                b.f.b.k.b(it, "it");
                // An empty result leaves the current argument text as it was.
                if (it.length() == 0) {
                    return;
                }
                setArgText(args.getIndex(), it);
            }
        });
    }

    @Override
    public boolean isArgSupported(int argNo) {
        return true;
    }
}
