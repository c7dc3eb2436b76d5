package selvevio.yamus.autoplay.clone;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import java.util.Iterator;
import java.util.List;

public class Main extends MyActivity implements View.OnClickListener, com.fenvolia.taskerm.helper.TaskerHelperListener,
        ProfileAdapter.SelectionListener, ProfileAdapter.ActionListener, ProfileAdapter.DragListener,
        ProfileAdapter.ExportListener {
   public static String sceneNameExtra = "startWithSceneName";
   public static String subspecExtra = "startWithSubspec";
   private static long lastCheckTime = -1L;
   private TabBar entityTabs;
   private ImageView addButton;
   private SharedPreferences prefs;
   private SharedPreferences prefs2;
   private TabPagerAdapter pagerAdapter;
   private int curPosition;
   private ListItem.EntityType pendingEntityType;
   public DragHelper dragHelper;
   private RelativeLayout rootLayout;
   private RelativeLayout entityTabHost;
   private TabBar projectTabs;
   com.fenvolia.taskerm.util.PermissionArgs permissionsOfCompatMode = null;
   private ProfileAdapter profileAdapter = null;
   private SceneAdapter sceneAdapter = null;
   private TaskAdapter taskAdapter = null;
   private VariableAdapter variableAdapter = null;
   /**
    * One toggle button per VariableAdapter view mode, indexed by ordinal.
    */
   private ToggleButton[] toolButtons = new ToggleButton[VariableAdapter.ViewMode.values().length];
   private boolean actionInProgress = false;
   private BackupFileStore data = new BackupFileStore();
   private int cachedVersionCode = 0;
   private Profile currentProfile = null;
   private String pendingName = null;
   /**
    * Starts at -2, which no drop target can equal, since targets are at least -1. A drop before
    * any click therefore never counts as dropping on itself.
    */
   private int lastClickedPos = -2;

   private enum ProfileItemAction {
      AddEnter,
      AddExit,
      Add,
      Name,
      Unlink,
      Reselect,
      MoveToEnter,
      MoveToExit
   }

   private enum ItemAction {
      Add,
      Delete,
      Name,
      Clone
   }

   private enum ListMenuAction {
      ClearAll,
      SetSort,
      Import,
      ToggleTools
   }

   private enum ProjectAction {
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

   enum ProfileAddMode {
      ProfileReselect,
      ProfileAddOfType
   }

   private enum ToggleState {
      Disable,
      Enable
   }

   private enum ExportMode {
      AsApp,
      DescrToClip,
      DescrToEmail,
      XmlToEmail,
      XmlToClip,
      XmlToSD,
      ToLink,
      ToUri
   }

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
            logMessage(this, "showNewEntityNamePopup lv null");
            return;
         }
         dialog.attachList(listView, position);
      }

      if (type == ListItem.EntityType.Variable) {
         dialog.selectAll();
      }

      dialog.setOnDismiss(d -> this.onNewEntityNameDismissed(type, view, position, name, d)).setText(text).setTitleRes(titleRes).setOptionalRes(optionalRes).show(view, this.addButton, true);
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
                     Main.this.retryEntityName(type, view, position, name);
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
               if (this.validateNewName(text, this.data.isTaskNameFree(text), ListItem.EntityType.Task)) {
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
               if (this.validateNewName(text, this.data.isSceneNameFree(text), ListItem.EntityType.Scene)) {
                  this.startSceneEdit(text, null, -1);
                  retry = false;
               }
               break;
            case Variable:
               // Checks run in order: syntax, then not local, then not builtin. Only the first
               // failure is reported.
               if (!LGUtil.isValidVariableName(text)) {
                  UiUtils.showError(this, R.string.err_bad_variable_name, new Object[]{text});
                  break;
               }
               if (LGUtil.isLocalVariable(text)) {
                  UiUtils.showMessage(this, R.string.f_no_local_vars,
                          new Object[]{ResUtils.getString(this, R.string.word_error, new Object[0])});
                  break;
               }
               if (LGUtil.isBuiltinVariable(text)) {
                  UiUtils.showError(this, R.string.seedit_err_builtin_var, new Object[0]);
                  break;
               }
               // A new variable is created with an empty value.
               LGUtil.addVariable(this, text, "", "newvar");
               this.refreshTabs(new ListItem.EntityType[]{type});
               retry = false;
               break;
            default:
               retry = false;
               break;
         }

         if (retry) {
            this.retryEntityName(type, view, position, text);
         }
      }
   }

   private void showProfileRenamePopup(Profile profile, ProfileContext context, View anchor) {
      NameDialog dialog = new NameDialog(this, context.hasName() ? context.getName() : null);
      int position = this.profileAdapter.positionOf(profile.getProfileId());
      // The custom title is applied only when the setting is enabled. Otherwise the dialog keeps
      // its default.
      if (this.isSettingEnabled()) {
         dialog.setTitleRes(R.string.dialog_title_context_name);
      }

      dialog.attachList(this.getCurrentListView(), position);
      dialog.setOnDismiss(new NameDialog.DismissListener() {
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
                     Main.this.data.addEntity((ListItem) profile);
                     Main.this.refreshTabs(new ListItem.EntityType[]{ListItem.EntityType.Profile});
                  }
               } else if (Main.this.data.nameExists(text, context.isGlobal())) {
                  UiUtils.showError(Main.this, R.string.warn_context_already_exists, new Object[0]);
                  Main.this.showProfileRenamePopup(profile, context, anchor);
               } else {
                  context.setName(text);
                  Main.this.data.addEntity((ListItem) profile);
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
      NameDialog dialog = new NameDialog(this, this.data.getNameAt(index));
      dialog.setOnDismiss(new NameDialog.DismissListener() {
         @Override
         public void onDismiss(NameDialog nameDialog) {
            if (!nameDialog.isDeleteRequested() && nameDialog.isConfirmed()) {
               String text = nameDialog.getText();
               if (Main.this.validateNewName(text, Main.this.data.isNameFree(text), (ListItem.EntityType) null)) {
                  Main.this.data.renameEntity(index, text);
                  Main.this.refreshProjectTabContent();
                  Main.this.refreshViews();
               }
            }
         }
      });
      boolean onePlus = this.isOnePlusDevice();
      // On the OnePlus custom ROM case, the dialog anchors to the tab host, not to the tapped tab.
      dialog.showNear(this.resolveAnchorView(onePlus ? this.entityTabHost : this.projectTabs.getTabView(tabIndex), onePlus), false);
   }

   private boolean isOnePlusDevice() {
      // Requires both a custom ROM and a brand string of exactly "OnePlus".
      return UiUtils.isCustomRom() && "OnePlus".equals(Build.BRAND);
   }

   private void showVariableRenamePopup(VarItem item, View view, ListView listView, int position) {
      // This dialog edits the variable's description, not its name. The name passed to addVariable
      // is unchanged.
      NameDialog dialog = new NameDialog(this, LGUtil.getVariableDescription(this, item.getName()));
      dialog.setOnDismiss(new NameDialog.DismissListener() {
         @Override
         public void onDismiss(NameDialog nameDialog) {
            if (!nameDialog.isDeleteRequested() && nameDialog.isConfirmed()) {
               LGUtil.addVariable(Main.this, item.getName(), nameDialog.getText(), "showVV");
               Main.this.refreshTabs(new ListItem.EntityType[]{ListItem.EntityType.Variable});
               Main.this.notifyExecuteService();
            }
         }
      }).setMaxLength(15).attachList(listView, position);
      dialog.showNear(this.resolveAnchorView(view, true), false);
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
      IconPopupMenu menu = new IconPopupMenu(this, this.resolveAnchorView(view, true));
      // The entity type comes from the first item only. Items must therefore be non-empty and all
      // of one type.
      ListItem.EntityType type = ((ListItem) items.get(0)).getEntityType();
      boolean single = items.size() == 1;
      // Scenes never get the link or URI export entries.
      if (type == ListItem.EntityType.Scene) {
         showLinks = false;
      }

      if (showLinks) {
         menu.add(ExportMode.ToLink.ordinal(), R.string.ml_export_to_url, R.attr.iconUrl, IconPopupMenu.Position.Top);
      }

      // Export as app is offered only for a single task.
      if (type == ListItem.EntityType.Task && single) {
         menu.add(ExportMode.AsApp.ordinal(), R.string.ml_export_as_app, R.attr.iconContextApp, IconPopupMenu.Position.Bottom);
      }

      menu.add(ExportMode.DescrToClip.ordinal(), R.string.ml_export_descr_to_clipboard, R.attr.iconClipboard, IconPopupMenu.Position.Bottom);
      menu.add(ExportMode.DescrToEmail.ordinal(), R.string.ml_export_descr_in_email, R.attr.iconEmail, IconPopupMenu.Position.Bottom);
      menu.add(ExportMode.XmlToEmail.ordinal(), R.string.ml_export_xml_in_email, R.attr.iconEmail, IconPopupMenu.Position.Bottom);
      menu.add(ExportMode.XmlToClip.ordinal(), R.string.ml_export_xml_to_clipboard, R.attr.iconClipboard, IconPopupMenu.Position.Bottom);
      menu.add(ExportMode.XmlToSD.ordinal(), R.string.ml_export_xml_to_sd, R.attr.iconSD, IconPopupMenu.Position.Bottom);
      if (showLinks) {
         menu.add(ExportMode.ToUri.ordinal(), R.string.ml_export_to_uri, R.attr.iconUrl, IconPopupMenu.Position.Bottom);
      }

      menu.setOnSelected(popup -> this.onExportItemSelected(type, items, popup));

      // A failure to show the menu is reported and logged instead of propagating.
      try {
         menu.show();
      } catch (Exception e) {
         UiUtils.show(this, "showing export menu", new Object[0]);
         AppLog.error("T", "error showing export menu", e);
      }
   }

   private void onExportItemSelected(ListItem.EntityType type, List items, IconPopupMenu menu) {
      // Dismissing without a choice only shows a tip, and only for profiles when app export is
      // allowed.
      if (menu.isDismissed()) {
         if (type == ListItem.EntityType.Profile && FeatureFlags.isAppExportAllowed((Context) this)) {
            TipToaster.showTip(this, R.string.tip_profile_export_as_app);
         }
      } else {
         // Menu ids were added as ExportMode ordinals, so this indexing depends on
         // getSelectedIndex returning that id. Every menu.add must keep passing an ordinal.
         ExportMode mode = ExportMode.values()[menu.getSelectedIndex()];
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
         int child = DragHelper.getPositionAt(listView, (int) x, (int) y);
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
            if (!this.isMovingItems()) {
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
         this.data.setTaskScene(from, id);
         this.data.setTaskPosition(id, to);
         count++;
      }

      return count;
   }

   private int moveProfilesToScene(int from, int to) {
      int count = 0;
      for (Profile profile : (List<Profile>) (List) this.profileAdapter.getCheckedItems()) {
         int id = profile.getProfileId();
         this.data.setProfileScene(from, id);
         this.data.setProfilePosition(id, to);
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
         this.data.setSceneGroup(from, name);
         this.data.setSceneOrder(name, to);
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
                  Main.this.applyProfileItems(Main.this.toProfileList(this.getAdapter().getCheckedItems()));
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
                  Main.this.showProfileMenuAt(Main.this.findViewById(8), Main.this.currentProfile, true, -1);
                  break;
               case 9: {
                  Intent intent = ProfileProperties.createIntent(Main.this.currentProfile);
                  Main.this.startActivitySafely(intent, 25);
                  Main.this.refreshViews();
                  break;
               }
               case 10:
                  Main.this.reloadData();
                  break;
               case 11:
                  Main.this.applyProfileSort(Main.this.toProfileList(Main.this.profileAdapter.getCheckedItems()));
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
            super.prepareMenu(mode, menu, false);
            // With an active selection, only the advanced item is added.
            if (Main.this.hasActiveSelection()) {
               Main.this.showAdvancedMenuItem(menu, 10);
               return true;
            }

            // With nothing checked, false is returned and no items are added.
            if (this.checkedPosition != -1) {
               Profile profile = (Profile) Main.this.profileAdapter.getItem(this.checkedPosition);
               boolean restricted = Settings.isRestrictedMode(Main.this.prefs);
               if (this.isSingleSelection()) {
                  ActionBarUtil.showActionItem(Main.this, 8, menu);
               }

               // On and off items are hidden only for a single selection while the sort is locked.
               if ((!this.isSingleSelection() || !ProfileAdapter.isSortLocked(Main.this.prefs)) && profile != null) {
                  if (profile.isAvailable()) {
                     ActionBarUtil.showActionItemOn(Main.this, 6, menu);
                  }

                  if (!profile.isAvailable()) {
                     ActionBarUtil.showActionItemOff(Main.this, 7, menu);
                  }
               }

               if (this.isSingleSelection() && !restricted) {
                  ActionBarUtil.showEditItem(Main.this, 9, menu);
               }

               Main.this.showAdvancedMenuItem(menu, 10);
               if (!restricted) {
                  ActionBarUtil.showCopyItem(Main.this, 1, menu);
               }

               ActionBarUtil.showNewItem(Main.this, 2, menu);
               ActionBarUtil.showDeleteItem(Main.this, 3, false, menu);
               if (profile != null && !profile.isBuiltin() && !restricted) {
                  ActionBarUtil.showEnableItem(Main.this, 4, false, menu);
               }

               // Sorting is offered only under user sort order, and never for a single selection
               // of the first row.
               if (Main.this.getProfileSort() == Profile.SortKind.User && (!this.isSingleSelection() || this.checkedPosition > 0)) {
                  ActionBarUtil.showSortItem(Main.this, 11, menu);
               }

               if (profile != null && profile.isBuiltin()) {
                  ActionBarUtil.showDisableItem(Main.this, 5, false, menu);
               }

               if (!this.getAdapter().hasSelection()) {
                  ActionBarUtil.showMoreItem(Main.this, 12, menu);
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
         ActionBarUtil.showAdvancedItem(this, id, menu);
      }
   }
}
