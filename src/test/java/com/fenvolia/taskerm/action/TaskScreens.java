/*
 * Serves as the meanwhile work of ActionRuns.run, called on every poll while the task runs. Each
 * call takes the next activity started for result, records its intent, and opens it only when it
 * resolves to this app's package. An ActivityGenericAction becomes the host; any other screen
 * started with a request code becomes the child. Once the child is finishing, its result code and
 * data go to the host as an activity result. Separately, each new showing AlertDialog is handed
 * once to answer.
 */
package com.fenvolia.taskerm.action;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.fenvolia.taskerm.genericaction.ActivityGenericAction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.AeSteps;
import selvevio.yamus.autoplay.clone.Task;

/**
 * The device and the user while a task runs: opens the screens the app starts (this app's own),
 * hands a screen's result back to the action host that asked for it, and answers each new dialog.
 */
public final class TaskScreens implements Runnable {
    /**
     * Every intent started for result, whether opened or not, so tests can check what the task
     * launched.
     */
    public final List<Intent> started = new ArrayList<>();
    private final Consumer<AlertDialog> answer;
    /**
     * Starts at the dialog already showing at construction, so only dialogs that appear afterwards
     * are answered.
     */
    private Dialog answered = ShadowDialog.getLatestDialog();
    private Activity host;
    private Activity child;
    private Intent childIntent;

    public TaskScreens(Consumer<AlertDialog> answer) {
        this.answer = answer;
    }

    public static Task run(Consumer<AlertDialog> answer, Action... actions) throws InterruptedException {
        return ActionRuns.run(new TaskScreens(answer), actions);
    }

    /** Types text into the dialog's field and presses OK. */
    public static void type(AlertDialog dialog, String text) {
        AeSteps.find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Override
    public void run() {
        IntentForResult next = shadowOf(ActionRuns.app()).getNextStartedActivityForResult();
        if (next != null) {
            started.add(next.intent);
            ResolveInfo info = ActionRuns.app().getPackageManager().resolveActivity(next.intent, 0);
            if (info != null && info.activityInfo.packageName.equals(ActionRuns.app().getPackageName())) {
                Activity opened;
                try {
                    // The activity gets a copy of the intent; the class named by the resolved
                    // activity must be loadable here.
                    opened = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), new Intent(next.intent)).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                if (opened instanceof ActivityGenericAction) {
                    host = opened;
                } else if (next.requestCode >= 0) {
                    child = opened;
                    childIntent = next.intent;
                }
            }
        }
        if (child != null && child.isFinishing()) {
            shadowOf(host).receiveResult(childIntent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            // Cleared so the same result is not delivered twice.
            child = null;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (answer != null && dialog instanceof AlertDialog && dialog != answered && dialog.isShowing()) {
            answered = dialog;
            answer.accept((AlertDialog) dialog);
        }
    }
}
