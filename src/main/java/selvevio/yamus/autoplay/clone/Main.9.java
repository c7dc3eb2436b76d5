package selvevio.yamus.autoplay.clone;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class Main extends MyActivity implements View.OnClickListener, com.fenvolia.taskerm.helper.ActionHandler,
		ProfileAdapter.ClickListener, ProfileAdapter.LongClickListener, ProfileAdapter.DragListener,
		ProfileAdapter.MenuListener {

	public static String sceneNameExtra = "startWithSceneName";

	public static String subspecExtra = "startWithSubspec";

	com.fenvolia.taskerm.util.PermissionArgs permissionHelper = null;

	public DragHelper dataStore;

	private ProfileAdapter profileAdapter = null;

	private SceneAdapter sceneAdapter = null;

	private TaskAdapter taskAdapter = null;

	private EntityPagerAdapter pagerAdapter;

	private RelativeLayout rootLayout2;
	private View contentView;

	private TabBar projectTabs;

	private ToggleButton[] toolButtons = new ToggleButton[VariableAdapter.Kind
			.values().length];

	private BackupFileStore data = new BackupFileStore();

	private SharedPreferences prefs, prefs2;

	private ImageView addButton;

	private Profile currentProfile = null;

	private int curPosition;

	private Entity.EntityType selectedEntityType;

	private Resources resources;

	private Taskable pendingItem = null;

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

	enum ProfileAddMode {
		ProfileReselect, ProfileAddOfType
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
			selectProjectTab(projectTabIndex(path.get(0).getClass() == Project.class
					? data.getProjectIndex(((Project) path.remove(0)).getName()) : 0));
			if (path.size() > 0) {
				// innermost item first, each followed by its container
				Collections.reverse(path);
				Object item = path.remove(0);
				Class itemClass = item.getClass();
				Class superclass = itemClass.getSuperclass();
				if (itemClass == Profile.class) {
					scrollToProfile(((Profile) item).getSceneId());
				} else if (itemClass == ActionArg.class) {
					handleArgSearchResult((ActionArg) item, path);
				} else if (itemClass == SceneData.class) {
					handleSceneSearchResult((SceneData) item, (SceneElement) null);
				} else if (superclass != SceneElement.class && superclass != ExtendedSceneElement.class) {
					if (itemClass == TaskData.class) {
						handleTaskSearchResult((TaskData) item, null, path);
					} else if (itemClass == TaskAction.class) {
						handleActionSearchResult((TaskAction) item, path);
					} else if (superclass == ProfileContext.class) {
						handleContextSearchResult((ProfileContext) item, path);
					} else if (itemClass == ValueItem.class || superclass == ValueItem.class
							|| itemClass == ValueList.class) {
						// A value item or list is not opened by itself. The next path entry is its
						// container, and that container decides which editor opens.
						Object container = path.remove(0);
						Class containerClass = container.getClass();
						Class containerSuperclass = containerClass.getSuperclass();
						if (containerClass == TaskAction.class) {
							handleActionSearchResult((TaskAction) container, path);
						} else if (containerClass == EventContext.class) {
							handleContextSearchResult((ProfileContext) container, path);
						} else if (containerClass == StateContext.class) {
							handleContextSearchResult((ProfileContext) container, path);
						} else if (containerSuperclass == SceneElement.class
								|| containerSuperclass == ExtendedSceneElement.class) {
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
	 * The next path entry must be the SceneData holding this element. Any other type there throws
	 * a ClassCastException.
	 */
	private void handleElementSearchResult(SceneElement element, List<Object> path) {
		handleSceneSearchResult((SceneData) path.remove(0), element);
	}

	private void handleContextSearchResult(ProfileContext context, List<Object> path) {
		Profile profile = (Profile) path.remove(0);
		selectEntityTabOfType(Entity.EntityType.Profile, "handleCSR");
		// curPosition is set to the context's type before the call, so the profile action works on
		// that context slot.
		curPosition = context.getType();
		handleProfileAction(profile, curPosition, false);
	}

	private void handleTaskSearchResult(TaskData task, TaskAction action, List<Object> path) {
		int taskId = task.getId();
		// The list scrolls to the task even when editing is then refused because the UI is locked.
		showTaskInList(taskId);
		if (task.isLocked() && LockCheck.isUiLocked(this)) {
			Util.showError(this, R.string.f_not_available_when_locked, new Object[0]);
		} else {
			// -1 asks the editor to open without selecting an action.
			editTask(taskId, action == null ? -1 : task.indexOfAction(action), null, 20);
		}
	}

	private void handleActionSearchResult(TaskAction action, List<Object> path) {
		Object container = path.remove(0);
		if (container.getClass() == TaskData.class) {
			handleTaskSearchResult((TaskData) container, action, path);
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
		if (container.getClass() == TaskAction.class) {
			handleTaskSearchResult((TaskData) path.remove(0), (TaskAction) container, path);
		} else if (container.getClass() == ButtonElement.class || container.getClass() == MenuElement.class
				|| container.getClass() == EditTextElement.class) {
			ArgSceneElement element = (ArgSceneElement) container;
			handleSceneSearchResult((SceneData) path.remove(0), element);
		}
	}

	private void handleSceneSearchResult(SceneData scene, SceneElement element) {
		selectEntityTabOfType(Entity.EntityType.Scene, "handleSSR");
		if (scene.isLocked() && LockCheck.isUiLocked(this)) {
			Util.showError(this, R.string.f_not_available_when_locked, new Object[0]);
		} else if (element == null) {
			editScene(scene.getName(), null, 20);
		} else {
			editScene(scene.getName(), element.getName(), 20);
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
			public void onDismiss(PopupMenu menu) {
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
				R.attr.iconAdd, PopupMenu.Placement.Top).setDismissListener(new PopupMenu.PopupDismissListener() {
			@Override
			public void onDismiss(PopupMenu menu) {
				if (!menu.isCancelled()) {
					int selected = menu.getSelectedId();
					if (selected == 9535435) {
						handleProfileAction(currentProfile, 3, true);
					} else {
						ProfileContext context = data.getContextByName((String) names.get(selected), 3);
						addExistingContext(context);
					}
				}
			}
		}).setTitle(R.string.dt_locselect).show();
	}

	private void addSystemSettingsMenuItems(Menu menu) {
		if (MyAccessibilityService.isSupported()) {
			menu.add(0, 57, 0,
					Strings.get(this, R.string.an_dialog_accessibility_settings, new Object[0]));
		}
		menu.add(0, 62, 0,
				Strings.get(this, R.string.ml_android_settings_package_usage_stats, new Object[0]));
		menu.add(0, 59, 0,
				Strings.get(this, R.string.ml_android_settings_device_admin, new Object[0]));
		if (Api.hasOverlayScreen()) {
			menu.add(0, 61, 0,
					Strings.get(this, R.string.ml_android_settings_overlays, new Object[0]));
		}
		if (DocTree.isSupported() && Features.docTree.isEnabled() && DocTree.needsAccess(this)) {
			menu.add(0, 55, 0,
					Strings.get(this, R.string.ml_grant_doctree_access, new Object[0]));
		}
		if (Util.getSdkVersion() >= 22) {
			menu.add(0, 56, 0,
					Strings.get(this, R.string.ml_android_settings_notification_listener, new Object[0]));
		}
		if (Util.supportsDndAccess()) {
			menu.add(0, 64, 0, Strings.get(this, R.string.ml_android_dnd_access, new Object[0]));
			menu.add(0, 58, 0, Strings.get(this, R.string.sn_power_save_mode, new Object[0]));
		}
		menu.add(0, 63, 0, Strings.get(this, R.string.ml_android_settings_tasker, new Object[0]));
		if (Api.hasWriteSettingsScreen()) {
			menu.add(0, 60, 0,
					Strings.get(this, R.string.ml_android_settings_write_settings, new Object[0]));
		}
		if (Api.hasWriteSettingsScreen()) {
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
			File keyStoreFile = KeystoreFiles.getKeystoreFile(this);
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
			ConfirmDialog.show(this,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// The password dialog returns the entered text under the key "text". A
							// null checksum is reported as an error and no result dialog opens.
							String password = msg.getData().getString("text");

							String checksum = KeystoreFiles.computeChecksum(
									Main.this, password);
							if (null == checksum) {
								String s = Strings.get(Main.this, R.string.ml_cert_checksum, new Object[0]);
								Util.showError(Main.this, R.string.fi_mkdir_fail, new Object[]{s});
								return;
							}
							ConfirmDialog cd = ConfirmDialog.show(
									Main.this, null, R.string.ml_cert_checksum,
									checksum,
									R.string.button_label_ok, -1, -1, 0x209);
							cd.showOn(Main.this);
						}
					},
					R.string.dt_enter_password,
					null, R.string.button_label_ok,
					R.string.button_label_cancel, -1, 0xe5).showOn(this);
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
						File kf = KeystoreFiles.getKeystoreFile(Main.this);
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
			if (BackupFileStore.find("capabilities.xml") != null)
				Util.showMessage(this, R.string.button_label_ok, new Object[0]);
			return true;

		case 38:
			if (BackupFileStore.find(resources, "datadef.xml", true) != null)
				Util.showMessage(this, R.string.button_label_ok, new Object[0]);
			return true;

		case 39:
			writeLibraryTemplate();
			return true;

		case 40:
			File keystore = KeystoreFiles.getKeystoreFile(this);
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
					data.clearSection("ui");
					// Integrity is checked before the tabs are rebuilt, so the tabs come from the
					// checked project list. The tab index and profile list are then reset to 0 to
					// match.
					checkProjectIntegrity();
					rebuildProjectTabs();

					projectTabs.setCurrentTab(0);
					profileAdapter.update(0, getProfileSort(), false);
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

	private void showProfileMenu(final Profile profile, final int position,
			final View anchor, int slotXWhat) {
		PopupMenu popupMenu = new PopupMenu(this, anchor);

		int count = profile.getCount();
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
			public void onDismiss(PopupMenu menu) {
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

						Profile clone = data.cloneProfile(profile, curPosition);
						clone.setName((String) null);
						refreshTabs(new Entity.EntityType[]{Entity.EntityType.Profile});

						// currentProfile must point to the clone before its scene id is read for
						// the task move.
						currentProfile = clone;
						moveTasksToScene(currentSceneIndex(), currentProfile.getSceneId());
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
		boolean isNamed = data.getTaskAt(profile, position).hasCustomName();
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
			public void onDismiss(PopupMenu menu) {
				if (!menu.isCancelled()) {
					// Ids are ProfileItemAction ordinals, mapped back through values().
					ProfileItemAction action = ProfileItemAction.values()[menu
							.getSelectedId()];
					switch (action) {
					case Name: {
						showTaskNamePopup(anchor,
								data.getTaskAt(profile, position), false, slotXWhat);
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

						addProfileOfType(ProfileAddMode.ProfileAddOfType,
								anchor, currentProfile, curPosition);
						break;
					}

					case AddExit: {
						addProfileOfType(ProfileAddMode.ProfileAddOfType,
								anchor, currentProfile, 1);
						break;
					}

					case MoveToExit:
					case MoveToEnter: {
						// The destination is the other slot whichever move entry was picked. The
						// old id is read before the source slot is cleared to -1. Saving comes
						// before the refresh so the list shows the stored profile.
						int dstPosition = curPosition == 0 ? 1 : 0;
						int oldId = currentProfile.getTaskIndex(curPosition);
						currentProfile.setTaskIndex(curPosition, -1);
						currentProfile.setTaskIndex(dstPosition, oldId);
						data.saveProfile((Entity) currentProfile);
						refreshTabsSaving(false, new Entity.EntityType[]{Entity.EntityType.Profile});
						break;
					}

					case AddEnter: {
						addProfileOfType(ProfileAddMode.ProfileAddOfType,
								anchor, currentProfile, 0);
						break;
					}

					case Reselect: {
						addProfileOfType(ProfileAddMode.ProfileReselect,
								anchor, currentProfile, curPosition);
						break;
					}
					}
				}
			}
		}).show();

	}

}
