/*
 * Looks up this app's notification channels and returns them as NotificationChannelInfoForAction
 * outputs. A non-empty id gives that one channel or an error when it does not exist. A null or
 * empty id gives an array of every channel, which is empty if the app has none.
 */
package com.fenvolia.taskerm.action.audio;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ResultFactory;

import java.util.List;

/**
 * Runs Notification Channel Info: the channel of this app with the given id, or all of its
 * channels when no id is given.
 */
public final class NotificationChannelInfoTask extends Task<NotificationChannelInfoInput> {
    public NotificationChannelInfoTask(ExecuteService service, Action action, Bundle taskVars, NotificationChannelInfoAction actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public ActionResult execute(NotificationChannelInfoInput input) {
        // NotificationChannel and its manager methods need API 26, so older devices get an error
        // result.
        if (Build.VERSION.SDK_INT < 26) {
            return new ErrorResult("Notification channels need Android 8 or later");
        }
        NotificationManager manager = getService().getSystemService(NotificationManager.class);
        String id = input.getChannelId();
        // An empty id is treated the same as null, meaning all channels.
        if (id != null && id.length() > 0) {
            NotificationChannel channel = manager.getNotificationChannel(id);
            if (channel == null) {
                return new ErrorResult("No notification channel with id " + id);
            }
            return ResultFactory.successResult(new NotificationChannelInfoForAction(channel));
        }
        List<NotificationChannel> channels = manager.getNotificationChannels();
        // The array keeps the order in which getNotificationChannels lists the channels.
        NotificationChannelInfoForAction[] infos = new NotificationChannelInfoForAction[channels.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new NotificationChannelInfoForAction(channels.get(i));
        }
        return ResultFactory.successResult(infos);
    }
}
