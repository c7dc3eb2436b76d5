/*
 * Test helpers that drive Robolectric's main looper and poll for work that ends later. waitFor is
 * the core: it idles the main looper, checks a condition and sleeps 10 ms, repeating for up to 60
 * seconds, then fails the test. awaitStarted, awaitDialog and runTask all wait through it, and
 * open and host turn a started intent into a live activity. runTask builds ExecuteService by hand
 * from the start intent the app queued, runs the caller's step, then waits until the service stops
 * itself.
 */
package com.fenvolia.taskerm.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenvolia.taskerm.genericaction.ActivityGenericAction;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.Task;

/** Shared by GEN's tests: started screens, dialogs, task runs. */
public final class GenRobot {
    private GenRobot() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(String what, BooleanSupplier done) {
        // The deadline is wall-clock time, so a condition that never turns true fails after about
        // 60 seconds instead of hanging. Idling before each check lets main-thread work that was
        // posted run first.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            idle();
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and falls through to the failure.
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The next screen started whose class or action is name. */
    public static IntentForResult awaitStarted(String name) {
        // A one-element array lets the lambda hand back what it found, since the lambda cannot
        // assign a local variable.
        IntentForResult[] found = new IntentForResult[1];
        waitFor(name, () -> {
            IntentForResult next;
            // Each started intent is taken off the queue as it is read, so intents that don't
            // match are dropped for good. The loop stops at the first match, which leaves later
            // intents for the next call.
            while (found[0] == null && (next = shadowOf(app()).getNextStartedActivityForResult()) != null) {
                Intent in = next.intent;
                // An implicit intent matches by its action and an explicit one by its component's
                // class name.
                if (name.equals(in.getAction()) || (in.getComponent() != null && name.equals(in.getComponent().getClassName())))
                    found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static <A extends Activity> A open(IntentForResult started, Class<A> type) {
        // setup() takes the activity through create, start and resume, and the idle afterwards
        // runs whatever those steps posted.
        A activity = Robolectric.buildActivity(type, started.intent).setup().get();
        idle();
        return activity;
    }

    public static ActivityGenericAction host() {
        return open(awaitStarted(ActivityGenericAction.class.getName()), ActivityGenericAction.class);
    }

    public static AlertDialog awaitDialog() {
        waitFor("a dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // ProgressDialog is a subclass of AlertDialog, so it is excluded by name; dialogs that
            // are no longer showing are skipped too.
            return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static AlertDialog press(int which) {
        AlertDialog dialog = awaitDialog();
        dialog.getButton(which).performClick();
        idle();
        return dialog;
    }

    /** Runs a task in ExecuteService; during runs meanwhile (answering screens). */
    public static Task runTask(Runnable during, Action... actions) {
        Task task = new Task(7);
        for (Action action : actions)
            task.addAction(action);
        ExecuteService.runTask(app(), task);
        // ExecuteService.runTask only queues the start intent here. The service is built from that
        // intent, and startCommand(0, 1) passes flags 0 and start id 1.
        Intent started = shadowOf(app()).getNextStartedService();
        assertNotNull("ExecuteService started", started);
        ServiceController<ExecuteService> service = Robolectric.buildService(ExecuteService.class, started).create().startCommand(0, 1);
        // during runs after the service has started, so it can answer screens or dialogs the task
        // opens before the task ends.
        during.run();
        waitFor("the task's end", () -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Callers read action statuses and task variables from the returned task.
        return task;
    }
}
