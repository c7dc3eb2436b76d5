package selvevio.yamus.autoplay.clone;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.fenvolia.taskerm.helper.TaskerHelperListener;
import com.fenvolia.taskerm.helper.edit.ActionEditHelper;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This is the editor for one Action. Each argument maps to one row of parallel widget arrays
 * indexed by argument position, and refreshFields sets every widget in a row from the argument's
 * type and the action code.
 */
public class ActionEdit extends HasArgsEdit implements TextWatcher, AdapterView.OnItemSelectedListener, TaskerHelperListener, DragHelper.ListDragListener {
    private static ArrayList<String> savedNames;
    private static int savedIndex = -1;
    private ImageView iconView;
    private CheckBox autoCheckBox;
    private LinearLayout continueLayout;
    private EditText labelEdit;
    private CheckBox extraToggle;
    private LinearLayout extraLayout;
    private DragHelper eventSource;
    private Action action;
    private int actionIndex;
    private boolean dirty;
    public ActionEditHelper helper = new ActionEditHelper(this);
    private HashMap<String, String> nameMap = null;
    private Camera camera = null;
    private String dvdSetName = null;
    private ArrayList<String> availableNames = null;
    private RunMode mode = RunMode.None;
    private List<String> choiceList = null;

    /**
     * The handler keeps only a weak reference to the editor, so queued messages do not hold it.
     * index is the argument row whose edit field receives the error line. Message 1 ends the
     * script with a toast. Message 2 shows the error and selects line "l" in that row.
     */
    private static class EditHandler extends Handler {
        WeakReference<ActionEdit> editRef;
        int index;

        EditHandler(ActionEdit edit, int index1) {
            this.editRef = new WeakReference<>(edit);
            this.index = index1;
        }

