package com.fenvolia.taskerm.audiofocus;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * Asks other apps to be quiet for a while (transient audio focus, letting them duck) and gives
 * the focus back when done.
 */
public final class AudioFocusHelper {
    private final AudioManager audioManager;
    private Integer stream;
    private AudioFocusRequest request;

    public AudioFocusHelper(Context context) {
        this.audioManager = context.getSystemService(AudioManager.class);
    }

    /**
     * The stream the sound plays on; media when null.
     */
    public final AudioFocusHelper setStream(Integer stream) {
        this.stream = stream;
        return this;
    }

    /**
     * True when the focus was granted.
     */
    public final boolean request() {
        AudioAttributes attributes = new AudioAttributes.Builder().setLegacyStreamType(this.stream != null ? this.stream : AudioManager.STREAM_MUSIC).build();
        this.request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK).setAudioAttributes(attributes).build();
        return this.audioManager.requestAudioFocus(this.request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public final void abandon() {
        if (this.request != null) {
            this.audioManager.abandonAudioFocusRequest(this.request);
            this.request = null;
        }
    }
}
