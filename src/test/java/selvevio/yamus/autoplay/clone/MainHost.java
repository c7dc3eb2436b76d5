package selvevio.yamus.autoplay.clone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The host's part of starting Main under Robolectric: saved data, the monitor's binder, the launch. */
final class MainHost {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What a new process of the app starts without: the shared store and the pending log of the last test. */
    static void newProcess() {
        BackupFileStore.open(BackupFileStore.LoadMode.Passive, app(), true);
        Log.clearPending();
    }

    /**
     * Puts a data file as the app saves it where the app keeps it: the file as its data file, the
     * global variables the file carries ("vars") in the app's variable store.
     */
    static void saveData(File file) throws Exception {
        Files.copy(file.toPath(), app().getFileStreamPath(BackupFileStore.DATA_FILE).toPath(), StandardCopyOption.REPLACE_EXISTING);
        NodeList bundles = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement().getChildNodes();
        for (int i = 0; i < bundles.getLength(); i++) {
            if (bundles.item(i) instanceof Element && "vars".equals(((Element) bundles.item(i)).getAttribute("k"))) {
                NodeList vars = ((Element) bundles.item(i)).getElementsByTagName("s");
                for (int v = 0; v < vars.getLength(); v++) {
                    Element var = (Element) vars.item(v);
                    VarNameUtil.setValue(app(), var.getAttribute("k"), var.getTextContent(), "saved");
                }
            }
        }
    }

    /** What the app keeps once the user has accepted the disclaimer (HTMLView, then Main's showOverview). */
    static void disclaimerAccepted() {
        Storage.getStatePrefs(app()).edit().putBoolean(HelpDialog.KEY_ACCEPTED, true).putBoolean("dscl", true).commit();
    }

    /** Android makes the monitor service and hands its binder to whoever binds to it. */
    static MonitorService serveMonitor() {
        MonitorService service = Robolectric.buildService(MonitorService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MonitorService.class), service.onBind(new Intent(app(), MonitorService.class)));
        return service;
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app(), Main.class.getName());
    }

    /** Starts Main as Android does and lets its start-up finish (the background init, then 750 ms). */
    static ActivityController<Main> start(Intent intent) throws InterruptedException {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
        settle();
        return controller;
    }

    /** Runs the main thread until no "init" thread is left, then 1 s of posted work. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 2000 && initRunning(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main thread until the condition holds (work in the background included), at most 10 s. */
    static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    static boolean initRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("init") && t.isAlive())
                return true;
        return false;
    }

    static int tabCount(Main main, int hostId) {
        return ((ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(hostId)).getChildAt(0)).getChildAt(0)).getChildCount();
    }

    /** Tab i of the tab bar in the host layout (R.id.project_tab_host or R.id.entity_tab_host). */
    static View tab(Main main, int hostId, int i) {
        ViewGroup scroller = (ViewGroup) ((ViewGroup) main.findViewById(hostId)).getChildAt(0);
        return ((ViewGroup) scroller.getChildAt(0)).getChildAt(i);
    }

    /** The texts of the visible text views on the screen, in the order of the view tree. */
    static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect()))
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }
}
