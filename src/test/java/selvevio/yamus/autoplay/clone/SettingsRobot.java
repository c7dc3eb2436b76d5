package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Main from the launcher with a profile "Morning" and a task "Beep"; opens Settings from Main's menu
 * (or by another intent), saves it with Back and hands its answer back to Main.
 */
final class SettingsRobot {
    final Main main;
    private IntentForResult started;
    private ActivityController<Settings> controller;

    SettingsRobot() {
        BackupFileStore data = MainRobot.freshData();
        Profile profile = data.newProfile(MainRobot.app());
        profile.setName("Morning");
        profile.addContext(new TimeContext());
        data.addProfileToProject(profile.getId(), 0);
        MainRobot.addTask(data, "Beep");
        main = MainRobot.start();
    }

    SettingsRobot(Main main) {
        this.main = main;
    }

    static SharedPreferences prefs() {
        return Storage.getPrefs(MainRobot.app());
    }

    /** Main's menu item Settings. */
    Settings open() {
        MainRobot.click(main, 4);
        return fromMain();
    }

    /** The screen Main started for a result; its intent reaches Settings through the manifest. */
    Settings fromMain() {
        IntentForResult next = MainRobot.nextForResult(main);
        assertEquals(Settings.class.getName(), main.getPackageManager().resolveActivity(next.intent, 0).activityInfo.name);
        Settings settings = launch(new Intent(next.intent));
        started = next;
        return settings;
    }

    Settings launch(Intent intent) {
        started = null;
        controller = Robolectric.buildActivity(Settings.class, intent).setup();
        MainRobot.idle();
        return controller.get();
    }

    /** Back: saves; a closing screen goes through pause and destroy, and Main gets its answer. */
    boolean back(Settings settings) {
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainRobot.idle();
        if (settings.isFinishing())
            close(settings);
        return settings.isFinishing();
    }

    void close(Settings settings) {
        controller.pause().stop().destroy();
        if (started != null)
            MainRobot.deliver(main, started, settings);
        started = null;
    }

    static int tab(Settings settings) {
        return ((ViewPager) settings.findViewById(R.id.pager)).getCurrentItem();
    }

    /** The message of the dialog on top. */
    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The task picker next to a task name field: picks the task of that name. */
    static void pickTask(View chooser, String name) {
        chooser.performClick();
        PopupWindow popup = shadowOf(MainRobot.app()).getLatestPopupWindow();
        ListView list = MainRobot.find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++)
            if (MainRobot.find(list.getAdapter().getView(i, null, list), TextView.class).getText().toString().equals(name))
                MainRobot.clickRow(list, i);
    }

    /** A started service is ExecuteService: a task was run. */
    static void assertTaskRun() {
        Intent started;
        do
            started = shadowOf(MainRobot.app()).getNextStartedService();
        while (!started.getComponent().getClassName().equals(ExecuteService.class.getName()));
    }

    /** Lets delayed work on the main thread run. */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
