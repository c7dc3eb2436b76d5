/*
 * Edit-screen helper for one event type. It keeps the EventEdit it works in and passes Rx
 * subscriptions on to that screen's helper. It checks the entered input with validateInput before
 * the base class's own validation, and decides whether help should be shown.
 */
package com.fenvolia.taskerm.event;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.Storage;
import selvevio.yamus.autoplay.clone.TaskerEvent;

import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.ResultFactory;

import kotlin.jvm.internal.Intrinsics;

public abstract class EventEditHelper<TInput> extends ActionEditResult<TaskerEvent, TInput, EventEdit> {
    private final EventBase<TInput, ?, ?, ?> eventBase;

    private final EventEdit eventEdit;

    public final EventEdit getEventEdit() {
        return this.eventEdit;
    }

    @Override
    public <T> void subscribe(Single<T> subscribe, Consumer<T> consumer) {
        Intrinsics.checkParameterIsNotNull(subscribe, "receiver$0");
        this.eventEdit.helper.subscribe(subscribe, consumer);
    }

    /**
     * A failed result holds the message shown to the user; event types with rules of their own
     * override it.
     */
    protected ActionResult validateInput(TInput input) {
        return ResultFactory.successResult(input);
    }

    @Override
    public boolean validate() {
        // A failed result ends validation: its message goes to Storage.showError, whose return
        // value is returned, so super.validate is skipped.
        ActionResult result = validateInput(getInput());
        if (!result.isSuccess()) {
            return Storage.showError(this.eventEdit, ((Result<?, ?>) result).getError().getErrorMessage());
        }
        return super.validate();
    }

    /**
     * Help is worth showing while no text of the event is set yet.
     */
    public final boolean shouldShowHelp() {
        TaskerEvent event = getItem();
        if (event != null) {
            // Arguments of type 1 are read as string arguments; any that is set hides the help. A
            // null item or one with no such argument shows it.
            for (int i = 0; i < event.getArgCount(); i++) {
                if (event.getArgType(i) == 1 && event.getStringArg(i).isSet()) {
                    return false;
                }
            }
        }
        return true;
    }

    public EventEditHelper(EventEdit eventEdit, EventBase<TInput, ?, ?, ?> eventBase) {
        super(eventEdit, eventBase);
        Intrinsics.checkParameterIsNotNull(eventEdit, "eventEdit");
        Intrinsics.checkParameterIsNotNull(eventBase, "eventBase");
        this.eventEdit = eventEdit;
        this.eventBase = eventBase;
    }
}
