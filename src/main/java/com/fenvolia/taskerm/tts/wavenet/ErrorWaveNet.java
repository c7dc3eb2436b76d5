/*
 * Carries the failure text that WaveNetEngine builds from an exception and exposes it through
 * ErrorInfo.getErrorMessage as the error side of a Result.
 */
package com.fenvolia.taskerm.tts.wavenet;

import com.fenvolia.taskerm.util.ErrorInfo;

/**
 * Why speaking with WaveNet failed.
 */
public final class ErrorWaveNet implements ErrorInfo {
    private final String message;

    public ErrorWaveNet(String message) {
        this.message = message;
    }

    @Override
    public String getErrorMessage() {
        return this.message;
    }
}
