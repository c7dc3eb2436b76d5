/*
 * Checks the "Logcat Entry" event against a shell script whose path reaches the code through the
 * logcat.command property. The property is set before each test and cleared after. The script
 * prints a Window line and then a Door line. With -d as its first argument it exits at once;
 * otherwise it sleeps five seconds, keeping the read open. One test expects a profile filtered on
 * Door to copy that whole line into a global. The other expects the editor's pick button to list
 * log lines and write the picked one into the value field.
 */
package com.fenvolia.taskerm.event.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.EventsHarness;
import selvevio.yamus.autoplay.clone.ProfileContext;

@RunWith(RobolectricTestRunner.class)
public class LogCatEventTest {
    private final EventsHarness h = new EventsHarness();

    @After
    public void close() {
        h.close();
        // Cleared so later tests in the same JVM do not run this script.
        System.clearProperty("logcat.command");
    }

    /** The log the stand-in reads: a line of another tag, then one of the tag wanted; followed for a while. */
    @Before
    public void log() throws Exception {
        File log = File.createTempFile("logcat", ".sh");
        // After printing, the script sleeps five seconds unless its first argument is -d.
        Files.write(log.toPath(), "#!/bin/sh\necho 'I/Window( 12): shown'\necho 'I/Door( 34): opened'\n[ \"$1\" = -d ] || sleep 5\n".getBytes());
        log.setExecutable(true);
        System.setProperty("logcat.command", log.getPath());
    }

    @Test
    public void matchingLogLineRunsTheTask() throws Exception {
        h.start();
        h.addEventProfile("Logcat Entry", e -> e.valueEdits[1].setText("Door"), h.storeTask("%Line", "%lc_text"));
        h.monitorOn();

        boolean ran = false;
        // Lines come from another process, so tasks are polled up to 50 times at 100 ms, about
        // five seconds.
        for (int i = 0; i < 50 && !ran; i++) {
            Thread.sleep(100);
            ran = EventsHarness.runTasks();
        }
        assertTrue(ran);
        assertEquals("I/Door( 34): opened", EventsHarness.global("%Line"));
    }

    @Test
    public void componentIsPickedFromTheLog() throws Exception {
        h.start();
        h.addContext(ProfileContext.EVENT);
        EventEdit edit = h.open(EventEdit.class, new Intent[1]);
        EventsHarness.clickDialogRow("Logcat Entry");
        edit.chooseButtons[1].performClick();
        // Waits up to five seconds for a showing dialog that holds a ListView, since the lines
        // must be read before the list can appear.
        for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && EventsHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView) != null); i++) {
            Thread.sleep(100);
            EventsHarness.idle();
        }
        EventsHarness.clickDialogRow("I/Door( 34): opened");
        // Up to two more seconds for the picked line to land in the field.
        for (int i = 0; i < 20 && edit.valueEdits[1].length() == 0; i++) {
            Thread.sleep(100);
            EventsHarness.idle();
        }
        assertEquals("I/Door( 34): opened", edit.valueEdits[1].getText().toString());
    }
}
