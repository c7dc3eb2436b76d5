/*
 * Edits the set-assistant argument through a picker of the assistants listed by AssistantList.
 * After the base class handles a selection, onArgsSelected passes a local Function0 to
 * RxHelper.runInBackground. That function shows a progress dialog while the AssistantList is
 * built, then shows a selection dialog. It writes the chosen assistant's package name into
 * argument 0.
 */
package com.fenvolia.taskerm.action.system;

import com.fenvolia.taskerm.dialog.SelectionDialogResult;
import com.fenvolia.taskerm.dialog.SelectionDialogArgs;
import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.R;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.action.notification.NotificationHelperEdit;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.dialog.ProgressDialogHelper;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;
import com.fenvolia.taskerm.rx.RxHelper;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SetAssistantEdit extends NotificationHelperEdit<SettingInput> {

    public SetAssistantEdit(ActionEdit actionEdit, NotificationActionBase<SettingInput> notificationActionBase) {
        super(actionEdit, notificationActionBase);
    }

    @Override
    public boolean isArgSupported(int i) {
        // Only argument 0 offers the picker, which matches the fixed index the picker writes.
        return i == 0;
    }

    @Override
    public void onArgsSelected(
        final IndexedHasArgs<Action> indexedHasArgs,
        HasArgsEditHelper helperActivityActionEdit,
        SettingInput settingInput) {
        // The base class handles the selection first, before the picker is queued.
        super.onArgsSelected(indexedHasArgs, helperActivityActionEdit, settingInput);
        // Local Lambda of arity 0, so RxHelper can call it as a Function0; invoke returns Unit
        // after the picker has finished.
        final class ShowAssistantDialog extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                showAssistantPicker();
                return Unit.INSTANCE;
            }

            ShowAssistantDialog() {
                super(0);
            }

            // Loads the assistants behind a progress dialog, then lets the user pick one
            public final void showAssistantPicker() {
                ProgressDialogHelper progressDialog = ProgressDialogHelper.factory.createForContext(
                    (Context) SetAssistantEdit.this.getActionEdit(),
                    R.string.dc_getting_assistants);
                // The finally block dismisses the progress dialog even if building AssistantList
                // throws; on the normal path dismiss is called twice.
                try {
                    AssistantList assistants = new AssistantList((Context) SetAssistantEdit.this.getActionEdit());
                    progressDialog.dismiss();
                    // blockingGet waits here until the dialog yields its result; each assistant's
                    // label is its toString.
                    SelectionDialogResult selection = (SelectionDialogResult) DialogsKt.showSelectionDialog(
                        new SelectionDialogArgs((Activity) SetAssistantEdit.this.getActionEdit(), R.string.an_set_assistant,
                            (List) assistants, true, (Function1<Object, String>) Object::toString,
                            true))
                        .blockingGet();
                    // A null result or a null selection leaves argument 0 unchanged.
                    if (selection == null) {
                        return;
                    }
                    Assistant assistant = (Assistant) selection.getSelected();
                    if (assistant == null) {
                        return;
                    }
                    // Index 0 is fixed rather than read from indexedHasArgs, and only the package
                    // name is stored.
                    SetAssistantEdit.this.setArgument(0, assistant.getPackageName());
                } finally {
                    progressDialog.dismiss();
                }
            }
        }
        // The picker blocks on blockingGet, so it is passed to RxHelper.runInBackground instead of
        // being called directly.
        RxHelper.runInBackground((Function0) new ShowAssistantDialog());
    }
}
