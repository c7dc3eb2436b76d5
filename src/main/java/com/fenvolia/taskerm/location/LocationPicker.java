/*
 * Turns a map pick into the pick location action's result. The settings become LocationArgs, the
 * map picker runs, and a successful pick's LocationInfo is reshaped into a PickedLocation.
 */
package com.fenvolia.taskerm.location;

import android.content.Context;

import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.ResultFactory;

import io.reactivex.Single;

/**
 * The pick location action's picker: a Result whose value is the PickedLocation.
 */
public final class LocationPicker {
    private LocationPicker() {
    }

    public static Single<ActionResult> pick(Context context, LocationPickerArgs args) {
        LocationArgs locationArgs = args.toLocationArgs();
        return Locations.getLocation(context, locationArgs).map(result -> {
            // Failures, and any result not holding a LocationInfo, pass through unchanged.
            if (!result.isSuccess() || !(result instanceof Result) || !(((Result<?, ?>) result).getValue() instanceof LocationInfo)) {
                return result;
            }
            LocationInfo picked = (LocationInfo) ((Result<?, ?>) result).getValue();
            // The radius is kept only when a radius was asked for; otherwise it is null.
            return ResultFactory.successResult(new PickedLocation(picked.getLocation().getLatitude(), picked.getLocation().getLongitude(),
                    locationArgs.getSelectRadius() ? Integer.valueOf(picked.getAccuracy()) : null));
        });
    }
}
