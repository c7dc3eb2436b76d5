/*
 * Edits one State context in an activity. onCreate loads it from the "scntxt" extra or the saved
 * instance state, or opens the state list when there is none; showTypeDialog creates or re-codes
 * the state, and updateUi redraws the argument rows from it. Edits live only in the views until
 * saveFields copies them into the state, which happens before instance state is saved and on
 * leaving through Back or Home once validate passes. The helper is told each new code, so its edit
 * part and its visibility and pick-button rules match the state.
 */
package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.edit.StateEditHelper;
import com.fenvolia.taskerm.state.StateBase;
import com.fenvolia.taskerm.state.StateRegistry;

import java.util.List;

/**
 * Edits a state context of a profile: which state, its arguments, and whether it is inverted.
 * The state comes in and goes back under the extra "scntxt"; Back (or Home) saves, cancel does
 * not.
 */
public class StateEdit extends HasArgsEdit {
    /**
     * The number of argument rows the layout has; updateUi walks exactly this many.
     */
    private static final int ROWS = 4;
    private static final int MENU_TYPE = 8;
    /**
     * Menu id for the current state's help page, added only once a state exists.
     */
    private static final int MENU_HELP_STATE = 7777;

    private State state;
    private CheckBox invertCheckBox;

    public final StateEditHelper helper = new StateEditHelper(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.create(savedInstanceState, R.layout.stateedit);
        setTitle(ResourceUtils.getString(this, R.string.at_state_edit));
        StateSpecs.init(this);
        initArgs(ROWS, 0);
        invertCheckBox = (CheckBox) findViewById(R.id.invert_checkbox);
        helper.bindArgViews(spinners, argEdits);

        // A saved instance state wins over the launching intent, so a recreated screen keeps the
        // edits that onSaveInstanceState copied in.
        Bundle bundle = savedInstanceState == null ? getIntent().getBundleExtra("scntxt") : savedInstanceState.getBundle("scntxt");
        if (bundle != null) {
            state = new State(new SceneBundle(bundle));
            helper.setCode(state.getCode());
            updateUi();
        } else if (savedInstanceState == null) {
            showTypeDialog();
        }
    }

    public State getState() {
        return state;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (state != null) {
            // The views hold the latest edits, so they are copied into the state before it is
            // bundled.
            saveFields();
            outState.putBundle("scntxt", state.toSceneBundle(0).toBundle());
        }
    }

