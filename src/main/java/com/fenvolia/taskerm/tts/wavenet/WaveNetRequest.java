package com.fenvolia.taskerm.tts.wavenet;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One text to speak: the voice, whether a spoken file may come from the cache, the audio format,
 * pitch (semitones, -20 to 20), speaking rate (0.25 to 4) and the audio stream to play it on.
 */
public final class WaveNetRequest {
    private final Context context;
    private final String text;
    private final WaveNetVoiceName voice;
    private final boolean useCache;
    private final String audioEncoding;
    private final Integer sampleRateHertz;
    private final Float pitch;
    private final Float speakingRate;
    private final Integer stream;

    public WaveNetRequest(Context context, String text, WaveNetVoiceName voice, boolean useCache, String audioEncoding, Integer sampleRateHertz, Float pitch, Float speakingRate, Integer stream) {
        this.context = context;
        this.text = text;
        this.voice = voice;
        this.useCache = useCache;
        this.audioEncoding = audioEncoding;
        this.sampleRateHertz = sampleRateHertz;
        this.pitch = pitch;
        this.speakingRate = speakingRate;
        this.stream = stream;
    }

    // Default-arguments form: bit 16 of mask gives the LINEAR16 (WAV) encoding, bit 32 the server's
    // own sample rate.
    public WaveNetRequest(Context context, String text, WaveNetVoiceName voice, boolean useCache, String audioEncoding, Integer sampleRateHertz, Float pitch, Float speakingRate, Integer stream, int mask, DefaultConstructorMarker marker) {
        this(context, text, voice, useCache, (mask & 16) != 0 ? "LINEAR16" : audioEncoding, (mask & 32) != 0 ? null : sampleRateHertz, pitch, speakingRate, stream);
    }

    public final Context getContext() {
        return this.context;
    }

    public final boolean getUseCache() {
        return this.useCache;
    }

    public final Integer getStream() {
        return this.stream;
    }

    /**
     * The body of a text:synthesize call.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject audioConfig = new JSONObject().put("audioEncoding", this.audioEncoding);
        if (this.sampleRateHertz != null) {
            audioConfig.put("sampleRateHertz", this.sampleRateHertz);
        }
        if (this.pitch != null) {
            audioConfig.put("pitch", this.pitch.doubleValue());
        }
        if (this.speakingRate != null) {
            audioConfig.put("speakingRate", this.speakingRate.doubleValue());
        }
        return new JSONObject()
                .put("input", new JSONObject().put("text", this.text))
                .put("voice", new JSONObject().put("languageCode", this.voice.getLanguageCode()).put("name", this.voice.getName()))
                .put("audioConfig", audioConfig);
    }
}
