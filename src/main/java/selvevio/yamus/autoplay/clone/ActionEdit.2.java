package selvevio.yamus.autoplay.clone;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.taskerm.helper.HelperHost;
import com.fenvolia.taskerm.helper.edit.ActionEditHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.util.PermissionUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class ActionEdit extends HasArgsEdit implements TextWatcher,
                                               AdapterView.OnItemSelectedListener,
                                               HelperHost,
                                               DragHelper.ListDragListener {
    private static ArrayList<String> cachedList;
    private static int cachedListIndex = -1;
    private String currentText;
    private DragHelper dragHelper;
    private ListView actionList;
    private Action currentAction;
    public ActionEditHelper helper = new ActionEditHelper(this);
    private EditState editState = null;
    private ArrayList<String> choiceLabels = null;
    private ArrayList<String> choiceValues = null;
    private List<String> targetActionNames = null;

    /**
     * Holds the editor through a weak reference so a queued message does not keep a finished
     * screen alive; index is the argument field whose text gets the error line highlighted.
     */
    private static class EditHandler extends Handler {
        WeakReference<ActionEdit> editRef;

        int index;

        EditHandler(ActionEdit edit,
                    int idx) {
            editRef = new WeakReference<>(edit);
            index = idx;
        }

        @Override
        public void handleMessage(Message message) {
            ActionEdit edit = editRef.get();

            // What 1 is a normal script exit and what 2 is a script error; every other code is
            // ignored.
            switch (message.what) {
                case 1:
                {
                    Log.debug("ActionEdit", "ae exit");

                    AppPrefs.flash(edit, R.string.button_label_ok, new Object[0]);

                    edit.stopScript();

                    break;
                }

                case 2:
                {
                    // The error bundle carries the failing line under "l" and the message under
                    // "m".
                    Bundle data = message.getData();
                    int line = data.getInt("l");
                    // Drops a leading "Uncaught SyntaxError:" and the spaces around it, so
                    // "Uncaught SyntaxError: Unexpected token" is shown as "Unexpected token".
                    String text = data.getString("m").replaceFirst("\\s*Uncaught\\s*SyntaxError:\\s*", "");
                    AppPrefs.flash(edit, text, new Object[0]);

                    // highlight line
                    AppPrefs.highlightLine(edit.argEdits[index], line);

                    edit.stopScript();

                    break;
                }

                default:
                    break;
            }
        }
    }

    public enum RunMode {
        None,
        UI,
        Exe
    }

    /**
     * Opens the picker that fits argument field index of the current action, chosen first by
     * action code and then by the option label of that argument.
     */
    private void handleChoosePress(int index) {
        Action action = currentAction;
        if (action == null) {
            reportError(this, "handleChoosePress tAction null");
            return;
        }
        // Only code 915 with an index above 1 returns here; codes 156 and 135 still go on to the
        // label checks below, so one press can open two choosers.
        int code = action.getCode();
        // Focus moves to the field before any chooser opens.
        argEdits[index].requestFocus();
        if (code == 156) {
            targetIndex = index;
            chooseForField(argHints[index], argEdits[index]);
        } else if (code == 915) {
            if (index > 1) {
                targetIndex = index;
                chooseExtraArg();
                return;
            }
        } else if (code == 135 && index == 2) {
            showChoiceDialog(index, R.string.dt_target_action_select, targetActionNames, -1);
        }
        // Two independent chains follow: the first handles most labels, the second handles helper
        // arguments and the rest; a label matched in the first can still reach the second.
        String label = ActionSpecs.getOptionLabel(code, index);
        boolean equals = label.equals("iuri");
        // Shared loop counter; only one label branch runs per call, so it always starts from 0.
        int i = 0;
        if (equals) {
            targetIndex = index;
            // targetIndex is set before each launch so the returned result lands in this field.
            launchForResult(new Intent("net.dinglisch.android.zoom.ACTION_IMAGE_SELECT"), 55);
        } else if (label.equals("zelem")) {
            showChoiceDialog(index, R.string.dt_zoom_element_select, getZoomNames(true),
                    R.string.f_no_zoom_elements);
        } else if (label.equals("js")) {
            handleJsChoose(index);
        } else if (label.equals("jsl")) {
            handleJsLibraryChoose(index);
        } else if (label.equals("jfu")) {
            chooseForField(AppPrefs.getText((TextView) argEdits[1]), argEdits[index]);
        } else if (label.equals("jc")) {
            chooseCodeForField(argEdits[index], false);
        } else if (label.equals("jp")) {
            chooseFieldProperty(AppPrefs.getText((TextView) argEdits[index]), argEdits[index]);
        } else if (label.equals("sname")) {
            if (getSceneNames().isEmpty()) {
                AppPrefs.flashWarning(this, R.string.f_no_scenes, new Object[0]);
            } else {
                showSceneChooser(index, R.string.dt_scene_select);
            }
        } else if (label.equals("sename")) {
            String sceneName = getSceneName();
            List<String> list = getSceneElementNames(sceneName);
            if (list == null) {
                AppPrefs.flashWarning(this, R.string.f_unknown_scene, new Object[]{sceneName});
            } else if (list.isEmpty()) {
                AppPrefs.flashWarning(this, R.string.f_no_scene_elements, new Object[]{sceneName});
            } else {
                showSceneChooser(index, R.string.dt_scene_element_select);
            }
        } else if (label.equals("psize")) {
            Camera camera = openCamera();
            if (camera != null) {
                showChoiceDialog(index, R.string.dt_picture_size_select, CameraProxy.getPictureSizes(camera, false),
                        R.string.f_couldnt_retrieve_data);
            }
        } else if (label.equals("zwidg")) {
            showChoiceDialog(index, R.string.dt_zoom_widget_select, getZoomNames(false),
                    R.string.f_no_zoom_widgets);
        } else if (label.equals("cpug")) {
            int cpuIndex = getCpuIndex();
            showChoiceDialog(index, R.string.dt_cpu_gov_select, CpuUtils.getGovernors(cpuIndex, false, "ActionEdit/" + cpuIndex), -1);
        } else if (label.equals("f")) {
            pendingFile = true;
            // Code 422 limits the file choice to .zip files.
            chooseFile(index, FileSelect.Mode.File, code == 422 ? ".zip" : null);
        } else if (label.equals("col")) {
            targetIndex = index;
            String colour = AppPrefs.getText((TextView) argEdits[targetIndex]);
            // An empty field starts the picker at opaque black.
            showColorPicker(ColorUtils.parse(colour.length() == 0 ? "#FF000000" : colour));
        } else if (label.equals("b")) {
            targetIndex = index;
            handleBChoose();
        } else if (label.equals("ctit")) {
            showChoiceDialog(index, R.string.dialog_title_calendar_tit, CalendarUtils.getTitles(getContentResolver(), getCalendarName()),
                    R.string.warn_no_calendar_tits);
        } else if (label.equals("cloc")) {
            showChoiceDialog(index, R.string.dialog_title_calendar_loc, CalendarUtils.getLocations(getContentResolver(), getCalendarName()),
                    R.string.warn_no_calendar_locs);
        } else if (label.equals("sset")) {
            this.helper.handleSettingChoose(argSpecs, argEdits);
        } else if (label.equals("adbsc")) {
            this.helper.handleShortcutChoose(index, code);
        } else if (label.equals("locradi")) {
            this.helper.handleLocationRadiusChoose(index);
        } else if (label.equals("notcatoreo")) {
            this.helper.handleNotificationCategoryChoose(argEdits, index);
        } else if (label.equals("apppakc")) {
            this.helper.handleAppPackageChoose(argEdits, index);
        } else if (label.equals("simc")) {
            this.helper.handleSimCardChoose(argEdits, index);
        } else if (label.equals("img")) {
            this.helper.handleImageChoose(argEdits, index);
        }
        // Arguments the helper claims take precedence over every label in this chain.
        if (this.helper.handlesArg(index)) {
            this.helper.chooseFor(new IndexedHasArgs(index, action));
        } else if (label.equals("pkgName")) {
            targetIndex = index;
            startActivityForResult(AppSelect.createIntent(true, false, false, false, true, false, null, null), 8);
        } else if (label.equals("tz")) {
            List<String> list = new ArrayList<>();
            String[] availableIDs = TimeZone.getAvailableIDs();
            int length = availableIDs.length;
            for (; i < length; i++) {
                String zoneId = availableIDs[i];
                // Etc/ zones are offered without their prefix
                if (zoneId.startsWith("Etc/")) {
                    zoneId = zoneId.substring(4);
                }
                if (zoneId.length() > 0) {
                    list.add(zoneId);
                }
            }
            showChoiceDialog(index, R.string.dialog_title_timezones, list, -1);
        } else if (label.equals("ccal")) {
            showChoiceDialog(index, R.string.dialog_title_calendar_cal,
                    CalendarUtils.getCalendars(getContentResolver(), -1, true, true).keySet(),
                    R.string.warn_no_calendars);
        } else if (label.equals("r")) {
            File file = new File(Environment.getExternalStorageDirectory(), "sl4a/scripts");
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles gives null when the directory cannot be read, and that is treated like
                // an empty directory.
                if (files != null && files.length != 0) {
                    String[] names = new String[files.length];
                    for (; i < files.length; i++) {
                        names[i] = files[i].getName();
                    }
                    showChoiceDialog(index, R.string.ase_select_dialog_title, names, -1, true);
                } else {
                    AppPrefs.flashError(this, R.string.err_no_scripts, new Object[0]);
                }
            } else {
                AppPrefs.flashError(this, R.string.err_no_script_dir, new Object[0]);
            }
        } else if (label.equals("mime")) {
            showChoiceDialog(index, R.string.mime_type_select_dialog_title,
                    ResourceUtils.getStringArray(this, R.array.mime_types), -1);
        } else if (label.equals("act")) {
            targetIndex = index;
            chooseActivity();
        } else if (label.equals("d")) {
            pendingFile = true;
            chooseFile(index, FileSelect.Mode.Dir, null);
        } else if (label.equals("i")) {
            List list = ImageSelect.getIconSets(imageSource, false, false);
            // Icon pack names are added and the list sorted only when at least one icon set
            // exists; an empty list is passed to the dialog as it is.
            if (!AppPrefs.isEmpty((Collection) list)) {
                String[] names = IconPacks.getNames();
                int length = names.length;
                for (; i < length; i++) {
                    String name = names[i];
                    if (name != null) {
                        list.add(name);
                    }
                }
                Collections.sort(list);
            }
            showChoiceDialog(index, R.string.iconsetselect_title, list, -1);
        } else if (label.equals("rtn")) {
            targetIndex = index;
            launchForResult(RingtonePicker.createIntent(getRingtoneType(code)), 52);
        } else if (label.equals("a")) {
            showChoiceDialog(index, R.string.widgetselect_title, TaskerAppWidgetConfigure.getWidgetNames(this, false),
                    R.string.f_no_named_widgets);
        } else if (label.equals("at")) {
            showChoiceDialog(index, R.string.widgetselect_title, TaskerAppWidgetConfigure.getWidgetNames(this, true),
                    R.string.f_no_named_widgets);
        } else if (label.equals("l")) {
            if (canShowList()) {
                // drop the cached list so it is built again
                cachedListIndex = -1;
                cachedList = null;
                showList();
            }
        } else if (label.equals("la")) {
            handleLaChoose(index);
        } else if (!label.equals("p") && !label.equals("pv")) {
            if (label.equals("prof")) {
                chooseProfile(index, false);
            } else if (label.equals("m")) {
                targetIndex = index;
                // Code 552 returns free text under "text"; other codes return a position under
                // "index" into getChoiceSource, which must still hold the same items when the
                // message arrives.
                showChooser(action.getCode() == 552 ? new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        if (message.what == 1) {
                            String string = message.getData().getString("text");
                            // The value is stored under targetIndex as it is when the message
                            // arrives, while the field shown is the index captured now; both match
                            // only if targetIndex is not changed in between.
                            action.setArg(ActionEdit.this.targetIndex, string);
                            ActionEdit.this.argEdits[index].setText(string);
                            ActionEdit.this.onArgChanged(index);
                            // Only the free text path refreshes the description.
                            ActionEdit.this.updateDescription();
                        }
                    }
                } : new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        if (message.what == 1) {
                            int itemIndex = message.getData().getInt("index");
                            String item = (String) ActionEdit.this.getChoiceSource().getItems().get(itemIndex);
                            action.setArg(ActionEdit.this.targetIndex, item);
                            ActionEdit.this.argEdits[index].setText(item);
                            ActionEdit.this.onArgChanged(index);
                        }
                    }
                }, getChoiceSource());
            } else if (index == 1) {
                int selection = getIntArg(0);
                if (code == 346) {
                    if (ContactPicker.pick(this, argEdits[index], false)) {
                        targetIndex = index;
                        pendingFile = true;
                    }
                } else if (code == 343) {
                    pendingFile = true;
                    chooseFile(index, FileSelect.Mode.File, null);
                } else if (code == 344) {
                    // Only the package based app tests open the app picker; other test types open
                    // nothing.
                    switch (TestTypes.AppTest.fromIndex(selection)) {
                        case PackageVersion:
                        case PackageVersionLabel:
                        case PackageName:
                            targetIndex = index;
                            launchForResult(AppSelect.createIntent(true, false, false, false, true, true, null, null), 6);
                            break;
                        default:
                            break;
                    }
                } else if (code == 347) {
                    switch (TestTypes.TaskerTest.fromIndex(selection)) {
                        case TimerRemaining:
                            showChoiceDialog(index, R.string.widgetselect_title,
                                    TaskerAppWidgetConfigure.getWidgetNames(this, true),
                                    R.string.f_no_named_widgets);
                            break;
                        case ActionAvailable:
                            targetIndex = index;
                            chooseAction(index);
                            break;
                        case StateAvailable:
                            targetIndex = index;
                            chooseState(index);
                            break;
                        case EventAvailable:
                            targetIndex = index;
                            chooseEvent(index);
                            break;
                        default:
                            break;
                    }
                } else if (code == 342) {
                    pendingFile = true;
                    chooseFile(index, FileSelect.Mode.File, null);
                } else if (code == 345) {
                    showVariableChooser(R.string.dialog_title_variable_select);
                }
            }
        } else {
            ActionEdit edit = this;
            // Contact permissions are requested first, and the pick runs only once the helper
            // calls back.
            this.helper.runWithPermissions(PermissionUtils.getContactPermissions(this), () -> edit.prepareSelect(index));
        }
    }

    /**
     * targetIndex and pendingFile change only when ContactPicker.pick returns true, so a declined
     * pick leaves the earlier target in place.
     */
    private void prepareSelect(int index) {
        if (ContactPicker.pick(this, argEdits[index], false)) {
            this.targetIndex = index;
            pendingFile = true;
        }
    }
}
