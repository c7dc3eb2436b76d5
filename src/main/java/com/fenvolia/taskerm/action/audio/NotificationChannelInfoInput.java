package com.fenvolia.taskerm.action.audio;

import android.os.Bundle;

import com.fenvolia.taskerm.inputoutput.InputField;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of the Notification Channel Info action: the id of one of this app's notification
 * channels (the category), or empty for all of them.
 */
public final class NotificationChannelInfoInput {
    private Bundle outputVariables;
    private String channelId;

    public NotificationChannelInfoInput(Bundle outputVariables, String channelId) {
        this.outputVariables = outputVariables;
        this.channelId = channelId;
    }

    // Default-arguments constructor: each bit set in mask replaces the matching argument with null.
    public NotificationChannelInfoInput(Bundle outputVariables, String channelId, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : outputVariables, (mask & 2) != 0 ? null : channelId);
    }

    @InputField(index = 0)
    public final Bundle getOutputVariables() {
        return this.outputVariables;
    }

    public final void setOutputVariables(Bundle outputVariables) {
        this.outputVariables = outputVariables;
    }

    @InputField(index = 1)
    public final String getChannelId() {
        return this.channelId;
    }

    public final void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
