package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import com.fenvolia.taskerm.datashare.export.ImportCompleteEvent;
import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.dialog.MessageDialog;
import com.fenvolia.taskerm.dialog.ProgressDialogHelper;
import com.fenvolia.taskerm.genericaction.GenericActionActivityDisableBatteryOptimizations;
import com.fenvolia.taskerm.helper.ActivityHelperHost;
import com.fenvolia.taskerm.rx.RxEventBus;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.rx.Subscribe;
import com.fenvolia.taskerm.storage.StorageOptions;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ActivityState;
import com.fenvolia.taskerm.util.DeviceInfo;

import java.io.File;

public class Main extends MyActivity implements View.OnClickListener, ActivityHelperHost, ProfileAdapter.ClickCallback,
		ProfileAdapter.LongClickCallback, ProfileAdapter.DropCallback, ProfileAdapter.ToggleCallback {
	public static String subspecExtra = "startWithSubspec";

	public static String sceneNameExtra = "startWithSceneName";

	private static long lastCheckTime = -1;

	private EntityStore data = new EntityStore();
	public DataStore dataStore;
	private com.fenvolia.taskerm.helper.ActivityHelper helper = new com.fenvolia.taskerm.helper.ActivityHelper(this);

	ActivityState activityState = null;

	private enum ItemAction {
		Add, Delete, Name, Clone
	}

	private enum ProjectAction {
		Add, Delete, Export, Import, Lock, Rename, SetIcon, ShiftLeft, ShiftRight, Unlock
	}

	private enum ListMenuAction {
		ClearAll, SetSort, Import, ToggleTools
	}

	private enum DeleteMode {
		DeleteContents, KeepContents
	}

	private enum ToggleState {
		Disable, Enable
	}

	private enum ExportMode {
		AsApp, DescrToClip, DescrToEmail, XmlToEmail, XmlToClip, XmlToSD, ToLink, ToUri
	}

	/**
	 * Delivered only between onStart and onStop, where RxEventBus registration is held. The store
	 * is reloaded from storage, replacing the in-memory data.
	 */
	@Subscribe
	public void onDataImported(ImportCompleteEvent importCompleteEvent) {
		Importable importable = importCompleteEvent.getImported();
		data = EntityStore.load(this);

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

	enum ProfileAddMode {
		ProfileReselect, ProfileAddOfType
	}

	// Load and manage data sets for each tab.
	private EntityPagerAdapter pagerAdapter;
	private ProfileAdapter profileAdapter = null;
	private SceneAdapter sceneAdapter = null;
	private TaskAdapter taskAdapter = null;
	private VariableAdapter variableAdapter = null;

	private Handler handler = null;

	private static final int[] toolButtonIds = {R.id.tool_button_one, R.id.tool_button_two, R.id.tool_button_three};

	private static final String[] toggleKeys = {"tsIndexed", "tsEmpty", "tsRef"};

	private EntityStore appExportData = null;

	private Profile currentProfile = null;

	private String pendingName = null;

	private PendingItem pendingItem = null;

	private void releaseResources() {
		data = null;
		currentProfile = null;
		pendingName = null;
		pendingItem = null;
		appExportData = null;

		if (dataStore != null) {
			dataStore.release();
			dataStore = null;
		}
		handler = null;
		if (rootLayout != null) {
			rootLayout.removeAllViews();
			rootLayout = null;
		}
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
			// The adapter is marked destroyed before release.
			pagerAdapter.setDestroyed(true);
			pagerAdapter.release();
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

		helper.release();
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

	private String entryTag = "";

	private void openSettings() {
		launchForResult(Settings.createIntent(this, false, -1), 3);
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
			Logger.debugException("T", "Couldn't resume.", e);
			finish();
		}

		// Tip: if downloaded profiles are waiting in the import directory, suggest importing them
		File wd = Profile.getImportDir(prefs);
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

	private int lastClickedPos = -2;

	private DialogHelper dialogHelper = null;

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
				if (data != null) data.invalidate();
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
					ConfirmDialog.confirm(this, new Handler() {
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
			logDebug(this, "is finishing handleOnActivityReturnCancelled");
			return;
		}
		applyProfileItem();
	}

	private MonitorService.Connection monitorConnection = null;

	private boolean firstRun = true;

	// Listens for scene changes while on
	private void setSceneListener(boolean on) {
		// Passing null removes the listener. Events may arrive off the UI thread, so the Scene tab
		// refresh is posted to it.
		SceneEvents.setListener(on ? new Handler() {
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

	private <T> void subscribeRx(a.b.l<T> observable, a.b.d.e_2<T> f2) {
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

	private <T> void subscribeSimple(a.b.l<T> observable) {
		// The emitted values are discarded. This subscription only exists to run the side effects
		// chained on the observable.
		subscribeRx(observable, o1 -> doNothing((Object) o1));
	}

	private void applyChanges() {
		// The dialog and spinner are started on the calling thread before the save moves to the
		// background.
		ProgressDialogHelper dialog = ProgressDialogHelper.show(this, R.string.dc_applying);
		postProgressVisible(true);
		helper.runInBackground(() -> finishApplyChanges(dialog));
	}

	/**
	 * Runs on a background thread. A clean store or a failed save only closes the dialog:
	 * lastCheckTime keeps its old value, the monitor is not restarted, the menu is not refreshed
	 * and the title progress spinner is not hidden.
	 */
	private void finishApplyChanges(ProgressDialogHelper dialog) {
		data = data.sync(this);
		if (!data.isDirty() || !data.save(this, prefs, resources, lastCheckTime, true, false)) {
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
		helper.postOnUi(this::invalidateMenu);
		// The dialog stays up and the spinner stays on until the permission request completes.
		// Then clearBusy and the dismiss run in that order.
		subscribeSimple(requestMissingPermissions()
			.a(this::clearBusy)
			.a(dialog::dismiss)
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
		ProgressDialogHelper dialog = ProgressDialogHelper.show(this, R.string.dc_applying);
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
				EntityStore.setFlag(EntityStore.SaveMode.Passive, true);
				if (!hasFlag(8)) clearFlag(2);
			}
		}

		// Reset time
		lastCheckTime = -1;
		if (writeTemp) EntityStore.setFlag(EntityStore.SaveMode.Passive, false);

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

	private a.b.l<Boolean> checkBatteryOptimizationAsync(boolean save, String reason) {
		return RxHelper.onBackgroundThread(RxHelper.fromCallable(this::checkBatteryOptimization));
	}

	/**
	 * Runs on a background thread. Each .b() blocks until its dialog is closed, so the dialogs
	 * appear one after another.
	 */
	private Boolean checkBatteryOptimization() {
		if (!MonitorService.isEnabled(this)) {
			DialogsKt.showMessage(this, R.string.warning_dialog_title, R.string.dc_tasker_disabled_profiles_wont_work).b();
			return true;
		}
		if (!Util.isMarshmallowOrLater()) return false;

		if (!FeatureFlags.power.isAvailable()) {
			Logger.info("T", "on MM but no PM functions");
			return false;
		}

		// This key is written by the neutral (stop reminding) choice below. Once it is set, this
		// method returns before any battery dialog.
		if (prefs2.contains("USER_DOESNT_WANT_BATTERY_OPTIMIZATION_DIALOGs")) return true;

		PowerManager pm = (PowerManager) HelpDialog.getSystemService(this, POWER_SERVICE, "T", "showMMWarning");
		boolean disabled = FeatureFlags.power.isIgnoringBatteryOptimizations(pm, getPackageName());
		if (disabled) return false;
		DialogResult result = (DialogResult) DialogsKt.showChoice(this, R.string.dt_battery_optimized, R.string.dc_battery_optimized, R.string.button_label_stop_reminding).b();
		if (result.isCancelled()) {
			DialogsKt.showMessage(this, R.string.tip_dialog_title, R.string.tip_battery_optimization).b();
			return true;
		}
		if (result.isNeutral()) {
			prefs2.edit().putBoolean("USER_DOESNT_WANT_BATTERY_OPTIMIZATION_DIALOGs", true).commit();
			DialogsKt.showMessage(this, R.string.tip_dialog_title, R.string.tip_ok_wont_show_battery_optimization_warning_again).b();
			return true;
		}
		ActionResult fixOptimizationResult = (ActionResult) new GenericActionActivityDisableBatteryOptimizations().run(this).b();
		if (!fixOptimizationResult.isSuccess()) {
			DialogsKt.showMessage(this, R.string.dt_battery_optimized, R.string.dc_still_battery_optimized).b();
			return true;
		}
		Logger.info("T", "User tuned off battery optimization, yay!");
		DialogResult further = (DialogResult) DialogsKt.show(new MessageDialog(this, R.string.warning_dialog_title, R.string.dc_battery_optimized_further, R.string.button_label_open_faq, R.string.button_label_ok)).b();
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
		data = data.sync(this);
		boolean saved = data.save(this, prefs, resources, lastCheckTime, backup, true);
		boolean ok = true;
		if (!saved) {
			writeBackup(EntityStore.getBackupDir(true), "emergencybackup.xml");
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
			if (file != null && data.writeBackup(this, file, name, 52, StorageOptions.get(this))) {
				ok = true;
				File dir = Util.getUserDataDir();
				if (dir != null) {
					TabFile.save(dir, "usertabs.xml");
				}
			} else {
				Util.toastWarning(this, R.string.warn_write_backup_datafile, new Object[0]);
			}
			// The keystore backup is attempted only after the data backup succeeds, and its
			// failure turns the result to false.
			if (ok && !KeyStoreBackup.backup(this)) {
				Util.toastError(this, R.string.f_keystore_backup_failed, new Object[0]);
				ok = false;
			}
			return ok;
		} catch (OutOfMemoryError e) {
			Util.toastError(this, R.string.oom, new Object[0]);
			return ok;
		}
	}

	private void logDataState(String tag) {
		if (data == null) {
			Logger.debug("T", tag + ": no data");
		} else {
			Logger.debug("T", tag + ": pCount: " + data.getProfileCount());
		}
	}

	// The three tool buttons in the main UI
	private ToggleButton[] toolButtons = new ToggleButton[VariableAdapter.ToolButton.values().length];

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

	private ImageView addButton;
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
		updateUi();
	}

	private SharedPreferences prefs, prefs2;

	private Resources resources;

	private ListItem.EntityType entityType;

	private EditText searchField;

	private ViewGroup rootLayout;
	private RelativeLayout rootLayout2;
	private View contentView;

	private ViewPager pager;
	private TabBar projectTabs;

	private boolean actionInProgress = false;
}
