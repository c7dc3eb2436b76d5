/*
 * Connects the music-track-changed event to the shared edit helper, typed to
 * MusicTrackChangedArgs.
 */
package com.fenvolia.taskerm.event.media;

import selvevio.yamus.autoplay.clone.EventEdit;

import com.fenvolia.taskerm.event.EventEditHelper;

public final class MusicTrackChangedEventEdit extends EventEditHelper<MusicTrackChangedArgs> {
    public MusicTrackChangedEventEdit(EventEdit eventEdit, MusicTrackChangedEvent event) {
        super(eventEdit, event);
    }
}
