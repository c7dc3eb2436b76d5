/*
 * Static helpers shared by the task editor and task run tests, driving the app inside Robolectric
 * by pumping the main looper in short rounds and polling conditions with a 60-second limit. Editor
 * tests call startMain, then open on the intent a screen recorded, make their changes, press up
 * and deliver the result back by hand. Run tests build a Task, hand it to ExecuteService.runTask,
 * and runStartedService starts the service as Android would and waits until it stops itself.
 * freshStore and addTask prepare the shared store these screens read.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

/** What the task editor and task run tests share: Main from the launcher, its editor screens, ExecuteService. */
final class TaskRuns {
    /**
     * Holds static helpers only; nothing creates an instance.
     */
    private TaskRuns() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Five rounds of draining the main looper with a 10 ms sleep between them, so work that
     * background threads post during a sleep is still run in a later round.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A camera with a flash unit, as the camera service reports it. */
    static CameraManager addTorchCamera() {
        CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Only the flash flag is set; the other characteristics stay as newCameraCharacteristics
        // made them.
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", characteristics);
        return cameras;
    }

    /**
     * An action with the given code and an int first argument, e.g. action(c, 5) gives arg 0 = 5.
     */
    static Action action(int code, int arg0) {
        Action action = new Action(code);
        action.setArg(0, arg0);
        return action;
    }

    static void runStartedService() throws InterruptedException {
        // No extra end condition: waits only for the service to stop itself.
        runStartedService(() -> true);
    }

    /**
     * Starts the ExecuteService the app asked for, as Android would, and waits until it stops
     * itself and done holds (work its helper posts in the background ends with the service).
     */
    static void runStartedService(BooleanSupplier done) throws InterruptedException {
        Intent started;
        // Skips started services that are not ExecuteService; when the queue runs out first,
        // assertNotNull fails.
        do {
            started = shadowOf(app()).getNextStartedService();
            assertNotNull("ExecuteService not started", started);
        } while (!ExecuteService.class.getName().equals(started.getComponent().getClassName()));
        // Creates the service on the intent the app used and delivers one start command with flags
        // 0 and start id 1.
        ServiceController<ExecuteService> controller = Robolectric.buildService(ExecuteService.class, started).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 60000;
        // Both conditions must hold: the service has stopped itself and done is true; past the
        // 60-second deadline the assert fails with "task still running".
        while (!shadowOf(controller.get()).isStoppedBySelf() || !done.getAsBoolean()) {
            assertTrue("task still running", System.currentTimeMillis() < end);
            idle();
        }
        // Destroys the service so nothing from it carries into the next test.
        controller.destroy();
    }

    static Task run(Action... actions) throws InterruptedException {
        return run(() -> true, actions);
    }

    static Task run(BooleanSupplier done, Action... actions) throws InterruptedException {
        // Every task run this way has id 7 and its actions in the order given.
        Task task = new Task(7);
        for (Action action : actions) {
            task.addAction(action);
        }
        ExecuteService.runTask(app(), task);
        runStartedService(done);
        return task;
    }

    /** The shared store read again from the (empty) data file, with one project. */
    static BackupFileStore freshStore() {
        // Opens the store in Load mode from the data file; addTask files tasks into project 0, so
        // a "Base" project is added when the file held none.
        BackupFileStore data = BackupFileStore.open(BackupFileStore.LoadMode.Load, app(), true);
        if (data.getProjectCount() == 0) {
            data.addProject(new Project("Base"));
        }
        return data;
    }

    static Task addTask(BackupFileStore data, String name, Action... actions) {
        Task task = BackupFileStore.createTask();
        task.setName(name);
        for (Action action : actions) {
            task.addAction(action);
        }
        // Project index 0, the one freshStore makes sure exists.
        data.addTask(task, 0);
        return task;
    }

