package com.fenvolia.taskerm.location;

import android.content.Context;

import com.fenvolia.taskerm.util.ActionResult;

import io.reactivex.Single;

/**
 * Asks the user for a location on the map picker.
 */
public final class Locations {
    private Locations() {
    }

    /**
     * A Result whose value is the picked LocationInfo, or an error when nothing was picked.
     */
    public static Single<ActionResult> getLocation(Context context, LocationArgs args) {
        LocationInfo initial = args.getInitial();
        return new GenericActionPickLocation(args.getTitle(), args.getSelectRadius(), initial != null ? initial.toString() : null).run(context);
    }
}
