/*
 * Mutable holder for a Bundle of output variables, four nullable Strings and a nullable Integer
 * type. Each is read through a getter marked with input field index 0 to 5 in declaration order.
 * Any field may be null, and the mask constructor nulls the argument whose bit is set, with bits 1
 * to 32 following that same order.
 */
package com.fenvolia.taskerm.event.media;

import android.os.Bundle;

import com.fenvolia.taskerm.inputoutput.InputField;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The track, album, artist, player package and source a profile filters on, or those of the track that started.
 */
public final class MusicTrackChangedArgs {
    private Bundle outputVariables;
    private String track;
    private String album;
    private String artist;
    /**
     * Filled from the broadcast's optional package extra, so it is null when the sender omits that
     * extra.
     */
    private String packageName;
    /**
     * A nullable boxed Integer; MusicTrackChangedMonitor sets it to 0 for every broadcast it
     * receives.
     */
    private Integer type;

    public MusicTrackChangedArgs(Bundle outputVariables, String track, String album, String artist, String packageName, Integer type) {
        this.outputVariables = outputVariables;
        this.track = track;
        this.album = album;
        this.artist = artist;
        this.packageName = packageName;
        this.type = type;
    }

    // Default-arguments constructor: each bit set in mask replaces the matching argument with null.
    public MusicTrackChangedArgs(Bundle outputVariables, String track, String album, String artist, String packageName, Integer type, int mask, DefaultConstructorMarker marker) {
        // Example: mask 48 (16 + 32) nulls packageName and type and keeps the other four
        // arguments.
        this((mask & 1) != 0 ? null : outputVariables, (mask & 2) != 0 ? null : track, (mask & 4) != 0 ? null : album, (mask & 8) != 0 ? null : artist, (mask & 16) != 0 ? null : packageName, (mask & 32) != 0 ? null : type);
    }

    @InputField(index = 0)
    public final Bundle getOutputVariables() {
        return this.outputVariables;
    }

    public final void setOutputVariables(Bundle outputVariables) {
        this.outputVariables = outputVariables;
    }

    @InputField(index = 1)
    public final String getTrack() {
        return this.track;
    }

    public final void setTrack(String track) {
        this.track = track;
    }

    @InputField(index = 2)
    public final String getAlbum() {
        return this.album;
    }

    public final void setAlbum(String album) {
        this.album = album;
    }

    @InputField(index = 3)
    public final String getArtist() {
        return this.artist;
    }

    public final void setArtist(String artist) {
        this.artist = artist;
    }

    @InputField(index = 4)
    public final String getPackageName() {
        return this.packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @InputField(index = 5)
    public final Integer getType() {
        return this.type;
    }

    public final void setType(Integer type) {
        this.type = type;
    }
}
