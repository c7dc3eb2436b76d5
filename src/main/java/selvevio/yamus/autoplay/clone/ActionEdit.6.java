package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.fenvolia.taskerm.helper.TaskerHelperListener;
import com.fenvolia.taskerm.helper.edit.ActionEditHelper;
import com.fenvolia.taskerm.util.PermissionArgs;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class ActionEdit extends HasArgsEdit implements TextWatcher, AdapterView.OnItemSelectedListener, TaskerHelperListener, DragHelper.ListDragListener {
    private EditText labelEdit;

    public ActionEditHelper helper = new ActionEditHelper(this);

    private ArrayList<String> availableNames = null;
    /**
     * In UI mode local variables are not accepted.
     */
    private RunMode mode = RunMode.None;
    private List<String> choiceList = null;
    /**
     * Label the item had when editing began; excluded from the duplicate check.
     */
    private String itemLabel = null;
    private Action action;
    /**
     * Position of the edited action, used to refuse a goto to itself.
     */
    private int actionIndex;
    /**
     * Upper limit for goto positions until the real action count is set.
     */
    private int actionCount = 99;
    private ListView actionList;

    private static class EditHandler extends Handler {
        /**
         * The editor is held weakly so a pending script message does not keep it alive.
         */
        WeakReference<ActionEdit> editRef;
        int index;

        EditHandler(ActionEdit edit, int index) {
            this.editRef = new WeakReference<>(edit);
            this.index = index;
        }

        @Override
        public void handleMessage(Message msg) {
            ActionEdit ae = this.editRef.get();
            switch (msg.what) {
                case 1:
                    Log.debug("ActionEdit", "ae exit");
                    Storage.showToast(ae, selvevio.yamus.autoplay.clone.R.string.button_label_ok, new Object[0]);
                    ae.stopScript();
                    return;
                case 2:
                    // script error: show the message and move to the failing line
                    Bundle output = msg.getData();
                    int line = output.getInt("l");
                    // Drops a leading "Uncaught SyntaxError:" and the spaces around it. "Uncaught
                    // SyntaxError: Unexpected token" becomes "Unexpected token".
                    Storage.showErrorText(ae, output.getString("m").replaceFirst("\\s*Uncaught\\s*SyntaxError:\\s*", ""), new Object[0]);
                    // Key "l" holds the failing line, selected in the argument edit whose index
                    // was given to the handler.
                    Storage.selectLine(ae.argEdits[this.index], line);
                    ae.stopScript();
                    return;
                default:
                    return;
            }
        }
    }

    public enum RunMode {
        None,
        UI,
        Exe
    }

    /**
     * Returns true only when every check passes. Each failure shows its message and returns false;
     * warnings do not stop the checks.
     */
    private boolean validateInput() {
        try {
            int code = this.action.getCode();
            String label = Storage.getText((TextView) this.labelEdit);
            int len = label.length();
            EditText valueEditText;
            if (code == 551) {
                if (this.actionList.getCount() == 0) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.hint_new_item, new Object[0]);
                }
            } else if (code == 300) {
                if (len == 0) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_need_value, new Object[]{ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.pl_label, new Object[0])});
                }
                // Duplicate labels are refused, except the label this item already had, so
                // re-saving an unchanged label passes.
                if (this.choiceList != null && this.choiceList.contains(label) && (this.itemLabel == null || !this.itemLabel.equals(label))) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_duplicate_label, new Object[]{label});
                }
            }
            // General argument checks run after the label checks and before the code-specific
            // rules.
            if (!checkArgs(code)) {
                return false;
            }
            if (code == 406 && this.sliders[1].getProgress() > 0 && this.checkBoxes[2].isChecked()) {
                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_delete_file_root_shred, new Object[0]);
            }
            // Refused only when all three sliders hold literal values: 6,0,0 fails and 7,0,0
            // passes.
            if (code == 812 && this.sliders[0].getProgress() < 7 && this.sliders[1].getProgress() == 0 && this.sliders[2].getProgress() == 0 && !this.useVar[0] && !this.useVar[1] && !this.useVar[2]) {
                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_screen_timeout_min, new Object[0]);
            }
            if (code == 35 || code == 30) {
                boolean hasWaitTime = false;
                for (int i = 0; i < 5; i++) {
                    // At least one of the first five sliders must be nonzero or use a variable.
                    if (this.sliders[i].getProgress() != 0 || this.useVar[i]) {
                        hasWaitTime = true;
                        break;
                    }
                }
                if (!hasWaitTime) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_no_wait_time_set, new Object[0]);
                }
            }
            if (code == 119) {
                boolean hasIt1 = !TextUtils.isEmpty(Storage.getText((TextView) this.argEdits[1]));
                String lat = Storage.getText((TextView) this.argEdits[2]);
                boolean hasIt2 = !TextUtils.isEmpty(lat);
                // Exactly one of arguments 1 and 2 must be filled; both empty and both filled are
                // rejected.
                if ((!hasIt1 && !hasIt2) || (hasIt1 && hasIt2)) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_openmap_need_entry, new Object[0]);
                }
                int mode = getSelection(0);
                if (hasIt1 && mode == 1) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_openmap_no_address_with_streetview, new Object[0]);
                } else if (!this.useVar[3] && this.sliders[3].getProgress() + 1 > 1) {
                    if (mode == 2) {
                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_openmap_navigate_no_zoom, new Object[0]);
                    } else if (hasIt1) {
                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_openmap_address_no_zoom, new Object[0]);
                    }
                }
            }
            String value;
            int index = 0;
            boolean varWarn = false;
            while (index < this.action.getArgCount()) {
                // A trailing space is added so the label can be put straight in front of message
                // text.
                String argLabel = Storage.getText(this.argLabels[index]) + " ";
                valueEditText = this.argEdits[index];
                String value2 = Storage.getText((TextView) valueEditText);
                switch (this.action.getArgType(index)) {
                    case 0:
                        int value3;
                        if (ActionHelper.isSliderArg(code, index)) {
                            if (!checkArgText(index, argLabel)) {
                                return false;
                            }
                            if (code != 135 || getSelection(0) != 0 || index != 1) {
                                value3 = this.sliders[index].getProgress();
                                int min = ActionHelper.getMin(code, index);
                                // Integer.MIN_VALUE from getMin means no offset. Otherwise the
                                // slider starts at the minimum: progress 3 with min 1 gives 4,
                                // which is then checked again against min..max.
                                if (min > Integer.MIN_VALUE) {
                                    value3 += min;
                                }
                            } else {
                                value3 = this.sliders[index].getProgress();
                                // For code 135 with selection 0, argument 1 is the slider progress
                                // used as an action position. With actionCount 5, progress 5 is
                                // rejected, and progress equal to actionIndex is a jump to itself.
                                if (value3 >= this.actionCount) {
                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_not_that_many_actions, new Object[]{argLabel});
                                }
                                if (value3 == this.actionIndex) {
                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_goto_targets_itself, new Object[]{argLabel});
                                }
                                // Integer.MAX_VALUE marks a value that skips the min/max check
                                // below. A goto target that passed the two checks above is a
                                // position, not a bounded number, so it must not be range-checked.
                                value3 = Integer.MAX_VALUE;
                            }
                        } else if (ActionHelper.findIntArgSource(getResources(), code, index, this.action) != null) {
                            // An int argument with a value source is not validated here at all;
                            // the whole switch case ends.
                            break;
                        } else if (code == 888 || code == 890 || (code == 133 && shouldShowPicker())) {
                            value3 = Integer.MAX_VALUE;
                        } else if (code == 133 && getSelection(0) == 26 && value2 != null && value2.startsWith("0")) {
                            return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_not_allowed_start_with, new Object[]{argLabel, "0"});
                        } else if (valueEditText.length() == 0) {
                            if (code == 193) {
                                value3 = 0;
                            } else if (!isSpecialCode(code, index)) {
                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_zero_length_num, new Object[]{argLabel});
                            } else {
                                value3 = Integer.MAX_VALUE;
                            }
                        } else {
                            value = Storage.getText((TextView) valueEditText);
                            // A variable name stands in for the number, so no parse or range check
                            // applies.
                            if (VarNameUtil.isValidVarName(value)) {
                                value3 = Integer.MAX_VALUE;
                            } else {
                                Integer n = Storage.parseInt(value);
                                if (n == null) {
                                    return Storage.showErrorText(this, argLabel + ":" + ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.f_not_numeric_or_variable, new Object[0]), new Object[0]);
                                }
                                value3 = n;
                            }
                        }
                        // Every branch that set the MAX_VALUE sentinel (variables, pickers,
                        // special codes, goto targets) skips the bounds check. Only literal
                        // numbers reach it.
                        if (value3 != Integer.MAX_VALUE) {
                            int max = ActionHelper.getMax(code, index);
                            int min2 = ActionHelper.getMin(code, index);
                            // Both bounds are inclusive. With min 0 and max 100, 100 passes, and
                            // 101 fails with "(0-100)" appended.
                            if (value3 >= min2 && value3 <= max) {
                                break;
                            }
                            return Storage.showErrorText(this, argLabel + ": " + ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.aeedit_err_int_out_of_bounds, new Object[0]) + " (" + min2 + "-" + max + ")", new Object[0]);
                        }
                        break;
                    case 1:
                        String value4 = Storage.getText((TextView) valueEditText);
                        if (code != 999) {
                            if (isSetZoomArg(index)) {
                                if (this.useVar[index] && !VarNameUtil.isValidVarName(value2)) {
                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.err_bad_variable_name, new Object[]{argLabel});
                                }
                            } else if (!isPlainCameraArg(index) && (code != 135 || getSelection(0) == 1) && (code != 105 || index != 0 || this.checkBoxes[1].isChecked())) {
                                if (valueEditText.length() == 0) {
                                    // Empty text is refused only for required arguments whose row
                                    // is shown (0 is View.VISIBLE).
                                    if (ActionHelper.isRequired(code, index) && this.argRows[index].getVisibility() == 0) {
                                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_zero_length_string, new Object[]{argLabel});
                                    }
                                } else {
                                    if (code == 135 && getSelection(0) == 1 && Storage.getText((TextView) this.labelEdit).equals(value4)) {
                                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_goto_targets_itself, new Object[]{argLabel});
                                    }
                                    // Scene arguments naming a known scene are checked by
                                    // checkScene. Otherwise the argument kind checks below apply.
                                    if (ActionHelper.isSceneArg(code, index) && getSceneModel().hasScene(value4)) {
                                        ArgProblem errResult = ActionHelper.checkScene(getResources(), code, index, getSceneModel().getScene(value4));
                                        if (errResult != null) {
                                            errResult.show(this);
                                            return false;
                                        }
                                    } else {
                                        String def = ActionHelper.getArgKind(code, index);
                                        if (def.equals("rtn")) {
                                            if (value4.startsWith("%")) {
                                                if (!VarNameUtil.isValidVarName(value4)) {
                                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.err_bad_variable_name, new Object[]{argLabel});
                                                }
                                            } else if (value4.length() > 0) {
                                                int type = getInputType(code);
                                                int typeIndex = InputTypes.getTypeIndex(type);
                                                PermissionArgs args = PermissionArgs.from((Context) this);
                                                // Without the permission the sound lookup below
                                                // cannot run. Permission is requested and saving is
                                                // refused, so the user must confirm again after
                                                // granting it.
                                                if (!args.isGranted()) {
                                                    this.helper.requestPermissions(args);
                                                    return false;
                                                }
                                                if (!InputTypes.isSpecialValue(value4) && InputTypes.findSound(this, type, value4) == null) {
                                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_unknown_ringtone, new Object[]{ResourceUtil.getStringArray(this, selvevio.yamus.autoplay.clone.R.array.ringtone_types)[typeIndex], value4});
                                                }
                                            }
                                        } else if (def.equals("pv")) {
                                            if (value4.startsWith("%") && !VarNameUtil.isValidVarRef(value4)) {
                                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.err_bad_variable_name, new Object[]{argLabel});
                                            }
                                        } else if (def.equals("latlong")) {
                                            if (!value4.startsWith("%") && LatLongUtil.parse(value4) == null) {
                                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_bad_latlong, new Object[]{argLabel, value4});
                                            }
                                        } else if (def.equals("c")) {
                                            if (value4.length() == 0 || !TextUtils.isDigitsOnly(value4)) {
                                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_zero_length_num, new Object[]{argLabel});
                                            }
                                        } else if (def.equals("cv")) {
                                            if (value4.length() == 0 || (!TextUtils.isDigitsOnly(value4) && !VarNameUtil.containsVar(value4))) {
                                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_zero_length_num, new Object[]{argLabel});
                                            }
                                        } else if (def.equals("v")) {
                                            if (ActionHelper.parseVibratePattern(value4) == null && !VarNameUtil.isValidVarName(value4)) {
                                                return Storage.showErrorText(this, argLabel + ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.aeedit_err_vibrate_pattern_format, new Object[0]), new Object[0]);
                                            }
                                        } else if (def.equals("jfu")) {
                                            if (!ObjectRefs.isValidFunction(value4)) {
                                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_invalid_value, new Object[]{argLabel});
                                            }
                                        } else if (def.equals("col")) {
                                            if (value4.startsWith("%")) {
                                                if (!VarNameUtil.isValidVarRef(value4)) {
                                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_bad_variable_reference, new Object[]{argLabel});
                                                }
                                            } else if (!ColourUtil.isValidColour(value4)) {
                                                return Storage.showErrorText(this, ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.f_bad_colour, new Object[0]), new Object[]{argLabel});
                                            }
                                        } else if (def.equals("sname")) {
                                            if (value4.startsWith("%")) {
                                                if (!VarNameUtil.isValidVarName(value4)) {
                                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.err_bad_variable_name, new Object[]{argLabel});
                                                }
                                            } else if (code != 47 && code != 46 && !isEditableName(value4)) {
                                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_unknown_scene, new Object[]{value4});
                                            }
                                        } else if (def.equals("act")) {
                                            int actionCode = ActionHelper.getCodeForName(value4);
                                            if (actionCode == -1) {
                                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.aeedit_err_bad_action, new Object[0]);
                                            }
                                            if (ActionHelper.cannotQuery(actionCode)) {
                                                return Storage.showErrorText(this, ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.word_action, new Object[0]).toLowerCase() + " " + value4 + " " + ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.f_cant_query, new Object[0]), new Object[0]);
                                            }
                                        } else if ((code == 415 || code == 416) && index == 1 && !value4.startsWith("%")) {
                                            if (Storage.parseInt(value4) == null) {
                                                return Storage.showErrorText(this, argLabel + ":" + ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.f_not_numeric_or_variable, new Object[0]), new Object[0]);
                                            }
                                        } else if (code == 877 && index == 8) {
                                            // A class name in argument 8 needs a package in
                                            // argument 7.
                                            if (value4.length() > 0 && Storage.getText((TextView) this.argEdits[7]).length() == 0) {
                                                return Storage.showErrorText(this, argLabel + ": " + ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.f_send_intent_need_package_with_class, new Object[0]), new Object[0]);
                                            }
                                        } else if (code == 109) {
                                            if (!(value4.startsWith("content://") || value4.endsWith(".jpg") || value4.endsWith(".png") || value4.endsWith(".jpeg") || value4.endsWith(".JPG") || value4.endsWith(".PNG") || value4.endsWith(".JPEG"))) {
                                                // An unexpected wallpaper file type only warns;
                                                // validation goes on.
                                                Storage.showWarning(this, selvevio.yamus.autoplay.clone.R.string.aeedit_err_wallpaper_filetype, new Object[0]);
                                            }
                                        } else if (def.equals("var") || def.equals("uvar")) {
                                            if (code == 549) {
                                                // For code 549 the value must start with "%" unless
                                                // checkbox 1 is checked.
                                                if (!this.checkBoxes[1].isChecked() && !value4.startsWith("%")) {
                                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.err_bad_variable_name, new Object[]{value4});
                                                }
                                            } else {
                                                // Built-in variables are refused as targets, except
                                                // for code 590, code 598 with checkbox 6 clear, code
                                                // 596 with argument 2 filled and code 597 with
                                                // argument 4 filled.
                                                if (VarNameUtil.isBuiltIn(value4) && code != 590 && (code != 598 || this.checkBoxes[6].isChecked())
                                                        && (code != 596 || TextUtils.isEmpty(Storage.getText((TextView) this.argEdits[2])))
                                                        && (code != 597 || TextUtils.isEmpty(Storage.getText((TextView) this.argEdits[4])))) {
                                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.aeedit_err_builtin_var, new Object[0]);
                                                }
                                                // A variable reference that is not a plain name is
                                                // accepted only when the action does not need a
                                                // plain variable and the code is not 592.
                                                if (!VarNameUtil.isValidVarName(value4) && (!VarNameUtil.isValidVarRef(value4) || ActionHelper.needsPlainVar(code) || code == 592)) {
                                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_bad_variable_reference, new Object[]{value4});
                                                }
                                                // Local variables are refused in UI mode. For "uvar"
                                                // arguments they only raise the tip after the loop.
                                                // In category 120 they are refused, except for code
                                                // 590.
                                                if (VarNameUtil.isLocal(value4)) {
                                                    if (this.mode == RunMode.UI) {
                                                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_no_local_vars, new Object[]{argLabel});
                                                    }
                                                    if (def.equals("uvar")) {
                                                        varWarn = true;
                                                    } else if (code != 590 && ActionHelper.getCategory(code).intValue() == 120) {
                                                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_no_local_vars, new Object[]{argLabel});
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (code == 101 && index == 1) {
                            value2 = Storage.getText((TextView) valueEditText);
                            if (value2.endsWith(".jpg")) {
                                Storage.showWarningText(this, argLabel + ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.aeedit_warn_jpg_suffix, new Object[0]), new Object[0]);
                                // Strips the suffix, so "photo.jpg" becomes "photo". This only
                                // warns and edits the field; it does not block saving.
                                valueEditText.setText(value2.substring(0, value2.length() - ".jpg".length()));
                            }
                        }
                        break;
                    case 2:
                        // An app argument passes if its edit is shown, an app is chosen, its row
                        // is hidden, or it is argument 2 of code 443.
                        if (this.argEdits[index].getVisibility() == 0 || this.action.getAppArg(index).hasValue() || this.argRows[index].getVisibility() != 0
                                || (this.action.getCode() == 443 && index == 2)) {
                            break;
                        }
                        return Storage.showErrorText(this, argLabel + ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.aeedit_err_noappselected, new Object[0]), new Object[0]);
                    case 3:
                        // Shows a warning dialog instead of an error and still refuses saving.
                        if (code == 47 && index == 5 && this.checkBoxes[index].isChecked() && getSelection(1) == SceneData.Type.Overlay.ordinal()) {
                            HelpDialog.show(this, selvevio.yamus.autoplay.clone.R.string.word_warning, selvevio.yamus.autoplay.clone.R.string.dc_overlay_with_exit_button);
                            return false;
                        }
                        break;
                    case 5:
                        if (ActionHelper.isPlugin(code) && !this.action.getPluginArg(index).hasData()) {
                            return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_no_plugin_config_data, new Object[0]);
                        }
                        break;
                    case 4:
                    case 6:
                        break;
                    default:
                        // An unknown argument type is only logged; it does not block saving.
                        Log.error("ActionEdit", "validateUIValues: code: " + this.action.getCode() + ": arg " + index + ": bad arg type: " + this.action.getArgType(index));
                        break;
                }
                index++;
            }
            if (ActionHelper.isSceneElementAction(code)) {
                String sceneName = Storage.getText((TextView) this.argEdits[0]);
                String elementName = Storage.getText((TextView) this.argEdits[1]);
                // A scene name holding a variable leaves the element name unchecked, since nothing
                // can be looked up.
                if (VarNameUtil.containsVar(sceneName)) {
                    if (VarNameUtil.looksLikeVar(sceneName) && !VarNameUtil.isValidVarRef(sceneName)) {
                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_bad_var_or_single_arr_ref, new Object[]{ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.pl_scene_name, new Object[0])});
                    }
                } else if (VarNameUtil.containsVar(elementName)) {
                    if (VarNameUtil.looksLikeVar(elementName) && !VarNameUtil.isValidVarRef(elementName)) {
                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_bad_var_or_single_arr_ref, new Object[]{ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.pl_element_name, new Object[0])});
                    }
                } else {
                    TaskStore store = getSceneModel();
                    boolean sceneExists;
                    // The scene counts as existing when it is among availableNames or referenced
                    // by argument 0 of a code 69 action.
                    if ((this.availableNames != null && this.availableNames.contains(sceneName)) || store.isReferenced(69, 0, sceneName)) {
                        sceneExists = true;
                    } else {
                        sceneExists = false;
                    }
                    if (code == 65) {
                        if (!sceneExists) {
                            boolean found = false;
                            Iterator<String> iterator = getElementNames(sceneName).iterator();
                            while (iterator.hasNext()) {
                                if (TextCompare.matches(elementName, iterator.next())) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_unknown_scene_element, new Object[]{sceneName, elementName});
                            }
                        }
                    } else if (code != 69) {
                        SceneElement.Item e = findValue(sceneName, elementName);
                        if (e == null) {
                            if (!sceneExists) {
                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_unknown_scene_element, new Object[]{sceneName, elementName});
                            }
                        } else if (Storage.indexOf(code, SceneElement.getType(e)) == -1) {
                            return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_bad_scene_element_action, new Object[]{SceneElement.describe(this.res, e)});
                        }
                    }
                }
            }
            if (code == 47) {
                String name = Storage.getText((TextView) this.argEdits[0]);
                // The spinner selection is used directly as an ordinal of SceneData.Type, so the
                // spinner entries must stay in enum order.
                if (SceneData.isOverlayType(SceneData.Type.values()[getSelection(1)])) {
                    TaskStore store2 = getSceneModel();
                    if (store2.hasScene(name) && !store2.isOverlayAllowed(name)) {
                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_overlay_restricted_elements, new Object[0]);
                    }
                }
            } else if ((code == 250 || code == 111) && Storage.sdkVersion() >= 19) {
                // recipient and content must not both be given
                String attachment = null;
                int contentIndex;
                if (code == 250) {
                    contentIndex = 1;
                } else {
                    attachment = Storage.getText((TextView) this.argEdits[3]);
                    contentIndex = 2;
                }
                String recipient = Storage.getText((TextView) this.argEdits[0]);
                // For code 111 a non-empty attachment (argument 3) also counts as content. For
                // code 250 the content is argument 1.
                boolean hasContent = Storage.getText((TextView) this.argEdits[contentIndex]).length() > 0 || !TextUtils.isEmpty(attachment);
                if (recipient.length() > 0 && hasContent) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_only_one_of, new Object[]{ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.pl_recipient, new Object[0]), ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.pl_content, new Object[0])});
                }
            } else if (code == 915) {
                int waitIndex = getSelection(0);
                String fileName = Storage.getText((TextView) this.argEdits[1]);
                String wait = Storage.getText((TextView) this.argEdits[2]);
                String duration = Storage.getText((TextView) this.argEdits[3]);
                Integer waitInt = Storage.parseInt(wait);
                Integer durationInt = Storage.parseInt(duration);
                if (fileName.startsWith("%")) {
                    if (!VarNameUtil.isValidVarName(fileName)) {
                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.err_bad_variable_name, new Object[]{fileName});
                    }
                } else if (!ValueRanges.isKnownValue(waitIndex, fileName, true)) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_unknown_value, new Object[]{ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.pl_governor, new Object[0]), fileName});
                }
                if (!checkArgValue(waitIndex, wait, waitInt)) {
                    return false;
                }
                if (!checkArgValue(waitIndex, duration, durationInt)) {
                    return false;
                }
                // Code 915 allows wait equal to duration; code 545 below refuses equality. Either
                // check is skipped when one value does not parse as a number.
                if (waitInt != null && durationInt != null && waitInt.intValue() > durationInt.intValue()) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_min_smaller_max, new Object[0]);
                }
            } else if (code == 545) {
                Integer wait = Storage.parseInt(Storage.getText((TextView) this.argEdits[1]));
                Integer duration = Storage.parseInt(Storage.getText((TextView) this.argEdits[2]));
                if (wait != null && duration != null && wait.intValue() >= duration.intValue()) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_min_smaller_max, new Object[0]);
                }
            } else if (code == 420) {
                value = Storage.getText((TextView) this.argEdits[0]);
                // Multi-line text in argument 0 requires an output file in argument 3.
                if (value.contains("\n") && Storage.getText((TextView) this.argEdits[3]).length() == 0) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_need_value, new Object[]{ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.pl_output_file, new Object[0])});
                }
            } else if (code == 567) {
                String fullStr = Storage.getText((TextView) this.argEdits[0]);
                if (fullStr.length() > 0) {
                    String[] barr = fullStr.split(Pattern.quote("/"));
                    // Allows one or two slash-separated parts. "1/%n" passes; "1/2/3" and "a//b"
                    // split into three parts; "/5" and "5/" are refused by the ends check.
                    if (fullStr.endsWith("/") || fullStr.startsWith("/") || barr.length < 1 || barr.length > 2) {
                        return Storage.showErrorText(this, ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.f_bad_in_for, new Object[0]) + ": " + fullStr, new Object[0]);
                    }
                    for (String seg : barr) {
                        seg = seg.trim();
                        // Each part, once trimmed, must be a number or a valid variable name.
                        if (TextUtils.isEmpty(seg) || (Storage.parseInt(seg) == null && !VarNameUtil.isValidVarName(seg))) {
                            return Storage.showErrorText(this, ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.f_bad_in_for, new Object[0]) + ": " + seg, new Object[0]);
                        }
                    }
                }
            } else if (code == 135 && getSelection(0) == 1) {
                String lbl = Storage.getText((TextView) this.argEdits[2]);
                if (this.choiceList == null || !this.choiceList.contains(lbl)) {
                    // An unknown goto label only warns, because the label list may not hold it
                    // yet.
                    Storage.showWarning(this, selvevio.yamus.autoplay.clone.R.string.f_goto_unknown_label, new Object[]{lbl});
                }
            }
            // When the tip call returns true, saving stops here so the tip is seen. All blocking
            // checks have already passed.
            if (varWarn && TipUtil.showTip(this, 1, selvevio.yamus.autoplay.clone.R.string.tip_local_var, 1)) {
                return false;
            }
            // The helper's check runs last, only after every local check has passed.
            return this.helper.validate();
        } catch (NullPointerException e2) {
            // Any NullPointerException during the checks becomes a generic error and blocks
            // saving.
            return Storage.showErrorText(this, "data validation error, please contact the developer to fix", new Object[0]);
        }
    }
}
