package selvevio.yamus.autoplay.clone;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The base of the editors of things that have typed arguments (an action, an event, a scene
 * element). It builds one row of widgets per argument inside R.id.arg_container, keeps the
 * widgets in parallel arrays indexed by argument number, and holds the If/Wait condition row,
 * the test button, the shared pickers and the help menu.
 */
public abstract class HasArgsEdit extends MyActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "HasArgsEdit";

    public static final int MENU_HELP_SCREEN = 1;
    public static final int MENU_HELP_INDEX = 2;
    public static final int MENU_CANCEL = 6;

    public static final int REQUEST_FILE = 7;
    public static final int REQUEST_APP = 8;

    public EditText[] argEdits;
    public SeekBar[] seekBars;
    public Spinner[] spinners;
    public MyCheckBox[] checkBoxes;
    public TextView[] argLabels;
    public TextView[] argValueTexts;
    public LinearLayout[] argRows;
    public ImageView[] argIcons;
    public View[] argMarkers;
    public ImageButton[] argPickButtons;
    public ImageButton[] argEditExtras;
    public ImageButton[] argSliderStarts;
    public ImageButton[] argSliderEnds;
    public ImageButton[] argSelectors;
    public ImageButton[] argActionButtons;
    public ImageButton[] argSecondaryButtons;
    public ImageButton[] argExtraButtons;
    public ImageButton[] argVarToggles;
    public boolean[] argAsText;
    // The same arrays under the names parts of ActionEdit use for them.
    public EditText[] argViews;
    public Spinner[] argSpinners, argSpecs;
    public SeekBar[] argSliders;
    public SeekBar[] sliders;
    public MyCheckBox[] argCheckBoxes;
    public MyCheckBox[] argSwitches;
    public TextView[] valueViews;
    public boolean[] textMode;
    public boolean[] useVar;
    // And under the names EventEdit, SceneEditElement and other parts of ActionEdit use.
    public EditText[] valueEdits, textFields, argTexts;
    public TextView[] valueLabels, seekValues, labels;
    public ImageButton[] pickButtons, imageButtons, argValueViews, plusButtons, incButtons, minusButtons, decButtons;
    public ImageButton[] varButtons, variableButtons, downButtons, argMenuViews, chooseButtons, browseButtons, upButtons, argNameViews;
    public ImageButton[] modeButtons, resetButtons, imageEditButtons, argButtons, argIconViews, helpButtons, argCodeViews;
    public ImageButton[] lookupButtons, argExtraViews;
    public LinearLayout[] pickRows, rows, argLayouts;
    public ImageView[] appButtons, imagePreviews;
    public View[] extraViews;
    public boolean[] variableMode, argIsVariable;
    public boolean[] argEdited;
    public boolean[] argEnabled;
    public String[] argHints;

    public int editingArgNo = -1;
    public boolean expectingResult = false;
    public File selectedFile;
    public Resources res, resources;
    public SharedPreferences prefs;
    public boolean wideLayout;
    public Dialog activeDialog;
    public boolean dialogCancelled;
    public BackupFileStore userVarSource;
    public BackupFileStore varScope;

    protected View variableButton;
    protected View objectButton;
    protected View testButton;

    private View conditionLayout;
    private TextView conditionLabel;
    private TextView conditionLhsLabel;
    private TextView conditionRhsLabel;
    private EditText conditionLhs;
    private EditText conditionRhs;
    private Spinner conditionOp;
    private ScrollView scroller;
    private ActionMode actionMode;
    private HasArgs shownItem;
    private int rowCount;

    /**
     * Sets the screen's layout and finds the parts every editor may have: the condition row and
     * the test button. An editor whose layout lacks them simply has no such part.
     */
    public void create(Bundle savedInstanceState, int layoutId) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        res = resources = getResources();
        ActionSpecs.initLabels(this);
        prefs = Storage.getPrefs(this);
        wideLayout = res.getConfiguration().screenWidthDp >= 600;
        varScope = BackupFileStore.get(this);
        userVarSource = varScope;

        ActionBar bar = getActionBar();
        if (bar != null)
            bar.setDisplayHomeAsUpEnabled(true);

        conditionLayout = findViewById(R.id.condition_layout);
        conditionLabel = (TextView) findViewById(R.id.condition_label);
        conditionLhsLabel = (TextView) findViewById(R.id.var_from);
        conditionRhsLabel = (TextView) findViewById(R.id.var_to);
        conditionLhs = (EditText) findViewById(R.id.lhs);
        conditionRhs = (EditText) findViewById(R.id.rhs);
        conditionOp = (Spinner) findViewById(R.id.op);
        variableButton = findViewById(R.id.condition_var);
        objectButton = findViewById(R.id.condition_java_object);
        testButton = findViewById(R.id.button_validate);
        if (conditionOp != null)
            conditionOp.setAdapter(Storage.getArrayAdapter(this, R.array.condition_ops));
        for (View v : new View[]{variableButton, objectButton, testButton}) {
            if (v != null)
                v.setOnClickListener(this);
        }
    }

    /**
     * Builds rows argument rows from R.layout.arg_row inside R.id.arg_container. layoutFlags
     * names the widget kinds the caller's rows use; every row holds all kinds and the caller
     * shows the ones it needs.
     */
    public void initArgs(int rows, int layoutFlags) {
        // Rows of an earlier call (an editor that rebuilds its rows) are taken out first.
        if (argRows != null)
            for (LinearLayout old : argRows)
                ((ViewGroup) old.getParent()).removeView(old);
        rowCount = rows;
        argEdits = new EditText[rows];
        seekBars = new SeekBar[rows];
        spinners = new Spinner[rows];
        checkBoxes = new MyCheckBox[rows];
        argLabels = new TextView[rows];
        argValueTexts = new TextView[rows];
        argRows = new LinearLayout[rows];
        argIcons = new ImageView[rows];
        argMarkers = new View[rows];
        argPickButtons = new ImageButton[rows];
        argEditExtras = new ImageButton[rows];
        argSliderStarts = new ImageButton[rows];
        argSliderEnds = new ImageButton[rows];
        argSelectors = new ImageButton[rows];
        argActionButtons = new ImageButton[rows];
        argSecondaryButtons = new ImageButton[rows];
        argExtraButtons = new ImageButton[rows];
        argVarToggles = new ImageButton[rows];
        argAsText = new boolean[rows];
        argEdited = new boolean[rows];
        argEnabled = new boolean[rows];
        argHints = new String[rows];
        argViews = argEdits;
        argSpinners = argSpecs = spinners;
        argSliders = sliders = seekBars;
        argCheckBoxes = argSwitches = checkBoxes;
        valueViews = argValueTexts;
        textMode = useVar = argAsText;
        valueEdits = textFields = argTexts = argEdits;
        valueLabels = seekValues = argValueTexts;
        labels = argLabels;
        pickButtons = imageButtons = argValueViews = argSelectors;
        plusButtons = incButtons = argSliderEnds;
        minusButtons = decButtons = argSliderStarts;
        varButtons = variableButtons = downButtons = argMenuViews = argEditExtras;
        chooseButtons = browseButtons = upButtons = argNameViews = argPickButtons;
        modeButtons = resetButtons = argVarToggles;
        imageEditButtons = argButtons = argIconViews = argActionButtons;
        helpButtons = argCodeViews = argSecondaryButtons;
        lookupButtons = argExtraViews = argExtraButtons;
        pickRows = this.rows = argLayouts = argRows;
        appButtons = imagePreviews = argIcons;
        extraViews = argMarkers;
        variableMode = argIsVariable = argAsText;

        ViewGroup container = (ViewGroup) findViewById(R.id.arg_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < rows; i++) {
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.arg_row, container, false);
            container.addView(row);
            // Every row has the same view ids, so the platform's view state would mix up the rows;
            // the editor keeps the values in its item instead.
            row.setSaveFromParentEnabled(false);
            argRows[i] = row;
            argMarkers[i] = row.findViewById(R.id.marker);
            argLabels[i] = (TextView) row.findViewById(R.id.label);
            argPickButtons[i] = (ImageButton) row.findViewById(R.id.choose);
            argEditExtras[i] = (ImageButton) row.findViewById(R.id.button_var);
            argVarToggles[i] = (ImageButton) row.findViewById(R.id.swap);
            argActionButtons[i] = (ImageButton) row.findViewById(R.id.action_icon);
            argSecondaryButtons[i] = (ImageButton) row.findViewById(R.id.plugin_choose);
            argExtraButtons[i] = (ImageButton) row.findViewById(R.id.help_button);
            argEdits[i] = (EditText) row.findViewById(R.id.edittext);
            argValueTexts[i] = (TextView) row.findViewById(R.id.value);
            argIcons[i] = (ImageView) row.findViewById(R.id.icon);
            argSelectors[i] = (ImageButton) row.findViewById(R.id.button_app);
            checkBoxes[i] = (MyCheckBox) row.findViewById(R.id.checkbox);
            spinners[i] = (Spinner) row.findViewById(R.id.spinner);
            argSliderStarts[i] = (ImageButton) row.findViewById(R.id.minus);
            seekBars[i] = (SeekBar) row.findViewById(R.id.seeker);
            argSliderEnds[i] = (ImageButton) row.findViewById(R.id.plus);
            seekBars[i].setOnSeekBarChangeListener(this);
            final int index = i;
            argEdits[i].addTextChangedListener(new android.text.TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(android.text.Editable s) {
                    if (argEdits[index].hasFocus())
                        argEdited[index] = true;
                }
            });
            argIcons[i].setOnClickListener(v -> onClick(argSelectors[index]));
        }
    }

    /**
     * The listener gets the spinners of the first count rows, the ones whose choice changes
     * other rows.
     */
    public void setSpinnerListener(AdapterView.OnItemSelectedListener listener, int count) {
        for (int i = 0; i < count && i < rowCount; i++)
            spinners[i].setOnItemSelectedListener(listener);
    }

    public void setScrollView(ScrollView view) {
        scroller = view;
    }

    /**
     * Shows or hides the condition row and names its two fields.
     */
    public void setHeaderLabels(boolean show, int lhsLabel, int rhsLabel) {
        if (conditionLayout == null)
            return;
        conditionLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (conditionLhsLabel != null)
            conditionLhsLabel.setText(lhsLabel);
        if (conditionRhsLabel != null)
            conditionRhsLabel.setText(rhsLabel);
    }

    public void setConditionLabels(boolean show, int lhsLabel, int rhsLabel) {
        setHeaderLabels(show, lhsLabel, rhsLabel);
    }

    public void setConditionLabel(int labelRes) {
        if (conditionLabel != null)
            conditionLabel.setText(labelRes);
    }

    /**
     * Remembers the item being edited and puts its condition, if it has one, in the condition
     * row.
     */
    public void showAction(HasArgs item) {
        shownItem = item;
        if (item instanceof Action && conditionLhs != null) {
            Action action = (Action) item;
            EmptyFlow condition = action.hasCondition() ? action.getCondition().get(0) : null;
            conditionLhs.setText(condition == null ? "" : condition.getLeft());
            conditionRhs.setText(condition == null ? "" : condition.getRight());
            conditionOp.setSelection(condition == null ? 0 : condition.getOp());
        }
        if (scroller != null)
            scroller.scrollTo(0, 0);
        updateVisibility();
    }

    /**
     * A hook for editors that show or hide parts when the item changes.
     */
    public void updateVisibility() {
        updateButtons();
    }

    public void setTestButtonVisibility(int visibility) {
        if (testButton != null)
            testButton.setVisibility(visibility);
    }

    public void updateButtons() {
        invalidateOptionsMenu();
    }

    /**
     * True while the condition row is shown with something typed in its first field.
     */
    public boolean hasPendingEdit() {
        return conditionLayout != null && conditionLayout.getVisibility() == View.VISIBLE
                && conditionLhs.getText().length() > 0;
    }

    /**
     * Checks the condition row and, when it is sound, stores it in the item being edited.
     * quiet leaves out the message of a failure; commit writes the condition into the item.
     */
    public boolean validateArgs(boolean quiet, boolean commit) {
        String lhs = Storage.getText(conditionLhs).trim();
        String rhs = Storage.getText(conditionRhs).trim();
        int op = conditionOp.getSelectedItemPosition();
        if (lhs.length() == 0) {
            if (!quiet)
                Storage.showWarning(this, R.string.f_enter_condition);
            return false;
        }
        if (VarNameUtil.looksLikeVar(lhs) && !VarNameUtil.isValidVarRef(lhs)) {
            if (!quiet)
                Storage.showError(this, R.string.err_bad_variable_name, lhs);
            return false;
        }
        if (commit && shownItem instanceof Action)
            ((Action) shownItem).setConditions(new FlowTarget(new EmptyFlow(lhs, op, rhs)));
        return true;
    }

    /**
     * The checks every argument goes through before the editor's own checks: the condition of
     * the item (see checkCondition) first.
     */
    public boolean checkArgs(int code) {
        return checkCondition(code);
    }

    protected boolean checkCondition(int code) {
        return !hasPendingEdit() || validateArgs(false, true);
    }

    /**
     * A row shown as a slider must hold, when it is shown as text, a number or a variable name.
     */
    public boolean checkArgText(int index, String label) {
        if (!argAsText[index])
            return true;
        String text = Storage.getText(argEdits[index]);
        if (text.length() == 0)
            return Storage.showError(this, R.string.f_zero_length_num, label);
        if (Storage.parseInteger(text) == null && !VarNameUtil.isValidVarName(text))
            return Storage.showError(this, R.string.err_bad_variable_name, label);
        return true;
    }

    public int getArgInt(int index) {
        return spinners[index].getSelectedItemPosition();
    }

    public int getSelection(int index) {
        return getArgInt(index);
    }

    public int getSpinnerValue(int index) {
        return getArgInt(index);
    }

    public int getSpinnerIndex(int index) {
        return getArgInt(index);
    }

    public String getArgString(int index) {
        return Storage.getText(argEdits[index]);
    }

    public void setArgValue(int index, String value) {
        Storage.setText(argEdits[index], value);
        onArgChanged(index);
    }

    public void setArgText(int index, String value) {
        setArgValue(index, value);
    }

    /**
     * Sets argument index from any thread; the text goes in on the UI thread.
     */
    public void setArg(int index, String value) {
        runOnUiThread(() -> setArgValue(index, value));
    }

    /**
     * Called when the value of row index changed outside the widget's own listener.
     */
    public void onArgChanged(int index) {
        argEdited[index] = true;
    }

    /**
     * Restricted editing comes with flag 1 in the launch extra "flags".
     */
    public boolean isRestricted() {
        return (getIntent().getIntExtra("flags", 0) & 1) != 0;
    }

    public void setSpinner(int index, String[] items, int selection) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinners[index].setAdapter(adapter);
        if (selection >= 0 && selection < items.length)
            spinners[index].setSelection(selection, false);
    }

    public void setSpinnerFromArray(int index, int arrayId, int selection) {
        setSpinner(index, ResourceUtils.getStringArray(this, arrayId), selection);
    }

    public void setArgLines(int index, int lines) {
        if (lines > 1) {
            argEdits[index].setMinLines(1);
            argEdits[index].setMaxLines(lines);
            argEdits[index].setSingleLine(false);
        } else {
            argEdits[index].setLines(1);
        }
    }

    /**
     * Shows a number argument that holds a variable (or is in text mode) as text in its edit
     * field.
     */
    public void setIntArgAsText(IntArg arg, int index) {
        argAsText[index] = true;
        argEdits[index].setLines(1);
        if (arg.isVariable())
            argEdits[index].setText(arg.getVariable());
        else if (arg.isSet())
            argEdits[index].setText(Integer.toString(arg.getValue()));
        else
            argEdits[index].setText("");
    }

    public boolean isOptionalArg(int code, int index) {
        return ActionSpecs.isOptionSet(code, index);
    }

    /**
     * An image row in text mode shows the image's variable text in the edit field; the result
     * tells the caller that the row is now a text row.
     */
    public boolean handleImageArg(TaskIcon icon, int index) {
        if (!argAsText[index]) {
            Drawable d = icon == null || icon.isEmpty() ? null : icon.loadDrawable(this);
            argIcons[index].setImageDrawable(d);
            return false;
        }
        argEdits[index].setText(icon == null || icon.isEmpty() ? "" : icon.getPath());
        return true;
    }

    /**
     * An image argument with a set image has an extra action: editing the image.
     */
    public boolean hasArgExtra(HasArgs item, int index) {
        TaskIcon icon = item.getImageArg(index);
        return icon != null && !icon.isEmpty() && icon.isEditable();
    }

    /**
     * After a row was drawn: its icon shows beside its selector when there is one to show.
     */
    public void onArgRowSet(int index) {
        argIcons[index].setVisibility(argSelectors[index].getVisibility() == View.VISIBLE && !argAsText[index]
                && argIcons[index].getDrawable() != null ? View.VISIBLE : View.GONE);
    }

    /**
     * After a full redraw no row counts as edited.
     */
    public void updateArgViews() {
        for (int i = 0; i < rowCount; i++)
            argEdited[i] = false;
    }

    public void setSceneArg(BackupFileStore store, int index, Scene scene) {
        argEdits[index].setTag(scene);
        argValueTexts[index].setText(Layouts.toDisplayName(this, scene.getName()));
    }

    /**
     * The items of the list variable (or the comma list) named by text.
     */
    public List<String> listItems(String text) {
        List<String> items = new ArrayList<>();
        if (TextUtils.isEmpty(text))
            return items;
        String value = VarNameUtil.isValidVarName(text) ? VarNameUtil.getValue(this, text) : text;
        if (value != null)
            for (String item : value.split(","))
                if (item.length() > 0)
                    items.add(item);
        return items;
    }

    /**
     * The argument edit field (or the condition field) that has focus, null when none.
     */
    public EditText getFocusedEdit(HasArgs item) {
        View focused = getCurrentFocus();
        if (focused instanceof EditText) {
            if (focused == conditionLhs || focused == conditionRhs)
                return (EditText) focused;
            int count = item == null ? rowCount : item.getArgCount();
            for (int i = 0; i < count && i < rowCount; i++)
                if (argEdits[i] == focused)
                    return argEdits[i];
        }
        return null;
    }

    public boolean isFocusedView(View view) {
        return view != null && view.hasFocus();
    }

    public boolean inSelectionMode() {
        return actionMode != null;
    }

    public void finishSelectionMode() {
        if (actionMode != null)
            actionMode.finish();
    }

    public boolean setActionMode(ActionMode mode) {
        actionMode = mode;
        return true;
    }

    /**
     * Drag is allowed while no selection is in progress.
     */
    public boolean getDragState() {
        return actionMode == null;
    }

    /**
     * Copies the texts of the checked rows of list to the clipboard.
     */
    public void copySelection(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.isItemChecked(i)) {
                if (text.length() > 0)
                    text.append('\n');
                text.append(String.valueOf(list.getItemAtPosition(i)));
            }
        }
        ClipboardUtil.copy(this, text.toString(), ClipboardUtil.Mode.None);
    }

    /**
     * A long press on a variable in the variable dialog shows its current value.
     */
    public void onVariableSelected(int varNum, String name) {
        String value = VarNameUtil.getValue(this, name);
        Storage.showMessage(this, name + ": " + (value == null ? "" : value));
    }

    /**
     * A number row in text mode stores its text as the variable (or number) of the argument.
     */
    public void applyVariableArg(HasArgs item, int index) {
        String text = Storage.getText(argEdits[index]);
        IntArg arg = item.getIntArg(index);
        Integer number = Storage.parseInteger(text);
        if (number != null)
            arg.setValue(number);
        else if (text.length() > 0)
            arg.setVariable(text);
        else
            arg.clear();
    }

    /**
     * An image row in text mode stores its text as the image's variable or file.
     */
    public void applyFileArg(HasArgs item, int index) {
        if (argAsText[index])
            item.getImageArg(index).setImagePath(Storage.getText(argEdits[index]));
    }

    public boolean[] getTouchedArgs() {
        return argEdited.clone();
    }

    /**
     * Switches row index between its own widget and text mode. The value before the switch is
     * returned, for afterArgReset to carry over.
     */
    public String defaultOne(HasArgs item, int index) {
        String previous = argAsText[index] ? Storage.getText(argEdits[index])
                : argValueTexts[index].getVisibility() == View.VISIBLE ? Storage.getText(argValueTexts[index])
                : Storage.getText(argEdits[index]);
        argAsText[index] = !argAsText[index];
        return previous;
    }

    /**
     * After a switch to text mode the previous value is kept in the field when it is a number;
     * a zoom slider row keeps its value both ways.
     */
    public void afterArgReset(HasArgs item, int index, String previous, boolean keepBothWays) {
        if (argAsText[index]) {
            if (previous != null && (Storage.parseInteger(previous) != null || keepBothWays))
                argEdits[index].setText(previous);
            argEdits[index].requestFocus();
        } else if (keepBothWays) {
            Integer value = Storage.parseInteger(previous);
            if (value != null)
                seekBars[index].setProgress(value - 1);
        }
        argEdited[index] = true;
    }

    public void updateCheckState(int index, boolean checked) {
        checkBoxes[index].setCheckedNoSignal(checked);
    }

    /**
     * Shows an argument's value (an image argument's file) in a dialog.
     */
    public void showArgEditor(String value) {
        TemplateDialog.create(this, new Handler(), R.string.pl_value).setItems(new String[]{value}).show(this);
    }

    /**
     * Restores the field of a string argument from the item after a picker set its value.
     */
    public void setupDefaultArg(HasArgs item, int index) {
        argEdits[index].setText(item.getStringArg(index).getValue());
        onArgChanged(index);
    }

    public void reportError(Context context, String message) {
        Log.error(TAG, message);
        Storage.showError(context, message);
    }

    /**
     * Opens the file picker for argument index; the path comes back under request REQUEST_FILE.
     */
    public void chooseFile(int index, FileSelect.Mode mode, String extension) {
        editingArgNo = index;
        expectingResult = true;
        startActivityForResult(FileSelect.createIntent(null, Storage.getText(argEdits[index]), mode, extension, false, false), REQUEST_FILE);
    }

    /**
     * Puts a picked path into the edited row. A directory argument takes the folder of a picked
     * file; a JavaScript library list ("jsl") gets the path added on a new line; nf keeps only
     * the folder, for an argument that names a file still to be made.
     */
    public void applyPickedFile(String path, String kind, boolean dir, boolean nf) {
        if (path == null || editingArgNo < 0)
            return;
        File file = new File(path);
        if ((dir || nf) && file.isFile() && file.getParent() != null)
            path = file.getParent() + (nf ? File.separator : "");
        EditText field = argEdits[editingArgNo];
        if ("jsl".equals(kind) && field.getText().length() > 0)
            Storage.appendText(field, path, "\n");
        else
            Storage.setText(field, path);
        argEdited[editingArgNo] = true;
    }

    public void handleJsChoose(int index) {
        chooseFile(index, FileSelect.Mode.File, ".js");
    }

    public void handleJsLibraryChoose(int index) {
        chooseFile(index, FileSelect.Mode.File, ".js");
    }

    /**
     * Picks a launchable app for a row that names one by its label.
     */
    public void handleLaChoose(int index) {
        showChoiceList(index, R.string.dt_app_select, launchableApps(false));
    }

    /**
     * Picks an activity: the launchable activities of all apps, as package/class.
     */
    public void chooseActivity() {
        showChoiceList(editingArgNo, R.string.dt_activity_select, launchableApps(true));
    }

    private List<String> launchableApps(boolean activities) {
        PackageManager pm = getPackageManager();
        List<String> names = new ArrayList<>();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String name = activities ? info.activityInfo.packageName + "/" + info.activityInfo.name
                    : String.valueOf(info.loadLabel(pm));
            if (!names.contains(name))
                names.add(name);
        }
        Collections.sort(names);
        return names;
    }

    public void chooseProfile(int index, boolean withNone) {
        List<String> names = getSceneModel().getProfileNames();
        if (withNone)
            names.add(0, "");
        showChoiceList(index, R.string.dt_profile_select, names);
    }

    /**
     * Picks an action type; its name goes into the row.
     */
    public void chooseAction(int index) {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setup(true, false);
        dialog.setOnDismissListener(d -> {
            if (dialog.getSelectedCode() != -1)
                setArgValue(index, ActionSpecs.getLabel(dialog.getSelectedCode()));
        });
        dialog.show();
    }

    public void chooseState(int index) {
        showChoiceList(index, R.string.dt_state_select, StateSpecs.getNames(res));
    }

    public void chooseEvent(int index) {
        showChoiceList(index, R.string.dt_event_select, EventSpecs.getNames(res));
    }

    /**
     * The calendar named in the row whose kind is "ccal", or null to take every calendar.
     */
    public String getCalendarName() {
        if (shownItem == null)
            return null;
        for (int i = 0; i < shownItem.getArgCount(); i++) {
            if (shownItem.getArgType(i) == 1 && "ccal".equals(ActionSpecs.getOptionLabel(shownItem.getCode(), i))) {
                String name = Storage.getText(argEdits[i]);
                return name.length() == 0 ? null : name;
            }
        }
        return null;
    }

    /**
     * The names a task row can pick from: the user's tasks.
     */
    public static class ChoiceSource {
        private final List<String> items;

        public ChoiceSource(List<String> items) {
            this.items = items;
        }

        public List<String> getItems() {
            return items;
        }
    }

    public ChoiceSource getChoiceSource() {
        return new ChoiceSource(getSceneModel().getTaskNames());
    }

    /**
     * Shows the items of source; the handler gets message 1 with "text" and "index".
     */
    public void showChooser(Handler handler, ChoiceSource source) {
        if (source.getItems().isEmpty())
            Storage.showWarning(this, R.string.f_no_named_tasks);
        else
            TemplateDialog.create(this, handler, R.string.dt_task_select).setItems(source.getItems()).show(this);
    }

    /**
     * Shows the item's current description in the action bar.
     */
    public void updateDescription() {
        ActionBar bar = getActionBar();
        if (bar != null && shownItem instanceof Action)
            bar.setSubtitle(((Action) shownItem).getName());
    }

    /**
     * Rows that depend on a mode argument are redrawn by the editor itself; the base only marks
     * the mode row as edited.
     */
    public void updateModeFields() {
        onArgChanged(1);
    }

    private void showChoiceList(final int index, int title, List<String> names) {
        if (names.isEmpty()) {
            Storage.showWarning(this, R.string.f_nothing_found);
            return;
        }
        TemplateDialog.create(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1)
                    setArgValue(index, msg.getData().getString("text"));
            }
        }, title).setItems(names).show(this);
    }

    /**
     * The variable list: the item's relevant local variables, then the user's global variables
     * (together count "boo"), then the built-in ones; with userOnly the user's global variables
     * alone. The handler gets message 1 with "text", "index" and "boo".
     */
    public void showVariableDialog(int title, boolean userOnly, HasArgs item, final Handler handler) {
        final List<String> names = new ArrayList<>();
        List<String> relevant = getIntent().getStringArrayListExtra(VarNameUtil.EXTRA_VARIABLES);
        if (relevant != null && !userOnly)
            names.addAll(relevant);
        for (String name : VarNameUtil.getUserVariables(this, userVarSource))
            if (!names.contains(name))
                names.add(name);
        final int boo = names.size();
        List<Integer> nums = new ArrayList<>();
        if (!userOnly)
            Collections.addAll(names, VarNameUtil.listVariables(this, nums, false));
        if (names.isEmpty()) {
            Storage.showWarning(this, R.string.f_no_user_variables_defined);
            return;
        }
        TemplateDialog.create(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Without a handler the chosen name goes into the edited row's field.
                if (handler == null) {
                    if (msg.what == 1 && editingArgNo >= 0)
                        VarNameUtil.insertName(HasArgsEdit.this, msg.getData().getString("text"), argEdits[editingArgNo]);
                    return;
                }
                Message out = Message.obtain(handler, msg.what);
                Bundle data = new Bundle(msg.getData());
                data.putInt("boo", boo);
                out.setData(data);
                handler.handleMessage(out);
            }
        }, title).setItems(names).enableQuickSearch().show(this);
    }

    /**
     * The data store the item's names (scenes, tasks, profiles) come from.
     */
    public BackupFileStore getSceneModel() {
        return BackupFileStore.get(this);
    }

    /**
     * Handles the results of the pickers the base starts. True when the result was one of them.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_APP) {
            expectingResult = false;
            if (resultCode == RESULT_OK && data != null && editingArgNo >= 0)
                setArgValue(editingArgNo, new AppArgs(new SceneBundle(data.getBundleExtra("ssc"))).getFirst());
            return true;
        }
        return false;
    }

    /**
     * Adds cancel and the two help items; the first help page is this screen's, the second the
     * index of all items (left out when indexHelpLabel is -1).
     */
    public boolean addMenuItems(Menu menu, int screenHelpLabel, int indexHelpLabel) {
        menu.add(0, MENU_CANCEL, 0, R.string.button_label_cancel);
        menu.add(0, MENU_HELP_SCREEN, 0, screenHelpLabel);
        if (indexHelpLabel != -1)
            if (indexHelpLabel != -1)
            menu.add(0, MENU_HELP_INDEX, 0, indexHelpLabel);
        return true;
    }

    public boolean showHelpItem(MenuItem item, String indexPage, String screenPage) {
        switch (item.getItemId()) {
            case MENU_HELP_SCREEN:
                HTMLView.show(this, screenPage, -1, HTMLView.HelpType.Inform);
                return true;
            case MENU_HELP_INDEX:
                HTMLView.show(this, indexPage, -1, HTMLView.HelpType.Inform);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The help page of one item: prefix "ah" gives help/ah_<what>.html, with anchor as its
     * fragment.
     */
    public static String getHelpPath(String prefix, String what, String anchor) {
        return "help/" + prefix + "_" + what + ".html" + (anchor == null ? "" : "#" + anchor);
    }

    /**
     * True for the base's own views (condition variable and object buttons, test button); the
     * editor then acts on them.
     */
    public boolean handleBaseClick(View view, HasArgs item) {
        return view != null && (view == variableButton || view == objectButton || view == testButton);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // The members above under the names parts of the editors call them by.

    public void setupLayout(Bundle savedInstanceState, int layoutId) {
        create(savedInstanceState, layoutId);
    }

    public void createWithLayout(Bundle savedInstanceState, int layoutId) {
        create(savedInstanceState, layoutId);
    }

    public void setupArgRows(int rows, int layoutFlags) {
        initArgs(rows, layoutFlags);
    }

    public void initRows(int rows, int layoutFlags) {
        initArgs(rows, layoutFlags);
    }

    public void bindSpinnerListener(AdapterView.OnItemSelectedListener listener, int count) {
        setSpinnerListener(listener, count);
    }

    public void setScroller(ScrollView view) {
        setScrollView(view);
    }

    public void showError(Context context, String message) {
        reportError(context, message);
    }

    public void startHandlerPicker(Handler handler, ChoiceSource source) {
        showChooser(handler, source);
    }

    public ChoiceSource getData() {
        return getChoiceSource();
    }

    public boolean addHelpMenuItem(Menu menu, int screenHelpLabel, int indexHelpLabel) {
        return addMenuItems(menu, screenHelpLabel, indexHelpLabel);
    }

    public boolean addHelpMenu(Menu menu, int screenHelpLabel, int indexHelpLabel) {
        return addMenuItems(menu, screenHelpLabel, indexHelpLabel);
    }

    public boolean handleHelpItem(MenuItem item, String indexPage, String screenPage) {
        return showHelpItem(item, indexPage, screenPage);
    }

    public boolean handleMenuItem(MenuItem item, String indexPage, String screenPage) {
        return showHelpItem(item, indexPage, screenPage);
    }

    public boolean handleBaseActivityResult(int requestCode, int resultCode, Intent data) {
        return handleActivityResult(requestCode, resultCode, data);
    }

    public void applyArgType(int index, int lines) {
        setArgLines(index, lines);
    }

    public void setLines(int index, int lines) {
        setArgLines(index, lines);
    }

    public void setOptionValues(int index, String[] items, int selection) {
        setSpinner(index, items, selection);
    }

    public void setupSpinner(int index, String[] items, int selection) {
        setSpinner(index, items, selection);
    }

    public int getSpinnerPosition(int index) {
        return getArgInt(index);
    }

    public int getIntArg(int index) {
        return getArgInt(index);
    }

    public int selectedIndex(int index) {
        return getArgInt(index);
    }

    public boolean inActionMode() {
        return inSelectionMode();
    }

    public void finishActionMode() {
        finishSelectionMode();
    }

    public void showVariableSelect(int title, boolean userOnly, HasArgs item, Handler handler) {
        showVariableDialog(title, userOnly, item, handler);
    }

    public void selectFile(int index, FileSelect.Mode mode, String extension) {
        chooseFile(index, mode, extension);
    }

    public void insertValue(String path, String kind, boolean dir, boolean nf) {
        applyPickedFile(path, kind, dir, nf);
    }

    public void showIntVariable(IntArg arg, int index) {
        setIntArgAsText(arg, index);
    }

    public boolean showImageVariable(TaskIcon icon, int index) {
        return handleImageArg(icon, index);
    }

    public boolean validateIntVariable(int index, String label) {
        return checkArgText(index, label);
    }
}
