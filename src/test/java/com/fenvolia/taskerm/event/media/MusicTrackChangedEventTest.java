/*
 * Checks that the monitor's meta-changed broadcast fires a "Music Track Changed" profile, whose
 * task copies %mt_track into a global. The profile's value field 3 is set to the same artist the
 * broadcast carries in its "artist" extra.
 */
package com.fenvolia.taskerm.event.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selvevio.yamus.autoplay.clone.EventsHarness;

@RunWith(RobolectricTestRunner.class)
public class MusicTrackChangedEventTest {
    private final EventsHarness h = new EventsHarness();

    @After
    public void close() {
        h.close();
    }

    @Test
    public void playerBroadcastOfANewTrackRunsTheTask() {
        h.start();
        h.addEventProfile("Music Track Changed", e -> e.valueEdits[3].setText("Queen"), h.storeTask("%Track", "%mt_track"));
        h.monitorOn();

        // The "track" extra is what must reach %mt_track.
        h.app.sendBroadcast(new Intent(MusicTrackChangedMonitor.ACTION_META_CHANGED).putExtra("track", "Bohemian Rhapsody").putExtra("artist", "Queen"));
        assertTrue(EventsHarness.runTasks());
        assertEquals("Bohemian Rhapsody", EventsHarness.global("%Track"));
    }
}
