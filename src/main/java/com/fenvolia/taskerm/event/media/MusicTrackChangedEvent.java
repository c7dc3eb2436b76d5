/*
 * Defines the "music track changed" event, which has text filters for track, album and artist,
 * plus a package and a type setting. Each event builds one MusicTrackChangedMonitor when it is
 * constructed and returns that monitor from getMonitorFactory. It also supplies the play-state
 * source list for its settings, its permission set, default arguments, trigger helpers and edit
 * helper.
 */
package com.fenvolia.taskerm.event.media;

import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.EventSpec;
import selvevio.yamus.autoplay.clone.HasArgs;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.TaskerEvent;

import android.content.Context;
import android.content.res.Resources;

import com.fenvolia.taskerm.base.ItemMonitor;
import com.fenvolia.taskerm.event.EventTriggerHelper;
import com.fenvolia.taskerm.event.SimpleEventBase;
import com.fenvolia.taskerm.helper.EditHelper;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.util.PermissionArgs;

public final class MusicTrackChangedEvent extends SimpleEventBase {

    public MusicTrackChangedEvent() {
        super(new EventSpec(2081, R.string.en_music_track_changed, 130, "music_track_changed",
                null, null, false, false, 5, R.string.pl_output_variables, "", 1, 1,
                R.string.pl_track, "t:1:?", 1, 1,
                R.string.pl_album, "t:1:?", 1, 1,
                R.string.pl_artist, "t:1:?", 1, 1,
                R.string.pl_package, "apppakc", 0, 0,
                R.string.pl_type, "", 0));
    }

    /**
     * This field initializer runs after super() returns but before the rest of the constructor
     * body, so the monitor gets a this that has not finished building. The monitor is created
     * eagerly, one per event instance, and is never rebuilt.
     */
    private final MusicTrackChangedMonitor monitor = new MusicTrackChangedMonitor(this);

    @Override
    public ItemMonitor getMonitorFactory() {
        return this.monitor;
    }

    @Override
    public Integer getActionCode() {
        return 5191;
    }

    @Override
    public Integer getSources(Resources resources, int index, HasArgs state) {
        return getPlayStateSources(resources, index, (TaskerEvent) state);
    }

    /**
     * Returns the play-state source array for every index, whatever the resources and state are.
     */
    public Integer getPlayStateSources(Resources res, int index, TaskerEvent state) {
        return R.array.play_state_sources;
    }

    @Override
    public String[] getRequiredPermissions(Context context, Object input) {
        return getOutputNames(context, (MusicTrackChangedArgs) input);
    }

    /**
     * Ignores its arguments and returns the permission set for music track changes.
     * getRequiredPermissions uses this as its result.
     */
    public String[] getOutputNames(Context context, MusicTrackChangedArgs musicOutput) {
        return PermissionArgs.Companion.forMusicTrackChanged();
    }

    @Override
    public Object createDefaultInput() {
        return createArgs();
    }

    @Override
    public EventTriggerHelper getTriggerHelper() {
        return createState();
    }

    /**
     * Each call builds a new trigger helper bound to this event.
     */
    public MusicTrackChangedTriggerHelper createState() {
        return new MusicTrackChangedTriggerHelper(this);
    }

    public MusicTrackChangedArgs createArgs() {
        return new MusicTrackChangedArgs(null, null, null, null, null, null, 63, null);
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit edit) {
        return createEditHelper((EventEdit) edit);
    }

    /**
     * The HasArgsEdit overload above routes here by casting its argument to EventEdit.
     */
    public MusicTrackChangedEventEdit createEditHelper(EventEdit hasArgsEdit) {
        return new MusicTrackChangedEventEdit(hasArgsEdit, this);
    }
}
