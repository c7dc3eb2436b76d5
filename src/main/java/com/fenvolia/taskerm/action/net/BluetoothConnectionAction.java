/*
 * Describes a Bluetooth-connection action whose constructor spec lists output variables, an action
 * choice, a device and a timeout. The framework reads choice lists through getSources, builds an
 * editor through createEditHelper and builds a runner through createExecution. The last two
 * delegate to typed factories and cast what they return. createDefaultArgs supplies the starting
 * input, which createDefaultInput returns as a plain Object.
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

public final class BluetoothConnectionAction extends ActionBase {
    private final int actionCode;

    @Nullable
    public Integer resolveActionArray(@NotNull Resources res, int number, @Nullable Action action) {
        // Only argument number 1 has a fixed resource array of choices. Every other number returns
        // null, so the caller offers no list for it.
        switch (number) {
            case 1:
                return Integer.valueOf(R.array.bluetooth_connection_action);
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public Integer getSources(@NotNull Resources resources, int number, @Nullable HasArgs args) {
        // A null args passes the cast, while an args that is not an Action throws
        // ClassCastException. resolveActionArray never reads the action; it switches on number
        // alone.
        return resolveActionArray(resources, number, (Action) args);
    }

    @NotNull
    @Override
    public Task createExecution(@NotNull ExecuteService execService, @NotNull Action action, @NotNull Bundle vars) {
        return (Task) createRunner(execService, action, vars);
    }

    @NotNull
    @Override
    public EditHelper createEditHelper(@NotNull HasArgsEdit edit) {
        // The downcast requires the framework to hand over an ActionEdit. The NetBondHelper from
        // createEdit is then widened back to EditHelper.
        return (EditHelper) createEdit((ActionEdit) edit);
    }

    @NotNull
    public NetBondHelper createEdit(@NotNull ActionEdit actionEdit) {
        return new NetBondHelper(actionEdit, this);
    }

    @NotNull
    public BluetoothConnectionRunner createRunner(@NotNull ExecuteService execService, @NotNull Action action, @NotNull Bundle vars) {
        // Unlike the edit helper, the runner also receives the vars bundle passed to
        // createExecution.
        return new BluetoothConnectionRunner(execService, action, vars, this);
    }

    public BluetoothConnectionAction() {
        super(new ActionSpec(340, R.string.an_bluetooth_connection, 80, 4, "bluetooth_connection", 5, R.string.pl_output_variables, "", 1, 0, 0, R.string.pl_action, "", 0, 1, 1, R.string.pl_device, "t:1", 0, 1, 0, R.string.pl_timeout_seconds, "5:120:60", 0, 0));
        this.actionCode = 5190;
    }

    @NotNull
    public BluetoothConnectionArgs createDefaultArgs() {
        // Every field argument starts as null. The trailing constant and null are passed
        // unchanged.
        return new BluetoothConnectionArgs(null, null, null, null, 15, null);
    }

    @NotNull
    @Override
    public Object createDefaultInput() {
        return createDefaultArgs();
    }

    @Nullable
    @Override
    public Integer getActionCode() {
        // Boxes the stored code on each call, so this never returns null despite the Nullable
        // annotation.
        return Integer.valueOf(this.actionCode);
    }
}
