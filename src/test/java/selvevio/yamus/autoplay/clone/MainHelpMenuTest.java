/*
 * Drives Main's help and settings menu items under Robolectric and checks what each one starts.
 * Each test gets a running Main from freshData and start, fires a menu item by its number with
 * click, and then takes the next intent from the activity shadow. It checks that intent's target
 * class, action, data or request code. For items started for a result (the settings screens, the
 * run log and search), the test goes further: it opens the launched screen, clicks a row and
 * delivers the result back to Main. Main must then start the task editor with the chosen task's
 * ID.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.MainRobot.*;

import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings.Secure;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Main's Info and More submenus: help pages, links, videos, device ID, settings screens, run log, search. */
@RunWith(RobolectricTestRunner.class)
public class MainHelpMenuTest {

    @Test
    public void helpPagesOpenTheLocalPages() throws Exception {
        freshData();
        Main main = start();
        // Each row pairs a menu item number with the asset page it must load, so adding a help
        // page means adding one row here.
        Object[][] pages = {{3, "activity_main.html"}, {25, "overview.html"}, {2, "index.html"}, {17, "support.html"},
                {1, "about.html"}, {12, "licences.html"}};
        for (Object[] page : pages) {
            click(main, (Integer) page[0]);
            // getNextStartedActivity removes the intent from the queue, so each loop pass sees
            // only the activity its own click started.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(HTMLView.class.getName(), started.getComponent().getClassName());
            HTMLView view = open(HTMLView.class, started);
            assertEquals("file:///android_asset/" + page[1], shadowOf((WebView) view.findViewById(R.id.content)).getLastLoadedUrl());
            // Opening the asset throws if the page is not packaged, which the URL check alone
            // would not catch; the stream is closed at once because only its presence matters.
            app().getAssets().open((String) page[1]).close();
        }
    }

    @Test
    public void linksAndVideosGoToTheBrowser() {
        freshData();
        Main main = start();
        Object[][] links = {{29, "https://help.example/guides.html"}, {31, "https://help.example/privacy.html"},
                {18, "https://help.example/changes.html"}, {11, "https://help.example/profiles"},
                {66, "https://youtu.be/s6EAbLW5WSk"}, {67, "https://youtu.be/bCJ3A-PZf5k"}};
        for (Object[] link : links) {
            click(main, (Integer) link[0]);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            // Uri equality compares the full string form, so the expected link must match exactly.
            assertEquals(Uri.parse((String) link[1]), started.getData());
        }
    }

    @Test
    public void deviceIdIsShown() {
        // The ID is put into the secure settings before start, so the device ID dialog shows this
        // value after the "ID:" label and a tab.
        Secure.putString(app().getContentResolver(), Secure.ANDROID_ID, "a1b2c3");
        freshData();
        Main main = start();
        click(main, 14);
        TextView message = dialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("ID:\ta1b2c3"));
    }

    @Test
    public void androidSettingsScreensOpen() {
        freshData();
        Main main = start();
        Object[][] screens = {{57, android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS},
                {62, android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS},
                {61, android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION},
                {56, android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS},
                {64, android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS},
                {58, android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS},
                {63, android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS},
                {60, android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS},
                {80, android.provider.Settings.ACTION_VOICE_INPUT_SETTINGS}};
        for (Object[] screen : screens) {
            click(main, (Integer) screen[0]);
            IntentForResult started = nextForResult(main);
            // All nine settings screens share request code 26, so the action string is what tells
            // them apart.
            assertEquals(26, started.requestCode);
            assertEquals(screen[1], started.intent.getAction());
        }
        click(main, 59);
        press(DialogInterface.BUTTON_POSITIVE);
        // The device admin item first shows a dialog, and only its positive button leads to the
        // admin request.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, nextForResult(main).intent.getAction());

        click(main, 55);
        IntentForResult picker = nextForResult(main);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // -1 is RESULT_OK. The answer carries a tree URI with read and write grant flags, and
        // afterwards exactly one persisted permission must exist and item 55 must be gone from the
        // menu.
        answer(main, picker, -1, new Intent().setData(Uri.parse("content://com.example.docs/tree/home"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(1, app().getContentResolver().getPersistedUriPermissions().size());
        assertNull(menuItem(main, 55));
    }

    @Test
    public void runOneActionOpensTheActionEditor() {
        freshData();
        Main main = start();
        click(main, 21);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActionEdit.class.getName(), started.getComponent().getClassName());
        // The editor gets its run mode through the "raf" extra, as the enum's string form.
        assertEquals(ActionEdit.RunMode.UI.toString(), started.getStringExtra("raf"));
    }

    @Test
    public void runLogEntryOpensItsTask() {
        BackupFileStore data = freshData();
        Task task = addTask(data, "Logged");
        // The entry refers to the task by its ID, and the editor started from the log row must get
        // that same ID as "tid".
        RunLog.add(RunLog.LogKind.Task, task.getId(), "Logged ran");
        Main main = start();
        click(main, 26);
        IntentForResult started = nextForResult(main);
        // The run log is started for a result with request code 14, and deliver hands the log's
        // result back under that request.
        assertEquals(14, started.requestCode);
        RunLog log = open(RunLog.class, started.intent);
        ListView entries = find(log.getWindow().getDecorView(), ListView.class);
        clickRow(entries, 0);
        deliver(main, started, log);
        // The editor intent is read only after deliver, since Main starts it in answer to the
        // returned result.
        Intent editor = nextForResult(main).intent;
        assertEquals(MacroEdit.class.getName(), editor.getComponent().getClassName());
        assertEquals(task.getId(), editor.getIntExtra("tid", -1));
    }

    @Test
    public void searchHitOpensItsTask() {
        BackupFileStore data = freshData();
        addTask(data, "Other");
        Task task = addTask(data, "Needle");
        Main main = start();
        click(main, 30);
        IntentForResult started = nextForResult(main);
        assertEquals(20, started.requestCode);
        Search search = open(Search.class, started.intent);
        ((EditText) search.findViewById(R.id.search)).setText("needle");
        ListView hits = search.findViewById(R.id.results);
        // Lowercase "needle" finds "Needle" but not "Other", so matching ignores case and the
        // result list holds exactly one row.
        assertEquals(1, hits.getAdapter().getCount());
        clickRow(hits, 0);
        // Search was started with request code 20, and its result goes back to Main the same way
        // as the run log's.
        deliver(main, started, search);
        Intent editor = nextForResult(main).intent;
        assertNotNull(editor);
        assertEquals(task.getId(), editor.getIntExtra("tid", -1));
    }
}
