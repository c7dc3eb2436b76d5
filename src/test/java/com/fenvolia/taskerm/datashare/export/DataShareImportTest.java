/*
 * Imports data into the app's store through ImportDataActivity from three kinds of intent: a file
 * URI, a shared content stream, and a data-share link served by a DataShareServer on a free local
 * port. Each test opens the store with a Base project and builds data in a separate
 * BackupFileStore, as another device would. It then starts the activity with setup and walks its
 * dialogs with press and host until the activity finishes. The checks read the store and the
 * started services and activities, and for share links the import count the server records.
 */
package com.fenvolia.taskerm.datashare.export;

import static com.fenvolia.taskerm.util.GenRobot.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenvolia.taskerm.genericaction.ActivityGenericAction;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.BackupFileStore;
import selvevio.yamus.autoplay.clone.DayContext;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HTMLView;
import selvevio.yamus.autoplay.clone.Profile;
import selvevio.yamus.autoplay.clone.Project;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.Storage;
import selvevio.yamus.autoplay.clone.Task;

/** Data given to the app (a file, a shared stream, a data-share link) is imported through ImportDataActivity. */
@RunWith(RobolectricTestRunner.class)
public class DataShareImportTest {

    private static BackupFileStore store() {
        // Loads the app's own store and adds a Base project, so the store has a project before any
        // import.
        BackupFileStore data = BackupFileStore.open(BackupFileStore.LoadMode.Load, app(), true);
        data.addProject(new Project("Base"));
        return data;
    }

    /** Another device's data holding one task. */
    private static BackupFileStore othersTask(String name) {
        // A fresh store apart from the app's, holding one task with a single action whose arg 0 is
        // Hi, the text the import preview later shows.
        BackupFileStore other = new BackupFileStore();
        Task task = new Task(1);
        task.setName(name);
        Action flash = new Action(548);
        flash.setArg(0, "Hi");
        task.addAction(flash);
        other.addTask(task, BackupFileStore.NO_PROJECT);
        return other;
    }

    private static String taskXml(String name) {
        BackupFileStore other = othersTask(name);
        // Extracts that one task and serialises it to XML, the form a .tsk.xml file or stream
        // carries.
        return other.extractTask(other.getTaskByName(name)).toXml(app(), 2);
    }

