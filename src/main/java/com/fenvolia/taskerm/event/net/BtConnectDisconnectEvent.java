package com.fenvolia.taskerm.event.net;

import selvevio.yamus.autoplay.clone.BaseState;
import selvevio.yamus.autoplay.clone.EventDefinition;
import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.TaskState;

import android.content.Context;
import android.content.res.Resources;

import b.f.b.k;

import com.fenvolia.taskerm.event.EventTriggerHelper;
import com.fenvolia.taskerm.event.SimpleEventBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.util.PermissionArgs;

/**
 * Fires on Bluetooth connection changes. Apart from the output variables, it takes a device name
 * argument and a device address argument.
 */
public final class BtConnectDisconnectEvent extends SimpleEventBase {
    public BtConnectDisconnectEvent() {
        super(new EventDefinition(2080, R.string.en_bt_connect_disconnect, 45, "bt_connect_disconnect", null, null, false, false, 5, R.string.pl_output_variables, "", 1, 1, R.string.pl_name, "btn:1:?", 1, 1, R.string.pl_address, "bta:1:?", 1));
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit edit) {
        // The edit passed in must be an EventEdit, or the cast throws.
        return (ActionEditResult) createEdit((EventEdit) edit);
    }

    @Override
    public Integer getValuesArray(Resources resources, int index, BaseState state) {
        return getConnectionEventsArray(resources, index, (TaskState) state);
    }

    @Override
    public String[] getRequiredPermissions(Context context, Object input) {
        // The input must be a BtConnectDisconnectInput for the cast to succeed.
        return getPermissions(context, (BtConnectDisconnectInput) input);
    }

    @Override
    public Object createInput() {
        return newInput();
    }

    @Override
    public EventTriggerHelper getTriggerHelper() {
        // Each call builds a new monitor bound to this event, not a shared one.
        return newMonitor();
    }

    /**
     * Only the context is used, so every input gets the same Bluetooth permission list.
     */
    public String[] getPermissions(Context context, BtConnectDisconnectInput input) {
        k.b(context, "context");
        return PermissionArgs.Companion.getBtPermissions();
    }

    public BtConnectDisconnectMonitor newMonitor() {
        return new BtConnectDisconnectMonitor(this);
    }

    public BtConnectDisconnectInput newInput() {
        return new BtConnectDisconnectInput(null, null, null, 7, null);
    }

    public BtConnectDisconnectEventEdit createEdit(EventEdit hasArgsEdit) {
        k.b(hasArgsEdit, "hasArgsEdit");
        return new BtConnectDisconnectEventEdit(hasArgsEdit, this);
    }

    @Override
    public Integer getCode() {
        return 5189;
    }

    /**
     * Index and state are ignored, so every argument gets the same connection events array.
     */
    public Integer getConnectionEventsArray(Resources res, int index, TaskState state) {
        k.b(res, "res");
        return R.array.connection_events;
    }

}
