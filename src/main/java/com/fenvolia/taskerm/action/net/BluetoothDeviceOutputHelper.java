package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;

import android.content.Context;

import b.h_2;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.event.net.OutputBluetoothDevice;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.inputoutput.OutputHelper;
import com.fenvolia.taskerm.inputoutput.TaskerOutputs;
import com.fenvolia.taskerm.util.ValueUtil;

/**
 * Editor for Bluetooth info actions. Which arguments are shown depends on the info type, and which
 * outputs are declared depends on whether there are multiple devices.
 */
public final class BluetoothDeviceOutputHelper extends ConfigurableActionHelper<BluetoothInfoInput> {
    public BluetoothDeviceOutputHelper(ActionEdit actionEdit, ActionBase<BluetoothInfoInput, ?, ?> actionBase) {
        b.f.b.k.b(actionEdit, "actionEdit");
        b.f.b.k.b(actionBase, "actionBase");
        super(actionEdit, actionBase);
    }

    @Override
    public void addOutputs(Context context, BluetoothInfoInput input, TaskerOutputs outputs) {
        b.f.b.k.b(context, "context");
        b.f.b.k.b(input, "input");
        b.f.b.k.b(outputs, "outputs");
        super.addOutputs(context, input, outputs);
        // With multiple devices the outputs are declared as an array of OutputBluetoothDevice.
        // Otherwise a single device is declared.
        OutputHelper.addFromClass(outputs, context, input.getHasMultipleDevices() ? OutputBluetoothDevice[].class : OutputBluetoothDevice.class, null, null, false, null, 60, null);
    }

    @Override
    public void onArgChanged(int argNo, int value) {
        // Any change refreshes the visibility of arguments 0, 2 and 3. The base handler is not
        // called here.
        getActionEdit().updateArgVisibility(0, 2, 3);
    }

    @Override
    public boolean isArgHidden(int argNo) {
        // Scan hides only argument 2, Device shows everything, and Bonded hides both 2 and 3. A
        // new info type needs a case here, or it reaches the throwing default.
        switch (getInput().getInfoTypeNotNull()) {
            case Scan:
                return argNo == 2;
            case Device:
                return false;
            case Bonded:
                return ValueUtil.isIn(Integer.valueOf(argNo), Integer.valueOf(2), Integer.valueOf(3));
            default:
                throw new h_2();
        }
    }

    @Override
    public void onArgsSelected(IndexedHasArgs<Action> args, HelperActivityActionEdit<?, ?, ?, ?, ?> helperActivityActionEdit, BluetoothInfoInput input) {
        b.f.b.k.b(args, "args");
        b.f.b.k.b(helperActivityActionEdit, "helperActivityActionEdit");
        b.f.b.k.b(input, "input");
        selectBluetoothDevice(args, 2);
    }

    @Override
    public boolean isArgSupported(int argNo) {
        // Only argument 2 gets a picker.
        return argNo == 2;
    }
}
