/*
 * Runs small tasks through TaskRuns.run and checks their effects on the Robolectric camera,
 * settings, alarm and notification shadows, on task variables such as %err and %na_time, and on
 * each action's status. setAlarmClock, withCondition and loggedActions build the inputs and read
 * the run log back. The flow test flushes and deletes the log before its run so that only its own
 * entries are read.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.TaskRuns.action;
import static selvevio.yamus.autoplay.clone.TaskRuns.app;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tasks run by ExecuteService: the three framework actions, errors, and the flow actions. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteServiceTest {
    /**
     * Codes of the flow actions; the flow test nests If/Else/End If blocks inside For/End For with
     * them.
     */
    private static final int IF = 37, END_IF = 38, FOR = 39, END_FOR = 40, ELSE = 43;
    private static final int TORCH = 511, STAY_ON = 820, NEXT_ALARM = 364;

    /**
     * Sets an alarm clock one hour ahead and returns its time in milliseconds. Next Alarm reports
     * it in seconds, so with at = 7_200_500 the expected %na_time is "7200". MacroEditTest uses it
     * too.
     */
    static long setAlarmClock() {
        long at = System.currentTimeMillis() + 3600_000L;
        PendingIntent show = PendingIntent.getActivity(app(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).setAlarmClock(new AlarmManager.AlarmClockInfo(at, show), show);
        return at;
    }

    /**
     * Attaches one comparison as the action's condition. The operator is looked up by its text in
     * EmptyFlow.OPERATORS, so text missing from that array gives index -1.
     */
    private static Action withCondition(Action action, String left, String op, String right) {
        action.setConditions(new FlowTarget(new EmptyFlow(left, Arrays.asList(EmptyFlow.OPERATORS).indexOf(op), right)));
        return action;
    }

    /** The names of the actions the run log shows as run, in order. */
    private static List<String> loggedActions() {
        // Flushes buffered entries first so the file holds everything logged so far.
        RunLog.flush(app());
        List<String> names = new ArrayList<>();
        for (String line : Storage.readFile(new File(app().getFilesDir(), "runlog.txt")).split("\n")) {
            // The limit of four keeps any further tabs inside parts[3], the name. Field 1 holds
            // the entry kind, and only "Action" entries are kept.
            String[] parts = line.split("\t", 4);
            if (parts[1].equals("Action")) {
                names.add(parts[3]);
            }
        }
        return names;
    }

    @Test
    public void torchStayOnAndNextAlarmRunWithTheirResults() throws Exception {
        CameraManager cameras = TaskRuns.addTorchCamera();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        long at = setAlarmClock();

        Task task = TaskRuns.run(action(TORCH, 1), action(STAY_ON, 3), new Action(NEXT_ALARM));

        // The message argument shows %err if the assertion fails.
        assertNull(task.getVar("%errmsg"), task.getVar("%err"));
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(3, Settings.Global.getInt(app().getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN, 0));
        assertEquals(String.valueOf(at / 1000), task.getVar("%na_time"));
        assertEquals(app().getPackageName(), task.getVar("%na_package"));

        TaskRuns.run(action(TORCH, 0));
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void failedActionSetsErrAndStopsTheTaskUnlessItContinues() throws Exception {
        setAlarmClock();
        // No camera has a torch.
        Task task = TaskRuns.run(action(TORCH, 1), new Action(NEXT_ALARM));
        assertEquals("1", task.getVar("%err"));
        assertEquals("No camera id for status", task.getVar("%errmsg"));
        assertNull(task.getVar("%na_time"));
        assertEquals(Action.ActionStatus.Failed, task.getAction(0).getStatus());
        assertNull(task.getAction(1).getStatus());

        Action torch = action(TORCH, 1);
        // With stop-on-error off, the failure is still recorded on action 0, but the task goes on:
        // action 1 ends Done and sets %na_time.
        torch.setStopOnError(false);
        task = TaskRuns.run(torch, new Action(NEXT_ALARM));
        assertEquals(Action.ActionStatus.Failed, task.getAction(0).getStatus());
        assertEquals(Action.ActionStatus.Done, task.getAction(1).getStatus());
        assertTrue(task.getVars().containsKey("%na_time"));
    }

    @Test
    public void aCodeNoClassRunsEndsAsAnError() throws Exception {
        // Code 547 fails with the message below and, like other failures, stops the task before
        // the second action.
        Task task = TaskRuns.run(new Action(547), new Action(NEXT_ALARM));
        assertEquals("1", task.getVar("%err"));
        assertEquals("this action can't be run here", task.getVar("%errmsg"));
        assertNull(task.getAction(1).getStatus());
    }

    private static Notification grantNotification(NotificationManager manager, String permission) {
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text != null && text.toString().contains(permission)) {
                return notification;
            }
        }
        return null;
    }

    @Test
    public void missingPermissionFailsTheActionAndAsksForIt() throws Exception {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Lets the app post the notification that asks for the missing access.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Both app ops are set to MODE_ERRORED, so the two actions lack the access they need.
        for (String op : new String[]{AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.OPSTR_GET_USAGE_STATS}) {
            shadowOf(appOps).setMode(op, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
        }
        Action stayOn = action(STAY_ON, 3);
        // Stop-on-error is off so that the second action also runs and fails, giving two Failed
        // statuses.
        stayOn.setStopOnError(false);
        // The lambda checks whether a notification naming Usage access has been posted.
        Task task = TaskRuns.run(() -> grantNotification(notifications, "Usage access") != null, stayOn, new Action(22));
        assertEquals(0, Settings.Global.getInt(app().getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN, 0));
        assertEquals(Action.ActionStatus.Failed, task.getAction(0).getStatus());
        assertEquals(Action.ActionStatus.Failed, task.getAction(1).getStatus());
        assertTrue(task.getVar("%errmsg"), task.getVar("%errmsg").startsWith("missing permissions"));
        assertNotNull(grantNotification(notifications, "Usage access").contentIntent);
    }

    @Test
    public void anActionNeedingTheAccessibilityServiceSwitchesItOn() throws Exception {
        // The screen is reported as not interactive before action 248 runs with argument 1 false.
        // The run must end without error and leave MyAccessibilityService running.
        shadowOf(app().getSystemService(PowerManager.class)).setIsInteractive(false);
        Action turnOff = new Action(248);
        turnOff.setArg(1, false);
        Task task = TaskRuns.run(turnOff);
        assertNull(task.getVar("%errmsg"), task.getVar("%err"));
        assertTrue(MyAccessibilityService.isRunning(app()));
    }

    @Test
    public void ifElseAndForAreFollowed() throws Exception {
        TaskRuns.addTorchCamera();
        // Flushes before deleting, so entries buffered by earlier runs are not written into the
        // new log.
        RunLog.flush(app());
        new File(app().getFilesDir(), "runlog.txt").delete();
        Action loop = new Action(FOR);
        loop.setArg(0, "%num");
        // %num takes 1, 2 and 3. The second FOR has an empty item list, so its body never runs.
        loop.setArg(1, "1:3");
        Action empty = new Action(FOR);
        empty.setArg(0, "%none");
        empty.setArg(1, "");

        // Trace: for %num 1 the Else branch runs, the inner If fails and Next Alarm runs. For %num
        // 2 the torch goes on. For %num 3 Next Alarm runs again. After the loop %num stays 3, so
        // the conditioned torch action and the last If are both false.
        Task task = TaskRuns.run(loop,
                withCondition(new Action(IF), "%num", "=", "2"),
                action(TORCH, 1),
                new Action(ELSE),
                withCondition(new Action(IF), "%num", "=", "5"),
                action(TORCH, 0),
                new Action(END_IF),
                new Action(NEXT_ALARM),
                new Action(END_IF),
                new Action(END_FOR),
                empty,
                action(TORCH, 0),
                new Action(END_FOR),
                withCondition(action(TORCH, 0), "%num", "!=", "3"),
                withCondition(new Action(IF), "%num", "<", "3"),
                new Action(NEXT_ALARM));

        String torch = ActionSpecs.getLabel(TORCH), alarm = ActionSpecs.getLabel(NEXT_ALARM);
        // The expected list follows the trace above: alarm, torch, alarm.
        assertEquals(Arrays.asList(alarm, torch, alarm), loggedActions());
        assertEquals("3", task.getVar("%num"));
        assertNull(task.getVar("%err"));
    }
}
