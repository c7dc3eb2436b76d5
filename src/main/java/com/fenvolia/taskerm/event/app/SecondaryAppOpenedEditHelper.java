/*
 * Edit helper for SecondaryAppOpenedEvent. When the edit screen starts on a device that supports
 * double-tap home, it checks in the background whether the system setting already names
 * ActivitySecondaryApp. If not, it offers to set it and then asks for a reboot.
 */
package com.fenvolia.taskerm.event.app;

import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.R;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;

import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.event.EventEditHelper;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.settings.Setting;
import com.fenvolia.taskerm.settings.SettingScope;
import com.fenvolia.taskerm.settings.SettingValue;
import com.fenvolia.taskerm.settings.SettingsWriter;
import com.fenvolia.taskerm.util.ActivitySecondaryApp;
import com.fenvolia.taskerm.util.DeviceInfo;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class SecondaryAppOpenedEditHelper extends EventEditHelper<SecondaryAppOpenedInput> {
    public SecondaryAppOpenedEditHelper(EventEdit eventEdit, SecondaryAppOpenedEvent event) {
        super(eventEdit, event);
        Intrinsics.checkParameterIsNotNull(eventEdit, "eventEdit");
        Intrinsics.checkParameterIsNotNull(event, "event");
    }

    // Offers to point the double-tap home launch setting at the secondary app activity.
    @Override
    public void onStart() {
        super.onStart();
        // Devices without the double-tap home feature skip the check entirely.
        if (!DeviceInfo.supportsDoubleTapHome((Context) getEventEdit())) return;
        RxHelper.runInBackground(() -> {
            try {
                SettingValue settingRequest = new SettingValue(SettingScope.System, "double_tab_launch_component", false, 0, 0, 28, null);
                // The blocking calls here and below wait on the background work started by
                // runInBackground.
                String currentValue = (String) SettingsWriter.get((Context) getEventEdit(), settingRequest).blockingGet();
                // The "package/class" form of the component is what the setting value is compared
                // with and written as.
                String valueNeeded = new ComponentName((Context) getEventEdit(), ActivitySecondaryApp.class).flattenToString();
                boolean valueEquals = Intrinsics.areEqual((Object) currentValue, (Object) valueNeeded);
                // When the setting already matches, no dialog is shown.
                if (valueEquals) return Unit.INSTANCE;
                DialogResult dialogResult = (DialogResult) DialogsKt.showYesNoDialog((Activity) getEventEdit(), R.string.dt_samsung_double_tap_home, R.string
                        .dc_samsung_double_tap_home_secondary).blockingGet();
                // Declining leaves the setting unchanged.
                if (!dialogResult.isPositive()) return Unit.INSTANCE;
                // The write uses the read request's scope, key, root flag and API bounds; only the
                // value changes.
                SettingsWriter.set((Context) getEventEdit(), new Setting(settingRequest.getScope(), settingRequest.getKey(), valueNeeded,
                        settingRequest.getUseRoot(), settingRequest.getMinApi(), settingRequest.getMaxApi())).blockingGet();
                // Waits until the user dismisses the reboot notice.
                DialogsKt.showOkDialogById((Activity) getEventEdit(), R.string.dt_samsung_double_tap_home, R.string.dc_reboot_to_apply).blockingGet();
            } catch (Throwable throwable) {
                // Failures in reading or writing the setting or in a dialog go to
                // RxHelper.handleError, and the task then ends normally.
                RxHelper.handleError((Context) getEventEdit(), throwable);
            }
            return Unit.INSTANCE;
        });

    }
}
