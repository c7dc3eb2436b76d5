package com.fenvolia.taskerm.action.speech;

import com.fenvolia.taskerm.action.ActionInput;
import com.fenvolia.taskerm.inputoutput.InputField;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of the Say WaveNet action. Pitch (1-40) and speed (2-32) are slider values the runner
 * scales; the API key overrides the one in the settings.
 */
public final class SayWavenetInput implements ActionInput {
    private String text;
    private String voice;
    private Integer stream;
    private Integer pitch;
    private Integer speed;
    private Boolean continueImmediately;
    private String file;
    private String apiKey;
    private Boolean respectAudioFocus;

    public SayWavenetInput() {
        this(null, null, null, null, null, null, null, null, null, 511, null);
    }

    public SayWavenetInput(String text, String voice, Integer stream, Integer pitch, Integer speed, Boolean continueImmediately, String file, String apiKey, Boolean respectAudioFocus) {
        this.text = text;
        this.voice = voice;
        this.stream = stream;
        this.pitch = pitch;
        this.speed = speed;
        this.continueImmediately = continueImmediately;
        this.file = file;
        this.apiKey = apiKey;
        this.respectAudioFocus = respectAudioFocus;
    }

    // Default-arguments form: each bit set in mask (1 for the first argument, 2 for the second, ...)
    // gives that argument its default.
    public SayWavenetInput(String text, String voice, Integer stream, Integer pitch, Integer speed, Boolean continueImmediately, String file, String apiKey, Boolean respectAudioFocus, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? (String) null : text, (mask & 2) != 0 ? (String) null : voice, (mask & 4) != 0 ? (Integer) null : stream, (mask & 8) != 0 ? (Integer) null : pitch, (mask & 16) != 0 ? (Integer) null : speed, (mask & 32) != 0 ? (Boolean) null : continueImmediately, (mask & 64) != 0 ? (String) null : file, (mask & 128) != 0 ? (String) null : apiKey, (mask & 256) != 0 ? (Boolean) null : respectAudioFocus);
    }

    @InputField(index = 0)
    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    @InputField(index = 1)
    public final String getVoice() {
        return this.voice;
    }

    public final void setVoice(String voice) {
        this.voice = voice;
    }

    @InputField(index = 2)
    public final Integer getStream() {
        return this.stream;
    }

    public final void setStream(Integer stream) {
        this.stream = stream;
    }

    @InputField(index = 3)
    public final Integer getPitch() {
        return this.pitch;
    }

    public final void setPitch(Integer pitch) {
        this.pitch = pitch;
    }

    @InputField(index = 4)
    public final Integer getSpeed() {
        return this.speed;
    }

    public final void setSpeed(Integer speed) {
        this.speed = speed;
    }

    @InputField(index = 5)
    public final Boolean getContinueImmediately() {
        return this.continueImmediately;
    }

    public final void setContinueImmediately(Boolean continueImmediately) {
        this.continueImmediately = continueImmediately;
    }

    @InputField(index = 6)
    public final String getFile() {
        return this.file;
    }

    public final void setFile(String file) {
        this.file = file;
    }

    @InputField(index = 7)
    public final String getApiKey() {
        return this.apiKey;
    }

    public final void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @InputField(index = 8)
    public final Boolean getRespectAudioFocus() {
        return this.respectAudioFocus;
    }

    public final void setRespectAudioFocus(Boolean respectAudioFocus) {
        this.respectAudioFocus = respectAudioFocus;
    }
}
