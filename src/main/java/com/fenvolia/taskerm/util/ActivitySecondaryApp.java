/*
 * Activity that shows above the lock screen and, unless the configured-event check hands control
 * to SecondaryAppHandler, runs a dialog flow in the background asking the user about this screen.
 * In that flow the neutral choice explains how to re-enable it and switches SecondaryAppSettings
 * off, and the positive choice opens a web page. Every path, including a cancelled dialog and the
 * handler branch, ends by finishing the activity.
 */
package com.fenvolia.taskerm.util;

import com.fenvolia.taskerm.helper.EventDispatcher;
import selvevio.yamus.autoplay.clone.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.dialog.MessageDialog;
import com.fenvolia.taskerm.event.app.SecondaryAppHandler;
import com.fenvolia.taskerm.rx.RxHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivitySecondaryApp extends Activity {
    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags let the activity wake the screen, dismiss or show over the keyguard,
        // and keep the screen on while the dialog or handler runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        boolean isEnabled = EventDispatcher.Companion.isEventConfigured(2077);
        // With a Secondary App Opened event (code 2077) in an active profile, the handler runs and
        // the activity closes without showing anything.
        if (isEnabled) {
            SecondaryAppHandler.handle(this);
            finish();
        } else {
            final class ShowDialogLambda extends Lambda implements Function0 {

                private void showDialog() {
                    // blockingGet waits here for the user's choice, which is why the whole lambda
                    // runs off the main thread.
                    DialogResult dialogResult = (DialogResult) DialogsKt.showDialog(new MessageDialog((Activity) ActivitySecondaryApp.this, R.string.en_secondary_app_opened, R.string.dc_secondary_app_explained, R.string.button_label_yes, R.string.button_label_no, R.string.ml_disable, false, 0, null, 0, 960, null)).blockingGet();
                    if (!dialogResult.isCancelled()) {
                        if (dialogResult.isNeutral()) {
                            DialogsKt.showOkDialogById((Activity) ActivitySecondaryApp.this, R.string.en_secondary_app_opened, R.string.dc_secondary_app_can_be_enabled_in_settings).blockingGet();
                            // Waited on with blockingGet so the setting is written before the
                            // activity finishes.
                            SecondaryAppSettings.setEnabled(ActivitySecondaryApp.this, false).blockingGet();
                        } else if (dialogResult.isPositive()) {
                            DeviceInfo.openUrl(ActivitySecondaryApp.this, "https://www.youtube.com/watch?v=WLsw2D2NJVU");
                        }
                    }
                    ActivitySecondaryApp.this.finish();
                }

                @Override
                public Object invoke() {
                    showDialog();
                    return Unit.INSTANCE;
                }

                ShowDialogLambda() {
                    super(0);
                }
            }
            // Starts the dialog flow in the background; finish is called only from inside it, so
            // the activity stays open until the user answers.
            RxHelper.runInBackground((Function0) new ShowDialogLambda());
        }
    }
}
