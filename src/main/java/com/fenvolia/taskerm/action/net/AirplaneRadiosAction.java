/*
 * Describes an airplane-radios action. The constructor registers its spec with
 * NotificationActionBase, and the framework then asks it for default arguments, an editor, a
 * runner and a device setting. createExecution and createEditHelper are thin overrides: each
 * delegates to a typed factory, createRunner or createEdit, and casts the result to the framework
 * type. resolve maps a chosen value onto the global system setting named airplane_mode_radios.
 */
package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.helper.EditHelper;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.settings.Setting;
import com.fenvolia.taskerm.settings.SettingScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AirplaneRadiosAction extends NotificationActionBase {
    private final int actionCode;

    @NotNull
    @Override
    public Task createExecution(@NotNull ExecuteService execService, @NotNull Action action, @NotNull Bundle vars) {
        // Delegates to createRunner and widens the AirplaneRadiosRunner to Task with a cast.
        return (Task) createRunner(execService, action, vars);
    }

    @NotNull
    @Override
    public EditHelper createEditHelper(@NotNull HasArgsEdit edit) {
        // The edit must be an ActionEdit. Any other HasArgsEdit makes the downcast throw
        // ClassCastException before a helper is built.
        return (EditHelper) createEdit((ActionEdit) edit);
    }

    @NotNull
    public NetActionEdit createEdit(@NotNull ActionEdit actionEdit) {
        return new NetActionEdit(actionEdit, this);
    }

    @NotNull
    public AirplaneRadiosRunner createRunner(@NotNull ExecuteService execService, @NotNull Action action, @NotNull Bundle vars) {
        // vars is accepted so the signature matches createExecution, but it is not forwarded. The
        // runner gets only the service, the action and this action.
        return new AirplaneRadiosRunner(execService, action, this);
    }

    public AirplaneRadiosAction() {
        super(new ActionSpec(323, R.string.an_airplane_radios, 80, 1, "airplane_radios", 3, R.string.an_bluetooth_status, "", 0, 1, 3, R.string.pl_cell, "", 0, 1, 3, R.string.pl_nfc, "", 0, 1, 3, R.string.pl_wifi, "", 0, 1, 3, R.string.pl_wimax, "", 0, 1));
        this.actionCode = 5139;
    }

    @NotNull
    public AirplaneRadiosArgs createDefaultArgs() {
        // Every field argument starts as null. The trailing constant and null are passed
        // unchanged.
        return new AirplaneRadiosArgs(null, null, null, null, null, 31, null);
    }

    @NotNull
    @Override
    public Object createDefaultInput() {
        return createDefaultArgs();
    }

    @Nullable
    @Override
    public Integer getActionCode() {
        return Integer.valueOf(this.actionCode);
    }

    @NotNull
    @Override
    public Setting resolve(@NotNull Context context, @NotNull String value) {
        // The Context is not read, so every call builds a Global-scope setting with the same key
        // and flags. Only the value changes from call to call.
        return new Setting(SettingScope.Global, "airplane_mode_radios", value, false, 0, 0, 48, null);
    }
}
