package selvevio.yamus.autoplay.clone;

import com.fenvolia.taskerm.util.Features;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.backup.RestoreObserver;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.fenvolia.taskerm.backup.GenericActionBackupToGoogleDrive;
import com.fenvolia.taskerm.backup.GenericActionBackupToGoogleDriveWhenConnectedAndCharging;
import com.fenvolia.taskerm.datashare.export.DataShareExportKt;
import com.fenvolia.taskerm.datashare.export.ImportCompleteEvent;
import com.fenvolia.taskerm.datashare.export.ShareInfo;
import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.dialog.MessageDialog;
import com.fenvolia.taskerm.dialog.ProgressDialogHelper;
import com.fenvolia.taskerm.genericaction.GenericActionActivityConfigureNotificationChannel;
import com.fenvolia.taskerm.genericaction.GenericActionActivityDisableBatteryOptimizations;
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestMissingPermissions;
import com.fenvolia.taskerm.helper.ActivityHelper;
import com.fenvolia.taskerm.helper.TaskerHelperListener;
import com.fenvolia.taskerm.rx.RxEventBus;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.rx.Subscribe;
import com.fenvolia.taskerm.share.AutoShare;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.FileUtil;
import com.fenvolia.taskerm.util.MenuExtras;
import com.fenvolia.taskerm.util.PermissionArgs;
import com.fenvolia.taskerm.util.PermissionResult;
import com.fenvolia.taskerm.util.Provider;
import com.fenvolia.taskerm.util.Result;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import selvevio.yamus.autoplay.clone.ListItem.EntityType;
import selvevio.yamus.autoplay.clone.VariableAdapter.Toggle;


/**
 * Main activity: lists of Projects, Tasks, Scenes, Profiles, and Variables
 */
public class Main extends MyActivity implements
        View.OnClickListener,
        TaskerHelperListener,
        ProfileAdapter.ClickListener,
        ProfileAdapter.LongClickListener,
        ProfileAdapter.MenuListener,
        ProfileAdapter.DragListener
{
    /**
     * These four arrays are parallel and indexed together; each holds one entry per tool button.
     */
    private static final String[] toggleKeys = {"tsIndexed", "tsEmpty", "tsRef"};
    private static final boolean[] toolStateDefaults = {true, true, true};
    private static final int[] toolLabelIds = {R.string.bl_indexed, R.string.bl_empty, R.string.bl_referenced};
    private static final int[] toolButtonIds = {R.id.tool_button_one, R.id.tool_button_two, R.id.tool_button_three};

    /* Menu actions for the list */
    private enum ListMenuAction
    {
        ClearAll,
        SetSort,
        Import,
        ToggleTools,
    }

    /* Project actions */
    private enum ProjectAction
    {
        Add,
        Delete,
        Export,
        Import,
        Lock,
        Rename,
        SetIcon,
        ShiftLeft,
        ShiftRight,
        Unlock
    }

    /* Entity actions */
    private enum ItemAction
    {
        Add,
        Delete,
        Name,
        Clone
    }

    /* Profile actions */
    private enum ProfileItemAction
    {
        AddEnter,
        AddExit,
        Add,
        Name,
        Unlink,
        Reselect,
        MoveToEnter,
        MoveToExit
    }

    /* Whether contents are deleted along with an item */
    private enum DeleteMode
    {
        DeleteContents,
        KeepContents
    }

    /* Enable or disable */
    private enum ToggleState
    {
        Disable,
        Enable
    }

    /* Export options */
    private enum ExportMode
    {
        AsApp,
        DescrToClip,
        DescrToEmail,
        XmlToEmail,
        XmlToClip,
        XmlToSD,
        ToLink,
        ToUri
    }

	enum ProfileAddMode { ProfileReselect, ProfileAddOfType};

    public static final String ACTION_STATE_CHANGED = "selvevio.yamus.autoplay.clone.STATE_CHANGED";
    public static String extraStartTaskName = "startWithTaskName";
    public static String sceneNameExtra = "startWithSceneName";
    public static String subspecExtra = "startWithSubspec";

    private static boolean pageSelectInit = false;
    private static long lastCrashFileTime = -1;

    public static boolean isInstanceFlagSet()
    {
        return instanceFlag;
    }

    public static void setStartupFlag(String s, boolean b)
    {
        pageSelectInit = b;
    }

    private static void updateSubtitle(Activity activity)
    {
        // Only on Holo: with the monitor service enabled the subtitle is cleared, otherwise it
        // reads the "off" string.
        if (DeviceUtil.isHolo())
            activity.getActionBar().setSubtitle(MonitorService.isEnabled(activity) ? null : ResourceUtil.getString(activity, R.string.word_off, new Object[0]));
    }

    public static ActionBar setupActionBar(Activity activity, ImageView home)
    {
        ActionBar mActionBar = activity.getActionBar();
        if (DeviceUtil.isHolo())
        {
            updateSubtitle(activity);

        }
        else
        {
            // On non-Holo the home view gets 17dp of right padding and the title is hidden.
            if (home != null)
                home.setPadding(0, 0, DeviceUtil.dpToPx(16 + 1), 0);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
        }
        return mActionBar;
    }

    /**
     * Restricted means the stored prefs are not in legacy mode.
     */
    public static boolean isBatteryRestricted(Context context)
    {
        return !Settings.isLegacyPrefs(Storage.getPrefs(context));
    }

    public static Intent createIgnoreBatteryIntent(Context context)
    {
        // The data URI names this app's own package as the one to exempt.
        Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        return intent;
    }

    private static boolean backupDone = false;

    private static long lastCheckTime = -1;

    // set when onCreate runs
    private static boolean instanceFlag = false;

    private void setInstanceFlag(boolean aFlag, String from)
    {
        boolean was = instanceFlag;
        instanceFlag = aFlag;
        Logger.info("T", "setInstanceFlag: was " + was + "now: " + instanceFlag);
    }

    private TabBar entityTabs;

    private ImageView addButton;
    private SharedPreferences prefs;
    private SharedPreferences prefs2;
    private Resources resources;
    private ViewPager pager;
    private EntityPagerAdapter pagerAdapter;
    private int curPosition;
    private int editTab;
    private Entity.EntityType entityType;
    public DragHelper dragHelper;
    private EditText searchField;

    private ViewGroup rootLayout;
    private RelativeLayout projectTabHost;
    private RelativeLayout rootLayout2;
    private RelativeLayout entityTabHost;
    private View contentView;

    private TabBar projectTabs;
    PermissionArgs permissionHelper = null;
    private ProfileAdapter profileAdapter = null;
    private SceneAdapter sceneAdapter = null;
    private TaskAdapter taskAdapter = null;
    private VariableAdapter variableAdapter = null;
    private ToggleButton[] toolButtons = new ToggleButton[VariableAdapter.Toggle.values().length];
    private Handler handler = null;
    private boolean actionInProgress = false;
    private BackupFileStore data = new BackupFileStore();
    /** The data file could not be read: the empty store is shared, and its default project is no change to save over the file. */
    private boolean dataUnreadable = false;
    private int cachedVersion = 0;
    private Profile currentProfile = null;
    private String pendingName = null;
    private Taskable pendingItem = null;
    private BackupFileStore appExportData = null;
    private int lastClickedPos = -2;
    private String entryTag = "";
    private ServiceBinder dialogHelper = null;
    private MonitorService.MonitorListener monitorConnection = null;
    private ActivityHelper helper = new ActivityHelper(this);
    private boolean autoSave = true;
    private ActionMode actionMode = null;
    private boolean moveSelection = false;

    /**
     * Holds the activity weakly so a queued delayed message does not keep a finished activity in
     * memory. If the activity is gone, the message is dropped.
     */
    private static class MessageHandler extends Handler {
        WeakReference<Main> activity;

        MessageHandler(Main activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Main main = activity.get();
            if (main != null) {
                main.checkLicenceAndBackup();
            }
        }
    }

    final private static int REQ_ORP = 123;

    /**
     * Both preference handles are assigned before super.onCreate. onCreateAfterInit reports an
     * init error and stops if prefs2 is still null.
     */
    @Override
    public void onCreate(Bundle icicle)
    {
        setInstanceFlag(true, "onCreate");
        Main.setStartupFlag("oncreate", false);
        prefs2 = Storage.getStatePrefs(this);
        prefs = Storage.getPrefs(this);
        super.onCreate(icicle);

    }

    @Override
    protected Provider<Bundle> createInitCallback()
    {
        return this::onCreateAfterInit;
    }

    private void onCreateAfterInit(Bundle icicle)
    {
        this.helper.init();
        SharedPreferences state = this.prefs2;
        if (state == null)
        {
            reportInitError(Main.this, "onAfterBackgroundInit state null");
            return;
        }

        Logger.verbose("T", "onCreate start");
        RxHelper.runOnUi(this::initAfterBackground).blockingAwait();

        initGlobals(icicle);

        final boolean dsclSeen = checkVersionChange();
        final int lastVersionCode = SmsAppsHelper.getVersionCode(this);
        final boolean hasSmsApps = SmsAppsHelper.hasSmsApps(this);

        restoreState(dsclSeen, icicle);

        finishCreate(dsclSeen);

        // Short-circuit order matters: handleStartIntent runs only on a fresh start, never when
        // restoring from a saved bundle. A handled start intent also skips the disclaimer, startup
        // dialogs and monitor binding.
        if (icicle == null && !handleStartIntent())
        {
            // A needed gate lock shows the disclaimer instead of the startup dialogs. On a fresh
            // start entryTag is still its initial empty string unless set elsewhere.
            if (isGateLockNeeded())
            {
                RxHelper.runOnUi(this::showDisclaimer).blockingAwait();
            }
            else if (!this.entryTag.equals("disclaimer"))
            {
                RxHelper.runOnUi(() -> showStartupDialogsIfNeeded(dsclSeen, hasSmsApps)).blockingAwait();
            }
            // A bind failure is logged rather than thrown, so the "lvc" write below still happens.
            try
            {
                RxHelper.runOnUi(this::bindMonitorService).blockingAwait();
            }
            catch (Exception e)
            {
                Logger.exception("T", "onCreate:bindMonitor", e);
            }
        }

        // The version code was read before restoreState and finishCreate. It is stored on every
        // path that gets past the null state check, restored bundles included.
        state.edit().putInt("lvc", lastVersionCode).commit();

        Logger.verbose("T", "onCreate end");

    }

    private void initAfterBackground()
    {
        initWindow(this);
    }

    /** The keyboard stays down when the screen opens, though the filter field can take focus. */
    private static void initWindow(Activity activity)
    {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private static void noteStart(String how)
    {
        Log.info("T", "start: " + how);
    }

    /** Tells the app's other parts (widgets, tiles) that the monitor was switched on or off. */
    private static void notifyStateChanged(Context context, String reason)
    {
        context.sendBroadcast(new Intent(ACTION_STATE_CHANGED).setPackage(context.getPackageName()).putExtra("reason", reason));
    }

    private void showDisclaimer()
    {
        setRootVisible(false);
    }

    private void showStartupDialogsIfNeeded(boolean dsclSeen, boolean hasSmsApps)
    {
        showStartupDialogs(dsclSeen, hasSmsApps);
    }

    private void initGlobals(Bundle icicle)
    {
        // The gate is closed again only on a fresh start, not when restoring from a saved bundle.
        this.actionInProgress = true;
        UiState.setActive(this, true);
        this.resources = this.getResources();

        if (icicle == null)
        {
            ServiceGate.reset();
        }

        AppInitializer.init(this, false);

        loadData("T");
    }

    /**
     * The install date is reset to now when it is missing (-1) or lies in the future. A stored
     * KEY_INSTALLDATE2 earlier than the install date is removed.
     */
    private boolean checkVersionChange()
    {
        if (this.prefs2 == null)

            return false;

        long installDate = prefs2.getLong(PrefDefaults.Dates.KEY_INSTALLDATE, -1L);
        long numNotifications = prefs2.getLong(PrefDefaults.Dates.KEY_INSTALLDATE2, -1L);
        long nowDate = System.currentTimeMillis();
        if (installDate > nowDate || installDate == -1)
        {
            this.prefs2.edit().putLong(PrefDefaults.Dates.KEY_INSTALLDATE, nowDate).commit();
            installDate = nowDate;
        }

        if (numNotifications != -1 && installDate > numNotifications)
        {
            Logger.warn("T", "validated date < install date, remove");
            this.prefs2.edit().remove(PrefDefaults.Dates.KEY_INSTALLDATE2).commit();
        }
        final String prev = this.prefs2.getString("lvn", "none");
        final String v = "5.9.2";
        Logger.info("T", "v: " + v + " date " + nowDate + " lv: " + prev + " date: " + this.prefs2.getLong("lvd", nowDate));
        // The return value is whether "dscl" exists, independent of whether the version changed.
        boolean dscl = this.prefs2.contains("dscl");
        // On first run prev is "none", so this branch always runs once. It stores the new version
        // name and date, migrates settings, and clears %QTIME.
        if (!prev.equals(v))
        {
            Logger.info("T", "versionchange, " + prev + " -> " + v);
            this.prefs2.edit().putString("lvn", v).putLong("lvd", nowDate).commit();

            Settings.migrateIpnSetting(prefs, prefs2);
            Logger.onVersionChange();

            VarNameUtil.deleteVariable(this, "%QTIME");
        }

        return dscl;
    }

    private void restoreState(boolean dsclSeen, Bundle icicle)
    {

        BackupFileStore.prepare();

        if (icicle == null)
        {
            Logger.info("T", "onCreate: no icicle");
            System.gc();
            noteStart("fresh");

            Log.info("T", "loaded data, proj " + this.data.getProjectCount());

            this.loadUserTabs((File) null);

            Log.info("T", "import and delete, proj " + this.data.getProjectCount());

            this.checkProjectIntegrity();
            if (dataUnreadable)
                this.data.sync().setChanged(false);
            Log.info("T", "done init, proj " + this.data.getProjectCount());

            this.data.finishInit();
            Logger.info("T", "check delete disabled");
            this.addFlag(2);
        }
        else
        {
            Logger.info("T", "onCreate: from icicle");
            noteStart("icicle");
            this.refreshProfiles();
            // Keys restored from the saved bundle: "ssf" version, "sspid" profile, "sset"
            // position, "eent" entity type, "etab" tab, "sspn" pending name, "ssed" export data,
            // "sseo" pending item, "etag" entry tag.
            this.cachedVersion = icicle.getInt("ssf", 0);
            if (icicle.containsKey("sspid"))
            {
                int pid = icicle.getInt("sspid", -1);
                if (this.data.hasProfile(pid))
                {
                    this.currentProfile = this.data.getProfile(pid);
                }
                else
                {
                    this.currentProfile = null;
                    // A pid of -1 means no profile was being edited, so only other missing ids are
                    // logged.
                    if (pid != -1)
                    {
                        Logger.error("T", "null editing profile pid " + pid);
                    }
                }
            }

            this.curPosition = icicle.getInt("sset", 0);
            if (icicle.containsKey("eent"))
            {
                // valueOf throws IllegalArgumentException if the stored name matches no
                // EntityType.
                this.entityType = Entity.EntityType.valueOf(icicle.getString("eent"));
            }

            this.editTab = icicle.getInt("etab", 0);
            this.pendingName = icicle.getString("sspn");
            if (icicle.containsKey("ssed"))
            {
                this.appExportData = new BackupFileStore();
                this.appExportData.restore(this, "ssed", true);
            }

            if (icicle.containsKey("sseo"))
            {
                SceneBundle b = SceneBundle.restore(this, "sseo", true);
                if (b != null)
                {
                    if (b.getType().equals(Task.typeName()))
                    {
                        Task ed = new Task(b);
                        // An item already in data is preferred over the restored copy, so later
                        // work refers to the stored instance. The copy is kept only when its id is
                        // unknown.
                        if (this.data.hasTask(ed.getId()))
                            this.pendingItem = this.data.getTask(ed.getId());
                        else
                            this.pendingItem = ed;
                    }
                    else if (b.getType().equals(Project.typeName()))
                    {
                        Project p = new Project(b);
                        if (this.data.hasProject(p.getId()))
                            this.pendingItem = this.data.getProjectById(p.getId());
                        else
                            this.pendingItem = p;
                    }

                }
            }

            // The entry tag may be null when "etag" is absent. It is only compared on the
            // fresh-start path.
            this.entryTag = icicle.getString("etag");
        }
    }

    /**
     * UI steps run through RxHelper.runOnUi in order: layout before tabs, action bar and views.
     * Each null dependency reports an init error and abandons the rest.
     */
    private void finishCreate(boolean dsclSeen)
    {
        BackupFileStore store = data;

        if (store == null) {
            reportInitError(this, "onCreatePartFour data null");
            return;
        }

        Log.logSdk(Storage.getSdkVersion());

        final PackageManager pm = getPackageManager();
        RxHelper.runOnUi(this::setMainLayout).blockingAwait();

        {
            SharedPreferences preferences = prefs;
            if (preferences == null) {
                reportInitError(this, "onCreatePartFour prefs null");
                return;
            }
            // With the setting enabled, more than one project turns beginner mode off. With it
            // disabled, beginner mode is forced on until the disclaimer has been seen.
            if (isSettingEnabled())
            {
                if (store.getProjectCount() > 1)
                {
                    preferences.edit().putBoolean("beginnerMode", false).commit();
                }
            }
            else if (!dsclSeen)
            {
                preferences.edit().putBoolean("beginnerMode", true).commit();
            }
        }

        RxHelper.runOnUi(this::setupProjectTabs).blockingAwait();

        RxHelper.runOnUi(this::setupActionBarView).blockingAwait();

        store.scanPackages(pm, ListItem.EntityType.values());
        store.validate(false);

        RxHelper.runOnUi(this::initViews).blockingAwait();
        RxHelper.runOnUi(this::populateViews).blockingAwait();

        RxHelper.runOnUi((Runnable) Main.this::setupEntityTabs).blockingAwait();

        {
            SharedPreferences state = prefs2;
            if (state == null) {
                reportInitError(this, "onCreatePartFour state null");
                return;
            }
            // The stored value is used as an index into EntityType.values(). It must be a valid
            // ordinal, or selectEntityType throws ArrayIndexOutOfBoundsException.
            int entityIndex = state.getInt("ent", PrefDefaults.Dates.Defaults.LAST_ENTITY.ordinal());
            RxHelper.runOnUi(() -> selectEntityType(entityIndex)).blockingAwait();
            RxHelper.runOnUi(this::restoreEntityTab).blockingAwait();
            RxHelper.runOnUi(this::updateToolsVisibility).blockingAwait();
            store.scanPackages(pm, ListItem.EntityType.values());
            updateAllEntityData();
            final TabBar tabBar = entityTabs;
            final ViewPager viewPager = pager;
            // Tab selection, variable tools and toggle updates are skipped if either view was not
            // created.
            if (tabBar != null && viewPager != null)
            {
                RxHelper.runOnUi(() -> selectTab(tabBar, entityIndex, viewPager)).blockingAwait();
                RxHelper.runOnUi(this::showVariableTools).blockingAwait();
                RxHelper.runOnUi(this::updateToggleButtons).blockingAwait();
            }
            else
            {
                reportInitError(this, "onCreatePartFour entityTabs or mViewPager null");
            }
        }

    }

    private void setMainLayout() {
        setContentView(R.layout.main);
    }

    private void setupActionBarView() {
        setupActionBar(this, (ImageView) findViewById(android.R.id.home));
    }

    private void initViews() {
        createProfileAdapter();
        createTaskAdapter();
        createSceneAdapter();
        createVariableAdapter();
    }

    private void selectEntityType(int entityIndex) {
        showHideProjectTabs(Entity.EntityType.values()[entityIndex]);
        populateEntityTools();
    }

    private void restoreEntityTab() {
        restoreProjectTab();
        scrollListToPosition(getCurrentTab());
    }

    private void updateToolsVisibility() {
        setSceneListener(true);
    }

    private static void selectTab(final TabBar tabBar, int entityIndex, final ViewPager pager) {
        tabBar.selectTab(entityIndex);
        pager.setCurrentItem(entityIndex);
    }

    private void showVariableTools() {
        // Tools are shown only on the Variable tab and when "lastVT" is true; it defaults to true.
        setToolsVisibleAnimated(currentTabType() == Entity.EntityType.Variable && wantEntityTools(), false, true, true);
    }

    @Override
    protected void onStartAfterInit()
    {
        super.onStartAfterInit();
    }

    private boolean wantEntityTools() {
        SharedPreferences state = this.prefs2;
        if (state == null) {
            reportInitError((Activity) Main.this, "wantEntityTools state null");
            return false;
        }

        return state.getBoolean("lastVT", true);
    }

    private void setLastVariableTools(boolean value) {
        this.prefs2.edit().putBoolean("lastVT", value).commit();
    }

    /**
     * Returns true when the intent named a task or scene, whether it was opened or refused. The
     * caller then skips the startup dialogs and the monitor bind. Any refusal also calls
     * requestExit. A task extra takes precedence; the scene extra is read only when no task was
     * handled.
     */
    private boolean handleStartIntent()
    {
        final Intent intent = this.getIntent();
        boolean finished = false;
        boolean handledIntent = false;
        if (intent != null)
        {
            String taskName = intent.getStringExtra(extraStartTaskName);
            if (taskName != null)
            {
                Logger.info("T", "start with taskName " + taskName);

                final int pos = this.data.findTaskId(taskName);
                if (pos == -1)
                {
                    Logger.warn("T", "handleStartEntity: unknown task: " + taskName);
                    finished = true;
                }
                else
                {
                    String subspec = intent.getStringExtra(subspecExtra);
                    final int actionNumber;
                    // For a task, subspec is an action number; an empty or absent value gives -1,
                    // meaning no specific action. A task with 3 actions accepts subspec values 0
                    // to 2, while 3 logs a warning and exits.
                    if (!TextUtils.isEmpty(subspec))
                    {
                        actionNumber = Storage.parseInteger(subspec);
                    }
                    else
                    {
                        actionNumber = -1;
                    }

                    Logger.info("T", "action: " + actionNumber);

                    Task t = this.data.getTask(pos);
                    if (t == null)
                    {
                        Logger.warn("T", "handleStartEntity:  unknown task ID " + pos + " for " + taskName);
                        finished = true;
                    }
                    else if (ServiceGate.isLocked(this) && t.isLocked())
                    {
                        Logger.warn("T", "handleStartEntity: task is locked or implicity locked: " + taskName);
                        finished = true;
                    }
                    else if (actionNumber == -1 || actionNumber < t.getActionCount())
                    {
                        runWithLockCheck(() -> launchTask(pos, actionNumber));
                    }
                    else
                    {
                        Logger.warn("T", "handleStartEntity: task " + taskName + " doesn't have " + actionNumber + " actions ");
                        finished = true;
                    }
                    handledIntent = true;
                }
            }

            if (!handledIntent)
            {
                String sceneName = intent.getStringExtra(sceneNameExtra);
                if (sceneName != null)
                {
                    // For a scene the same subspec extra is an element id rather than a number. An
                    // empty id skips the element check.
                    String elementId = intent.getStringExtra(subspecExtra);
                    Logger.info("T", "start with scene " + sceneName + " / " + elementId);
                    Scene s = this.data.getScene(sceneName);
                    if (s == null)
                    {
                        Logger.warn("T", "handleStartEntity:  unknown scene " + sceneName);
                        finished = true;
                    }
                    else if (!TextUtils.isEmpty(elementId) && !s.hasElement(elementId))
                    {
                        Logger.warn("T", "handleStartEntity: scene " + sceneName + " has no element " + elementId);
                        finished = true;
                    }
                    else if (ServiceGate.isLocked(this) && s.isLocked())
                    {
                        Logger.warn("T", "handleStartEntity: scene is locked or implicity locked: " + sceneName);
                        finished = true;
                    }
                    else
                    {
                        runWithLockCheck(() -> launchScene(sceneName, elementId));
                    }
                    handledIntent = true;
                }
            }
        }

        if (finished)
        {
            this.requestExit(false, "handleStartEntity");
        }

        return finished || handledIntent;
    }

    private void launchTask(int position, int action)
    {
        this.openMacroEdit(position, action, null, 31);
    }

    private void launchScene(String sceneName, String elementId)
    {
        this.startSceneEdit(sceneName, elementId, 31);
    }

    /**
     * autoSave is cleared before either branch. When ServiceGate is unlocked the runnable runs at
     * once; otherwise it runs only after the lock dialog confirms.
     */
    private void runWithLockCheck(final Runnable runAfterUnlock)
    {
        this.autoSave = false;
        if (!ServiceGate.isLocked(this)) {
            runAfterUnlock.run();
            return;
        }

        this.helper.subscribe(DialogsKt.showHandlerDialog(this), item ->
        {
            runAfterUnlock(runAfterUnlock, item);
        });
    }

    /**
     * autoSave is restored whenever the dialog returns. An unconfirmed result exits the activity
     * without running the action.
     */
    private void runAfterUnlock(final Runnable runAfterUnlock, DialogResult dialogResult) throws Exception
    {
        this.autoSave = true;
        if (!dialogResult.isPositive()) {
            this.requestExit(false, "wrong lock code from shortcut");
            return;
        }

        runAfterUnlock.run();
    }

    public EntityPagerAdapter getPagerAdapter()
    {
        return pagerAdapter;
    }

    /**
     * At most one dialog or tip is shown. Each step runs only while nothing earlier was shown, so
     * the order is the priority. A null prefs returns true so the caller treats a dialog as shown.
     */
    private boolean showStartupDialogs(boolean dsclSeen, boolean hasSmsApps)
    {
        if (prefs == null) {
            reportInitError(this, "showStartupDialogs prefs null");
            return true;
        }

        boolean dialogShown = false;

        if (!dialogShown)
        {
            dialogShown = this.showDisclaimerIfNeeded(dsclSeen);
        }

        if (!dialogShown)
        {
            dialogShown = this.showBeginnerProfilesTip();
        }

        if (!dialogShown)
        {
            dialogShown = this.showNotificationTip();
        }

        if (!dialogShown)
        {
            dialogShown = this.showNewStuffTip();
        }

        if (!dialogShown)
        {
            dialogShown = this.showTasksTip();
        }

        if (!dialogShown)
        {
            // The condition always passes, so showDialogOnce alone decides whether this appears.
            // Confirming opens the battery FAQ.
            dialogShown = this.helper.showTipIf(R.string.dc_battery_optimized_vendors, Main::alwaysTrue, this::openBatteryFaq
            );
        }

        if (!hasSmsApps && !dialogShown && !dialogShown)

        {
            // Versions are checked newest first, and only the first match is shown. With API level
            // 23 the marshmallow notes appear; below 21 none do. This toast does not set dialogShown
            // and is skipped when SMS apps exist.
            int[] versions = {24, 23, 21};
            int[] changeIds = {R.string.dc_changes_for_nougat, R.string.dc_changes_for_marshmallow, R.string.dc_changes_for_lollipop};
            for (int i = 0; i < versions.length; i++)
            {
                if (Storage.getSdkVersion() >= versions[i])
                {
                    TipToaster.reset(this, changeIds[i]);
                    TipToaster.show(this, changeIds[i]);
                    break;
                }
            }
        }

        if (!dialogShown)
            dialogShown = this.showCrashDialog();

        if (!dialogShown)
            dialogShown = this.showLogDialog();

        if (!dialogShown)
            dialogShown = TipToaster.showTip(this, 0, R.string.tip_click_title_bar, 2);

        if (!dialogShown)
            dialogShown = TipToaster.showTip(this, 0, R.string.tip_menu_help, 2);

        if (!dialogShown)
            dialogShown = TipToaster.showTip(this, 0, R.string.tip_support, 5);

        if (!dialogShown)
            dialogShown = TipToaster.showTip(this, 0, R.string.tip_appcreation, 15);

        if (!dialogShown)
        {
            dialogShown = this.showViewsTip();
        }

        if (!dialogShown)
        {
            dialogShown = this.showGoogleDriveTip();
        }

        return dialogShown;
    }

    private static Boolean alwaysTrue()
    {
        return Boolean.TRUE;
    }

    private void openBatteryFaq()
    {
        DeviceInfo.openUrl(this, "https://help.example/userguide/en/faqs/faq-problem.html#00");
    }

    /**
     * The progress dialog is created on the calling thread before launchFactory starts in the
     * background. dismissDialog is chained onto the returned object.
     */
    private Completable launchFactoryAsync(final String app, final String intentUri, final String label)
    {
        final ProgressDialogHelper dlg = ProgressDialogHelper.createForContext(this, R.string.dc_preparing_app_factory);
        return RxHelper.runInBackground(() -> launchFactory(app, intentUri, label))
                .doFinally(() -> dismissDialog(dlg));
    }

    /**
     * It returns silently when the factory is unavailable. A NullPointerException while building
     * the intent is logged and leaves the intent null, which is reported as an export failure on
     * the UI thread.
     */
    private void launchFactory(String app, String intentUri, String label) {
        FactoryHelper.prepare(this);
        if (!FactoryHelper.isAvailable(this)) {
            return;
        }
        Intent exportIntent = null;
        try {
            exportIntent = FactoryHelper.createIntent(Main.this, this.appExportData, app, intentUri, "Cert", label);
        } catch (NullPointerException e) {
            Logger.exception("T", "launchFactory", e);
        }
        Intent finalExportIntent = exportIntent;
        RxHelper.runOnUi(() -> handleFactoryResult(finalExportIntent)).blockingAwait();
    }

    /**
     * Request code 16. When no activity accepts the intent the selection is reset and the error
     * names the factory app.
     */
    private void handleFactoryResult(Intent exportIntent) {
        if (exportIntent == null) {
            Storage.showError(this, R.string.f_export_failed, new Object[0]);
        } else if (!startActivitySafely(exportIntent, 16)) {
            this.resetSelection("launchFactory");
            Storage.showError(this, R.string.f_no_app_found, new Object[]{ResourceUtil.getString(this, R.string.app_factory_name, new Object[0])});
        }
    }

    private static void dismissDialog(ProgressDialogHelper dlg) throws Exception {
        dlg.dismiss();
    }

    /**
     * Only data that passes canExportWithAppFactory continues, and the task must have an icon.
     */
    private void exportTask(Task task) {
        Logger.info("T", "etaa");
        BackupFileStore o = FactoryHelper.createExportData(this, this.data, null, task);

        if (canExportWithAppFactory(o))
        {
            if (!task.hasIcon())
            {
                Storage.showMessage(Main.this, R.string.err_need_icon);
            }
            else
            {
                confirmDisclaimer(o, task);
            }
        }
    }

    /**
     * A project needs an icon and at least one task from newData.getTasks(0, ...) before the
     * disclaimer step.
     */
    private void exportProject(Project project) {
        BackupFileStore newData = FactoryHelper.createExportData(this, this.data, project, null);

        if (canExportWithAppFactory(newData)) {
            if (!project.hasIcon()) {
                Storage.showMessage(Main.this, R.string.f_project_needs_icon);
            } else if (newData.getTasks(0, Task.SortOrder.Alpha).size() == 0) {
                Storage.showMessage(Main.this, R.string.f_need_launch_task);
            } else {
                confirmDisclaimer(newData, project);
            }
        }
    }

    /**
     * Export data and item are stored first, so they are available once the disclaimer returns.
     * restoreState reads them back from "ssed" and "sseo".
     */
    private void confirmDisclaimer(BackupFileStore o, Taskable taskable) {
        this.appExportData = o;
        this.pendingItem = taskable;
        // With "dsclk" present the disclaimer is skipped and configuration opens directly.
        // Otherwise the HTML disclaimer is shown with request code 19.
        if (this.prefs2.contains("dsclk")) {
            this.editKidConfig();
        } else {
            exitWithReason("kidDisclaimer", true);
            HTMLView.show(this, "disclaimer_kid.html", 19, HTMLView.HelpType.Confirm);
        }
    }


	private void editKidConfig()
	{
		if (appExportData != null)
		{
			Project project = appExportData.getProject(0, "skk");
			TaskExtras extras = project.getExtras();
			if (extras != null) extras.refresh();
			// The extras are refreshed before this check. With the setting on and exactly one task
			// id, existing extras are reused or defaults are built for that task. Otherwise the
			// KidConfig screen opens with the first entry's first argument.
			if (isSettingEnabled() && project.getTaskIdCount() == 1)
			{
				if (extras == null)
				{
					extras = new TaskExtras();
					extras.setDefaults();
					extras.setTaskId((Integer) project.getTaskIds().get(0));
				}
				extras.update();
				initKeyStore(extras);
				return;
			}
			String configName = appExportData.getProject(0).getName();
			Intent kidIntent = new Intent(this, KidConfig.class)
					.putExtra("d", Uri.encode(configName));
			startActivitySafely(kidIntent, 15);
		}
	}

	private boolean canExportWithAppFactory(BackupFileStore data)
	{
		boolean result = false;
		Project project = data.getProject(0, "eaaa");
		TaskIcon icon = project.getIcon();
		// The export is prepared before any check, even when the helper app is missing.
		data.resetPackageInfo();

		// Only the first failing check shows an error, and result becomes true only when all of
		// them pass. When the helper app is not installed, a dialog offers the store page and
		// false is returned.
		if (FactoryHelper.isInstalled(this))
		{
			if (SmsAppsHelper.getVersionCode(getPackageManager(), "net.dinglisch.android.appfactory") < 5)
			{
				Storage.showError(
						this,
						R.string.f_version_too_low,
						new Object[] {"Tasker App Factory"});
			}
			else if (data.containsAction(134))
			{
				Storage.showError(
						this,
						R.string.f_kid_disallowed_action,
						new Object[] {ActionSpecs.getLabel(134)});
			}
			else if (data.getMissingPlugins(getPackageManager(), true).size() > 0)
			{
				Storage.showError(
						this,
						R.string.f_export_failed_missing_plugin,
						new Object[0]);
			}
			else if (!icon.isDefault() &&
					icon.isAppIcon() &&
					ResourceUtils.isOtherApp(icon.getPackage(this)))
			{
				Storage.showError(
						this,
						R.string.f_export_disallowed_icon,
						new Object[0]);
			}
			else
				result = true;
		}
		else
			ConfirmDialog.create(this, new Handler()
				{
					public void handleMessage(Message m)
					{
						if (m.what == 0)
						launchActivityIfAllowed("getFactoryGooglePlay",
								new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=net.dinglisch.android.appfactory")));
					}
				},
				R.string.dt_missing_app,
				ResourceUtils.format(this, R.string.dc_missing_component_can_download,
								   ResourceUtils.format(this, R.string.word_application, new Object[0]).toLowerCase(),
								   "Tasker App Factory"),
				R.string.button_label_ok,
				R.string.button_label_cancel,
				-1,
				196).show(this);
		Log.debug("T", "eaaa: " + result);
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration c)
	{
		// Below SDK 16, the "configChange" startup flag is false while
		// super.onConfigurationChanged runs and for about 300 ms after it. On SDK 16 and above the
		// flag is not touched here.
		if (Storage.getSdkVersion() < 16)
			setStartupFlag("configChange", false);

		super.onConfigurationChanged(c);

		if (Storage.getSdkVersion() < 16)
			new Handler()
			{
				public void handleMessage(Message m)
				{
					Main.setStartupFlag("configChange", true);			
				}
			}.sendEmptyMessageDelayed(0, 300);				
		Log.debug("T", "config change done");
	}

	private void refreshProfiles()
	{
		data.resetPackageInfo();
		invalidateOptionsMenu();
	}

	private void updateProfileEnabled(Profile editingProfile)
	{
		// Disabling also resets the state to 0. A delete-on-disable profile shows an error and
		// stays enabled, but the change is still notified.
		if (editingProfile.isEnabled())
		{
			if (editingProfile.isDeleteOnDisable())
				Storage.showError(this, R.string.edit_err_deleteondisable, new Object[0]);
			else
			{
				editingProfile.setEnabled(false);
				editingProfile.setState(0);
			}
		}
		else
			editingProfile.setEnabled(true);

		data.markEdited((ListItem) editingProfile);
		invalidateOptionsMenu();
	}

	private boolean showDisclaimerIfNeeded(boolean started)
	{
		// The disclaimer flag is set before the page is shown. Nothing is shown once startup has
		// happened.
		boolean showDialog = !started;
		if (showDialog)
		{
			exitWithReason("disclaimer", true);
			HTMLView.show(this, "disclaimer.html", 9,
				HTMLView.HelpType.Confirm);
		}
		return showDialog;
	}

	private boolean showViewsTip()
	{
		boolean result = false;
		// The tip is considered only with more than three profiles. Legacy preferences get the
		// beginner-mode text instead.
		if (data.getProfileCount() > 3)
		{
			int stringId = Settings.isLegacyPrefs(prefs) ?
					R.string.tip_beginner_mode :
					R.string.tip_views;
			result = TipToaster.showTip(this, stringId);
		}
		return result;
	}

	private boolean showBeginnerProfilesTip()
	{
		return helper.showTipIf(R.string.tip_beginner_profiles_video, this::hasNoProfiles, this::openBeginnerVideo);
	}

	private Boolean hasNoProfiles() {
		return data.getProfileCount() == 0;
	}

	private boolean showNewStuffTip()
	{
		return helper.showTipIf(R.string.tip_new_stuff_video, Main::alwaysTrue, this::openNewStuffVideo);
	}

	private boolean showNotificationTip()
	{
		com.fenvolia.taskerm.plugin.NotificationChannelHelper.update(this);
		return helper.showTipIf(R.string.dc_must_disable_unimportant_notification_text, this::checkNotificationsDisabled, this::runNotificationCheck);
	}

	private Boolean checkNotificationsDisabled() {
		return com.fenvolia.taskerm.util.NotificationUtils.areUnimportantDisabled(this);
	}

	private void runNotificationCheck() {
		helper.runInBackground(this::showNotificationResultDialog);
	}

	private void showNotificationResultDialog() {
		// Failure of the quick channel configuration is read as unimportant notifications still
		// being enabled.
		boolean stillEnabled = !((com.fenvolia.taskerm.util.ActionResult)new GenericActionActivityConfigureNotificationChannel("quick", false).run(this).blockingGet()).isSuccess();
		if (stillEnabled) {
			DialogsKt.showOkDialogById(this, R.string.tip_dialog_title, "Unfortunately you didn't disable the useless notifications yet. You'll be spammed with them.\n\nPlease disable them for a better Tasker experience.").blockingGet();
		} else {
			DialogsKt.showOkDialogById(this, R.string.tip_dialog_title, "Great! You won't get any more useless notifications!").blockingGet();
		}
		com.fenvolia.taskerm.plugin.NotificationChannelHelper.update(this);
	}

	private boolean showTasksTip() {
		return helper.showTipIf(R.string.tip_beginner_tasks_video, this::hasNoTasks, this::openTasksVideo);
	}

	private Boolean hasNoTasks() {
		return data.getTaskCount() == 0;
	}

	private void openBeginnerVideo() {
		com.fenvolia.taskerm.util.DeviceInfo.openUrl(this, "https://youtu.be/s6EAbLW5WSk");
	}

	private void openNewStuffVideo() {
		com.fenvolia.taskerm.util.DeviceInfo.openUrl(this, "https://youtu.be/bINUcn0QXvg");
	}

	private void openTasksVideo() {
		com.fenvolia.taskerm.util.DeviceInfo.openUrl(this, "https://youtu.be/bCJ3A-PZf5k");
	}

	private boolean showGoogleDriveTip()
	{
		return helper.showTipIf(R.string.tip_google_drive_backup_not_enabled, this::shouldShowDriveTip, this::openDriveBackup);
	}

	private Boolean shouldShowDriveTip()
	{
		// The tip applies only while Drive backups are off and at least one profile or scene
		// exists.
		return !Settings.isGoogleDriveBackups(this) && (data.getProfileCount() > 0 || data.getSceneCount() > 0);
	}

	private void openDriveBackup() {
		com.fenvolia.taskerm.util.BackupHelper.openDriveSettings(this);
	}

	private boolean showLogDialog()
	{
		String log = Log.getPendingText();
		// Pending log text is shown once and then cleared, so an empty log shows nothing and
		// returns false.
		if (log.length() > 0)
		{
			HelpDialog.show(this, R.string.logdialog_title, log);
			Log.clearPending();
			Log.debug("T", "LOG: " + log);
			return true;
		}

		return false;
	}

	private boolean showCrashDialog()
	{
		boolean result = false;
		File crashFile = new File(Storage.getStorageDir(), "crash.txt");
		if (crashFile.exists())
		{
			long crashFileTime = crashFile.lastModified();
			// lastCrashFileTime is static and starts at -1, so the first check in a process always
			// reads the file. After that, a file is only read again once its modification time
			// changes.
			if (lastCrashFileTime != crashFileTime)
			{
				String crashText = Storage.readFile(crashFile);
				if (crashText != null)
				{
					// out-of-memory crashes get their own dialog
					String oomTag = OutOfMemoryError.class.getSimpleName();
					if (crashText.contains(oomTag))
					{
						HelpDialog.show(this, R.string.dt_oom_crash, R.string.dc_oom_crash);
						Log.clearPending();
						// Only the out-of-memory path deletes the file at once. A file that got
						// the generic crash tip is left for the one-hour expiry below.
						crashFile.delete();
						result = true;
					}
					else
						result = TipToaster.showTip(this, R.string.tip_crash);
				}
				// The time is recorded even when the file could not be read, so an unreadable file
				// is not retried until it is rewritten.
				lastCrashFileTime = crashFileTime;
			}

			if (!result)
			{
				long nowTime = System.currentTimeMillis();
				// 1 * 1000 * 60 * 60 is 3,600,000 ms, one hour. A crash file that produced no
				// dialog or tip is kept until it is older than that and is deleted on the first
				// check after that.
				if (nowTime - crashFileTime > 1 * 1000 * 60 * 60)
					crashFile.delete();
			}
		}
		return result;
	}

	private void startSceneEdit(String name, String selectElement, int result)
	{
		Intent intent = new Intent(this, SceneEdit.class);
		intent.putExtra("name", name);

		MyActivity.putRequestCode(intent, result);

		int flags = 0;
		if (selectElement != null)
		{
			intent.putExtra("el", selectElement);
			// The "el" extra and flag 512 go together. The flags extra is omitted entirely when no
			// bit is set.
			flags |= 512;
		}

		if (Layouts.isBuiltinSceneName(name))
			flags |= 0x30;

		if (flags != 0)
			intent.putExtra("flags", flags);

		startActivitySafely(intent, 11);
	}

	@Override
	public void onBackPressed()
	{
		requestExit(true, "back");
	}

	private void showProfileMenu(View menuCaller)
	{
		ListPopup popup = new ListPopup(this, menuCaller);

		if (MonitorService.isRunning(this))
			popup.addItem(ToggleState.Disable.ordinal(),
					R.string.ml_disable, R.attr.iconTaskerDisabledAB);
		else
			popup.addItem(ToggleState.Enable.ordinal(),
					R.string.ml_enable, R.attr.iconTaskerAB);

		popup
			.setOnDismissListener(new ListPopup.PopupDismissListener()
				{
					public void onDismiss(ListPopup menu)
					{
						if (!menu.wasCancelled())
						{
							toggleMonitorIfAllowed();
							TipUtil.markShown(Main.this, R.string.tip_toggle_tasker);
						}
					}
				})
			.show();
	}

	private void populateViews()
	{
		View projectTabHostShadow = contentView;
		// Without a content view, an error is reported and no listeners or drag helper are set up.
		if (projectTabHostShadow == null)
			reportError(this, "populateViews projectTabHostShadow null");
		else
		{
			if (ThemeSettings.isAccentTheme())
				AccentColours.apply(projectTabHostShadow);
			else
			{
				ImageView changeModeButton = (ImageView) findViewById(android.R.id.home);
				if (changeModeButton != null)
				{
					changeModeButton.setBackgroundResource(
							ThemeSettings.getAttrResource(this, R.attr.drawableImageSelectIndicator));
					changeModeButton.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v)
						{
							showProfileMenu(v);
							return true;
						}
					});
				}
			}

			addButton = (ImageView) findViewById(R.id.button_add);
			addButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!isInAction())
						showTabContent();
				}
			});
			scheduleRefresh(true);

			dragHelper = new DragHelper();
			dragHelper.setup(this,
					"T",
					null,
					addButton,
					rootLayout2,
					projectTabHostShadow,
					true,
					(ImageView) findViewById(R.id.scroll_up_indicator),
					(ImageView) findViewById(R.id.scroll_down_indicator),
					null,
					new DragHelper.ListDragListener()
						{
							@Override
							public void onDrop(DragHelper.DropTarget target,
									int animRow)
							{
								handleDropOnBin();
							}
						});
			// The drag helper is created here, so the touch handlers that use dragHelper depend on
			// populateViews having run.
			dragHelper.setList((Context) this, (ListView) null, isBatteryRestricted(this), "onCreate");
		}
	}

	public boolean toggleMonitorIfAllowed()
	{
		boolean result = passesLockCheck(4, (Object[]) null);
		if (result)
			toggleMonitorService();
		// This returns whether the lock check passed, not whether the monitor ended up running.
		return result;
	}

	private void toggleMonitorService()
	{
		boolean enabled = MonitorService.isRunning(this);
		// The stored value is the opposite of the state read before toggling, so it records the
		// new state; it is written first because the monitor only starts while it is set.
		setPrefBoolean("enabled", !enabled);

		if (enabled)
		{
			Storage.stopMonitor(this);
			addFlag(2);
			Storage.showToast(this, R.string.word_disabled, new Object[0]);
		}
		else
			Storage.startMonitor(this, false);

		notifyStateChanged(this, "T/doToggleOnOff");
		updateSubtitle(this);
	}

	@Override
	public void onProfileTaskClick(
			View listView,
			int where,
			int tabType,
			boolean collapsed)
	{
		// While an action is in progress, only long (collapsed) clicks get through.
		if (!isInAction() || collapsed)
		{
			if (collapsed) {
				hapticTick();
			}

			currentProfile = (Profile) profileAdapter.getItem(where);
			if (currentProfile == null)
			{
				Log.error("T", "unknown profile clicked, position " + where + " type " + tabType);
				return;
			}

			Task child = data.getTask(currentProfile.getTaskId(tabType));

			boolean isLocked =
				(child != null && child.isLocked()) ||
				currentProfile.isLocked();

			// passesLockCheck is consulted only when the profile or its task is locked. The array
			// carries this click's parameters.
			if (!isLocked || passesLockCheck(7, new Object[] {listView, where, tabType, collapsed}))
			{
				curPosition = tabType;

				// Only tab types 0 and 1 open a menu or macro. Anything else is logged and
				// ignored.
				if (curPosition != 1 && curPosition != 0)
				{
					Log.error("T", "unknown task type " + curPosition + " clicked, position " + where);
					return;
				}

				if (collapsed)
				{
					resetUiState();
					showTaskMenu(listView, currentProfile, tabType, where);
				}
				else
					openMacroForTaskAt(currentProfile, curPosition);
			}
		}
	}

	private void hapticTick()
	{
		if (Storage.isHapticEnabled(this))
			rootLayout2.performHapticFeedback(
					HapticFeedbackConstants.LONG_PRESS,
					HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
	}

	private void setupListTouchListener(final ListView view)
	{
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean result = false;
				final int action = event.getAction();

				// Nothing is handled while a drag is running or on the Variable tab. The listener
				// returns true only when a drag began, so the list keeps its normal scrolling
				// otherwise.
				if (!dragHelper.isDragging() &&
						currentTabType() != ListItem.EntityType.Variable)
				{
					final int x = (int) event.getX(),
								y = (int) event.getY();

					if (action == MotionEvent.ACTION_MOVE &&
							dragHelper.isInListBounds(y, "listViewTouchListener"))
					{
						if (DragHelper.isInDragZone(Main.this, isInAction(), x, view.getWidth()))
						{
							int rowAtXY = DragHelper.rowAt(view, x, y);
							if (rowAtXY != -1)
							{
								// The drag starts from the row recorded on ACTION_DOWN. rowAtXY
								// only confirms that the finger is still over some row.
								final int dragPos = dragHelper.getTouchRow();
								if (dragPos != -1 &&
									dragHelper.canStartDrag(view, isInAction(), dragPos))
								{
									beginDrag(view, dragPos, "listViewTouch");
									result = true;
								}
							}
						} // in drag zone
					} // move
					else if (action == MotionEvent.ACTION_UP)
						clearDragState();
					else if (action == MotionEvent.ACTION_DOWN)
					{
						dragHelper.onTouchDown(view, x, y);
						dragHelper.setTouchPoint(x, y);
					}
				}

				return result;
			}
		});
	}

	@Override
	public boolean onProfileTouch(
			ListView view,
			int where,
			int type,
			float dragItemTouchX,
			float dragItemTouchY,
			boolean fromSelectButton,
			boolean fromDragTransparentButton)
	{
		boolean result = false;

		switch(type)
		{
			case 2:
			{
				if (!fromDragTransparentButton) {
					// handle dragging
					View listItem = view.getChildAt(where - view.getFirstVisiblePosition());
					if (listItem != null) {
						// This turns the item-relative touch Y into list coordinates. An item at y
						// 300 touched at 20 gives 320.
						int itemTouchY = (int) listItem.getY() + (int) dragItemTouchY;
						if (dragHelper.isInListBounds(itemTouchY, "onProfileTouch")) {
							result = handleProfileDrag(view, where, type, dragItemTouchX, itemTouchY, fromSelectButton, fromDragTransparentButton);
						} else {
							// The move is consumed when it falls outside the list bounds or the
							// row is not visible, so it starts no drag.
							result = true;
						}
					} else {
						result = true;
					}
				}
				break;
			}
			case 1:
			case 3:
			{
				dragHelper.cancelTouch("up/cancel");
				break;
			}
			case 0:
			{
				dragHelper.setTouchRow(where);
				if (fromDragTransparentButton) {
					dragHelper.setTouchPoint((int) dragItemTouchX, (int) dragItemTouchY);
					result = handleProfileDrag(view, where, type, dragItemTouchX, dragItemTouchY, fromSelectButton, fromDragTransparentButton);
				} else {
					View listItem = view.getChildAt(where - view.getFirstVisiblePosition());
					if (listItem != null) {
						int itemTouchY = (int) listItem.getY() + (int) dragItemTouchY;

						dragHelper.setTouchRow(where);
						dragHelper.setTouchPoint((int) dragItemTouchX, itemTouchY);

						if (MultiChoiceAdapter.isRowChecked(view, where))
						{
							if (DragHelper.isDragOnSelect(Main.this))
								dragHelper.prepareDrag();
						}
					} else {
						// When the row is not visible, the touch is not consumed, but the touch
						// row set above stays recorded.
						return false;
					}
				}
				break;
			}
		}
		return result;
	}

	private boolean handleProfileDrag(ListView view, int where, int type, float dragItemTouchX, float itemTouchY, boolean fromSelectButton, boolean fromDragTransparentButton) {
		View listItem = view.getChildAt(where - view.getFirstVisiblePosition());
		Rect bounds = new Rect();
		boolean handled = false;

		if (listItem == null) {
			return false;
		}
		listItem.getHitRect(bounds);

		int viewWidth = view.getWidth();
		// Division binds before subtraction, so x is the middle of the handle at the right edge.
		// For example, a width of 1080 and a handle of 120 give 1080 - 60 = 1020.
		int x = fromSelectButton ? (viewWidth - DragHelper.getHandleWidth(this, viewWidth) / 2) : (int) dragItemTouchX;

		if ((dragHelper.canStartDrag(view, isInAction(), where)) &&
				DragHelper.isInDragZone(this, isInAction(), x, viewWidth))
		{
			dragHelper.prepareDrag();
			if (!fromDragTransparentButton) {
				beginDrag(view, where, "checkInitDrag");
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public void onProfileCommand(
			ListView listView,
			int commandIndex,
			int where)
	{
		currentProfile = (Profile) profileAdapter.getItem(where);

		if (currentProfile == null)
		{
			Log.error("T", "onProfileCommand: no editingProfile");
			return;
		}

		boolean isLocked = currentProfile.isLocked();
		Log.debug("T", "onProfileCommand: position: " + where +
				" command: " + commandIndex + " collapsed: " +
				currentProfile.isCollapsed() + " locked/Imp: " +
				isLocked);

		boolean proceed = !isLocked ||
				passesLockCheck(5, new Object[] {commandIndex, where});
		if (!proceed)
			return;

		if (commandIndex == 2)
			onProfileClick(listView, where, false);
		else if(commandIndex == 3)
			onProfileClick(listView, where, true);
		else if (commandIndex == 0)
		{
			updateProfileEnabled(currentProfile);
			refreshViews();
		} // enter on/off
	}

	public void onProfileClick(ListView listView, int where, boolean collapsed)
	{
		Log.debug("T", "click: pos: " + where + " long: " + collapsed + " inAction: " + isInAction());
		if (collapsed)
		{
			hapticTick();
			if (!isInAction())
				listView.setItemChecked(where, true);
		}
		else if (!isInAction())
		{
			// This relies on currentProfile having been set by onProfileCommand. The collapsed
			// state is read before the loop and the refresh below change it.
			boolean wasCollapsed = currentProfile.isCollapsed();

			// collapse all other profiles
			if (currentProfile.isCollapsed() && apiLevel() >= 1)
			{
				int profileId = currentProfile.getId();
				for (int i: data.getProfileIds())
					if (i != profileId)
						data.getProfile(i).collapse();
			}
			if (wasCollapsed)
				currentProfile.expand();
			else
				currentProfile.collapse();

			refreshTabsSaving(false, new ListItem.EntityType[] {ListItem.EntityType.Profile});

			// The list scrolls to the row only when the last profile was collapsed, the
			// battery-restricted check holds, and there are more items than visible rows.
			if (wasCollapsed &&
					profileAdapter != null &&
					where == profileAdapter.getCount() - 1 &&
					isBatteryRestricted(this) &&
					(profileAdapter.getCount() > listView.getChildCount()))
			{
				Log.debug("T", "move up");
				listView.setSelection(where);
			}

		}
		else
			listView.setItemChecked(where, !profileAdapter.isChecked(where));
	}

	private int apiLevel()
	{
		return prefs.getInt("apl", 4);
	}

	@Override
	public void onProfileContextClick(
			View listView,
			int index,
			int type,
			boolean collapsed)
	{
		// Same gating as task clicks: while an action is in progress, only long clicks proceed,
		// and lock checks apply only to locked profiles.
		if (!isInAction() || collapsed)
		{
			Profile profile = (Profile) profileAdapter.getItem(index);
			currentProfile = profile;
			if (collapsed)
				hapticTick();

			if (!profile.isLocked() ||
				passesLockCheck(3, new Object[] {listView, index, type, collapsed}))
			{
				curPosition = type;

				if (collapsed)
				{
					resetUiState();
					showContextMenu(profile, type, listView, index);
				}
				else
					handleProfileAction(profile, type, false);
			}
		}
	}

	private void handleProfileAction(
			Profile profile, 
			int type, 
			boolean enterOrExitMode)
	{
		// Flag 32 mirrors enterOrExitMode before dispatch. Types 0, 4–6 and 7 pass the matching
		// context item, or null when there is no profile. Any other type opens the mode menu.
		setFlag(32, enterOrExitMode);

		currentProfile = profile;
		switch (type)
		{
			case 0:
				startActivitySafely(AppSelect.createIntent(false,
						false, true, true, false, true, null,
						(currentProfile != null) ? (AppRef) currentProfile.getContext(0) : null), 21);
				break;
			case 1:
				launchTimeSelect();
				break;
			case 2:
				launchDaySelect();
				break;
			case 3:
				launchLocationSelect(profile);
				break;
			case 4:
			case 5:
			case 6:
				State state =
						profile != null ?
								(State) profile.getContext(type) : null;
				editState(state);
				break;
			case 7:
				TaskerEvent event =
						profile != null ?
								(TaskerEvent) profile.getContext(type) : null;
				editEvent(event);
				break;
			default:
				showModeMenu((View) null);
		}
	}

	private void showDeleteProjectDialog(final int project)
	{
		ListPopup menu =
			new ListPopup(this, projectTabs.getTabView(project))
			.addItem(DeleteMode.DeleteContents.ordinal(),
					R.string.ml_delete_project_contents,
					R.attr.iconTrash)
			.addItem(DeleteMode.KeepContents.ordinal(),
					R.string.ml_refile_project_contents,
					R.attr.iconFile);

		menu.setOnDismissListener(new ListPopup.PopupDismissListener()
			{
				public void onDismiss(ListPopup menu)
				{
					if (!menu.wasCancelled())
					{
						// getSelectedId returns the ordinal given to addItem, so values() maps it
						// back to the same DeleteMode.
						DeleteMode mode = DeleteMode.values()[menu.getSelectedId()];
						fadeOutThen(project,
								mode == DeleteMode.DeleteContents);
					}
				}
			})
				.show();
	}

	private void loadProfileTasks(final Main.ProfileAddMode type,
			final View anchorView, final Profile currentProfile, final int profileId)
	{
		final com.fenvolia.taskerm.dialog.ProgressDialogHelper progressDialog =
				com.fenvolia.taskerm.dialog.ProgressDialogHelper.createForContext(this, R.string.dc_getting_tasks);
		helper.runInBackground(() -> showTaskSelectMenu(
				anchorView, currentProfile, profileId, type, progressDialog));
	}

    private void handleActivityResult2(int resultKey, Intent intent) {
        switch (resultKey) {
            case 3:
                refreshEntities(Settings.getPendingChanges());
                break;
            case 4:
                Bundle sv = intent.getBundleExtra("scntxt");
                applyProfileEdit((ProfileContext) new TaskerEvent(new SceneBundle(sv)));
                break;
            case 5:
                Bundle ss = intent.getBundleExtra("scntxt");
                applyProfileEdit(new LocationContext(new SceneBundle(ss)));
                break;
            case 6:
                openSceneFromIntent(intent);
                break;
            case 7:
            case 8:
                break;
            case 9:
                showOverview();
                break;
            case 10:
                showBeginnerProfilesTip();
                break;
            case 11:
                handleOarSceneEdit(intent);
                break;
            case 12:
                handleOarTaskEdit(intent);
                break;
            case 13:
                handleImageSelected(intent);
                break;
            case 14:
                // valueOf throws on a name that is not a LogKind constant. ID falls back to
                // Integer.MIN_VALUE when absent. Kinds other than Profile, Task and Action are
                // ignored.
                RunLog.LogKind kind = RunLog.LogKind.valueOf(intent.getStringExtra("name"));
                int value = intent.getIntExtra("ID", Integer.MIN_VALUE);
                switch (kind) {
                    case Profile:
                        gotoProfile(value);
                        break;
                    case Task:
                    case Action:
                        gotoTask(value);
                        // After selecting the task in the list, its editor is opened with caller
                        // code 14.
                        openMacroEdit(value, -1, null, 14);
                        break;
                }
                break;
            case 15:
                if (intent.hasExtra("b")) {
                    Bundle sc0 = intent.getBundleExtra("b");
                    if (sc0 != null) {
                        TaskExtras te = new TaskExtras(new SceneBundle(sc0));
                        initKeyStore(te);
                    } else {
                        Log.warn("T", "oar: null config data from KidConfig");
                    }
                } else {
                    Log.warn("T", "oar: no config extra from KidConfig");
                }
                break;
            case 16:
                resetSelection("spawn ok");
                break;
            case 17:
                // The keystore made by CreateKeyStore becomes the user keystore.
                if (KeystoreUtil.handleResult(this, RESULT_OK, intent, "keystore.user")) {
                    Storage.showMessage(this, R.string.button_label_ok);
                } else {
                    Storage.showError(this, R.string.f_keystore_create_failed);
                }
                break;
            case 18:
                runWithPermission(() -> createKeystore(intent));
                break;
            case 19:
                setPrefBoolean("dsclk", true);
                editKidConfig();
                break;
            case 20:
                handleSearchResult();
                break;
            case 21:
                Bundle ss1 = intent.getBundleExtra("ssc");
                applyProfileEdit(new AppRef(new SceneBundle(ss1)));
                break;
            case 22:
                Bundle st = intent.getBundleExtra("context");
                applyProfileEdit(new DayContext(new SceneBundle(st)));
                showDayTimeTip(currentProfile);
                break;
            case 23:
                Bundle sc = intent.getBundleExtra("sTsc");
                applyProfileEdit(new TimeContext(new SceneBundle(sc)));
                showDayTimeTip(currentProfile);
                break;
            case 24:
                String path = intent.getExtras().getString("path");
                handleSelectedFile(entityType, path);
                break;
            case 25:
                refreshProfile();
                break;
            case 27:
                handleTaskEditFromProfile(intent);
                break;
            case 28: {
                String path2 = intent.getExtras().getString("path");
                File file = new File(path2);
                String name = file.getName();
                // The Google Drive upload starts only after the local backup has been written, and
                // uses the same file name.
                if (writeBackup(file.getParentFile(), name)) {
                    CommonUtilities.showMessage(this, R.string.message_profiles_backed_up);
                    helper.subscribe(GenericActionBackupToGoogleDrive.backupToGoogleDrive(this, file),
                            result -> showBackupResult(result));
                }
                break; }
            case 29: {
                String path2 = intent.getExtras().getString("path");
                File backupFile = new File(path2);
                if (backupFile.exists())
                    ConfirmDialog.show(this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 0)
                                restoreBackup(Main.this, backupFile.getParentFile(), backupFile.getName(), true);
                        }
                    }, R.string.dc_restore_data);
                else
                    CommonUtilities.showWarning(this, R.string.f_file_not_exist, backupFile);
                break; }
            case 30:
                DocTree.handleResult(this, -1, intent);
                CommonUtilities.showMessage(this, R.string.button_label_ok);
                break;
            case 32:
                if (intent.hasExtra(DataShareExportKt.getDataExtraKey())) {
                    Bundle bundle = intent.getBundleExtra(DataShareExportKt.getDataExtraKey());
                    if (bundle != null) {
                        ShareInfo appConfig = ShareInfo.fromBundle(new SceneBundle(bundle));
                        // pendingItem must be an Importable here, or the cast throws. A null item
                        // is logged and nothing is shared.
                        Importable obj = (Importable) pendingItem;
                        if (obj != null) {
                            obj.setConfig(appConfig);
                            refreshProfiles();
                            resetSelection("initkey");
                            DataShareExportKt.shareData(this, data, obj, appConfig);
                        } else {
                            Log.warn("T", "oar: null importable for ShareDataConfig");
                        }
                    } else {
                        Log.warn("T", "oar: null config data from ShareDataConfig");
                    }
                } else {
                    Log.warn("T", "oar: no config extra from ShareDataConfig");
                }
                break;
            default:
                Log.warn("T", "onActivityResult: bad request code: " + resultKey);
        }
    }

    private void showBackupResult(ActionResult result) throws Exception {
        if (result instanceof ErrorResult) {
            CommonUtilities.showMessage(this, ((ErrorResult) result).getMessage());
        } else {
            CommonUtilities.showMessage(this, R.string.message_profiles_backed_up_google_drive);
        }
    }

    /**
     * The factory is launched only when KeystoreUtil accepts the keystore result.
     * onKeystoreCreated runs after it completes.
     */
    private void createKeystore(Intent intent) {
        String keyFile = "keystore.auto";
        String keyPass = "<keystore-password>";
        String certPass = "<cert-password>";
        if (!KeystoreUtil.handleResult(this, RESULT_OK, intent, keyFile)) {
            CommonUtilities.showError(this, R.string.f_keystore_create_failed);
        } else {
            helper.runAfter(launchFactoryAsync(keyFile, keyPass, certPass),
                    () -> onKeystoreCreated());
        }
    }

    private void onKeystoreCreated() {
        resetSelection("cert");
    }

    @Override
    protected void
    onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Set before any handler runs: canShowDialog refuses while this is false, so a result
        // handler that opens another screen through startActivitySafely needs it set first.
        actionInProgress = true;
        exitWithReason("onActivityResult", false);
        // Request code 26 is ignored for every result code.
        if (requestCode != 26) {
            if (resultCode == RESULT_OK) {
                handleActivityResult2(requestCode, intent);
            } else if (resultCode == 1) {
                if (requestCode == 16 ||
                        requestCode == 17 ||
                        requestCode == 18) {
                    // Show the reply's own error text when it has one, otherwise a generic export
                    // failure.
                    if (intent != null && intent.hasExtra("errMsg")) {
                        CommonUtilities.showMessage(this, "factory: " + intent.getStringExtra("errMsg"));
                    } else {
                        CommonUtilities.showError(this, R.string.f_export_failed);
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                handleActivityResult(requestCode, intent);
            } else if (resultCode == 2) {
                requestExit(false, "licence");
            }
        }
    }

    private void runTask(int macroNo) {
        Profile p = data.getProfile(macroNo);
        if (p != null && p.isCollapsed()) p.expand();
    }

    private void gotoTask(int taskId) {
        BackupFileStore data = this.data;
        if (data == null) {
            logError(this, "gotoTask data null");
            return;
        }
        Task task = data.getTask(taskId);
        if (task == null) {
            logError(this, "gotoTask macroByID null");
            return;
        }
        // A real task is shown in its own project's Task tab. Any other id jumps to the first
        // profile that uses it and does nothing if none does.
        if (task.hasName()) {
            setProjectIndex(data.getProjectIndexOfTask(taskId));
            selectEntityTabOfType(EntityType.Task, "gotoTask");
            final ListView list = currentListView();
            // Scrolling is posted so it runs after the list has taken the tab change.
            if (list != null)
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToTask(taskId);
                    }
                });
        } else {
            List<Integer> profiles = data.findProfilesForTask(taskId);
            if (profiles.size() > 0) gotoProfile(profiles.get(0));
        }
    }

    private void gotoProfile(int pnum) {
        setProjectIndex(data.getProjectIndexOfProfile(pnum));
        selectEntityTabOfType(EntityType.Profile, "gotoProfile");
        final ListView list = currentListView();
        if (list != null)
            list.post(new Runnable() {
                @Override
                public void run() {
                    // Scroll and runTask are both deferred until the list has processed the
                    // project and tab switch.
                    scrollToProfile(list, pnum);
                    runTask(pnum);
                }
            });
    }

    private void setProjectIndex(final int projectIndex) {
        // A negative index, meaning not found, is ignored, and so is the tab that is already
        // current.
        if (projectIndex >= 0 && currentProjectIndex() != projectIndex) {
            onProjectTabClick(identityIndex(projectIndex));
        }
    }

    /* save, then rebuild the given views and rescan packages */
    private void refreshTabs(EntityType... builds) {
        refreshTabsSavingAndPackages(true, true, builds);
    }

    private void refreshTabsSaving(boolean packages, EntityType... builds) {
        refreshTabsSavingAndPackages(true, packages, builds);
    }

    /**
     * Saves first when save is true. Then only the listed kinds are rebuilt, so an empty list
     * rebuilds none. Adapters not yet created are skipped.
     */
    private void refreshTabsSavingAndPackages(boolean save, boolean packages, EntityType... builds) {
        if (save) refreshProfiles();
        for (EntityType kind : builds) {
            switch (kind) {
                case Profile:
                    if (profileAdapter != null) profileAdapter.setData(currentProjectIndex(), getProfileSort(), true);
                    break;
                case Task:
                    if (taskAdapter != null) taskAdapter.setData(data, currentProjectIndex(), getProjectSortType());
                    break;
                case Scene:
                    if (sceneAdapter != null) sceneAdapter.setData(data, currentProjectIndex(), currentProjectType());
                    break;
                case Variable:
                    if (variableAdapter != null) {
                        variableAdapter.setData(data, currentProjectIndex());
                        variableAdapter.refresh();
                    }
                    break;
            }
        }
        if (packages) data.scanPackages(getPackageManager(), EntityType.values());
        // Package info is reset and rescanned even when packages is false.
        refreshPackages();
    }

    private void refreshPackages() {
        data.resetPackageInfo();
        data.scanPackages(getPackageManager());
    }

    private boolean restoreBackup(Context context, File dir, String fileName, boolean force) {
        boolean success = data.restoreFile(context, new File(dir, fileName));
        if (success) {
            if (!KeystoreUtil.isKeystoreValid(this)) {
                CommonUtilities.showMessage(this, R.string.f_keystore_restore_failed);
            } else {
                CommonUtilities.showMessage(this, R.string.restored_from_backup);
            }
            loadUserTabs(dir);
            reloadAfterRestore();
        } else {
            CommonUtilities.showError(this, R.string.warn_read_backup_datafile);
        }
        // Runs after both a successful and a failed import.
        refreshProfiles();
        return success;
    }

    private void reloadAfterRestore() {
        checkProjectIntegrity();
        rebuildProjectTabs();
        // The restore has already written the data, so tabs are rebuilt for every entity type
        // without saving again.
        refreshTabsSavingAndPackages(false, true, EntityType.values());
    }

    private boolean loadData(String caller) {
        try {
            // A passive open is tried first. Storage is read only when it yields no store.
            BackupFileStore store = BackupFileStore.open(BackupFileStore.LoadMode.Passive, this, false);
            if (store != null) {
                data = store;
            } else {
                try {
                    data = BackupFileStore.loadFromStorage(this);
                    if (null == data) {
                        dataUnreadable = true;
                        CommonUtilities.showWarning(this, R.string.warn_read_existing_datafile);
                    } else {
                        Log.info("T", "loadData: p: " + data.getProjectCount());
                    }
                } catch (SceneBundle.BundleTypeException bte) {
                    Storage.showMessage(this, bte.describe(this));
                    Log.error("T", "loadData: object version exception");
                }
            }
        } catch (OutOfMemoryError e) {
            CommonUtilities.showError(this, R.string.oom);
            Log.warn("T", "loadData: oom");
            // Running out of memory while loading ends the process.
            System.exit(1);
        }
        // Never leaves data null: a failed load falls back to an empty store. The method always
        // returns false.
        if (null == data) {
            Log.error("T", caller + "failed to load data, creating new");
            data = new BackupFileStore();
        } else {
            Log.info("T", "loadData: done: p: " + data.getProjectCount());
        }
        return false;
    }

    private void checkProjectIntegrity() {
        // An empty store gets a default project. A store that already has projects is only
        // validated, and a failure is logged, not repaired.
        if (data.getProjectCount() == 0) {
            createDefaultProject();
        } else if (!data.validate(true)) {
            Log.error("T", "initProjects: project integrity failure");
        }
    }

    private void createDefaultProject() {
        Project project = new Project(Project.create(this));
        // The saved sort index must lie within Profile.SortOrder.values(), or the lookup throws.
        project.setProfileSort(Profile.SortOrder.values()[prefs.getInt("pSr",
                PrefDefaults.DefaultValues.DefaultBools.sortProfiles)]);
        project.setIcon(new TaskIcon(getResources(),
                ThemeSettings.getAttrResource(this, R.attr.iconBaseProject)));
        // The key is removed synchronously, so the saved sort is applied to one default project
        // only.
        prefs.edit().remove("pSr").commit();
        data.addProject(project);
        data.validate(false);
    }

    private void scheduleRefresh(boolean pending) {
        if (pending) {
            // A new handler is created on each pending call. The refresh arrives 750 ms later
            // through checkLicenceAndBackup.
            handler = new MessageHandler(this);
            handler.sendEmptyMessageDelayed(0, 750L);
        }
    }

    /**
     * When the gate is needed, the check dialog is shown and false is returned, so the caller must
     * not go ahead.
     */
    private boolean checkLicenceAndPrompt(int feature, Object[] annoyBedevil) {
        if (ServiceGate.isLocked(this)) {
            runWhenUnlocked(false, feature, annoyBedevil);
            return false;
        } else {
            return true;
        }
    }

    private void launchLocationSelect(Profile context) {
        // Part 3 is the location part. A null profile means a new location, so contextNum is -1
        // and no candidate is excluded.
        LocationContext ll = (context == null) ? null :
                (LocationContext) context.getContext(3);
        int contextNum = (context == null) ? -1 : context.getId();

        Intent intent = new Intent(this, LocSelect.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        List<Profile> candidates = data.getProfilesWithContext(3);
        ArrayList<String> others = new ArrayList<>();
        for (int i1 = 0; i1 < candidates.size(); i1++) {
            Profile profile = candidates.get(i1);
            LocationContext llOther = (LocationContext) profile.getContext(3);
            // The profile being edited is left out of the list of other locations. Candidates that
            // fail to serialize are logged and skipped.
            if (contextNum != profile.getId()) {
                String str = llOther.toSceneBundle(0).serialize(0);
                if (str == null) {
                    Log.error("T", "failed to pack loc context");
                } else {
                    others.add(str);
                }
            }
        }
        // Each extra is added only when there is something to send.
        if (others.size() > 0)
            intent.putStringArrayListExtra("olcntxt", others);
        if (ll != null)
            intent.putExtra("scntxt", ll.toSceneBundle(0).toBundle());
        // The result comes back under request code 5 and is handled by editLocation.
        startActivitySafely(intent, 5);
    }

    private boolean canShowDialog(String msg) {
        // No sub-screen is started while finishing or outside an action in progress.
        if (isFinishing()) return false;
        if (!actionInProgress) {
            return false;
        }
        return true;
    }

    private boolean startActivitySafely(Intent intent, int resultKey) {
        boolean ok;
        if (canShowDialog("subactivity " + resultKey)) {
            try {
                startActivityForResult(intent, resultKey);
                exitWithReason("startActivityResult", true);
                ok = true;
            } catch (ActivityNotFoundException anfe) {
                ok = false;
                CommonUtilities.showError(this, R.string.f_no_app_found, intent.getAction());
            }
        } else {
            ok = false;
        }
        return ok;
    }

    private void editEvent(TaskerEvent c) {
        // A restricted event code whose category is not enabled is routed to runEditorTask instead
        // of EventEdit. State codes below follow the same rule.
        if (c != null && EventChecks.isRestricted(c.getCode()) &&
                !DataSource.isCategoryEnabled(DataSource.DataCategory.Event, c.getCode())) {
            TaskRunner.runEditorTask(this, c, DataSource.DataCategory.Event, 1, 2);
        } else {
            Intent intent = new Intent(this, EventEdit.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (c != null)
                intent.putExtra("scntxt", c.toSceneBundle(0).toBundle());
            VarNameUtil.attachVariables(this, data, intent);
            // Replies as request code 4, which handles the edited event.
            startActivitySafely(intent, 4);
        }
    }

    private void editState(State c) {
        if (c != null && ConditionChecks.isRestricted(c.getCode()) &&
                !DataSource.isCategoryEnabled(DataSource.DataCategory.Condition, c.getCode())) {
            TaskRunner.runEditorTask(this, c, DataSource.DataCategory.Condition, 1, 2);
        } else {
            Intent intent = new Intent(this, StateEdit.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (c != null)
                intent.putExtra("scntxt", c.toSceneBundle(0).toBundle());
            VarNameUtil.attachVariables(this, data, intent);
            // Replies as request code 6.
            startActivitySafely(intent, 6);
        }
    }

    private void newMacroForTask(int tid) {
        openMacroEdit(tid, -1, null, -1);
    }

    private void openMacroEdit(int tid, int actionID, String actionName, int code) {
        Intent intent = new Intent(this, MacroEdit.class);
        intent.putExtra("son", true);
        intent.putExtra("amt", -1);
        intent.putExtra("tid", tid);
        intent.putExtra("name", actionName);
        MyActivity.putRequestCode(intent, code);
        // The action code is added only when one is given. A -1 action ID means none.
        if (actionID != -1) intent.putExtra("actioncode", actionID);
        startActivitySafely(intent, 12);
    }

    private void openMacroForTaskAt(Profile profile, int position) {
        openMacroEditor(profile, position, Integer.MIN_VALUE, null);
    }

    private void openMacroEditor(Profile profile, int position, int taskId, String actionName) {
        Intent intent = new Intent(this, MacroEdit.class);
        // Position and profile are kept for the reply under request code 27.
        curPosition = position;
        currentProfile = profile;
        intent.putExtra("name", actionName);
        // Integer.MIN_VALUE means no task id was given, so it is taken from the profile at
        // position, or -1 when there is no profile.
        if (taskId == Integer.MIN_VALUE) {
            taskId = (profile == null) ? -1 : profile.getTaskId(position);
        }
        intent.putExtra("son", profile != null);
        // Sends position unless the profile is local, in which case it sends 0.
        intent.putExtra("amt", profile == null || !profile.isSingleTask(this) ? position : 0);
        intent.putExtra("tid", taskId);
        startActivitySafely(intent, 27);
    }

    private void showDayTimeTip(Profile profile) {
        // The tip is shown only when parts 1 and 2 are both present and the enabled, active part 1
        // starts later than it ends.
        if (profile != null && profile.hasContext(2) && profile.hasContext(1)) {
            TimeContext gc = (TimeContext) profile.getContext(1);
            if (gc.hasStart() && gc.hasEnd() && gc.getStart(this) > gc.getEnd(this))
                TipUtil.showTip(this, 1, R.string.tip_day_and_time_contexts, 1);
        }
    }

    private void importTask(File file) {
        ImportResult importResult = data.importTaskFile(this, file, currentProjectIndex());
        if (importResult.isError()) {
            CommonUtilities.showMessage(this, importResult.getMessage(this));
        } else {
            Task t = (Task) importResult.value;
            showImportTip(EntityType.Task);
            int projNum = data.getProjectIndexOfTask(t.getId());
            // The import may have landed in another project, so switch to that project before
            // scrolling.
            if (projNum != currentProjectIndex()) setProjectIndex(projNum);
            scrollToTask(t.getId());
        }
    }

    private void importScene(File file) {
        ImportResult importResult = data.importSceneFile(this, file, currentProjectIndex());
        if (importResult.isError()) {
            CommonUtilities.showMessage(this, importResult.getMessage(this));
        } else {
            Scene scene = (Scene) importResult.value;
            showImportTip(EntityType.Scene);
            scrollToScene(scene.getName());
        }
    }

    private void showImportTip(EntityType... builds) {
        if (!TipUtil.showTip(this, 1, R.string.tip_import, 1)) {
            CommonUtilities.showMessage(this, R.string.button_label_done);
        }
        refreshTabs(builds);
    }

    private void importProfile(File file) {
        ImportResult importResult = data.importProfileFile(this, file, currentProjectIndex());
        if (importResult.isError()) {
            CommonUtilities.showMessage(this, importResult.getMessage(this));
        } else {
            Profile p = (Profile) importResult.value;
            showImportTip(EntityType.Profile, EntityType.Task);
            scrollToProfile(currentListView(), p.getId());
        }
    }

    private void importProfileFile(File file) {
        ImportResult importResult = data.importProjectFile(this, file);
        // Code -1 means the import succeeded. A new project tab is added and every view is
        // rebuilt.
        if (importResult.code == -1) {
            addProjectTab();
            showImportTip(EntityType.values());
        } else {
            CommonUtilities.showError(this, R.string.f_profile_import_failed, file.getName(), importResult.getMessage(this));
        }
    }

    /**
     * Adds a project tab to the interface.
     */
    private void addProjectTab() {
        TabBar projectTabs = this.projectTabs;
        // Logs and returns when the tab bar has not been created yet.
        if (projectTabs == null) {
            logError(this, "addProjectTab projectTabs null");
            return;
        }
        projectTabs.addTab(this, false);
        projectTabs.refresh();
        profileAdapter.setProject(currentProjectIndex());
        refreshProjectTabContent();
    }

    private void scheduleProjectImport(Project project) {
        runWithPermission(() -> importProject(project));
    }

    /**
     * Creates a project file in the project directory.
     */
    private void importProject(Project project) {
        if (exportDataFile(project.getName(),
                data.extractProject(project),
                Project.getExportDir(), ".prj.xml")) {
            CommonUtilities.showMessage(this, R.string.button_label_done);
        }
    }

    /**
     * Writes the store to a file in the given folder.
     *
     * @param name the name of the file, without the type suffix
     * @param file the store to export
     * @param dir  the folder to save the file to
     * @param type the suffix appended to the name
     */
    private boolean exportDataFile(String name, BackupFileStore file, File dir, String type) {
        // The suffix is appended after sanitizing. If sanitizing leaves "Home" unchanged,
        // ".prj.xml" makes "Home.prj.xml".
        String safeName = CommonUtilities.sanitizeFileName(name) + type;
        File f = new File(dir, safeName);
        // Any existing file with that name is deleted before writing.
        if (f.exists()) {
            f.delete();
        }
        if (file.writeTo(this, dir, safeName, 6)) {
            // offer the written file for sharing when enabled
            if (AutoShare.isEnabled(this)) {
                FileUtil.share(new File(dir, safeName), this, "Share File To");
            }
            return true;
        } else {
            CommonUtilities.showError(this, R.string.warn_write_datafile);
            return false;
        }
    }

    private void cancelRefresh() {
        // Removes only messages with what == 0 queued on the current handler.
        if (handler != null && handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
    }

    // cachedVersion is used as a bit set of flags
    private void setFlag(int f, boolean b) {
        if (b) {
            cachedVersion |= f;
        } else {
            cachedVersion &= ~f;
        }
    }

    private void clearFlag(int f) {
        setFlag(f, false);
    }

    private void addFlag(int f) {
        setFlag(f, true);
    }

    private boolean hasFlag(int f) {
        // True when any bit of f is set and the masked value is positive.
        return (cachedVersion & f) > 0;
    }

    private boolean isGateLockNeeded() {
        BackupFileStore data = this.data;
        if (data == null) {
            logError(this, "needGateLock data null");
            return false;
        }
        try {
            // True only with the gate enabled, autoSave on, and either a locked current project or
            // ServiceGate.isSafe. Any Throwable while checking gives false.
            return ServiceGate.isLocked(this) &&
                    (data.getProject(identityIndex(getCurrentTab())).isLocked() || ServiceGate.isSafe(this)) &&
                    autoSave;
        } catch (Throwable t) {
            Log.info("T", "needGateLock", t);
            return false;
        }
    }

	private void checkLicenceAndBackup() {
		helper.init();
		int ml = 7;
		if (isStartupReady()) {
			if (isGateLockNeeded()) {
				runWhenUnlocked(true, 0, null);
			} else {
				setRootVisible(true);
			}
		} else {
			// The difference in milliseconds is divided by 86,400,000 and truncated, so 47 hours
			// counts as 1 day. If no install time is stored, the default of -1 makes this the
			// number of days since the epoch, which is far above ml.
			int days = (int) ((System.currentTimeMillis() - prefs2.getLong(PrefDefaults.Dates.KEY_INSTALLDATE, -1)) / (1000 * 60 * 60 * 24));
			// With ml = 7: days 2 gives 5 left and a trial notice, days 3 gives 4 left and
			// openLicence(false), and days 7 or more gives openLicence(true).
			int daysLeft = ml - days;
			Licence.verify(prefs2);

			// backupDone is static, so the backup runs at most once per process, and only after an
			// export succeeds. A failed export is tried again on the next call.
			if (days >= ml && !backupDone) {
				if (writeBackup(BackupFileStore.getBackupDir(true), "backup.xml")) {
					AppPrefs.showToast(this, R.string.message_profiles_backed_up, new Object[0]);
					backupDone = true;
				}
			}

			if (daysLeft <= 0) { // trial over
				openLicence(true);
			} else if (daysLeft > 4) {
				Licence.showTrialNotice(this);
			} else {
				openLicence(false);
			}
		}
	}

	private boolean isStartupReady() {
		AppPrefs.ensureLoaded();
		return true;
	}

	private void beginDrag(ListView lv, int position, String desc) {
		if (DragHelper.isEnabled(this)) {
			setLastClickedPos(position, "startDrag");
			// ListView children exist only for visible rows, so the adapter position is shifted by
			// the first visible position. An off-screen position yields no child.
			View dragChild = lv.getChildAt(position
					- lv.getFirstVisiblePosition());

			boolean ok = true;
			// If the item cannot be read as a ListItem, ok stays true and the drag goes ahead.
			try {
				ListItem li = (ListItem) lv.getAdapter().getItem(position);
				if (li.needsUnlock())
					ok = checkLicenceAndPrompt(15, (Object[]) null);
			} catch (Exception e) {
			}

			if (ok) {

				// When the project tabs are hidden under battery restriction, the bars are shown
				// before the drag starts.
				if (isBatteryRestricted(this) && projectTabHost
						.getVisibility() != View.VISIBLE) {
					dragHelper.showBars(lv, false, "T/startDrag");
				}

				lv.startDrag(null, new View.DragShadowBuilder(dragChild), false, 0);
			}
		}
	}

	private boolean isAnimationsEnabled() {
		return prefs.getBoolean("anm", false);
	}

	private void clearDragState() {
		// lastClickedPos of -2 means no position. Highlight and drag targets are cleared only for
		// a real position.
		if (lastClickedPos >= 0) {
			projectTabs.clearHighlight();
			dragHelper.clearTarget();
			dragHelper.clearSource();
		}
		dragHelper.reset();
		setLastClickedPos(-2, "clearDrag");
		dragHelper.clear();

		dragHelper.refresh("clearDrag");
	}

	private void createTaskAdapter() {
		taskAdapter = new TaskAdapter(this);
	}

	private void createVariableAdapter() {
		variableAdapter = new VariableAdapter(this);
	}

	private void createSceneAdapter() {
		sceneAdapter = new SceneAdapter(this);
	}

	private void createProfileAdapter() {
		profileAdapter = new ProfileAdapter(this, data, currentProjectIndex(), getProfileSort());
		profileAdapter.setListeners(this, this, this, this);
	}

	// m is a set of bit flags selecting what to refresh
	private void refreshEntities(int m) {
		if ((m & 2) > 0) {
			addFlag(2);
		}

		if ((m & 0x20) > 0) {
			Settings.requestPreferredOrientation(this);
		}

		// Each bit of m triggers one step. For example, 0x88 refreshes the task adapter and tab
		// layout and also invalidates the profile adapter. Bit 0x200 invalidates all four
		// adapters. The adapters are read into locals and skipped when not yet created.
		TaskAdapter ta = taskAdapter;
		if ((m & 0x80) > 0 && ta != null) {
			ta.notifyDataSetChanged();
			rebuildProjectTabs();
			updateListPadding();
		}

		ProfileAdapter pa = profileAdapter;
		if ((m & 8) > 0 && pa != null) {
			pa.notifyDataSetInvalidated();
		}

		if ((m & 1) > 0) {
			refreshTabsSavingAndPackages(false, false, new EntityType[]{EntityType.Profile});
		}

		if ((m & 0x200) > 0) {
			if (pa != null)
				pa.notifyDataSetInvalidated();
			if (ta != null)
				ta.notifyDataSetInvalidated();
			SceneAdapter sa = sceneAdapter;
			if (sa != null)
				sa.notifyDataSetInvalidated();
			VariableAdapter va = variableAdapter;
			if (va != null)
				va.notifyDataSetInvalidated();
		}

		// This runs for every m, as does the final addFlag(8).
		refreshTabBadges();

		addFlag(8);
	}

	/**
	 * Turns off haptic feedback on each entity list that exists. Types with no list are skipped.
	 */
	private void refreshTabBadges() {
		for (EntityType et : EntityType.values()) {
			if (getListForType(et) != null)
				disableHapticFeedback(getListForType(et));
		}
	}

	public void scrollToEntity(int id) {
		int pos = profileAdapter.positionOf(id);
		// Scrolls only when the item lies above or below the visible rows, placing it 10 px from
		// the top.
		if ((pos != ListView.INVALID_POSITION && pos < getCurrentListView().getFirstVisiblePosition())
				|| pos > getCurrentListView().getLastVisiblePosition())
			getCurrentListView().setSelectionFromTop(pos, 10);
	}

	private void openRunLog() {
		startActivitySafely(new Intent(this, RunLog.class), 14);
	}

	private void setupProjectTabs() {

		RelativeLayout prth = (RelativeLayout) findViewById(R.id.project_tab_host);

		if (prth == null) {
			logError(this, "populateProjectTabs projectTabHost null");
			return;
		}

		projectTabHost = prth;
		rootLayout2 = prth;
		contentView = findViewById(R.id.project_host_shadow);

		setupProjectTabDrag();

		projectTabs = new TabBar(this, prth,
				TabBar.Style.Filled, TabBar.Scrollable.No,
				0, ThemeSettings.getAccentColour(this),
				0x0, true,
				ThemeSettings.dpToPx(60), -1);

		if (ThemeSettings.getTheme(this)
				== ThemeSettings.ThemeId.Tangerine) {
			projectTabs.setSelectIndicator(R.attr.drawableImageSelectIndicator);
		}

		projectTabs.setListener(new TabBar.TabBarListener() {
			@Override
			public boolean onDrop(int pos) {
				// Dropping on a project tab moves items of the current entity type into that
				// project. Variables are never moved, so the default case moves nothing.
				boolean pageSwitchOK = pageSelectInit;
				if (pageSwitchOK) {
					int projIndex = projectIndexForTab(pos);
					int nNewMax = 0;
					EntityType et = currentTabType();
					switch (et) {
						case Profile:
							nNewMax = moveProfilesToScene(currentProjectIndex(), projIndex);
							break;
						case Task:
							nNewMax = moveTasksToScene(currentProjectIndex(), projIndex);
							break;
						case Scene:
							nNewMax = moveScenesToGroup(currentProjectIndex(), projIndex);
							break;
						default:
							nNewMax = 0;
							break;
					}
					// Variables are refreshed too whenever anything moved.
					if (nNewMax > 0) {
						refreshTabsSaving(false, new EntityType[]{et});
						refreshTabsSaving(false, new EntityType[]{EntityType.Variable});
					}
					resetUiState();
				}
				return pageSwitchOK;
			}

			@Override
			public void onStateChange(boolean up) {
			}

			@Override
			public void onReselect(int pos) {
				resetUiState();
				if (checkLicenceAndPrompt(11, new Object[]{new Integer(pos)}))
					showProjectContextMenu(pos);
			}

			@Override
			public void onLongClick(int pos) {
				resetUiState();
				// -1 means the long click hit no tab.
				if (pos != -1) {
					if (checkLicenceAndPrompt(11, new Object[]{new Integer(pos)}))
						showProjectContextMenu(pos);
				}
			}

			@Override
			public void onScroll(int oldPosition, int newPosition, int offset, int displayed) {
			}

			@Override
			public boolean onTabChange(int oldPosition, int newPosition) {
				resetUiState();
				return onProjectTabClick(newPosition);
			}

			@Override
			public void onMove(int oldPos, int newPos, boolean byUser) {
			}
		});

		projectTabs.setTextSize(12);

		rebuildProjectTabs();
	}

	private int getTabOffset() {
		Rect prTaH = new Rect();
		addButton.getHitRect(prTaH);
		Rect pTH = new Rect();
		projectTabHost.getHitRect(pTH);
		// The offset runs from the add button's left edge to the right edge of the project tab
		// host, plus a 5 dp gap.
		int w = pTH.right - prTaH.left + ThemeSettings.dpToPx(5);
		return w;
	}

	private void updateListPadding() {
		for (EntityType et : EntityType.values()) {
			applyBottomPadding(et, getListForType(et));
		}
	}

	private void applyBottomPadding(EntityType et, ListView lv) {
		if (lv != null) {
			int pixels = 0;
			if (et == EntityType.Profile) {
				// Rows may draw into the padding, so the last profile can scroll clear of the
				// floating button. The padding is fab margin plus fab size minus 8 dp.
				lv.setClipToPadding(false);
				pixels = ThemeSettings.getDimension(this, R.dimen.fab_margin_bottom) +
						ThemeSettings.getDimension(this, R.dimen.fab_size) - ThemeSettings.dpToPx(8);
			} else {
				// The other lists get bottom-bar padding only under battery restriction with
				// animations off. Otherwise padding is reset to 0.
				if (isBatteryRestricted(this)
						&& !isAnimationsEnabled()) {
					pixels = ThemeSettings.getDimension(this, R.dimen.bottom_bar_height);
				}
			}
			ViewPadding.setBottom(lv, pixels);
		}
	}

	private void rebuildProjectTabs() {
		// One tab is created per project, then labels and icons are filled in.
		projectTabs.removeAllTabs();
		for (int i = 0; i < data.getProjectCount(); i++)
			projectTabs.addTab(this, false);
		refreshProjectTabContent();
	}

	private boolean isWithinCount(int i) {
		return i < getDefaultCount();
	}

	private void refreshProjectTabContent() {
		for (int i = 0; i < projectTabs.getTabCount(); i++) {
			int projIndex = projectIndexForTab(i);
			// Tabs that map to no project index (negative) are left unlabelled.
			if (projIndex >= 0) {
				Project p = data.getProject(projIndex, "rpt");
				if (p != null) {
					if (p.hasIcon()) {
						projectTabs.setLabel(i, p.getName());
						projectTabs.showIcon(i);
						projectTabs.setIcon(this, i, p.getIcon());
					} else {
						projectTabs.hideIcon(i);
						projectTabs.setLabel(i, p.getName());
						projectTabs.setMode(i, 1);
					}
					projectTabs.setIcon(this, projIndex, ServiceGate.getLockIcon(p.isLocked(), false,
							ServiceGate.getColour(this), ServiceGate.getSize()));
				}
			}
		}
	}

	private void onEntityTabLongClick(int tabNo) {

		// long click for entity tabs
		if (tabNo < 0) {
			logError(this, "handleEntityTabLongClick tabNo < 0");
			return;
		}

		// This field is read later by the dismiss listeners here and in showSortMenu, so it must
		// be set before either menu opens.
		entityType = tabTypeFromIndex(tabNo);

		ListPopup lm = new ListPopup(this,
				resolveAnchorView(entityTabs.getTabView(tabNo), true));

		boolean isVariables = (entityType == EntityType.Variable);
		boolean isScene = (entityType == EntityType.Scene);
		boolean isProfile = (entityType == EntityType.Profile);
		boolean isTask = (entityType == EntityType.Task);

		if (isVariables) {
			// variable filtering
			lm.addItem(ListMenuAction.ClearAll.ordinal(), R.string.ml_clear_all, R.attr.iconTrash);
			lm.addItem(ListMenuAction.ToggleTools.ordinal(), R.string.word_filter,
					wantEntityTools() ?
							R.attr.iconRemove :
							R.attr.iconAdd);

		} else {
			// sorting menu - but not for variables
			lm.addItem(ListMenuAction.SetSort.ordinal(), R.string.ml_set_sort, R.attr.iconSort);
			int strId = isScene ?
					R.string.ml_import_scene :
					isTask ?
							R.string.ml_import_task :
							isProfile ?
									R.string.ml_import_profile :
									R.string.ml_import;
			lm.addItem(ListMenuAction.Import.ordinal(), strId, R.attr.iconImport);
		}

		// The destroy-all item appears only while scenes are active, and the terminate item only
		// while ExecuteService runs.
		if (isScene && ActiveScenes.count() > 0)
			lm.addItem(ListMenuAction.ClearAll.ordinal(),
					R.string.ml_destroy_all,
					R.attr.iconStopTasks);

		if (isTask && AppPrefs.isServiceRunning(this, ExecuteService.class.getName())) {
			lm.addItem(ListMenuAction.ClearAll.ordinal(),
					R.string.bl_terminate_tasks,
					R.attr.iconStopTasks);
		}

		lm.setDismissListener(new ListPopup.PopupDismissListener() {
			@Override
			public void onDismiss(ListPopup sender) {
				if (!sender.wasCancelled()) {
					// Menu item ids are ListMenuAction ordinals. ClearAll is used by three
					// different items (variables, scenes, tasks), so the branch below tells them
					// apart by entityType.
					ListMenuAction action = ListMenuAction.values()[sender.getSelectedId()];
					switch (action) {
						case SetSort:
							showSortMenu(tabNo);
							break;
						case ToggleTools:
							// The filter state is flipped, the tool bar is animated to match, and
							// the search text is cleared.
							setLastVariableTools(!wantEntityTools());
							setToolsVisibleAnimated(wantEntityTools(), true, true, false);
							searchField.setText("");
							break;
						case ClearAll:
							if (entityType == EntityType.Scene) {
								ActiveScenes.destroyAll(Main.this);
							} else if (entityType == EntityType.Task) {
								AppPrefs.stopService(Main.this, ExecuteService.class);
								ExecuteService.reset(Main.this);
							} else {
								VarNameUtil.clearAll(Main.this);
								updateEntityData(EntityType.Variable);
							}
							break;
						case Import:
							runSelectFile(entityType);
							break;
					}
				}
			}
		}).show();
	}

	private void showSortMenu(int tabNo) {
		ListPopup lp = new ListPopup(this,
				resolveAnchorView(entityTabs.getTabView(tabNo), true));

		String[] lst = null;
		int selItem = -1;

		// Only Profile, Task and Scene are handled. The long-click menu offers SetSort only for
		// non-variable tabs.
		switch (entityType) {
			case Profile:
				lst = ResourceUtils.getStringArray(this, R.array.profile_list_sort);
				selItem = getProfileSort().ordinal();
				break;

			case Task:
				lst = Task.getSortLabels(resources);
				selItem = getProjectSortType().ordinal();
				break;

			case Scene:
				lst = Scene.getSortLabels(resources);
				selItem = currentProjectType().ordinal();
				break;
		}

		// Item ids are indexes into the label array and are mapped back with
		// SortOrder.values()[id], so each label array must list entries in the same order as its
		// SortOrder enum.
		for (int i = 0; i < lst.length; i++) {
			lp.addItem(i, lst[i], (TaskIcon) null, ListPopup.PopupGravity.Bottom);
		}

		lp.selectItem(selItem, true, false);

		lp.setDismissListener(new ListPopup.PopupDismissListener() {
			@Override
			public void onDismiss(ListPopup sender) {
				if (!sender.wasCancelled()) {
					int subType = sender.getSelectedId();
					int pi = currentProjectIndex();
					switch (entityType) {
						case Profile:
							Profile.SortOrder profileSort =
									Profile.SortOrder.values()[subType];
							data.setProfileSort(pi, profileSort);
							profileAdapter.setData(pi, profileSort, true);
							break;

						case Task:
							Task.SortOrder taskSort = Task.SortOrder.values()[subType];
							data.setTaskSort(pi, taskSort);
							taskAdapter.setData(data, pi, taskSort);
							break;

						case Scene:
							Scene.SortOrder sceneSort = Scene.SortOrder.values()[subType];
							data.setSceneSort(pi, sceneSort);
							sceneAdapter.setData(data, pi, sceneSort);
							break;
					}
				}
			}
		}).show();
	}

	public void setupEntityTabs() {
		RelativeLayout eth = (RelativeLayout) findViewById(R.id.entity_tab_host);

		if (eth == null) {
			logError(this, "populateEntityTabs entityTabHost null");
			return;
		}

		entityTabHost = eth;

		eth.removeAllViews();

		// All colours stay 0 unless tab colours are enabled in the theme.
		int tabColor =
				0,
				divColor = 0,
				selectedColor = 0;

		boolean orDev = ThemeSettings.useTabColours(this);
		if (orDev) {
			tabColor = IconDrawables.getTabColour(this);
			divColor = ThemeSettings.getDividerColour(this);
			selectedColor = ThemeSettings.getAccentColour(this);
		}

		entityTabs = TabBar.create(this, eth, tabColor, divColor, selectedColor);

		entityTabs.setListener(new TabBar.TabBarListener() {
			@Override
			public boolean onDrop(int i) {
				return false;
			}

			@Override
			public void onScroll(int oldPosition, int newPosition, int offset, int displayed) {
			}

			@Override
			public boolean onTabChange(int oldPosition, int newPosition) {
				// Page switches are ignored until the static pageSelectInit is set.
				boolean pageSwitchOK = pageSelectInit;
				if (pageSwitchOK) {
					pager.setCurrentItem(newPosition);
					// This assumes each tab position equals its EntityType ordinal. That holds
					// only while tabs are added in enum order.
					EntityType nt = EntityType.values()[newPosition];
					boolean wantET = false;
					if (nt == EntityType.Variable) {
						refreshTabsSavingAndPackages(false, false, new EntityType[]{EntityType.Variable});
						wantET = wantEntityTools();
						updateToggleButtons();
					}
					setToolsVisibleAnimated(wantET, true, false, false);

					if (isBatteryRestricted(Main.this) && projectTabHost
							.getVisibility() != View.VISIBLE) {
						ListView lv = getListForType(nt);
						if (lv != null) {
							int shownItemCount = lv.getLastVisiblePosition()
									- lv.getFirstVisiblePosition()
									+ 1;
							int itemCount = lv.getAdapter().getCount();
							// The bars are shown when every row already fits on screen. Example:
							// rows 0 to 4 are visible (5 shown) and the adapter has 5 items. Such
							// a list cannot scroll to reveal them.
							if (shownItemCount >= itemCount) {
								dragHelper.showBars(lv, false, "T/entityDrag");
							}
						}
					}
				}
				return pageSwitchOK;
			}

			@Override
			public void onLongClick(int pos) {
				onEntityTabLongClick(pos);
			}

			@Override
			public void onReselect(int pos) {
				Logger.info("T",
						"tabReselect: enabled: "
								+ pageSelectInit + " " + System.currentTimeMillis());
				if (pageSelectInit)
					onEntityTabLongClick(pos);
			}

			@Override
			public void onMove(int oldPos, int newPos, boolean byUser) {
			}

			@Override
			public void onStateChange(boolean up) {
			}
		});

		entityTabs.setTextSize(12);

		// The pager view is reused across rebuilds. The old adapter's tabs are removed before a
		// new adapter replaces it.
		if (pager == null)
			pager = (ViewPager) findViewById(R.id.pager);
		else
			pagerAdapter.removeAllTabs(false);

		pagerAdapter = new EntityPagerAdapter(this, pager);

		Bundle bundle0, bundle1, bundle2, bundle3;

		bundle0 = new Bundle();
		bundle0.putString(
				"type",
				ListItem.EntityType.Profile.toString());

		bundle1 = new Bundle();
		bundle1.putString(
				"type",
				ListItem.EntityType.Task.toString());

		bundle2 = new Bundle();
		bundle2.putString(
				"type",
				ListItem.EntityType.Scene.toString());

		bundle3 = new Bundle();
		bundle3.putString(
				"type",
				ListItem.EntityType.Variable.toString());

		Bundle[] bundles =
				new Bundle[]{
						bundle0, bundle1, bundle2, bundle3
				};

		boolean isVarModeLegacy = Settings.isLegacyPrefs(
				AppPrefs.getPrefs(this));

		for (EntityType entityType : EntityType.values()) {
			if (isVarModeLegacy && entityType == EntityType.Variable)
				continue;

			// bundles is indexed by ordinal, so bundle i must carry the type whose ordinal is i.
			// In legacy mode the Variable tab is skipped entirely.
			pagerAdapter.addTab(
					TabFragment.class,
					bundles[entityType.ordinal()]);

			entityTabs.addTab(this, true);
			entityTabs.hideIcon(entityType.ordinal());
			entityTabs.setLabel(
					entityType.ordinal(),
					ResourceUtils.getString(this,
							ListItem.getLabelRes(entityType), new Object[0]));
		}

		pagerAdapter.notifyDataSetChanged();
	}

	private boolean onProjectTabClick(int newPosition) {
		boolean act = true;

		Project p = data.getProject(projectIndexForTab(newPosition), "hptc");

		if (p == null) {
			act = false;
		} else {
			// A locked project opens only after the licence check (prompt 10) passes. Otherwise
			// the tab switch is refused.
			if (p.isLocked()) {
				act = checkLicenceAndPrompt(10, new Object[]{Integer.valueOf(newPosition)});
			}

			if (act) {
				projectTabs.selectTab(newPosition);

				selectEntityTabOfType(currentTabType(), "handleProjectTabClick");
				projectTabs.selectTab(newPosition);
				updateToggleButtons();
				// Switching projects reloads every entity list for the new project index.
				updateAllEntityData();
			}
		}

		return act;
	}

	private void selectEntityTabOfType(EntityType t, String from) {
		selectEntityTab(t.ordinal(), from);
	}

	private void selectEntityTab(int tabNo, String from) {
		int max = 0;
		boolean show = true;
		if (pagerAdapter == null) {
			Logger.warn("T", "selectEntityTab: " + from + ": no tabs adapter");
		} else {
			max = pagerAdapter.getCount();
		}
		// A tab beyond the adapter's count falls back to 0. With no adapter, max is 0, so any tab
		// becomes 0.
		if (tabNo >= max)
			tabNo = 0;

		if (pager == null) {
			show = false;
			Logger.warn("T", "selectEntityTab: " + from + ": no view pager");
		}

		if (show) {
			// setCurrentItem is called only on a real change, which avoids re-triggering page
			// callbacks.
			if (pager.getCurrentItem() != tabNo) {
				pager.setCurrentItem(tabNo);
			}
		}
	}

	private void updateAllEntityData() {
		for (EntityType et : EntityType.values()) {
			updateEntityData(et);
		}
	}

	private void updateEntityData(EntityType et) {
		int pi = currentProjectIndex();

		switch (et) {
			case Profile:
				if (profileAdapter == null) {
					logError(this, "updateEntityData profileAdapter is null");
				} else
					profileAdapter.setData(pi, getProfileSort(), true);
				break;

			case Task:
				if (taskAdapter == null) {
					logError(this, "updateEntityData taskAdapter is null");
				} else
					taskAdapter.setData(data, pi,
							getProjectSortType());
				break;
			case Scene:
				if (sceneAdapter == null) {
					Logger.error("T", "updateEntityData: no scene adapter");
					logError(this, "updateEntityData sceneAdapter is null");
				} else
					sceneAdapter.setData(data, pi, currentProjectType());
				break;
			case Variable:
				// Variable state refresh is suspended while the adapter's data is replaced.
				disableStateRefresh();
				if (variableAdapter == null) {
					logError(this, "updateEntityData variableAdapter is null");
				} else {
					variableAdapter.setData(data, pi);
					variableAdapter.refresh();
					enableStateRefresh();
				}
				break;
		}
	}

	private void disableHapticFeedback(ListView lv) {
		lv.setHapticFeedbackEnabled(false);
	}

	private int currentProjectIndex() {
		return projectIndexForTab(getCurrentTab());
	}

	private int getCurrentTab() {
		// This falls back to tab 0 when the project tabs are not built yet.
		int ti = 0;
		if (projectTabs == null) {
			Logger.warn("T", "curTab: tabs null");
		} else
			ti = projectTabs.getSelected();
		return ti;
	}

	private Integer getSelectedEntityTab() {
		return entityTabs == null ? null : entityTabs.getSelected();
	}

	private void setEntityToolsVisible(boolean visible, boolean isTabChange) {
		ViewGroup v = rootLayout;
		if (v == null)
			logError(this,
					"setEntityToolsVis entityToolsLayout null");
		else {
			setListTopPadding(
					getListForType(EntityType.Variable),
					visible);
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void setTopBarElevation(boolean tools) {
		if (ThemeSettings.supportsElevation()) {
			// With tools shown, the bar is raised by half the top bar elevation dimension.
			// Otherwise it lies flat.
			int elev = tools ?
					ThemeSettings.getDimension(this, R.dimen.top_bar_elevation)/2 :
					0;

			rootLayout.setElevation(elev);
		}
	}

	private void setListTopPadding(ListView lv, boolean isTools) {
		// With tools shown, the variable list starts one top-bar height down so its first row is
		// not covered.
		int pixels = isTools ?
				ThemeSettings.getDimension(this, R.dimen.top_bar_height) :
				0;
		ViewPadding.setTop(lv, pixels);
	}

	/**
	 * Delivered only between onStart and onStop, where RxEventBus registration is held. The store
	 * is reloaded from storage, replacing the in-memory data.
	 */
	@Subscribe
	public void onDataImported(ImportCompleteEvent importCompleteEvent) {
		Importable importable = importCompleteEvent.getImported();
		data = BackupFileStore.get(this);

		if (importable instanceof Project) {
			// A tab is added only for a newly added project. Every entity tab is refreshed either
			// way.
			if (importCompleteEvent.isProjectAdded()) addProjectTab();
			refreshTabs(ListItem.EntityType.values());
			return;
		}
		if (importable instanceof Profile) {
			// A profile import refreshes the Task tab too, along with the Profile tab.
			refreshTabs(new ListItem.EntityType[]{ListItem.EntityType.Profile, ListItem.EntityType.Task});
			return;
		}
		if (importable instanceof Task) {
			refreshTabs(new ListItem.EntityType[]{ListItem.EntityType.Task});
		}
	}

	@Override
	protected void onUserLeaveHint() {
		/*
		 * User has hit home or tabbed out of the main app.
		 */
		if (!hasFlag(4)) {
			Logger.debug("T", "userLeaveHint");
			applyChanges();
		}
		super.onUserLeaveHint();
	}

	private void releaseResources() {
		data = null;
		currentProfile = null;
		pendingName = null;
		pendingItem = null;
		appExportData = null;

		if (dragHelper != null) {
			dragHelper.release();
			dragHelper = null;
		}
		handler = null;
		if (rootLayout != null) {
			rootLayout.removeAllViews();
			rootLayout = null;
		}
		projectTabHost = null;
		rootLayout2 = null;

		contentView = null;
		// Release ui elements
		if (projectTabs != null) {
			projectTabs.release();
			projectTabs = null;
		}

		addButton = null;
		searchField = null;
		toolButtons = null;

		prefs = null;
		prefs2 = null;
		resources = null;

		if (pagerAdapter != null) {
			// The list views are unbound before the adapter lets go of its tabs.
			pagerAdapter.removeAllTabs(true);
			pagerAdapter.clearTabs();
		}

		pager = null;
		pagerAdapter = null;

		if (profileAdapter != null) {
			profileAdapter.release();
			profileAdapter = null;
		}

		if (sceneAdapter != null) {
			sceneAdapter.release();
			sceneAdapter = null;
		}

		if (taskAdapter != null) {
			taskAdapter.release();
			taskAdapter = null;
		}

		if (variableAdapter != null) {
			variableAdapter.release();
			variableAdapter = null;
		}

		helper.onDestroy();
	}

	private boolean confirmCancelExit() {
		if (data.isDirty()) {
			// Result codes: 1 and 99 cancel, 0 exits without saving, and any other value saves and
			// then exits.
			ConfirmDialog.create(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 1:
						case 99:
							// This means "cancel."
							return;
						case 0:
							// This means "exit w/o saving"
							Main.this.requestExit(false, "anyway");
							return;
						default:
							// This means save first
							if (TipUtil.wasShown(Main.this, R.string.tip_save_and_exit)) {
								Main.this.requestExit(true, "menu1");
								return;
							}
							// Else, show a dialog reminder
							TipUtil.markShown(Main.this, R.string.tip_save_and_exit);
							ConfirmDialog.create(Main.this, new Handler() {
								@Override
								public void handleMessage(Message msgd) {
									Main.this.requestExit(true, "menu2");
								}
							}, R.string.tip_dialog_title, ResourceUtil.getString(Main.this, R.string.tip_save_and_exit, new Object[0]), R.string.button_label_ok, -1, -1, 4).show(Main.this);
					}
				}
			}, R.string.confirm_dialog_cancel_title, ResourceUtil.getString(this, R.string.dc_confirm_cancel, new Object[0]), R.string.bl_exit, R.string.button_label_cancel,
				R.string.bl_save_first, 260).show(this);
			// false means the exit now waits on the dialog. true means the exit has already been
			// requested.
			return false;
		}
		// 8: prefs dirty, 2: monitor needs restart
		if (!hasFlag(8)) {
			clearFlag(2);
		}
		requestExit(false, "checkcancel");
		return true;
	}

	private void exitWithReason(String reason, boolean cancel) {
		entryTag = reason;
		setFlag(4, cancel);
	}

	private void openSettings() {
		startActivitySafely(Settings.openPrefsIntent(this, false, -1), 3);
	}

	private void enableStateRefresh() {
		if (variableAdapter != null) variableAdapter.setAutoRefresh(true);
	}

	private void disableStateRefresh() {
		if (variableAdapter != null) variableAdapter.setAutoRefresh(false);
	}

	@Override
	public void onDestroy() {
		// disableStateRefresh must run before releaseResources, which nulls variableAdapter and
		// would make the call a no-op.
		super.onDestroy();

		unbindMonitorService();

		// Clearing the scene listener drops the Handler that holds a reference to this activity.
		setSceneListener(false);

		disableStateRefresh();
		releaseResources();
		setInstanceFlag(false, "onDestroy");
		System.gc();
	}

	@Override
	protected void onPause() {
		Logger.debug("T", "onpause");
		actionInProgress = false;

		cancelRefresh();
		savePrefs();
		Logger.debug("T", "onpausedone");
		super.onPause();
	}

	// Save current tab
	private void savePrefs() {
		// prefs2 is null after releaseResources, and nothing is written then. commit writes
		// synchronously, so the tab is stored before pause or exit goes on.
		if (prefs2 != null) {
			SharedPreferences.Editor ed = prefs2.edit();
			ed.putInt("spt", getCurrentTab());
			Integer entityType = getSelectedEntityTab();
			// "ent" is only written while an entity tab is selected. Otherwise the previous value
			// is kept.
			if (entityType != null) {
				ed.putInt("ent", entityType);
			}
			ed.commit();
		}
	}

	@Override
	public void onResume() {
		actionInProgress = true;

		// Catch onResume crashes that come from elsewhere
		try {
			// After a failed super.onResume the activity is finished, but the rest of this method
			// still runs.
			super.onResume();
		} catch (Exception e) {
			Log.debug("T", "Couldn't resume.", e);
			finish();
		}

		// Tip: if downloaded profiles are waiting in the import directory, suggest importing them
		File wd = Profile.getImportDir();
		if (wd != null && wd.exists() && !Util.isEmpty((Object[]) wd.list())) {
			// Only display when started for a wiki profile and the "dscl" pref is set
			if (prefs2.contains("dscl") && entryTag.equals("wikiProfile")) {
				TipUtil.showTip(this, R.string.tip_import_downloaded_profiles);
			}
		}

		enableStateRefresh();

		// -1 is the unset marker. It is only replaced here when unset, so a resume does not
		// overwrite a time set by a save.
		if (lastCheckTime == -1) lastCheckTime = System.currentTimeMillis();

		setStartupFlag("onResume", true);

		updateSubtitle(this);
		Logger.debug("T", "onresume done");
	}

	private void handleActivityResult(int requestCode, Intent intent) {
		switch (requestCode) {
			case 4:
			case 5:
			case 6:
			case 21:
			case 22:
			case 23:
				// addButton is null after releaseResources. The work is posted so that it runs on
				// the UI thread.
				if (addButton != null) {
					// Do this on the UI thread
					addButton.post(new Runnable() {
						public void run() {
							handleReturnCancelled();
						}
					});
				}
				break;
			case 9:
				if (HelpDialog.wasAccepted(this)) {
					showDisclaimer2();
				} else requestExit(false, "discfalse");
				break;
			case 11:
				if (data != null) data.resetPackageInfo();
				break;
			case 15:
			case 18:
			case 19:
			case 32:
				resetSelection("oarc: kid/create");
				break;
			case 16:
				Util.toast(this, R.string.word_cancelled, new Object[0]);
				resetSelection("oarc: spawn");
				break;
			case 27:
				// Offer to delete a profile that was left without tasks
				if (currentProfile != null && currentProfile.getTaskCount() == 0) {
					ConfirmDialog.show(this, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 0) deleteProfiles(new int[]{currentProfile.getId()});
							else showProfileAddAnimation(currentProfile, true);
						}
					}, ResourceUtil.getString(this, R.string.dc_delete_unfinished_profile, new Object[0]));
				}
				break;
			default:
				break;
		}
	}

	private void handleReturnCancelled() {
		// A result can arrive while the activity is closing. Applying the profile item then is
		// skipped.
		if (isFinishing()) {
			reportError(this, "is finishing handleOnActivityReturnCancelled");
			return;
		}
		applyProfileItem();
	}

	// Listens for scene changes while on
	private void setSceneListener(boolean on) {
		// Passing null removes the listener. Events may arrive off the UI thread, so the Scene tab
		// refresh is posted to it.
		ActiveScenes.setListener(on ? new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Main.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Main.this.updateEntityData(ListItem.EntityType.Scene);
					}
				});
			}
		} : null);
	}

	private <T> void subscribeRx(Single<T> observable, Consumer<T> f2) {
		helper.subscribe(observable, f2);
	}

	@Override
	protected void onStart() {
		setInstanceFlag(true, "onStart");
		actionInProgress = true;
		Logger.debug("T", "onStart");
		super.onStart();

		helper.addDisposable(RxEventBus.register(this));
		Logger.debug("T", "onStart done");
	}

	@Override
	public void onStop() {
		super.onStop();
		RxEventBus.unregister(this);
	}

	private <T> void subscribeSimple(Single<T> observable) {
		// The emitted values are discarded. This subscription only exists to run the side effects
		// chained on the observable.
		subscribeRx(observable, o1 -> doNothing((Object) o1));
	}

	private void applyChanges() {
		// The dialog and spinner are started on the calling thread before the save moves to the
		// background.
		ProgressDialogHelper dialog = ProgressDialogHelper.createForContext(this, R.string.dc_applying);
		postProgressVisible(true);
		helper.runInBackground(() -> finishApplyChanges(dialog));
	}

	/**
	 * Runs on a background thread. A clean store or a failed save only closes the dialog:
	 * lastCheckTime keeps its old value, the monitor is not restarted, the menu is not refreshed
	 * and the title progress spinner is not hidden.
	 */
	private void finishApplyChanges(ProgressDialogHelper dialog) {
		data = data.sync();
		if (!data.isDirty() || !data.save(this, true, false)) {
			dialog.dismiss();
			return;
		}
		// lastCheckTime only advances after a successful save, and the next save is passed this
		// new value.
		lastCheckTime = System.currentTimeMillis();
		updateScenes();
		// Collect garbage
		System.gc();
		boolean needRestart = MonitorService.isEnabled(this);
		if (needRestart) {
			MonitorService.start(this, true);
			clearFlag(2);
		}
		helper.runOnUi(this::invalidateMenu);
		// The dialog stays up and the spinner stays on until the permission request completes.
		// Then clearBusy and the dismiss run in that order.
		subscribeSimple(requestMissingPermissions()
			.doFinally(this::clearBusy)
			.doFinally(dialog::dismiss)
		);
	}

	private void invalidateMenu() {
		invalidateOptionsMenu();
	}

	/**
	 * Only "leaveHint" and "back" run the battery optimization check first. Any other reason exits
	 * at once.
	 */
	private void requestExit(boolean save, String reason) {
		Logger.error("T", "exit/" + reason);

		if (reason.equals("leaveHint") || reason.equals("back")) {
			helper.subscribe(
				checkBatteryOptimizationAsync(save, reason),
				result -> finishExit(save, reason, result)
			);
		} else {
			exitNow(save, reason);
		}
	}

	/**
	 * The check's Boolean result is ignored. The exit goes ahead whichever path the check took.
	 */
	private void finishExit(boolean save, String reason, Boolean b) throws Exception {
		exitNow(save, reason);
	}

	private void exitNow(boolean save, String reason) {
		ProgressDialogHelper dialog = ProgressDialogHelper.createForContext(this, R.string.dc_applying);
		helper.runInBackground(() -> performExit(reason, save, dialog));
	}

	/**
	 * The order matters. Prefs and UI state are written before the data save, and flag 2 is
	 * decided by the save result before MonitorService.start reads it.
	 */
	private void performExit(String reason, boolean save, ProgressDialogHelper dialog) {
		cancelRefresh();
		disableStateRefresh();
		savePrefs();
		UiState.setActive(this, false);
		RunLog.flush((Context) this);

		Search.clear(this);

		boolean dirty = data.isDirty();
		// 2: monitor needs restart
		if (dirty) addFlag(2);
		Logger.debug("T", "EXIT: from " + reason + ": save: " + save + " dirty: " + dirty + " must save: " + hasFlag(64) + " prefsDirty: " + hasFlag(8) + " need mrestart: " + hasFlag(2));

		boolean writeTemp = true;
		// Flag 64 forces this branch even when the caller passed save=false.
		if (save || hasFlag(64)) {
			// If return a bad save code, don't start the monitor service.
			if (dirty) {
				if (!saveData(false)) {
					// After a failed save, writeTemp stays false, so the Passive save flag below
					// is not cleared.
					clearFlag(2); // Don't start monitor
					writeTemp = false;
				} else updateScenes();
			} else {
				BackupFileStore.setFlag(BackupFileStore.SaveMode.Passive, true);
				if (!hasFlag(8)) clearFlag(2);
			}
		}

		// Reset time
		lastCheckTime = -1;
		if (writeTemp) BackupFileStore.setFlag(BackupFileStore.SaveMode.Passive, false);

		// Collect garbage
		System.gc();

		// (Re)start monitor service here
		MonitorService.start(this, hasFlag(2));
		exitWithReason("exit", false);

		ServiceGate.reset();

		if (!isFinishing()) {
			// For these two reasons the activity is not finished here. closeAndFinish does that
			// once the permission request completes, and this return skips setInstanceFlag(false,
			// ...).
			if (reason.equals("leaveHint") || reason.equals("back")) {
				subscribeRx(requestMissingPermissions(), result ->
					closeAndFinish(dialog, result));
				Logger.verbose("T", "dont finish, requesting permissions");
				return;
			}
			dialog.dismiss();
			finish();
		} else {
			dialog.dismiss();
		}
		setInstanceFlag(false, "exit");
	}

	private void closeAndFinish(ProgressDialogHelper dialog, Boolean result) throws Exception {
		dialog.dismiss();
		finish();
	}

	private Single<Boolean> checkBatteryOptimizationAsync(boolean save, String reason) {
		return RxHelper.onBackgroundThread(RxHelper.create(this::checkBatteryOptimization));
	}

	/**
	 * Runs on a background thread. Each blockingGet() blocks until its dialog is closed, so the dialogs
	 * appear one after another.
	 */
	private Boolean checkBatteryOptimization() {
		if (!MonitorService.isEnabled(this)) {
			DialogsKt.showOkDialogById(this, R.string.warning_dialog_title, R.string.dc_tasker_disabled_profiles_wont_work).blockingGet();
			return true;
		}
		if (!Util.isMarshmallowOrLater()) return false;

		if (!Storage.isMarshmallowOrLater()) {
			Logger.info("T", "on MM but no PM functions");
			return false;
		}

		// This key is written by the neutral (stop reminding) choice below. Once it is set, this
		// method returns before any battery dialog.
		if (prefs2.contains("USER_DOESNT_WANT_BATTERY_OPTIMIZATION_DIALOGs")) return true;

		PowerManager pm = (PowerManager) HelpDialog.getSystemService(this, POWER_SERVICE, "T", "showMMWarning");
		boolean disabled = pm.isIgnoringBatteryOptimizations(getPackageName());
		if (disabled) return false;
		DialogResult result = (DialogResult) DialogsKt.showChoice(this, R.string.dt_battery_optimized, R.string.dc_battery_optimized, R.string.button_label_stop_reminding).blockingGet();
		if (result.isCancelled()) {
			DialogsKt.showOkDialogById(this, R.string.tip_dialog_title, R.string.tip_battery_optimization).blockingGet();
			return true;
		}
		if (result.isNeutral()) {
			prefs2.edit().putBoolean("USER_DOESNT_WANT_BATTERY_OPTIMIZATION_DIALOGs", true).commit();
			DialogsKt.showOkDialogById(this, R.string.tip_dialog_title, R.string.tip_ok_wont_show_battery_optimization_warning_again).blockingGet();
			return true;
		}
		ActionResult fixOptimizationResult = (ActionResult) new GenericActionActivityDisableBatteryOptimizations().run(this).blockingGet();
		if (!fixOptimizationResult.isSuccess()) {
			DialogsKt.showOkDialogById(this, R.string.dt_battery_optimized, R.string.dc_still_battery_optimized).blockingGet();
			return true;
		}
		Logger.info("T", "User tuned off battery optimization, yay!");
		DialogResult further = (DialogResult) DialogsKt.showDialog(new MessageDialog(this, R.string.warning_dialog_title, R.string.dc_battery_optimized_further, R.string.button_label_open_faq, R.string.button_label_ok)).blockingGet();
		if (further.isPositive()) {
			DeviceInfo.openUrl(this, "https://docs.example/userguide/en/faqs/faq-problem.html#00");
		}
		return true;
	}

	private void postProgressVisible(boolean visible) {
		helper.runOnUi(() -> setProgressVisible(visible));
	}

	private void setProgressVisible(boolean visible) {
		setProgressBarIndeterminateVisibility(visible);
	}

	private void clearBusy() throws Exception {
		postProgressVisible(false);
	}

	private void setPrefBoolean(String key, boolean val) {
		prefs2.edit().putBoolean(key, val).commit();
	}

	// Returns false when the data could not be saved; an emergency backup is written then
	public boolean saveData(boolean backup) {
		logDataState("saveData: pre");
		data = data.sync();
		boolean saved = data.save(this, backup, true);
		boolean ok = true;
		if (!saved) {
			writeBackup(BackupFileStore.getBackupDir(true), "emergencybackup.xml");
			ok = false;
		}
		logDataState("saveData: ok: " + ok);
		return ok;
	}

	public boolean writeBackup(File file, String name) {
		boolean ok = false;
		try {
			// The backup counts as written only when the data file is written. The tab file is
			// then saved when a user data dir exists.
			if (file != null && data.writeTo(this, file, name, 52)) {
				ok = true;
				File dir = Util.getUserDataDir();
				if (dir != null) {
					UserTabInfo.save(Storage.getPrefs(this), dir, "usertabs.xml");
				}
			} else {
				Util.toastWarning(this, R.string.warn_write_backup_datafile, new Object[0]);
			}
			// The keystore backup is attempted only after the data backup succeeds, and its
			// failure turns the result to false.
			if (ok && !KeystoreUtil.backup(this)) {
				Util.toastError(this, R.string.f_keystore_backup_failed, new Object[0]);
				ok = false;
			}
			return ok;
		} catch (OutOfMemoryError e) {
			Util.toastError(this, R.string.oom, new Object[0]);
			return ok;
		}
	}

	private void backupNow() {
		if (writeBackup(BackupFileStore.getBackupDir(true), "backup.xml"))
			Storage.showMessage(this, R.string.message_profiles_backed_up);
	}

	private void logDataState(String tag) {
		if (data == null) {
			Logger.debug("T", tag + ": no data");
		} else {
			Logger.debug("T", tag + ": pCount: " + data.getProfileCount());
		}
	}

	// The tool button was pressed
	@Override
	public void onClick(View v) {
		int i = v.getId();
		// toolButtonIds, toggleKeys and toolButtons are parallel by index. Button n stores its
		// checked state under toggleKeys[n], then only the Variable tab is refreshed.
		if (i == toolButtonIds[0]) {
			prefs.edit().putBoolean(toggleKeys[0], toolButtons[0].isChecked()).commit();
			refreshTabsSaving(false, new ListItem.EntityType[]{ListItem.EntityType.Variable});
			return;
		}
		if (i == toolButtonIds[1]) {
			prefs.edit().putBoolean(toggleKeys[1], toolButtons[1].isChecked()).commit();
			refreshTabsSaving(false, new ListItem.EntityType[]{ListItem.EntityType.Variable});
			return;
		}
		if (i == toolButtonIds[2]) {
			prefs.edit().putBoolean(toggleKeys[2], toolButtons[2].isChecked()).commit();
			refreshTabsSaving(false, new ListItem.EntityType[]{ListItem.EntityType.Variable});
		}
	}

	private void showProfileAddOfType(ImageView button, Profile p) {
		// Use the child's task layout if there is one, else the button.
		View v = button;
		View child = getChildViewAt(p.getId());
		if (child != null) {
			View v2 = child.findViewById(R.id.task_layout_one);
			if (v2 != null) v = v2;
		}
		loadProfileTasks(ProfileAddMode.ProfileAddOfType, v, p, 0);
	}

	private void scrollToProfile(ListView view, int profileId) {
		ProfileAdapter adapter = this.profileAdapter;
		if (adapter == null) {
			return;
		}
		// Only scrolls while the Profile tab is shown. Null items are skipped, and an id that is
		// not found leaves the list where it is.
		if (currentTabType() == ListItem.EntityType.Profile) {
			for (int i = 0; i < adapter.getCount(); i++) {
				Profile item = (Profile) adapter.getItem(i);
				if (item != null && item.getId() == profileId) {
					Util.scrollToPosition(view, i);
					return;
				}
			}
		}
	}

	private void scrollToTask(int taskId) {
		if (currentTabType() == ListItem.EntityType.Task) {
			for (int i = 0; i < taskAdapter.getCount(); i++) {
				// The int taskId is widened to long for this compare with the adapter's item id.
				if (taskAdapter.getItemId(i) == taskId) {
					Util.scrollToPosition(getCurrentListView(), i);
					return;
				}
			}
		}
	}

	private void scrollToScene(String sceneName) {
		if (currentTabType() == ListItem.EntityType.Scene) {
			for (int i = 0; i < sceneAdapter.getCount(); i++) {
				if (((Scene) sceneAdapter.getItem(i)).getName().equals(sceneName)) {
					Util.scrollToPosition(getCurrentListView(), i);
					return;
				}
			}
		}
	}

	private void deleteProfiles(int[] ids) {
		for (int id : ids) {
			data.deleteProfile(id);
		}
		Util.toast(this, R.string.message_deleted, new Object[0]);
		refreshTabs(new ListItem.EntityType[]{ListItem.EntityType.Profile});
		resetUiState();
	}

    /**
     * Make a popup for choosing the task of a profile.
     *
     * @param anchor the anchor for the popup
     * @param prof the profile to manage
     * @param enterExit the index within the profile point to modify
     * @param type whether the popup adds a task of a given type or reselects one
     * @param progress a progress dialog, dismissed once the popup is built
     */
    private void showTaskSelectMenu(final View anchor, final Profile prof,
                              final int enterExit,
                              final ProfileAddMode type,
                              final ProgressDialogHelper progress) {
        final ListPopup popupMenu = new ListPopup(this, anchor);
        // The popup is created on the calling thread; only task collection and filling run through
        // the helper.
        helper.runInBackground(() -> buildTaskMenu(popupMenu, prof, enterExit, type, anchor, progress));
    }

    // Collects the tasks in the background and fills the popup on the UI thread.
    private void buildTaskMenu(ListPopup popupMenu, Profile prof, int enterExit, ProfileAddMode type,
            View anchor, ProgressDialogHelper progress) {
        try {
            // Queued before the items below so the popup is cleared and prepared before entries
            // are added. It goes through runOnUi because this method runs off the UI thread.
            helper.runOnUi(() -> prepareDialog(popupMenu));
            int projectIndex = currentProjectIndex();
            ArrayList<Task> localTaskList = data.getTasks(projectIndex, Task.SortOrder.Alpha);
            ArrayList<Task> globalTaskList = data.getTasks(-2, Task.SortOrder.Alpha);

            int existingId = prof.getTaskId(enterExit);
            int bgCol = ThemeSettings.getAttrColor(this, android.R.attr.colorControlHighlight, "highlight");
            // Out-of-project entries use the highlight colour at alpha 110 of 255 (about 43%
            // opaque). For example, a highlight of 0xFF2196F3 gives 0x6E2196F3.
            int bgColOutOfProject = Color.argb(110, Color.red(bgCol), Color.green(bgCol), Color.blue(bgCol));
            int iconSize = IconDrawables.getIconSize((Context) this);
            // Local tasks get background 0, which is Color.TRANSPARENT. The current task of the
            // profile (existingId) is left out of both lists.
            helper.runOnUi(() -> addTaskMenuItems(localTaskList, existingId, popupMenu, iconSize, 0, globalTaskList,
                    bgColOutOfProject, type, enterExit, prof, anchor));
            // If loading throws before this line, show is never queued and the popup does not
            // appear; the error goes to RxHelper instead.
            helper.runOnUi(popupMenu::show);
        } catch (Exception e) {
            RxHelper.handleError(this, e);
        } finally {
            // The progress dialog is dismissed whether or not loading threw.
            progress.dismiss();
        }
    }

    private static void prepareDialog(ListPopup popupMenu) {
        popupMenu.clearItems();
        popupMenu.prepare();
    }

    private void addTaskMenuItems(ArrayList<Task> localTaskList, int existingId, ListPopup popupMenu, int iconSize,
            int bgCol, ArrayList<Task> globalTaskList, int bgColOutOfProject, ProfileAddMode type, int enterExit,
            Profile prof, View anchor) {
        for (Task task : localTaskList) {
            int taskId = task.getId();
            if (taskId != existingId) {
                popupMenu.addItem(taskId, task.getName(), task.getIcon().loadDrawable(this), bgCol,
                        ListPopup.PopupGravity.Bottom);
            }
        }
        // Tasks from outside the current project get a tinted background.
        for (Task task : globalTaskList) {
            // contains() relies on Task equality. A task in both lists is listed once, with the
            // local background, so the two loops never duplicate an entry.
            if (!localTaskList.contains(task)) {
                int taskId = task.getId();
                if (taskId != existingId) {
                    popupMenu.addItem(taskId, task.getName(), task.getIcon().loadDrawable(this), bgColOutOfProject,
                            ListPopup.PopupGravity.Bottom);
                }
            }
        }
        Drawable addIcon = DeviceUtil.getDrawableFromAttr((Context) this, selvevio.yamus.autoplay.clone.R.attr.iconAdd);
        IconDrawables.tint(addIcon, IconDrawables.getIconColor((Context) this));
        // 934524 identifies the 'new task' entry
        popupMenu.addItem(934524, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.dialog_entry_new_task,
                new Object[]{"T"}), addIcon, 0, ListPopup.PopupGravity.Top);
        if (shouldShowHints() && type == ProfileAddMode.ProfileAddOfType) {
            popupMenu.setTitle(ResourceUtils.getString(this,
                    enterExit == 0 ? selvevio.yamus.autoplay.clone.R.string.word_enter
                            : selvevio.yamus.autoplay.clone.R.string.word_exit, new Object[0])
                    + " "
                    + ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.word_task, new Object[0]));
        }
        // The 'new task' entry is always present, so a count above one means at least one task is
        // listed. Only then is the last chosen task, stored under "lTsk" (default -1),
        // preselected.
        if (popupMenu.getItemCount() > 1) {
            popupMenu.selectItem(prefs2.getInt("lTsk", -1), true, true);
        }
        popupMenu.setOnDismissListener(menu -> onTaskMenuItemClicked(prof, type, anchor, enterExit, menu))
                .setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    private void onTaskMenuItemClicked(Profile prof, ProfileAddMode type,
            View anchor, int enterExit, ListPopup popupMenu) {
        // A cancel on a profile that already has a task does nothing. Only a profile with no task
        // at all offers deletion.
        if (popupMenu.wasCancelled()) {
            // User has clicked outside the menu.
            if (prof.getTaskCount() == 0) {
                // Confirm deletion of the profile if it was unfinished.
                ConfirmDialog.show(this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // what == 0 means delete. Any other answer reopens the task choice for the
                        // same slot, so the profile is not left without a task unless the user
                        // confirms deletion.
                        if (msg.what == 0) {
                            // User chose to delete.
                            Main.this.deleteProfiles2(new int[]{prof.getId()});
                        } else {
                            Main.this.loadProfileTasks(type, anchor, prof, enterExit);
                        }
                    }
                }, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.dc_delete_unfinished_profile,
                        new Object[0]));
            }
        } else {
            int entityIndex = popupMenu.getSelectedId();
            // The 'new task' id must match the one passed to addItem above. A task whose id
            // equalled it would be treated as a request to create a task.
            if (entityIndex == 934524) // Tag 'new task' was clicked
            {
                // Create a new task and add it to the profile.
                currentProfile = prof;
                // currentProfile and curPosition record where the new task goes once it is named.
                // onSaveInstanceState keeps them under "sspid" and "sset".
                curPosition = enterExit;
                int position = profileAdapter.positionOf(currentProfile.getId());
                // The offset is minus 10 dp, e.g. -30 px at density 3.
                showNewEntityNamePopup(EntityType.Task, anchor, position, null, -DeviceUtil.dpToPx(10));
            } else {
                // Add the selected task to the profile.
                prof.setTaskId(enterExit, entityIndex);
                refreshTabs(new EntityType[]{EntityType.Profile});
            }
        }
    }

    /**
     * Export an item as a link or as an intent URI.
     */
    private void exportProfile(Importable item, boolean asUri) {
        // With data null nothing is exported and pendingItem keeps its old value.
        if (data == null) {
            return;
        }
        // Kept so onSaveInstanceState can pack it under "sseo" while the export runs.
        pendingItem = item;
        DataShareExportKt.exportData(this, item, data, 32, asUri);
    }

    private void openProfileContextMenu(final int selectedTabIndex) {
        new ListPopup(this, projectTabs.getTabView(selectedTabIndex))
                .addItem(ExportMode.AsApp.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_export_as_app, selvevio.yamus.autoplay.clone.R.attr.iconContextApp)
                .addItem(ExportMode.XmlToSD.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_export_xml_to_sd, selvevio.yamus.autoplay.clone.R.attr.iconExport)
                .addItem(ExportMode.ToLink.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_export_to_url, selvevio.yamus.autoplay.clone.R.attr.iconUrl, ListPopup.PopupGravity.Top)
                .addItem(ExportMode.ToUri.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_export_to_uri, selvevio.yamus.autoplay.clone.R.attr.iconUrl, ListPopup.PopupGravity.Bottom)
                .setOnDismissListener(menu -> onExportOptionSelected(selectedTabIndex, menu))
                .show();
    }

    private void onExportOptionSelected(int selectedTabIndex,
            ListPopup menu) {
        if (menu.wasCancelled()) {
            resetSelection("projMenuCancelled");
        } else {
            final Project project = data.getProject(echoIndex(selectedTabIndex), "spen");

            // Menu ids are ExportMode ordinals, set when the menu is built. Reordering the enum
            // keeps both sides in step, but values()[id] throws for an id that is not an ordinal.
            ExportMode exportMode = ExportMode.values()[menu.getSelectedId()];
            switch (exportMode) {
            // Export as an app.
            case AsApp:
                exportProject(project);
                break;

            case XmlToSD:
                scheduleProjectImport(project);
                break;

            case ToLink:
                exportProfile(project, false);
                break;

            // Intent URI import link.
            case ToUri:
                exportProfile(project, true);
                break;

            // Reached by modes the menu never offers, such as DescrToClip.
            default:
                AppLog.warn("T", "unexpected export mode " + menu.getSelectedId());
                break;
            }
        }
    }

    private void showNewProjectDialog(final View anchor, final String name) {

        new NameDialog(this, null)
                .setOnDismissListener(new NameDialog.DismissListener() {
                    @Override
                    public void onDismiss(NameDialog dialog) {
                        // A cancel or unconfirmed dismissal does nothing. A rejected name reopens
                        // the dialog holding that name so it can be edited.
                        if (!dialog.wasCancelled()) {
                            if (dialog.isConfirmed()) {
                                String newName = dialog.getText();
                                if (validateNewName(newName, data.hasProjectNamed(newName), (EntityType) null)) {
                                    Project project = new Project(newName);
                                    // A new project takes its profile sort from project 0.
                                    project.setProfileSort(data.getProject(0, "snpnp").getProfileSort());
                                    data.addProject(project);
                                    if (isAnimationsEnabled()) {
                                        projectTabs.addTabAnimated(Main.this);
                                    } else {
                                        projectTabs.addTab(Main.this, false);
                                    }
                                    // The tab must exist before it is selected. The new project is
                                    // always the last tab, hence getTabCount() - 1.
                                    refreshProjectTabContent();
                                    onProjectTabClick(projectTabs.getTabCount() - 1);
                                    scrollListToPosition(getCurrentTab());
                                    refreshProfiles();
                                } else {
                                    showNewProjectDialog(anchor, newName);
                                }
                            }
                        }
                    }
                })
                .setTitle(selvevio.yamus.autoplay.clone.R.string.dt_new_project)
                .setText(name)
                .show(anchor, false);
    }

    /**
     * Returns true when toRun ran at once; otherwise returns what requestPermissions reports, with
     * toRun handed to it.
     */
    private boolean runWithPermission(Runnable toRun) {
        if (new PermissionArgs(this, 121, PermissionArgs.getStoragePermissions()).isGranted())
        {
            toRun.run();
            return true;
        }
        exitWithReason("reqPermsDialog", true);
        return helper.requestPermissions(new PermissionArgs(this, 131, PermissionArgs.getStoragePermissions()), toRun);
    }

    private void showProjectContextMenu(final int position) {
        // editTab records which tab this menu acts on and is saved under "etab".
        editTab = position;
        int projectIndex = position;
        final View anchor = projectTabs.getTabView(position);

        final ListPopup popupMenu = new ListPopup(this, anchor);

        int zeroIndex = getDefaultCount();
        boolean withinCount = isWithinCount(position);

        Project project = data.getProject(echoIndex(projectIndex), "spm");
        // Without a project no menu is shown, only an error toast.
        if (project == null) {
            Storage.toastError(this, selvevio.yamus.autoplay.clone.R.string.f_couldnt_retrieve_data, new Object[0]);
            return;
        }
        popupMenu.addItem(ProjectAction.Add.ordinal(), selvevio.yamus.autoplay.clone.R.string.pl_add, selvevio.yamus.autoplay.clone.R.attr.iconAdd);
        // Delete, Export and the shift items appear only when isWithinCount(position) is false.
        if (!withinCount) {
            popupMenu.addItem(ProjectAction.Delete.ordinal(), selvevio.yamus.autoplay.clone.R.string.button_label_delete, selvevio.yamus.autoplay.clone.R.attr.iconTrash);
        }

       if (!withinCount) popupMenu.addItem(ProjectAction.Export.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_export, selvevio.yamus.autoplay.clone.R.attr.iconExport);
       popupMenu.addItem(ProjectAction.Rename.ordinal(), selvevio.yamus.autoplay.clone.R.string.button_label_rename, selvevio.yamus.autoplay.clone.R.attr.iconName);

       if (project.isLocked()) {
           popupMenu.addItem(ProjectAction.Unlock.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_unlock, selvevio.yamus.autoplay.clone.R.attr.iconUnlocked);
       } else {
           popupMenu.addItem(ProjectAction.Lock.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_lock, selvevio.yamus.autoplay.clone.R.attr.iconLocked);
       }

       popupMenu.addItem(ProjectAction.Import.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_import_project, selvevio.yamus.autoplay.clone.R.attr.iconImport);
       popupMenu.addItem(ProjectAction.SetIcon.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_set_icon, selvevio.yamus.autoplay.clone.R.attr.iconIcon);
       if (!withinCount) {
           // Left is offered only above getDefaultCount()'s index and right only before the last tab.
           // This keeps newPos below inside the tab range.
           if(projectIndex > zeroIndex )
               popupMenu.addItem(ProjectAction.ShiftLeft.ordinal(), selvevio.yamus.autoplay.clone.R.string.word_left, selvevio.yamus.autoplay.clone.R.attr.iconPrevious);
           if(projectIndex < projectTabs.getTabCount()-1)
               popupMenu.addItem(ProjectAction.ShiftRight.ordinal(), selvevio.yamus.autoplay.clone.R.string.word_right, selvevio.yamus.autoplay.clone.R.attr.iconNext);
       }
       popupMenu.setOnDismissListener(new ListPopup.PopupDismissListener() {
            @Override
            public void onDismiss(ListPopup menu) {
                if (!menu.wasCancelled()) {
                    ProjectAction item = ProjectAction.values()[menu.getSelectedId()];
                    switch (item) {
                    case Add:
                        showNewProjectDialog(anchor, null);
                        break;
                    case Delete:
                        showDeleteProjectDialog(position);
                        break;
                    case Export:
                        runWithPermission(() -> openProfileContextMenu(position));
                        break;
                    case Import:
                        runWithPermission(() -> {
                            // Cleared before the tip, so the import is not tied to an entity type.
                            entityType = null;
                            selectFileForType(entityType);
                        });
                        break;
                    case Lock:
                    case Unlock:
                        // Lock and Unlock share one branch because the call toggles. Its result is
                        // the new state, and the lock code is checked only after locking.
                        boolean nowLocked = data.toggleProjectLock(echoIndex(position));
                        refreshProjectTabContent();
                        refreshTabsSavingAndPackages(false, false, EntityType.values());
                        if (nowLocked) {
                            checkLockCode();
                        }
                        break;
                    case Rename:
                        showTaskRenamePopup(position);
                        break;
                    case SetIcon:
                        // 13 is the request code under which the picked image comes back.
                        startActivitySafely(ImageSelect.createIntent((Context) Main.this, 383), 13);
                        break;
                    case ShiftLeft:
                    case ShiftRight:
                        int newPos = (item == ProjectAction.ShiftLeft) ? position - 1 : position + 1;
                        if (isAnimationsEnabled()) {
                            projectTabs.moveTabAnimated(Main.this, position, newPos);
                        } else {
                            // Tabs move first, then the data swaps the same pair, so tab order and
                            // project order stay aligned.
                            projectTabs.moveTab(position, newPos);
                        }
                        data.swapProjects(echoIndex(position), echoIndex(newPos));
                        break;
                    default:
                        break;
                    }
                }
            }
        });
        popupMenu.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The boolean under "ssed" or "sseo" records that the object was also packed and saved
        // under that same name.
        outState.putInt("ssf", cachedVersion);
        // Only the profile id is kept, not the profile.
        if(currentProfile != null) {
            outState.putInt("sspid", currentProfile.getId());
        }
        if (pendingName != null) {
            outState.putString("sspn", pendingName);
        }
        outState.putInt("sset", curPosition);

        outState.putInt("etab", editTab);
        // Null fields are skipped rather than stored as null values.
        if(entryTag != null)
            outState.putString("etag", entryTag);
        if(entityType !=null)
            outState.putString("eent", entityType.toString());

        if (appExportData != null) {
            outState.putBoolean("ssed", true);
            appExportData.pack(0).save(this, "ssed", 0);

        }
        if (pendingItem != null) {
            outState.putBoolean("sseo", true);
            pendingItem.pack(0).save(this, "sseo", 0);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The menu is rebuilt from scratch each time, so the enable/disable item follows the
        // service state at that moment. Ids 42 and 43 never appear together.
        menu.clear();
        int menu_group = 0;
        int order = 0;
        // --disable/enable tasker
        if (MonitorService.isRunning(this)) {
            menu.add(menu_group, 42, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_disable_tasker, new Object[0]));

        } else {
            menu.add(menu_group, 43, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_enable_tasker, new Object[0]));
        }
        // The exit item is omitted when flag 0x40 is set.
        if (!hasFlag(0x40))
        {
            // --exit
            menu.add(0, 32, 0, selvevio.yamus.autoplay.clone.R.string.bl_exit);
        }

        // --settings
       menu.add(menu_group, 4, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_settings, new Object[0]));

        // --data tools
        SubMenu dataMenu = menu.addSubMenu(menu_group, 9999, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_submenu_data, new Object[0]));
        {
            //--clear data
            dataMenu.add(menu_group, 0, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_clear_data, new Object[0]));

            // --backup
            dataMenu.add(menu_group, 7, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_backup, new Object[0]));

            // --restore
            addRestoreMenu(dataMenu);

            // --share
            dataMenu.add(menu_group, 46, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.word_share, new Object[0]));

            // --description
            SubMenu exportMenu;
            exportMenu = dataMenu.addSubMenu(menu_group, 9999, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.pl_description, new Object[0]));
            {
                // --write description to file
                exportMenu.add(menu_group, 47, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.an_write_to_file, new Object[0]));

            }

        }

        // --info
        SubMenu infoMenu = menu.addSubMenu(menu_group, 9998, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_submenu_info, new Object[0]));
        {
            addHelpMenu(infoMenu);
        }

        // --more
        SubMenu moreMenu = menu.addSubMenu(menu_group, 9997, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_submenu_more, new Object[0]));
        {
            SubMenu browseMenu = moreMenu.addSubMenu(menu_group, 9996, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_submenu_browse_profiles, new Object[0]));
            {
                // --wiki profile gallery
                browseMenu.add(menu_group, 11, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_browse_wiki_profiles, new Object[0]));
            }

            // --android settings screen launcher
            addSystemSettingsMenuItems(moreMenu.addSubMenu(menu_group, 9997, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_android_settings_screens, new Object[0])));

            // --Run action
            moreMenu.add(menu_group, 21, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_run_one_action, new Object[0]));

            // --runlog
            moreMenu.add(menu_group, 26, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_view_runlog, new Object[0]));

            // The developer submenu also appears when prefs is null.
            if (prefs == null || !Settings.isLegacyPrefs(prefs)) {
                // --developer
                SubMenu keyTools = moreMenu.addSubMenu(menu_group, 9997, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_submenu_developer, new Object[0]));
                {
                    addKeystoreMenuItems(keyTools);
                }
            }

        }

        // --apply
        if (isTabsVisible()) {
            ActionBarUtil.addActionItem(this, 44, menu, selvevio.yamus.autoplay.clone.R.string.button_label_apply, selvevio.yamus.autoplay.clone.R.attr.iconAcceptAB, 1);
        }

        // --search
        ActionBarUtil.addActionItem(this, 30, menu, selvevio.yamus.autoplay.clone.R.string.dt_search_tasker, selvevio.yamus.autoplay.clone.R.attr.iconSearchAB, 1);

        menu.add(menu_group, 10000, order, selvevio.yamus.autoplay.clone.R.string.ml_create_debug_log);

        return true;
    }

    private void addRestoreMenu(Menu dataMenu) {
        // The auto-archived entry is offered only when at least one automatic backup exists.
        boolean autoBackups = BackupFileStore.getBackupFiles().size() > 0;
        Settings.isLegacyDevice(this);

        // --restore
        final SubMenu restoreMenu = dataMenu.addSubMenu(0, 9999, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_restore, new Object[0]));
        {
            // --auto-archived data
            if (autoBackups) {
                restoreMenu.add(0, 51, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_backup_type_auto, new Object[0]));
            }
            // --manually-archived data
            restoreMenu.add(0, 52, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_backup_type_manual, new Object[0]));

            // --google drive
            restoreMenu.add(0, 65, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_backup_type_google_drive, new Object[0]));
        }
    }

    private void addHelpMenu(Menu infoMenu) {
        // --help
        {
            // --help this screen
            infoMenu.add(0, 3, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_help_this_screen, new Object[0]));

            // --help overview
            infoMenu.add(0, 25, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_overview, new Object[0]));

            // --beginner videos
            addBeginnerMenu(infoMenu.addSubMenu(0, 9993, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_submenu_beginner_videos, new Object[0])));

            // --user guide
            infoMenu.add(0, 2, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_userguide, new Object[0]));

            // --guides
            infoMenu.add(0, 29, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_guides, new Object[0]));

            // --support
            infoMenu.add(0, 17, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_support, new Object[0]));

            // --about
            SubMenu aboutMenu = infoMenu.addSubMenu(0, 9993, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_submenu_more, new Object[0]));
            {
                addAboutMenu(aboutMenu);
            }
        }
    }

    private void addAboutMenu(Menu aboutMenu) {
        //about
        aboutMenu.add(0, 1, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_about, new Object[0]));

        // --privacy policy
        aboutMenu.add(0, 31, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_privacy_policy, new Object[0]));

        // --release notes
        aboutMenu.add(0, 18, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_release_notes, new Object[0]));

        // --device ID
        aboutMenu.add(0, 14, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_device_id, new Object[0]));

        // --licences
        aboutMenu.add(0, 12, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_licences, new Object[0]));
    }

    private void addBeginnerMenu( Menu menu) {

        // --profiles
        menu.add(0, 66, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.word_profiles, new Object[0]));

        // --tasks
        menu.add(0, 67, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.word_tasks, new Object[0]));
    }

    /**
     * Falls back to the default sort when there is no data or no current project. The default must
     * be a valid SortMode ordinal.
     */
    private Profile.SortOrder getProfileSort() {
        if(data==null) return Profile.SortOrder.values()[PrefDefaults.DefaultValues.DefaultBools.sortProfiles];
        int index = currentProjectIndex();
        Project prj = data.getProject(index, "gprofs");
        if (prj == null) {
            AppLog.debug("T", "getProfileSort: no project for index " + index);
            return Profile.SortOrder.values()[PrefDefaults.DefaultValues.DefaultBools.sortProfiles];
        }
        return prj.getProfileSort();
    }

    /**
     * Falls back to User order when the current project cannot be found.
     */
    private Task.SortOrder getProjectSortType() {
        Task.SortOrder result = Task.SortOrder.User;
        Project prj = data.getProject(currentProjectIndex(), "gts");
        if (prj == null) {
            AppLog.error("T", "gts: no project index " + currentProjectIndex());
        } else {
            result = prj.getTaskSort();
        }
        return result;
    }

	/**
	 * Falls back to a user project when there is no data or the current index has no project, so
	 * callers always get a kind.
	 */
	private Scene.SortOrder currentProjectType() {
		Scene.SortOrder type = Scene.SortOrder.User;
		if (data != null) {
			Project cp = data.getProject(currentProjectIndex(), "gss");
			if (cp == null)
				AppLog.warn("T", "gss: no project index " + currentProjectIndex());
			else
				type = cp.getSceneSort();
		}

		return (type);
	}

  /**
   * Returns false without starting anything when no dialog may be shown. Otherwise the exit reason
   * is recorded before the activity starts.
   */
  private boolean launchActivityIfAllowed(String reason, Intent intent) {
    boolean started = false;
    if (canShowDialog("activity")) {
      exitWithReason(reason, true);
      started = Storage.startActivity(this, intent);
    }

    return started;
  }

	private void showHtmlHelp(String filespec, HTMLView.HelpType type) {
		exitWithReason(filespec, true);
		HTMLView.show(this, filespec, -1, type);
	}

	private void dispatchMenuAction(int action) {
		handleMenuAction(action);
	}

	/**
	 * Every menu action goes through runWithPermission, so it runs only once that check lets the
	 * runnable through.
	 */
	private void postMenuAction(final int action) {
		runWithPermission(new Runnable() {
			@Override
			public void run() {
				dispatchMenuAction(action);
			}
		});
	}

	private void handleMenuAction(int action) {
		switch (action) {
			// Request code 28 is for a file picked for id 7. Id 52 uses 29 for the same picker, so
			// the result handler can tell the two apart.
			case 7:
				postFileSelect(28);
				break;
			case 46:
				shareConfig();
				break;
			// Writes the plain-text description of all data to datadescr.txt in the external
			// directory. If that directory does not exist, an error is shown and nothing is
			// written.
			case 47: {
				String textFile = data.describe(this);
				File sd = Storage.externalDir();
				if (sd != null && sd.exists()) {
					File descrFile = new File(sd, "datadescr.txt");
					if (Storage.writeFile(textFile, descrFile, false))
						Storage.flash(this, R.string.f_wrote_file, descrFile);
					else
						Storage.flash(this, R.string.f_export_failed);
				} else {
					Storage.flashError(this, R.string.err_no_sd);
				}
				break;
			}
			default:
				break;
		}
	}

	private void postFileSelect(final int requestCode) {
		runWithPermission(new Runnable() {
			@Override
			public void run() {
				selectBackupFile(requestCode);
			}
		});
	}

	/**
	 * If there is no backup directory, nothing happens and no picker opens. Otherwise the picker
	 * starts at backup.xml and filters on .xml.
	 */
	private void selectBackupFile(final int requestCode) {
		File directory = BackupFileStore.getBackupDir(true);
		if (directory != null) {
			Intent intent = FileSelect.createIntent(null, directory.toString() + File.separator + "backup.xml", FileSelect.Mode.File, ".xml", false, false);
			startActivitySafely(intent, requestCode);
		}
	}

	/**
	 * Every id handled here returns true, including 15 and 16, which do nothing. Only unknown ids
	 * reach handleMenuItem.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new StringBuilder().append("v").append("dd");
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			requestExit(true, "apply");
			break;
		case 21:
			if (checkLicenceAndPrompt(12, (Object[]) null))
				openRunAction();
			break;
		case 2:
			showHtmlHelp("index.html", HTMLView.HelpType.Inform);
			break;
		case 25:
			showHtmlHelp("overview.html", HTMLView.HelpType.Inform);
			break;
		case 1:
			showHtmlHelp("about.html", HTMLView.HelpType.Inform);
			break;
		case 3:
			showHtmlHelp("activity_main.html", HTMLView.HelpType.Inform);
			break;
		case 12:
			showHtmlHelp("licences.html", HTMLView.HelpType.Inform);
			break;
		case 11:
			launchActivityIfAllowed("wikiProfile", new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/profiles")));
			break;
		case 18:
			launchActivityIfAllowed("releaseNotes", new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/changes.html")));
			break;
		case 31:
			launchActivityIfAllowed("ppolicy", new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/privacy.html")));
			break;
		case 0:
			if (checkLicenceAndPrompt(2, (Object[]) null))
				confirmClearData();
			break;
		case 46:
			postMenuAction(itemId);
			break;
		// Both backup ids wait until the data disclosure has been acknowledged. A confirm (what ==
		// 0) stores the acknowledgement, so the dialog is shown only once.
		case 7:
		case 47:
			// The data disclosure has to be accepted before backing up
			if (TipUtil.wasShown(this, R.string.dc_backup_data))
				postMenuAction(itemId);
			else {
				ConfirmDialog.show(this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 0) {
							TipUtil.markShown(Main.this, R.string.dc_backup_data);
							postMenuAction(itemId);
						}
					}
				}, R.string.dc_backup_data);
			}
			break;
		case 50:
			if (checkLicenceAndPrompt(16, (Object[]) null))
				backupNow();
			break;
		case 51:
			if (checkLicenceAndPrompt(17, (Object[]) null))
				runBackupList();
			break;
		case 52:
			if (checkLicenceAndPrompt(18, (Object[]) null))
				postFileSelect(29);

			break;
		case 53:
			Storage.flash(this, R.string.ml_restore_no_options);
			break;
		case 65:
			if (checkLicenceAndPrompt(19, (Object[]) null)) {
				helper.subscribe(GenericActionBackupToGoogleDriveWhenConnectedAndCharging.restoreFromGoogleDrive(this), result -> {
					restoreBackupResult(result);
				});
			}

			break;
		case 29: {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/guides.html"));
			launchActivityIfAllowed("guides", intent);
		}
		break;
		case 17:
			showHtmlHelp("support.html", HTMLView.HelpType.Inform);
			break;
		case 4:
			if (checkLicenceAndPrompt(1, (Object[]) null))
				openSettings();
			break;
		case 42:
		case 43:
			if (toggleMonitorIfAllowed()) {
				if (!DeviceUtil.hideTips(this))
					HelpDialog.show(this, R.string.tip_dialog_title, R.string.tip_toggle_tasker);
			}
			break;
		case 13:
			openLicence(false);
			break;
		case 14:
			// The device details need no permission: Build values and the Android id.
			showDeviceId();
			break;
		case 15:
		case 16:
			break;
		case 26:
			openRunLog();
			break;
		case 30:
			startSearch();
			break;
		case 32:
			confirmCancelExit();
			break;
		case 44:
			requestExit(true, "apply");
			break;
		case 55:
			startActivitySafely(DocTree.createIntent(true), 30);
			break;
		case 56:
			startActivitySafely(AndroidSettings.notificationListenerIntent(this), 26);
			break;
		case 57:
			startActivitySafely(MyAccessibilityService.settingsIntent(), 26);
			break;
		case 62:
			startActivitySafely(AndroidSettings.usageStatsIntent(this), 26);
			break;
		case 61:
			startActivitySafely(AndroidSettings.overlayIntent(this), 26);
			break;
		case 63:
			startActivitySafely(Settings.appDetailsIntentForContext(this), 26);
			break;
		case 64:
			startActivitySafely(AndroidSettings.dndAccessIntent(this), 26);
			break;
		// The battery-optimisation request opens only when the app is not already exempt.
		// Otherwise a message says it is already disabled.
		case 58: {
			PowerManager pm = (PowerManager) HelpDialog.getSystemService(this, "power", "T", "androidpowermanagementmenu");
			if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
				startActivitySafely(createIgnoreBatteryIntent(this), 26);
			} else {
				helper.subscribe(DialogsKt.showDialog(new MessageDialog(this, R.string.dt_already_disabled, R.string.dc_battery_optimizations_already_disabled_tasker)));
			}
		}
			break;
		case 80:
			startActivitySafely(AndroidSettings.assistantIntent(this), 26);
			break;
		case 60:
			startActivitySafely(AndroidSettings.writeSettingsIntent(this), 26);
			break;
		// Enabling device admin is preceded by a disclosure that must be confirmed.
		case 59: {
			ConfirmDialog.show(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0)
						startActivitySafely(MyDeviceAdminReceiver.requestIntent(Main.this), 26);
				}
			}, R.string.ml_android_settings_device_admin, ResourceUtil.format(this, R.string.dc_device_admin_disclosure));
		}
		break;
		case 66:
			openBeginnerVideo();
			break;
		case 67:
			openTasksVideo();
			break;
		case 10000:
			helper.subscribe(MenuExtras.show(this));
			break;
		default:
			return (handleMenuItem(item));
		}

		return (true);
	}

	/**
	 * Order matters: the XML is restored first, then the user tabs are rebuilt and the views
	 * reloaded. Any throw is passed to the error handler. A failed result shows its message, or
	 * "Unknown error" when it has none.
	 */
	private void restoreBackupResult(Result result) throws Exception {
		if (result.isSuccess()) {
			try {
				this.data.restoreFromXml(this, (String) result.getValue());
				loadUserTabs(null);
				reloadAfterRestore();
				refreshProfiles();
			} catch (Throwable ex) {
				RxHelper.handleError(this, ex);
			}

		} else {
			ErrorInfo error = result.getError();
			Storage.showError(this, error == null ? "Unknown error" : error.getErrorMessage());
		}
	}

	private void showDeviceId() {
		String info = "\n" +
				"ID:\t" + Licence.deviceId(this) + "\n\n" +
				"SDK:\t" + Storage.getSdkVersion() + "\n" +
				"Release:\t" + Build.VERSION.RELEASE + "\n" +
				"Display:\t" + Build.DISPLAY + "\n\n" +
				"Model:\t" + Build.MODEL + "\n" +
				"Brand:\t" + Build.BRAND + "\n" +
				"Device:\t" + Build.DEVICE + "\n" +
				"Product:\t" + Build.PRODUCT + "\n";
		HelpDialog.show(this, R.string.ml_device_id, info);
	}

	/**
	 * Request code 8 marks a licence screen after which the activity exits; 7 marks one where it
	 * stays.
	 */
	private void openLicence(boolean exitNow) {
		startActivitySafely(new Intent(this, Licence.class), exitNow ? 8 : 7);
	}

	private void openRunAction() {
		launchActivityIfAllowed("runAction", new Intent(this, ActionEdit.class).putExtra("raf", ActionEdit.RunMode.UI.toString()));
	}

	/**
	 * A profile with exactly one task is deleted whole, behind its own confirmation. Returns true
	 * only when the delete happened at once. It returns false when a dialog is pending or the
	 * delete was passed on.
	 */
	private boolean confirmProfileDelete(final Profile profile, final int projectIndex) {
		if (profile.getTaskCount() == 1) {
			deleteProfilesWithConfirm(new int[] { profile.getId() });
		} else {
			// Only an anonymous task needs confirming
			boolean noCheckData = !prefs.getBoolean("lPdta", true);
			if (noCheckData || data.getTask(profile.getTaskId(projectIndex)).isNamed()) {
				doDeleteProfile(profile, projectIndex);
				return (true);
			}

			ConfirmDialog.show(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0)
						doDeleteProfile(profile, projectIndex);
				}
			}, ResourceUtil.format(this, R.string.dc_delete_task, ResourceUtil.format(this, R.string.word_anonymous)));
		}

		return (false);
	}

	private void doDeleteProfile(Profile profile, int projectIndex) {
		data.unlinkTask(profile, projectIndex);
		data.markEdited(profile);
		refreshTabsSaving(false, new ListItem.EntityType[] { ListItem.EntityType.Profile });
	}

	/**
	 * With "lPEna" off, the profiles are deleted without asking. For a single id, the prompt names
	 * the profile, or describes it if it is unnamed.
	 */
	private void deleteProfilesWithConfirm(final int[] ids) {
		if (prefs.getBoolean("lPEna", true)) {
			String name = null;
			if (ids.length == 1) {
				Profile profile = data.getProfile(ids[0]);
				if (profile == null) {
					Storage.flashError(this, R.string.f_couldnt_retrieve_data);
				} else
					name = profile.isNamed() ? profile.getName() : profile.describe(this, false, false, false);
			}

			ConfirmDialog.show(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0)
						deleteProfiles2(ids);
				}
			}, ids.length == 1 ? ResourceUtil.format(this, R.string.dc_delete_profile_named, name) : ResourceUtil.format(this, R.string.dc_delete_profiles, ids.length));
		} else
						deleteProfiles2(ids);
	}

	private void disableProfiles(int[] ids) {
		int length = ids.length;
		// Ids are processed from last to first, and the project index is read again for each one.
		for (int n = length - 1; n >= 0; --n) {
			int projectIndex = currentProjectIndex();
			data.assignProfile(ids[n], projectIndex, 0);
		}
	}

	private void enableProfiles(int[] ids) {
		int length = ids.length;
		for (int n = length - 1; n >= 0; --n) {
			int projectIndex = currentProjectIndex();
			data.assignTask(ids[n], projectIndex, 0);
		}
	}

	private void enableScenes(String[] ids) {
		int length = ids.length;
		for (int n = length - 1; n >= 0; --n)
			data.assignScene(ids[n], currentProjectIndex(), 0);
	}

	/**
	 * If any id is still referenced, nothing is deleted and the count for the first such id is
	 * shown. Returns true only when the delete ran without a dialog.
	 */
	private boolean deleteProfilesChecked(final int[] ids) {
		for (int id : ids) {
			int refs = data.countReferences(id);
			if (refs > 0) {
				Storage.flash(this, R.string.f_profile_delete_referenced, refs);
				return (false);
			}
		}

		if (prefs.getBoolean("lPdta", true)) {
			String[] names = new String[ids.length];
			for (int n = 0; n < names.length; ++n)
				names[n] = data.getTaskName(ids[n]);

			ConfirmDialog.show(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0)
						deleteTasks(ids);
				}
			}, ResourceUtil.format(this, R.string.dc_delete_task, Storage.join(names)));

			return (false);
		} else
			deleteTasks(ids);

		return (true);
	}

	private void deleteTasks(int[] ids) {
		for (int id : ids)
			data.deleteTask(id);

		refreshTabs(new ListItem.EntityType[] { ListItem.EntityType.Profile, ListItem.EntityType.Task });
		resetUiState();
		Storage.flash(this, R.string.message_deleted);
	}

	/**
	 * References are summed over all scenes, so the prompt shows one total. For example, 2 and 3
	 * references give 5.
	 */
	private boolean deleteScenesWithConfirm(final String[] ids) {
		if (prefs.getBoolean("lPdta", true)) {
			int numRef = 0;
			for (String id : ids)
				numRef += data.countSceneReferences(id);

			String scenes = Storage.join(ids);
			String msg = numRef > 0 ?
						ResourceUtils.getString(this, R.string.dc_delete_referenced_scene_confirm, scenes, numRef) :
						ResourceUtils.getString(this, R.string.dc_delete_scene_confirm, scenes);
			ConfirmDialog.show(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0)
						deleteScenes(ids);
				}
			}, -1, msg);

			return (false);
		} else
			deleteScenes(ids);

		return (true);
	}

	private void deleteScenes(String[] ids) {
		for (String id : ids) {
			data.deleteScene(id);
		}

		Storage.flash(this, R.string.message_deleted);
		resetUiState();
		refreshTabs(new ListItem.EntityType[] { ListItem.EntityType.Scene });
	}

	private void resetSelection(String source) {
		appExportData = null;
		pendingItem = null;
		resetUiState();
	}

  /**
   * The project index comes from editTab before that tab is removed. The adapter reloads before
   * every tab type is refreshed.
   */
  private void setTaskEnabled(final int position, final boolean toggle) {
    final int editTaskIndex = echoIndex(editTab);
    projectTabs.removeTab(editTab);
    data.deleteProject(editTaskIndex, toggle);
    profileAdapter.setData(currentProjectIndex(), getProfileSort(), false);
    refreshTabs(ListItem.EntityType.values());
  }

  /**
   * When animations are on, the tab fades out over 450 ms and the removal runs 100 ms after that.
   * When they are off, the removal runs at once.
   */
  private void fadeOutThen(final int position, final boolean toggle) {
    if (isAnimationsEnabled()) {
			AnimHelper.animate(this, projectTabs.getTabView(position), R.anim.fadeout, 0L, 450L, new AnimHelper() {
				@Override
				public void onEnd() {
					rootLayout2.postDelayed(new Runnable() {
						@Override
						public void run() {
							setTaskEnabled(position, toggle);
						}
					}, 100L);
				}
			});
    } else {
      setTaskEnabled(position, toggle);
    }
  }

  /**
   * Removing the only context deletes the whole profile instead. Returns true only when the
   * context was removed without a dialog.
   */
  private boolean deleteContextWithConfirm() {
		if (currentProfile.getContextCount() == 1) {
			deleteProfilesWithConfirm(new int[] { currentProfile.getId() });
		} else {
			boolean noCheckData = !prefs.getBoolean("lPdta", true);
			if (noCheckData) {
				saveContext(currentProfile, curPosition);
				return (true);
			}

			ConfirmDialog.show(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						saveContext(currentProfile, curPosition);
						refreshTabs(new ListItem.EntityType[] { ListItem.EntityType.Profile });
						scrollToEntity(currentProfile.getId());
					}
				}
			}, R.string.dc_delete_context);
		}

		return (false);
	}

	private void saveContext(Profile profile, int position) {
		// Contexts are renumbered after the removal so the remaining positions stay consecutive.
		currentProfile.removeContext(position);
		currentProfile.renumberContexts();
		data.markEdited(currentProfile);
	}

	private void applyProfileItem() {
    if (hasFlag(32))
      highlight(entityTabs.getTabView(ListItem.EntityType.Profile.ordinal()));
  }

  /**
   * Creates and names a new profile when none is selected. pendingName is cleared either way, so
   * it applies to one profile only.
   */
  private void applyProfileEdit(ProfileContext edit) {
    boolean add = false;
    if (currentProfile == null) {
      add = true;
      currentProfile = data.newProfile(getBaseContext());
      if (!TextUtils.isEmpty(pendingName)) {
        currentProfile.setName(pendingName);
      }
    }

    pendingName = null;
    currentProfile.addContext(edit);
    data.markEdited(currentProfile);
    // Only a newly created profile is added to the current project and, at API level 5 or above,
    // flagged.
    if (add) {
      if (apiLevel() >= 2) {
        data.prepareProject(currentProjectIndex());
      }
      data.addProfileToProject(currentProfile.getId(), currentProjectIndex());
      if (apiLevel() >= 5) {
        currentProfile.setFlagged(true);
      }
    }

    if (edit.isGlobal())
      data.registerContext(edit);

    // A non-global context of type 3 asks for a name first. Otherwise a profile with no tasks goes
    // straight to adding one.
    if (edit.getType() == 3 && !edit.isGlobal()) {
      curPosition = 3;
      showContextNameSelector(currentProfile, edit, true);
    } else if (currentProfile.getTaskCount() == 0) {
      showProfileAddAnimation(currentProfile, true);
    }

    refreshTabs(new ListItem.EntityType[] { ListItem.EntityType.Profile });
    if (add) {
      scrollToProfile(currentListView(), currentProfile.getId());
    }
    // Context types 4 to 7 also refresh the variables tab.
    switch (edit.getType()) {
      case 4:
      case 5:
      case 6:
      case 7:
        refreshTabsSaving(false, new ListItem.EntityType[] { ListItem.EntityType.Variable });
        return;
      default:
        return;
    }
  }

	/**
	 * Converts a profile position to an index among the visible rows. For example, adapter row 12
	 * with first visible 10 gives child 2. Rows off screen yield null.
	 */
	private View getChildViewAt(int position) {
		ListView listView = currentListView();
		if (listView == null)
			return null;

		View view = null;
		int daPos = profileAdapter.positionOf(position);
		int listPos = daPos - listView.getFirstVisiblePosition();
		if (listPos >= 0 && listPos < listView.getChildCount())
			view = listView.getChildAt(listPos);
		else
			AppLog.warn("T", "bad relpos: " + listPos);

		return (view);
	}

  /**
   * The popup anchors on the profile's first context row when that row is visible, and on the add
   * button otherwise. Nothing is shown if there is no add button.
   */
  private void showContextNameSelector(final Profile profile, final ProfileContext edit, boolean delay) {
    final ImageView anchor = addButton;
    if (anchor == null) {
      logError(this, "showNewContextNameSelector buttonAdd null");
      return;
    }

    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        View anchorView = anchor;

				View child = getChildViewAt(profile.getId());
				if (child != null) {
					View popupAnchor = child.findViewById(R.id.context_layout_one);
					if (popupAnchor != null)
						anchorView = popupAnchor;
				}

				showProfileRenamePopup(profile, edit, anchorView);
			}
		};

		// The 200 ms delay gives the list time to show the new row before it is looked up.
		if (delay)
			anchor.postDelayed(runnable, 200L);
		else
			runnable.run();
	}

	private void showProfileAddAnimation(final Profile profile, boolean async) {
		final ImageView anchor = addButton;
		Runnable addRunnable = () -> showProfileAddOfType(anchor, profile);

		// The async path waits 200 ms before offering the task choice.
		if (async) {
			helper.runAfter(Completable.timer(200L, TimeUnit.MILLISECONDS), addRunnable);
		} else
			addRunnable.run();
	}

	/**
	 * Does nothing when the tools are already in the requested state, unless force is set.
	 * setState is passed through unchanged to setEntityToolsVisible.
	 */
	private void setToolsVisibleAnimated(final boolean isVisible, boolean hideKeyboard, boolean force, final boolean setState) {
		if (!force && (isVisible == isToolsVisible()))
			return;

		if (hideKeyboard && isAnimationsEnabled()) {
			// When showing, the panel is made visible before the slide-in so the animation can be
			// seen. setEntityToolsVisible only runs once the animation ends.
			if (isVisible) {
				rootLayout.setVisibility(View.VISIBLE);
				AnimHelper.animate(this, rootLayout, R.anim.movedownfromup, 0, 200, new AnimHelper() {
		            @Override
		            public void onEnd() {
		            	setEntityToolsVisible(true, setState);
		            }
		        });
			} else {
				AnimHelper.animate(this, rootLayout, R.anim.moveupfromzero, 0, 200, new AnimHelper() {
		            @Override
		            public void onEnd() {
		            	setEntityToolsVisible(false, setState);
		            }
		        });
			}
		} else
			setEntityToolsVisible(isVisible, setState);
	}

	private boolean isToolsVisible() {
		return rootLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * The four tool arrays are parallel and indexed together, three entries each. toolButtons is
	 * sized by the VariableAdapter.Toggle count, so that enum needs at least three values.
	 */
	private void populateEntityTools() {
		ViewGroup entityToolsLayout = (ViewGroup) findViewById(R.id.entity_tools);
		if (entityToolsLayout == null) {
			reportError(this, "populateEntityTools entityToolsLayout null");
			return;
		}
		rootLayout = entityToolsLayout;

		if (ThemeSettings.supportsThemeAttrs()) {
			rootLayout.setBackgroundColor(ThemeSettings.getAttrColor(this, android.R.attr.panelBackground, "T/tools"));
			setTopBarElevation(true);
		} else
			rootLayout.setBackgroundColor(ThemeSettings.getPanelColor(this));

		for (int i = 0; i < toolButtonIds.length; i++) {
			toolButtons[i] = (ToggleButton) findViewById(toolButtonIds[i]);
			String label = ResourceUtils.getString(this, toolLabelIds[i], new Object[0]);
			toolButtons[i].setTextOn(label);
			toolButtons[i].setTextOff(label);
			toolButtons[i].setChecked(prefs.getBoolean(toggleKeys[i],
					toolStateDefaults[i]));
			toolButtons[i].setOnClickListener(this);
		}

		searchField = (EditText) findViewById(R.id.tool_filter_text);
		searchField.setHint(ResourceUtils.getString(this, R.string.hint_filter, new Object[0]));
		searchField.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Refilters and refreshes the variable list on every edit, including when the text
			// becomes empty.
			public void afterTextChanged(Editable s) {
				variableAdapter.setFilter(s.toString());
				variableAdapter.refresh();
			}
		});
	}

	public void onTaskItemClick(int position) {
		currentProfile = null;
		Task mTask = (Task) taskAdapter.getItem(position);
		if (mTask == null) {
			Log.debug("T", "handleTaskClick: no task at position " + position);
			return;
		}
		// Unlike the scene handler, this stores the task id rather than the list position.
		curPosition = mTask.getId();

		// A locked task opens only after the licence check passes. The clicked position is handed
		// to that check.
		if (mTask.isLocked()) {
			if (!checkLicenceAndPrompt(9, new Object[] { position }))
				return;
		}
		newMacroForTask(mTask.getId());
	}

	public void onSceneItemClick(int position) {
		curPosition = position;
		Scene mScene = (Scene) sceneAdapter.getItem(curPosition);
		if (mScene.isLocked()) {
			if (!checkLicenceAndPrompt(8, new Object[] { position }))
				return;
		}
		startSceneEdit(mScene.getName(), null, -1);
	}

	/**
	 * The index must be a valid EntityType ordinal, or the array lookup throws.
	 */
	private ListItem.EntityType tabTypeFromIndex(int index) {
		return ListItem.EntityType.values()[index];
	}

	private ListItem.EntityType currentTabType() {
		Integer mInteger = getSelectedEntityTab();
		// With no tab selected, this reports the problem and treats the tab as Profile.
		if (mInteger == null) {
			reportError(this, "curEntity tabNo null");
			return ListItem.EntityType.Profile;
		}
		return tabTypeFromIndex(mInteger);
	}

	/**
	 * An empty name is always rejected. A true checkForExisting always rejects the name as a
	 * duplicate. Only scene names get the reserved-name and separator checks.
	 */
	private boolean validateNewName(String newName, boolean checkForExisting,
			ListItem.EntityType itemType) {
		if (newName.length() == 0) {
			AppPrefs.showMessage(this, R.string.f_need_name, new Object[0]);
		} else if (checkForExisting) {
			AppPrefs.showError(this, R.string.f_name_already_exists, new Object[] { newName });
		} else {
			if (itemType == null || itemType != ListItem.EntityType.Scene) {
				return true;
			}
			if (Layouts.isBuiltinSceneName(newName)) {
				AppPrefs.showError(this, R.string.f_reserved_scene_name,
						new Object[] { newName });
			} else
				if (newName.contains(Project.getNameSeparator())) {
				AppPrefs.showError(this, R.string.f_name_cannot_contain, new Object[] {
						ResourceUtils.getString(
						this, R.string.word_scene, new Object[0]), Project.getNameSeparator() });
			} else {
				return true;
			}
		}
		return false;
	}

	public void setupListClicks(ListItem.EntityType entityType, ListView mListView) {
		switch (entityType) {
		case Profile:
			mListView.setClickable(false);
			mListView.setLongClickable(false);
			break;
		case Variable:
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					currentProfile = null;
					if (isInAction())
						return;
					// The popup is anchored to the Variable tab when isOnePlusDevice() holds, and
					// to the row's value view otherwise.
					View anchor = isOnePlusDevice() ? entityTabs.getTabView(ListItem.EntityType.Variable.ordinal())
							: view.findViewById(R.id.value);
					showVariableRenamePopup((Variable) variableAdapter
							.getItem(position), anchor, (ListView) parent, position);
				}
			});
			break;
		case Scene:
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					currentProfile = null;
					if (isInAction())
						return;

					onSceneItemClick(position);
				}
			});
			break;
		case Task:
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (isInAction())
						return;
					onTaskItemClick(position);
				}
			});
            break;
		default:
			break;
		}
	}

	private void runTaskExport(final List<Object> mExportList,
			final ExportMode mode) {
		runWithPermission(() -> exportTasks(mExportList, mode));
	}

	/**
	 * AsApp, ToLink and ToUri act on each task directly and collect no text. XmlToSD writes one
	 * file per task and stops at the first failed write, which also skips the done message. Other
	 * modes join one text block per task with newlines and deliver it once.
	 */
	private void exportTasks(List mExportList, ExportMode mode) {
		boolean success = true;
		boolean clearSDCardOnly = true;
		Iterator<Object> mIterator = mExportList.iterator();
		StringBuilder builder = null;
		while (mIterator.hasNext()) {
			Task mTask = (Task) mIterator.next();
			String buffer = null;
			if (mode == ExportMode.AsApp) {
				exportTask(mTask);
				// Once any task is exported as an app, the done message is not shown.
				clearSDCardOnly = false;
				continue;
			} else if (mode == ExportMode.ToLink) {
				exportProfile(mTask, false);
				continue;
			} else if (mode == ExportMode.ToUri) {
				exportProfile(mTask, true);
				continue;
			} else if (mode == ExportMode.XmlToSD) {
				success = exportDataFile(mTask.getName(), data.extractTask(mTask),
						Task.getTasksDir(), ".tsk.xml");
				if (!success)
					break;
				continue;
			} else if (mode == ExportMode.DescrToClip
					|| mode == ExportMode.DescrToEmail) {
				buffer = data.describeTask(mTask, resources);
			} else {
				BackupFileStore taskBackupData = data.extractTask(mTask);
				if (taskBackupData != null)
					buffer = taskBackupData.toXml(this, 2);
			}
			if (builder == null) {
				builder = new StringBuilder();
			} else
				builder.append("\n");
			builder.append(buffer);
		}
		if (success) {
			if (builder != null)
				deliverExport(builder.toString(), mode);
			if (clearSDCardOnly)
				AppPrefs.showMessage(this, R.string.button_label_done, new Object[0]);
		}
	}

	private void runSceneExport(final List<Object> mExportList, final ExportMode mode) {
		runWithPermission(() -> exportScenes(mExportList, mode));
	}

	/**
	 * Only XmlToSD and the two description modes are handled specially here. Every other mode
	 * collects scene XML.
	 */
	private void exportScenes(List mExportList, ExportMode mode) {
		boolean success = true;
		Iterator<Object> mIterator = mExportList.iterator();
		StringBuilder builder = null;
		while (mIterator.hasNext()) {
			Scene mScene = (Scene) mIterator.next();
			String buffer = null;

			if (mode == ExportMode.XmlToSD) {
				success = exportDataFile(mScene.getName(), data.extractScene(mScene),
						Scene.getExportDir(), ".scn.xml");
				if (!success)
					break;
				continue;
			} else if (mode == ExportMode.DescrToClip
					|| mode == ExportMode.DescrToEmail) {
				buffer = data.describeScene(mScene, resources);
			} else {
				BackupFileStore mData = data.extractScene(mScene);
				if (mData != null)
					buffer = mData
							.toXml(this, 2);
			}
			if (builder == null) {
				builder = new StringBuilder();
			} else
				builder.append("\n");
			builder.append(buffer);
		}
		if (success) {
			if (builder != null)
				deliverExport(builder.toString(), mode);
				AppPrefs.showMessage(this, R.string.button_label_done, new Object[0]);
		}
	}

	private boolean deliverExport(String exportText, ExportMode mode) {
		if (exportText == null) {
			AppPrefs.showError(this, R.string.f_no_export_desc, new Object[0]);
			return false;
		}
		// The two email modes go out through a share intent. Every other mode is copied to the
		// clipboard.
		if (mode == ExportMode.DescrToEmail || mode == ExportMode.XmlToEmail) {
			sendTextIntent(exportText, mode == ExportMode.XmlToEmail);
		} else if (!copyToClipboard(exportText))
			return false;
		return true;
	}

	private void runProfileExport(final List<Object> mExportList, final ExportMode mode) {
		runWithPermission(() -> exportProfiles(mExportList, mode));
	}

	private void exportProfiles(List mExportList, ExportMode mode) {
		boolean success = true;
		Iterator<Object> mIterator = mExportList.iterator();
		StringBuilder builder = null;
		while (mIterator.hasNext()) {
			Profile mProfile = (Profile) mIterator.next();
			String outputText = null;
			// After a successful write, no text is collected for this profile because the branch
			// ends the if-chain.
			if (mode == ExportMode.XmlToSD) {
				success = exportDataFile(mProfile.getName(), data.extractProfile(mProfile),
						Profile.getExportDir(), ".prf.xml");
				if (!success)
					break;
			} else	if (mode == ExportMode.ToLink) {
				exportProfile((Importable) mProfile, false);
				continue;
			} else	if (mode == ExportMode.ToUri) {
				exportProfile((Importable) mProfile, true);
				continue;
			} else {
				if (mode == ExportMode.DescrToClip
						|| mode == ExportMode.DescrToEmail) {
					outputText = data.describeProfile(mProfile, this, true);
				} else {
					BackupFileStore mData = data.extractProfile(mProfile);
					if (mData != null)
						outputText = mData.toXml(this, 2);
				}
				if (builder == null) {
					builder = new StringBuilder();
				} else
					builder.append("\n");
				builder.append(outputText);
			}
		}
		if (success) {
			if (builder != null)
				deliverExport(builder.toString(), mode);
				AppPrefs.showMessage(this, R.string.button_label_done, new Object[0]);
		}
	}

	private boolean copyToClipboard(String textData) {
		if (ClipboardUtil.copy(this, textData, ClipboardUtil.Mode.None))
			return true;
		AppPrefs.showError(this, R.string.err_no_clipboard_manager, new Object[0]);
		return false;
	}

	private void sendTextIntent(String text, boolean isXml) {
		Intent sendIntent = new Intent("android.intent.action.SEND");
		sendIntent.putExtra("android.intent.extra.TEXT", text);
		sendIntent.setType(isXml ? "text/xml" : "text/plain");
		startActivitySafely(sendIntent, -1);
	}

	public void updateScenes() {
		List<Scene> mScenes = data.getScenes(-2, Scene.SortOrder.User);
		for (Scene mScene : mScenes)
			ActiveScenes.updateScene(this, mScene);
	}

	private boolean isSelectedItemUser() {
		// True only when the current tab's list uses the user-defined sort order.
		return (currentTabType() == ListItem.EntityType.Task && getProjectSortType() == Task.SortOrder.User)
				|| (currentTabType() == ListItem.EntityType.Scene && currentProjectType() == Scene.SortOrder.User)
				|| (currentTabType() == ListItem.EntityType.Profile && getProfileSort() == Profile.SortOrder.User);
	}

	private void checkLockCode() {
		String lockCode = prefs.getString("lcD", "");
		if (lockCode.length() == 0) {
			Tips.show(this, R.string.tip_need_lock_code);
		}
	}

	private void loadUserTabs(File file) {
		boolean readDefault = file == null;
		UserTabInfo[] mTabInfo = new UserTabInfo[6];
		if (readDefault)
			UserTabInfo.readFromPrefs(AppPrefs.getPrefs(this), mTabInfo);
		else
			UserTabInfo.readFromFile(file, "usertabs.xml", mTabInfo);
		// Numbering counts only used slots. For example, used slots 0 and 3 become projects P1 and
		// P2.
		int loadAtPosition = 1;
		for (int i = 0; i < mTabInfo.length; i++) {
			UserTabInfo mTabInf = mTabInfo[i];
			if (mTabInf != null && mTabInf.isUsed()) {
				String newProjectName = "P" + String.valueOf(loadAtPosition++);
				Project mProject = new Project(newProjectName);

				mProject.setProfileSort(Profile.SortOrder.values()[mTabInf.getSortIndex()]);
				if (mTabInf.hasIcon()) {
					int icon = mTabInf.getIcon();
					mProject.setIcon(new TaskIcon(getResources(), icon));
				}
				data.addProject(mProject);
			}
		}
		// This guarantees at least one project, so the later lookups of index 0 always have a
		// target.
		if (data.getProjectCount() == 0)
			createDefaultProject();
		if (readDefault)
			UserTabInfo.clearPrefs(AppPrefs.getPrefs(this));
		Map<Integer, ArrayList<String>> tabMap = UserTabInfo.getProfileOrder();
		if (tabMap == null)
			return;
		// True if any key is neither -1 nor 0. In that case tab -1 is ignored, and otherwise only
		// tab -1 is used.
		boolean hasNameOrIdx = false;
		Iterator<Integer> mOrderIter = tabMap.keySet().iterator();
		while (mOrderIter.hasNext()) {
			int number = mOrderIter.next();
			if (number != -1 && number != 0) {
				hasNameOrIdx = true;
				break;
			}
		}

		Iterator<Integer> tabIter = tabMap.keySet().iterator();

		while (tabIter.hasNext()) {
			int tabNumber = tabIter.next();

			// tab -1 is used only when no numbered tabs are present
			if (tabNumber == -1) {
				if (hasNameOrIdx)
					continue;
			} else if (!hasNameOrIdx)
				continue;

			if (tabNumber != -1 && data.getProjectCount() <= tabNumber) {
				Log.debug("T", "skip tab " + tabNumber + ", not that many projects");
				continue;
			}

			// Tab -1 loads into the first project.
			int loadTabAfterThis = tabNumber == -1 ? 0 : tabNumber;

			Project tabProject = data.getProject(loadTabAfterThis, "iadti");
			// Existing profile ids are captured before clearing. They are appended again after the
			// ordered ones.
			List<Integer> newOrder = tabProject.getProfileIds();
			tabProject.clearProfiles();

			// There is one slot per entry. Each entry must be "pid,position" with a non-negative
			// position, or parsing throws. Positions at or beyond the slot count are dropped, and
			// empty slots stay -1 and are skipped. For example, entries "12,0", "15,2" and "9,5"
			// give [12, -1, 15], and 9 is logged and dropped.
			int mProfiles[] = new int[tabMap.get(tabNumber).size()];
			Arrays.fill(mProfiles, -1);
			Iterator<String> pos_pid = tabMap.get(tabNumber).iterator();
			while (pos_pid.hasNext()) {
				String[] pieces = pos_pid.next().split(",");
				int pid = Integer.parseInt(pieces[0]);
				int position = Integer.parseInt(pieces[1]);
				if (position >= mProfiles.length) {
					Log.debug("T", "pid " + pid + " wants position " + position
							+ ", only " + mProfiles.length + " spaces ");
					continue;
				}
				mProfiles[position] = pid;
			}

			for (int pid : mProfiles)
				if (pid != -1)
					tabProject.addProfile(pid);

			Iterator<Integer> existingPids = newOrder.iterator();
			while (existingPids.hasNext()) {
				int pid = existingPids.next();
				tabProject.addProfile(pid);
			}
		}

		// Each profile's two task slots are moved into the profile's own project. A task listed in
		// another project is removed from there first, and -1 means it is in no project.
		for (int i = 0; i < data.getProjectCount(); i++) {
			Iterator<Profile> release_iterator = data.getProfilesInProject(i)
					.iterator();
			while (release_iterator.hasNext()) {
				Profile mProfile = release_iterator.next();
				for (int j = 0; j < 2; j++) {
					if (mProfile.hasTask(j)) {
						int release = mProfile.getTaskId(j);
						int release_tab = data.getProjectIndexOfTask(release);
						if (release_tab != i) {
							if (release_tab != -1) {
								data.removeTaskFromProject(release_tab, release);
							}
							data.addTaskToProject(release, i);
						}
					}
				}
			}
		}

		// This runs from the end so deletions don't shift indexes still to be visited. Index 0 is
		// never deleted.
		for (int i = data.getProjectCount() - 1; i > 0; i--)
			if (data.getProject(i).getEntityCount() == 0)
				data.deleteProject(i, false);
		data.writeData(this);

		UserTabInfo.reset();
		// Projects were just written, so the store is marked unchanged.
		data.setChanged(false);
	}

	private boolean isSettingEnabled() {
		return Settings.isEnabled(this.prefs);
	}

	public void scrollListToPosition(final int position) {
		// Posted so the offset and scroll run after layout. Nothing happens before rootLayout2 is
		// set.
		if (rootLayout2 != null)
			rootLayout2.post(new Runnable() {
				public void run() {
					if (projectTabs != null) {
						projectTabs.setOffset(getTabOffset());
						projectTabs.scrollToPosition(position);
					}
				}
			});
	}

	private void restoreProjectTab() {
		if (prefs2 == null) {
			reportError(this, "setInitialProjectTab state null");
			return;
		}
		int projectTab = prefs2.getInt("spt", 0);
		// A saved tab outside the current project range falls back to the first tab.
		if (projectTab >= data.getProjectCount() || projectTab < 0) {
			Log.warn("T", "sip: bad project: " + projectTab + ", resetting to 0");
			projectTab = 0;
		}
		projectTabs.selectTab(projectTab);
	}

	private void startKeyStoreCreate() {
		startActivitySafely(new Intent(this, CreateKeyStore.class),
				Menu.FIRST + 16);
	}

	private void initKeyStore(TaskExtras mExtras) {
		if (appExportData == null) {
			reportError(this, "initKeyStoreOrLaunchFactory appExportData null");
			return;
		}
		// The extras go on both project 0 of the export data and the pending item. pendingItem
		// must be a Task or a Project, or the cast throws.
		appExportData.getProject(0, "ikslf").setExtras(mExtras);

		if (pendingItem.getClass().equals(Task.class))
			((Task) pendingItem).setExtras(mExtras);
		else
			((Project) pendingItem).setExtras(mExtras);

		refreshProfiles();

		// There are three ways to get a keystore: ask for a password, create one automatically, or
		// launch the create screen. If no create intent exists, selection is reset after the
		// error.
		if (KeystoreUtil.needsPassword(this)) {
			ConfirmDialog.create(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Only what == 0 starts the factory with the entered text. Any other message
					// leaves the selection as it is.
					if (msg.what == 0)
						helper.runAfter(launchFactoryAsync(
								"keystore.user", "bl^!)*(!*{a",
								msg.getData().getString("text")),
						() -> onKeyPasswordEntered());
				}

				private void onKeyPasswordEntered() {
					resetSelection("initkey");
				}
			}, R.string.pl_cert_password, null, R.string.button_label_ok,
					R.string.button_label_cancel, -1, 37).show(this);
		} else if (KeystoreUtil.canAutoCreate(this)) {
			helper.runAfter(launchFactoryAsync("keystore.auto",
					"bl^!)*(!*{a", "ImACertPass"),
			() -> onKeyStoreAutoInit());
		} else {
			Intent mIntent = KeystoreUtil.getCreateIntent(this);
			if (mIntent != null) {
				startActivitySafely(mIntent, Menu.FIRST + 17);
			} else {
				AppPrefs.showError(this, R.string.f_keystore_create_failed, new Object[0]);
				resetSelection("initkey3");
			}
		}
	}

	private void onKeyStoreAutoInit() {
		resetSelection("initkeybas");
	}

	private void writeLibraryTemplate() {
		File mExportDir = Storage
				.externalDir();
		// Without SD storage, nothing is written and only the error is shown.
		if (mExportDir == null) {
			AppPrefs.showError(this, R.string.err_no_sd, new Object[0]);
		} else {
			String templateData = ScriptLibrary.getLibraryTemplate();
			File mFile = new File(mExportDir, "tasker.js");
			if (AppPrefs.writeFile(templateData, mFile, false))
				AppPrefs.showMessage(this, R.string.f_wrote_file, new Object[] { mFile });
			else
				AppPrefs.showError(this, R.string.f_write_file_fail, new Object[] { mFile });
		}
	}

	private void startSearch() {
		// Menu.FIRST + 16, + 17 and + 19 are distinct request codes, so each result can be told
		// apart.
		startActivitySafely(new Intent(this, Search.class), Menu.FIRST + 19);
	}

	private void handleSearchResult() {
		SearchResult result = Search.getLastResult();
		if (result == null) {
			return;
		}
		List<Object> path = result.getPath();
		if (path.size() > 0) {
			// A path that does not start with a Project opens the first project tab. When it does
			// start with one, the project is removed from the path here, so the reversal below
			// only orders the items inside the project.
			onProjectTabClick(identityIndex(path.get(0).getClass() == Project.class
					? data.getProjectIndex(((Project) path.remove(0)).getName()) : 0));
			if (path.size() > 0) {
				// innermost item first, each followed by its container
				Collections.reverse(path);
				Object item = path.remove(0);
				Class itemClass = item.getClass();
				Class superclass = itemClass.getSuperclass();
				if (itemClass == Profile.class) {
					scrollToEntity(((Profile) item).getId());
				} else if (itemClass == ActionArg.class) {
					handleArgSearchResult((ActionArg) item, path);
				} else if (itemClass == Scene.class) {
					handleSceneSearchResult((Scene) item, (SceneElement) null);
				} else if (superclass != SceneElement.class && superclass != ListElement.class) {
					if (itemClass == Task.class) {
						handleTaskSearchResult((Task) item, null, path);
					} else if (itemClass == Action.class) {
						handleActionSearchResult((Action) item, path);
					} else if (superclass == ProfileContext.class) {
						handleContextSearchResult((ProfileContext) item, path);
					} else if (itemClass == ValueItem.class || superclass == ValueItem.class
							|| itemClass == ValueList.class) {
						// A value item or list is not opened by itself. The next path entry is its
						// container, and that container decides which editor opens.
						Object container = path.remove(0);
						Class containerClass = container.getClass();
						Class containerSuperclass = containerClass.getSuperclass();
						if (containerClass == Action.class) {
							handleActionSearchResult((Action) container, path);
						} else if (containerClass == TaskerEvent.class) {
							handleContextSearchResult((ProfileContext) container, path);
						} else if (containerClass == State.class) {
							handleContextSearchResult((ProfileContext) container, path);
						} else if (containerSuperclass == SceneElement.class
								|| containerSuperclass == ListElement.class) {
							handleElementSearchResult((SceneElement) container, path);
						}
					}
				} else {
					handleElementSearchResult((SceneElement) item, path);
				}
			}
		}
	}

	/**
	 * The next path entry must be the Scene holding this element. Any other type there throws
	 * a ClassCastException.
	 */
	private void handleElementSearchResult(SceneElement element, List<Object> path) {
		handleSceneSearchResult((Scene) path.remove(0), element);
	}

	private void handleContextSearchResult(ProfileContext context, List<Object> path) {
		Profile profile = (Profile) path.remove(0);
		selectEntityTabOfType(Entity.EntityType.Profile, "handleCSR");
		// curPosition is set to the context's type before the call, so the profile action works on
		// that context slot.
		curPosition = context.getType();
		handleProfileAction(profile, curPosition, false);
	}

	private void handleTaskSearchResult(Task task, Action action, List<Object> path) {
		int taskId = task.getId();
		// The list scrolls to the task even when editing is then refused because the UI is locked.
		gotoTask(taskId);
		if (task.isLocked() && ServiceGate.isLocked(this)) {
			Util.showError(this, R.string.f_not_available_when_locked, new Object[0]);
		} else {
			// -1 asks the editor to open without selecting an action.
			openMacroEdit(taskId, action == null ? -1 : task.indexOfAction(action), null, 20);
		}
	}

	private void handleActionSearchResult(Action action, List<Object> path) {
		Object container = path.remove(0);
		if (container.getClass() == Task.class) {
			handleTaskSearchResult((Task) container, action, path);
		} else if (container.getClass() == ActionArg.class) {
			handleArgSearchResult((ActionArg) container, path);
		}
	}

	/**
	 * For an argument inside an action, the path continues action then task. Both are consumed
	 * here, so the task editor opens scrolled to that action.
	 */
	private void handleArgSearchResult(ActionArg arg, List<Object> path) {
		Object container = path.remove(0);
		if (container.getClass() == Action.class) {
			handleTaskSearchResult((Task) path.remove(0), (Action) container, path);
		} else if (container.getClass() == SceneButton.class || container.getClass() == GridMode.class
				|| container.getClass() == SceneTextEdit.class) {
			SceneElement element = (SceneElement) container;
			handleSceneSearchResult((Scene) path.remove(0), element);
		}
	}

	private void handleSceneSearchResult(Scene scene, SceneElement element) {
		selectEntityTabOfType(Entity.EntityType.Scene, "handleSSR");
		if (scene.isLocked() && ServiceGate.isLocked(this)) {
			Util.showError(this, R.string.f_not_available_when_locked, new Object[0]);
		} else if (element == null) {
			startSceneEdit(scene.getName(), null, 20);
		} else {
			startSceneEdit(scene.getName(), element.getName(), 20);
		}
	}

	/**
	 * The menu lists every context type 0 to 7 that the current profile does not have yet. All
	 * state types share one entry, the first one absent. Its real slot is chosen when the menu is
	 * dismissed.
	 */
	private void showModeMenu(View anchor) {
		String[] names = new String[8];
		int index = 0;
		int type = 0;
		int count = 0;
		int stateCount = 0;
		int flag;
		while (true) {
			flag = 1;
			if (type >= 8) {
				break;
			}
			if (currentProfile == null || !currentProfile.hasContext(type)) {
				// only one entry for all state types
				if (ProfileContext.isStateType(type)) {
					if (stateCount > 0) {
						flag = 0;
					}
					stateCount++;
				}
				if (flag != 0) {
					names[count] = ProfileContext.getTypeName(resources, type);
					count++;
				}
			}
			type++;
		}
		// Copies the count collected entries into an array of exact size, walking from the last
		// entry to the first.
		String[] typeNames = new String[count];
		while (true) {
			int last = count - 1;
			if (count <= 0) {
				break;
			}
			typeNames[last] = names[last];
			count = last;
		}
		int[] icons = new int[typeNames.length];
		int[] types = new int[typeNames.length];
		for (int position = 0; position < icons.length; position++) {
			String name = typeNames[position];
			// Menu entries carry only display names, so type ids and icons are found again by
			// matching the name. If two types had the same name, the lower id would win.
			for (int candidate = 0; candidate < 8; candidate++) {
				if (ProfileContext.getTypeName(resources, candidate).equals(name)) {
					icons[position] = ProfileContext.getTypeIcon(candidate);
					types[position] = candidate;
					break;
				}
			}
		}
		// flag is still 1 after the loop above. It drops to 0 when the profile already has a
		// context, so the first-context hint title is shown only for an empty or new profile.
		if (currentProfile != null && currentProfile.getContextCount() != 0) {
			flag = 0;
		}
		if (anchor == null) {
			anchor = addButton;
		}
		PopupMenu popupMenu = new PopupMenu(this, anchor);
		for (; index < typeNames.length; index++) {
			popupMenu.add(types[index], typeNames[index], icons[index]);
		}
		if (flag != 0 && shouldShowHints()) {
			popupMenu.setTitle(R.string.context_select_dialog_title_first);
		}
		final View menuAnchor = anchor;
		popupMenu.setDismissListener(new PopupMenu.PopupDismissListener() {
			@Override
			public void onDismiss(ListPopup menu) {
				if (!menu.isCancelled()) {
					curPosition = menu.getSelectedId();
					// Type 3 opens a picker of existing named contexts, and only when at least one
					// exists. Otherwise a new one is created directly.
					if (curPosition == 3 && data.getNamesOfType(3).size() > 0) {
						showLocationMenu(menuAnchor);
					} else {
						if (currentProfile != null && ProfileContext.isStateType(curPosition)) {
							// The single state entry maps to the first free slot from 4 to 6. When
							// all three are used, curPosition keeps the selected type.
							for (int slot = 4; slot <= 6; slot++) {
								if (!currentProfile.hasContext(slot)) {
									curPosition = slot;
									break;
								}
							}
						}
						handleProfileAction(currentProfile, curPosition, true);
					}
				}
			}
		}).show();
	}

	private void showLocationMenu(View anchor) {
		PopupMenu popupMenu = new PopupMenu(this, anchor);
		// Menu ids are positions in this list. The list is captured once, so an id taken from the
		// menu always indexes the same name.
		final List names = data.getNamesOfType(3);
		for (int position = 0; position < names.size(); position++) {
			popupMenu.add(position, (String) names.get(position), R.attr.iconContextLoc);
		}
		// 9535435 is the id of the "new location" entry
		popupMenu.addDivider().add(9535435, R.string.ml_new_location,
				R.attr.iconAdd, ListPopup.PopupGravity.Top).setOnDismissListener(new ListPopup.PopupDismissListener() {
			@Override
			public void onDismiss(ListPopup menu) {
				if (!menu.isCancelled()) {
					int selected = menu.getSelectedId();
					if (selected == 9535435) {
						handleProfileAction(currentProfile, 3, true);
					} else {
						ProfileContext context = data.getContextByName((String) names.get(selected), 3);
						applyProfileEdit(context);
					}
				}
			}
		}).setTitle(R.string.dt_locselect).show();
	}

	private void addSystemSettingsMenuItems(Menu menu) {
		if (MyAccessibilityService.isAvailable()) {
			menu.add(0, 57, 0,
					Strings.get(this, R.string.an_dialog_accessibility_settings, new Object[0]));
		}
		menu.add(0, 62, 0,
				Strings.get(this, R.string.ml_android_settings_package_usage_stats, new Object[0]));
		menu.add(0, 59, 0,
				Strings.get(this, R.string.ml_android_settings_device_admin, new Object[0]));
		if (AndroidSettings.hasOverlayScreen()) {
			menu.add(0, 61, 0,
					Strings.get(this, R.string.ml_android_settings_overlays, new Object[0]));
		}
		if (DocTree.isSupported() && DocTree.needsAccess(this)) {
			menu.add(0, 55, 0,
					Strings.get(this, R.string.ml_grant_doctree_access, new Object[0]));
		}
		if (Util.getSdkVersion() >= 22) {
			menu.add(0, 56, 0,
					Strings.get(this, R.string.ml_android_settings_notification_listener, new Object[0]));
		}
		if (Storage.isMarshmallowOrLater()) {
			menu.add(0, 64, 0, Strings.get(this, R.string.ml_android_dnd_access, new Object[0]));
			menu.add(0, 58, 0, Strings.get(this, R.string.sn_power_save_mode, new Object[0]));
		}
		menu.add(0, 63, 0, Strings.get(this, R.string.ml_android_settings_tasker, new Object[0]));
		if (AndroidSettings.hasWriteSettingsScreen()) {
			menu.add(0, 60, 0,
					Strings.get(this, R.string.ml_android_settings_write_settings, new Object[0]));
		}
		if (AndroidSettings.hasWriteSettingsScreen()) {
			menu.add(0, 80, 0,
					Strings.get(this, R.string.ml_android_settings_assistant_settings, new Object[0]));
		}
	}

	/**
	 * exists stays false when no keystore is supported. Delete is then never offered, and create
	 * appears only when supported. The ids match the cases in handleMenuItem.
	 */
	private void addKeystoreMenuItems(Menu menu) {
		boolean supported = KeystoreUtil.hasKeystore((Context) this);
		boolean exists = false;
		if (supported) {
			File keyStoreFile = KeystoreUtil.getKeystoreFile(this);
			exists = keyStoreFile.exists();
		}

		if (supported)
			if (exists) {
				menu.add(0, 35, 0,
						Strings.get(this, R.string.ml_cert_checksum, new Object[0]));
			} else {
				menu.add(0, 40,
						0, Strings.get(this, R.string.ml_create_keystore, new Object[0]));
			}

		if (exists) {
			menu.add(0, 36, 0,
					Strings.get(this, R.string.ml_delete_keystore, new Object[0]));
		}

		menu.add(0, 37, 0,
				Strings.get(this, R.string.ml_write_capabilities, new Object[0]));

		menu.add(0, 38, 0,
				Strings.get(this, R.string.ml_write_datadef, new Object[0]));

		menu.add(0, 39, 0,
				Strings.get(this, R.string.ml_save_js_template, new Object[0]));
	}

	/**
	 * Returns true only for ids 35 to 40 handled here. Any other id returns false and is left for
	 * the caller.
	 */
	private boolean handleMenuItem(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {

		case 35:
			ConfirmDialog.create(this,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// The password dialog returns the entered text under the key "text". A
							// null checksum is reported as an error and no result dialog opens.
							String password = msg.getData().getString("text");

							String checksum = KeystoreUtil.computeChecksum(
									Main.this, password);
							if (null == checksum) {
								String s = Strings.get(Main.this, R.string.ml_cert_checksum, new Object[0]);
								Util.showError(Main.this, R.string.fi_mkdir_fail, new Object[]{s});
								return;
							}
							ConfirmDialog cd = ConfirmDialog.create(
									Main.this, null, R.string.ml_cert_checksum,
									checksum,
									R.string.button_label_ok, -1, -1, 0x209);
							cd.show(Main.this);
						}
					},
					R.string.dt_enter_password,
					null, R.string.button_label_ok,
					R.string.button_label_cancel, -1, 0xe5).show(this);
			return true;

		case 36:
			// h is declared in the scope of the whole switch block, and case 40 assigns it again.
			// Moving this declaration into braces would break case 40.
			Handler h = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Only message 0, the confirmation, deletes the file. Any other message does
					// nothing.
					if (msg.what == 0) {
						File kf = KeystoreUtil.getKeystoreFile(Main.this);
						if (kf == null || !kf.delete()) {
							Util.showError(Main.this, R.string.fi_failed_delete_file,
									new Object[]{kf.getName()});
						} else {
							Util.showMessage(Main.this, R.string.button_label_ok, new Object[0]);
						}
					}
				}
			};
			ConfirmDialog.show(this, h, R.string.dc_confirm_delete_keystore);
			return true;

		case 37:
			if (BackupFileStore.writeCapabilities(this) != null)
				Util.showMessage(this, R.string.button_label_ok, new Object[0]);
			return true;

		case 38:
			if (BackupFileStore.writeDataDefinition(resources) != null)
				Util.showMessage(this, R.string.button_label_ok, new Object[0]);
			return true;

		case 39:
			writeLibraryTemplate();
			return true;

		case 40:
			File keystore = KeystoreUtil.getKeystoreFile(this);
			// An existing keystore is replaced only after confirmation. Without one, creation
			// starts at once.
			if (keystore.exists()) {
				h = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 0) {
							startKeyStoreCreate();
						}
					}
				};
				ConfirmDialog.show(this, h,
						R.string.dc_confirm_create_keystore);
			} else {
				startKeyStoreCreate();
			}
			return true;
		}

		return false;
	}

	private void confirmClearData() {
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					deleteFile("autobackup.xml");
					data.clear();
					// Integrity is checked before the tabs are rebuilt, so the tabs come from the
					// checked project list. The tab index and profile list are then reset to 0 to
					// match.
					checkProjectIntegrity();
					rebuildProjectTabs();

					projectTabs.selectTab(0);
					profileAdapter.setData(0, getProfileSort(), false);
					addFlag(64);
					addFlag(8);
					refreshTabsSavingAndPackages(false, true,
							Entity.EntityType.values());

					selectEntityTabOfType(Entity.EntityType.Profile, "showConfirmClearData");
					invalidateOptionsMenu();
				}
			}
		};
		ConfirmDialog.show(this, h, R.string.dc_clear_data);
	}

	private void showContextMenu(final Profile profile, final int position,
			final View anchor, int slotXWhat) {
		PopupMenu popupMenu = new PopupMenu(this, anchor);

		int count = profile.getContextCount();
		// Add is offered only while the profile has fewer than 4 contexts.
		if (count < 4)
			popupMenu.add(ItemAction.Add.ordinal(),
					R.string.pl_add, R.attr.iconAdd);

		if (!Settings.isLegacyPrefs(prefs))
			popupMenu.add(ItemAction.Clone.ordinal(),
					R.string.ml_clone, R.attr.iconCopy);

		popupMenu.add(ItemAction.Delete.ordinal(),
				R.string.ml_delete, R.attr.iconTrash);

		ProfileContext ctx = profile.getContext(position);
		int id = ctx.isNamed() ? R.string.ml_rename : R.string.pl_name;
		popupMenu.add(ItemAction.Name.ordinal(), id, R.attr.iconName);

		popupMenu.setDismissListener(new PopupMenu.PopupDismissListener() {

			@Override
			public void onDismiss(ListPopup menu) {
				if (!menu.isCancelled()) {
					// Menu ids are ItemAction ordinals and map back through values(). Every added
					// id must be an ordinal of this enum.
					ItemAction action = ItemAction.values()[menu
							.getSelectedId()];

					switch (action) {
					case Add: {
						showModeMenu(anchor);
						break;
					}

					case Delete: {
						if (deleteContextWithConfirm()) {
							refreshTabs(new Entity.EntityType[]{Entity.EntityType.Profile});
						}
						break;
					}

					case Name: {
						showProfileRenamePopup(profile,
								profile.getContext(position), anchor);
						break;
					}

					case Clone: {

						Profile clone = data.copyProfile(profile, true);
						clone.setName((String) null);
							refreshTabs(new Entity.EntityType[]{Entity.EntityType.Profile});

						// currentProfile must point to the clone before its scene id is read for
						// the task move.
						currentProfile = clone;
						moveTasksToScene(currentProjectIndex(), currentProfile.getId());
						showProfileAddAnimation(clone, true);
					}
					break;
					}
				}
			}
		}).show();
	}

	private void showTaskMenu(final View anchor, final Profile profile,
			final int position, final int slotXWhat) {
		// Slot 0 holds the enter task and slot 1 the exit task.
		boolean enterTask = profile.hasTask(0);
		boolean exitTask = profile.hasTask(1);
		boolean isNamed = data.getTask(profile.getTaskId(position)).hasName();
		boolean isSingle = profile.isSingleTask(this);
		PopupMenu popupMenu = new PopupMenu(this, anchor);
		String entry = Strings.get(this, R.string.word_enter, new Object[0]);
		String exit = Strings.get(this, R.string.word_exit, new Object[0]);
		if (!enterTask) {
			if (isSingle) {
				popupMenu
						.add(ProfileItemAction.Add.ordinal(),
								R.string.ml_add_task, R.attr.iconAdd);
			} else {
				popupMenu
						.add(ProfileItemAction.AddEnter.ordinal(),
								Strings.get(this, R.string.ml_add_task_of_type, new Object[]{entry}),
								R.attr.iconEnterTask);
			}
		}
		if (!exitTask) {
			if (isSingle) {
				popupMenu
						.add(ProfileItemAction.Add.ordinal(),
								R.string.ml_add_task, R.attr.iconAdd);
			} else {
				popupMenu
						.add(ProfileItemAction.AddExit.ordinal(),
								Strings.get(this, R.string.ml_add_task_of_type, new Object[]{exit}),
								R.attr.iconExitTask);
			}
		}
		// A move entry appears only when the target slot is empty, so a move never overwrites a
		// task.
		if (!isSingle) {
			if (!enterTask) {
				popupMenu.add(ProfileItemAction.MoveToEnter.ordinal(),
						Strings.get(this, R.string.ml_move_to_x, new Object[]{entry}),
						R.attr.iconSwap);
			}
			if (!exitTask) {
				popupMenu.add(ProfileItemAction.MoveToExit.ordinal(),
						Strings.get(this, R.string.ml_move_to_x, new Object[]{exit}),
						R.attr.iconSwap);
			}
		}
		if (!isNamed) {
			popupMenu.add(ProfileItemAction.Name.ordinal(),
					R.string.pl_name, R.attr.iconName);
		}
		popupMenu.add(ProfileItemAction.Reselect.ordinal(),
				R.string.ml_reselect_task, R.attr.iconSelectionMode);

		popupMenu
				.add(ProfileItemAction.Unlink.ordinal(),
						R.string.ml_unlink_task, R.attr.iconRemove);
		popupMenu.setDismissListener(new PopupMenu.PopupDismissListener() {
			@Override
			public void onDismiss(ListPopup menu) {
				if (!menu.isCancelled()) {
					// Ids are ProfileItemAction ordinals, mapped back through values().
					ProfileItemAction action = ProfileItemAction.values()[menu
							.getSelectedId()];
					switch (action) {
					case Name: {
						showItemRenamePopup(anchor,
								data.getTask(profile.getTaskId(position)), false, slotXWhat);
						break;
					}

					case Unlink: {
						confirmProfileDelete(currentProfile, curPosition);
						break;
					}

					case Add: {
						// Add targets the slot other than the one pressed: 0 becomes 1, and any
						// other value becomes 0.
						if (curPosition == 0) {
							curPosition = 1;
						} else {
							curPosition = 0;
						}

						loadProfileTasks(ProfileAddMode.ProfileAddOfType,
								anchor, currentProfile, curPosition);
						break;
					}

					case AddExit: {
						loadProfileTasks(ProfileAddMode.ProfileAddOfType,
								anchor, currentProfile, 1);
						break;
					}

					case MoveToExit:
					case MoveToEnter: {
						// The destination is the other slot whichever move entry was picked. The
						// old id is read before the source slot is cleared to -1. Saving comes
						// before the refresh so the list shows the stored profile.
						int dstPosition = curPosition == 0 ? 1 : 0;
						int oldId = currentProfile.getTaskId(curPosition);
						currentProfile.setTaskId(curPosition, -1);
						currentProfile.setTaskId(dstPosition, oldId);
						data.markEdited((ListItem) currentProfile);
						refreshTabsSaving(false, new Entity.EntityType[]{Entity.EntityType.Profile});
						break;
					}

					case AddEnter: {
						loadProfileTasks(ProfileAddMode.ProfileAddOfType,
								anchor, currentProfile, 0);
						break;
					}

					case Reselect: {
						loadProfileTasks(ProfileAddMode.ProfileReselect,
								anchor, currentProfile, curPosition);
						break;
					}
					}
				}
			}
		}).show();

	}

	//
	// helper functions to get the listviews of the tabpager
	//

	public ListView getTabView(EntityType id) { return getTabViewAt(id.ordinal()); }

	/**
	 * This returns null until the pager adapter exists.
	 */
	public ListView getTabViewAt(Integer id) { return pagerAdapter == null ? null : pagerAdapter.getTabViewAt(id); }

	public ListView currentListView() { return getTabViewAt(getSelectedEntityTab()); }

	// The members above under the names other parts of Main call them by.
	public ListView getCurrentListView() { return currentListView(); }
	public ListView getListForType(EntityType id) { return getTabView(id); }
	private void refreshData() { refreshViews(); }
	private int echoIndex(int index) { return identityIndex(index); }
	private int projectIndexForTab(int index) { return identityIndex(index); }
	private boolean passesLockCheck(int feature, Object[] args) { return checkLicenceAndPrompt(feature, args); }
	private static void logError(Activity activity, String message) { reportError(activity, message); }
	private static void reportInitError(Activity activity, String message) { reportError(activity, message); }
	private void deleteProfiles2(int[] ids) { deleteProfiles(ids); }

	/**
	 * run: show restore dialog and restore data
	 */
	private void runRestoreBackup()
	{ runWithPermission(this::confirmRestoreBackup); }

	/**
	 * show restore dialog and restore data
	 */
    private void confirmRestoreBackup() {
		// ask whether to really do it
		Handler handler = new Handler() { @Override public void handleMessage(Message msg) {
			if (msg.what == 0) { // confirmed
				final RestoreObserver observer = new RestoreObserver() {
					@Override public void restoreStarting(int numPackages) {
						Log.info("T", "starting restore of " + numPackages + " packages ");
					}
					@Override public void onUpdate(int nowBeingRestored, String currentPackage) {
						Log.info("T", "now restoring package: " + nowBeingRestored + " (" + currentPackage + ")");
					}
					@Override public void restoreFinished(int error) {
						// The restore result is only applied while data exists. autobackup.xml is
						// loaded only when error is 0.
						if (data != null) {
							if (error == 0) {
								if (data.loadFromFile(Main.this, "autobackup.xml")) {
									reloadAfterRestore();
									Storage.showMessage(Main.this, R.string.restored_from_backup, new Object[0]);
								} else {
									Storage.showWarning(Main.this, R.string.warn_read_backup_datafile, new Object[0]);
								}

								// Profiles are refreshed even when reading the backup file failed.
								refreshProfiles();
							} else {
								// A non-zero restore error is shown as the bare number.
								Storage.showMessage(Main.this, String.valueOf(error), new Object[0]);
							}
						}
					}
				};
				try {
					// A non-zero return means the restore request itself failed, so the observer
					// should not be relied on to report. The number is shown as is.
					int res = MyBackupAgent.requestRestore(Main.this, observer);
					if (res != 0) {
						Storage.showMessage(Main.this, String.valueOf(res), new Object[0]);
					}
				} catch (SecurityException e) {
					Storage.showMessage(Main.this, "security exception: " + e.getMessage(), new Object[0]);
				}
			}
		} };

		ConfirmDialog.show(this, handler, R.string.dc_restore_data);
	}

	/**
	 * run: show backup list and restore from backup
	 */
	private void runBackupList()
      { runWithPermission(this::showBackupList); }

	/**
	 * show the list of backups and restore the chosen one
	 */
	private void showBackupList() {
			// names and distances are parallel arrays indexed like dates. The dialog's item index
			// refers to this order.
			Long[] dates = Storage.toSortedArray(BackupFileStore.getBackupFiles().keySet(), true);
			String[] names = new String[dates.length];
			String[] distances = new String[dates.length];

			int count = 0;
			for (Long d: dates) {
				long time = d;
				names[count] = TimeUtil.formatDateTime(this, TimeUtil.toCalendar(time)).
						replace(" ", ", ");
				long diff = System.currentTimeMillis() - time;
				long div = 60000; // 1 minute, factor for difference
				int str; // unit string

				// The age is in milliseconds and is shown in the largest unit it exceeds. Each
				// comparison is strict, so exactly 86400000 ms (one day) is shown as "24" hours.
				// Division truncates: 5400000 ms (90 minutes) becomes "1" hour.
				if (diff > 86400000) {
					div = 86400000; // 1 day
					str = R.string.pl_days;
				} else if (diff > 3600000) {
					div = 3600000; // 1 hour
					str = R.string.pl_hours;
				} else if (diff > 60000) {
					// The minute case keeps the default divisor of 60000. For example, 300000 ms
					// shows as "5" minutes.
					str = R.string.pl_minutes;
				} else {
					// Any age of 60000 ms or less is shown in seconds. For example, 45000 ms shows
					// as "45".
					div = 1000; // 1 second
					str = R.string.pl_seconds;
				}

				distances[count] = String.valueOf(diff / div) + " " +
						ResourceUtil.getString(this, R.string.ago,
								new Object[]{ResourceUtil.getString(this, str, new Object[0])});
				count++;
			}

			Handler handler = new Handler() { @Override public void handleMessage(Message msg) {
				if (msg.what == 1) {
					int index = msg.getData().getInt("index");
					Map<Long, File> backups = BackupFileStore.getBackupFiles();
					// The chosen index only maps back to a file because the key set is sorted
					// again in the same direction (true) as when the names were built. Both sorts
					// must stay in step.
					final File f = backups.get(Storage.toSortedArray(backups.keySet(), true)[index]);

					// ask whether to really do it
					Handler handler2 = new Handler() { @Override public void handleMessage(Message msg2) {
						if (msg2.what == 0) { // confirmed
							restoreBackup(Main.this, f.getParentFile(), f.getName(), true);
					  } } };

					ConfirmDialog.show(Main.this, handler2, R.string.dc_restore_data);
			} } };

		TemplateDialog.create(this, handler, R.string.dt_choose_backup).
			setItems(names).setDescriptions(distances).show(this);
	}

	/**
	 * create Profile day select intent and launch DaySelect activity
	 */
	private void launchDaySelect()
   {
      // Request code 22 marks this result. With no current profile, the picker starts from null
      // instead of a day context.
      startActivitySafely(
         DaySelect.createIntent(
            (currentProfile == null) ? null : (DayContext) currentProfile.getContext(2)
         ),
         22
      );
   }

	/**
	 * create Profile time select intent and launch TimeSelect activity
	 */
	private void launchTimeSelect() {
		// Context slot 1 is the time context and slot 2 the day context, as the casts require.
		// Request code 23 marks this result.
		Intent it = TimeSelect.createIntent(currentProfile == null ? null :
			(TimeContext) currentProfile.getContext(1));
		VarNameUtil.attachVariables(this, data, it);
		startActivitySafely(it, 23);
	}

	/**
	 * run: import file
    * @param et the type of entity to import
	 */
	void runSelectFile(final EntityType et)
		{ runWithPermission(() -> selectFileForType(et)); }

	/**
	 * import file dialog and action
    * @param et the type of entity to import
	 */
	private void selectFileForType(EntityType et)
   {
		File startDir;
		int res;
		String ext;

		// A null type means a whole project. Each type has its own export directory, file suffix
		// and dialog title.
		if (et == null) { // project
			startDir = Project.getExportDir();
			ext = ".prj.xml";
			res = R.string.dt_project_file_select;

		} else if (et == EntityType.Scene) { // scene
			startDir = Scene.getExportDir();
			ext = ".scn.xml";
			res = R.string.dt_scene_file_select;

		} else if (et == EntityType.Profile) { // profile
			startDir = Profile.getExportDir();
			ext = ".prf.xml";
			res = R.string.dt_profile_file_select;

		} else { // task
			startDir = Task.getTasksDir();
			ext = ".tsk.xml";
			res = R.string.dt_task_file_select;
		}

		// The directory is created so the file picker has a real starting folder. The result of
		// mkdirs is not checked.
		if (! startDir.isDirectory()) {
			startDir.mkdirs();
		}

		// launch file select with options
		startActivitySafely(
			FileSelect.createIntent(
        ResourceUtil.getString(this, res, new Object[0]),
        startDir.toString(), FileSelect.Mode.File, ext, false, false
      ),
			24
		);
	}

	/** import file and pass to matching accessor
    * @param et the type of entity to pass the file to
    * @param fn the filename as a String
    */
	private void handleSelectedFile(EntityType et, String fn) {
		File f = new File(fn);
		if (f.isFile()) {
			if (et == null) { // project
				importProfileFile(f);
			} else {
				switch (et) {
				case Profile: importProfile(f); break;
				case Task:    importTask(f); break;
				case Scene:   importScene(f); break;
				default: break;
				}
				// Importing a single entity also refreshes the variable tab. A project import does
				// not refresh here.
				refreshTabs(new EntityType[]{EntityType.Variable});
			}
		} else {
			Storage.showWarning(this, R.string.f_select_file, new Object[0]);
		}
	}

	/**
	 * The handler's what 0 means the gate was passed. On failure, a finishing start exits with
	 * reason "lockfail". Actions 13 and 14 only reset the UI; every other action is dropped.
	 */
	private void runWhenUnlocked(final boolean finish,
		final int action, final Object[] args) {
		ServiceGate.createDialog(this, new Handler() {
			@Override public void handleMessage(Message msg) {
				if (msg.what == 0) {
					handleLockResult(finish, action, args);

				} else if (finish) {
					requestExit(false, "lockfail");

				} else if (action == 13 || action == 14) {
					resetUiState();
				}
			}
		}).show(this);
	}

	private void setRootVisible(boolean vis) {
		findViewById(R.id.root_layout).setVisibility(vis ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Each action expects its own args layout. Actions 3 and 7 take View, Integer, Integer,
	 * Boolean. Action 5 takes two Integers. Actions 8 to 11 take one Integer. A different layout
	 * throws a ClassCastException or ArrayIndexOutOfBoundsException here.
	 */
	public void handleLockResult(boolean finish, int action, Object[] args)
		{
		refreshProjectTabContent();

		// When finish is set, the root layout becomes visible only after unlocking.
		if (finish) {
			setRootVisible(true);

			// Startup dialogs are skipped when the activity was entered with the "disclaimer" tag.
			// Whether prefs2 holds "dscl" is passed as the first flag.
			if (! entryTag.equals("disclaimer")) {
				showStartupDialogs(prefs2.contains("dscl"),
					false);
			}

		} else { // something that requires unlocking
			switch (action) {
			case 0: // unlock
				Storage.showMessage(this, R.string.f_unlock_code_passed, new Object[0]);
				break;
			case 1: // settings
				openSettings();
				break;
			case 2: // clear data
				confirmClearData();
				break;
			case 3:
				onProfileContextClick((View)args[0],
					((Integer)args[1]).intValue(),
					((Integer)args[2]).intValue(),
					((Boolean)args[3]).booleanValue());
				break;
			case 4: // toggle tasker
				toggleMonitorService();
				if (TipUtil.showTip(this, R.string.tip_toggle_tasker)) {
					invalidateOptionsMenu();
				}
				break;
  			case 5: // list click
				onProfileCommand(currentListView(),
					((Integer)args[0]).intValue(),
					((Integer)args[1]).intValue());
				break;
			case 7:
				onProfileTaskClick((View)args[0],
					((Integer)args[1]).intValue(),
					((Integer)args[2]).intValue(),
					((Boolean)args[3]).booleanValue());
				break;
			case 8: // scene selected
				onSceneItemClick(((Integer)args[0]).intValue());
				break;
			case 9: // task selected
				onTaskItemClick(((Integer)args[0]).intValue());
				break;
			case 10: // project tab selected
				onProjectTabClick(((Integer)args[0]).intValue());
				break;
			case 11:
				showProjectContextMenu(((Integer)args[0]).intValue());
				break;
			case 12: // run
				openRunAction();
				break;
			case 15:
				break;
			case 17: // restore
				runBackupList();
				break;
			case 18:
				postFileSelect(29);
				break;
			case 19:
				helper.subscribe(GenericActionBackupToGoogleDriveWhenConnectedAndCharging.restoreFromGoogleDrive(this), this::restoreBackupResult);
				break;
			// Any action not listed here, including 13 and 14, only logs a warning.
			default:
				Log.warn("T", "unknown lock action " + action);
				break;
			}
		}
	}

	/**
	 * Every element must be a Task, or the cast throws. An empty list gives an empty array.
	 */
	private int[] taskIdsOf(List<Object> tl)
		{
		int[] ids = new int[tl.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Task)tl.get(i)).getId();
		}
		return ids;
	}

	/**
	 * Every element must be a Profile, or the cast throws. An empty list gives an empty array.
	 */
	private int[] profileIdsOf(List<Object> tl)
		{
		int[] ids = new int[tl.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Profile)tl.get(i)).getId();
		}
		return ids;
	}

	/**
	 * Without multi-select, the item deleted is the one at lastClickedPos. With multi-select, all
	 * selected items of that tab are deleted.
	 */
	private void handleDropOnBin() {
		switch (currentTabType()) {
		case Profile:
			if (! profileAdapter.isMultiSelect()) {
				Profile p = (Profile) profileAdapter.getItem(lastClickedPos);
				if (p != null) {
					deleteProfilesWithConfirm(new int[]{p.getId()});
				}
			} else {
				deleteProfilesWithConfirm(profileIdsOf(profileAdapter.getCheckedItems()));
			}
			break;

		case Task:
			if (! taskAdapter.isMultiSelect()) {
				Task m = (Task) taskAdapter.getItem(lastClickedPos);
				if (m != null) {
					deleteProfilesChecked(new int[] { m.getId() });
				} else {
					Log.error("T", "handleDropOnBin: no task at position " + lastClickedPos);
				}
			} else {
				deleteProfilesChecked(taskIdsOf(taskAdapter.getCheckedItems()));
			}
			break;

		case Scene:
			if (! sceneAdapter.isMultiSelect()) {
				Scene s = (Scene) sceneAdapter.getItem(lastClickedPos);
				deleteScenesWithConfirm(new String[] { s.getName() });
			} else {
				deleteScenesWithConfirm(
						sceneNamesOf(sceneAdapter.getCheckedItems()));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Every element must be a Scene, or the cast throws.
	 */
	private String[] sceneNamesOf(List<Object> l)
   {
		String[] ids = new String[l.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Scene) l.get(i)).getName();
		}
		return ids;
	}

	/** initialize drag and drop for the lists
    * @param et the entity type in the list
	 * @param lv the listview for the drag target
	 */
	private void setupListDragListener(final EntityType et, final ListView lv) {
		if (DragHelper.isSupported(this)) {
			lv.setOnDragListener(new View.OnDragListener() {
				@Override public boolean onDrag(View v, DragEvent event) {
					// While the drag helper is busy, every drag event is refused. Any exception
					// thrown while handling is logged and also refuses the event.
					if (dragHelper.isBusy()) {
						return false;
					}
					try {
						return handleListDrag(et, lv, v, event);
					} catch (Exception e) {
						Log.info("T", "onDrag/list", e);
						return false;
					}
				} });
		}
	}

	/**
	 * handle a drag and drop event onto the lists
	 */
	private boolean handleListDrag(EntityType et, ListView lv, View v, DragEvent e) {

		boolean res = false;

		if (e == null) {
			Log.error("T", "handleListDrag: null event");

		} else {
			switch (e.getAction()) {
			case DragEvent.ACTION_DRAG_EXITED:
				if (dragHelper != null) {
					dragHelper.showDropMarker(lv, e.getY(), 0);
				}
				break;

			case DragEvent.ACTION_DRAG_STARTED:
				if (et == currentTabType()) {
					DragHelper.updateDropTarget(this, addButton, false, "main: list started");
				}
				// Returning true for ACTION_DRAG_STARTED is what makes Android deliver the later
				// location, drop and end events of this drag to the list.
				res = true;
				break;

			// Drag state and UI state are reset on every drag end, whether or not the item was
			// dropped here.
			case DragEvent.ACTION_DRAG_ENDED:
				clearDragState();
				resetUiState();
				break;

			case DragEvent.ACTION_DRAG_LOCATION:
				if (dragHelper != null && isSelectedItemUser()) {
					// The drop marker moves only while the pointer is over a list row (-1 means
					// none) and the selected item belongs to the user.
					if (DragHelper.rowAt(lv, (int) e.getX(), (int) e.getY()) != -1) {
						int pos = dragHelper.positionAt(lv, e.getY());
						dragHelper.showDropMarker(lv, e.getY(), pos);
					}
				}
				break;

			case DragEvent.ACTION_DROP:
				res = handleDropOnList(lv, e.getX(), e.getY());
				break;

			default:
				break;
			}
		}

		return res;
	}

	/**
	 * initialize drag and drop for project selector
	 */
	private void setupProjectTabDrag()
   {
		RelativeLayout root = rootLayout2;
		if (root == null) {
			logError(this, "setProjectTabDragListener projectTabHost null");
			return;
		}

    	root.setOnDragListener((v, e) -> onProjectDrag(v, e));
   }

	private boolean onProjectDrag(View v, DragEvent e)
      { try {
    		return handleProjectDrag(v, e);
    	} catch (Exception x) {
    		Log.info("T", "onDrag/project", x);
    		return false;
    	} }

	/** handle drag and drop for project list
    * @param v the view receiving the drag event
    * @param e the drag event
    */
	private boolean handleProjectDrag(View v, DragEvent e) {
		boolean res = false;

		if (projectTabs != null && e != null) {
			switch (e.getAction()) {
			// The project tab root must accept ACTION_DRAG_STARTED, or it never receives the drop.
			case DragEvent.ACTION_DRAG_STARTED: res = true; break;
			case DragEvent.ACTION_DRAG_LOCATION:
				int lp = projectTabs.tabAt((int) e.getX(), (int) e.getY());
				projectTabs.highlightTab(lp);

				// follow pointer
				dragHelper.followPointer(v);
				break;
			case DragEvent.ACTION_DRAG_EXITED: projectTabs.clearHighlight(); break;
			case DragEvent.ACTION_DROP: res = handleDropOnProject(e.getX(), e.getY()); break;
			}
		}

		return res;
	}

	private boolean handleDropOnProject(float rp, float y) {
		// true tells the drag source the drop was handled. A drop on the already selected project
		// tab changes nothing but still returns true. Only a drop outside any tab returns false.
		boolean res = true; // indicate to drag-source that event is processed
		int lp = projectTabs.tabAt((int) rp, (int) y);
		if (lp != -1) {

			if (lp != getCurrentTab()) {
				int pindex = currentProjectIndex();
				int target = projectIndexForTab(lp);

				switch (currentTabType()) {

				case Profile:
					// A single move removes the profile from the current project and then adds it
					// to the target. Keep that order so it is never in both projects.
					if (! hasMultipleSelection()) { // profile
						Profile p = (Profile) profileAdapter.getItem(lastClickedPos);
						int id1 = p.getId();
						data.removeProfileFromProject(pindex, id1);
						data.addProfileToProject(id1, target);
					} else {
						moveProfilesToScene(pindex, target);
					}
					refreshTabsSaving(false, new EntityType[]{EntityType.Profile});
					break;

				case Task:
					if (! hasMultipleSelection()) { // task
						Task m = (Task) taskAdapter.getItem(lastClickedPos);
						if (m != null) {
							int id2 = m.getId();
							data.removeTaskFromProject(pindex, id2);
							data.addTaskToProject(id2, target);
						} else {
							Log.error("T", "handleDropOnProject: no task at position " + lastClickedPos);
						}
					} else {
						moveTasksToScene(pindex, target);
					}
					refreshTabsSaving(false, new EntityType[]{EntityType.Profile, EntityType.Task});
					break;

				case Scene: {
					int moved;
					boolean other;
					if (! hasMultipleSelection()) { // scene
						Scene s = (Scene) sceneAdapter.getItem(lastClickedPos);
						String sname = s.getName();
						// Builtin scenes are never refiled. Only a notice is shown, and the scene
						// tab is refreshed only when something actually moved.
						if (Layouts.isBuiltinSceneName(sname)) {
							moved = 0;
							other = true;
						} else {
							data.removeSceneFromProject(pindex, sname);
							data.addSceneToProject(sname, target);
							moved = 1;
							other = false;
						}
					} else {
						moved = moveScenesToGroup(pindex, target);
						other = false;
					}

					if (moved > 0) {
						refreshTabsSaving(false, new EntityType[]{EntityType.Scene});
					}

					if (other) {
						Storage.showNotice(this, R.string.f_cant_refile_builtin_scenes, new Object[0]);
					}
					break;
				}

              default:
                  break;
				}

				// The variable tab is refreshed after any drop onto another project tab, whatever
				// type was moved.
				refreshTabsSaving(false, new EntityType[]{EntityType.Variable});
			}

		} else {
			res = false;
		}

		return res;
	}

	/**
	 * This keeps the stored position and the drag helper's selection the same. The state argument
	 * is not used.
	 */
	private void setLastClickedPos(int pos, String state) {
		lastClickedPos = pos;
		dragHelper.setSelectedPosition(pos);
	}

	private void showSceneImportPopup(View v, final Scene s)
	{
		final NameDialog d = new NameDialog(this, s.getName());

		d.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override public void onDismiss()
			{
				if (! d.isCancelled()) {
					String name = d.getText();
					if (! TextUtils.isEmpty(name)) {
						// An existing scene name is rejected with a warning. Otherwise a copy gets
						// the new name, is bound to data and is added to the current project.
						if (data.hasScene(name)) {
							Storage.showWarning(Main.this, R.string.f_scene_import_name_exists, new Object[]{name});
						} else {
							Scene s2 = s.copy();
							s2.setName(name);
							s2.setData(data);
							data.addScene(s2, currentProjectIndex());
							refreshTabs(new EntityType[]{EntityType.Scene});
							scrollToScene(s2.getName());
						}
					}
				}
				resetUiState();
			}
		});
		d.show(resolveAnchorView(v, true), true);
	}

	private void showMacroNamePopup(View v, final Task m) {
		final NameDialog d = new NameDialog(this, m.hasName() ? m.getName() : null);

		d.setOnDismissListener(() -> applyMacroName(d, m) );

		d.show(resolveAnchorView(v, true), true);
	}

	private void applyMacroName(NameDialog d, Task m)
			{
				if (! d.isCancelled()) {
			String name = d.getText();
			if (! TextUtils.isEmpty(name)) {
				if (data.hasTask(name)) {
					Storage.showWarning(Main.this, R.string.macroedit_warn_macro_already_exists, new Object[0]);
				} else {
					Task m2 = m.copy();
					// The copy's id is reset to -1 before adding. Scrolling reads the id only
					// after addTask.
					m2.setId(-1);
					m2.setName(name);
					data.addTask(m2, currentProjectIndex());
					refreshTabs(new EntityType[]{EntityType.Task});
					scrollToTask(m2.getId());
				}
			}
		}
		resetUiState();
	}

	private void showItemRenamePopup(final View v, final ListItem item, final boolean right, final int listPos) {
		final NameDialog d = new NameDialog(this, item.hasName() ? item.getName() : null);

		d.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override public void onDismiss()
			{
				if (! d.isCancelled()) {
					// Nothing happens unless the popup was confirmed and the text differs from the
					// original.
					if (d.isChanged()) {
						boolean doRefresh = false, savingTab = false,
							doLoop = false;
						String name = d.getText();

						switch (item.getType()) {
						case Profile: // just change the profile's name
							item.setName(name);
							doRefresh = true;
							break;

						case Task: // check name and propagate change
							if (validateNewName(name,
								data.hasTask(name),
								EntityType.Task))
							{
								Task m = (Task) item;
								boolean hasName = m.hasName();
								// An unnamed task is looked up through the current profile, so
								// currentProfile must not be null in that case. A named task
								// passes -1.
								int prof = hasName ? -1 :currentProfile.getId();

								if (hasName) {
									// Settings that refer to the task are only updated when it
									// already had a name.
									Settings.replaceTaskName(Main.this, m.getName(), name);
								}

								int cnt;
								if ((cnt = data.renameTask(m, name, prof)) > 0) {
									Storage.showMessage(Main.this, R.string.f_changed_referring_task_actions,
										new Object[]{cnt});
								}

								refreshTabs(new EntityType[]{EntityType.Profile});
								doRefresh = savingTab = true;
							} else {
								doLoop = true;
							}
							break;

						case Scene:
							if (validateNewName(name,
								data.hasScene(name),
								EntityType.Scene))
							{
								data.renameScene((Scene) item, name);
								doRefresh = true;
							} else {
								doLoop = true;
							}
							break;

						case Variable: // check validity
							if (VarNameUtil.isValidName(name)) {
								// The old value is read before the old variable is deleted, then
								// stored under the new name.
								String oldValue = VarNameUtil.getValue(Main.this, item.getName());
								VarNameUtil.deleteVariable(Main.this, item.getName());
								VarNameUtil.setValue(Main.this, name, oldValue, "varRename");
								notifyExecuteService();
								doRefresh = true;

							} else {
								// An invalid variable name only warns. It neither reopens the
								// popup nor resets the UI.
								Storage.showWarning(Main.this, R.string.err_bad_variable_name, new Object[]{name});
							}
							break;

						default: break;
						}

						if (doRefresh) {
							data.markEdited(item);
							refreshTabsSaving(! savingTab, new EntityType[]{item.getType()});
							resetUiState();

						} else if (doLoop) {
							showItemRenamePopup(v, item, right, listPos);
						}
					}
				}
			}
		});

		// A listPos of -1 means the popup is not tied to a list row.
		if (listPos != -1) {
			d.attachList(currentListView(), listPos);
		}

		d.show(resolveAnchorView(v, right), right);
	}

	private void showTabContent() {
		View parent = entityTabs.getTabView(getSelectedEntityTab());

		switch (currentTabType()) {
		case Profile:
			// A new profile starts with no pending name and no current profile. The "apn"
			// preference chooses the name popup over the menu.
			pendingName = null; currentProfile = null;

			if (prefs.getBoolean("apn", false)) {
				showEntityPopup(EntityType.Profile, parent, -1, null);
			} else {
				showModeMenu(parent);
			}
			break;

		case Task:
			// A new task clears the current profile and sets curPosition to 2.
			currentProfile = null; curPosition = 2;
			showEntityPopup(EntityType.Task, parent, -1, null);
			break;

		case Scene:
			showEntityPopup(EntityType.Scene, parent, -1, null);
			break;

		case Variable:
			showEntityPopup(EntityType.Variable, parent, -1, null);
			break;

		default: break;
		}
	}

	private void showEntityPopup(EntityType et, View b, int pos, String onlyV)
		{ showNewEntityNamePopup(et, b, pos, onlyV, 0); }

   private void showNewEntityNamePopup(ListItem.EntityType type, View view, int position, String name, int inputFlags) {
      String defaultText;
      int titleRes;
      int optionalRes;
      switch (type) {
         case Profile:
            defaultText = null;
            titleRes = R.string.dialog_title_new_profile;
            optionalRes = R.string.word_optional;
            break;
         case Task:
            // With a current profile, the task name is marked optional, matching the empty-name
            // path in the dismiss handler.
            if (this.currentProfile != null) {
               defaultText = null;
               titleRes = R.string.dt_new_task;
               optionalRes = R.string.word_optional;
               break;
            }
            defaultText = null;
            titleRes = R.string.dt_new_task;
            optionalRes = -1;
            break;
         case Scene:
            defaultText = null;
            titleRes = R.string.dt_new_scene;
            optionalRes = -1;
            break;
         case Variable:
            defaultText = "%";
            titleRes = R.string.dt_new_variable_name;
            optionalRes = -1;
            break;
         default:
            defaultText = null;
            titleRes = -1;
            optionalRes = -1;
            break;
      }

      String text = name != null ? name : defaultText;
      NameDialog dialog = new NameDialog(this, null);
      dialog.setInputFlags(inputFlags);
      // A position of -1 means the dialog is not tied to a list row. Otherwise the list must
      // exist, or nothing is shown.
      if (position != -1) {
         ListView listView = this.getCurrentListView();
         if (listView == null) {
            reportError(this, "showNewEntityNamePopup lv null");
            return;
         }
         dialog.attachList(listView, position);
      }

      if (type == ListItem.EntityType.Variable) {
         dialog.selectAll();
      }

      dialog.setOnDismissListener(d -> this.onNewEntityNameDismissed(type, view, position, name, d)).setText(text).setTitle(titleRes).setOptionalRes(optionalRes).show(view, this.addButton, true);
   }

   private void onNewEntityNameDismissed(ListItem.EntityType type, View view, int position, String name, NameDialog dialog) {
      if (dialog.isDeleteRequested()) {
         // A task name was cancelled for a profile that has no task yet: offer to delete the profile
         if (type == ListItem.EntityType.Task && this.currentProfile != null && this.currentProfile.getState() == 0) {
            ConfirmDialog.show(this, new Handler() {
               @Override
               public void handleMessage(Message message) {
                  // A what of 0 means the user confirmed deleting the profile. Any other answer
                  // reopens the name prompt.
                  if (message.what == 0) {
                     Main.this.deleteProfiles2(new int[]{Main.this.currentProfile.getProfileId()});
                  } else {
                     Main.this.showEntityPopup(type, view, position, name);
                  }
               }
            }, ResUtils.getString(this, R.string.dc_delete_unfinished_profile, new Object[0]));
         }
      } else if (dialog.isConfirmed()) {
         String text = dialog.getText();
         // Any branch that leaves retry true reopens the dialog with the text the user typed.
         boolean retry = true;
         switch (type) {
            case Profile:
               // The name is held until a mode is picked from the menu shown next.
               this.pendingName = text;
               this.showModeMenu(view);
               retry = false;
               break;
            case Task:
               // An empty name is accepted only when a profile is current; the editor then opens
               // with no name. Without a profile, an empty name goes through normal validation.
               if (TextUtils.isEmpty(text) && this.currentProfile != null) {
                  this.openMacroEditor(this.currentProfile, this.curPosition, -1, null);
                  retry = false;
                  break;
               }
               if (this.validateNewName(text, this.data.hasTask(text), ListItem.EntityType.Task)) {
                  if (this.currentProfile == null) {
                     this.openMacroEdit(-1, -1, text, -1);
                     retry = false;
                     break;
                  }
                  this.openMacroEditor(this.currentProfile, this.curPosition, -1, text);
                  retry = false;
               }
               break;
            case Scene:
               if (this.validateNewName(text, this.data.hasScene(text), ListItem.EntityType.Scene)) {
                  this.startSceneEdit(text, null, -1);
                  retry = false;
               }
               break;
            case Variable:
               // Checks run in order: syntax, then not local, then not builtin. Only the first
               // failure is reported.
               if (!VarNameUtil.isValidVarName(text)) {
                  UiUtils.showError(this, R.string.err_bad_variable_name, new Object[]{text});
                  break;
               }
               if (VarNameUtil.isLocal(text)) {
                  UiUtils.showMessage(this, R.string.f_no_local_vars,
                          new Object[]{ResUtils.getString(this, R.string.word_error, new Object[0])});
                  break;
               }
               if (VarNameUtil.isBuiltIn(text)) {
                  UiUtils.showError(this, R.string.seedit_err_builtin_var, new Object[0]);
                  break;
               }
               // A new variable is created with an empty value.
               VarNameUtil.setValue(this, text, "", "newvar");
               this.refreshTabs(new ListItem.EntityType[]{type});
               retry = false;
               break;
            default:
               retry = false;
               break;
         }

         if (retry) {
            this.showEntityPopup(type, view, position, text);
         }
      }
   }

   private void showProfileRenamePopup(Profile profile, ProfileContext context, View anchor) {
      NameDialog dialog = new NameDialog(this, context.hasName() ? context.getName() : null);
      int position = this.profileAdapter.positionOf(profile.getProfileId());
      // The custom title is applied only when the setting is enabled. Otherwise the dialog keeps
      // its default.
      if (this.isSettingEnabled()) {
         dialog.setTitle(R.string.dialog_title_context_name);
      }

      dialog.attachList(this.getCurrentListView(), position);
      dialog.setOnDismissListener(new NameDialog.DismissListener() {
         @Override
         public void onDismiss(NameDialog nameDialog) {
            // A profile without a state yet is still being created
            boolean unfinished = profile.getState() == 0;
            if (nameDialog.isDeleteRequested()) {
               if (unfinished) {
                  Main.this.deleteProfiles2(new int[]{profile.getProfileId()});
               }
            } else if (nameDialog.isConfirmed()) {
               String text = nameDialog.getText();
               if (TextUtils.isEmpty(text)) {
                  // A profile that is still unfinished cannot be left unnamed, so the dialog is
                  // reopened. A finished profile just has its name cleared.
                  if (unfinished) {
                     UiUtils.showMessage(Main.this, R.string.f_need_name, new Object[0]);
                     Main.this.showProfileRenamePopup(profile, context, anchor);
                  } else {
                     context.setName(null);
                     Main.this.data.markEdited((ListItem) profile);
                     Main.this.refreshTabs(new ListItem.EntityType[]{ListItem.EntityType.Profile});
                  }
               } else if (Main.this.data.nameExists(text, context.isGlobal())) {
                  UiUtils.showError(Main.this, R.string.warn_context_already_exists, new Object[0]);
                  Main.this.showProfileRenamePopup(profile, context, anchor);
               } else {
                  context.setName(text);
                  Main.this.data.markEdited((ListItem) profile);
                  Main.this.refreshTabs(new ListItem.EntityType[]{ListItem.EntityType.Profile});
                  // Only a newly created profile plays the add animation once it is named.
                  if (unfinished) {
                     Main.this.showProfileAddAnimation(profile, false);
                  }
               }
            }
         }
      }).show(this.resolveAnchorView(anchor, true), this.rootLayout, false);
   }

   private void showTaskRenamePopup(int tabIndex) {
      // The tab index is mapped through echoIndex before looking up the name, so tab order and
      // data order may differ.
      int index = this.echoIndex(tabIndex);
      NameDialog dialog = new NameDialog(this, this.data.getProject(index).getName());
      dialog.setOnDismissListener(new NameDialog.DismissListener() {
         @Override
         public void onDismiss(NameDialog nameDialog) {
            if (!nameDialog.isDeleteRequested() && nameDialog.isConfirmed()) {
               String text = nameDialog.getText();
               if (Main.this.validateNewName(text, Main.this.data.hasProjectNamed(text), (ListItem.EntityType) null)) {
                  Main.this.data.renameProject(index, text);
                  Main.this.refreshProjectTabContent();
                  Main.this.refreshViews();
               }
            }
         }
      });
      boolean onePlus = this.isOnePlusDevice();
      // On the OnePlus custom ROM case, the dialog anchors to the tab host, not to the tapped tab.
      dialog.show(this.resolveAnchorView(onePlus ? this.entityTabHost : this.projectTabs.getTabView(tabIndex), onePlus), false);
   }

   private boolean isOnePlusDevice() {
      // Requires both a custom ROM and a brand string of exactly "OnePlus".
      return UiUtils.isCustomRom() && "OnePlus".equals(Build.BRAND);
   }

   private void showVariableRenamePopup(Variable item, View view, ListView listView, int position) {
      // This dialog edits the variable's description, not its name. The name passed to addVariable
      // is unchanged.
      NameDialog dialog = new NameDialog(this, VarNameUtil.getValue(this, item.getName()));
      dialog.setOnDismissListener(new NameDialog.DismissListener() {
         @Override
         public void onDismiss(NameDialog nameDialog) {
            if (!nameDialog.isDeleteRequested() && nameDialog.isConfirmed()) {
               VarNameUtil.setValue(Main.this, item.getName(), nameDialog.getText(), "showVV");
               Main.this.refreshTabs(new ListItem.EntityType[]{ListItem.EntityType.Variable});
               Main.this.notifyExecuteService();
            }
         }
      }).setMaxLength(15).attachList(listView, position);
      dialog.show(this.resolveAnchorView(view, true), false);
   }

   /**
    * Returns the first non-null of the given view and a fallback chosen by preferTabs. With
    * preferTabs and no tab host, this can still be null when there is no current list view.
    */
   private View resolveAnchorView(View view, boolean preferTabs) {
      if (view == null) {
         if (preferTabs) {
            view = this.entityTabHost;
         } else {
            view = this.addButton;
         }
      }

      if (view == null) {
         if (preferTabs) {
            view = this.getCurrentListView();
         } else {
            view = this.addButton;
         }
      }

      return view;
   }

   private void showExportMenu(View view, List<Object> items) {
      boolean showLinks = true;
      ListPopup menu = new ListPopup(this, this.resolveAnchorView(view, true));
      // The entity type comes from the first item only. Items must therefore be non-empty and all
      // of one type.
      ListItem.EntityType type = ((ListItem) items.get(0)).getEntityType();
      boolean single = items.size() == 1;
      // Scenes never get the link or URI export entries.
      if (type == ListItem.EntityType.Scene) {
         showLinks = false;
      }

      if (showLinks) {
         menu.addItem(ExportMode.ToLink.ordinal(), R.string.ml_export_to_url, R.attr.iconUrl, ListPopup.PopupGravity.Top);
      }

      // Export as app is offered only for a single task.
      if (type == ListItem.EntityType.Task && single) {
         menu.addItem(ExportMode.AsApp.ordinal(), R.string.ml_export_as_app, R.attr.iconContextApp, ListPopup.PopupGravity.Bottom);
      }

      menu.addItem(ExportMode.DescrToClip.ordinal(), R.string.ml_export_descr_to_clipboard, R.attr.iconClipboard, ListPopup.PopupGravity.Bottom);
      menu.addItem(ExportMode.DescrToEmail.ordinal(), R.string.ml_export_descr_in_email, R.attr.iconEmail, ListPopup.PopupGravity.Bottom);
      menu.addItem(ExportMode.XmlToEmail.ordinal(), R.string.ml_export_xml_in_email, R.attr.iconEmail, ListPopup.PopupGravity.Bottom);
      menu.addItem(ExportMode.XmlToClip.ordinal(), R.string.ml_export_xml_to_clipboard, R.attr.iconClipboard, ListPopup.PopupGravity.Bottom);
      menu.addItem(ExportMode.XmlToSD.ordinal(), R.string.ml_export_xml_to_sd, R.attr.iconSD, ListPopup.PopupGravity.Bottom);
      if (showLinks) {
         menu.addItem(ExportMode.ToUri.ordinal(), R.string.ml_export_to_uri, R.attr.iconUrl, ListPopup.PopupGravity.Bottom);
      }

      menu.setOnDismissListener(popup -> this.onExportItemSelected(type, items, popup));

      // A failure to show the menu is reported and logged instead of propagating.
      try {
         menu.show();
      } catch (Exception e) {
         Storage.showMessage(this, "showing export menu", new Object[0]);
         AppLog.error("T", "error showing export menu", e);
      }
   }

   private void onExportItemSelected(ListItem.EntityType type, List items, ListPopup menu) {
      // Dismissing without a choice only shows a tip, and only for profiles when app export is
      // allowed.
      if (menu.wasCancelled()) {
         if (type == ListItem.EntityType.Profile && FactoryHelper.isInstalled(this)) {
            TipToaster.showTip(this, R.string.tip_profile_export_as_app);
         }
      } else {
         // Menu ids were added as ExportMode ordinals, so this indexing depends on
         // getSelectedIndex returning that id. Every menu.add must keep passing an ordinal.
         ExportMode mode = ExportMode.values()[menu.getSelectedId()];
         switch (type) {
            case Profile:
               this.exportProfiles(items, mode);
               break;
            case Task:
               this.exportTasks(items, mode);
               break;
            case Scene:
               this.exportScenes(items, mode);
               break;
            default:
               break;
         }
      }
   }

   private boolean handleDropOnList(ListView listView, float x, float y) {
      // Only a user-selected item is handled here. Otherwise false is returned so the caller can
      // treat the drop itself, though the views are still refreshed.
      boolean dragging = this.isSelectedItemUser();
      boolean handled = true;
      if (dragging) {
         int child = DragHelper.rowAt(listView, (int) x, (int) y);
         int target;
         // A drop outside any row counts as a drop onto the last position. With an empty list this
         // gives -1.
         if (child == -1) {
            target = listView.getCount() - 1;
         } else {
            // getPositionAt counts only visible rows, so the first visible position is added back.
            // For example, with first visible 10 and child 2, the target is adapter position 12.
            target = listView.getFirstVisiblePosition() + child;
         }

         // Dropping an item back on its own row moves nothing, but the tab is still refreshed
         // below.
         if (target != this.lastClickedPos) {
            if (!this.hasMultipleSelection()) {
               switch (this.currentTabType()) {
                  case Profile:
                     this.data.moveProfile(((Profile) this.profileAdapter.getItem(this.lastClickedPos)).getProfileId(), this.currentProjectIndex(), target);
                     break;
                  case Task: {
                     Task task = (Task) this.taskAdapter.getItem(this.lastClickedPos);
                     if (task == null) {
                        AppLog.debug("T", "handleDropOnList: no task at pos " + this.lastClickedPos);
                        break;
                     }
                     this.data.moveTask(task.getId(), this.currentProjectIndex(), target);
                     break;
                  }
                  case Scene:
                     this.data.moveScene(((Scene) this.sceneAdapter.getItem(this.lastClickedPos)).getName(), this.currentProjectIndex(), target);
                     break;
                  default:
                     break;
               }
            } else {
               this.moveSelectedItems(this.currentTabType(), target);
            }
         }

         // Refreshes without saving, whether or not anything moved.
         this.refreshTabsSaving(false, new ListItem.EntityType[]{this.currentTabType()});
      } else {
         handled = false;
      }

      this.refreshViews();
      return handled;
   }

   private void moveSelectedItems(ListItem.EntityType type, int target) {
      MultiChoiceAdapter adapter = (MultiChoiceAdapter) this.getListForType(type).getAdapter();
      List<Integer> positions = adapter.getCheckedPositions();

      // Walk backwards so earlier positions stay valid while items move
      for (int i = positions.size() - 1; i >= 0; i--) {
         int position = positions.get(i).intValue();
         switch (type) {
            case Profile:
               this.data.moveProfile(((Profile) adapter.getItem(position)).getProfileId(), this.currentProjectIndex(), target);
               break;
            case Task:
               this.data.moveTask(((Task) adapter.getItem(position)).getId(), this.currentProjectIndex(), target);
               break;
            case Scene:
               this.data.moveScene(((Scene) this.sceneAdapter.getItem(position)).getName(), this.currentProjectIndex(), target);
               break;
            default:
               break;
         }

         // Each moved item that sat above the target frees one slot before it, so the target drops
         // by one. For example, with checked positions 1 and 3 and target 5, item 3 goes to 5, the
         // target becomes 4, and item 1 then goes to 4.
         if (position < target) {
            target--;
         }
      }
   }

   private int moveTasksToScene(int from, int to) {
      int count = 0;
      for (Task task : (List<Task>) (List) this.taskAdapter.getCheckedItems()) {
         int id = task.getId();
         this.data.removeTaskFromProject(from, id);
         this.data.addTaskToProject(id, to);
         count++;
      }

      return count;
   }

   private int moveProfilesToScene(int from, int to) {
      int count = 0;
      for (Profile profile : (List<Profile>) (List) this.profileAdapter.getCheckedItems()) {
         int id = profile.getProfileId();
         this.data.removeProfileFromProject(from, id);
         this.data.addProfileToProject(id, to);
         count++;
      }

      return count;
   }

   private int moveScenesToGroup(int from, int to) {
      boolean skippedBuiltin = false;
      int count = 0;
      for (Scene scene : (List<Scene>) (List) this.sceneAdapter.getCheckedItems()) {
         String name = scene.getName();
         // Builtin scenes are skipped and not counted. One warning covers all of them.
         if (Layouts.isBuiltinSceneName(name)) {
            skippedBuiltin = true;
            continue;
         }
         this.data.removeSceneFromProject(from, name);
         this.data.addSceneToProject(name, to);
         count++;
      }

      if (skippedBuiltin) {
         UiUtils.showWarning(this, R.string.f_cant_refile_builtin_scenes, new Object[0]);
      }

      return count;
   }

   private void setupMultiChoiceListener(ListView listView) {
      listView.setMultiChoiceModeListener(new MultiChoiceCallback(this, this.profileAdapter, this.addButton, null, null) {
         @Override
         public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            super.onCreateActionMode(mode, menu);
            return Main.this.setActionMode(mode);
         }

         @Override
         public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // If applyItemAction consumes the check change, the default selection handling is
            // bypassed.
            if (!Main.this.applyItemAction(ListItem.EntityType.Profile, position)) {
               super.onItemCheckedStateChanged(mode, position, id, checked);
            }
         }

         @Override
         public void onDestroyActionMode(ActionMode mode) {
            super.onDestroyActionMode(mode);
            Main.this.setActionMode((ActionMode) null);
         }

         @Override
         public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
               case 1: {
                  List positions = this.getAdapter().getCheckedPositions();
                  Profile first = (Profile) this.getAdapter().getItem((Integer) positions.get(0));
                  // A single enabled profile opens the new-profile dialog prefilled. Any other
                  // selection copies every checked profile.
                  if (positions.size() == 1 && first.isEnabled()) {
                     Main.this.showNewProfileDialog(listView, first, Main.this.entityTabs.getTabView(ListItem.EntityType.Profile.ordinal()), -1, first.getName());
                     mode.finish();
                     break;
                  }

                  int firstId = -1;
                  for (Integer integer : this.getAdapter().getCheckedPositions()) {
                     int position = integer;
                     Profile selected = (Profile) this.getAdapter().getItem(position);
                     Profile copy = Main.this.data.copyProfile(selected, true);
                     // Copies are marked as needing the API only when the API level is 6 or
                     // higher.
                     copy.setNeedsApi(Main.this.apiLevel() >= 6);
                     // The list scrolls to the first copy made, so firstId keeps only the first
                     // id.
                     if (firstId == -1) {
                        firstId = copy.getProfileId();
                     }
                  }

                  mode.finish();
                  Main.this.refreshTabs(new ListItem.EntityType[]{ListItem.EntityType.Profile});
                  Main.this.scrollToProfile(listView, firstId);
                  break;
               }
               case 2:
                  Main.this.deleteProfilesWithConfirm(Main.this.profileIdsOf(this.getAdapter().getCheckedItems()));
                  break;
               case 3: {
                  Iterator<Object> iterator = this.getAdapter().getCheckedItems().iterator();
                  boolean allNamed = true;
                  while (iterator.hasNext()) {
                     // Export requires every checked profile to pass isEnabled. Otherwise the
                     // need-name error is shown.
                     if (!((Profile) iterator.next()).isEnabled()) {
                        allNamed = false;
                        break;
                     }
                  }

                  if (allNamed) {
                     Main.this.showExportMenu(Main.this.findViewById(2), this.getAdapter().getCheckedItems());
                     break;
                  }

                  UiUtils.showError(Main.this, R.string.err_export_need_name, new Object[0]);
                  break;
               }
               case 4:
               case 5:
                  for (Profile profile : (List<Profile>) (List) this.getAdapter().getCheckedItems()) {
                     // Id 4 enables and id 5 disables. The task tab is refreshed too because both
                     // tabs show this state.
                     profile.setEnabled(item.getItemId() == 4);
                  }

                  Main.this.refreshTabsSaving(false, new ListItem.EntityType[]{ListItem.EntityType.Profile});
                  Main.this.refreshTabsSaving(false, new ListItem.EntityType[]{ListItem.EntityType.Task});
                  Main.this.refreshViews();
                  break;
               case 6:
               case 7:
                  for (Profile profile : (List<Profile>) (List) this.getAdapter().getCheckedItems()) {
                     if (item.getItemId() == 6) {
                        // Making a profile available also resets its priority to 0. Making it
                        // unavailable leaves the priority as it is.
                        profile.setAvailable(true);
                        profile.setPriority(0);
                        continue;
                     }
                     profile.setAvailable(false);
                  }

                  Main.this.refreshTabsSaving(false, new ListItem.EntityType[]{ListItem.EntityType.Profile});
                  Main.this.refreshViews();
                  break;
               case 8:
                  Main.this.showItemRenamePopup(Main.this.findViewById(8), Main.this.currentProfile, true, -1);
                  break;
               case 9: {
                  Intent intent = ProfileProperties.createIntent(Main.this.currentProfile);
                  Main.this.startActivitySafely(intent, 25);
                  Main.this.refreshViews();
                  break;
               }
               case 10:
                  Main.this.requestToggleTools();
                  break;
               case 11:
                  Main.this.disableProfiles(Main.this.profileIdsOf(Main.this.profileAdapter.getCheckedItems()));
                  Main.this.refreshTabsSaving(false, new ListItem.EntityType[]{ListItem.EntityType.Profile});
                  Main.this.refreshViews();
                  break;
               case 12:
                  setupListTouchListener(listView);
                  break;
               default:
                  return false;
            }

            return true;
         }

         @Override
         public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            super.prepareActionMode(mode, menu, false);
            // With an active selection, only the advanced item is added.
            if (Main.this.hasSelection()) {
               Main.this.showAdvancedMenuItem(menu, 10);
               return true;
            }

            // With nothing checked, false is returned and no items are added.
            if (this.checkedPosition != -1) {
               Profile profile = (Profile) Main.this.profileAdapter.getItem(this.checkedPosition);
               boolean restricted = Settings.isLegacyPrefs(Main.this.prefs);
               if (this.isSingleSelection()) {
                  ActionBarUtil.addActionItem(Main.this, 8, menu, R.string.ml_rename, R.attr.iconName, 1);
               }

               // On and off items are hidden only for a single selection while the sort is locked.
               if ((!this.isSingleSelection() || !restricted) && profile != null) {
                  if (!profile.isAvailable()) {
                     ActionBarUtil.addActionItem(Main.this, 6, menu, R.string.word_on, R.attr.iconUnlocked, 1);
                  }

                  if (profile.isAvailable()) {
                     ActionBarUtil.addActionItem(Main.this, 7, menu, R.string.word_off, R.attr.iconLocked, 1);
                  }
               }

               if (this.isSingleSelection() && !restricted) {
                  ActionBarUtil.addActionItem(Main.this, 9, menu, R.string.button_label_properties, R.attr.iconProperties, 1);
               }

               Main.this.showAdvancedMenuItem(menu, 10);
               if (!restricted) {
                  ActionBarUtil.addActionItem(Main.this, 1, menu, R.string.ml_clone, R.attr.iconCopy, 1);
               }

               ActionBarUtil.addActionItem(Main.this, 2, menu, R.string.ml_delete, R.attr.iconTrash, 1);
               ActionBarUtil.addActionItem(Main.this, 3, menu, R.string.ml_export, R.attr.iconExport, 1);
               if (profile != null && !profile.isEnabled() && !restricted) {
                  ActionBarUtil.addActionItem(Main.this, 4, menu, R.string.ml_enable, R.attr.iconVisible, 1);
               }

               // Sorting is offered only under user sort order, and never for a single selection
               // of the first row.
               if (Main.this.getProfileSort() == Profile.SortOrder.User && (!this.isSingleSelection() || this.checkedPosition > 0)) {
                  ActionBarUtil.addActionItem(Main.this, 11, menu, R.string.ml_set_sort, R.attr.iconSort, 1);
               }

               if (profile != null && profile.isEnabled()) {
                  ActionBarUtil.addActionItem(Main.this, 5, menu, R.string.ml_disable, R.attr.iconRemove, 1);
               }

               if (!this.getAdapter().hasSelection()) {
                  ActionBarUtil.addActionItem(Main.this, 12, menu, R.string.ml_move, R.attr.iconSelectionMode, 1);
               }

               return true;
            }

            return false;
         }
      });
   }

   private void showAdvancedMenuItem(Menu menu, int id) {
      // Shown only at user level 5, when there is more than one entity or the current list has
      // more than one row.
      if (Settings.getUserLevel((Context) this) == 5 && (this.data.getEntityCount() > 1 || this.getCurrentListView() != null && this.getCurrentListView().getCount() > 1)) {
         ActionBarUtil.addActionItem(this, id, menu, R.string.ml_entity_tools, R.attr.iconVariable, 1);
      }
   }

	/* ========================================================
	 * Helper methods for setting up the Multiple Choice modes.
	 * ======================================================== */
	
	/** While a selection is active, a checked item moves the selection to its position. */
	private boolean applyItemAction(EntityType type, int position) {
		// Returning true makes the list callbacks skip the superclass check-state handling, so the
		// tapped row is used as a move target and is not toggled.
		if (hasSelection()) {
			moveSelectedItems(type, position);
			refreshData();
			refreshTabsSaving(false, type);
			return true;
		}
		return false;
	}

	private void setupTaskListMode(final ListView listView) {
		
		listView.setMultiChoiceModeListener(new MultiChoiceCallback(
			this, taskAdapter, addButton, null, null)
		{
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				super.onCreateActionMode(mode, menu);
				prepareSelection();
				// setActionMode also disables the add button, tool buttons and search field while
				// the mode is open.
				return setActionMode(mode);
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position,
					long id, boolean checked) {
				if (!applyItemAction(EntityType.Task, position))
					super.onItemCheckedStateChanged(mode, position, id, checked);
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				super.onDestroyActionMode(mode);
				// Clearing the action mode re-enables input. Without it the add button, search
				// field and toggles would stay disabled.
				setActionMode(null);
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				super.prepareActionMode(mode, menu, false);
				
				// During a move selection only item 9 is offered, and the per-item items below are
				// skipped.
				if (hasSelection()) {
					showAdvancedMenuItem(menu, 9);
					return true;
				}
				if (checkedPosition != AdapterView.INVALID_POSITION) {
					Task task = (Task) taskAdapter.getItem(checkedPosition);
					boolean legacy = Settings.isLegacyPrefs(prefs);

					if (canEdit()) {
						ActionBarUtil.addActionItem(Main.this, 8, menu, R.string.ml_rename, R.attr.iconName, 1);
						ActionBarUtil.addActionItem(Main.this, 12, menu, R.string.ml_run, R.attr.iconTestTask, 1);
					}
					showAdvancedMenuItem(menu, 9);
					if (!legacy && canEdit())
						ActionBarUtil.addActionItem(Main.this, 1, menu, R.string.ml_set_name, R.attr.iconName, 1);
					ActionBarUtil.addActionItem(Main.this, 2, menu, R.string.ml_delete, R.attr.iconTrash, 1);
					ActionBarUtil.addActionItem(Main.this, 3, menu, R.string.ml_export, R.attr.iconExport, 1);
					if (task != null && task.isEnabled())
						ActionBarUtil.addActionItem(Main.this, 5, menu, R.string.ml_disable, R.attr.iconRemove, 1);
					else if (!legacy)
						ActionBarUtil.addActionItem(Main.this, 4, menu, R.string.ml_enable, R.attr.iconVisible, 1);
					// With user sort order, the row at position 0 gets item 10 only when editing
					// is not allowed.
					if (getProjectSortType() == Task.SortOrder.User
					&& (!canEdit() || checkedPosition > 0)) {
						ActionBarUtil.addActionItem(Main.this, 10, menu, R.string.ml_set_sort, R.attr.iconSort, 1);
					}
					if (!selection().hasSingle())
						ActionBarUtil.addActionItem(Main.this, 11, menu, R.string.ml_move, R.attr.iconSelectionMode, 1);
					// The raw double cast iterates the checked items as tasks. The licence prompt
					// is raised at most once per prepare, for the first dirty task found.
					for (Task task2: (List<Task>) (List) taskAdapter.getCheckedItems()) {
						if (task2 != null && task2.isDirty()) {
							checkLicenceAndPrompt(13, (Object[]) null);
							break;
						}
					}
					return true;
				}
				return false;
			}
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
				case 11:
					setupListTouchListener(listView); 
					return true;
				case 1: {
					Task task = (Task) selection().firstChecked();
					showMacroNamePopup(findViewById(1), task);
					return true;
				}
				case 4:
				case 5:
					// Items 4 and 5 share one branch: 4 enables every checked task and 5 disables
					// them. The Task, Profile and Scene tabs are all saved and refreshed
					// afterwards.
					for (Task task2: (List<Task>) (List) selection().checkedItems()) {
						task2.setEnabled(item.getItemId() == 4);
					}
					refreshTabsSaving(false, EntityType.Task);
					refreshTabsSaving(false, EntityType.Profile);
					refreshTabsSaving(false, EntityType.Scene);
			refreshData();
					return true;
				case 3:
					showExportMenu(findViewById(2), selection().checkedItems());
					return true;
				
				case 9:
					requestToggleTools();
					return true;
				case 2:
					deleteProfilesChecked(taskIdsOf(taskAdapter.getCheckedItems()));
					return true;
				case 10:
					enableProfiles(taskIdsOf(taskAdapter.getCheckedItems()));
					refreshTabsSaving(false, EntityType.Task);
			refreshData();
					return true;

				case 8: {
					Task task = (Task) selection().firstChecked();
					showItemRenamePopup(findViewById(8), task, true, -1);
					// break falls through to the final return true, which is the same result as
					// returning directly.
					break;
				}
				case 12: {
					Task task = (Task) selection().firstChecked();
					task.setPriority(100);
					ExecuteService.runTask(Main.this, task);
					refreshViews();
					break;
				}
				default:
					return false;
				}
				return true;
			}
		});
	}

	private void setupSceneListMode(final ListView listView) {
		listView.setMultiChoiceModeListener(new MultiChoiceCallback(
			this, sceneAdapter, addButton, null, null)
		{

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position,
					long id, boolean checked) {
				if (!applyItemAction(EntityType.Scene, position))
					super.onItemCheckedStateChanged(mode, position, id, checked);
			}
			
			/* ====== Logic handlers ====== */

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				super.onCreateActionMode(mode, menu);
				prepareSelection();
				return setActionMode(mode);
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				super.onDestroyActionMode(mode);
				setActionMode(null);
			}
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				super.prepareActionMode(mode, menu, false);
				if (hasSelection()) {
					showAdvancedMenuItem(menu, 9);
					return true;					
				}
				if (checkedPosition != AdapterView.INVALID_POSITION) {
					Scene scene = (Scene) sceneAdapter.getItem(checkedPosition);
					boolean legacy = Settings.isLegacyPrefs(prefs);

					if (canEdit() && !Layouts.isBuiltinSceneName(scene.getName())) 
						ActionBarUtil.addActionItem(Main.this, 8, menu, R.string.ml_rename, R.attr.iconName, 1);
					showAdvancedMenuItem(menu, 9);
					if (!legacy && canEdit())
						ActionBarUtil.addActionItem(Main.this, 1, menu, R.string.ml_import, R.attr.iconImport, 1);
					ActionBarUtil.addActionItem(Main.this, 2, menu, R.string.ml_delete, R.attr.iconTrash, 1);
					if (SceneHelper.isSpecial(scene.getName()))
						ActionBarUtil.addActionItem(Main.this, 7, menu, R.string.button_label_apply, R.attr.iconAcceptAB, 1);
					ActionBarUtil.addActionItem(Main.this, 3, menu, R.string.ml_export, R.attr.iconExport, 1);
					if (!legacy && canEdit() && scene.getTaskCount() > 0)
						ActionBarUtil.addActionItem(Main.this, 12, menu, R.string.ml_edit, R.attr.iconEdit, 1);
					if (scene.isEnabled())
						ActionBarUtil.addActionItem(Main.this, 5, menu, R.string.ml_disable, R.attr.iconRemove, 1);
					else if (!legacy)
						ActionBarUtil.addActionItem(Main.this, 4, menu, R.string.ml_enable, R.attr.iconVisible, 1);
					if (currentProjectType() == Scene.SortOrder.User
					&& (!canEdit() || checkedPosition > 0)) {
						ActionBarUtil.addActionItem(Main.this, 10, menu, R.string.ml_set_sort, R.attr.iconSort, 1);						
					}
					if (!selection().hasSingle())
						ActionBarUtil.addActionItem(Main.this, 11, menu, R.string.ml_move, R.attr.iconSelectionMode, 1);
					for (Scene scene2: (List<Scene>) (List) sceneAdapter.getCheckedItems()) {
						if (scene2.isDirty()) {
							checkLicenceAndPrompt(14, (Object[]) null);
							break;
						}
					}
					return true;
				}
				return false;
			}
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// Read once before the switch. Cases 1, 4/5 and 12 use the first checked scene,
				// even when several are checked.
				Scene scene = (Scene) selection().firstChecked();
				switch (item.getItemId()) {
				case 2:
					deleteScenesWithConfirm(sceneNamesOf(selection().checkedItems()));
					return true;
				case 11:
					setupListTouchListener(listView);
					return true;
				case 1:
					showSceneImportPopup(findViewById(1), scene);
					return true;
				case 3:
					showExportMenu(findViewById(2), selection().checkedItems());
					return true;
				case 10:
					enableScenes(sceneNamesOf(selection().checkedItems()));
					refreshTabsSaving(false, EntityType.Scene);
			refreshData();
					return true;
				case 4:
				case 5:
					for (Scene scene2: (List<Scene>) (List) selection().checkedItems()) {
						scene2.setEnabled(item.getItemId() == 4);
					}
					refreshTabsSaving(false, EntityType.Scene);
			refreshData();
					// Only the first checked scene's lock state decides whether active scenes are
					// refreshed, even though all checked scenes were changed.
					if (scene.isLocked())
						updateScenes();
					return true;
				case 9:
					requestToggleTools();
					break;
				case 8:
					showItemRenamePopup(findViewById(8), (Scene) selection().firstChecked(), true, -1);
					break;
				case 12:
					openSceneEdit(scene, findViewById(8));
					break;
				case 7: {
					// Only scenes with special names are applied. Other checked scenes are passed
					// over without a message.
					for (Scene scene2: (List<Scene>) (List) selection().checkedItems()) {
						if (SceneHelper.isSpecial(scene2.getName()))
							SceneHelper.applyScene(Main.this, scene2.getName(), true);
					}
					refreshTabs(EntityType.Scene);
			refreshData();
					return true;
				}
				default:
					return false;
				}
				return true;
			}
			
		});
	}

	private void setupVariableListMode(final ListView listView) {
		listView.setMultiChoiceModeListener(new MultiChoiceCallback(
			this, variableAdapter, addButton, null, null)
		{
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				super.onCreateActionMode(mode, menu);
				prepareSelection();
				return setActionMode(mode);
			}

			@Override
			public void onDestroyActionMode (ActionMode mode) {
				super.onDestroyActionMode(mode);
				setActionMode(null);
			}
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				super.prepareActionMode(mode, menu, false);
				// Unlike the task and scene lists, there is no move-selection short-circuit here.
				if (checkedPosition != AdapterView.INVALID_POSITION) {
					Variable var = (Variable) variableAdapter.getItem(checkedPosition);
					boolean refd = VarNameUtil.isReferenced(Main.this, var.getName());

					// Item 8 is hidden for a variable whose name is in the store's installed-names
					// list.
					if (canEdit() && !data.getReferencedVariables(Main.this, -2).contains(var.getName()))
						ActionBarUtil.addActionItem(Main.this, 8, menu, R.string.ml_rename, R.attr.iconName, 1);
					if (refd) {
						ActionBarUtil.addActionItem(Main.this, 9, menu, R.string.ml_clear_data, R.attr.iconTrash, 1);
						ActionBarUtil.addActionItem(Main.this, 3, menu, R.string.ml_copy_to_clipboard, R.attr.iconClipboard, 1);
					}
					if (!selection().hasSingle())
						ActionBarUtil.addActionItem(Main.this, 11, menu, R.string.ml_move, R.attr.iconSelectionMode, 1);
					return true;
				}
				return false;
			}
			
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
				case 9:
					confirmClearVariables(selection().checkedItems());					
					return true;

				case 8:
					showItemRenamePopup(findViewById(8), (Variable) selection().firstChecked(), true, -1);
					return true;
				case 3:
					// Display names are joined with a comma and no space. Two checked variables
					// give "A,B".
					StringBuilder sb = new StringBuilder();
					for (Object o: selection().checkedItems()) {
						if (sb.length() > 0)
							sb.append(',');
						sb.append(VarNameUtil.toDisplayText(Main.this, ((Variable) o).getName()));
					}
					if (ClipboardUtil.copy(Main.this,  sb.toString(), ClipboardUtil.Mode.None))
						Storage.showToast(Main.this, R.string.message_quick_confirmation);
					else
						Storage.showError(Main.this, R.string.err_no_clipboard_manager);
					// The data is refreshed whether or not the copy succeeded.
			refreshData();
					return true;
				case 11:
					setupListTouchListener(listView);
					return true;
				default:
					return false;
				}
			}
		
		});
	}

	@Override
	public boolean setActionMode(ActionMode actionMode) {
		// Input is disabled exactly while an action mode is set (non-null) and restored when it is
		// cleared.
		setInputEnabled(actionMode == null);
		this.actionMode = actionMode;
		if (actionMode == null)
			moveSelection = false;
		return super.setActionMode(actionMode);
	}

	/** Ends the list's action mode, which also clears its checked rows. */
	private void resetUiState() {
		if (actionMode != null)
			actionMode.finish();
	}

	/** Rebuilds the action items, which depend on the state of the checked rows. */
	private void refreshViews() {
		if (actionMode != null)
			actionMode.invalidate();
	}

	/** The advanced item switches the move mode, in which a tapped row receives the checked rows. */
	private void requestToggleTools() {
		moveSelection = !moveSelection;
		refreshViews();
	}

	private boolean hasSelection() {
		return moveSelection;
	}

	private boolean hasMultipleSelection() {
		ListView list = currentListView();
		return list != null && list.getCheckedItemCount() > 1;
	}

	private boolean canEdit() {
		return !Settings.isLegacyPrefs(prefs);
	}

	private boolean shouldShowHints() {
		return prefs.getBoolean("beginnerMode", false);
	}

	private void highlight(View view) {
		if (view != null) {
			view.setPressed(true);
			view.postDelayed(() -> view.setPressed(false), 500L);
		}
	}

	/** Disable the toggle buttons if, in the current context, they don't make sense. */
	private void updateToggleButtons() {
		for (Toggle toggle: Toggle.values()) {
			// The Referenced toggle is usable only on tab 0. Every other toggle is always enabled.
			boolean enabled = getCurrentTab() == 0
							|| toggle != Toggle.Referenced;
			// Both the array and its slots are null-checked, and buttons that are not there are
			// skipped.
			if (toolButtons == null)
				continue;
			ToggleButton button = toolButtons[toggle.ordinal()];
			if (button != null)
				button.setEnabled(enabled);
		}
	}

	/** Enable input in the UI.
	 *  <p>
	 *  This is used to disable the UI around an ongoing action mode.
	 * @param enabled whether input should be enabled.
	 */
	private void setInputEnabled(boolean enabled) {
		if (addButton != null)
			addButton.setClickable(enabled);
		// Enabling goes through updateToggleButtons, so the Referenced toggle stays disabled off
		// tab 0 instead of being switched on with the rest.
		if (enabled)
			updateToggleButtons();
		else
			for (View button: toolButtons)
				if (button != null)
					button.setEnabled(enabled);
		if (searchField != null)
			searchField.setEnabled(enabled);
	}

	/* ==============================================================
	 * Methods implementing activity communication of various kinds
	 * ============================================================== */

	/**
	 * Apply the edit state carried in the "scntxt" bundle of a result Intent.
	 */
	private void openSceneFromIntent(Intent data) {
		Bundle sc = data.getBundleExtra("scntxt");
		State iData = new State(new SceneBundle(sc));
		// A current position of 5 or 6 overrides the mode read from the bundle. Any other value
		// keeps the bundle's mode.
		if (curPosition == 5)
			iData.setType(5);
		else if (curPosition == 6)
			iData.setType(6);
		applyProfileEdit(iData);
	}

	/**
	 * Handle a result from SceneEdit Activity
	 */
	private void handleOarSceneEdit(Intent aData) {
		Log.debug("T", "oar: scene edit");
		// aData is the result Intent. data is the entity store field, not the Intent.
		if (aData == null) 
			Log.warn("T", new StringBuilder("handleOARSE:").append("no result data").toString());
		else if (data == null)
			Log.warn("T", new StringBuilder("handleOARSE:").append("no data").toString());
		else {
			String sceneName = aData.getStringExtra("sc");
			Project project = data.getProject(currentProjectIndex(), "hoars");
			logDataState("oar scene edit");
			if (project == null)
				Log.warn("T", "handleOARSE:no project with index " + currentProjectIndex());
			else  {
				Log.debug("T", "have cur project: " + (project != null));
				// Computed before addSceneTo, so it reflects whether the project held the scene
				// before this edit. It decides whether to scroll to the scene.
				boolean newScene = !project.containsScene(sceneName);
				Log.debug("T", "was new scene: " + newScene);
				Scene dataScene = data.getScene(sceneName);
				Log.debug("T", "have data scene: " + (dataScene != null));
			if (dataScene == null)
				Log.warn("T", new StringBuilder("handleOARSE:").append("no scene").toString());
			else {
				if (SceneHelper.isSpecial(dataScene.getName()))
					SceneHelper.applyScene(this, dataScene.getName(), true);
				Log.debug("T", "data scene name: " + dataScene.getName());
				data.attachScene(dataScene.getName(), currentProjectIndex());
				Log.debug("T", "reset entity edit data");
				data.resetEditData(dataScene);
				Log.debug("T", "check links");
				// A failure while linking tasks from permissions is logged only. The save and
				// refreshes below still run.
				try {
					for (TaskPermission perm: dataScene.getPermissions(this.getPackageManager())) {
						if (perm.getKind() == TaskPermission.Kind.Task && data.hasTask(perm.getTaskId())) {
							Task sharedTask = data.getTask(perm.getTaskId());
							// Only a shared task that is already attached gets attached to the
							// current project.
							if (data.isAttached(sharedTask)) {
								data.attachTask(perm.getTaskId(), currentProjectIndex());
							}
						}
					}
				}
				catch (Exception e) {
					Log.error("T", "handleOAR", e);
				}
				logDataState("handle data changed");
				refreshTabsSaving(false, EntityType.Scene);
				Log.debug("T", "handle data changed done");
				if (newScene) {
					Log.debug("T", "centre on scene");
					scrollToScene(sceneName);
				}
				data.setChanged(true);
				refreshTabs(EntityType.Variable);
				logDataState("oar scene edit finished");
			}
			}
		}
		// Runs on every path, including the warning paths above.
		handleRequestCode(aData);
	}

	/**
	 * Handle a result from TaskEdit Activity when editing from the Profile pages.
	 */
	private void handleTaskEditFromProfile(Intent aData) {
		// Expects a non-null result with extras. Unlike the scene handler, there is no null check
		// here.
		int dataId = aData.getExtras().getInt("taskidr");
		Task dataTask = data.getTask(dataId);
		// The task is attached to the current project only if it is already attached somewhere.
		if (dataTask != null && data.isAttached(dataTask))
			data.attachTask(dataId, currentProjectIndex());
		data.resetEditData(dataTask);
		if (currentProfile == null)
			Log.warn("T", "taskEditFromProfileResult: profile null, can't connect task to profile");
		else {
			if (!data.hasProfile(currentProfile.getId()))
				Log.info("T", "taskEditFromProfileResult: profile unknown in data");
			// Only positions 0 and 1 are valid slots here. Any other value is logged and coerced
			// to 0.
			if (curPosition != 0 && curPosition != 1) {
				Log.warn("T", "bad editingType: " + curPosition + ": assuming pre");
				curPosition = 0;
			}
			// The task being replaced is deleted only if it has a different ID and is unnamed.
			// Named tasks survive, and re-saving the same task deletes nothing.
			if (currentProfile.hasTask(curPosition)) {
				int origId = currentProfile.getTaskId(curPosition);
				if (origId != dataId) {
					Task origTask = data.getTask(origId);
					if (!origTask.isNamed()) {
						Log.debug("T", "delete previous (anonymous) task ID " + origId);
						data.deleteTask(origId);
					}
				}
			}
			currentProfile.setTaskId(curPosition, dataId);
			data.resetEditData(currentProfile);
			TipUtil.showTip(this, 0,
					R.string.tip_profile_list_long_press, 2);
			
			// The Scene tab is saved and refreshed only when linkTask returns true.
			if (data.linkTask(this, data.getTask(dataId)))
				refreshTabsSaving(false, EntityType.Scene);
		}
		
		refreshTabs(EntityType.Profile, EntityType.Task, EntityType.Variable);
		Log.debug("T", "done");
	}

	/**
	 * Run the follow-up action requested by the result's request code.
	 */
	private void handleRequestCode(Intent aData) {
		int requestCode = MyActivity.requestCode(aData);
		// Only request codes 14, 20 and 31 trigger a follow-up. Any other code does nothing.
		if (requestCode == 14)
			openRunLog();
		else if (requestCode == 20)
			startSearch();
		else if (requestCode == 31)
			requestExit(true, "reqCode");
	}

	/**
	 * Handle a result from TaskEdit Activity when editing from the Task page.
	 */
	private void handleOarTaskEdit(Intent aData) {
		int dataId = aData.getExtras().getInt("taskidr");
		if (data.hasTask(dataId)) {
			Task dataTask = data.getTask(dataId);
		data.resetEditData(dataTask);
			
			Project project = data.getProject(currentProjectIndex(), "hoart");
			if (project == null)
				Log.warn("T", "handleOARTaskEdit: null project, index " + currentProjectIndex() + ", no proj " + data.getProjectCount() + " taskID " + dataId);
			else {
			// Computed before attachTask, so it reflects whether the project held the task before
			// this edit. It controls the scroll below.
			boolean newTask = !project.containsTask(dataId);
			
			if (data.isAttached(dataTask)) {
				data.attachTask(dataId, currentProjectIndex());
			}
				
			refreshTabsSaving(false, EntityType.Profile, EntityType.Task);
			if (newTask)
				scrollToTask(dataId);
			if (data.linkTask(this, data.getTask(dataId)))
				refreshTabsSaving(false, EntityType.Scene);
			refreshTabs(EntityType.Variable);
			}
		}
		else
			Log.info("T", "oar: task edit: task ID " + dataId + " doesn't exist");
		
		handleRequestCode(aData);
		Log.debug("T", "done");
	}

	private void refreshProfile() {
			data.resetEditData(currentProfile);
		refreshTabs(EntityType.Profile);
	}

	/**
	 * Handle the response to an image choosing Intent
	 */
	private void handleImageSelected(Intent aData) {
		TaskIcon icon = ImageSelect.getResult(aData);
		// The icon is stored on the entity at echoIndex(editTab).
		data.setProjectIcon(identityIndex(editTab), icon);
		refreshProjectTabContent();
		invalidateOptionsMenu();
	}

	/** If the background service is running, ping it to check for changes. */
	private void notifyExecuteService() {
		// When the service is not running, nothing is sent.
		if (Storage.isServiceRunning(this, ExecuteService.class.getName()))
			this.sendBroadcast(ExecuteService.getNotifyIntent(this));
	}

	private void showNewProfileDialog(final ListView listView, final Profile profile,
			View anchor, int targetPosition, String restoredName) {
		boolean positionFlag;
		NameDialog dialog = new NameDialog(this, restoredName);
		// With an anchor view, or with no target row (-1), the dialog is shown relative to the
		// anchor or add button. Otherwise it is placed at the list row.
		if ((anchor != null) || (targetPosition == -1))
			positionFlag = true;
		else {
			// No anchor view: position the dialog at the list item instead.
			dialog.attachList(currentListView(), targetPosition);
			positionFlag = false;
		}
		dialog.setDismissListener(new NameDialog.DismissListener() {
			@Override
			public void onDismiss(NameDialog nameDialog) {
				if (!nameDialog.wasCancelled()) {
					String name = nameDialog.getText();
					// An empty name leaves the profile's existing name unchanged.
					Profile profile2 = data.copyProfile(profile, true);
					if (name.length() > 0)
						profile2.setName(name);
					// Haptic feedback is turned on only when apiLevel() is 6 or higher.
					profile2.setHapticFeedback(apiLevel() >= 6);
					refreshTabs(EntityType.Profile);
					scrollToProfile(listView, profile2.getId());
				}
			}
		}).setTitle(R.string.dialog_title_new_profile).show(anchor, addButton, positionFlag);
	}

	private void confirmClearVariables(final List<Object> checkedItems) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message resp) {
				// Only a message with what == 0 deletes anything. Any other reply leaves the
				// variables untouched.
				if (resp.what == 0) {
					resetUiState();
					boolean deleted;
					deleted = false;
					// deleteVariable runs for every checked name. deleted only records whether the
					// adapter removed at least one, and it alone gates the tip.
					for (Object o: checkedItems) {
						String name = ((Variable) o).getName();
						if (variableAdapter.removeVariable(name))
							deleted = true;
						VarNameUtil.deleteVariable(Main.this, name);
					}
					variableAdapter.refresh();
					if (deleted)
						TipUtil.show(Main.this, R.string.tip_clear_data_var);
			refreshData();
					notifyExecuteService();
				}
			}
		};
		ConfirmDialog.show(this,handler, R.string.dc_confirm_variable_clear);
	}

    /**
     * Builds the exported configuration and offers it to another app through the system chooser;
     * any failure is reported with a toast rather than thrown.
     */
    private void shareConfig() {
        Log.info("T", "share start");
        Intent si = null;

        String data = null;

        try {
            data = this.data.toXml(this, 52);
        } catch (Exception e) {

            AppPrefs.showToast(this, "failed to compile data for sharing");
        }
        Log.info("T", "share got config data");

        si = new Intent();
        si.setType("text/plain");
        si.setAction(Intent.ACTION_SEND);

        if (data == null) {

            AppPrefs.showToast(this, "failed to compile data for sharing (2)");

        } else {

            Log.info("T", "share get bytes");
            int bytes = data.getBytes().length;
            Log.info("T", "share got " + bytes + " bytes");

            // Payloads under 130000 bytes travel inline as EXTRA_TEXT; anything larger is written
            // to a temp file and sent as an EXTRA_STREAM uri instead. The count is of encoded
            // bytes, not characters, so a 100000-character export with multi-byte characters can
            // cross the limit.
            if (bytes < 130000) {
                si.putExtra(Intent.EXTRA_TEXT, data);
            } else {

                File cacheFile = FileUtil.getTempFile(this, "share.txt");

                Log.info("T", "share bytes " + bytes + " too large, use temp file " + cacheFile);

                try {

                    FileUtil.writeText(cacheFile, data);


                    si.putExtra(Intent.EXTRA_STREAM, FileUtil.getUri(cacheFile, this, si));
                } catch (Exception e) {
                    AppPrefs.showToastRes(this, R.string.f_write_file_fail, cacheFile);
                    // Clearing the intent stops anything from being launched when the temp file
                    // could not be written.
                    si = null;
                }
            }

        }

        if (si != null) {

            // Checking for a receiver first gives a clear toast instead of an empty chooser; a
            // launch failure below is reported with the same message.
            boolean foundPkg = !AppPrefs.isEmpty(getPackageManager().queryIntentActivities(si, 0));
            if (!foundPkg) {
                Log.info("T", "no activities match intent");
                AppPrefs.showToastRes(this, R.string.f_no_app_found,
                        ResourceUtil.getString(this, R.string.word_share));

            } else {

                try {
                    startActivitySafely(Intent.createChooser(si, ResourceUtils.getString(this, R.string.word_share)), 26);
                } catch (Exception e) {
                    Log.logError("T", "share", e);
                AppPrefs.showToastRes(this, R.string.f_no_app_found,
                        ResourceUtil.getString(this, R.string.word_share));
                }
            }
        }

    }

    /**
     * Returns null whenever no binding was started, so every caller must check the result.
     */
    private MonitorService getMonitorService(String info) {
        if (null == dialogHelper) {
            Log.warn("T", "getMonitorService: " + info + ": connection is null");
            return null;
        } else {
            return (MonitorService) dialogHelper.getService();
        }
    }

    private void unbindMonitorService() {
        // The listener has to be removed before unbinding: removeMonitorListener only acts while
        // the binder exists and is connected, and dialogHelper is cleared just below.
        removeMonitorListener();
        if (isMonitorBound()) {
            Log.info("T", "unbind monitor service");
            dialogHelper.unbind();
            dialogHelper = null;
        }
    }

    private void bindMonitorService() {
        if (!isMonitorBound()) {
            Handler handler = new Handler() {
                // what: 0 connected, 2 connection error, 1 disconnected
                @Override
                public void handleMessage(Message msg) {

                    if (msg.what == 0) {

                        Log.info("T", "connected to monitor service");
                        setupMonitorListener();
                        MonitorService svc = getMonitorService("bind:handleMessage");

                        if (null != svc) {
                            svc.refreshMonitor();
                        } else {
                            Log.error("T", "no monitor service after bind, unbind");
                            unbindMonitorService();
                        }

                    } else if (msg.what == 2) {

                        // Dropping the binder makes isMonitorBound false, so a later
                        // bindMonitorService call tries again.
                        Log.error("T", "monitor service connection error");
                        dialogHelper = null;

                    } else if (msg.what == 1) {

                        Log.info("T", "disconnected from monitor service");
                        if (null != data) {
                            data.resetPackageInfo();
                        }

                    }
                }
            };

            dialogHelper = new ServiceBinder(this, handler);
            // If bind fails the binder is discarded, so isMonitorBound stays false and no listener
            // calls are attempted.
            if (!dialogHelper.bind(MonitorService.class, 32)) {
                Log.error("T", "failed to bind to " + dialogHelper.toString());
                dialogHelper = null;
            }
        }
    }

    /**
     * True as soon as a binding has been requested; isMonitorReady additionally needs the
     * connection to be established.
     */
    private boolean isMonitorBound() {
        return (null != dialogHelper);
    }

    private void removeMonitorListener() {
        if (isMonitorBound() && isMonitorReady()) {
            if (null != monitorConnection) {

                Log.info("T", "remove monitor listener");
                MonitorService svc = getMonitorService("rmsl");
                if (null != svc) {
                    svc.removeListener(monitorConnection);
                }
                // Cleared even if the service is already gone, so a stale listener is never
                // removed twice.
                monitorConnection = null;
            }
        }
    }

    private boolean isMonitorReady() {
        return isMonitorBound() && dialogHelper.isBound();
    }

    private boolean setupMonitorListener() {
        MonitorService svc = getMonitorService("smsel");
        if (null == svc) {
            Log.error("T", "setupMonitorServiceEventListener: no service");
        } else {
            monitorConnection = new MonitorService.MonitorListener() {

                @Override
                public void onTaskStateChanged(final int profileIndex, final int taskIndex, boolean active, final boolean enabled) {
                    RxHelper.runOnUi(() -> {
                        boolean needsUpdate = false;
                        if (null != data) {
                            Profile profile = data.getProfile(profileIndex);

                            // Ignores updates for a profile or task index that no longer exists in
                            // the loaded data.
                            if (null != profile && profile.hasTask(taskIndex)) {
                                data.getTask(profile.getTaskId(taskIndex)).setEnabled(enabled);
                                needsUpdate = true;
                            }
                        }

                        if (needsUpdate && null != profileAdapter) {
                            profileAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onProfileStateChanged(final int profileIndex, boolean running, boolean active, final boolean forceRefresh) {
                    RxHelper.runOnUi(() -> {
                        // forceRefresh triggers a full refresh even when the profile cannot be
                        // found, but only while data is present.
                        boolean needsUpdate = forceRefresh;

                        if (null != data) {
                            Profile profile = data.getProfile(profileIndex);
                            if (null != profile) {
                                profile.setState(active ? 1 : 0);
                                if (null != profileAdapter) {
                                    Profile.SortOrder mode = getProfileSort();

                                    // In the active-based sort modes a state change can move the
                                    // profile to a different row, so the tabs are rebuilt rather
                                    // than just redrawn.
                                    if (mode == Profile.SortOrder.ActiveAlpha || mode == Profile.SortOrder.ActiveContext) {
                                        needsUpdate = true;
                                    } else {
                                        profileAdapter.notifyDataSetChanged();
                                    }
                                }
                            }

                            if (needsUpdate) {
                                refreshTabsSavingAndPackages(false, false, ListItem.EntityType.Profile);
                            }
                        }
                    });
                }
            };

            svc.addListener(monitorConnection);
        }
        // True only when a service was available and the listener was registered.
        return (null != monitorConnection);
    }

    private void showDisclaimer2() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A what of 0 means the disclaimer was accepted; any other value leaves the app.
                if (0 != msg.what) {
                    requestExit(false, "discdialogfalse");
                } else {
                    showOverview();
                }
            }
        };

        ConfirmDialog.show(this, handler,
                ResourceUtil.getString(this, R.string.dc_accept_disclaimer_dialog));

    }

    private void openSceneEdit(Scene scene, View anchor) {
        ListPopup.PopupDismissListener listener = new ListPopup.PopupDismissListener() {

            @Override
            public void onDismiss(ListPopup dialog) {
                // A cancelled popup opens no editor and leaves the layout untouched.
                if (!dialog.wasCancelled()) {

                    startSceneEdit(scene.getName(), dialog.getSelectedLabel(), 11);
                    resetUiState();
                }
            }
        };

        // With no anchor view the popup is attached to the Scene tab.
        if (anchor == null) {
            anchor = entityTabs.getTabView(ListItem.EntityType.Scene.ordinal());
        }

        SceneEdit.showElementPicker(this, anchor, scene, listener, false);
    }

    private void showOverview() {
        // The flag is written before the overview appears, so it is recorded even if the overview
        // is closed without accepting.
        setPrefBoolean("dscl", true);
        exitWithReason("overview", true);
        HTMLView.show(this, "overview.html", 10, HTMLView.HelpType.InformWithAccept);
    }

    private boolean isTabsVisible() {
        return !isSettingEnabled() && this.data != null && this.data.getProjectCount() > 0;
    }

    private void showHideProjectTabs(ListItem.EntityType type) {
        if (null == dragHelper) {
            reportError(this, "showHideProjectTabs dragHelper null");
            return;
        }

        boolean hideShadow = isBatteryRestricted(this);

        ListView list = entityTabs != null ? getListForType(type) : null;

        // attach is called even when no list is available; only applyLayout needs a list.
        dragHelper.setList(this, list, hideShadow, "showHide");

        if (null != list) {
            dragHelper.applyLayout(list, hideShadow, type == ListItem.EntityType.Profile);
        }
    }

    private Single<Boolean> requestMissingPermissions() {
        // The progress indicator stays visible until hideLoading runs after the dialog flow ends.
        postProgressVisible(true);

        return helper.toObservable(() -> checkPermissions());
    }

    private Single checkPermissions() {
        HashMap<String, List<String>> perms = data.getRequiredPermissions(this, false);
        Set<String> needed = new HashSet<>(perms.keySet());
        // These two cannot be granted through the runtime permission request, so asking for them
        // would never succeed.
        needed.remove("android.permission.WRITE_SECURE_SETTINGS");
        needed.remove("android.permission.ACCESS_SUPERUSER");
        permissionHelper = new PermissionArgs(this, REQ_ORP, needed.toArray(new String[0]));
        Log.debug("T", "needed: " + Storage.join(needed));

        // When everything is already granted the result is false and no dialog is shown.
        if (permissionHelper.isGranted()) {
            return Single.just(false);
        }

        return buildPermissionDialog(permissionHelper.getMissing().toArray(new String[0]), perms)
                .flatMap((Function<DialogResult, SingleSource<Boolean>>) j1 -> handlePermissionDialog(j1))
                .doFinally(() -> hideLoading());
    }

    private SingleSource<Boolean> handlePermissionDialog(DialogResult j1) throws Exception {
        if (!j1.isPositive()) {
            return Single.just(false);
        }

        // The reason stays set while the system permission request is on screen;
        // onRequestPermissionsResult clears it again.
        exitWithReason("reqPermsDialog", true);

        return runPermissionAction();
    }

    private void hideLoading() throws Exception {
        postProgressVisible(false);
    }

    private Single<Boolean> runPermissionAction() {
        GenericActionActivityRequestMissingPermissions ac = new GenericActionActivityRequestMissingPermissions(permissionHelper.getPermissions());
        return ac.run(this)
                .doOnSuccess((Consumer<ActionResult>) bu1 -> onPermissionRequestResult(bu1))
                .map(bu1 -> toPermissionResult(bu1));
    }

    private void onPermissionRequestResult(ActionResult bu1) throws Exception {
        List<String> missing = permissionHelper.getMissing();
        // The toast is shown only when the request failed and something is still missing; the list
        // is taken before the toast is posted.
        if (!bu1.isSuccess() && missing.size() > 0) {
            RxHelper.runOnUi(() -> {
                showStillMissing(missing);
            });
        }
    }

    private void showStillMissing(List<String> missing) {
        Storage.showMessage(this, "Still missing permissions: " + Storage.join(missing));
    }

    /**
     * The stream always ends with true, whatever the outcome of the request.
     */
    private static Boolean toPermissionResult(ActionResult bu1) throws Exception {
        return true;
    }

    private Single<DialogResult> buildPermissionDialog(final String[] needed, HashMap<String, List<String>> perms) {
        return helper.toObservable(() -> buildMissingPermissionsDialog(perms, needed));
    }

    private Single buildMissingPermissionsDialog(HashMap<String, List<String>> perms, String[] needed) {
        // Without a PermissionArgs there is nothing to list, so an empty result is returned and no
        // dialog is shown.
        if (null == permissionHelper) {
            return Single.just(new DialogResult());
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<P>");

        for (String ign : PermissionArgs.getIgnoredPermissions()) {
            // Removes entries from the caller's map, not from a copy.
            perms.remove(ign);
        }

        // Groups the entries under the label PackageUtil.getAppLabel gives each requested key; the
        // HashSet collapses duplicates, and the order of the listed groups is not fixed.
        HashMap<String, HashSet<String>> appPerms = new HashMap<>();
        PackageManager pkgs = getPackageManager();

        for (String appPerm : needed) {
            String appName = PackageUtil.getAppLabel(pkgs, appPerm);

            List<String> permList = perms.get(appPerm);
            if (null != permList) {
                for (String perm : permList) {
                    AppPrefs.addToMap(appPerms, appName, perm);
                }
            }
        }

        // When every requested key has no entries, a result of 0 is returned without showing the
        // dialog.
        if (0 == appPerms.size()) {
            return Single.just(new DialogResult(Integer.valueOf(0)));
        }

        for (String appName : appPerms.keySet()) {
            sb.append("<B>" + appName + "</B><BR>");

            for (String perm : appPerms.get(appName)) {
                sb.append(" * " + perm + "<BR>");
            }
        }

        MessageDialog dialog = new MessageDialog(this, R.string.dt_missing_permissions,
                ResourceUtil.getString(this, R.string.dc_missing_permissions, DeviceInfo.getSummary(this), sb.toString()),
                R.string.button_label_ok, R.string.button_label_cancel, -1,
                false, 4);

        Single<DialogResult> result = DialogsKt.showDialog(dialog);

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {
        exitWithReason("reqPermsDialog", false);

        // The request helper sees every result, even when no PermissionArgs was set up here.
        helper.onPermissionsResult(requestCode, perms, results);

        if (null == permissionHelper || requestCode != REQ_ORP) {
            return;
        }

        List<PermissionResult> presults = permissionHelper.handleResult(requestCode, perms, results);

        for (PermissionResult pres : presults) {
            Log.debug("T", "orpResult: perm: " + pres.getPermission() + " res: " + pres.getResult());
        }
        // Once the results are handled the activity closes.
        this.finish();
    }

    private int identityIndex(int index) {
        return index;
    }

    private int getDefaultCount() {
        return 1;
    }

    private static void doNothing(Object u) throws Exception {

    }

    @Override
    public void onPermissionsNeeded(PermissionArgs args, ErrorResult result) {

    }

    @Override
    protected boolean isOptionEnabled() {
        return false;
    }

    public class EntityPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private ArrayList<TabEntry> tabs = new ArrayList<TabEntry>();
        private FragmentTransaction pending = null;

        private Activity activity;
        private ViewPager pager;

        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        final class TabEntry {
            private final Class<?> tabClass;
            private final Bundle args;
            private ListView listView = null;

            TabEntry(Class<?> _class, Bundle _args) {
                tabClass = _class;
                args = _args;
            }

            public ListView getListView() {
                return listView;
            }

            public void setListView(ListView listView) {
                this.listView = listView;
            }
        }

        /**
         * Registers itself with the pager as both adapter and page listener, so creating the
         * adapter is enough to wire up the pager.
         */
        public EntityPagerAdapter(Activity acti, ViewPager pager) {
            activity = acti;
            this.pager = pager;

            this.pager.setAdapter(this);
            this.pager.setOnPageChangeListener(this);
        }

        /**
         * After this, getCount returns 0; the other methods expect tabs to be present.
         */
        public void clearTabs() {
            pager = null;
            tabs = null;
            activity = null;
        }

        public void removeAllTabs(boolean unbind) {
            for (int n = 0; n < tabs.size(); n++) {
                TabEntry e = tabs.get(n);
                if (null != e.listView && unbind) {
                    e.listView.setAdapter(null);
                }
                e.setListView(null);
            }
            tabs.clear();

            // When unbinding, the pager is not told about the change; a failure while notifying is
            // ignored.
            if (!unbind) {
                try {
                    notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        }

        public void addTab(Class<?> clz, Bundle args) {
            TabEntry info = new TabEntry(clz, args);

            tabs.add(info);
        }

        @Override
        public int getCount() {
            if (null == tabs) {
                reportError(activity, "TabsAdapter getCount null");
                return 0;
            }
            return tabs.size();
        }

        /**
         * Tabs are looked up by enum ordinal, so they must be added in EntityType order. An
         * ordinal past the last tab is ignored.
         */
        public void setTabView(ListItem.EntityType type, ListView list) {
            if (type.ordinal() < tabs.size()) {
                tabs.get(type.ordinal()).setListView(list);
            }
        }

        public ListView getTabViewAt(Integer pos) {
            if (null == pos) {
                return null;
            }

            return pos.intValue() < tabs.size() ? tabs.get(pos.intValue()).getListView() : null;
        }

        /**
         * Fragments are matched by class, so the first tab with that class wins. An unknown class
         * gives POSITION_NONE, and the pager then drops that page.
         */
        @Override
        public int getItemPosition(Object object) {
            Fragment frag = (Fragment) object;

            for (int n = 0; n < tabs.size(); n++) {
                if (tabs.get(n).tabClass == frag.getClass()) {
                    return n;
                }
            }

            return POSITION_NONE;
        }

        /**
         * Each page is a fragment added to the pager; the transaction is committed in finishUpdate.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (pending == null) {
                pending = activity.getFragmentManager().beginTransaction();
            }
            Fragment fragment = getItem(position);
            pending.add(container.getId(), fragment);
            return fragment;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (pending != null) {
                pending.commitAllowingStateLoss();
                pending = null;
                activity.getFragmentManager().executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The fragment is removed from its manager. An
            // IllegalStateException, such as one from committing after state was saved, is
            // ignored.
            FragmentManager fragmentManager = ((Fragment) object).getFragmentManager();
            if (null != fragmentManager) {
                try {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove((Fragment) object);
                    transaction.commit();
                } catch (IllegalStateException e) {

                }
            }
        }

        /**
         * Each call creates a new fragment from the tab's class name and arguments.
         */
        public Fragment getItem(int position) {
            TabEntry info = tabs.get(position);

            return Fragment.instantiate(activity,
                    info.tabClass.getName(), info.args);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // Only the scroll away from page 2 moves the tool bar. The root layout is shifted up
            // by its height times (1 - offset): with a height of 200 and an offset of 0.25 it
            // moves to -150.
            if (isAnimationsEnabled() && ThemeSettings.supportsElevation() && position == 2 && wantEntityTools()) {
                // Dragging starts by making the tools visible so the slide has something to show.
                if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && !isToolsVisible()) {
                    setEntityToolsVisible(true, false);
                }

                float reverseOffset = 1 - positionOffset;
                int toolsHeight = rootLayout.getHeight();
                rootLayout.setTranslationY(0 - toolsHeight * reverseOffset);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {

            // The static flag suppresses the layout updates until initialisation has set it.
            if (pageSelectInit) {
                resetUiState();
                showHideProjectTabs(ListItem.EntityType.values()[position]);

                // The tab bar is only updated when it disagrees, which avoids a selection loop
                // between tab bar and pager.
                if (getSelectedEntityTab().intValue() != position) {
                    entityTabs.selectTab(position);
                }
            }
        }
    }

    public static class TabFragment extends ListFragment {

        ListItem.EntityType tab = null;

        @Override
        public void onSaveInstanceState(Bundle out) {
            // The type is saved under the same "type" key that onViewCreated reads back.
            out.putString("type", tab.toString());
        }

        @Override
        public void onActivityCreated(Bundle data) {
            super.onActivityCreated(data);
            bindListAdapter();
        }

        public void bindListAdapter() {
            Main act = (Main) getActivity();
            // There is no default case, so an unlisted type leaves the list without an adapter.
            switch (tab) {
                case Profile:
                    setListAdapter(act.profileAdapter);
                    break;
                case Scene:
                    setListAdapter(act.sceneAdapter);
                    break;
                case Task:
                    setListAdapter(act.taskAdapter);
                    break;
                case Variable:
                    setListAdapter(act.variableAdapter);
                    break;
            }

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            String s = getArguments().getString("type");
            // valueOf throws if the "type" argument is not a constant name of EntityType.
            tab = ListItem.EntityType.valueOf(s);
        }

        public Main getMain() {

            return (Main) getActivity();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            EntityPagerAdapter adapter = getMain().getPagerAdapter();
            if (null != adapter) {
                // Drops the pager's reference to the destroyed list view.
                adapter.setTabView(tab, null);
            }
        }

        public void onViewCreated(View view, Bundle savedInstanceState) {
            // A saved type replaces the one read from the arguments in onCreate.
            if (null != savedInstanceState) {
                tab = ListItem.EntityType.valueOf(savedInstanceState.getString("type"));
            }

            Main act = getMain();

            DragHelper scroller = act.dragHelper;

            ListView list = getListView();

            act.applyBottomPadding(tab, list);

            if (null != scroller) {
                scroller.applyLayout(list, isBatteryRestricted((Context) act), tab == ListItem.EntityType.Profile);
            }

            if (tab == ListItem.EntityType.Variable) {
                act.setListTopPadding(list, act.wantEntityTools());
            }

            act.setupListClicks(tab, list);
            act.setupListTouchListener(list);
            act.setupListDragListener(tab, list);

            list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            ViewPadding.setEnd(list, ThemeSettings.getDimension(act, R.dimen.content_side_margin_right));
            ViewPadding.setStart(list, ThemeSettings.getDimension(act, R.dimen.content_side_margin_left));

            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            list.setItemsCanFocus(true);

            list.setDividerHeight(ThemeSettings.getDimension(act, R.dimen.list_divider_height));

            act.disableHapticFeedback(list);

            int message, hint;
            switch (tab) {
                case Profile:
                    message = R.string.tip_entity_profile;
                    hint = R.string.no_profiles_hint_text;
                    act.setupMultiChoiceListener(list);
                    break;
                case Task:
                    message = R.string.tip_entity_task;
                    hint = R.string.no_tasks_hint_text;
                    act.setupTaskListMode(list);
                    break;
                case Scene:
                    message = R.string.tip_entity_scene;
                    hint = R.string.no_scenes_hint_text;
                    act.setupSceneListMode(list);
                    break;
                // Variable and any other type share this branch.
                default:
                    message = R.string.tip_entity_variable;
                    hint = R.string.no_variables_hint_text;
                    act.setupVariableListMode(list);
                    break;
            }

            setEmptyHint(act, message, hint);

            EntityPagerAdapter adapter = act.getPagerAdapter();
            if (null != adapter) {
                // The list view is handed to the pager last, after it has been fully configured.
                adapter.setTabView(tab, list);
                if (tab == act.currentTabType())
                    act.showHideProjectTabs(tab);
            }

        }

        private void setEmptyHint(Main act, int message, int hint) {
            String defText = "<I><SMALL>" + ResourceUtil.getString(act, message) + "</SMALL></I>";

            setEmptyText(Html.fromHtml(defText));
        }
    }
}
