/*
 * Defines the "alarm changed" event and hands out its pieces: its default arguments, its trigger
 * helper and its edit screen helper. It has no extra settings or output handling of its own, so it
 * relies on SimpleEventBase for that behaviour.
 */
package com.fenvolia.taskerm.event.datetime;

import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.EventSpec;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.event.EventTriggerHelper;
import com.fenvolia.taskerm.event.SimpleEventBase;
import com.fenvolia.taskerm.helper.EditHelper;
import com.fenvolia.taskerm.helper.ActionEditResult;

public final class AlarmChangedEvent extends SimpleEventBase {

    public AlarmChangedEvent() {
        super(
                new EventSpec(2084, R.string.en_alarm_changed, 10, "alarm_changed", null, null,
                        false, false, 5, R.string.pl_output_variables, "", 1, 1,
                        R.string.pl_package, "apppakc", 0));
    }

    @Override
    public Integer getActionCode() {
        return 5213;
    }

    /**
     * The cast to EventEdit makes Java pick the more specific overload below, so this call does
     * not recurse into itself.
     */
    @Override
    public ActionEditResult createEditHelper(HasArgsEdit edit) {
        return createEditHelper((EventEdit) edit);
    }

    @Override
    public Object createDefaultInput() {
        return createArgs();
    }

    /**
     * Each call builds a new helper tied to this event, so callers should not expect to get the
     * same instance back.
     */
    @Override
    public EventTriggerHelper getTriggerHelper() {
        return createState();
    }

    public AlarmChangedTriggerHelper createState() {
        return new AlarmChangedTriggerHelper(this);
    }

    public AlarmChangedArgs createArgs() {
        return new AlarmChangedArgs(null, null, 3, null);
    }

    public AlarmChangedEventEdit createEditHelper(EventEdit hasArgsEdit) {
        return new AlarmChangedEventEdit(hasArgsEdit, this);
    }
}
