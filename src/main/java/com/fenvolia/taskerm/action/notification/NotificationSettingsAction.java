/*
 * Defines the notification settings action: execution follows the HelperActionBase path through an
 * IntentActionHelper, and editing goes through a NotificationChannelEdit with its package and
 * channel args. createDefaultInput and createEditHelper delegate to the typed methods below.
 */
package com.fenvolia.taskerm.action.notification;

import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;

public final class NotificationSettingsAction extends HelperActionBase {
    private final int actionCode = 5178;

    public NotificationSettingsAction() {
        // After the name, the spec carries two argument entries labelled package and category, in
        // the same order as args 0 and 1 of NotificationChannelEdit.
        super(new ActionSpec(337, R.string.an_notification_settings, 30, 0,
                "notification_settings", 1, R.string.pl_package, "t:1:?", 0, 1, 1,
                R.string.pl_category, "t:1:?", 0, 1));
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit edit) {
        // The edit must be an ActionEdit, or the cast throws ClassCastException.
        return (ActionEditResult) createHelperEdit((ActionEdit) edit);
    }

    @Override
    public Object createDefaultInput() {
        return createEdit();
    }

    public NotificationChannelEdit createHelperEdit(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        return new NotificationChannelEdit(actionEdit, (ActionBase) this);
    }

    public NotificationSettingsInput createEdit() {
        // Each call builds a new default input, so inputs are never shared between actions.
        return new NotificationSettingsInput(null, null, 3, null);
    }

    @Override
    public Integer getActionCode() {
        return actionCode;
    }
}
