/*
 * While started, keeps one runtime BroadcastReceiver registered on the service for the metachanged
 * action, and turns each broadcast into a trigger of its MusicTrackChangedEvent. startMonitor
 * creates and registers the receiver and returns true. stopMonitor unregisters the receiver and
 * clears the field, so a stop with no prior start, or a second stop, does nothing. The receiver
 * field is the only state the two calls share.
 */
package com.fenvolia.taskerm.event.media;

import selvevio.yamus.autoplay.clone.MonitorService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventMonitorBase;

/**
 * Listens for the "metachanged" broadcast that music players send when a new track starts
 * (extras track, album, artist, playing and, from some players, package).
 */
public final class MusicTrackChangedMonitor extends EventMonitorBase<MusicTrackChangedArgs> {
    public static final String ACTION_META_CHANGED = "com.android.music.metachanged";

    private final MusicTrackChangedEvent event;
    /**
     * Set by startMonitor and cleared by stopMonitor.
     */
    private BroadcastReceiver receiver;

    public MusicTrackChangedMonitor(MusicTrackChangedEvent event) {
        super("MusicTrackChanged", event);
        this.event = event;
    }

    @Override
    public boolean startMonitor(final MonitorService service) {
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String track = intent.getStringExtra("track");
                String album = intent.getStringExtra("album");
                String artist = intent.getStringExtra("artist");
                String packageName = intent.getStringExtra("package");
                // The input holds the extras to match on, with type fixed at 0 and no output
                // variables.
                MusicTrackChangedArgs input = new MusicTrackChangedArgs(null, track, album, artist, packageName, 0);
                // A missing text extra arrives as null, and a missing playing extra counts as
                // playing, because the default is true.
                OutputMusicTrack output = new OutputMusicTrack(track, album, artist, packageName, intent.getBooleanExtra("playing", true));
                EventBase.trigger$default(event, service, service, input, output, null, null, 48, null);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_META_CHANGED);
        // From API 33 the flag overload is used; RECEIVER_EXPORTED lets broadcasts sent by other
        // apps reach this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            service.registerReceiver(this.receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            service.registerReceiver(this.receiver, filter);
        }
        return true;
    }

    @Override
    protected void stopMonitor(MonitorService service) {
        // The null check makes an unmatched or repeated stop harmless instead of failing in
        // unregisterReceiver.
        if (this.receiver != null) {
            service.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }
}
