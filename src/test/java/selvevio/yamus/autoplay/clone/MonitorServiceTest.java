/*
 * Robolectric tests of MonitorService run through an EventsHarness that starts Main and the
 * monitor and is closed after each test. One test turns the monitor off from Main's menu, then
 * checks that it stopped and was disabled, and that a later start request does nothing. The other
 * fakes the device state: the app in front through an accessibility event, a GPS fix, and a Wifi
 * connection. It then starts the monitor before Main and stores a profile whose five contexts all
 * match now. Advancing the main looper lets the monitor mark the profile active and queue its
 * enter task; changing the Wifi name makes it inactive and queues the exit task.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets a fresh harness.
     */
    private final EventsHarness h = new EventsHarness();

    @After
    public void close() {
        // Runs after every test, including failed ones, so anything the harness started is
        // released before the next test.
        h.close();
    }

    @Test
    public void mainSwitchStartsAndStopsTheMonitor() {
        h.start();
        h.monitorOn();
        assertTrue(MonitorService.isRunning(h.app));
        assertTrue(MonitorService.isEnabled(h.app));

        // This menu item is expected to stop the service, and the shadow application records the
        // stop intent checked below.
        shadowOf(h.main).clickMenuItem(43);
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MonitorService.class.getName(), stopped.getComponent().getClassName());
        // The shadow only records the stop, so the test destroys the service itself and clears the
        // harness field, which no longer holds a live service.
        h.monitor.destroy();
        h.monitor = null;
        assertFalse(MonitorService.isEnabled(h.app));
        // Main's exit (re)starts the monitor only while the user has it on.
        MonitorService.start(h.app, true);
        // Because the user switched the monitor off, start() issues no startService call and
        // nothing is recorded.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private void connectWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // WifiInfo reports an SSID wrapped in double quotes, so the fake stores it that way.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        // A non-negative network id is set because WifiInfo uses -1 to mean no network.
        shadowOf(info).setNetworkId(1);
        shadowOf((WifiManager) h.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void profileIsActiveWhileAllItsContextsMatch() {
        // Where the device is: this app in front, at a place, on Wifi "Home".
        MyAccessibilityService accessibility = Robolectric.setupService(MyAccessibilityService.class);
        // A window-state event carrying a package name tells the accessibility service which app
        // is in front; it matches the AppRef context added below.
        AccessibilityEvent window = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        window.setPackageName("com.example.maps");
        accessibility.onAccessibilityEvent(window);
        // The permission is granted so that reading the last known GPS location is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) h.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        connectWifi("Home");

        // The monitor was running already (Android started it); Main connects to it.
        h.startMonitor(new Intent(h.app, MonitorService.class));
        h.start();
        AtomicInteger redrawn = new AtomicInteger();
        // The profile list is found by walking Main's views; the observer counts onChanged calls
        // to prove the monitor's state change reached Main's adapter.
        ListView list = (ListView) EventsHarness.find(h.main.getWindow().getDecorView(),
                v -> v instanceof ListView && ((ListView) v).getAdapter() instanceof ProfileAdapter);
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn.incrementAndGet();
            }
        });

        BackupFileStore data = BackupFileStore.get(h.app);
        Profile profile = data.newProfile(h.app);
        AppRef app = new AppRef();
        app.setPackages(Collections.singletonList("com.example.maps"));
        profile.addContext(app);
        Calendar now = Calendar.getInstance();
        TimeContext time = new TimeContext();
        // Minutes since midnight, for example 23:30 gives 1410.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // The window opens one minute before now, wrapping through 1440: 1410 gives 1409, and 0
        // (midnight) gives 1439.
        time.setStart((minute + 1439) % 1440);
        // The window closes an hour later, also wrapped: 1410 gives 1470 % 1440 = 30, so at 23:30
        // the window spans midnight and still contains now.
        time.setEnd((minute + 60) % 1440);
        profile.addContext(time);
        DayContext day = new DayContext();
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the 0-based index
        // that setWeekDay takes here.
        day.setWeekDay(now.get(Calendar.DAY_OF_WEEK) - 1, true);
        profile.addContext(day);
        LocationContext place = new LocationContext();
        // The centre lies 0.0005 degrees of latitude north of the fix, about 55 m away, well
        // inside the 200 m radius.
        place.setPosition(51.5005, -0.12);
        place.setRadius(200);
        profile.addContext(place);
        State wifi = new State(160);
        // The State's first string argument is the SSID that connectWifi set; switching to "Work"
        // later is what makes this context stop matching.
        wifi.getStringArg(0).setValue("Home");
        profile.addContext(wifi);
        // The enter and exit tasks each write a different value to %Where, so the global shows
        // which of them ran last.
        profile.setTaskId(Profile.ENTER, h.storeTask("%Where", "in").getId());
        profile.setTaskId(Profile.EXIT, h.storeTask("%Where", "out").getId());
        data.addProfileToProject(profile.getId(), 0);

        // Idling two seconds of fake time runs main-looper work posted with delays up to that
        // time, which is when the monitor checks the contexts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(profile.isActive());
        // runTasks runs the queued work, and the enter task is expected to have set %Where.
        assertTrue(EventsHarness.runTasks());
        assertEquals("in", EventsHarness.global("%Where"));
        assertTrue("Main was told", redrawn.get() > 0);

        connectWifi("Work");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(profile.isActive());
        assertTrue(EventsHarness.runTasks());
        assertEquals("out", EventsHarness.global("%Where"));
        // The accessibility service was set up by hand, so the test also destroys it by hand.
        accessibility.onDestroy();
    }
}
