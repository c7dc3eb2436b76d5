/*
 * End-to-end Robolectric tests of Main as Android launches it, each run on the example data saved
 * before every test. They cover what the first screen shows, switching projects and pages, keeping
 * them over a recreate, the shortcut extras that open an editor, the first-start pages and tips,
 * the monitor's updates, the permission prompt on leaving, the lock gate and the licence screen.
 * Screens that Main starts are built with the same intent, driven, and their result handed back to
 * Main. MainHost.until waits for effects that arrive after the start, such as finishing and
 * dialogs.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.taskerm.genericaction.ActivityGenericAction;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Main's start-up jobs, each from Main launched as Android launches it, on the README's example data. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Runs before each test, so every test starts from a fresh MainHost process state with
     * examples/data.xml saved as Main's data.
     */
    @Before
    public void savedData() throws Exception {
        MainHost.newProcess();
        MainHost.saveData(new File("examples/data.xml"));
    }

    /**
     * Gathers the texts under the activity's decor view into a list, so a single containsAll can
     * check what is on screen.
     */
    private static List<String> texts(Activity a) {
        List<String> texts = new ArrayList<>();
        MainHost.texts(a.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Page numbers follow the pager: 0 profiles, 1 tasks, 2 scenes and 3 variables, as the tests
     * below use them.
     */
    private static ListView list(Main main, int page) {
        return main.getTabViewAt(page);
    }

    /** The names of the rows of a page's list. */
    private static List<String> rows(Main main, int page) {
        // Reads names from the adapter rather than from views, so rows that are not laid out are
        // counted too.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(main, page).getAdapter().getCount(); i++)
            names.add(((ListItem) list(main, page).getAdapter().getItem(i)).getName());
        return names;
    }

    @Test
    public void startShowsTheSavedData() throws Exception {
        MainHost.disclaimerAccepted();
        Main main = MainHost.start(MainHost.launcher()).get();
        List<String> shown = texts(main);
        // The example data gives two project tabs and the four page titles. It also gives the
        // first project's profiles with their context text, and its tasks. The search item's title
        // is shown beside its icon in the action bar.
        assertTrue(shown.toString(), shown.containsAll(List.of("Home", "Work", "Profiles", "Tasks", "Scenes", "Variables",
                "Weekend", "Day Sun Sat", "Say Hello", "Night", "Time 22:00 - 06:00", "Quiet Night",
                main.getString(R.string.dt_search_tasker)))); // the action bar item's title beside its icon
        ViewPager pager = main.findViewById(R.id.pager);
        // In the first project, the profile list and the task list each hold two rows. On the
        // profile page the add button is shown and the entity tools are hidden.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, list(main, 0).getAdapter().getCount());
        assertEquals(2, list(main, 1).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_add).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.entity_tools).getVisibility());
    }

    @Test
    public void switchProjectAndTab() throws Exception {
        MainHost.disclaimerAccepted();
        Main main = MainHost.start(MainHost.launcher()).get();
        MainHost.tab(main, R.id.project_tab_host, 1).performClick();
        MainHost.settle();
        assertEquals(List.of("Office App"), rows(main, 0));
        assertEquals(List.of("Meeting Mode"), rows(main, 1));
        MainHost.tab(main, R.id.entity_tab_host, 3).performClick();
        MainHost.settle();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // The entity tools appear on the variables page, unlike the profile page checked in the
        // first test.
        assertEquals(View.VISIBLE, main.findViewById(R.id.entity_tools).getVisibility());
        MainHost.tab(main, R.id.project_tab_host, 0).performClick();
        MainHost.settle();
        assertEquals(List.of("%COUNT", "%MODE"), rows(main, 3));
        MainHost.tab(main, R.id.entity_tab_host, 2).performClick();
        MainHost.settle();
        assertEquals(List.of("Panel"), rows(main, 2));
    }

    @Test
    public void restartKeepsProjectAndTab() throws Exception {
        MainHost.disclaimerAccepted();
        ActivityController<Main> controller = MainHost.start(MainHost.launcher());
        MainHost.tab(controller.get(), R.id.project_tab_host, 1).performClick();
        MainHost.tab(controller.get(), R.id.entity_tab_host, 1).performClick();
        MainHost.settle();
        // The project and page chosen before recreate must both survive it: page 1 shows the
        // second project's task.
        controller.recreate();
        MainHost.settle();
        Main main = controller.get();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(List.of("Meeting Mode"), rows(main, 1));
    }

    @Test
    public void startWithTaskNameOpensItsEditorAndLeavesAfterIt() throws Exception {
        MainHost.disclaimerAccepted();
        // The task name and subspec "1" lead Main to start MacroEdit for a result. It carries the
        // task's id as "tid" and the subspec as "actioncode", both 1 here. Once the edit result
        // comes back, Main finishes.
        Main main = MainHost.start(MainHost.launcher().putExtra("startWithTaskName", "Quiet Night").putExtra("startWithSubspec", "1")).get();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MacroEdit.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1, edit.intent.getIntExtra("tid", -1));
        assertEquals(1, edit.intent.getIntExtra("actioncode", -1));
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, withRequestCode(new Intent().putExtra("taskidr", 1), edit.intent));
        assertTrue(MainHost.until(main::isFinishing));
    }

    /**
     * Copies the request code that MyActivity reads from the started intent into the result
     * intent.
     */
    private static Intent withRequestCode(Intent result, Intent started) {
        MyActivity.putRequestCode(result, MyActivity.requestCode(started));
        return result;
    }

    @Test
    public void startWithSceneNameOpensTheSceneEditor() throws Exception {
        MainHost.disclaimerAccepted();
        // The scene editor starts as a plain activity, not for a result, and Main stays open.
        Main main = MainHost.start(MainHost.launcher().putExtra("startWithSceneName", "Panel")).get();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(SceneEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("Panel", edit.getStringExtra("name"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void startWithWhatTheDataLacksLeaves() throws Exception {
        MainHost.disclaimerAccepted();
        // Each start names something the example data lacks. In either case no editor is started
        // and Main finishes.
        Main main = MainHost.start(MainHost.launcher().putExtra("startWithTaskName", "Say Hello").putExtra("startWithSubspec", "1")).get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(MainHost.until(main::isFinishing));
        main = MainHost.start(MainHost.launcher().putExtra("startWithSceneName", "Panel").putExtra("startWithSubspec", "nosuch")).get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(MainHost.until(main::isFinishing));
    }

    /** The accept or decline button of the help page Main started, and that page's answer back to Main. */
    private static void answerPage(Main main, ShadowActivity.IntentForResult page, int button) {
        // Runs HTMLView on the intent Main gave it, presses the button, and returns HTMLView's
        // result code and intent to Main.
        HTMLView view = Robolectric.buildActivity(HTMLView.class, page.intent).setup().get();
        view.findViewById(button).performClick();
        shadowOf(main).receiveResult(page.intent, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
    }

    private static String dialogText() {
        List<String> shown = new ArrayList<>();
        // Returns "[]" when no dialog is showing, so a tip from an earlier start that has since
        // been dismissed is not counted.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
            MainHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        return shown.toString();
    }

    @Test
    public void disclaimerThenOverviewThenTipsEachOnce() throws Exception {
        MainHost.serveMonitor();
        Main main = MainHost.start(MainHost.launcher()).get();
        // The disclaimer page comes first, with request code 9. Accepting it stores the "dscl"
        // state flag before the overview page appears. After the overview is accepted, no page is
        // started.
        ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("disclaimer.html", page.intent.getStringExtra("url"));
        assertEquals(9, page.requestCode);
        answerPage(main, page, R.id.accept);
        page = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("overview.html", page.intent.getStringExtra("url"));
        assertTrue(Storage.getStatePrefs(main).getBoolean("dscl", false));
        answerPage(main, page, R.id.accept);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        List<String> tips = new ArrayList<>();
        // Over three later starts, each shows at most one of the two tips checked here: the
        // new-stuff tip on the first, the battery vendor tip on the second, and neither on the
        // third. ShadowDialog is reset every time, so dialogText reads only this start's dialog.
        for (int start = 0; start < 3; start++) {
            ShadowDialog.reset();
            main = MainHost.start(MainHost.launcher()).get();
            assertNull(shadowOf(main).getNextStartedActivityForResult());
            tips.add(dialogText());
        }
        String newStuff = main.getString(R.string.tip_new_stuff_video), vendors = main.getString(R.string.dc_battery_optimized_vendors);
        assertTrue(tips.get(0), tips.get(0).contains(newStuff));
        assertTrue(tips.get(1), tips.get(1).contains(vendors));
        assertFalse(tips.get(2), tips.get(2).contains(newStuff) || tips.get(2).contains(vendors));
    }

    @Test
    public void declinedDisclaimerLeaves() throws Exception {
        Main main = MainHost.start(MainHost.launcher()).get();
        // Exiting from the disclaimer finishes Main and leaves the "dscl" flag unset.
        answerPage(main, shadowOf(main).getNextStartedActivityForResult(), R.id.button_exit);
        assertTrue(MainHost.until(main::isFinishing));
        assertFalse(Storage.getStatePrefs(main).contains("dscl"));
    }

    private static int nameColour(Main main, String profile) {
        ListView list = list(main, 0);
        // Only rows that are laid out as children of the list are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.profile_name);
            if (name.getText().toString().equals(profile))
                return name.getCurrentTextColor();
        }
        throw new AssertionError(profile);
    }

    @Test
    public void exampleTasksRunFromTheTaskListWithoutAnError() throws Exception {
        MainHost.disclaimerAccepted();
        Main main = MainHost.start(MainHost.launcher()).get();
        for (int project = 0; project < MainHost.tabCount(main, R.id.project_tab_host); project++) {
            MainHost.tab(main, R.id.project_tab_host, project).performClick();
            MainHost.tab(main, R.id.entity_tab_host, 1).performClick();
            MainHost.settle();
            ListView tasks = list(main, 1);
            for (int row = 0; row < tasks.getAdapter().getCount(); row++) {
                Task task = (Task) tasks.getAdapter().getItem(row);
                tasks.setItemChecked(row, true);
                // Run-now is action 12 of Main's action mode. It is reached through the private
                // actionMode field, with the row checked first and unchecked after, so that each
                // pass runs one task.
                org.robolectric.util.ReflectionHelpers.<android.view.ActionMode>getField(main, "actionMode").getMenu().performIdentifierAction(12, 0); // run now
                // Runs the service start that run-now queued. Every action of the task must then
                // end in Done.
                TaskRuns.runStartedService();
                for (int i = 0; i < task.getActionCount(); i++)
                    assertEquals(task.getName(), Action.ActionStatus.Done, task.getAction(i).getStatus());
                tasks.setItemChecked(row, false);
            }
        }
    }

    @Test
    public void monitorReportsARowChange() throws Exception {
        File everyDay = File.createTempFile("data", ".xml");
        // The copy of the example data differs only in that wd value. With it, the monitor must
        // turn Weekend's name to the accent colour.
        Files.write(everyDay.toPath(), Files.readString(new File("examples/data.xml").toPath())
                .replace("<i k=\"wd\">65</i>", "<i k=\"wd\">127</i>").getBytes());
        MainHost.saveData(everyDay);
        MainHost.disclaimerAccepted();
        MainHost.serveMonitor();
        Main main = MainHost.start(MainHost.launcher()).get();
        int accent = ThemeSettings.getAccentColour(main);
        assertTrue(MainHost.until(() -> nameColour(main, "Weekend") == accent));
    }

    @Test
    public void leavingAsksForThePermissionsOfTheTasks() throws Exception {
        MainHost.disclaimerAccepted();
        MainHost.serveMonitor();
        PermissionInfo notifications = new PermissionInfo();
        notifications.name = Manifest.permission.POST_NOTIFICATIONS;
        notifications.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        // POST_NOTIFICATIONS is registered as a dangerous permission, and the app is set as
        // ignoring battery optimisations, before Main starts.
        shadowOf(MainHost.app().getPackageManager()).addPermissionInfo(notifications);
        shadowOf((PowerManager) MainHost.app().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(MainHost.app().getPackageName(), true);
        Main main = MainHost.start(MainHost.launcher()).get();
        // A Notify action (code 523) is added in a new task after start. The back press must then
        // list that task and the permission in a dialog.
        Task alert = BackupFileStore.createTask();
        alert.setName("Alert");
        alert.addAction(new Action(523)); // Notify
        BackupFileStore.get(main).addTask(alert, 0);
        ShadowDialog.reset();
        main.onBackPressed();
        assertTrue(MainHost.until(() -> dialogText().contains("Alert")));
        assertTrue(dialogText().contains(Manifest.permission.POST_NOTIFICATIONS));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(MainHost.until(() -> shadowOf(main).peekNextStartedActivity() != null));
        // Confirming starts ActivityGenericAction. Once it requests exactly POST_NOTIFICATIONS and
        // the grant result comes back, Main finishes.
        Activity request = Robolectric.buildActivity(ActivityGenericAction.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(MainHost.until(() -> shadowOf(request).getLastRequestedPermission() != null));
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS), List.of(asked.requestedPermissions));
        shadowOf(MainHost.app()).grantPermissions(asked.requestedPermissions);
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(MainHost.until(main::isFinishing));
    }

    private static EditText field(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        // This is a depth-first search, which returns the first EditText in child order. It calls
        // field a second time on the matching child.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (field(((ViewGroup) view).getChildAt(i)) != null)
                return field(((ViewGroup) view).getChildAt(i));
        return null;
    }

    private static void enterLockCode(String code) {
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        field(gate.getWindow().getDecorView()).setText(code);
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void lockGateOpensOnlyForTheLockCode() throws Exception {
        MainHost.disclaimerAccepted();
        MainHost.serveMonitor();
        // With a lock code stored and "lae" set, the root layout stays invisible until the gate
        // dialog gets the code. A wrong code finishes Main.
        Storage.getPrefs(MainHost.app()).edit().putString("lcD", "1234").putBoolean("lae", true).commit();
        Main main = MainHost.start(MainHost.launcher()).get();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.root_layout).getVisibility());
        assertTrue(dialogText().contains(main.getString(R.string.dt_lock_code)));
        enterLockCode("4321");
        assertTrue(MainHost.until(main::isFinishing));
        ShadowDialog.reset();
        Main again = MainHost.start(MainHost.launcher()).get();
        enterLockCode("1234");
        MainHost.settle();
        assertEquals(View.VISIBLE, again.findViewById(R.id.root_layout).getVisibility());
        assertFalse(again.isFinishing());
        // After unlocking, the start-up tip shows as on a normal first start.
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.tip_new_stuff_video)));
    }

    @Test
    public void licenceScreenRefusesAndMainLeaves() throws Exception {
        MainHost.disclaimerAccepted();
        MainHost.serveMonitor();
        // Sets a known ANDROID_ID. Menu item 14 must show it in a dialog.
        android.provider.Settings.Secure.putString(MainHost.app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3a9c21d07e64b8");
        Main main = MainHost.start(MainHost.launcher()).get();
        shadowOf(main).clickMenuItem(14);
        assertTrue(dialogText(), MainHost.until(() -> dialogText().contains("5f3a9c21d07e64b8")));
        shadowOf(main).clickMenuItem(13);
        ShadowActivity.IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
        // Menu item 13 starts Licence with request code 7. The key entered there is refused with
        // result code 2, which stores "lok" as false, and Main finishes once it gets that result.
        assertEquals(7, screen.requestCode);
        Licence licence = Robolectric.buildActivity(Licence.class, screen.intent).setup().get();
        ((EditText) licence.findViewById(R.id.licence_key)).setText("ABCD-1234");
        licence.findViewById(R.id.button_ok).performClick();
        assertEquals(2, shadowOf(licence).getResultCode());
        assertFalse(Storage.getStatePrefs(main).getBoolean("lok", true));
        shadowOf(main).receiveResult(screen.intent, shadowOf(licence).getResultCode(), shadowOf(licence).getResultIntent());
        assertTrue(MainHost.until(main::isFinishing));
    }

    @Test
    public void shortcutAsksForTheLockCodeFirst() throws Exception {
        MainHost.disclaimerAccepted();
        // Only the lock code is stored here, without "lae". Still, the scene shortcut waits for
        // the code before starting anything.
        Storage.getPrefs(MainHost.app()).edit().putString("lcD", "1234").commit();
        Intent shortcut = MainHost.launcher().putExtra("startWithSceneName", "Panel");
        Main main = MainHost.start(shortcut).get();
        assertNull(shadowOf(main).getNextStartedActivity());
        enterLockCode("0000");
        // A wrong code finishes Main without starting the scene editor. Starting again and
        // entering the right code opens it.
        assertTrue(MainHost.until(main::isFinishing));
        assertNull(shadowOf(main).getNextStartedActivity());
        Main again = MainHost.start(shortcut).get();
        enterLockCode("1234");
        MainHost.settle();
        assertEquals(SceneEdit.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertFalse(again.isFinishing());
    }
}
