/*
 * Editor helper for the significant-motion event that checks, each time the editor starts, whether
 * the device offers a wake-up significant-motion sensor. If none is found, it shows a warning
 * dialog. The check does not stop the user from continuing to edit.
 */
package com.fenvolia.taskerm.event.sensor;

import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.R;

import android.hardware.SensorManager;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.event.EventEditHelper;
import com.fenvolia.taskerm.util.DeviceInfo;

public final class SignificantMotionEventEdit extends EventEditHelper<SignificantMotionInput> {
    public SignificantMotionEventEdit(EventEdit eventEdit, SignificantMotionEvent event) {
        super(eventEdit, event);
        Intrinsics.checkParameterIsNotNull(eventEdit, "eventEdit");
        Intrinsics.checkParameterIsNotNull(event, "event");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager may be null, and that case is treated the same as a missing sensor, so the
        // warning still appears.
        SensorManager manager = DeviceInfo.getSensorManager(getEventEdit());
        // 17 is the significant motion sensor type, requested as a wake-up sensor
        if ((manager != null ? manager.getDefaultSensor(17, true) : null) == null) {
            // Handing the dialog to subscribe ties it to this helper's subscriptions, and the null
            // handler means the dialog's result is ignored.
            subscribe(DialogsKt.showOkDialogById(getEventEdit(), R.string.warning_dialog_title, R.string.dc_no_significant_motion_sensor), null);
        }
    }
}
