package selvevio.yamus.autoplay.clone;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fenvolia.taskerm.helper.TaskerHelperListener;
import com.fenvolia.taskerm.helper.edit.ActionEditHelper;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ActionEdit extends HasArgsEdit implements TextWatcher, AdapterView.OnItemSelectedListener, TaskerHelperListener, DragHelper.ListDragListener {

    private static ArrayList<String> cachedNames = null;
    private Bundle savedState;
    public ActionEditHelper helper = new ActionEditHelper(this);
    private HashMap<String, String> extraMappings = null;
    private ListView actionList;
    private LinearLayout listBuilderLayout;
    private LinearLayout continueLayout;
    private CheckBox autoCheckBox;
    private EditText labelEdit;
    private LinearLayout extraLayout;
    private CheckBox extraToggle;
    private MyScrollView scrollView;
    private ImageView iconView;
    private int actionIndex;
    private DragHelper eventSource;
    private Camera camera = null;
    private Session session = null;
    private RunMode mode = RunMode.None;
    private String dvdSetName = null;
    private ArrayList<String> dvdEntries = null;
    private int selectedPosition = -1;
    private Action action;
    private static List<ResolveInfo> resolveInfos;
    private List<String> choiceList = null;

    // Sets up a new action for the chosen code and shows the tip or warning that belongs to it.
    private void applyCode(int code) {
        boolean showScrollView = true;
        if (code != -1) {
            helper.setActionCode(code);
            helper.checkPermissions(code);

            com.fenvolia.taskerm.util.ActionChecks.check(this, code);
            // While an arg is being edited, the chosen code only relabels that arg; the current
            // action is kept.
            if (editingIndex != -1) {
                argEdits[editingIndex].setText(ActionHelper.getLabel(code));
            } else {
                if (action != null) {
                    // The previous action's volume state is handled before it is replaced, using
                    // the old code.
                    saveOrRestoreVolume(false, action.getCode());
                }
                action = new Action(code);

                // Codes 38 and 40 only request permissions; showScrollView is false, so the scroll
                // view is not made visible for them.
                if (code == 38 || code == 40) {
                    ensurePermissions();
                    showScrollView = false;
                } else {
                    invalidateOptionsMenu();
                    computeSelectableItems();
                    if (code == 35 || code == 37) {
                        // Codes 35 and 37 start with an empty condition; checkCondition later
                        // insists one is entered.
                        action.setConditions(new FlowTarget(new EmptyFlow()));
                    } else if (code == 130) {
                        // Arg 1 starts out as the variable %priority rather than a literal number.
                        argIsVariable[1] = true;
                        action.getIntArg(1).setVariable("%priority");
                    } else if (code == 256)
                        TipUtil.showTipWithFlags(this, 1, R.string.tip_ringer_vibrate, 1);
                    else if (code == 235)
                        TipUtil.showTip(this, R.string.tip_custom_setting_getting_started_find);
                    else if (code == 915) {
                        TipUtil.showTipWithFlags(this, 1, R.string.tip_setcpu_general, 1);
                    } else if (code == 95 || code == 97) {
                        TipUtil.showTip(this, R.string.tip_call_diversion);
                    } else if (code == 733) {
                        TipUtil.showTip(this, R.string.tip_end_call_not_official_until_p);
                    } else if (code == 150) {
                        TipUtil.showTipWithFlags(this, 1, R.string.tip_keyguard, 1);
                    } else if (code == 3877) {
                        TipUtil.showTipWithFlags(this, 1, R.string.tip_plugin_apndroid, 1);
                    } else if (code == 3155) {
                        TipUtil.showTip(this, R.string.tip_plugin_newsrob);
                    } else if (code == 1221) {
                        TipUtil.showTipWithFlags(this, 1, R.string.tip_plugin_ase, 1);
                    } else if (code == 42) {
                        TipUtil.showTipWithFlags(this, 1, R.string.tip_send_data_sms, 1);
                    } else if (code == 444) {
                        TipUtil.showTipWithFlags(this, 1, R.string.tip_strobe, 1);
                    } else if (code == 525 || code == 536 || code == 538) {
                        HelpDialog.show(this, R.string.warning_dialog_title, R.string.tip_old_notify);
                    } else if (code == 118 || code == 116 || code == 117) {
                        HelpDialog.show(this, R.string.warning_dialog_title, R.string.tip_old_http);
                    } else if (com.fenvolia.taskerm.util.VersionUtil.needsNotificationCategory() && code == 523) {
                        TipUtil.showTipWithFlags(this, 1, R.string.tip_notify_needs_category, 1);
                    } else if (helper.hasCustomTip(code)) {
                        helper.showCustomTip();
                    } else if (code == 113 && Storage.isTetherRestricted()) {
                        HelpDialog.show(this, R.string.an_tether_wifi, R.string.dc_tether_wifi);
                    } else {
                        ActionHelper.canStop(code);
                    }

                    refreshFields(-1);
                    setupPickerList();
                    maybeShowHelp();
                    if (action.getArgCount() > 0) {
                        // When the first arg has type 2, editing starts on arg 0 at once with the
                        // app picker (request code 6). Auto-select is on only for code 20.
                        if (action.getArgType(0) == 2) {
                            editingIndex = 0;
                            boolean autoSelect = action.getCode() == 20;
                            startActivitySafely(AppSelect.createIntent(true, action.getCode() == 20, false, false, autoSelect, true, null, null), 6);
                        }
                    }
                }
            }
        }
        if (showScrollView)
            scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDrop(DragHelper.DropTarget target, int clickOrDragStartIndex)
    {
        List<Integer> indices;

        // In selection mode every selected row is moved or deleted, and selection mode ends first.
        // Otherwise only the dragged row is affected.
        if (inSelectionMode())
        {
            indices = ((MultiChoiceAdapter) actionList.getAdapter()).getSelectedPositions();
            finishSelectionMode();
        }
        else
        {
            indices = new LinkedList<Integer>();
            indices.add(eventSource.getDragIndex());
        }

        if (target == DragHelper.DropTarget.DropBin)
            deleteItems(indices);
        else
        {
            int dropIndex = clickOrDragStartIndex;

            // A drop index of -1 means there is no valid target, and nothing is moved.
            if (dropIndex != -1)
                moveItemsTo(indices, dropIndex);
        }
    }

    private void deleteItems(List<Integer> indices)
    {
        action.getGridModel().removeItems(indices);

        resetAndRefresh();
    }

    private void moveItemsTo(List<Integer> indices, int dropIndex)
    {
        action.getGridModel().moveItems(indices, dropIndex);

        resetAndRefresh();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        releaseResources();
    }

    private void releaseResources()
    {
        if (eventSource != null)
        {
            eventSource.release();

            eventSource = null;
        }

        iconView = null;
        // resolveInfos and cachedNames are static, so clearing them here clears them for every
        // instance, not just this one.
        resolveInfos = null;
        cachedNames = null;
        camera = null;
        session = null;
        continueLayout = null;
        autoCheckBox = null;
        labelEdit = null;
        extraLayout = null;
        scrollView = null;
        listBuilderLayout = null;
        actionList = null;
        dvdEntries = null;
        action = null;
        savedState = null;
        choiceList = null;

        helper.release();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Starting a seek bar drag takes focus away from the text field being edited.
        View down = getFocusedEdit(action);
        if (isFocusedView(down))
            down.clearFocus();

    }

    protected boolean checkCondition(int code) {
        if (hasPendingEdit())
            return super.validateArgs(false, true);
        else if (code == 35 || code == 37) {
            return Storage.showWarning(this, R.string.f_enter_condition);
        } else
            return true;
    }


    public void updateVisibility() {
        int code = (action == null) ? -1 : action.getCode();
        // The test button is hidden for codes 300, 40 and 38, and whenever a run mode is active.
        super.setTestButtonVisibility((code != 300 && code != 40 && code != 38 && mode == RunMode.None) ? View.VISIBLE : View.GONE);
        updateButtons();
    }

    private void runAction() {
        if (validateInput()) {
            setActionFromUI();
            Action[] actions = new Action[1];
            actions[0] = action;
            // The action is run alone, at the widget's default priority. setActionFromUI runs
            // first so the latest field values are used.
            ExecuteService.start(this, actions, TaskerAppWidgetConfigure.getDefaultPriority(this), true);
        }
    }

    private void showPopupMenu(View anchorView, final EditText text) {
        PopupMenu popup = new PopupMenu(this, anchorView);
        final int[] values = ColourPalette.getColours();
        for (int i = 0; i < values.length; i++)
            popup.addItem(i, values[i]);
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // A cancelled popup leaves the text unchanged. Item ids are palette indices, so
                // the selected index maps straight back to a colour.
                if (!menu.isCancelled()) {
                    Storage.setText(text, ColourPalette.toColourString(menu.getSelectedIndex()));
                }
            }
        }).show();
    }

    private ActionHelper.ActionType selectedType() {
        int n = getSpinnerValue(0);
        // The spinner value is used directly as an ordinal. A value outside ActionType.values()
        // throws.
        ActionHelper.ActionType at = ActionHelper.ActionType.values()[n];
        return at;
    }

    private void showFunctions(String query, final EditText field) {
        final List<String> names = new ArrayList<String>();
        final List<Integer> mods = new ArrayList<Integer>();
        final List returnClasses = new ArrayList();
        final List argTypes = new ArrayList();

        ObjectRefs.RefResult ref = ObjectRefs.resolve(pickContext(), query, ObjectRefs.RefKind.Both, null, null, null, extraMappings, "listFuncs");

        ObjectRefs.listFunctions(pickContext(), ref, names, returnClasses, argTypes, mods, extraMappings);

        int colourV = DeviceUtil.getTextColour(this);
        int colourX = DeviceUtil.resolveColour(this, R.attr.colourRed, "ActionEdit/sjf2");

        if (names.isEmpty()) {
            Storage.showToast(this, R.string.f_nothing_found);
        } else {
            String[] items = new String[names.size()];
            int[] stutus = new int[names.size()];

            // names, returnClasses, argTypes and mods are filled in parallel by listFunctions, so
            // index i refers to the same function in all four.
            for (int i = 0; i < names.size(); i++) {
                String newToken = null;
                // An entry named like the resolved reference is shown as "new", with the
                // abbreviated type name in its signature.
                if (names.get(i).equals(ref.name)) {
                    names.set(i, "new");
                    if (ref.typeName != null)
                        newToken = ObjectRefs.abbreviateClassName(ref.typeName);
                }
                items[i] = ObjectRefs.formatSignature((Class) returnClasses.get(i), (List) argTypes.get(i), newToken);
                int mod = mods.get(i);
                // Entries with the lowest modifier bit set use the normal text colour; all others
                // are drawn in red.
                boolean usable = ((mod & 1) > 0);
                stutus[i] = usable ? colourV : colourX;
            }
            TemplateDialog.create(this, new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            int index = msg.getData().getInt("index");
                            // The chosen value is the name and signature joined by a newline, and
                            // it is stored in arg 2 as well as in the field.
                            String choice = names.get(index) + "\n" + items[index];
                            Storage.setText(field, choice);
                            ActionEdit.this.action.setArg(2, choice);
                            // Args 3 to 9 are refreshed for the new function. Hidden ones are
                            // cleared so no stale values remain, and focus goes to arg 3 if it is
                            // shown.
                            for (int i = 3; i <= 9; i++) {
                                refreshFields(i);
                                if (ActionEdit.this.argEdits[i].getVisibility() != View.VISIBLE) {
                                    Storage.setText(ActionEdit.this.argEdits[i], "");
                                } else if (i == 3)
                                    ActionEdit.this.argEdits[3].requestFocus();
                            }
                            refreshFields(0);
                            if (ActionEdit.this.argEdits[0].getVisibility() == View.VISIBLE)
                                ActionEdit.this.argEdits[0].requestFocus();
                            else
                                Storage.setText(ActionEdit.this.argEdits[0], "");
                            break;

                    }
                }
            }, R.string.pl_function).setItemList(names).setDescriptions(items).setColours(stutus).show(ActionEdit.this);
        }
    }

    private void showClasses(final EditText field, final boolean member) {
        String[] cnames = ObjectRefs.getClassNames(pickContext());
        final List<String> names = new ArrayList<String>(), classes = new ArrayList<String>();
        int[] stutus = new int[cnames.length];

        int colourV = DeviceUtil.getTextColour(this);
        int colourX = DeviceUtil.resolveColour(this, R.attr.colourRed, "ActionEdit/sjfc2");

        int p = 0;
        for (String cname : cnames) {
            // Every class name must contain a dot. With none, lastIndexOf gives -1 and
            // substring(0, -1) below throws.
            int dot = cname.lastIndexOf('.');
            names.add(cname.substring(dot + 1, cname.length()));
            classes.add(cname.substring(0, dot));
            String[] ckeys = ObjectRefs.splitClassKey(cname);
            String symKey = ckeys[0];
            // Classes whose first key part has no TypeRegistry entry are drawn in red.
            stutus[p++] = TypeRegistry.lookup(symKey) == null ? colourX : colourV;
        }
        if (names.size() == 0)
            Storage.showToast(this, R.string.f_nothing_found);
        else
            TemplateDialog.create(this, new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1: {
                            int index = msg.getData().getInt("index");
                            String theClass = classes.get(index) + "." + names.get(index);
                            final String eclass = ObjectRefs.abbreviateClassName(theClass);
                            final String theExpansion = (eclass != null) ? eclass : theClass;
                            if (member) {
                                // Only the type is replaced; the variable part of the existing
                                // declaration (kvar[1]) is kept.
                                String[] kvar = ObjectRefs.splitDeclaration(Storage.getTextString((TextView) field));
                                Storage.setText(field, ObjectRefs.toDeclarationPrefix(theExpansion) + " " + kvar[1]);
                            } else {
                                // A new class makes the chosen function and its args meaningless,
                                // so arg 2 and args 3 to 9 are cleared.
                                Storage.setText(field, theExpansion);
                                Storage.setText(ActionEdit.this.argEdits[2], "");
                                for (int i = 3; i <= 9; i++)
                                    Storage.setText(ActionEdit.this.argEdits[i], "");

                                Storage.setText(ActionEdit.this.argEdits[2], "");
                            }
                        }
                        break;
                        case 2: {
                            int index = msg.getData().getInt("index");
                            String theClass = classes.get(index) + "." + names.get(index);
                            startActivitySafely(ObjectRefs.makeViewIntent(ObjectRefs.getDocumentationUri(theClass)), 57);
                        }
                        break;
                    }
                }
            }, R.string.pl_class)
                    .setHint(R.string.tip_dialog_long_click)
                    .setItemList(names).setDescriptionList(classes).setColours(stutus).show(ActionEdit.this);
    }

    private void showItemChooser(final int id, final int index, boolean other) {
        TaskSettings settings = ObjectRefs.registry;
        int mappingCount = (extraMappings == null) ? 0 : extraMappings.size();
        List keys = settings.getNames();
        String[] more;
        if (other)
            more = ObjectRefs.getExtraNames();
        else
            more = new String[0];
        // Each extra mapping is counted once: local ones fill slots here directly, the rest go
        // into keys and are counted by mappingCount, not by keys.size(), which was read before
        // they were added. For example, 2 local and 1 other mapping, 5 names and 3 extras give 11
        // slots: 0–1 local, 2–7 the six sorted keys, 8–10 the extras.
        final String[] vars = new String[mappingCount + keys.size() + more.length];
        String[] descriptions = new String[vars.length];
        int i = 0;

        // Local names go straight into the list, the rest are sorted in with the known names
        if (extraMappings != null)
            for (Map.Entry<String, String> e : extraMappings.entrySet())
                if (VarNameUtil.isLocalName(e.getKey())) {
                    vars[i] = e.getKey();
                    descriptions[i] = ObjectRefs.abbreviateClassName(e.getValue());
                    i++;
                } else
                    keys.add(e.getKey() + "\n" + e.getValue());
        // Non-local mappings are stored as "name\nclass" so they sort by name with the registry
        // names; the loop below splits them back apart at the newline.
        Collections.sort(keys);
        for (int j = 0; j < keys.size(); j++) {
            String n = (String) keys.get(j);
            String description;
            if (n.contains("\n")) {
                String[] w = n.split("\\n");
                n = w[0];
                description = w[1];
            } else {
                Class c = settings.classFor((String) keys.get(j));
                description = (c != null) ? ObjectRefs.abbreviateClassName(c.getName()) : "";
            }
            vars[i] = n;
            descriptions[i] = description;
            i++;
        }
        Class[] c = ObjectRefs.getExtraClasses();
        // more[j] is paired with c[j], so getExtraClasses() must return at least as many entries
        // as getExtraNames().
        for (int j = 0; j < more.length; j++) {
            vars[i] = more[j];
            descriptions[i] = ObjectRefs.abbreviateClassName(c[j].getName());
            i++;
        }
        if (vars.length == 0) {
            Storage.showToast(this, R.string.f_nothing_found);
        } else
            TemplateDialog.create(this, new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            int chosen = msg.getData().getInt("index");
                            String key = vars[chosen];
                            // An index of -1 means the focused field; if nothing has focus, the
                            // choice is dropped.
                            EditText t = (index == -1) ? getFocusedEdit(action) : argEdits[index];
                            if (t != null)
                                Storage.setText(t, key);
                            break;
                    }
                }
            }, id)
                    .setItems(vars).setDescriptions(descriptions).show(ActionEdit.this);
    }

    private void showFields(String name, final EditText field) {
        List<String> fields = new LinkedList<String>();
        List classes = new LinkedList();
        ObjectRefs.RefResult ref = ObjectRefs.resolve(pickContext(), name, ObjectRefs.RefKind.Both, null, null, null, extraMappings, "lookupFields");
        // Fields are listed only when the reference resolves to a name; otherwise the list stays
        // empty and the toast is shown.
        if (ref.name != null)
            ObjectRefs.listFields(pickContext(), ref, fields, classes);
        if (fields.isEmpty())
            Storage.showToast(this, R.string.f_nothing_found);
        else {
            String[] descriptions = new String[fields.size()];
            for (int i = 0; i < descriptions.length; i++)
                descriptions[i] = ObjectRefs.abbreviateClassName(((Class) classes.get(i)).getName());
            TemplateDialog.create(this, new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            String item = msg.getData().getString("text");
                            // A dot is added unless the text already ends with one: "%x" + "size"
                            // gives "%x.size", and "%x." gives the same.
                            if (!field.getText().toString().endsWith("."))
                                item = "." + item;
                            field.append(item);
                            break;
                    }
                }
            }, R.string.pl_field)
                    .setItemList(fields).setDescriptions(descriptions).show(ActionEdit.this);
        }
    }

    private String getDisplayName(String frameworkTaskerMapping) {
        String[] kvm = ObjectRefs.parseMapping(frameworkTaskerMapping);
        // Returns null when the mapping cannot be parsed. Only its second part is used.
        return kvm != null ? ObjectRefs.getFunctionName(kvm[1], false) : null;
    }

    private String[] getDisplayArgs(String frameworkTaskerMapping) {
        String[] kvm = ObjectRefs.parseMapping(frameworkTaskerMapping);
        return kvm != null ? ObjectRefs.getFunctionArgs(kvm[1], false) : null;
    }

    public int getInputType(int k) {
        // Code 566 always gets input type 4. Every other code, 457 included, takes its type from
        // spinner 0.
        if (k == 566)
            return 4;
        else if (k == 457)
            return InputTypes.forSpinnerValue(getSpinnerValue(0));
        return InputTypes.forSpinnerValue(getSpinnerValue(0));
    }


    private Context pickContext() {
        // The activity itself is used only while dvdSetName is set; otherwise the application
        // context is used.
        return (dvdSetName != null) ? this : this.getApplicationContext();
    }

    @Override
    public void refreshArg(int code) {
        refreshFields(code);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private boolean isSpecialCode(int code, int kid) {
        // Code 188 always counts. Code 133 counts only for arg 1, and only while spinner 0 is at
        // 26.
        if (code == 188)
            return true;
        else if (code == 133 && kid == 1 && getSpinnerValue(0) == 26)
            return true;
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    public enum RunMode {
        None, UI, Exe
    }


    private void bindChoiceMode(final MultiChoiceAdapter madapter) {
        actionList.setMultiChoiceModeListener(new MultiChoiceCallback(this, madapter, iconView, null, null)
        {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                super.onCreateActionMode(mode, menu);
                return ActionEdit.this.setActionMode(mode);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
                super.onDestroyActionMode(mode);

                ActionEdit.this.setActionMode((ActionMode) null);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                switch (item.getItemId())
                {
                    case 2:
                        ActionEdit.this.deleteItems(getSceneModel().getSelectedPositions());
                        ActionEdit.this.finishSelectionMode();
                        break;
                    case 3:
                        copySelection(ActionEdit.this.actionList);
                        break;
                    default:
                        break;
                }

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                super.prepareMenu(mode, menu, false);
                // The delete and copy actions, ids 2 and 3, match the cases in
                // onActionItemClicked. With no checked position, the menu is not shown.
                if (checkedPosition != -1)
                {
                    ActionBarUtil.addDeleteAction(ActionEdit.this, 2, menu);
                    if (!getSceneModel().isCopyDisabled())
                        ActionBarUtil.addCopyAction(ActionEdit.this, 3, menu);
                    return true;
                }
                else
                    return false;
            }
        });
    }

    private void openItemEditor(int pos) {
        editingIndex = pos;
        Intent intent = new Intent(this, ListItemEdit.class);
        // pos -1 opens the editor for a new item with no bundle. editingIndex records which row
        // the result (request 63) belongs to.
        if (pos != -1)
            intent.putExtra("item", action.getGridModel().getItem(pos).getElement(0).toBundle());
        boolean select = false;
        GridMode sceneModel = action.getGridModel();
        if (sceneModel != null)
            select = sceneModel.isSelectable();
        intent.putExtra("showSelect", select);
        // This local mode is separate from the RunMode field of the same name. Switch actions get
        // different image selection flags.
        int mode = ActionHelper.isSwitchAction(action.getCode()) ? 36 : 383;
        intent.putExtra("imageSelectFlags", mode);
        startActivityForResult(intent, 63);
    }

    // Reports the result of a script check back to the editor
    private static class EditHandler extends Handler {
        WeakReference<ActionEdit> editRef;
        int index;

        EditHandler(ActionEdit edit, int idx) {
            editRef = new WeakReference<ActionEdit>(edit);
            index = idx;
        }

        public void handleMessage(Message msg) {
            // The handler holds the editor only weakly, so a pending message cannot keep a
            // finished activity alive; such messages are dropped.
            ActionEdit edit = editRef.get();
            if (edit == null)
                return;
            switch (msg.what) {
                case 1:
                    Log.debug("ActionEdit", "ae exit");
                    Storage.showToast(edit, R.string.button_label_ok);
                    edit.stopScript();
                    break;
                case 2:
                    Bundle b = msg.getData();
                    int line = b.getInt("l");
                    // The message must carry "m", or this throws. A leading "Uncaught
                    // SyntaxError:" and its surrounding spaces are removed before the text is
                    // shown.
                    String error = b.getString("m").replaceFirst("\\s*Uncaught\\s*SyntaxError:\\s*", "");
                    Storage.showToastText(edit, error);
                    // Moves the cursor of the script field to the line the error reports.
                    Storage.goToLine(edit.argEdits[index], line);
                    edit.stopScript();
                    break;
            }
        }
    }

}
