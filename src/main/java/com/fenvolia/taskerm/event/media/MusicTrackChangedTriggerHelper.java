/*
 * Binds a MusicTrackChangedEvent to EventTriggerHelper with MusicTrackChangedArgs as its input
 * type; there is no code of its own.
 */
package com.fenvolia.taskerm.event.media;

import com.fenvolia.taskerm.event.EventTriggerHelper;

public final class MusicTrackChangedTriggerHelper extends EventTriggerHelper<MusicTrackChangedArgs> {
    public MusicTrackChangedTriggerHelper(MusicTrackChangedEvent event) {
        super(event);
    }
}
