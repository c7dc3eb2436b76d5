/*
 * Presents one NotificationChannel as output variables under the channel prefix. Each getter reads
 * the wrapped channel when called rather than copying its values.
 */
package com.fenvolia.taskerm.action.audio;

import android.annotation.TargetApi;
import android.app.NotificationChannel;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

/**
 * One notification channel as the Notification Channel Info action gives it (%channel_id, ...).
 */
@TargetApi(26)
@TaskerOutputObject(varPrefix = "channel")
public final class NotificationChannelInfoForAction {
    private final NotificationChannel channel;

    public NotificationChannelInfoForAction(NotificationChannel channel) {
        this.channel = channel;
    }

    @TaskerOutputVariable(name = "id")
    public final String getId() {
        return this.channel.getId();
    }

    @TaskerOutputVariable(name = "name")
    public final String getName() {
        // String.valueOf turns a null name into the text "null" instead of passing null on.
        return String.valueOf(this.channel.getName());
    }

    @TaskerOutputVariable(name = "description")
    public final String getDescription() {
        return this.channel.getDescription();
    }

    /**
     * NotificationManager.IMPORTANCE_*: 0 blocked up to 4 high.
     */
    @TaskerOutputVariable(name = "importance")
    public final int getImportance() {
        return this.channel.getImportance();
    }

    @TaskerOutputVariable(name = "group")
    public final String getGroup() {
        // Null for a channel that belongs to no group.
        return this.channel.getGroup();
    }

    @TaskerOutputVariable(name = "sound")
    public final String getSound() {
        // Null when the channel plays no sound; otherwise the sound Uri as text.
        return this.channel.getSound() != null ? this.channel.getSound().toString() : null;
    }

    @TaskerOutputVariable(name = "vibrate")
    public final boolean getVibrate() {
        return this.channel.shouldVibrate();
    }

    @TaskerOutputVariable(name = "lights")
    public final boolean getLights() {
        return this.channel.shouldShowLights();
    }

    @TaskerOutputVariable(name = "bypass_dnd")
    public final boolean getBypassDnd() {
        return this.channel.canBypassDnd();
    }

    @TaskerOutputVariable(name = "show_badge")
    public final boolean getShowBadge() {
        return this.channel.canShowBadge();
    }
}
