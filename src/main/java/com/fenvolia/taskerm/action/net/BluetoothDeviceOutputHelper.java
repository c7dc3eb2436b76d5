/*
 * Configures the editor for the Bluetooth info action: which arguments are visible for each info
 * type, which argument opens a device picker, and which output variables are declared. isArgHidden
 * reads the info type from getInput. onArgChanged asks the editor to recheck args 0, 2 and 3 after
 * every change, so those indexes must cover every arg whose visibility depends on the type. The
 * declared outputs are either a list of devices or a single device, depending on whether the input
 * asks for multiple devices.
 */
package com.fenvolia.taskerm.action.net;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.Extensions;
import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;

import android.content.Context;

import kotlin.NoWhenBranchMatchedException;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.event.net.OutputBluetoothDevice;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.inputoutput.OutputsHelper;
import com.fenvolia.taskerm.inputoutput.OutputVariables;

public final class BluetoothDeviceOutputHelper extends ConfigurableActionHelper<BluetoothInfoInput> {
    public BluetoothDeviceOutputHelper(ActionEdit actionEdit, ActionBase<BluetoothInfoInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        Intrinsics.checkParameterIsNotNull(actionBase, "actionBase");
    }

    @Override
    public void addOutputs(Context context, BluetoothInfoInput input, OutputVariables outputs) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        Intrinsics.checkParameterIsNotNull(outputs, "outputs");
        super.addOutputs(context, input, outputs);
        // The array class declares list-shaped device outputs; the single OutputBluetoothDevice
        // class is used when getHasMultipleDevices is false.
        OutputsHelper.addFromClass(outputs, context, input.getHasMultipleDevices() ? OutputBluetoothDevice[].class : OutputBluetoothDevice.class);
    }

    @Override
    public void onArgChanged(int argNo, int value) {
        // argNo is not checked, so a change to any argument triggers the refresh of 0, 2 and 3.
        getActionEdit().updateArgVisibility(0, 2, 3);
    }

    @Override
    public boolean isArgHidden(int argNo) {
        // Example: with info type Bonded, args 2 and 3 are hidden and every other arg shows; Scan
        // hides only arg 2; Device hides nothing.
        switch (getInput().getInfoTypeNotNull()) {
            case Scan:
                return argNo == 2;
            case Device:
                return false;
            case Bonded:
                return Extensions.isAnyOf(Integer.valueOf(argNo), Integer.valueOf(2), Integer.valueOf(3));
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public void onArgsSelected(IndexedHasArgs<Action> args, HasArgsEditHelper helperActivityActionEdit, BluetoothInfoInput input) {
        Intrinsics.checkParameterIsNotNull(args, "args");
        Intrinsics.checkParameterIsNotNull(helperActivityActionEdit, "helperActivityActionEdit");
        Intrinsics.checkParameterIsNotNull(input, "input");
        // The index in args is not consulted; the picker always targets arg 2, the only index
        // isArgSupported accepts.
        selectBluetoothDevice(args, 2);
    }

    @Override
    public boolean isArgSupported(int argNo) {
        return argNo == 2;
    }

    /**
     * Lets the user pick a bonded device for argument argNo.
     */
    private void selectBluetoothDevice(IndexedHasArgs<Action> args, int argNo) {
        BluetoothDevices.pickBonded(this, argNo);
    }
}
