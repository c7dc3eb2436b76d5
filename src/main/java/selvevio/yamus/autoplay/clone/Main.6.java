package selvevio.yamus.autoplay.clone;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import selvevio.yamus.autoplay.clone.Entities.EntityType;

import com.fenvolia.taskerm.backup.GenericActionBackupToGoogleDrive;
import com.fenvolia.taskerm.datashare.export.ShareConfig;
import com.fenvolia.taskerm.datashare.export.ShareDataHelper;
import com.fenvolia.taskerm.helper.ActivityHelper;
import com.fenvolia.taskerm.helper.ResultListener;
import com.fenvolia.taskerm.share.AutoShare;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.FileSharer;
import com.fenvolia.taskerm.util.PermissionRequester;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Main extends MyActivity implements View.OnClickListener, ResultListener,
        ProfileAdapter.SelectListener, ProfileAdapter.ClickListener,
        ProfileAdapter.DragListener, ProfileAdapter.LongClickListener {
    public static String sceneNameExtra = "startWithSceneName";
    public static String subspecExtra = "startWithSubspec";

    private enum ItemAction {Add, Delete, Name, Clone}

    private enum ProjectAction {
        Add, Delete, Export, Import, Lock, Rename, SetIcon, ShiftLeft, ShiftRight, Unlock
    }

    private enum ExportMode {AsApp, DescrToClip, DescrToEmail, XmlToEmail, XmlToClip, XmlToSD, ToLink, ToUri}

    private enum ListMenuAction {ClearAll, SetSort, Import, ToggleTools}
    private enum DeleteMode {DeleteContents, KeepContents}
    private enum ToggleState {Disable, Enable}

    PermissionRequester permissionHelper = null;
    private SharedPreferences prefs;
    private ProfileAdapter profileAdapter = null;
    private SceneAdapter sceneAdapter = null;
    private TaskAdapter taskAdapter = null;
    private VariableAdapter variableAdapter = null;
    private int curPosition;
    private Profile currentProfile;
    private ToggleButton[] toolButtons = new ToggleButton[VariableAdapter.ToolKind.values().length];
    private Handler handler = null;
    private RelativeLayout rootLayout2;
    private ViewGroup rootLayout;
    private ImageView addButton;
    private TabBar projectTabs;
    private TabBar entityTabs;
    private EntityType entityType;
    private String pendingName;
    private Taskable pendingItem;
    private boolean actionInProgress = false;

    private BackupFileStore data = new BackupFileStore();
    public DragHelper dataStore;
    private ActivityHelper helper = new ActivityHelper(this);
    private boolean autoSave = true;
    private static long lastCheckTime = -1L;
    private int cachedVersion = 0;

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
                main.onDelayedRefresh();
            }
        }
    }

    private void handleActivityResult2(int resultKey, Intent intent) {
        switch (resultKey) {
            case 3:
                refreshEntities(Settings.getPendingChanges());
                break;
            case 4:
                Bundle sv = intent.getBundleExtra("scntxt");
                applyProfileEdit((ContextSpec) new EventData(new SceneBundle(sv)));
                break;
            case 5:
                Bundle ss = intent.getBundleExtra("scntxt");
                editLocation(new LatLongUtil(new SceneBundle(ss)));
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
                        openTaskExtras(te);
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
                // Removes the keystore file from storage, then the keystore entry managed by
                // KeystoreUtil.
                File ks = KeystoreUtil.getKeystoreFile(this);
                if (ks.exists()) {
                    ks.delete();
                }
                KeystoreUtil.deleteKeystore(this);
                break;
            case 18:
                runWithPermission(() -> createKeystore(intent));
                break;
            case 19:
                setPrefBoolean("dsclk", true);
                editKidConfig();
                break;
            case 20:
                applySearchResult();
                break;
            case 21:
                Bundle ss1 = intent.getBundleExtra("ssc");
                editProfileContext(new ProfileContext(new SceneBundle(ss1)));
                break;
            case 22:
                Bundle st = intent.getBundleExtra("context");
                editTaskContext(new TaskContext(new SceneBundle(st)));
                showDayTimeTip(currentProfile);
                break;
            case 23:
                Bundle sc = intent.getBundleExtra("sTsc");
                editClockAlarm(new ClockAlarmModes(new SceneBundle(sc)));
                showDayTimeTip(currentProfile);
                break;
            case 24:
                String path = intent.getExtras().getString("path");
                applyEntityType(entityType, path);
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
                if (backupFile(file.getParentFile(), name)) {
                    CommonUtilities.showMessage(this, R.string.message_profiles_backed_up);
                    helper.runWhen(GenericActionBackupToGoogleDrive.backupToGoogleDrive(this, name),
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
                ResultHelper.handle(this, -1, intent);
                CommonUtilities.showMessage(this, R.string.button_label_ok);
                break;
            case 32:
                if (intent.hasExtra(ShareDataHelper.getExtraKey())) {
                    Bundle bundle = intent.getBundleExtra(ShareDataHelper.getExtraKey());
                    if (bundle != null) {
                        ShareConfig appConfig = ShareConfig.fromBundle(new SceneBundle(bundle));
                        // pendingItem must be an Importable here, or the cast throws. A null item
                        // is logged and nothing is shared.
                        Importable obj = (Importable) pendingItem;
                        if (obj != null) {
                            obj.setConfig(appConfig);
                            refreshProfiles();
                            resetSelection("initkey");
                            ShareDataHelper.shareData(this, data, obj, appConfig);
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
            helper.runWhen(launchFactoryAsync(keyFile, keyPass, certPass),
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
                handleCancelledResult(requestCode, intent);
            } else if (resultCode == 2) {
                requestExit(false, "licence");
            }
        }
    }

    private void runTask(int macroNo) {
        Profile p = data.getProfileByIndex(macroNo);
        if (p != null && p.isOpen()) p.open();
    }


    private void gotoTask(int taskId) {
        BackupFileStore data = this.data;
        if (data == null) {
            logError(this, "gotoTask data null");
            return;
        }
        Task task = data.getTaskById(taskId);
        if (task == null) {
            logError(this, "gotoTask macroByID null");
            return;
        }
        // A real task is shown in its own project's Task tab. Any other id jumps to the first
        // profile that uses it and does nothing if none does.
        if (task.isTask()) {
            setProjectIndex(data.findIndexByTask(taskId));
            selectEntityTab(EntityType.Task, "gotoTask");
            final ListView list = getListView();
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
        setProjectIndex(data.findIndexByProfile(pnum));
        selectEntityTab(EntityType.Profile, "gotoProfile");
        final ListView list = getListView();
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
            projectTabs_adapterSelect(tabForProject(projectIndex));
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
                    if (profileAdapter != null) profileAdapter.update("dataChanged", getProfileSort(), data);
                    break;
                case Task:
                    if (taskAdapter != null) taskAdapter.update(data, currentProjectIndex(), getProjectSortType());
                    break;
                case Scene:
                    if (sceneAdapter != null) sceneAdapter.update(data, currentProjectIndex(), currentProjectType());
                    break;
                case Variable:
                    if (variableAdapter != null) {
                        variableAdapter.update(data, currentProjectIndex());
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
        boolean success = data.importBackup(context, dir, fileName, force, false, true);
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
                        CommonUtilities.showWarning(this, R.string.warn_read_existing_datafile);
                    } else {
                        Log.info("T", "loadData: p: " + data.getProjectCount());
                    }
                } catch (SceneBundle.BundleTypeException bte) {
                    CommonUtilities.showDetail(this, bte.describe(this));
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
        project.setSortOrder(Profile.SortOrder.values()[prefs.getInt("pSr",
                DefaultValues.Ints.ProfileSort.value)]);
        project.setIcon(new NotificationIcon(getResources(),
                ThemeUtil.getAttrResId(this, R.attr.iconBaseProject)));
        // The key is removed synchronously, so the saved sort is applied to one default project
        // only.
        prefs.edit().remove("pSr").commit();
        data.addProject(project);
        data.validate(false);
    }

    private void scheduleRefresh(boolean pending) {
        if (pending) {
            // A new handler is created on each pending call. The refresh arrives 750 ms later
            // through onDelayedRefresh.
            handler = new MessageHandler(this);
            handler.sendEmptyMessageDelayed(0, 750L);
        }
    }

    /**
     * When the gate is needed, the check dialog is shown and false is returned, so the caller must
     * not go ahead.
     */
    private boolean checkLicenceAndPrompt(int feature, Object[] annoyBedevil) {
        if (ServiceGate.needsGate(this)) {
            showCheckDialog(false, feature, annoyBedevil);
            return false;
        } else {
            return true;
        }
    }

    private void launchLocationSelect(Profile context) {
        // Part 3 is the location part. A null profile means a new location, so contextNum is -1
        // and no candidate is excluded.
        LatLongUtil ll = (context == null) ? null :
                (LatLongUtil) context.getPart(3);
        int contextNum = (context == null) ? -1 : context.getIndex();

        Intent intent = new Intent(this, LocSelect.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        List<Profile> candidates = data.getProfilesByType((Object[]) null, 3);
        ArrayList<String> others = new ArrayList<>();
        for (int i1 = 0; i1 < candidates.size(); i1++) {
            Profile profile = candidates.get(i1);
            LatLongUtil llOther = (LatLongUtil) profile.getPart(3);
            // The profile being edited is left out of the list of other locations. Candidates that
            // fail to serialize are logged and skipped.
            if (contextNum != profile.getIndex()) {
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

    private void editEvent(EventData c) {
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
            VarNameUtil.attachVariables(this, data, null, intent, null);
            // Replies as request code 4, which handles the edited event.
            startActivitySafely(intent, 4);
        }
    }

    private void editState(StateData c) {
        if (c != null && ConditionChecks.isRestricted(c.getCode()) &&
                !DataSource.isCategoryEnabled(DataSource.DataCategory.Condition, c.getCode())) {
            TaskRunner.runEditorTask(this, c, DataSource.DataCategory.Condition, 1, 2);
        } else {
            Intent intent = new Intent(this, StateEdit.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (c != null)
                intent.putExtra("scntxt", c.toSceneBundle(0).toBundle());
            VarNameUtil.attachVariables(this, data, null, intent, null);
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
        MyActivity.attachCallerCode(intent, code);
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
            taskId = (profile == null) ? -1 : profile.getTaskIdAt(position);
        }
        intent.putExtra("son", profile != null);
        // Sends position unless the profile is local, in which case it sends 0.
        intent.putExtra("amt", profile == null || !profile.isLocal(this) ? position : 0);
        intent.putExtra("tid", taskId);
        startActivitySafely(intent, 27);
    }

    private void showDayTimeTip(Profile profile) {
        // The tip is shown only when parts 1 and 2 are both present and the enabled, active part 1
        // starts later than it ends.
        if (profile != null && profile.hasPart(2) && profile.hasPart(1)) {
            ClockAlarmModes gc = (ClockAlarmModes) profile.getPart(1);
            if (gc.isEnabled() && gc.isActive() && gc.getStart(this) > gc.getEnd(this))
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
            int projNum = data.findIndexByTask(t.getId());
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
            scrollToProfile(getListView(), p.getIndex());
        }
    }

    private void importProfileFile(File file) {
        ImportResult importResult = data.importProfileFromFile(this, getPackageManager(), file);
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
        projectTabs.populate(this, false);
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
                data.createProjectFile(getPackageManager(), project),
                Project.getDirectory(prefs), ".prj.xml")) {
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
                FileSharer.share(new File(dir, safeName), this, true, "Share File To");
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
            return ServiceGate.isEnabled(this) &&
                    (data.getEntry(projectForTab(getCurrentTab())).isLocked() || ServiceGate.isSafe(this)) &&
                    autoSave;
        } catch (Throwable t) {
            Log.info("T", "needGateLock", t);
            return false;
        }
    }
}
