package com.fenvolia.taskerm.action;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

import com.fenvolia.taskerm.genericaction.ActivityGenericAction;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.AeSteps;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.MacroEdit;
import selvevio.yamus.autoplay.clone.MacroEditView;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.Task;

/** What the display, launch, audio and notification action tests share: the action as ActionEdit saves it, and its task run by ExecuteService. */
public final class ActionRuns {
    private ActionRuns() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new action of code, added in a new task's editor, changed in ActionEdit and accepted; the task editor's copy of it. */
    public static Action edit(int code, Change change) throws Exception {
        MacroEdit tasks = AeSteps.openTaskEditor(-1);
        ActionEdit editor = AeSteps.addAction(tasks, code);
        change.on(editor);
        AeSteps.up(editor);
        assertTrue("the editor kept the action", editor.isFinishing());
        AeSteps.deliver(tasks, editor);
        Task task = ((MacroEditView) tasks.findViewById(R.id.task_edit_view)).getSelected();
        return task.getAction(task.getActionCount() - 1);
    }

    public interface Change {
        void on(ActionEdit editor) throws Exception;
    }

    /** Waits for a dialog other than before to show, and gives it. */
    public static AlertDialog nextDialog(Dialog before) throws InterruptedException {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** In a list dialog, clicks the row showing text. */
    public static void clickRow(AlertDialog dialog, String text) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    public static Task run(Action... actions) throws InterruptedException {
        return run(() -> { }, actions);
    }

    /** Runs the actions as a task through ExecuteService, doing meanwhile's work (e.g. starting the activities the task asks for) until the service stops. */
    public static Task run(Runnable meanwhile, Action... actions) throws InterruptedException {
        Task task = new Task(7);
        for (Action action : actions) {
            task.addAction(action);
        }
        ExecuteService.runTask(app(), task);
        Intent started;
        do {
            started = shadowOf(app()).getNextStartedService();
            assertNotNull("ExecuteService not started", started);
        } while (!ExecuteService.class.getName().equals(started.getComponent().getClassName()));
        ServiceController<ExecuteService> controller = Robolectric.buildService(ExecuteService.class, started).create().startCommand(0, 1);
        waitFor("the task", () -> {
            meanwhile.run();
            return shadowOf(controller.get()).isStoppedBySelf();
        });
        controller.destroy();
        return task;
    }

    /** Meanwhile work: creates the generic-action host the task started, if it did, and hands it to got. */
    public static Runnable hostStarted(Consumer<ActivityGenericAction> got) {
        return () -> {
            Intent next = shadowOf(app()).peekNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(ActivityGenericAction.class.getName())) {
                got.accept(Robolectric.buildActivity(ActivityGenericAction.class, shadowOf(app()).getNextStartedActivity()).setup().get());
            }
        };
    }

    /** Installs an app with the label and a launcher activity, as the package manager reports it. */
    public static void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** A usage-stats event of the app (UsageEvents.Event.ACTIVITY_RESUMED / _PAUSED) secondsAgo. */
    public static void used(String packageName, int type, long secondsAgo) {
        shadowOf(app().getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(packageName).setClass(packageName + ".Main").setEventType(type)
                .setTimeStamp(System.currentTimeMillis() - secondsAgo * 1000).build());
    }

    /** The error message of the task's failed action. */
    public static String error(Task task) {
        return task.getVar("%errmsg");
    }

    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
