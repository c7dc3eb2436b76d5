/*
 * Editor helper for the logcat-entry event that adds a helper for picking a real logcat line,
 * input validation and a stop-reminding help prompt. When the helper is used on an argument, it
 * collects current logcat lines on a background thread and reopens the editor if it is not ready.
 * It then waits for the editor, shows a selection dialog and writes the chosen line into that
 * argument. validateInput rejects an input whose filters are all empty before the base rules run,
 * and onStart may offer to open a help page.
 */
package com.fenvolia.taskerm.event.system;

import android.os.SystemClock;
import selvevio.yamus.autoplay.clone.Storage;
import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.TaskerEvent;


import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.dialog.SelectionDialogArgs;
import com.fenvolia.taskerm.dialog.SelectionDialogResult;
import com.fenvolia.taskerm.event.EventEditHelper;
import com.fenvolia.taskerm.floatingview.LogcatCollector;
import com.fenvolia.taskerm.helper.ActivityActionEdit;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.logs.Logcat;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.DeviceInfo;
import selvevio.yamus.autoplay.clone.ResourceUtils;
import com.fenvolia.taskerm.util.ResultFactory;

import java.util.List;

import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class LogCatEventEdit extends EventEditHelper<LogCatInput> {
    public LogCatEventEdit(final EventEdit eventEdit, final LogCatEvent event) {
        super(eventEdit, event);
        Intrinsics.checkParameterIsNotNull(eventEdit, "eventEdit");
        Intrinsics.checkParameterIsNotNull(event, "event");
    }

    @Override
    public void onArgsSelected(
            final IndexedHasArgs<TaskerEvent> args,
            final HasArgsEditHelper helperActivityActionEdit,
            final LogCatInput input
    ) {
        Intrinsics.checkParameterIsNotNull(args, "args");
        Intrinsics.checkParameterIsNotNull(helperActivityActionEdit, "helperActivityActionEdit");
        Intrinsics.checkParameterIsNotNull(input, "input");
        // The base handling runs first on the calling thread, and the blocking collection and
        // dialog below run in the background.
        super.onArgsSelected(args, helperActivityActionEdit, input);
        RxHelper.runInBackground((Function0) () -> {
            final LogcatCollector collector = new LogcatCollector(getEventEdit(), true);
            // blockingGet waits until collection finishes, which is why this runs inside
            // runInBackground.
            final List logcatList = (List) collector.collect().blockingGet();
            // If the editor activity is not ready once collection ends, it is reopened before
            // anything is shown to the user.
            if (getEventEdit().isActivityReady() == false) {
                DeviceInfo.openEditor(getEventEdit(), EventEdit.class);
            }
            // An empty list skips the dialog and only shows a no-logs message, leaving the
            // argument unchanged.
            if (!logcatList.isEmpty()) {
                // The editor has to be in front before the selection dialog can be shown
                while (getEventEdit().isActivityReady() == false) {
                    // Rechecks readiness every 300 ms, and the loop ends only when the editor
                    // reports ready.
                    SystemClock.sleep(300L);
                }
                Intrinsics.checkExpressionValueIsNotNull(logcatList, "finalList");
                // blockingGet holds this thread until the dialog returns, and getSelected may be
                // null, which leaves the argument untouched.
                final Logcat.LogcatSelection selection = (Logcat.LogcatSelection) ((SelectionDialogResult) DialogsKt.showSelectionDialog(
                        new SelectionDialogArgs(
                                getEventEdit(),
                                R.string.en_logcat_entry,
                                logcatList,
                                false,
                                new Function1() {
                                    @Override
                                    public Object invoke(Object item) {
                                        return getLabel((Logcat.LogcatSelection) item);
                                    }

                                    // Each list entry is labelled in the dialog by its value text.
                                    public final String getLabel(final Logcat.LogcatSelection it) {
                                        Intrinsics.checkParameterIsNotNull(it, "it");
                                        return it.getValue();
                                    }
                                },
                                true
                        )
                ).blockingGet()).getSelected();
                if (selection != null) {
                    final String str = selection.getValue();
                    // A selection whose value is null is ignored just like no selection.
                    if (str != null) {

                        // The chosen line goes into the argument that started the helper.
                        setArgument(args.getIndex(), str);
                    }
                    // Every path returns Unit.INSTANCE because the Function0 passed to
                    // runInBackground must produce a value.
                    return Unit.INSTANCE;
                } else {
                    return Unit.INSTANCE;
                }
            } else {
                Storage.showMessage(getEventEdit(), R.string.no_logs_captured);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public boolean isArgSupported(int index) {
        // Only index 1 is reported as supported, so the logcat helper is offered for that argument
        // alone.
        return index == 1;
    }

    @Override
    protected ActionResult validateInput(LogCatInput inputFromActivity) {
        Intrinsics.checkParameterIsNotNull(inputFromActivity, "inputFromActivity");
        // When getAreAllFiltersNull is true, the result is a string error built from a localized
        // message and base validation is skipped. Otherwise the base result is returned unchanged.
        return inputFromActivity.getAreAllFiltersNull() ? (ActionResult) ResultFactory.stringErrorResult(ResourceUtils.getString(getEventEdit(), R.string.at_least_one_input_not_empty_logcat_entry, new Object[0])) : super.validateInput(inputFromActivity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returns early when shouldShowHelp is false, so no dialog is subscribed.
        if (!shouldShowHelp()) {
            return;
        }

        subscribe(DialogsKt.showStopRemindingDialog(getEventEdit(), R.string.en_logcat_entry, R.string.dc_logcat_entry_use_helper), new Consumer() {
            @Override
            public void accept(Object result) {
                onDialogResult((DialogResult) result);
            }

            public final void onDialogResult(DialogResult it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // Only a positive answer opens the help page, and any other result does nothing.
                if (!it.isPositive()) {
                    return;
                }

                DeviceInfo.openUrl(getEventEdit(), "https://www.youtube.com/watch?v=2YH0JBSdpNE");
            }
        });
    }

}
