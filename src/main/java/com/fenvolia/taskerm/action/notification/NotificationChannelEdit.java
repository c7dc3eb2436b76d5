/*
 * Editor for the notification settings action with two args, an app package and a notification
 * channel id. isArgSupported offers the channel arg only on Android 8.0 (API 26) and above.
 * onArgsSelected hands a picker to RxHelper.runInBackground; the picker waits on a dialog and
 * writes the choice back with setArgValue.
 */
package com.fenvolia.taskerm.action.notification;

import com.fenvolia.taskerm.dialog.SelectionDialogResult;
import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.R;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.ApiLevel;
import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.Result;

public final class NotificationChannelEdit extends ConfigurableActionHelper<NotificationSettingsInput> {
    public NotificationChannelEdit(ActionEdit actionEdit, ActionBase<NotificationSettingsInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        Intrinsics.checkParameterIsNotNull(actionBase, "actionBase");
    }

    @Override
    public boolean isArgSupported(int index) {
        // Index 0 is always offered, index 1 only from Oreo on, and every other index is refused;
        // on API 25, for example, only index 0 returns true.
        switch (index) {
            case 0:
                return true;
            case 1:
                if (ApiLevel.isOreoOrAbove()) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * TargetApi only tells lint that the channel APIs are fine here; the runtime Oreo check inside
     * pick still guards index 1 on older devices.
     */
    @Override
    @TargetApi(26)
    public void onArgsSelected(IndexedHasArgs<Action> args, HasArgsEditHelper helperActivityActionEdit, NotificationSettingsInput input) {
        Intrinsics.checkParameterIsNotNull(args, "args");
        Intrinsics.checkParameterIsNotNull(helperActivityActionEdit, "helperActivityActionEdit");
        Intrinsics.checkParameterIsNotNull(input, "input");
        // Index 0 picks an app package, index 1 a notification channel of this app
        final class Picker extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                pick();
                return Unit.INSTANCE;
            }

            public final void pick() {
                // The index is read when the picker runs, and the two ifs below test it
                // separately, so at most one branch acts.
                int index = args.getIndex();
                if (index == 0) {
                    // blockingGet waits for the app dialog to close; a null result or a null value
                    // leaves arg 0 unchanged.
                    Result<String, ErrorInfo> selectedApp = (Result) DialogsKt.pickApp((Context) NotificationChannelEdit.this.getActionEdit()).blockingGet();
                    if (selectedApp != null) {
                        String packageName = selectedApp.getValue();
                        if (packageName != null) {
                            NotificationChannelEdit.this.setArgValue(0, packageName);
                        }
                    }
                }
                // The Oreo check is repeated because pick can run regardless of what
                // isArgSupported returned.
                if (args.getIndex() == 1 && ApiLevel.isOreoOrAbove()) {
                    CharSequence appPackage = (CharSequence) input.getAppPackage();
                    // Null and empty both count as no package; for example "" gives false, and
                    // then this app's own channels are offered.
                    boolean hasAppPackage = !(appPackage == null || appPackage.length() == 0);
                    if (hasAppPackage
                            && !Intrinsics.areEqual((Object) input.getAppPackage(), (Object) NotificationChannelEdit.this.getActionEdit().getPackageName())) {
                        // Channels can be listed only for this app, so another package gets an
                        // error dialog, and arg 1 is left as it was.
                        DialogsKt.showOkDialogById((Activity) NotificationChannelEdit.this.getActionEdit(),
                                R.string.word_error,
                                NotificationChannelEdit.this.getActionEdit()
                                        .getString(R.string.dc_cant_find_categories_other_apps))
                                .blockingGet();
                    } else {
                        // A null selection from the channel dialog leaves arg 1 unchanged;
                        // otherwise the channel's id is stored.
                        NotificationChannel channel = (NotificationChannel) ((SelectionDialogResult) DialogsKt.pickNotificationChannel((Activity) NotificationChannelEdit.this.getActionEdit()).blockingGet()).getSelected();
                        if (channel != null) {
                            String id = channel.getId();
                            Intrinsics.checkExpressionValueIsNotNull(id, "it.id");
                            NotificationChannelEdit.this.setArgValue(1, id);
                        }
                    }
                }
            }

            Picker() {
                super(0);
            }
        }
        // The picker waits on each dialog with blockingGet, so it is handed to runInBackground
        // instead of running inline.
        RxHelper.runInBackground((Function0) new Picker());
    }
}
