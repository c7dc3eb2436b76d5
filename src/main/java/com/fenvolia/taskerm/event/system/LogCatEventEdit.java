package com.fenvolia.taskerm.event.system;

import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.TaskState;

import b.f.b.k;
import b.o;

import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.dialog.SelectionDialogArgs;
import com.fenvolia.taskerm.dialog.SelectionDialogResult;
import com.fenvolia.taskerm.event.EventEditHelper;
import com.fenvolia.taskerm.floatingview.LogcatCollector;
import com.fenvolia.taskerm.helper.ActivityActionEdit;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.logs.Logcat;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.MessageHelper;
import com.fenvolia.taskerm.util.ResourceStrings;
import com.fenvolia.taskerm.util.ResultFactory;
import com.fenvolia.taskerm.util.ThreadUtil;

import java.util.List;

/**
 * Editor for the logcat event. It can fill the filter from captured log lines, and it rejects
 * input with no filter set.
 */
public final class LogCatEventEdit extends EventEditHelper<LogCatInput> {
    public LogCatEventEdit(final EventEdit eventEdit, final LogCatEvent event) {
        super(eventEdit, event);
        k.b(eventEdit, "eventEdit");
        k.b(event, "event");
    }

    @Override
    public void onActivityResult(
            final IndexedHasArgs<TaskState> args,
            final ActivityActionEdit<?, ?, ?, ?, ?> helperActivityActionEdit,
            final LogCatInput input
    ) {
        k.b(args, "args");
        k.b(helperActivityActionEdit, "helperActivityActionEdit");
        k.b(input, "input");
        super.onActivityResult(args, helperActivityActionEdit, input);
        // Collecting logs, waiting for the editor and showing the selection run off the calling
        // thread.
        RxHelper.runAsync((b.f.a.a_2) () -> {
            final LogcatCollector collector = new LogcatCollector(getEventEdit(), true);
            final List logcatList = (List) collector.collect().b();
            // The editor may have closed while logs were collected, so it is reopened before any
            // dialog is needed.
            if (getEventEdit().isActivityReady() == false) {
                DeviceInfo.openEditor(getEventEdit(), EventEdit.class);
            }
            // An empty capture only shows a message and leaves every argument as it was.
            if (!logcatList.isEmpty()) {
                // The editor has to be in front before the selection dialog can be shown
                while (getEventEdit().isActivityReady() == false) {
                    ThreadUtil.sleep(300L);
                }
                k.a(logcatList, "finalList");
                final Logcat.LogcatSelection selection = (Logcat.LogcatSelection) ((SelectionDialogResult) DialogsKt.showSelectionDialog(
                        new SelectionDialogArgs(
                                getEventEdit(),
                                R.string.en_logcat_entry,
                                logcatList,
                                false,
                                new b.f.a.b_2() {
                                    @Override
                                    public Object invoke(Object item) {
                                        return getLabel((Logcat.LogcatSelection) item);
                                    }

                                    public final String getLabel(final Logcat.LogcatSelection it) {
                                        k.b(it, "it");
                                        return it.getValue();
                                    }
                                },
                                null,
                                null,
                                true,
                                null,
                                352,
                                null
                        )
                ).b()).getSelected();
                // A cancelled dialog, or a selection without a value, leaves the arguments
                // unchanged.
                if (selection != null) {
                    final String str = selection.getValue();
                    if (str != null) {

                        // The chosen line goes into the argument that started the helper, and its
                        // index goes into argument 2.
                        setArg(args.getIndex(), str);

                        setArg(2, selection.getIndex());
                    }
                    return o.a;
                } else {
                    return o.a;
                }
            } else {
                MessageHelper.showMessage(R.string.no_logs_captured, getEventEdit());
                return o.a;
            }
        });
    }

    @Override
    public boolean isFirstStep(int index) {
        return index == 1;
    }

    @Override
    protected ActionResult validateInput(LogCatInput inputFromActivity) {
        k.b(inputFromActivity, "inputFromActivity");
        // Input with all filters null is rejected, since LogCatFilter matches nothing when neither
        // a component nor a filter is set.
        return inputFromActivity.getAreAllFiltersNull() ? (ActionResult) ResultFactory.stringErrorResult(ResourceStrings.getString(R.string.at_least_one_input_not_empty_logcat_entry, getEventEdit(), new Object[0])) : super.validateInput(inputFromActivity);
    }

    @Override
    public void onOpen() {
        super.onOpen();
        if (!shouldShowHelp()) {
            return;
        }

        subscribeDialog(DialogsKt.showStopRemindingDialog(getEventEdit(), R.string.en_logcat_entry, R.string.dc_logcat_entry_use_helper, null, 8, null), new a.b.d.e_2() {
            @Override
            public void accept(Object result) {
                onDialogResult((DialogResult) result);
            }

            public final void onDialogResult(DialogResult it) {
                k.b(it, "it");
                // The help page opens only on confirmation; dismissing the dialog does nothing
                // further.
                if (!it.isConfirmed()) {
                    return;
                }

                DeviceInfo.openUrl(getEventEdit(), "https://www.youtube.com/watch?v=2YH0JBSdpNE", false, false, false, 14, null);
            }
        });
    }

}