    private static File file(String name, String xml) throws Exception {
        // Written under the app's files directory, so a file URI to it can be opened.
        File file = new File(app().getFilesDir(), name);
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static ImportDataActivity importing(Intent intent) {
        // setup runs the activity through create, start and resume, which begins the import.
        return Robolectric.buildActivity(ImportDataActivity.class, intent).setup().get();
    }

    private static void acceptTerms() {
        // Records the terms as accepted up front, so these imports start without the terms page
        // the first test goes through.
        Storage.getStatePrefs(app()).edit().putBoolean("dscl", true).commit();
    }

    @Test
    public void aSharedTaskIsImportedOnceTheTermsAreAccepted() throws Exception {
        BackupFileStore data = store();
        String xml = taskXml("Greet");
        Uri shared = Uri.parse("content://org.example.files/Greet.tsk.xml");
        // Reads of this content URI return the same XML, so the second import gets the task from a
        // stream.
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(shared, () -> new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        ImportDataActivity first = importing(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file("Greet.tsk.xml", xml)), "text/xml"));
        // A file import before the terms are accepted asks for them first.
        assertEquals(app().getString(R.string.dc_please_accept_disclaimer_first), message(awaitDialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting opens HTMLView for a result through host, and its result is fed back by hand,
        // as the system would do.
        ActivityGenericAction host = host();
        IntentForResult terms = awaitStarted(HTMLView.class.getName());
        HTMLView page = open(terms, HTMLView.class);
        page.findViewById(R.id.accept).performClick();
        shadowOf(host).receiveResult(terms.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitFor("the first try to end", first::isFinishing);
        waitFor("the terms to be recorded", () -> Storage.hasAcceptedTerms(app()));
        // Accepting the terms ends that first import without importing the task.
        assertNull(data.getTaskByName("Greet"));

        // With the terms accepted, a shared stream goes straight to the import dialogs.
        ImportDataActivity second = importing(new Intent(Intent.ACTION_SEND).setType("text/xml").putExtra(Intent.EXTRA_STREAM, shared));
        // The dialog after the neutral press names the task, and the next one shows its action's
        // text.
        assertTrue(message(press(DialogInterface.BUTTON_NEUTRAL)).contains("Greet"));
        assertTrue(message(awaitDialog()).contains("Hi"));
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        host();
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor("the import", second::isFinishing);
        assertNotNull(BackupFileStore.get(app()).getTaskByName("Greet"));
        // The task is now in the store, and no service is started, unlike the share link import
        // below.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void aProfileOfTheSameNameIsReplacedOnlyWhenTheUserSaysSo() throws Exception {
        acceptTerms();
        BackupFileStore data = store();
        // The app already has a profile named Night in project 0, with no day context.
        Profile mine = data.newProfile(app());
        mine.setName("Night");
        data.addProfileToProject(mine.getId(), 0);

        BackupFileStore other = new BackupFileStore();
        Profile theirs = other.newProfile(app());
        theirs.setName("Night");
        DayContext weekend = new DayContext();
        // Their Night differs by a day context, so a replaced profile can be told apart from the
        // kept one.
        weekend.setWeekDay(7, true);
        theirs.addContext(weekend);
        Uri shared = Uri.fromFile(file("Night.prf.xml", other.extractProfile(theirs).toXml(app(), 2)));

        ImportDataActivity refused = importing(new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "text/xml"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Cancelling the second dialog refuses the import: one profile remains, and it still has
        // no day context.
        awaitDialog().cancel();
        waitFor("the refused import", refused::isFinishing);
        assertEquals(1, data.getProfileCount());
        assertFalse(data.getProfileByName("Night").hasContext(weekend.getType()));

        ImportDataActivity replaced = importing(new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "text/xml"));
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        host();
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor("the import", replaced::isFinishing);
        // Still one profile, now theirs with the day context, so it replaced the existing one
        // rather than being added beside it.
        assertEquals(1, data.getProfileCount());
        assertTrue(data.getProfileByName("Night").hasContext(weekend.getType()));
    }

    @Test
    public void dataItCannotReadIsRefusedWithAWayToUpdate() throws Exception {
        acceptTerms();
        BackupFileStore data = store();
        // An unclosed Task element cannot be parsed.
        ImportDataActivity importing = importing(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file("Bad.xml", "<Task>")), "text/xml"));
        assertTrue(message(press(DialogInterface.BUTTON_NEGATIVE)).startsWith("Import failed: "));
        waitFor("the end", importing::isFinishing);
        // After the failure the activity finishes and opens the market details page for this
        // package.
        assertEquals(Uri.parse("market://details?id=" + app().getPackageName()), awaitStarted(Intent.ACTION_VIEW).intent.getData());
        // Nothing from the broken file reaches the store.
        assertEquals(0, data.getTaskCount());
    }

    @Test
    public void aShareLinkIsImportedAndCounted() throws Exception {
        acceptTerms();
        store();
        int port;
        // Binding port 0 and closing the socket finds a port for the share server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File shares = new File(app().getFilesDir(), "shares");
        // The server keeps its shares as files under shares, and the client is pointed at it
        // through the SERVER_KEY pref.
        DataShareServer.ensureRunning(port, shares);
        Storage.getPrefs(app()).edit().putString(DataShareClient.SERVER_KEY, "http://127.0.0.1:" + port).commit();
        BackupFileStore other = othersTask("Wave");
        String data = other.getAsUrl(app(), other.getTaskByName("Wave"), 2);
        // Uploads the task's data as share wave; the returned URL is the link the import opens.
        String link = DataShareClient.create(app()).addDataShare(DataShareClient.createRequest("Wave", "wave", data, true, false)).blockingGet().getUrl();

        ImportDataActivity importing = importing(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(message(press(DialogInterface.BUTTON_POSITIVE)).contains("Wave"));
        host();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the import", importing::isFinishing);
        assertNotNull(BackupFileStore.get(app()).getTaskByName("Wave"));
        // Unlike a file import, the link import starts ExecuteService.
        assertEquals(ExecuteService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // The server counts the import in wave.json some time after it happens, so the test waits
        // instead of reading once.
        waitFor("the import count", () -> read(new File(shares, "wave.json")).contains("\"imports\":1"));

        // A link with no share behind it ends with a toast and adds nothing, so the store still
        // holds only Wave.
        ImportDataActivity gone = importing(new Intent(Intent.ACTION_VIEW, Uri.parse(link + "-gone")));
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor("the refusal", gone::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no such share"));
        assertEquals(1, BackupFileStore.get(app()).getTaskCount());
    }

    private static String read(File file) {
        // Any read failure, such as a file not yet written, gives an empty string, so the wait
        // keeps polling.
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
