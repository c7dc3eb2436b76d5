/*
 * Describes a Bluetooth-info action whose constructor spec lists output variables, a type choice,
 * a device and a timeout. getSources supplies the type list, and createEditHelper and
 * createExecution delegate to typed factories that build a BluetoothDeviceOutputHelper and a
 * BluetoothInfoRunner. createDefaultArgs provides the initial argument object that
 * createDefaultInput exposes to the framework.
 */
package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.HasArgs;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.EditHelper;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BluetoothInfoAction extends ActionBase {
    private final int actionCode;

    @Nullable
    public Integer resolveTypeArray(@NotNull Resources res, int number, @Nullable Action action) {
        // Argument number 1 resolves to the bluetooth_info_type array. Any other number returns
        // null, so the caller shows no fixed choices there.
        switch (number) {
            case 1:
                return Integer.valueOf(R.array.bluetooth_info_type);
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public Integer getSources(@NotNull Resources resources, int number, @Nullable HasArgs args) {
        // The cast accepts null but throws ClassCastException for a HasArgs that is not an Action.
        // The action is not consulted after the cast.
        return resolveTypeArray(resources, number, (Action) args);
    }

    @NotNull
    @Override
    public Task createExecution(@NotNull ExecuteService execService, @NotNull Action action, @NotNull Bundle vars) {
        // The cast to Task is made on the BluetoothInfoRunner that createRunner builds from the
        // same three arguments.
        return (Task) createRunner(execService, action, vars);
    }

    @NotNull
    @Override
    public EditHelper createEditHelper(@NotNull HasArgsEdit edit) {
        // A non-ActionEdit edit fails the downcast, so the helper is only ever built around an
        // ActionEdit.
        return (EditHelper) createEdit((ActionEdit) edit);
    }

    @NotNull
    public BluetoothDeviceOutputHelper createEdit(@NotNull ActionEdit actionEdit) {
        return new BluetoothDeviceOutputHelper(actionEdit, this);
    }

    @NotNull
    public BluetoothInfoRunner createRunner(@NotNull ExecuteService execService, @NotNull Action action, @NotNull Bundle vars) {
        // The runner receives the vars bundle along with the service, the action and this action.
        return new BluetoothInfoRunner(execService, action, vars, this);
    }

    public BluetoothInfoAction() {
        super(new ActionSpec(358, R.string.an_bluetooth_info, 80, 4, "bluetooth_info", 5, R.string.pl_output_variables, "", 1, 0, 0, R.string.pl_type, "", 0, 1, 1, R.string.pl_device, "t:1", 0, 1, 0, R.string.pl_timeout_seconds, "1:60:5", 0, 0));
        this.actionCode = 5190;
    }

    @NotNull
    public BluetoothInfoArgs createDefaultArgs() {
        // All field slots are null at first. The trailing constant and null are passed unchanged.
        return new BluetoothInfoArgs(null, null, null, null, 15, null);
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
}
