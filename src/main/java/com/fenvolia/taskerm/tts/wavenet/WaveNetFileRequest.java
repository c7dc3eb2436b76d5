package com.fenvolia.taskerm.tts.wavenet;

import java.io.File;

/**
 * A text to speak into a file instead of out loud.
 */
public final class WaveNetFileRequest {
    private final File file;
    private final WaveNetRequest request;

    public WaveNetFileRequest(File file, WaveNetRequest request) {
        this.file = file;
        this.request = request;
    }

    public final File getFile() {
        return this.file;
    }

    public final WaveNetRequest getRequest() {
        return this.request;
    }
}
