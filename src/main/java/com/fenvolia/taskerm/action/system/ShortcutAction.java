/*
 * Defines the shortcut action, with two arguments labelled output variables and shortcut. It
 * extends the raw ActionBase, so the overrides declare their concrete types directly:
 * createExecution returns a LaunchShortcut, createEditHelper a ShortcutEdit and createDefaultInput
 * a new ShortcutInput. Each is built by the matching public create method with this action passed
 * along. getActionCode returns a constant fixed in the constructor.
 */
package com.fenvolia.taskerm.action.system;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;

public final class ShortcutAction extends ActionBase {

    private final int actionCode;

    public ShortcutAction() {
        super(new ActionSpec(
            370,
            R.string.an_shortcut,
            15,
            4,
            "shortcut",
            5,
            R.string.pl_output_variables,
            "",
            1,
            0,
            1,
            R.string.an_shortcut,
            "",
            0,
            1));
        this.actionCode = 5214;
    }

    @Override
    public LaunchShortcut createExecution(ExecuteService executeService, Action action, Bundle bundle) {
        return createRunner(executeService, action, bundle);
    }

    @Override
    public ShortcutEdit createEditHelper(HasArgsEdit hasArgsEdit) {
        // The cast assumes the HasArgsEdit passed in is an ActionEdit; any other kind throws
        // ClassCastException.
        return createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public ShortcutInput createDefaultInput() {
        return createInput();
    }

    public ShortcutInput createInput() {
        // Default input built with null for every object argument.
        return new ShortcutInput(null, null, 3, null);
    }

    public LaunchShortcut createRunner(ExecuteService executeService, Action action, Bundle bundle) {
        return new LaunchShortcut(executeService, action, bundle, this);
    }

    public ShortcutEdit createEdit(ActionEdit actionEdit) {
        return new ShortcutEdit(actionEdit, this);
    }

    @Override
    public Integer getActionCode() {
        return this.actionCode;
    }
}
