package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.HasArgsEdit;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.action.notification.NotificationHelperEdit;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shared base for the setting actions in this package. Every subclass gets a SettingInput and a
 * SettingActionEdit from here, so subclasses differ only in their spec, their runner and
 * resolve().
 */
public abstract class SettingAction extends NotificationActionBase {
    public SettingAction(ActionSpec actionSpec) {
        // Java allows nothing to run before super(), so the null check runs inside a static helper
        // that is evaluated as the argument.
        super(requireSpec(actionSpec));
    }

    // Null-checks the spec before it is handed to the super constructor.
    private static ActionSpec requireSpec(ActionSpec spec) {
        Intrinsics.checkParameterIsNotNull((Object) spec, "spec");
        return spec;
    }

    @Override
    public Object createDefaultInput() {
        return createState();
    }

    public SettingInput createState() {
        return new SettingInput();
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit actionEdit) {
        // A HasArgsEdit that is not an ActionEdit makes this cast throw ClassCastException.
        return (ActionEditResult) createActionEdit((ActionEdit) actionEdit);
    }

    public NotificationHelperEdit<SettingInput> createActionEdit(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull((Object) actionEdit, "actionEdit");
        return new SettingActionEdit(actionEdit, this);
    }
}
