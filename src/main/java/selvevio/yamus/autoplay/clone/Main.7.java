package selvevio.yamus.autoplay.clone;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import selvevio.yamus.autoplay.clone.ListItem.EntityType;
import com.fenvolia.taskerm.helper.ActivityHelper;
import com.fenvolia.taskerm.helper.HelperHost;
import com.fenvolia.taskerm.util.PermissionArgs;

/**
 * Main screen with project tabs across the top and paged Profile, Task, Scene and Variable lists.
 * It also handles drag and drop of entities between projects, and the licence and trial check.
 */
public class Main extends MyActivity
		implements View.OnClickListener,
		HelperHost,
		ProfileAdapter.ProfileEditListener, ProfileAdapter.TaskEditListener,
		ProfileAdapter.TaskMenuListener, ProfileAdapter.TaskRunListener {
	public static String sceneNameExtra = "startWithSceneName";
	public static String subspecExtra = "startWithSubspec";

	private static boolean pageSelectInit = false;

	private static boolean backupDone = false;

	private TabBar entityTabs;
	private ImageView addButton;
	private SharedPreferences prefs, prefs2;
	private Resources resources;
	private ViewPager pager;
	private EntityPagerAdapter pagerAdapter;
	private int curPosition;
	private ListItem.EntityType entityType;
	public DragHelper dataStore;
	private EditText searchField;
	private ViewGroup rootLayout;
	private RelativeLayout projectTabHost;
	private RelativeLayout entityTabHost;
	private View contentView;
	private TabBar projectTabs;

	PermissionArgs permissionHelper = null;

	private ProfileAdapter profileAdapter = null;
	private SceneAdapter sceneAdapter = null;
	private TaskAdapter taskAdapter = null;
	private VariableAdapter variableAdapter = null;

	/**
	 * One toggle button per VariableAdapter.Tool value.
	 */
	private ToggleButton[] toolButtons = new ToggleButton[VariableAdapter.Tool.values().length];

	private BackupFileStore data = new BackupFileStore();

	private Profile currentProfile = null;
	private String pendingName = null;

	private int lastClickedPos = -2;

	private MonitorService.Connection monitorConnection = null;

	private ActivityHelper helper = new ActivityHelper(this);

	private enum ItemAction {
		Add, Delete, Name, Clone
	};

	private enum ListMenuAction {
		ClearAll, SetSort, Import, ToggleTools
	};

	private enum ProjectAction {
		Add, Delete, Export, Import, Lock, Rename, SetIcon, ShiftLeft, ShiftRight, Unlock
	};

	enum ProfileAddMode { ProfileReselect, ProfileAddOfType };
	private enum DeleteMode { DeleteContents, KeepContents };
	private enum ToggleState { Disable, Enable };

	private enum ExportMode { AsApp, DescrToClip, DescrToEmail, XmlToEmail, XmlToClip, XmlToSD, ToLink, ToUri };

	private void checkLicenceAndBackup() {
		helper.start();
		int ml = 7;
		if (isStartupReady()) {
			if (isGateLockNeeded()) {
				showExitDialog(true, 0, null);
			} else {
				idle();
			}
		} else {
			// The difference in milliseconds is divided by 86,400,000 and truncated, so 47 hours
			// counts as 1 day. If no install time is stored, the default of -1 makes this the
			// number of days since the epoch, which is far above ml.
			int days = (int) ((System.currentTimeMillis() - prefs2.getLong(PrefKeys.Dates.installTime, -1)) / (1000 * 60 * 60 * 24));
			// With ml = 7: days 2 gives 5 left and a trial notice, days 3 gives 4 left and
			// openLicence(false), and days 7 or more gives openLicence(true).
			int daysLeft = ml - days;
			Licence.verify(prefs2);

			// backupDone is static, so the backup runs at most once per process, and only after an
			// export succeeds. A failed export is tried again on the next call.
			if (days >= ml && !backupDone) {
				if (exportBackup(BackupFileStore.getBackupFolder(true), "backup.xml")) {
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
			logDragStart(position, "startDrag");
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
					dataStore.showBars(lv, false, "T/startDrag");
				}

				DragCompat.startDrag(lv, null,
						new DragShadow(dragChild),
						false, 0);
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
			dataStore.clearTarget();
			dataStore.clearSource();
		}
		dataStore.reset();
		logDragStart(-2, "clearDrag");
		dataStore.clear();

		dataStore.refresh("clearDrag");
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
			Settings.applyOrientation(this);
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
		contentView = findViewById(R.id.project_host_shadow);

		initProjectTabLayout();

		projectTabs = new TabBar(this, prth,
				TabBar.Style.Filled, TabBar.Scrollable.No,
				0, ThemeSettings.getAccentColour(this),
				0x0, true,
				ThemeSettings.dpToPx(60), -1);

		if (ThemeSettings.currentTheme(this)
				== ThemeSettings.Theme.Tangerine) {
			projectTabs.setSelectIndicator(R.attr.drawableImageSelectIndicator);
		}

		projectTabs.setListener(new TabBar.TabBarListener() {
			@Override
			public boolean onDrop(int pos) {
				// Dropping on a project tab moves items of the current entity type into that
				// project. Variables are never moved, so the default case moves nothing.
				boolean pageSwitchOK = isTabSelectionEnabled();
				if (pageSwitchOK) {
					int projIndex = projectIndexForTab(pos);
					int nNewMax = 0;
					EntityType et = getCurrentEntityType();
					switch (et) {
						case Profile:
							nNewMax = moveProfiles(currentProjectIndex(), projIndex);
							break;
						case Task:
							nNewMax = moveTasks(currentProjectIndex(), projIndex);
							break;
						case Scene:
							nNewMax = moveScenes(currentProjectIndex(), projIndex);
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
					refreshTabSelection();
				}
				return pageSwitchOK;
			}

			@Override
			public void onStateChange(boolean up) {
			}

			@Override
			public void onReselect(int pos) {
				refreshTabSelection();
				if (checkLicenceAndPrompt(11, new Object[]{new Integer(pos)}))
					showProjectContextMenu(pos);
			}

			@Override
			public void onLongClick(int pos) {
				refreshTabSelection();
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
				refreshTabSelection();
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
		return i < getItemLimit();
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
								VarNameUtil.clear(Main.this, "", false, true, null);
								updateEntityData(EntityType.Variable);
							}
							break;
						case Import:
							showImportTip(entityType);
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
			lp.addTextItem(i, lst[i], (NotificationIcon) null);
		}

		lp.setSelected(selItem, true, false);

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
			selectedColor = ThemeSettings.getSelectedColour(this);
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
								dataStore.showBars(lv, false, "T/entityDrag");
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

		boolean isVarModeLegacy = Settings.isLegacyMode(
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

				selectEntityTabOfType(getCurrentEntityType(), "handleProjectTabClick");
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

			ActionBarStyler.setElevation(rootLayout, elev);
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

}
