/*
 * Runs the get-current-location action. It checks for Play Services and switches location on when
 * it is off and the input allows it. It then turns the textual arguments into a
 * LocationGetter.Args, waits for one Location and wraps it as the action's output. Any location
 * mode changed here is put back in the finally block, so the device returns to its earlier mode
 * whether the lookup succeeds, fails or throws.
 */
package com.fenvolia.taskerm.action.location;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.location.ComparisonValue;
import com.fenvolia.taskerm.location.LocationGetter;
import com.fenvolia.taskerm.location.LocationMode;
import com.fenvolia.taskerm.location.LocationSettings;
import com.fenvolia.taskerm.location.ValueComparison;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.PermissionArgs;
import com.fenvolia.taskerm.util.ResultFactory;

import kotlin.text.StringsKt;

public final class GetCurrentLocationRunner extends Task<GetCurrentLocation_Args> {
    @Override
    public ActionResult execute(GetCurrentLocation_Args input) throws Settings.SettingNotFoundException {
        // Checked first, before any setting is changed.
        if (!DeviceInfo.hasPlayServices((Context)this.getService())) {
            return ResultFactory.stringErrorResult("Need Google Play Services for this action");
        }
        LocationMode requestedLocation = null;
        try {
            if (!DeviceInfo.isLocationEnabled((Context)this.getService())) {
                // Null counts as not allowed, so location is turned on only when the option is
                // explicitly true.
                if (!Boolean.TRUE.equals(input.getEnableLocationIfNeeded())) {
                    return ResultFactory.stringErrorResult("Location is off so location can't be gotten");
                }
                PermissionArgs permissions = PermissionArgs.writeSecureSettings((Context)this.getService());
                if (!permissions.isGranted()) {
                    // The permission request is awaited, but the run still fails, so the action
                    // has to be run again once the permission is granted.
                    permissions.request().blockingGet();
                    return ResultFactory.stringErrorResult("Can't enable location without secure settings permission");
                }
                // previous mode, restored when the action ends
                requestedLocation = LocationSettings.getMode((Context)this.getService());
                // The previous mode is saved before switching, so the finally block restores it
                // even when switching fails. The call waits for the setting to report whether it
                // took effect.
                boolean locationOn = (Boolean)LocationSettings.setMode$default((Context)this.getService(), LocationMode.HighAccuracy, 0L, 2, null).blockingGet();
                if (!locationOn) {
                    return ResultFactory.stringErrorResult("Couldn't enable location.");
                }
            }
            Integer minAccuracyInt = null;
            String minAccuracy = input.getMinAccuracy();
            // Absent or non-integer text becomes null, so "abc" or "10.5" both give no minimum
            // accuracy.
            Integer minAccuracyInt2 = minAccuracy != null ? StringsKt.toIntOrNull(minAccuracy) : null;
            String minAccuracySpeed = input.getMinAccuracySpeed();
            // minAccuracyInt is never assigned, so an absent speed-linked accuracy also ends as
            // null.
            Integer minAccuracySpeedInt = minAccuracySpeed != null ? StringsKt.toIntOrNull(minAccuracySpeed) : minAccuracyInt;
            // Speed and altitude are parsed from the encoded strings that GetCurrentLocationEdit
            // writes.
            ComparisonValue minSpeed = ValueComparison.companion.parse(input.getSpeed());
            ComparisonValue minAltitude = ValueComparison.companion.parse(input.getAltitude());
            LocationGetter.Args.Near location = LocationGetter.Args.Near.companion.parse(input.getNearLocation());
            Integer timeout3 = input.getTimeout();
            // A missing timeout falls back to 360, and the int is widened to long for
            // LocationGetter.Args.
            int timeout2 = timeout3 != null ? (int)timeout3 : 360;
            LocationGetter locationHelper = new LocationGetter((Context)this.getService());
            long timeout = timeout2;
            Boolean getLastLocationIfTimeout = input.getGetLastLocationIfTimeout();
            // blockingGet waits until LocationGetter yields a location or its error propagates,
            // and the last-location-on-timeout flag is passed as given, including null.
            Location result = (Location)locationHelper.getLocation(new LocationGetter.Args(minAccuracyInt2, minSpeed, minAltitude, location, timeout, getLastLocationIfTimeout, minAccuracySpeedInt)).blockingGet();
            return ResultFactory.successResult(new OutputGetCurrentLocation(result));
        } finally {
            // Only a run that switched location on has a saved mode to restore.
            if (requestedLocation != null) {
                LocationSettings.restoreMode((Context)this.getService(), requestedLocation);
            }
        }
    }

    public GetCurrentLocationRunner(ExecuteService service, Action action, Bundle taskVars, ActionBase<GetCurrentLocation_Args, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }
}
