/*
 * Receives the system's alarm-changed broadcast and passes it on to the shared AlarmChangedMonitor
 * subject unless it has been told to skip it.
 */
package com.fenvolia.taskerm.event.datetime;

import selvevio.yamus.autoplay.clone.Log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.action.system.AlarmChangeIgnore;

import io.reactivex.subjects.PublishSubject;

public final class BroadcastReceiverNextAlarmChanged extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The ignore flag is cleared here, so each setIgnoring(true) drops only the next broadcast
        // and later ones go through.
        if (AlarmChangeIgnore.isIgnoring()) {
            Log.info("AlarmChanged", "Ignoring alarm changes in receiver");
            AlarmChangeIgnore.setIgnoring(false);
            return;
        }
        Log.info("AlarmChanged", "System reported alarm changed");
        PublishSubject<AlarmChangedIntent> monitor = AlarmChangedMonitor.getInstance();
        // A broadcast with a null context is logged but not published.
        if (context != null) {
            monitor.onNext(new AlarmChangedIntent(context, intent));
        }
    }
}
