/*
 * Defines a Bluetooth connect or disconnect event that the event framework builds from a fixed
 * EventSpec and then queries through overridden hooks. Each generic hook casts its loosely typed
 * argument to this event's own types and hands it to a typed method in the same class. So the
 * editor, permission list, default input, trigger helper and source array for an argument all come
 * from here. The class keeps no state beyond what its base class holds.
 */
package com.fenvolia.taskerm.event.net;

import selvevio.yamus.autoplay.clone.EventSpec;
import selvevio.yamus.autoplay.clone.HasArgs;
import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.TaskerEvent;

import android.content.Context;
import android.content.res.Resources;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.event.EventTriggerHelper;
import com.fenvolia.taskerm.event.SimpleEventBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.util.PermissionArgs;

public final class BtConnectDisconnectEvent extends SimpleEventBase {
    public BtConnectDisconnectEvent() {
        // The spec declares the event's argument slots, labelled output variables, name and
        // address, and the encoded descriptor strings go to EventSpec unchanged.
        super(new EventSpec(2080, R.string.en_bt_connect_disconnect, 45, "bt_connect_disconnect", null, null, false, false, 5, R.string.pl_output_variables, "", 1, 1, R.string.pl_name, "btn:1:?", 1, 1, R.string.pl_address, "bta:1:?", 1));
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit edit) {
        // The casts are unchecked, so a HasArgsEdit that is not an EventEdit throws
        // ClassCastException here instead of reaching createEdit.
        return (ActionEditResult) createEdit((EventEdit) edit);
    }

    @Override
    public Integer getSources(Resources resources, int index, HasArgs state) {
        return getConnectionEventsArray(resources, index, (TaskerEvent) state);
    }

    @Override
    public String[] getRequiredPermissions(Context context, Object input) {
        // The input is cast before delegating, but getPermissions ignores it, so any input type
        // that passes the cast gives the same result.
        return getPermissions(context, (BtConnectDisconnectInput) input);
    }

    @Override
    public Object createDefaultInput() {
        return newInput();
    }

    @Override
    public EventTriggerHelper getTriggerHelper() {
        // Each call builds a new trigger helper bound to this event, not a shared one.
        return newTrigger();
    }

    public String[] getPermissions(Context context, BtConnectDisconnectInput input) {
        // The context must be non-null even though it is not read, and because the input is
        // ignored the permission list is the same for every configuration.
        Intrinsics.checkParameterIsNotNull(context, "context");
        return PermissionArgs.Companion.getBtPermissions();
    }

    public BtConnectDisconnectTriggerHelper newTrigger() {
        // A fresh helper is bound to this event instance on every call.
        return new BtConnectDisconnectTriggerHelper(this);
    }

    public BtConnectDisconnectInput newInput() {
        return new BtConnectDisconnectInput(null, null, null, 7, null);
    }

    public BtConnectDisconnectEventEdit createEdit(EventEdit hasArgsEdit) {
        Intrinsics.checkParameterIsNotNull(hasArgsEdit, "hasArgsEdit");
        return new BtConnectDisconnectEventEdit(hasArgsEdit, this);
    }

    @Override
    public Integer getActionCode() {
        return 5189;
    }

    /**
     * Resources, index and state are all ignored apart from a null check on res, so every argument
     * index gets the same connection_events array.
     */
    public Integer getConnectionEventsArray(Resources res, int index, TaskerEvent state) {
        Intrinsics.checkParameterIsNotNull(res, "res");
        return R.array.connection_events;
    }

}
