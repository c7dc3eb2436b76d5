/*
 * Drives the edit screen of an action that reads notification channel info. Argument 1 holds a
 * channel id. On API 26 and above it gets a picker, which runs as a ChannelTask through RxHelper
 * and writes the chosen channel's id back into argument 1. Changes to argument 1 refresh argument
 * 0, and the declared outputs switch between one channel and an array of channels depending on
 * whether an id is set.
 */
package com.fenvolia.taskerm.action.audio;

import com.fenvolia.taskerm.dialog.SelectionDialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.inputoutput.OutputVariables;
import com.fenvolia.taskerm.inputoutput.OutputsHelper;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.ApiLevel;

import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Notification channels exist only from API 26, so the picker paths below also check
 * ApiLevel.isOreoOrAbove at run time.
 */
@TargetApi(26)
public final class NotificationChannelActionEdit extends ConfigurableActionHelper<NotificationChannelInfoInput> {
  public NotificationChannelActionEdit(ActionEdit actionEdit, ActionBase<NotificationChannelInfoInput, ?, ?> actionBase) {
    super(actionEdit, actionBase);
  }

  @Override
  public boolean isArgSupported(int argIndex) {
    // Only argument 1 gets a picker, and only on Oreo or later; every other index or older device
    // reports it as unsupported.
    return argIndex == 1 && ApiLevel.isOreoOrAbove();
  }

  @Override
  public void onArgsSelected(IndexedHasArgs<Action> indexedHasArgs, HasArgsEditHelper helperActivityActionEdit, NotificationChannelInfoInput colourPicker) {
    // ChannelTask waits on the picker with blockingGet, which is why the work is handed to
    // RxHelper.runInBackground instead of being done inline.
    RxHelper.runInBackground(new ChannelTask(indexedHasArgs));
  }

  @Override
  public Map<Integer, Function1<String, Unit>> createArgCallbacks() {
    // Whenever argument 1's value changes, ChannelLabelTask refreshes argument 0.
    return MapsKt.mapOf(new Pair(1, new ChannelLabelTask()));
  }

  @Override
  public void addOutputs(Context context, NotificationChannelInfoInput colourPicker, OutputVariables outputs) {
    super.addOutputs(context, colourPicker, outputs);
    CharSequence channelId = colourPicker.getChannelId();
    // A null or empty id gives array outputs (NotificationChannelInfoForAction[]), while any set
    // id gives a single NotificationChannelInfoForAction.
    OutputsHelper.addFromClass(outputs, context, (channelId == null || channelId.length() == 0) ? NotificationChannelInfoForAction[].class : NotificationChannelInfoForAction.class);
  }

  public final class ChannelLabelTask extends Lambda<Unit> implements Function1<String, Unit> {
    ChannelLabelTask() {
      super(1);
    }

    public final void run(String value) {
      NotificationChannelActionEdit.this.getActionEdit().refreshArgs(new int[]{0});
    }

    @Override
    public Unit invoke(String value) {
      run(value);
      return Unit.INSTANCE;
    }
  }

  public final class ChannelTask extends Lambda<Unit> implements Function0<Unit> {
    private final IndexedHasArgs<Action> args;

    @Override
    public Unit invoke() {
      run();
      return Unit.INSTANCE;
    }

    ChannelTask(IndexedHasArgs<Action> args) {
      super(0);
      this.args = args;
    }

    public final void run() {
      // Rechecked here because the task receives whichever argument was selected; anything but
      // index 1 on API 26 or above does nothing.
      if (args.getIndex() != 1 || !ApiLevel.isOreoOrAbove()) {
        return;
      }
      NotificationChannel notificationChannel = (NotificationChannel) ((SelectionDialogResult) DialogsKt.pickNotificationChannel(NotificationChannelActionEdit.this.getActionEdit()).blockingGet()).getSelected();
      // A dismissed picker yields no selection, so argument 1 stays unchanged.
      if (notificationChannel != null) {
        NotificationChannelActionEdit notificationChannelActionEdit = NotificationChannelActionEdit.this;
        String id = notificationChannel.getId();
        notificationChannelActionEdit.setArgValue(1, id);
      }
    }
  }
}
