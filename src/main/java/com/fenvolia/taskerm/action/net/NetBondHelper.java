package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.util.ValueUtil;

/**
 * Editor for Bluetooth bond actions. Only argument 2 has a helper, and it fills that argument with
 * a selected Bluetooth device.
 */
public final class NetBondHelper extends ConfigurableActionHelper<BluetoothBondInput> {
    public NetBondHelper(ActionEdit actionEdit, ActionBase<BluetoothBondInput, ?, ?> actionBase) {
        b.f.b.k.b(actionEdit, "actionEdit");
        b.f.b.k.b(actionBase, "actionBase");
        super(actionEdit, actionBase);
    }

    @Override
    public boolean isArgSupported(int argNo) {
        return ValueUtil.isIn(Integer.valueOf(argNo), Integer.valueOf(2));
    }

    @Override
    public void onArgsSelected(IndexedHasArgs<Action> args, HelperActivityActionEdit<?, ?, ?, ?, ?> helperActivityActionEdit, BluetoothBondInput input) {
        b.f.b.k.b(args, "args");
        b.f.b.k.b(helperActivityActionEdit, "helperActivityActionEdit");
        b.f.b.k.b(input, "input");
        selectBluetoothDevice(args, 2);
    }

    @Override
    public void onArgChanged(int argNo, int value) {
        super.onArgChanged(argNo, value);
        // The base class handles the change first. Argument 3 is then re-evaluated after any
        // argument changes, because its visibility depends on the bond action.
        updateArgVisibility(new int[]{3});
    }

    @Override
    public boolean isArgHidden(int argNo) {
        // Arg 3 only applies when not unbonding
        return getInput().getActionNonNull() == BluetoothBondAction.Unbond && argNo == 3;
    }
}
