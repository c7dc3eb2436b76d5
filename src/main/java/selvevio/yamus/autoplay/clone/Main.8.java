package selvevio.yamus.autoplay.clone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.fenvolia.taskerm.helper.ActivityHelper;
import com.fenvolia.taskerm.helper.HelperHost;
import com.fenvolia.taskerm.util.PermissionArgs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Main extends MyActivity implements View.OnClickListener, HelperHost,
		DragList.StartListener, DragList.DragListener, DragList.DropListener, DragList.RemoveListener {
	private enum ProfileItemAction {
		AddEnter, AddExit, Add, Name, Unlink, Reselect, MoveToEnter, MoveToExit
	}

	private enum ItemAction {
		Add, Delete, Name, Clone
	}

	private enum ListMenuAction {
		ClearAll, SetSort, Import, ToggleTools
	}

	private enum ProjectAction {
		Add, Delete, Export, Import, Lock, Rename, SetIcon, ShiftLeft, ShiftRight, Unlock
	}

	enum ProfileRequest {
		ProfileReselect, ProfileAddOfType
	}

	private enum EnableAction {
		Disable, Enable
	}

	private enum ExportMode {
		AsApp, DescrToClip, DescrToEmail, XmlToEmail, XmlToClip, XmlToSD, ToLink, ToUri
	}

	private static final boolean[] toolStateDefaults = {true, true, true};
	private static final String[] toggleKeys = {"tsIndexed", "tsEmpty", "tsRef"};
	private static final int[] toolLabelIds = new int[]{
			R.string.bl_indexed, R.string.bl_empty, R.string.bl_referenced};
	private static final int[] toolButtonIds = new int[]{
			R.id.tool_button_one, R.id.tool_button_two, R.id.tool_button_three};
	public static String sceneNameExtra = "startWithSceneName";
	public static String subspecExtra = "startWithSubspec";
	private ViewGroup rootLayout;
	private RelativeLayout rootLayout2;

	private SharedPreferences prefs;
	private SharedPreferences prefs2;
	private TabBar projectTabs;
	private TabBar entityTabs;
	private ListItem.EntityType currentEntityType;
	private int curPosition;
	public DragHelper dragHelper;

	private ToggleButton[] toolButtons = new ToggleButton[VariableAdapter.FilterType
			.values().length];
	private EditText searchField;
	private BackupFileStore data = new BackupFileStore();
	private Profile currentProfile = null;
	private Resources resources;
	private String pendingName = null;
	private Taskable pendingItem = null;
	private BackupFileStore appExportData = null;
	private ActivityHelper helper = new ActivityHelper(this);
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
	 * sized by the VariableAdapter.FilterType count, so that enum needs at least three values.
	 */
	private void populateEntityTools() {
		ViewGroup entityToolsLayout = (ViewGroup) findViewById(R.id.entity_tools);
		if (entityToolsLayout == null) {
			reportError(this, "populateEntityTools entityToolsLayout null");
			return;
		}
		rootLayout = entityToolsLayout;

		if (ThemeSettings.isThemed()) {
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

	private TaskAdapter taskAdapter = null;
	PermissionArgs permissionHelper = null;

	public void onTaskItemClick(int position) {
		currentProfile = null;
		Task mTask = (Task) taskAdapter.getItem(position);
		if (mTask == null) {
			Log.d("T", "handleTaskClick: no task at position " + position);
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

	private SceneAdapter sceneAdapter = null;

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
			if (Layouts.isReservedName(newName)) {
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

	private VariableAdapter variableAdapter = null;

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
					if (isInputLocked())
						return;
					// The popup is anchored to the Variable tab when isOnePlusDevice() holds, and
					// to the row's value view otherwise.
					View anchor = isOnePlusDevice() ? entityTabs.getTabView(ListItem.EntityType.Variable.ordinal())
							: view.findViewById(R.id.value);
					showVariableRenamePopup((VariableItem) variableAdapter
							.getItem(position), anchor, (ListView) parent, position);
				}
			});
			break;
		case Scene:
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					currentProfile = null;
					if (isInputLocked())
						return;

					onSceneItemClick(position);
				}
			});
			break;
		case Task:
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (isInputLocked())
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
				exportTaskToLink(mTask, false);
				continue;
			} else if (mode == ExportMode.ToUri) {
				exportTaskToLink(mTask, true);
				continue;
			} else if (mode == ExportMode.XmlToSD) {
				success = exportDataFile(mTask.getName(), data.extractTask(mTask),
						Task.getExportDir(), ".tsk.xml");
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
						Profile.getExportDir(prefs), ".prf.xml");
				if (!success)
					break;
			} else	if (mode == ExportMode.ToLink) {
				exportProfile((Shareable) mProfile, false);
				continue;
			} else	if (mode == ExportMode.ToUri) {
				exportProfile((Shareable) mProfile, true);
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
		if (Clipboard.setText(this, textData, Clipboard.Option.None))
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
		List<Scene> mScenes = data.getScenes(-2, Scene.SortOrder.User, true);
		for (Scene mScene : mScenes)
			SceneManager.updateScene(this, mScene);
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
					mProject.setIcon(icon);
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
				Log.d("T", "skip tab " + tabNumber + ", not that many projects");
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
					Log.d("T", "pid " + pid + " wants position " + position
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
			if (data.getProjectEntityCount(i) == 0)
				data.deleteProject(getPackageManager(), i, false);
		data.writeProjects(this);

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
			Log.warning("T", "sip: bad project: " + projectTab + ", resetting to 0");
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
		if (KeyStoreHelper.needsPassword(this)) {
			ConfirmDialog.create(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Only what == 0 starts the factory with the entered text. Any other message
					// leaves the selection as it is.
					if (msg.what == 0)
						helper.runThen(launchFactoryAsync(
								"keystore.user", "bl^!)*(!*{a",
								msg.getData().getString("text")),
						() -> onKeyPasswordEntered());
				}

				private void onKeyPasswordEntered() {
					resetSelection("initkey");
				}
			}, R.string.pl_cert_password, null, R.string.button_label_ok,
					R.string.button_label_cancel, -1, 37).show(this);
		} else if (KeyStoreHelper.canAutoCreate(this)) {
			helper.runThen(launchFactoryAsync("keystore.auto",
					"bl^!)*(!*{a", "ImACertPass"),
			() -> onKeyStoreAutoInit());
		} else {
			Intent mIntent = KeyStoreHelper.getCreateIntent(this);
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
				.getSdRoot();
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
}