    /**
     * The list of states; choosing one starts its arguments afresh. Cancelling with no state yet
     * leaves the screen.
     */
    private void showTypeDialog() {
        final List<StateBase<?, ?, ?>> states = StateRegistry.getAllStates().getAllConfigurables();
        List<String> names = StateSpecs.getNames(getResources());
        new AlertDialog.Builder(this)
                .setTitle(R.string.dt_state_select)
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    // The dialog's names come from the same registry list in the same order, so
                    // which indexes both.
                    int code = states.get(which).getCode();
                    if (state == null)
                        state = new State(code);
                    else
                        state.setCode(code);
                    // The helper gets the code before updateUi runs, since updateUi asks it which
                    // rows and pick buttons to show.
                    helper.setCode(code);
                    updateUi();
                })
                .setOnCancelListener(dialog -> {
                    // With no state the screen has nothing to edit, so cancelling closes it; when
                    // re-choosing, the existing state is kept.
                    if (state == null)
                        finish();
                })
                .show();
    }

    /**
     * Text arguments get an edit field, flags a check box; the rows the state lacks are hidden.
     */
    @SuppressWarnings("unchecked")
    private void updateUi() {
        getActionBar().setSubtitle(StateSpecs.getStateName(getResources(), state.getCode()));
        for (int i = 0; i < ROWS; i++) {
            // A row shows only when the state has that argument and the helper allows it; rows
            // past the argument count are hidden and skipped.
            boolean shown = i < state.getArgCount() && helper.checkArgVisible(i);
            argRows[i].setVisibility(shown ? View.VISIBLE : View.GONE);
            if (i >= state.getArgCount())
                continue;
            argLabels[i].setText(state.getArgLabel(getResources(), i));
            boolean text = state.getArgType(i) == 1;
            argEdits[i].setVisibility(text ? View.VISIBLE : View.GONE);
            checkBoxes[i].setVisibility(state.getArgType(i) == 3 ? View.VISIBLE : View.GONE);
            argPickButtons[i].setVisibility(helper.checkArgEnabled(i) ? View.VISIBLE : View.GONE);
            argPickButtons[i].setOnClickListener(this);
            if (text) {
                argEdits[i].setText(state.getStringArg(i).getValue());
                // Optional text arguments get a hint that they may stay empty; required ones get
                // an empty hint.
                argEdits[i].setHint(StateSpecs.getSpec(state.getCode()).isOptional(i) ? ResourceUtils.getString(this, R.string.word_optional) : "");
            } else if (state.getArgType(i) == 3) {
                checkBoxes[i].setChecked(state.getBoolArg(i).getValue());
            }
        }
        invertCheckBox.setChecked(state.isInverted());
        // The state type's own edit part, when there is one, is handed the state so it can show or
        // pick values.
        ActionEditResult part = helper.getHelper();
        if (part != null)
            part.setConfigurable(state, null);
        updateArgViews();
        invalidateOptionsMenu();
    }

    private void saveFields() {
        for (int i = 0; i < state.getArgCount(); i++) {
            if (state.getArgType(i) == 1)
                state.getStringArg(i).setValue(Storage.getText(argEdits[i]));
            else if (state.getArgType(i) == 3)
                state.getBoolArg(i).setValue(checkBoxes[i].isChecked());
        }
        // The flag is read from the check box only here, not when the box is toggled.
        state.setInverted(invertCheckBox.isChecked());
    }

    /**
     * A text the state needs must not be empty; then the state type's edit part checks it.
     */
    private boolean validate() {
        StateSpec spec = StateSpecs.getSpec(state.getCode());
        for (int i = 0; i < state.getArgCount(); i++) {
            // Checks the views rather than the state, since saveFields has not run yet; showError
            // returns false, so validation ends at the first empty required text.
            if (state.getArgType(i) == 1 && !spec.isOptional(i) && Storage.getText(argEdits[i]).length() == 0)
                return Storage.showError(this, R.string.f_need_value, Storage.getText(argLabels[i]));
        }
        ActionEditResult part = helper.getHelper();
        return part == null || part.validate();
    }

    private void saveAndExit() {
        // Nothing was chosen, so the screen closes without setting a result.
        if (state == null) {
            finish();
            return;
        }
        // On failure the error stays shown and the screen stays open, and nothing is copied into
        // the state.
        if (!validate())
            return;
        saveFields();
        setResult(Activity.RESULT_OK, new Intent().putExtra("scntxt", state.toSceneBundle(0).toBundle()));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that it saves instead of only closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A row's choose button: the state type's edit part picks the value.
     */
    @Override
    public void onClick(View view) {
        if (state != null && view != null) {
            for (int i = 0; i < state.getArgCount(); i++) {
                // Matches the clicked view against each row's pick button to find its argument
                // index.
                if (view == argPickButtons[i])
                    helper.handleArgSelected(i);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_TYPE, 0, R.string.word_state);
        if (state != null)
            menu.add(0, MENU_HELP_STATE, 0, R.string.ml_help);
        return super.addMenuItems(menu, R.string.ml_help_this_screen, R.string.ml_state_help_index);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                saveAndExit();
                return true;
            case MENU_TYPE:
                showTypeDialog();
                return true;
            case MENU_HELP_STATE:
                // This item exists only when a state was set at menu creation; updateUi refreshes
                // the menu after each choice.
                HTMLView.show(this, getHelpPath("sh", StateSpecs.getSpec(state.getCode()).getHelpName(), null), -1, HTMLView.HelpType.Inform);
                return true;
            case MENU_CANCEL:
                // Cancel returns RESULT_CANCELED with no data, so the caller's copy of the state
                // is left as it was.
                setResult(RESULT_CANCELED, null);
                finish();
                return true;
        }
        // Other items go to the shared help handling with the state index page and this screen's
        // page.
        return showHelpItem(item, "help/sh_index.html", "activity_stateedit.html");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is released after the activity's own teardown has run.
        helper.release();
    }
}