        @Override
        public void handleMessage(Message msg) {
            ActionEdit edit = this.editRef.get();
            switch(msg.what) {
            case 1:
                TaskerLog.debug("ActionEdit", "ae exit");
                Util.toast(edit, R.string.button_label_ok, new Object[0]);
                edit.stopScript();
                break;
            case 2: {
                Bundle data = msg.getData();
                int line = data.getInt("l");
                // This removes the first "Uncaught SyntaxError:" together with its surrounding
                // whitespace. For example, "Uncaught SyntaxError: Unexpected token" becomes
                // "Unexpected token".
                Util.toastText(edit, data.getString("m").replaceFirst("\\s*Uncaught\\s*SyntaxError:\\s*", ""), new Object[0]);
                Util.selectLine(edit.argEdits[this.index], line);
                edit.stopScript();
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * refreshFields shows the continue-on-error option, the label section and the variable toggles
     * only in None.
     */
    public enum RunMode {
        None,
        UI,
        Exe
    }

    /**
     * This rebuilds the editor from the action. A row of -1 means a full refresh: it covers the
     * continue-on-error option, the label section, the subtitle and every argument row, then hides
     * unused rows and marks the editor dirty. Any other value refreshes only that one argument
     * row.
     */
    private void refreshFields(int row) {
        int currentAction = this.action.getCode();
        this.helper.setActionCode(currentAction);
        int editVisibility = 8;
        int valueTextVisibility = 0;
        if(row == -1) {
            // Continue-on-error is shown only in RunMode.None and only for actions that support
            // it. In restricted editing it still appears when the action already continues on
            // error, so an existing setting stays visible. The checkbox is the inverse of
            // stopsOnError.
            if(this.mode == RunMode.None && ActionSpecs.supportsContinueOnError(currentAction) && (!this.isRestricted() || !this.action.stopsOnError())) {
                this.continueLayout.setVisibility(0);
                this.autoCheckBox.setChecked(!this.action.stopsOnError());
            } else {
                this.continueLayout.setVisibility(8);
            }

            // For action 300 the label field is always shown, with no hint, and its toggle is
            // hidden.
            boolean sceneHint = currentAction == 300;
            this.labelEdit.setHint(sceneHint?"":Strings.get(this, R.string.word_optional, new Object[0]));
            // In restricted editing the label section appears only when the action already has a
            // label, or for action 300.
            boolean extraSection = this.mode == RunMode.None && (!this.isRestricted() || this.action.hasLabel() || sceneHint);
            if(extraSection) {
                boolean visible = sceneHint || this.action.hasLabel();
                this.extraToggle.setVisibility(sceneHint?8:0);
                // Only an existing label is written here. Without one, the field keeps whatever
                // text it already holds.
                if(this.action.hasLabel()) {
                    this.labelEdit.setText(this.action.getLabel());
                }

                this.labelEdit.setVisibility(visible?0:8);
                // The listener is detached around setChecked so the programmatic change does not
                // reach checkedListener.
                this.extraToggle.setOnCheckedChangeListener(null);
                this.extraToggle.setChecked(visible);
                this.extraToggle.setOnCheckedChangeListener(this.checkedListener);
                this.extraLayout.setVisibility(0);
            } else {
                this.extraLayout.setVisibility(8);
            }

            String title;
            if(currentAction == 35) {
                title = Strings.get(this, R.string.an_wait, new Object[0]);
                this.setConditionLabels(true, R.string.word_variable, R.string.pl_value);
                this.setConditionLabel(R.string.word_until);
            } else if(currentAction == 37) {
                title = this.action.getIfName();
                this.setConditionLabels(true, R.string.word_variable, R.string.pl_value);
                this.setConditionLabel(R.string.pl_condition);
            } else {
                title = this.action.getName();
                this.setConditionLabels(false, R.string.word_variable, R.string.pl_value);
                this.setConditionLabel(R.string.an_if);
            }

            String subtitle = title;
            // The subtitle numbers the action from 1. An actionIndex of 2 gives "3. " followed by
            // the title. A negative index gives no number.
            if(this.actionIndex >= 0) {
                subtitle = String.valueOf(this.actionIndex + 1) + ". " + title;
            }

            this.getActionBar().setSubtitle(subtitle);
            this.showAction(this.action);
        }

        int index;
        int endRow;
        // A single-row refresh covers exactly one row, which may lie past the argument count. Such
        // a row has all of its widgets hidden.
        if(row == -1) {
            endRow = this.action.getArgCount();
            index = 0;
        } else {
            endRow = row + 1;
            index = row;
        }

        String[] displayArgs = null;
        while(index < endRow) {
            boolean timeoutAction = ActionSpecs.isTimeoutAction(currentAction);
            int labelVisibility;
            int selectorVisibility;
            int checkBoxVisibility;
            int spinnerVisibility;
            int sliderVisibility;
            int varToggleVisibility;
            boolean optional;
            int actionButtonVisibility;
            int extraButtonVisibility;
            boolean spinnerEnabled;
            int pickButtonVisibility;
            int secondaryButtonVisibility;
            int rowVisibility;
            // Each labelled block hides or resets some controls on exit; a break skips the blocks' tails up to its label.
            rowReady: {
                // The block labels name what runs once each block closes. Breaking hideControls
                // hides the input widgets, hideValueText hides the value text, showRow shows the
                // row, notOptional clears optional, and hideActionButton and hideExtraButton hide
                // those buttons. Breaking rowReady skips every tail. Any path that breaks out
                // early must first assign each flag that the skipped tails would have set.
                hideExtraButton: {
                    hideActionButton: {
                        notOptional: {
                            showRow: {
                                hideValueText: {
                                    hideControls: {
                                        if(index < this.action.getArgCount()) {
                                            String argTitle;
                                            if(this.isMoveToPointArg(row)) {
                                                argTitle = Strings.get(this, R.string.pl_coord, new Object[0]);
                                            } else if(this.isPlainCameraArg(row)) {
                                                argTitle = Strings.get(this, R.string.pl_name, new Object[0]);
                                            } else if(currentAction == 185 && index == 1 && this.getArgInt(0) == 0) {
                                                argTitle = Strings.get(this, R.string.pl_threshold, new Object[0]);
                                            } else if(currentAction == 53 && index == 3) {
                                                argTitle = ArgLabels.describe(this.getResources(), this.getArgInt(2));
                                            } else if(currentAction == 612 && index == 3) {
                                                argTitle = Strings.get(this, ArgTitles.titleRes(this.getArgInt(2)), new Object[0]);
                                            } else if(currentAction == 667 && index == 4 && this.getPermissionType() != ActionSpecs.QueryMode.Raw) {
                                                argTitle = Strings.get(this, R.string.pl_selection, new Object[0]);
                                            } else if(currentAction == 667 && index == 1 && this.getPermissionType() == ActionSpecs.QueryMode.TableURIFormatted) {
                                                argTitle = Strings.get(this, R.string.pl_uri, new Object[0]);
                                            } else {
                                                argTitle = this.action.getArgLabel(this.getResources(), index);
                                            }

                                            this.argLabels[index].setText(argTitle);
                                            switch(this.action.getArgType(index)) {
                                            case 0: {
                                                IntArg intArg = this.action.getIntArg(index);
                                                boolean isSet = intArg.isSet();
                                                // An unset integer falls back to the spec default
                                                // for this action and row.
                                                int intValue = isSet?intArg.getValue():ActionSpecs.defaultInt(currentAction, index);
                                                String[] entries = ActionSpecs.getSpinnerEntries(this.getResources(), currentAction, index, this.action);
                                                if(entries != null) {
                                                    // When row 1 of action 47 is unset, it is taken from
                                                    // the type of the scene named in edit 0, if the
                                                    // scene model has that scene.
                                                    if(currentAction == 47 && index == 1 && !isSet) {
                                                        String sceneName = Util.getText((TextView)this.argEdits[0]);
                                                        SceneModel sceneModel = this.getSceneModel();
                                                        if(sceneModel.hasScene(sceneName)) {
                                                            intValue = ElementKind.from(sceneModel.getSceneType(sceneName)).ordinal();
                                                        }

                                                        rowVisibility = 0;
                                                    } else if(currentAction == 101 && index != 0) {
                                                        if(!isSet) {
                                                            intValue = 0;
                                                        }

                                                        // The current label is read from the full list
                                                        // before entries is narrowed to the modes this
                                                        // camera reports. It is then looked up again in the
                                                        // narrowed list, so the same choice stays selected
                                                        // even though its position may change.
                                                        String curSelection = entries[intValue];
                                                        // Rows 6 to 9 list only the scene, white, flash and
                                                        // focus modes the camera reports, sorted. An empty
                                                        // report hides the row and leaves entries as they
                                                        // were.
                                                        if(index == 8) {
                                                            List items = CameraProxy.getSupported(CameraProxy.Setting.Flash, this.getCamera(), false);
                                                            if(!Util.isEmpty((Collection)items)) {
                                                                Collections.sort(items);
                                                                entries = Util.toArray(CameraProxy.labelsFor(this.resources, items, ActionSpecs.flashModes, ActionSpecs.flashLabels));
                                                                rowVisibility = 0;
                                                            } else {
                                                                rowVisibility = 8;
                                                            }
                                                        } else if(index == 9) {
                                                            List items = CameraProxy.getSupported(CameraProxy.Setting.Focus, this.getCamera(), false);
                                                            if(!Util.isEmpty((Collection)items)) {
                                                                Collections.sort(items);
                                                                entries = Util.toArray(CameraProxy.labelsFor(this.resources, items, ActionSpecs.focusModes, ActionSpecs.focusLabels));
                                                                rowVisibility = 0;
                                                            } else {
                                                                rowVisibility = 8;
                                                            }
                                                        } else if(index != 7) {
                                                            if(index == 6) {
                                                                List items = CameraProxy.getSupported(CameraProxy.Setting.Scene, this.getCamera(), false);
                                                                if(Util.isEmpty((Collection)items)) {
                                                                    rowVisibility = 8;
                                                                } else {
                                                                    Collections.sort(items);
                                                                    entries = Util.toArray(CameraProxy.labelsFor(this.resources, items, ActionSpecs.sceneModes, ActionSpecs.sceneLabels));
                                                                    rowVisibility = 0;
                                                                }
                                                            } else {
                                                                rowVisibility = 0;
                                                            }
                                                        } else {
                                                            List items = CameraProxy.getSupported(CameraProxy.Setting.White, this.getCamera(), false);
                                                            if(!Util.isEmpty((Collection)items)) {
                                                                Collections.sort(items);
                                                                entries = Util.toArray(CameraProxy.labelsFor(this.resources, items, ActionSpecs.whiteModes, ActionSpecs.whiteLabels));
                                                                rowVisibility = 0;
                                                            } else {
                                                                rowVisibility = 8;
                                                            }
                                                        }

                                                        intValue = Util.indexOf(curSelection, entries);
                                                    } else {
                                                        rowVisibility = 0;
                                                    }

                                                    if(currentAction == 820) {
                                                        this.setSpinnerFromArray(0, R.array.actionedit_array_action_choices_stay_on, intValue);
                                                    } else {
                                                        this.setSpinner(index, entries, intValue);
                                                    }

                                                    // With both cameras present the user may choose.
                                                    // With only one, the spinner is forced to it (rear
                                                    // at position 0, front at 1) and disabled. With
                                                    // neither, the selection is left as it was and the
                                                    // spinner is still disabled.
                                                    if(currentAction == 101 && index == 0) {
                                                        int frontIndex = CameraProxy.findCamera(1);
                                                        int rearIndex = CameraProxy.findCamera(0);
                                                        boolean frontAvailable = frontIndex != -1;
                                                        boolean rearAvailable = rearIndex != -1;
                                                        TaskerLog.info("ActionEdit", "camera: front index : " + frontIndex + " rear: " + rearIndex);
                                                        if(frontAvailable && rearAvailable) {
                                                            spinnerEnabled = true;
                                                        } else {
                                                            if(rearAvailable) {
                                                                this.argSpinners[index].setSelection(0, false);
                                                            } else if(frontAvailable) {
                                                                this.argSpinners[index].setSelection(1, false);
                                                            }

                                                            spinnerEnabled = false;
                                                        }

                                                        pickButtonVisibility = 8;
                                                        labelVisibility = 0;
                                                        selectorVisibility = 8;
                                                        checkBoxVisibility = 8;
                                                        spinnerVisibility = 0;
                                                        secondaryButtonVisibility = 8;
                                                        sliderVisibility = 8;
                                                        varToggleVisibility = 8;
                                                        editVisibility = 8;
                                                        valueTextVisibility = 8;
                                                        optional = false;
                                                        actionButtonVisibility = 8;
                                                        extraButtonVisibility = 8;
                                                        break rowReady;
                                                    }

                                                    pickButtonVisibility = 8;
                                                    labelVisibility = 0;
                                                    selectorVisibility = 8;
                                                    checkBoxVisibility = 8;
                                                    spinnerVisibility = 0;
                                                    secondaryButtonVisibility = 8;
                                                    sliderVisibility = 8;
                                                    varToggleVisibility = 8;
                                                    editVisibility = 8;
                                                    valueTextVisibility = 8;
                                                    break notOptional;
                                                }

                                                // The variable toggle appears only in RunMode.None,
                                                // and in restricted editing only if the argument
                                                // already holds a variable.
                                                if(ActionSpecs.isSliderArg(currentAction, index)) {
                                                    if(this.mode == RunMode.None && (!this.isRestricted() || intArg.isVariable())) {
                                                        varToggleVisibility = 0;
                                                    } else {
                                                        varToggleVisibility = 8;
                                                    }

                                                    if(this.argAsText[index]) {
                                                        this.setIntArgAsText(intArg, index);
                                                        // This breaks out of the switch, not out of a
                                                        // labelled block. The text row then uses the shared
                                                        // edit-field settings after the switch, which keep
                                                        // the variable toggle chosen above.
                                                        break;
                                                    }

                                                    int max = ActionSpecs.maxInt(currentAction, index);
                                                    if(currentAction == 67 && index == 2) {
                                                        // For action 67 row 2, the maximum is the size of
                                                        // the list named in edit 0, and a larger value is
                                                        // clamped to it. Five items and a value of 8 give 5.
                                                        max = this.listItems(Util.getText((TextView)this.argEdits[0])).size();
                                                        if(intValue > max) {
                                                            intValue = max;
                                                        }
                                                    } else if(ActionSpecs.audioStreamFor(currentAction) != -1 && index == 0) {
                                                        // Without an AudioManager an error is shown and the
                                                        // maximum becomes 0. Otherwise an unset value starts
                                                        // at the stream's current volume.
                                                        AudioManager manager = (AudioManager)Services.getSystemService(this, "audio", "ActionEdit", "suia");
                                                        if(manager == null) {
                                                            Util.toastError(this, R.string.err_no_audio_manager, new Object[0]);
                                                            max = 0;
                                                        } else {
                                                            int stream = ActionSpecs.audioStreamFor(currentAction);
                                                            max = manager.getStreamMaxVolume(stream);
                                                            if(!isSet) {
                                                                intValue = manager.getStreamVolume(stream);
                                                            }
                                                        }
                                                    } else if(currentAction == 999) {
                                                        max = ValueLists.maxFor(Util.getText((TextView)this.argEdits[0]));
                                                        // A result of -1 from maxFor, or anything above 255,
                                                        // is capped at 255.
                                                        if(max == -1 || max > 255) {
                                                            max = 255;
                                                        }
                                                    } else if(currentAction == 130 && !isSet) {
                                                        intValue = 5;
                                                    } else if(currentAction == 810 && !isSet) {
                                                        ContentResolver resolver = this.getContentResolver();
                                                        if(resolver != null) {
                                                            try {
                                                                // An unset value starts at the current system
                                                                // brightness. If that setting is not found, the spec
                                                                // default stays.
                                                                intValue = android.provider.Settings.System.getInt(resolver, "screen_brightness");
                                                            } catch (android.provider.Settings.SettingNotFoundException ignored) {
                                                            }
                                                        }
                                                    }

                                                    int min = ActionSpecs.minInt(currentAction, index);
                                                    this.argSliders[index].setMax(max - min);
                                                    // The slider always starts at zero, so progress is
                                                    // the value minus the minimum. For example, min 1,
                                                    // max 20 and value 5 give a slider range of 19 and
                                                    // progress 4. A minimum of Integer.MIN_VALUE is
                                                    // taken as no offset, and the raw value is used as
                                                    // progress.
                                                    this.argSliders[index].setProgress(min == Integer.MIN_VALUE?intValue:intValue - min);
                                                    String rawValue = Integer.toString(intValue);
                                                    // Only for timeout actions, 0 shows as "none" and
                                                    // the never value shows as "never".
                                                    if(ActionSpecs.isTimeoutAction(this.action.getCode())) {
                                                        if(intValue == 0) {
                                                            rawValue = Strings.get(this, R.string.word_none, new Object[0]);
                                                        } else if(intValue == ArgDisplay.neverValue()) {
                                                            rawValue = Strings.get(this, R.string.word_never, new Object[0]);
                                                        }
                                                    }

                                                    // Action 47 and actions with their own progress
                                                    // label are formatted through onProgressChanged,
                                                    // which gets the same zero-based progress given to
                                                    // the slider.
                                                    if(currentAction != 47 && !ActionSpecs.showsProgressLabel(currentAction)) {
                                                        String suffix = this.getDisplayValue(index, currentAction);
                                                        if(suffix != null) {
                                                            rawValue = rawValue + suffix;
                                                        }

                                                        this.argValueTexts[index].setText(rawValue);
                                                    } else {
                                                        this.onProgressChanged(this.argSliders[index], intValue - min, true);
                                                    }

                                                    pickButtonVisibility = 8;
                                                    labelVisibility = 0;
                                                    selectorVisibility = 8;
                                                    checkBoxVisibility = 8;
                                                    spinnerVisibility = 8;
                                                    secondaryButtonVisibility = 8;
                                                    sliderVisibility = 0;
                                                    editVisibility = 8;
                                                    valueTextVisibility = 0;
                                                    break showRow;
                                                }

                                                this.argEdits[index].setLines(1);
                                                // Integer arguments shown as text are one line long
                                                // and capped at 40 characters. Actions 794 and 795
                                                // use a different input type.
                                                this.argEdits[index].setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
                                                if(currentAction != 794 && currentAction != 795) {
                                                    Services.setInputType(this.argEdits[index], 12290);
                                                } else {
                                                    Services.setInputType(this.argEdits[index], 2);
                                                }

                                                pickButtonVisibility = currentAction == 915?0:8;
                                                IntArg textArg = this.action.getIntArg(index);
                                                optional = this.isOptionalArg(currentAction, index);
                                                // A variable name takes precedence over a stored
                                                // number. Action 188 shows a stored 0 as an empty
                                                // field.
                                                if(textArg.isVariable()) {
                                                    this.argEdits[index].setText(textArg.getVariable());
                                                } else if(textArg.isSet()) {
                                                    if(currentAction == 188 && textArg.getValue() == 0) {
                                                        this.argEdits[index].setText("");
                                                    } else {
                                                        this.argEdits[index].setText(Integer.toString(textArg.getValue()));
                                                    }
                                                } else if(currentAction == 60 && index == 6) {
                                                    this.argEdits[index].setText("0");
                                                } else if(currentAction == 915) {
                                                    if(index == 2) {
                                                        this.argEdits[index].setText(String.valueOf(Cpu.minFrequency(this.getParam0())));
                                                    } else {
                                                        this.argEdits[index].setText(String.valueOf(Cpu.maxFrequency(this.getParam0())));
                                                    }
                                                } else if(currentAction != 118 && currentAction != 116) {
                                                    this.argEdits[index].setText("");
                                                } else {
                                                    this.argEdits[index].setText("80");
                                                }

                                                labelVisibility = 0;
                                                selectorVisibility = 8;
                                                checkBoxVisibility = 8;
                                                spinnerVisibility = 8;
                                                secondaryButtonVisibility = 8;
                                                sliderVisibility = 8;
                                                varToggleVisibility = 8;
                                                editVisibility = 0;
                                                valueTextVisibility = 8;
                                                rowVisibility = 0;
                                                break hideActionButton;
                                            }
                                            case 1: {
                                                String argName = ActionSpecs.argKey(currentAction, index);
                                                StringArg stringArg = this.action.getStringArg(index);
                                                // A stored scene name is looked up in the scene
                                                // model first and is otherwise built from the name.
                                                // An unset name, or one that yields no scene, falls
                                                // back to the default scene. The edit field holds
                                                // the raw name and the value text shows the display
                                                // name. The value text keeps its default visibility.
                                                if(ActionSpecs.isSceneArg(currentAction, index)) {
                                                    SceneModel sceneModel = this.getSceneModel();
                                                    Scene scene;
                                                    if(stringArg.isSet()) {
                                                        String sceneName = stringArg.getValue();
                                                        if(sceneModel.hasScene(sceneName)) {
                                                            scene = sceneModel.getScene(sceneName);
                                                        } else {
                                                            scene = ActionSpecs.sceneFromName(this, sceneName);
                                                        }
                                                    } else {
                                                        scene = null;
                                                    }

                                                    if(scene == null) {
                                                        scene = ActionSpecs.defaultScene(this, currentAction, index);
                                                    }

                                                    ActionSpecs.prepareScene(this, this.getSceneModel(), scene, this.action, index, null);
                                                    this.argValueTexts[index].setText(SceneNames.displayName(this, scene.getName()));
                                                    this.argEdits[index].setText(scene.getName());
                                                    this.setSceneArg(sceneModel, index, scene);
                                                    pickButtonVisibility = 8;
                                                    labelVisibility = 0;
                                                    selectorVisibility = 0;
                                                    checkBoxVisibility = 8;
                                                    spinnerVisibility = 8;
                                                    secondaryButtonVisibility = 8;
                                                    sliderVisibility = 8;
                                                    varToggleVisibility = 8;
                                                    editVisibility = 8;
                                                    break showRow;
                                                }

                                                String argValue = stringArg.getValue();
                                                optional = !ActionSpecs.isMandatory(currentAction, index);
                                                // For action 101 row 5, an empty value takes the
                                                // last resolution the camera reports. A value that
                                                // matches none of them and contains no variable only
                                                // triggers a warning and is kept. If the camera
                                                // reports no resolutions, nothing changes.
                                                if(currentAction == 101 && index == 5) {
                                                    String[] resolutions = CameraProxy.getResolutions(this.getCamera(), false);
                                                    if(!Util.isEmptyArray((Object[])resolutions)) {
                                                        if(TextUtils.isEmpty(argValue)) {
                                                            argValue = resolutions[resolutions.length - 1];
                                                        } else if(CameraProxy.matchResolution(argValue, resolutions) == null && !Vars.containsVariable(argValue)) {
                                                            Util.toastWarning(this, R.string.f_unsupported_resolution, new Object[0]);
                                                        }
                                                    }
                                                }

                                                int valueTextState;
                                                // String slider values start at 15 when empty. A
                                                // value that does not parse as an integer switches
                                                // the row to text entry through argAsText, and that
                                                // flag stays set for later refreshes.
                                                if(this.isStringSliderArg(index)) {
                                                    Integer sliderValue;
                                                    if(TextUtils.isEmpty(argValue)) {
                                                        sliderValue = 15;
                                                    } else {
                                                        sliderValue = Util.parseInteger(argValue);
                                                        if(sliderValue == null) {
                                                            this.argAsText[index] = true;
                                                        }
                                                    }

                                                    if(this.argAsText[index]) {
                                                        editVisibility = this.configureTextField(this.argEdits[index], argValue);
                                                        valueTextState = 8;
                                                        sliderVisibility = 8;
                                                    } else {
                                                        if(sliderValue == null) {
                                                            sliderValue = 15;
                                                        }

                                                        // The slider runs 0 to 20, with progress one below
                                                        // the value, so it covers values 1 to 21. A value of
                                                        // 15 gives progress 14.
                                                        this.argSliders[index].setMax(20);
                                                        this.argSliders[index].setProgress(sliderValue.intValue() - 1);
                                                        this.argValueTexts[index].setText(String.valueOf(sliderValue));
                                                        editVisibility = 8;
                                                        valueTextState = 0;
                                                        sliderVisibility = 0;
                                                    }

                                                    pickButtonVisibility = 8;
                                                    varToggleVisibility = 0;
                                                    extraButtonVisibility = 8;
                                                    secondaryButtonVisibility = 8;
                                                    valueTextVisibility = 8;
                                                    actionButtonVisibility = 8;
                                                } else if(currentAction != 999) {
                                                    Typeface typeface = Typeface.DEFAULT;
                                                    int inputType;
                                                    // The input type is chosen from the argument key.
                                                    // Keys not named here fall through to the last else.
                                                    if(!argName.equals("c") && !argName.equals("cv") && !argName.equals("p")) {
                                                        if(!argName.equals("w") && !argName.equals("a") && !argName.equals("at")) {
                                                            if(argName.equals("let")) {
                                                                inputType = 528385;
                                                            } else if(!argName.equals("var") && !argName.equals("uvar")) {
                                                                // For an empty "sename", only elements of the scene
                                                                // named in edit 0 whose type this action allows are
                                                                // counted. Exactly one match is filled in. None or
                                                                // several leave the field empty.
                                                                if(argName.equals("sename") && TextUtils.isEmpty(argValue)) {
                                                                    Set<SceneElements.ElementType> allowedTypes = SceneElements.typesFor(currentAction);
                                                                    Set matches = new HashSet<>();
                                                                    String parentElementName = Util.getText((TextView)this.argEdits[0]);
                                                                    List<String> elements = this.listForAction(parentElementName);
                                                                    if(elements != null) {
                                                                        for(String elementName : elements) {
                                                                            SceneElements.ElementType elementType = this.findValue(parentElementName, elementName);
                                                                            if(elementType != null && allowedTypes.contains(elementType)) {
                                                                                matches.add(elementName);
                                                                            }
                                                                        }

                                                                        if(matches.size() == 1) {
                                                                            argValue = (String)matches.iterator().next();
                                                                        }
                                                                    }

                                                                    inputType = 532481;
                                                                } else if(argName.equals("sname")) {
                                                                    // For an empty "sname", dvdSetName is used if it is
                                                                    // among the sorted names. Otherwise a single
                                                                    // existing name is filled in.
                                                                    if(TextUtils.isEmpty(argValue)) {
                                                                        List<String> names = this.getSortedNames();
                                                                        if(this.dvdSetName != null && names.contains(this.dvdSetName)) {
                                                                            argValue = this.dvdSetName;
                                                                        } else if(names.size() == 1) {
                                                                            argValue = names.get(0);
                                                                        }
                                                                    }

                                                                    inputType = 532481;
                                                                } else if(currentAction == 457 && TextUtils.isEmpty(argValue)) {
                                                                    argValue = InputDefaults.forInputType(this, this.getInputType(currentAction));
                                                                    if(argValue == null) {
                                                                        argValue = InputDefaults.fallback();
                                                                    }

                                                                    inputType = 532481;
                                                                } else if(argName.equals("cpug")) {
                                                                    if(TextUtils.isEmpty(argValue)) {
                                                                        argValue = Cpu.governor(this.getParam0());
                                                                    }

                                                                    inputType = 524289;
                                                                } else if(argName.equals("s")) {
                                                                    inputType = 540673;
                                                                } else if(argName.equals("pp")) {
                                                                    inputType = 524417;
                                                                } else if(argName.equals("m")) {
                                                                    inputType = 532481;
                                                                } else {
                                                                    inputType = 524289;
                                                                }
                                                            } else {
                                                                // Mandatory variable fields start as "%", except row
                                                                // 1 of actions 415 and 416. Optional ones stay
                                                                // empty.
                                                                if(argValue.length() == 0 && !optional && (currentAction != 415 && currentAction != 416 || index != 1)) {
                                                                    argValue = "%";
                                                                }

                                                                inputType = 524289;
                                                            }
                                                        } else {
                                                            inputType = 532481;
                                                        }
                                                    } else {
                                                        inputType = 3;
                                                    }

                                                    // The pick button shows for the keys in this list,
                                                    // or when the helper asks for it. The action checks
                                                    // below can still override this.
                                                    pickButtonVisibility = !argName.equals("col") && !argName.equals("zelem") && !argName.equals("zwidg") && !argName.equals("act") && !argName.equals("a") && !argName.equals("at") && !argName.equals("p") && !argName.equals("pv") && !argName.equals("simc") && !argName.equals("f") && !argName.equals("d") && !argName.equals("m") && !argName.equals("i") && !argName.equals("b") && !argName.equals("l") && !argName.equals("la") && !argName.equals("r") && !argName.equals("mime") && !argName.equals("prof") && !argName.equals("rtn") && !argName.equals("cloc") && !argName.equals("ctit") && !argName.equals("ccal") && !argName.equals("tz") && !argName.equals("iuri") && !argName.equals("cpug") && !argName.equals("cpuf") && !argName.equals("sname") && !argName.equals("sename") && !argName.equals("psize") && !argName.equals("js") && !argName.equals("jsl") && !argName.equals("score") && !argName.equals("jfu") && !argName.equals("jc") && !argName.equals("jp") && !argName.equals("pkgName") && !argName.equals("sset") && !argName.equals("locradi") && !argName.equals("apppakc") && !argName.equals("notcatoreo") && !argName.equals("img") && !argName.equals("adbsc") && !this.helper.showsPickButton(index)?8:0;
                                                    extraButtonVisibility = currentAction == 664 && (index == 1 || index == 2)?0:8;
                                                    if(currentAction == 37 || currentAction == 39 && index == 1 || currentAction == 877 && (index == 4 || index == 5 || index == 6) || currentAction == 664 && (index == 1 || index == 0 || index >= 3 && index <= 9) || currentAction == 665 && index == 1) {
                                                        this.argActionButtons[index].setImageResource(Themes.resolveResId(this, R.attr.iconCoffee));
                                                        actionButtonVisibility = 0;
                                                    } else if(currentAction == 667 && index == 1 && this.getPermissionType() == ActionSpecs.QueryMode.TableURIFormatted) {
                                                        actionButtonVisibility = 8;
                                                        pickButtonVisibility = 8;
                                                    } else if(argName.equals("score")) {
                                                        this.argActionButtons[index].setImageResource(Themes.resolveResId(this, R.attr.iconTestTask));
                                                        inputType = 528385;
                                                        typeface = Typeface.MONOSPACE;
                                                        actionButtonVisibility = 0;
                                                    } else if(argName.equals("js")) {
                                                        this.argActionButtons[index].setImageResource(Themes.resolveResId(this, R.attr.iconTestTask));
                                                        this.argEdits[index].setGravity(51);
                                                        inputType = 524433;
                                                        actionButtonVisibility = 0;
                                                    } else if(currentAction == 131 && index == 0) {
                                                        this.argActionButtons[index].setImageResource(Themes.resolveResId(this, R.attr.iconDir));
                                                        actionButtonVisibility = 0;
                                                    } else {
                                                        actionButtonVisibility = 8;
                                                    }

                                                    // These checks come after the key list and override
                                                    // its pick-button choice. Action 347 row 1 also
                                                    // takes its input type from the format chosen in row
                                                    // 0.
                                                    if(currentAction == 347 && index == 1) {
                                                        inputType = CustomSettings.Formats.inputTypeFor(this.getArgInt(0));
                                                        pickButtonVisibility = 0;
                                                    } else if(currentAction == 342 && index == 1 || currentAction == 343 && index == 1) {
                                                        pickButtonVisibility = 0;
                                                    } else if(currentAction == 344 && index == 1) {
                                                        pickButtonVisibility = CustomSettings.Types.isBoolean(CustomSettings.Types.fromIndex(this.getArgInt(0)))?8:0;
                                                    } else if(currentAction == 346 && index == 1 || currentAction == 135 && index == 2 && this.choiceList != null && this.choiceList.size() > 0) {
                                                        pickButtonVisibility = 0;
                                                    } else if(TextUtils.isEmpty(argValue) && (currentAction == 559 && index == 1 || currentAction == 699 && index == 1)) {
                                                        argValue = "default:default";
                                                    }

                                                    if(currentAction == 69 && index == 3) {
                                                        secondaryButtonVisibility = 0;
                                                    } else {
                                                        secondaryButtonVisibility = 8;
                                                    }

                                                    int lines = ActionSpecs.lineCount(currentAction, index);
                                                    // The multi-line flag is added only when the spec
                                                    // allows more than one line.
                                                    if(lines > 1) {
                                                        inputType |= 131072;
                                                    }

                                                    super.setArgLines(index, lines);
                                                    // The filter goes on before setText, which runs text
                                                    // through the filters. Applying it only when the
                                                    // stored value is null or under 8 characters keeps a
                                                    // longer stored value from being cut.
                                                    if(currentAction == 15 && index == 0 && (argValue == null || argValue.length() < 8)) {
                                                        this.argEdits[index].setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                                                    }

                                                    this.argEdits[index].setText(argValue);
                                                    Services.setInputType(this.argEdits[index], inputType);
                                                    this.argEdits[index].setTypeface(typeface);
                                                    Util.moveCursorToEnd(this.argEdits[index]);
                                                    valueTextState = 8;
                                                    sliderVisibility = 8;
                                                    varToggleVisibility = 8;
                                                    editVisibility = 0;
                                                    valueTextVisibility = 8;
                                                } else {
                                                    // The action 999 row is a spinner of value-list
                                                    // names. An unknown name selects the first entry.
                                                    int selection = Util.indexOf(argValue, ValueLists.names());
                                                    String[] names = ValueLists.names();
                                                    if(selection == -1) {
                                                        selection = 0;
                                                    }

                                                    this.setSpinner(index, names, selection);
                                                    pickButtonVisibility = 8;
                                                    valueTextState = 8;
                                                    sliderVisibility = 8;
                                                    varToggleVisibility = 8;
                                                    extraButtonVisibility = 8;
                                                    secondaryButtonVisibility = 8;
                                                    editVisibility = 8;
                                                    actionButtonVisibility = 8;
                                                }

                                                // the spinner only shows where the branch left the value text visible
                                                spinnerVisibility = valueTextVisibility;
                                                labelVisibility = 0;
                                                selectorVisibility = 8;
                                                checkBoxVisibility = 8;
                                                rowVisibility = 0;
                                                spinnerEnabled = true;
                                                // valueTextVisibility has already been copied into
                                                // the spinner visibility. Only now does the branch's
                                                // own value-text state replace it.
                                                valueTextVisibility = valueTextState;
                                                break rowReady;
                                            }
                                            case 2: {
                                                AppArg appArg = this.action.getAppArg(index);
                                                // In text mode, an unset app shows "%" in the edit
                                                // field.
                                                if(this.argAsText[index]) {
                                                    editVisibility = this.configureTextField(this.argEdits[index], appArg.isSet()?appArg.describe(this):"%");
                                                    valueTextVisibility = 8;
                                                    selectorVisibility = 8;
                                                } else {
                                                    Drawable icon;
                                                    if(appArg.isSet()) {
                                                        this.argValueTexts[index].setText(appArg.getAppLabel());
                                                        icon = appArg.getIcon(this.getPackageManager());
                                                        valueTextVisibility = 0;
                                                    } else {
                                                        if(this.action.getCode() == 443 && index == 2) {
                                                            icon = Themes.resolveDrawable((Context)this, R.attr.iconIcon);
                                                        } else {
                                                            icon = null;
                                                        }

                                                        valueTextVisibility = 8;
                                                    }

                                                    // A null icon shows the warning drawable. An unset
                                                    // row 2 of action 443 shows the theme icon instead.
                                                    if(icon == null) {
                                                        this.argIcons[index].setImageResource(R.drawable.cust_warning);
                                                    } else {
                                                        this.argIcons[index].setImageDrawable(icon);
                                                    }

                                                    editVisibility = 8;
                                                    selectorVisibility = 0;
                                                }

                                                pickButtonVisibility = 8;
                                                labelVisibility = 0;
                                                checkBoxVisibility = 8;
                                                spinnerVisibility = 8;
                                                secondaryButtonVisibility = 8;
                                                sliderVisibility = 8;
                                                varToggleVisibility = 0;
                                                break showRow;
                                            }
                                            case 3: {
                                                BoolArg boolArg = this.action.getBoolArg(index);
                                                // An unset spinner selects its first entry. An unset
                                                // checkbox uses the spec default.
                                                if(ActionSpecs.isBoolSpinner(currentAction, index)) {
                                                    this.setSpinner(index, ActionSpecs.boolChoices(currentAction, index), boolArg.isSet()?boolArg.getIndex():0);
                                                    pickButtonVisibility = 8;
                                                    labelVisibility = 0;
                                                    selectorVisibility = 8;
                                                    checkBoxVisibility = 8;
                                                    spinnerVisibility = 0;
                                                } else {
                                                    this.argCheckBoxes[index].setChecked(boolArg.isSet()?boolArg.getValue():ActionSpecs.defaultBool(currentAction, index));
                                                    pickButtonVisibility = 8;
                                                    labelVisibility = 0;
                                                    selectorVisibility = 8;
                                                    checkBoxVisibility = 0;
                                                    spinnerVisibility = 8;
                                                }

                                                secondaryButtonVisibility = 8;
                                                sliderVisibility = 8;
                                                varToggleVisibility = 8;
                                                break hideValueText;
                                            }
                                            case 4: {
                                                if(currentAction != 138) {
                                                    varToggleVisibility = 0;
                                                } else {
                                                    varToggleVisibility = 8;
                                                }

                                                ImageArg imageArg = this.action.getImageArg(index);
                                                if(this.handleImageArg(imageArg, index)) {
                                                    // As with a slider shown as text, this leaves the
                                                    // switch and takes the shared edit-field path,
                                                    // keeping the toggle visibility set above.
                                                    break;
                                                }

                                                // Restricted editing or any run mode other than None
                                                // hides the toggle, even for actions other than 138.
                                                if(this.isRestricted() || this.mode != RunMode.None) {
                                                    varToggleVisibility = 8;
                                                }

                                                // An empty image on row 8 of action 60 gets the
                                                // theme place icon set on the argument itself.
                                                if(currentAction == 60 && index == 8 && imageArg.isEmpty()) {
                                                    imageArg.setDefault(this.getResources(), Themes.resolveResId(this, R.attr.iconPlace));
                                                }

                                                // When the argument has an extra and a valid image,
                                                // the action button shows. This path skips the row
                                                // and optional tails, so it sets those values
                                                // itself.
                                                if(this.hasArgExtra(this.action, index)) {
                                                    if(imageArg.isValid()) {
                                                        pickButtonVisibility = 8;
                                                        labelVisibility = 0;
                                                        selectorVisibility = 0;
                                                        checkBoxVisibility = 8;
                                                        spinnerVisibility = 8;
                                                        secondaryButtonVisibility = 8;
                                                        sliderVisibility = 8;
                                                        valueTextVisibility = 8;
                                                        rowVisibility = 0;
                                                        optional = false;
                                                        actionButtonVisibility = 0;
                                                        break hideExtraButton;
                                                    }

                                                    pickButtonVisibility = 8;
                                                    labelVisibility = 0;
                                                    selectorVisibility = 0;
                                                    checkBoxVisibility = 8;
                                                    spinnerVisibility = 8;
                                                    secondaryButtonVisibility = 8;
                                                    sliderVisibility = 8;
                                                    break hideValueText;
                                                }

                                                pickButtonVisibility = 8;
                                                labelVisibility = 0;
                                                selectorVisibility = 0;
                                                checkBoxVisibility = 8;
                                                spinnerVisibility = 8;
                                                secondaryButtonVisibility = 8;
                                                sliderVisibility = 8;
                                                break showRow;
                                            }
                                            case 5: {
                                                BundleArg bundleArg = this.action.getBundleArg(index);
                                                this.helper.setupBundleArg(this, index, bundleArg);
                                                String description = bundleArg.describe(timeoutAction);
                                                this.argValueTexts[index].setText(description);
                                                ArgDisplay.applyFlags(this.argValueTexts[index], bundleArg.getDisplayFlags());
                                                // Only row 0 of a timeout action shows the secondary
                                                // button.
                                                if(timeoutAction && index == 0) {
                                                    pickButtonVisibility = 8;
                                                    labelVisibility = 0;
                                                    selectorVisibility = 8;
                                                    checkBoxVisibility = 8;
                                                    spinnerVisibility = 8;
                                                    secondaryButtonVisibility = 0;
                                                } else {
                                                    pickButtonVisibility = 8;
                                                    labelVisibility = 0;
                                                    selectorVisibility = 8;
                                                    checkBoxVisibility = 8;
                                                    spinnerVisibility = 8;
                                                    secondaryButtonVisibility = 8;
                                                }

                                                sliderVisibility = 8;
                                                varToggleVisibility = 8;
                                                break showRow;
                                            }
                                            // Unknown types are logged, then fall into case 6,
                                            // which shows only the label.
                                            default:
                                                TaskerLog.warn("ActionEdit", "setUIFromAction: bad arg type");
                                            case 6:
                                                pickButtonVisibility = 8;
                                                labelVisibility = 0;
                                                break hideControls;
                                            }

                                            pickButtonVisibility = 8;
                                            labelVisibility = 0;
                                            selectorVisibility = 8;
                                            checkBoxVisibility = 8;
                                            spinnerVisibility = 8;
                                            secondaryButtonVisibility = 8;
                                            sliderVisibility = 8;
                                            editVisibility = 0;
                                            break hideValueText;
                                        }

                                        pickButtonVisibility = 8;
                                        labelVisibility = 8;
                                    }

                                    selectorVisibility = 8;
                                    checkBoxVisibility = 8;
                                    spinnerVisibility = 8;
                                    secondaryButtonVisibility = 8;
                                    sliderVisibility = 8;
                                    varToggleVisibility = 8;
                                    editVisibility = 8;
                                }

                                valueTextVisibility = 8;
                            }

                            rowVisibility = 0;
                        }

                        optional = false;
                    }

                    actionButtonVisibility = 8;
                }

                extraButtonVisibility = 8;
                spinnerEnabled = true;
            }

            int editExtraVisibility;
            // The edit's extra widget follows the edit, except for action 131 rows 0 and 1, action
            // 129 row 1 and action 664 row 2, where it is always hidden.
            if((currentAction != 131 || index != 1 && index != 0) && ((currentAction != 129 || index != 1) && (currentAction != 664 || index != 2))) {
                editExtraVisibility = editVisibility;
            } else {
                editExtraVisibility = 8;
            }

            // These checks can only hide a row, never show one. A row already hidden above stays
            // hidden, for example a camera mode list with no supported values.
            if(!timeoutAction) {
                if(currentAction != 667) {
                    // Several checks below read the widget of a lower-numbered row, such as
                    // checkbox 1, slider 3 or edit 6. In a full refresh that row has already been
                    // filled earlier in this loop. In a single-row refresh the check reads
                    // whatever the other row currently shows, so the dependent row needs
                    // refreshing whenever its controlling row changes.
                    if((currentAction != 490 || index != 1 || this.getArgInt(0) == 0 && Util.isSupportedDevice())
                            && (currentAction != 566 || Util.sdkVersion() >= 19 || index != 3 && index != 4)
                            && (currentAction != 65 || index != 4 || this.argAsText[index] || this.argSliders[3].getProgress() != 0)
                            && (currentAction != 549 || index != 2 || this.argCheckBoxes[1].isChecked())
                            && (currentAction != 165 || (index != 3 || this.getAlarmMode() == ActionSpecs.AlarmMode.DisableByLabel)
                            && (index != 2 || this.getAlarmMode() == ActionSpecs.AlarmMode.DisableByTime || this.getAlarmMode() == ActionSpecs.AlarmMode.SnoozeCurrent)
                            && (index != 1 || this.getAlarmMode() == ActionSpecs.AlarmMode.DisableByTime))) {
                        // Row 4 of action 51 is hidden only once the element named in edit 1 is
                        // known to be something other than a text edit. An unknown element keeps
                        // the row.
                        if(currentAction == 51 && index == 4) {
                            String eName = this.getFirstFieldText();
                            String eValue = Util.getText((TextView)this.argEdits[1]);
                            if(eName != null && eValue != null) {
                                SceneElements.ElementType elementType = this.findValue(eName, eValue);
                                if(elementType != null && elementType != SceneElements.ElementType.TEXTEDIT) {
                                    rowVisibility = 8;
                                }
                            }
                        } else if(((currentAction != 536 || index != 5)
                                && ((currentAction != 523 || index != 5) && (currentAction != 525 || index != 6) && (currentAction != 538 || index != 5))
                                || Features.accessibility.isAvailable())
                                && ((currentAction != 536 || index != 3)
                                && ((currentAction != 523 || index != 3) && (currentAction != 525 || index != 3) && (currentAction != 538 || index != 3))
                                || PrivilegedAccess.isReady())
                                && (currentAction != 60 || index != 4 && index != 5 || !Util.isLegacyDevice())
                                && (currentAction != 376 || index != 3 || this.argCheckBoxes[2].isChecked())
                                && (currentAction != 109 || index != 0 || DeviceSupport.isAvailable())
                                && (currentAction != 123 || index != 5)
                                && (currentAction != 406 || index != 1 || !RootState.isActive())) {
                            if(currentAction == 173 && index == 1) {
                                if(MyVpnService.supportsMode(this.getArgInt(0)) || !Features.vpn.isEnabled()) {
                                    rowVisibility = 8;
                                }
                            } else if(currentAction == 133) {
                                boolean showPicker = this.shouldShowPicker();
                                if(showPicker && index == 1 || !showPicker && index == 2) {
                                    rowVisibility = 8;
                                }
                            } else if(currentAction == 111 && index == 0 && Util.sdkVersion() >= 19) {
                                // On SDK 19 and above, row 0 of action 111 is cleared as well as
                                // hidden, so no value is kept behind the hidden row. Action 810
                                // row 3 is unchecked for the same reason.
                                Util.setEditText(this.argEdits[index], "");
                                rowVisibility = 8;
                            } else if(currentAction != 41 || index != 2 || ActionSpecs.isArgAvailable(this)) {
                                if(currentAction == 810 && index == 3 && Util.sdkVersion() >= 19) {
                                    this.argCheckBoxes[index].setChecked(false);
                                    rowVisibility = 8;
                                } else if((index != 1 || !CustomSettings.hasSubArgs(currentAction) || CustomSettings.showsValueArg(currentAction, this.getArgInt(0)))
                                        && (currentAction != 185 || index != 1 || this.getArgInt(0) != 4)
                                        && (currentAction != 442 || index != 1 || this.getArgInt(0) != 0)) {
                                    if(currentAction == 53 && index == 3) {
                                        if(!this.isParam2Er()) {
                                            rowVisibility = 8;
                                        }
                                    } else if(currentAction == 612 && index == 3) {
                                        if(!this.isParam2Eq()) {
                                            rowVisibility = 8;
                                        }
                                    } else if(currentAction != 60 || Util.getText((TextView)this.argEdits[3]).length() != 0 || index != 4 && index != 5) {
                                        if(currentAction == 60 && index == 7) {
                                            Integer delay = Util.parseInteger(Util.getText((TextView)this.argEdits[6]));
                                            if(delay == null || delay.intValue() == 0) {
                                                rowVisibility = 8;
                                            }
                                        } else if((currentAction != 598 || index != 7 || this.argCheckBoxes[6].isChecked())
                                                && (currentAction != 547 || index != 5 || this.argCheckBoxes[3].isChecked())
                                                && (currentAction != 314 || index != 2 && index != 4 && index != 5
                                                || this.getSelectedInput() != com.fenvolia.taskerm.action.input.InputKind.Credentials)
                                                && (currentAction != 596 || index != 3 || this.argSpinners[1].getSelectedItemPosition() == 25)
                                                && !this.helper.hidesArg(index)
                                                && (currentAction != 443 || index != 2 || this.argCheckBoxes[1].isChecked())) {
                                            if(currentAction == 15 && index == 0) {
                                                if(this.action.getBoolArg(4).getValue()) {
                                                    rowVisibility = 8;
                                                }
                                            } else if(currentAction == 64 && index == 3) {
                                                if(!this.isMoveAction()) {
                                                    rowVisibility = 8;
                                                }
                                            } else if(currentAction == 135) {
                                                if(!ActionSpecs.showsArgForMode(this.getArgInt(0), index)) {
                                                    rowVisibility = 8;
                                                }
                                            } else if(currentAction == 47) {
                                                // For action 47, rows 2 and 3 are hidden for an
                                                // activity display type chosen in row 1, and row 4
                                                // is hidden for a full-screen one.
                                                if(index != 2 && index != 3 ? index == 4 && Scene.isFullScreen(Scene.DisplayType.values()[this.getArgInt(1)])
                                                        : Scene.isActivity(Scene.DisplayType.values()[this.getArgInt(1)])) {
                                                    rowVisibility = 8;
                                                }
                                            } else if(currentAction == 119) {
                                                int firstArg = this.getArgInt(0);
                                                // For action 119, row 4 shows only when row 0 is 0.
                                                // Row 1 is hidden when row 0 is 1, and row 3 when it
                                                // is 2.
                                                if(index == 4 ? firstArg != 0 : index == 1 ? firstArg == 1 : index == 3 && firstArg == 2) {
                                                    rowVisibility = 8;
                                                }
                                            } else if((currentAction != 444 || index != 1 || this.getArgInt(0) == 1)
                                                    && (currentAction != 643 || index != 1 || this.getArgInt(0) == 0)) {
                                                if(currentAction == 664) {
                                                    String signature = this.action.getStringArg(2).getValue();
                                                    if(index == 0) {
                                                        String displayName = this.getDisplayName(signature);
                                                        if(Signatures.isKnown(displayName)) {
                                                            // Appending is safe on every refresh because the
                                                            // label text was set afresh at the top of this row's
                                                            // pass.
                                                            this.argLabels[index].append(" " + Signatures.returnLabel(Signatures.parse(displayName)));
                                                        } else {
                                                            rowVisibility = 8;
                                                        }
                                                    } else if(index >= 3 && index <= 9) {
                                                        // The signature parameters are fetched once per
                                                        // call, at the first of rows 3 to 9, and reused by
                                                        // the later rows, because all of them read the same
                                                        // signature from string arg 2.
                                                        if(displayArgs == null) {
                                                            displayArgs = this.getDisplayArgs(signature);
                                                        }

                                                        if(displayArgs != null) {
                                                            // Rows 3 to 9 map to signature parameters counted
                                                            // from 0. With two parameters, rows 3 and 4 get type
                                                            // labels and rows 5 to 9 are hidden.
                                                            int argPos = index - 3;
                                                            if(argPos >= displayArgs.length) {
                                                                rowVisibility = 8;
                                                            } else {
                                                                String displayArg = displayArgs[argPos];
                                                                this.argLabels[index].append(" " + Signatures.typeLabel(Signatures.parse(displayArg)));
                                                            }
                                                        } else {
                                                            rowVisibility = 8;
                                                        }
                                                    }
                                                } else if(index == 0 && currentAction == 915 && Cpu.coreCount() < 2) {
                                                    // On a device with fewer than two cores, the row 0
                                                    // selector of action 915 is hidden.
                                                    rowVisibility = 8;
                                                }
                                            } else {
                                                rowVisibility = 8;
                                            }
                                        } else {
                                            rowVisibility = 8;
                                        }
                                    } else {
                                        rowVisibility = 8;
                                    }
                                } else {
                                    rowVisibility = 8;
                                }
                            } else {
                                rowVisibility = 8;
                            }
                        } else {
                            rowVisibility = 8;
                        }
                    } else {
                        rowVisibility = 8;
                    }
                } else {
                    ActionSpecs.QueryMode queryMode = this.getPermissionType();
                    // Action 667 hides rows by query mode. Raw mode hides rows 2, 3 and 6.
                    // Formatted-URI mode hides rows 2 and 9.
                    if(queryMode == ActionSpecs.QueryMode.Raw && (index == 2 || index == 3 || index == 6)
                            || queryMode == ActionSpecs.QueryMode.TableURIFormatted && (index == 2 || index == 9)) {
                        rowVisibility = 8;
                    }
                }
            } else if(index == 1 || index == 2) {
                rowVisibility = 8;
            }

            int markerVisibility = this.action.hasArgMarker(index)?0:8;
            this.argMarkers[index].setVisibility(markerVisibility);
            this.argLabels[index].setVisibility(labelVisibility);
            this.argValueTexts[index].setVisibility(valueTextVisibility);
            this.argEdits[index].setVisibility(editVisibility);
            this.argEditExtras[index].setVisibility(editExtraVisibility);
            // Action 162 gets a mode-specific hint based on row 0, even on mandatory rows. Other
            // rows get "optional" or no hint.
            String hint = currentAction == 162 ? Hints.forMode(this.resources, this.getArgInt(0))
                    : optional ? Strings.get(this, R.string.word_optional, new Object[0]) : "";
            this.argEdits[index].setHint(hint);
            this.argSelectors[index].setVisibility(selectorVisibility);
            this.argActionButtons[index].setVisibility(actionButtonVisibility);
            this.argCheckBoxes[index].setVisibility(checkBoxVisibility);
            this.argSpinners[index].setVisibility(spinnerVisibility);
            // The enabled state is only changed on a visible spinner. A hidden one keeps its
            // previous state.
            if(spinnerVisibility == 0) {
                this.argSpinners[index].setEnabled(spinnerEnabled);
            }

            this.argSliders[index].setVisibility(sliderVisibility);
            // The slider's start and end labels follow the slider's visibility.
            this.argSliderStarts[index].setVisibility(sliderVisibility);
            this.argSliderEnds[index].setVisibility(sliderVisibility);
            this.argVarToggles[index].setVisibility(varToggleVisibility);
            this.argPickButtons[index].setVisibility(pickButtonVisibility);
            this.argSecondaryButtons[index].setVisibility(secondaryButtonVisibility);
            this.argExtraButtons[index].setVisibility(extraButtonVisibility);
            this.argRows[index].setVisibility(rowVisibility);
            this.onArgRowSet(index);
            index++;
            // editVisibility and valueTextVisibility are declared for the whole method, not per
            // row, so they go back to their defaults here: edit hidden, value text visible. The
            // action 999 spinner and the scene value text both depend on these defaults being in
            // place for the next row.
            editVisibility = 8;
            valueTextVisibility = 0;
        }

        if(row == -1) {
            // A full refresh hides every row from the argument count up to 15, so no row past this
            // action's arguments stays visible. The row array must hold at least 15 entries.
            for(; index < 15; index++) {
                this.argRows[index].setVisibility(8);
            }

            this.updateArgViews();
            // Only a full refresh marks the editor dirty.
            this.dirty = true;
        }

        // The helper receives null for a full refresh, or the refreshed row index otherwise.
        this.helper.onArgsShown(this.action, row == -1?null:Integer.valueOf(row));
        this.helper.onActionShown(currentAction, 65);
    }
}
