/*
 * Defines the secondary-app-opened event: its EventSpec, an edit helper that can offer the
 * double-tap home setting, a SecondaryAppOpenedTrigger for firing, a default
 * SecondaryAppOpenedInput and an action code. It extends SimpleEventBase without type arguments,
 * so the overrides cast.
 */
package com.fenvolia.taskerm.event.app;

import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.EventSpec;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.event.EventTriggerHelper;
import com.fenvolia.taskerm.event.SimpleEventBase;
import com.fenvolia.taskerm.helper.ActionEditResult;

import kotlin.jvm.internal.Intrinsics;

public final class SecondaryAppOpenedEvent extends SimpleEventBase {

	public SecondaryAppOpenedEvent() {
		super(new EventSpec(2077, R.string.en_secondary_app_opened, 95, "secondary_app_opened", null, null, false, false, 5, R.string.pl_output_variables, "", 1));

	}

	@Override
	public ActionEditResult createEditHelper(HasArgsEdit edit) {
		// An edit screen that is not an EventEdit fails here with ClassCastException.
		return (ActionEditResult) createEditHelper((EventEdit) edit);
	}

	@Override
	public Object createDefaultInput() {
		return createEmptyHelper();
	}

	@Override
	public EventTriggerHelper getTriggerHelper() {
		// A new trigger helper is created on every call.
		return (EventTriggerHelper) createTrigger();
	}

	public SecondaryAppOpenedEditHelper createEditHelper(EventEdit hasArgsEdit) {
		Intrinsics.checkParameterIsNotNull(hasArgsEdit, "hasArgsEdit");
		return new SecondaryAppOpenedEditHelper(hasArgsEdit, this);
	}

	public SecondaryAppOpenedTrigger createTrigger() {
		return new SecondaryAppOpenedTrigger(this);
	}

	public SecondaryAppOpenedInput createEmptyHelper() {
		// Mask 1 leaves the single constructor argument at its default.
		return new SecondaryAppOpenedInput(null, 1, null);
	}

	@Override
	public Integer getActionCode() {
		return 5192;
	}
}
