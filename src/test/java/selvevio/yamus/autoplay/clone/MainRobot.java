package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Drives Main as a user would: started from the launcher, its options menu, dialogs and sub-screens. */
final class MainRobot {

    private MainRobot() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An empty data store with one project, made the store Main will load. */
    static BackupFileStore freshData() {
        BackupFileStore data = BackupFileStore.open(BackupFileStore.LoadMode.Load, app(), true);
        data.addProject(new Project("Base"));
        return data;
    }

    static Task addTask(BackupFileStore data, String name) {
        Task task = BackupFileStore.createTask();
        task.setName(name);
        data.addTask(task, 0);
        return task;
    }

    /** Main from the launcher intent, with the first-start pages already seen and storage granted. */
    static Main start() {
        Application app = app();
        Storage.getStatePrefs(app).edit().putBoolean("dscl", true).commit();
        Storage.getPrefs(app).edit().putBoolean(DeviceUtil.KEY_HIDE_TIPS, true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, Main.class.getName());
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        waitFor("Main's start", () -> ReflectionHelpers.<Boolean>getField(main, "initDone"));
        for (Dialog startupTip : ShadowDialog.getShownDialogs())
            startupTip.dismiss();
        idle();
        return main;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and background work run until done holds. */
    static void waitFor(String what, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            idle();
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The options menu as the activity builds it now; null when the item is not offered. */
    static MenuItem menuItem(Activity activity, int id) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }

    static void click(Activity activity, int id) {
        MenuItem item = menuItem(activity, id);
        assertNotNull("menu item " + id, item);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        return dialog;
    }

    /** Waits until background work shows a dialog that asks something (not a progress dialog). */
    static void waitForDialog() {
        waitFor("a dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog on top. */
    static void press(int which) {
        Dialog dialog = dialog();
        assertTrue("the dialog is showing", dialog.isShowing());
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** Types into the dialog's text field (a lock code, a password) and confirms. */
    static void typeIntoDialog(String text) {
        find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null)
                    return v;
            }
        return null;
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Picks the entry with this label in the list popup on top. */
    static void choose(int labelRes) {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertNotNull("a popup", popup);
        ListView list = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView label = find(list.getAdapter().getView(i, null, list), TextView.class);
            if (label != null && label.getText().toString().equals(app().getString(labelRes))) {
                clickRow(list, i);
                return;
            }
        }
        fail("no popup entry " + app().getString(labelRes));
    }

    static IntentForResult nextForResult(Activity activity) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("a started screen", started);
        return started;
    }

    /** Runs the screen the activity started, with the intent it was given. */
    static <A extends Activity> A open(Class<A> type, Intent started) {
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the finished screen's answer back to the activity that started it. */
    static void deliver(Activity caller, IntentForResult started, Activity screen) {
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    static void answer(Activity caller, IntentForResult started, int resultCode, Intent data) {
        shadowOf(caller).receiveResult(started.intent, resultCode, data);
        idle();
    }

    /** Installs another app's activity that answers the intent filter. */
    static void installActivity(String pkg, String cls, IntentFilter filter) throws Exception {
        ComponentName component = new ComponentName(pkg, cls);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
