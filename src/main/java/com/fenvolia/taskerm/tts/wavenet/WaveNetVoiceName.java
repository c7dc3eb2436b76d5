package com.fenvolia.taskerm.tts.wavenet;

/**
 * A WaveNet voice, e.g. "en-US-Wavenet-A"; its language is the part before the second dash.
 */
public final class WaveNetVoiceName {
    private final String name;

    public WaveNetVoiceName(String name) {
        this.name = name.trim();
    }

    public final String getName() {
        return this.name;
    }

    public final String getLanguageCode() {
        String[] parts = this.name.split("-");
        return parts.length >= 2 ? parts[0] + "-" + parts[1] : this.name;
    }
}
