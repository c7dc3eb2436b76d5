/*
 * Drives Main's developer menu under Robolectric. One test creates a keystore through the
 * CreateKeyStore screen, reads its checksum with the right and then a wrong password, and deletes
 * it, watching which menu items appear and vanish along the way. The other test asks for the three
 * developer files and checks each one on disk.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static selvevio.yamus.autoplay.clone.MainRobot.*;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Main's developer submenu: the user keystore and the files for developers. */
@RunWith(RobolectricTestRunner.class)
public class MainDeveloperMenuTest {

    /** Writing capabilities.xml asks WallpaperManager whether wallpapers can be set. */
    static final Class<?> WALLPAPER_SHADOW_NEEDS = android.app.wallpaper.WallpaperDescription.class;

    @Test
    public void keystoreIsCreatedCheckedAndDeleted() {
        freshData();
        Main main = start();
        File keystore = KeystoreUtil.getKeystoreFile(app());
        // Before any keystore exists, item 35 is absent; item 40, clicked next, opens the
        // CreateKeyStore screen for a result.
        assertNull(menuItem(main, 35));
        click(main, 40);
        IntentForResult started = nextForResult(main);
        CreateKeyStore screen = open(CreateKeyStore.class, started.intent);
        ((EditText) screen.findViewById(R.id.arg1_text)).setText("secret");
        ((EditText) screen.findViewById(R.id.arg2_text)).setText("other"); // the certificate's own password
        screen.findViewById(R.id.button_ok).performClick();
        // deliver hands the screen's result back to Main, and only after that is the keystore file
        // expected on disk. Item 40 is then gone, so creation is offered only while no keystore
        // exists.
        deliver(main, started, screen);
        assertTrue(keystore.exists());
        assertNull(menuItem(main, 40));

        click(main, 35);
        typeIntoDialog("secret");
        // The checksum comes back as the message of the dialog that follows the password.
        String checksum = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals(KeystoreUtil.computeChecksum(app(), "secret"), checksum);
        // Twenty two-digit upper-case hex bytes are joined by colons: 19 groups of "XX:" and a
        // last "XX", 59 characters in all.
        assertTrue(checksum.matches("([0-9A-F]{2}:){19}[0-9A-F]{2}"));

        click(main, 35);
        // With a wrong password, the test expects a toast carrying the checksum error text.
        typeIntoDialog("wrong");
        assertTrue(ShadowToast.getTextOfLatestToast().contains(app().getString(R.string.ml_cert_checksum)));

        click(main, 36);
        // Deletion needs the positive button of a confirmation; afterwards the file is gone and
        // item 40 is back.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(keystore.exists());
        assertNotNull(menuItem(main, 40));
    }

    @Test
    public void developerFilesAreWritten() throws Exception {
        freshData();
        Main main = start();
        // Items 37, 38 and 39 each write one file. The first two go into the user dir got with an
        // empty name, and the script goes to external storage, where it must equal
        // getLibraryTemplate() exactly.
        click(main, 37);
        assertTrue(read(new File(BackupFileStore.getUserDir(""), "capabilities.xml")).contains("<action code="));
        click(main, 38);
        assertTrue(read(new File(BackupFileStore.getUserDir(""), "datadef.xml")).contains("<datadef>"));
        click(main, 39);
        assertEquals(ScriptLibrary.getLibraryTemplate(), read(new File(Storage.externalDir(), "tasker.js")));
    }
}
