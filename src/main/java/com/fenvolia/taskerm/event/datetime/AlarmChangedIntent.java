/*
 * Immutable pair of Context and Intent, built once per broadcast and pushed to
 * AlarmChangedMonitor, whose subscriber reads only the context, to query the AlarmManager.
 */
package com.fenvolia.taskerm.event.datetime;

import android.content.Context;
import android.content.Intent;

/**
 * One next-alarm-changed broadcast, with the context it arrived in.
 */
public final class AlarmChangedIntent {
    private final Context context;
    private final Intent intent;

    public AlarmChangedIntent(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public final Context getContext() {
        return this.context;
    }

    public final Intent getIntent() {
        return this.intent;
    }
}
