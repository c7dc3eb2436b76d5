/*
 * Edits the Bluetooth bond action: arg 2 opens the bonded-device picker, and arg 3 is hidden while
 * the chosen action is Unbond. Every arg change first runs the base handling and then asks the
 * editor to recheck arg 3. Switching the action to or from Unbond therefore hides or shows that
 * argument at once.
 */
package com.fenvolia.taskerm.action.net;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.Extensions;
import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;

public final class NetBondHelper extends ConfigurableActionHelper<BluetoothBondInput> {
    public NetBondHelper(ActionEdit actionEdit, ActionBase<BluetoothBondInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        Intrinsics.checkParameterIsNotNull(actionBase, "actionBase");
    }

    @Override
    public boolean isArgSupported(int argNo) {
        return Extensions.isAnyOf(Integer.valueOf(argNo), Integer.valueOf(2));
    }

    @Override
    public void onArgsSelected(IndexedHasArgs<Action> args, HasArgsEditHelper helperActivityActionEdit, BluetoothBondInput input) {
        Intrinsics.checkParameterIsNotNull(args, "args");
        Intrinsics.checkParameterIsNotNull(helperActivityActionEdit, "helperActivityActionEdit");
        Intrinsics.checkParameterIsNotNull(input, "input");
        // The index in args is not consulted; the picker always targets arg 2.
        selectBluetoothDevice(args, 2);
    }

    @Override
    public void onArgChanged(int argNo, int value) {
        super.onArgChanged(argNo, value);
        // argNo is not filtered, so any change rechecks arg 3, after the base class has handled
        // the change.
        getActionEdit().updateArgVisibility(3);
    }

    /**
     * Example: action Unbond hides arg 3 only; any other action leaves every arg visible.
     */
    @Override
    public boolean isArgHidden(int argNo) {
        // Arg 3 only applies when not unbonding
        return getInput().getActionNonNull() == BluetoothBondAction.Unbond && argNo == 3;
    }

    /**
     * Lets the user pick a bonded device for argument argNo.
     */
    private void selectBluetoothDevice(IndexedHasArgs<Action> args, int argNo) {
        BluetoothDevices.pickBonded(this, argNo);
    }
}
