/*
 * Immutable snapshot of one track change, built by MusicTrackChangedMonitor from the broadcast
 * extras. The prefix mt and each getter's annotation name five output variables: track, album,
 * artist, package and playing. Each variable uses one string resource for both its plain and its
 * HTML label.
 */
package com.fenvolia.taskerm.event.media;

import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "mt")
public final class OutputMusicTrack {
    private final String track;
    private final String album;
    private final String artist;
    /**
     * Null when the sending player gave no package extra.
     */
    private final String packageName;
    /**
     * True when the broadcast has no playing extra, since the monitor reads it with default true.
     */
    private final boolean playing;

    public OutputMusicTrack(String track, String album, String artist, String packageName, boolean playing) {
        this.track = track;
        this.album = album;
        this.artist = artist;
        this.packageName = packageName;
        this.playing = playing;
    }

    @TaskerOutputVariable(name = "track", labelResId = R.string.pl_track, htmlLabelResId = R.string.pl_track)
    public final String getTrack() {
        return this.track;
    }

    @TaskerOutputVariable(name = "album", labelResId = R.string.pl_album, htmlLabelResId = R.string.pl_album)
    public final String getAlbum() {
        return this.album;
    }

    @TaskerOutputVariable(name = "artist", labelResId = R.string.pl_artist, htmlLabelResId = R.string.pl_artist)
    public final String getArtist() {
        return this.artist;
    }

    @TaskerOutputVariable(name = "package", labelResId = R.string.pl_package, htmlLabelResId = R.string.pl_package)
    public final String getPackageName() {
        return this.packageName;
    }

    @TaskerOutputVariable(name = "playing", labelResId = R.string.word_playing, htmlLabelResId = R.string.word_playing)
    public final boolean getPlaying() {
        return this.playing;
    }
}
