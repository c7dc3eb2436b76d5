/*
 * Defines the app-changed event: its EventSpec, an AppChangedEditHelper for the edit screen, an
 * AppChangedTrigger for firing, a default AppChangedInput, required permissions and an action
 * code. It extends SimpleEventBase without type arguments, so the overrides cast between raw and
 * concrete types.
 */
package com.fenvolia.taskerm.event.app;

import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.EventSpec;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;

import com.fenvolia.taskerm.event.EventTriggerHelper;
import com.fenvolia.taskerm.event.SimpleEventBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.util.PermissionArgs;

import kotlin.jvm.internal.Intrinsics;

public final class AppChangedEvent extends SimpleEventBase {

	public AppChangedEvent() {
		super(new EventSpec(2078, R.string.en_app_changed, 120, "app_changed", null, null, false, false, 5, R.string.pl_output_variables, "", 1, 1, R.string.pl_package, "apppakc", 0));

	}

	@Override
	public ActionEditResult createEditHelper(HasArgsEdit edit) {
		// An edit screen that is not an EventEdit fails here with ClassCastException.
		return (ActionEditResult) createEditHelper((EventEdit) edit);
	}

	@Override
	public String[] getRequiredPermissions(Context context, Object input) {
		// The input is ignored; the result is always PermissionArgs' app output variables.
		return getOutputVariablesFor(context, (AppChangedInput) input);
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

	public AppChangedEditHelper createEditHelper(EventEdit hasArgsEdit) {
		Intrinsics.checkParameterIsNotNull(hasArgsEdit, "hasArgsEdit");
		return new AppChangedEditHelper(hasArgsEdit, this);
	}

	public AppChangedTrigger createTrigger() {
		return new AppChangedTrigger(this);
	}

	public AppChangedInput createEmptyHelper() {
		// Mask 3 leaves both constructor arguments at their defaults.
		return new AppChangedInput(null, null, 3, null);
	}

	public String[] getOutputVariablesFor(Context context, AppChangedInput input) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		return PermissionArgs.Companion.getAppOutputVariables();
	}

	@Override
	public Integer getActionCode() {
		return 5187;
	}
}
