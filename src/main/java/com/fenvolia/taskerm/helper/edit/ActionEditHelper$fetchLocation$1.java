/*
 * Looks up the current location in the background and writes it into one argument of the action
 * editor. ActionEditHelper.fetchLocation builds this job with the argument's current text, the
 * editor and the argument index, and RxHelper.runInBackground calls invoke. fetch parses that text
 * as the location target, runs a single location request and waits for it, then stores any result
 * it finds back into the same argument.
 */
package com.fenvolia.taskerm.helper.edit;

import selvevio.yamus.autoplay.clone.ActionEdit;

import android.content.Context;
import android.location.Location;

import com.fenvolia.taskerm.location.LocationArgs;
import com.fenvolia.taskerm.location.LocationInfo;
import com.fenvolia.taskerm.location.Locations;
import com.fenvolia.taskerm.util.Result;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ActionEditHelper$fetchLocation$1 extends Lambda implements Function0 {
    final String locationTarget;
    final ActionEdit actionEdit;
    final int argIndex;

    @Override
    public Object invoke() {
        fetch();
        return Unit.INSTANCE;
    }

    // Writes the found location to the arg as "latitude,longitude,accuracy"
    public final void fetch() {
        LocationInfo target = LocationInfo.Companion.fromString(locationTarget);
        // blockingGet waits for the request to finish, so this must stay off the UI thread. When
        // the Result value is null, the argument keeps its old text.
        LocationInfo found = (LocationInfo) ((Result) Locations.getLocation((Context) actionEdit,
                new LocationArgs(null, Boolean.valueOf(true), target, 1, null)).blockingGet()).getValue();
        if (found != null) {
            Location location = found.getLocation();
            actionEdit.setArg(argIndex, location.getLatitude() + "," + location.getLongitude() + "," + found.getAccuracy());
            return;
        }
    }

    ActionEditHelper$fetchLocation$1(String locationTarget, ActionEdit actionEdit, int argIndex) {
        super(0);
        this.locationTarget = locationTarget;
        this.actionEdit = actionEdit;
        this.argIndex = argIndex;
    }
}