    /** Main from the launcher intent, past its first-start pages and tips, on the given tab. */
    static Main startMain(String tab) throws Exception {
        // The "dscl" state preference and the hidden tips let the launcher start go straight to
        // the main screen.
        Storage.getStatePrefs(app()).edit().putBoolean("dscl", true).commit();
        Storage.getPrefs(app()).edit().putBoolean(DeviceUtil.KEY_HIDE_TIPS, true).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app(), Main.class.getName());
        // setup() takes the activity through create, start and resume; its init work off the UI
        // thread may still be running, hence waitForInit.
        Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();
        waitForInit(main);
        // Clicks the parent of each tab label whose text equals tab, since the parent is the
        // clickable tab; if no label matches, Main stays on the tab it opened on.
        for (TextView label : all(main.findViewById(R.id.entity_tab_host), TextView.class)) {
            if (label.getText().toString().equals(tab)) {
                ((View) label.getParent()).performClick();
            }
        }
        idle();
        return main;
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        // done is checked before the first idle, so a condition already true returns at once
        // without pumping the looper.
        while (!done.getAsBoolean()) {
            assertTrue("waiting for " + what, System.currentTimeMillis() < end);
            idle();
        }
    }

    /** Main's list of the current tab once it shows count rows. */
    static ListView listOf(Main main, int count) throws InterruptedException {
        // Waits both for a list to exist and for exactly count rows; populateItems then makes the
        // ListView create its row views so tests can reach them.
        waitFor(count + " rows", () -> main.getCurrentListView() != null && main.getCurrentListView().getCount() == count);
        ListView list = (ListView) main.getCurrentListView();
        shadowOf(list).populateItems();
        return list;
    }

    /** Waits for the screen's work off the UI thread at creation (MyActivity's init). */
    static void waitForInit(Activity activity) throws Exception {
        // initDone is private to MyActivity, so it is read by reflection from that class; this
        // works for any subclass instance.
        Field done = MyActivity.class.getDeclaredField("initDone");
        done.setAccessible(true);
        waitFor("init", () -> {
            try {
                return done.getBoolean(activity);
            } catch (IllegalAccessException e) {
                // The supplier cannot throw a checked exception, so an access failure becomes an
                // AssertionError that fails the test.
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Depth first, a view before its children and children in index order, so get(0) is the first
     * match in layout order.
     */
    static <V extends View> List<V> all(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Types the name into the name popup on screen and presses OK. */
    static void enterName(String name) throws InterruptedException {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        // Takes the latest popup window the app showed; the first EditText in it gets the name,
        // and the second Button in layout order (index 1) is the OK button.
        all(popup.getContentView(), EditText.class).get(0).setText(name);
        all(popup.getContentView(), android.widget.Button.class).get(1).performClick();
        idle();
    }

    static ListView actionList(MacroEdit edit) {
        ListView list = (ListView) edit.findViewById(R.id.action_list);
        // Makes the list create its row views so tests can click or read them.
        shadowOf(list).populateItems();
        return list;
    }

    static <A extends Activity> A open(Class<A> type, IntentForResult started) throws Exception {
        // The recorded intent must target the requested screen; building the activity from that
        // intent gives it the same extras the caller sent.
        assertTrue(started.intent.getComponent().getClassName().equals(type.getName()));
        A activity = Robolectric.buildActivity(type, started.intent).setup().get();
        if (activity instanceof MyActivity) {
            waitForInit(activity);
        }
        idle();
        return activity;
    }

    /** The up button: the screen accepts what was edited. */
    static void up(Activity activity) throws InterruptedException {
        // Clicks the home menu item the way the action bar up button does.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
    }

    /** Hands a finished screen's answer back to the one that started it. */
    static void deliver(Activity caller, IntentForResult started, Activity finished) throws InterruptedException {
        // Only a finished screen has a result to hand back; its code and data go to the caller
        // against the request intent.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** ActionEdit as the editor started it: on a new action, picked from the action dialog by code, or on the tapped one. */
    static void editAction(MacroEdit edit, int pickCode, Consumer<ActionEdit> change) throws Exception {
        IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        ActionEdit actionEdit = open(ActionEdit.class, started);
        // pickCode -1 means the editor was opened on an existing action, so no dialog is answered;
        // otherwise the category row named by the spec's string is clicked first, then the
        // action's label row.
        if (pickCode != -1) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            clickRow(dialog, ActionSpecs.getStringResource(app().getResources(), ActionSpecs.getSpecCode(pickCode)));
            clickRow(dialog, ActionSpecs.getLabel(pickCode));
            idle();
        }
        // The change is made before up so it is part of the result delivered to the task editor.
        change.accept(actionEdit);
        up(actionEdit);
        deliver(edit, started, actionEdit);
    }

    private static void clickRow(Dialog dialog, String text) {
        // Matches String.valueOf of each adapter item exactly against the text; the first match is
        // clicked with a null view, and no match fails with the text looked for.
        ListView list = all(dialog.getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
