/*
 * Base for actions that switch a setting on or off. It builds a fixed ActionSpec from the given
 * code, label, category and help id, and keeps a factory that turns a Context into a Toggler. At
 * run time createExecution calls that factory with the ExecuteService and hands the Toggler to
 * ToggleExecution. The editor gets a ToggleEdit carrying the onEditChanged callback.
 */
package com.fenvolia.taskerm.action;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.os.Bundle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class ActionBaseToggle extends ActionBase<ToggleInput, ToggleEdit, ToggleExecution> {
    @SuppressWarnings("unchecked")
    public ActionBaseToggle(int code, int category, int label, String helpId, Function1<? super Context, ? extends Toggler> togglerGetter) {
        super(new ActionSpec(code, label, category, 1, helpId, 3, R.string.pl_set, "", 0, 1, 5,
                R.string.pl_output_variables, "", 1, 0));
        // Narrowing the wildcard type lets invoke take any Context and return a Toggler without
        // casts at the call sites.
        this.togglerGetter = (Function1<Context, Toggler>) togglerGetter;
    }

    private final Function1<Context, Toggler> togglerGetter;
    private Function1<ActionEdit, Unit> onEditChanged;

    @Override
    public ToggleInput createDefaultInput() {
        return new ToggleInput();
    }

    @Override
    public ToggleEdit createEditHelper(HasArgsEdit actionEdit) {
        return new ToggleEdit((ActionEdit) actionEdit, this, getOnEditChanged());
    }

    @Override
    public ToggleExecution createExecution(ExecuteService service, Action action, Bundle taskVars) {
        return new ToggleExecution(service, action, taskVars, togglerGetter.invoke(service), this);
    }

    public Function1<ActionEdit, Unit> getOnEditChanged() {
        return this.onEditChanged;
    }
}
