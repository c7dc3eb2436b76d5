/*
 * Covers the ways Main exports a selected task or a project, and its import entries, all driven
 * through the UI under Robolectric. The helpers reach Main's private tab bars, list and action
 * mode by reflection, then pick entries from the popup that opens. Each outcome is read back from
 * the clipboard, from started intents, from files on disk or through a round-trip import. Screens
 * that Main starts for a result are opened, filled in and answered, so each multi-step flow is
 * walked in the order Main asks for it. The factory app is faked by installing a package and a
 * build activity in the shadow package manager.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.MainRobot.*;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvolia.taskerm.datashare.export.DataShareClient;
import com.fenvolia.taskerm.datashare.export.DataShareServer;
import com.fenvolia.taskerm.datashare.export.ShareDataConfig;
import com.fenvolia.taskerm.util.FileUtil;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Exporting the selected tasks in each way the export menu offers, the app export, and importing files. */
@RunWith(RobolectricTestRunner.class)
public class MainExportImportTest {

    /**
     * Returns the text of the first item of the primary clip. Each clipboard export replaces the
     * clip, so a later call sees only the newest export.
     */
    private static String clipboard() {
        return app().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * field names one of Main's private TabBar fields. The long click opens the popup that
     * choose() and importFile() then pick from.
     */
    private static void longClickTab(Main main, String field, int tab) {
        TabBar tabs = ReflectionHelpers.getField(main, field);
        tabs.getTabView(tab).performLongClick();
        idle();
    }

    /** Checks the first task in the Tasks tab and picks an export way from its Export action. */
    private static void exportFirstTask(Main main, int wayRes) {
        TabBar tabs = ReflectionHelpers.getField(main, "entityTabs");
        tabs.getTabView(1).performClick();
        idle();
        // Row 0 is the first task. Checking it starts Main's multi-selection action mode, which is
        // read by reflection below.
        ListView list = ReflectionHelpers.callInstanceMethod(main, "currentListView");
        list.setItemChecked(0, true);
        idle();
        ActionMode mode = ReflectionHelpers.getField(main, "currentActionMode");
        mode.getMenu().performIdentifierAction(3, 0);
        idle();
        // The export action opens a popup of export ways, and wayRes is the id of the entry
        // picked.
        choose(wayRes);
    }

    @Test
    public void exportToTheClipboardAsXmlAndDescription() {
        addTask(freshData(), "Clipped");
        Main main = start();
        exportFirstTask(main, R.string.ml_export_xml_to_clipboard);
        assertTrue(clipboard().startsWith("<?xml"));
        assertTrue(clipboard().contains("Clipped"));
        // The same task exported as a description replaces the clip with plain text, which still
        // names the task but no longer starts with an XML declaration.
        exportFirstTask(main, R.string.ml_export_descr_to_clipboard);
        assertTrue(!clipboard().startsWith("<?xml") && clipboard().contains("Clipped"));
    }

    @Test
    public void exportByEmail() {
        addTask(freshData(), "Mailed");
        Main main = start();
        exportFirstTask(main, R.string.ml_export_xml_in_email);
        // Email export is expected as an ACTION_SEND of type text/xml whose text holds the task.
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/xml", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Mailed"));
    }

    @Test
    public void exportToAFile() throws Exception {
        addTask(freshData(), "Filed");
        Main main = start();
        exportFirstTask(main, R.string.ml_export_xml_to_sd);
        // The file is named after the task plus .tsk.xml, so the task "Filed" lands in
        // Filed.tsk.xml inside the tasks dir.
        assertTrue(read(new File(Task.getTasksDir(), "Filed.tsk.xml")).contains("Filed"));
    }

    @Test
    public void exportAsALinkSharesThroughTheDataShareServer() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port. The try block closes the socket, so the
        // share server can bind that port next.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        DataShareServer.ensureRunning(port, new File(app().getCacheDir(), "shares"));
        // Points the share client at the local server, so the link built later starts with this
        // host and port.
        Storage.getPrefs(app()).edit().putString(DataShareClient.SERVER_KEY, "http://127.0.0.1:" + port).commit();
        addTask(freshData(), "Linked");
        Main main = start();
        exportFirstTask(main, R.string.ml_export_to_url);
        // The share settings screen is started from asynchronous work, so the test polls until it
        // is queued before taking it.
        waitFor("the share settings", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        IntentForResult started = nextForResult(main);
        assertEquals(32, started.requestCode);
        ShareDataConfig config = open(ShareDataConfig.class, started.intent);
        ((EditText) config.findViewById(R.id.share_link)).setText("my-linked-task");
        config.findViewById(R.id.share_ok).performClick();
        deliver(main, started, config);
        waitForDialog();
        press(DialogInterface.BUTTON_NEGATIVE); // copy the link
        waitFor("the copied link", () -> app().getSystemService(ClipboardManager.class).hasPrimaryClip());
        String link = clipboard();
        assertTrue(link, link.startsWith("http://127.0.0.1:" + port + "/share/my-linked-task"));
        // Round trip: the client resolves the link to the stored data URL, which is imported into
        // a new store with an empty project. The imported value must be the task named Linked.
        String shared = DataShareClient.fetchLink(app(), link, false, DataShareClient.create(app())).getUrl();
        assertEquals("Linked", ((Task) BackupFileStore.getNewWithEmptyProject(app()).importFromUrl(app(), shared, 0).value).getName());
    }

    @Test
    public void exportAsADataUri() {
        addTask(freshData(), "Uried");
        Main main = start();
        exportFirstTask(main, R.string.ml_export_to_uri);
        waitForDialog();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the share", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The started intent wraps the actual send intent in EXTRA_INTENT, and the text of that
        // inner intent is the data URI.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String uri = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(uri.startsWith("data:text/xml;base64,"));
        // Importing the URI straight back must yield the task, so the base64 payload has to carry
        // the whole task.
        assertEquals("Uried", ((Task) BackupFileStore.getNewWithEmptyProject(app()).importFromUrl(app(), uri, 0).value).getName());
    }

    @Test
    public void exportAsAppThroughTheFactoryApp() throws Exception {
        Task task = addTask(freshData(), "Kid");
        task.setIcon(new TaskIcon(app().getResources(), android.R.drawable.ic_menu_add));
        Main main = start();

        // without the factory app its store page is offered, and opened only when confirmed
        exportFirstTask(main, R.string.ml_export_as_app);
        // Declining the offer for the missing factory app must start nothing for a result.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        installFactoryFromStore(main, () -> exportFirstTask(main, R.string.ml_export_as_app));

        exportFirstTask(main, R.string.ml_export_as_app);
        IntentForResult disclaimer = nextForResult(main);
        // Once the factory app is present, the first step is a disclaimer page, accepted here and
        // handed back to Main.
        assertEquals("disclaimer_kid.html", disclaimer.intent.getStringExtra("url"));
        HTMLView page = open(HTMLView.class, disclaimer.intent);
        page.findViewById(R.id.accept).performClick();
        deliver(main, disclaimer, page);

        IntentForResult create = nextForResult(main);
        // Main next starts CreateKeyStore, and the passwords typed there produce keystore.auto in
        // the files dir.
        assertEquals(CreateKeyStore.class.getName(), create.intent.getComponent().getClassName());
        CreateKeyStore keys = open(CreateKeyStore.class, create.intent);
        ((EditText) keys.findViewById(R.id.arg1_text)).setText("<keystore-password>");
        ((EditText) keys.findViewById(R.id.arg2_text)).setText("<cert-password>");
        keys.findViewById(R.id.button_ok).performClick();
        deliver(main, create, keys);
        assertTrue(new File(app().getFilesDir(), "keystore.auto").exists());

        waitFor("the factory request", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        IntentForResult build = nextForResult(main);
        // The build request reaches the factory app as ACTION_BUILD with the keystore path as an
        // extra, while the exported XML sits in a temp file.
        assertEquals(16, build.requestCode);
        assertEquals(FactoryHelper.ACTION_BUILD, build.intent.getAction());
        assertEquals(new File(app().getFilesDir(), "keystore.auto").getPath(), build.intent.getStringExtra("keystore"));
        String exported = read(FileUtil.getTempFile(app(), "factory_export.xml"));
        assertTrue(exported.contains("Kid"));

        // Result code 1 is Activity.RESULT_FIRST_USER. With it, the errMsg extra is shown as a
        // toast prefixed with "factory: ".
        answer(main, build, 1, new Intent().putExtra("errMsg", "no space"));
        assertEquals("factory: no space", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void projectExportAsAppAsksKidConfigAndTheCertificatePassword() throws Exception {
        // The project gets an icon and two tasks. addTask(task, 1) files them under project index
        // 1, the same index whose tab exportAsApp long-clicks.
        BackupFileStore data = freshData();
        Project game = new Project("Game");
        game.setIcon(new TaskIcon(app().getResources(), android.R.drawable.ic_menu_add));
        data.addProject(game);
        for (String name : new String[] {"Start", "Stop"}) {
            Task task = BackupFileStore.createTask();
            task.setName(name);
            data.addTask(task, 1);
        }
        // The state flag dsclk is set up front, and with it set the flow below begins at KidConfig
        // with no disclaimer page.
        Storage.getStatePrefs(app()).edit().putBoolean("dsclk", true).commit();
        // Creates the user keystore directly from a RESULT_OK (-1) answer carrying the extras ksp
        // and ctp, so no CreateKeyStore screen appears below. The ctp value "mine" is the password
        // typed later and passed on as keypass.
        assertTrue(KeystoreUtil.handleResult(app(), -1, new Intent().putExtra("ksp", "store").putExtra("ctp", "mine"), "keystore.user"));
        Main main = start();
        // Long-clicks the project tab and walks Export > Export as app in the popups. It runs once
        // inside installFactoryFromStore and once for the real export.
        Runnable exportAsApp = () -> {
            longClickTab(main, "projectTabs", 1);
            choose(R.string.ml_export);
            choose(R.string.ml_export_as_app);
        };
        installFactoryFromStore(main, exportAsApp);

        exportAsApp.run();
        IntentForResult kid = nextForResult(main);
        assertEquals(15, kid.requestCode);
        KidConfig config = open(KidConfig.class, kid.intent);
        // The kid config screen comes prefilled with the project's name.
        assertEquals("Game", ((EditText) config.findViewById(R.id.name)).getText().toString());
        ((EditText) config.findViewById(R.id.arg1_text)).setText("com.example.game");
        config.findViewById(R.id.button_ok).performClick();
        deliver(main, kid, config);

        // The dialog after the kid config asks for the certificate password, which the build
        // request then carries as keypass.
        typeIntoDialog("mine");
        waitFor("the factory request", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        IntentForResult build = nextForResult(main);
        assertEquals(KeystoreUtil.getKeystoreFile(app()).getPath(), build.intent.getStringExtra("keystore"));
        assertEquals("mine", build.intent.getStringExtra("keypass"));
        assertTrue(read(FileUtil.getTempFile(app(), "factory_export.xml")).contains("com.example.game"));
        // Answers the build with RESULT_OK (-1) and no data.
        answer(main, build, -1, null);
    }

    /** Picks the file in the import picker that the menu entry opened. */
    private static void importFile(Main main, int entryRes, File file) {
        choose(entryRes);
        IntentForResult picker = nextForResult(main);
        assertEquals(24, picker.requestCode);
        // The picker must start in the folder that holds the file; wrapping the start extra in a
        // File normalises it before the compare.
        assertEquals(file.getParent(), new File(picker.intent.getStringExtra("start")).getPath());
        // Returns RESULT_OK (-1) with the file's path, as the picker would after the user chose
        // that file.
        answer(main, picker, -1, new Intent().putExtra("path", file.getPath()));
    }

    @Test
    public void importTaskSceneAndProfileFiles() {
        // The first store writes a task, a scene and a profile to their export dirs. The checks
        // then look for each of them in the store that freshData() makes next, after each file is
        // imported through its tab's long-click popup.
        BackupFileStore source = freshData();
        Task task = addTask(source, "Imported task");
        Scene scene = new Scene();
        scene.setName("Imported scene");
        source.addScene(scene, 0);
        Profile profile = source.newProfile(app());
        profile.setName("Imported profile");
        source.addProfileToProject(profile.getId(), 0);
        File taskFile = new File(Task.getTasksDir(), "t.tsk.xml");
        File sceneFile = new File(Scene.getExportDir(), "s.scn.xml");
        File profileFile = new File(Profile.getExportDir(), "p.prf.xml");
        assertTrue(source.extractTask(task).writeTo(app(), taskFile.getParentFile(), taskFile.getName(), 6));
        assertTrue(source.extractScene(scene).writeTo(app(), sceneFile.getParentFile(), sceneFile.getName(), 6));
        assertTrue(source.extractProfile(profile).writeTo(app(), profileFile.getParentFile(), profileFile.getName(), 6));

        BackupFileStore data = freshData();
        Main main = start();
        // Entity tabs 1, 2 and 0 hold the task, scene and profile lists, each with its own import
        // entry.
        longClickTab(main, "entityTabs", 1);
        importFile(main, R.string.ml_import_task, taskFile);
        assertTrue(data.hasTask("Imported task"));
        longClickTab(main, "entityTabs", 2);
        importFile(main, R.string.ml_import_scene, sceneFile);
        assertTrue(data.hasScene("Imported scene"));
        longClickTab(main, "entityTabs", 0);
        importFile(main, R.string.ml_import_profile, profileFile);
        assertNotNull(data.getProfileByName("Imported profile"));
    }

    @Test
    public void importProjectFile() {
        BackupFileStore source = freshData();
        Project project = new Project("Imported project");
        source.addProject(project);
        File file = new File(Project.getExportDir(), "p.prj.xml");
        // The project file written from the first store is imported into the second one below.
        assertTrue(source.extractProject(project).writeTo(app(), file.getParentFile(), file.getName(), 6));

        BackupFileStore data = freshData();
        Main main = start();
        longClickTab(main, "projectTabs", 0);
        importFile(main, R.string.ml_import_project, file);
        assertTrue(data.hasProjectNamed("Imported project"));
        // Two project tabs are expected afterwards: the imported project's and the one already
        // present.
        assertEquals(2, ReflectionHelpers.<TabBar>getField(main, "projectTabs").getTabCount());
    }

    /** The factory app is missing: confirming the offer opens its store page, and the user installs it from there. */
    private static void installFactoryFromStore(Main main, Runnable askForApp) throws Exception {
        askForApp.run();
        press(DialogInterface.BUTTON_POSITIVE);
        // The store page goes out as a market: URI whose id query parameter is the factory app's
        // package name.
        Uri store = shadowOf(main).getNextStartedActivityForResult().intent.getData();
        assertEquals("market", store.getScheme());
        String factory = store.getQueryParameter("id");
        PackageInfo info = new PackageInfo();
        info.packageName = factory;
        info.versionCode = 5;
        // Installing the package into the shadow package manager makes the factory app visible to
        // Main's later package lookups.
        shadowOf(app().getPackageManager()).installPackage(info);
        IntentFilter build = new IntentFilter(FactoryHelper.ACTION_BUILD);
        build.addCategory(Intent.CATEGORY_DEFAULT);
        // The build activity is registered with ACTION_BUILD and CATEGORY_DEFAULT, which implicit
        // activity intents need in order to resolve, so Main's build request finds a target.
        installActivity(factory, factory + ".Build", build);
    }
}
