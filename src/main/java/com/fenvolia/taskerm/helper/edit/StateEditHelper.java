/*
 * Drives the state (condition) editor's side of argument editing. It picks each state type's
 * ConfigurableStateHelper through StateRegistry and binds the argument views. It also reaches the
 * editor's "lhs" field. Before the base preparation runs, it gives a locked state fresh empty
 * data.
 */
package com.fenvolia.taskerm.helper.edit;

import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.State;
import selvevio.yamus.autoplay.clone.StateData;
import selvevio.yamus.autoplay.clone.StateDataHolder;
import selvevio.yamus.autoplay.clone.StateEdit;

import android.widget.EditText;
import android.widget.Spinner;

import com.fenvolia.taskerm.configurable.Configurable;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.state.ConfigurableStateHelper;
import com.fenvolia.taskerm.state.StateBase;
import com.fenvolia.taskerm.state.StateList;
import com.fenvolia.taskerm.state.StateRegistry;

import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class StateEditHelper extends HasArgsEditHelper {
    @Override
    public ActionEditResult createHelper(HasArgsEdit edit, Configurable configurable) {
        return (ActionEditResult) createHelper((StateEdit) edit, (StateBase) configurable);
    }

    @Override
    public com.fenvolia.taskerm.configurable.ConfigurableList getConfigurableList() {
        return (com.fenvolia.taskerm.configurable.ConfigurableList) getStateFactory();
    }

    public StateList getStateFactory() {
        return StateRegistry.getAllStates();
    }

    /**
     * The state type makes its helper; the cast assumes every state type returns a
     * ConfigurableStateHelper.
     */
    public ConfigurableStateHelper<?> createHelper(StateEdit receiver$0, StateBase<?, ?, ?> configurable) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");
        Intrinsics.checkParameterIsNotNull(configurable, "configurable");
        return (ConfigurableStateHelper) configurable.createEditHelper((HasArgsEdit) receiver$0);
    }

    public final void bindArgViews(Spinner[] argSpinners, EditText[] argEditTextViews) {
        Intrinsics.checkParameterIsNotNull(argSpinners, "argSpinners");
        Intrinsics.checkParameterIsNotNull(argEditTextViews, "argEditTextViews");
        // Unlike the action and event editors, this passes a consumer for the arg views instead of
        // null: it marks the row the user edited.
        initArgViews(argSpinners, argEditTextViews, false, (Consumer<Integer>) index -> getActivity().argEdited[index] = true);
    }

    public final EditText findLhsView() {
        return (EditText) ((StateEdit) getActivity()).findViewById(R.id.lhs);
    }

    /**
     * Returns null when the editor has no "lhs" view; otherwise it returns whether focus was
     * taken.
     */
    public final Boolean requestLhsFocus() {
        EditText findLhsView = findLhsView();
        if (findLhsView != null) {
            return Boolean.valueOf(findLhsView.requestFocus());
        }
        return null;
    }

    @Override
    public Unit onPrepare() {
        // For a locked state, the editor's state gets new empty StateData before the base class
        // prepares. No state means nothing is replaced.
        if (isLocked()) {
            State state = ((StateEdit) getActivity()).getState();
            if (state != null) {
                state.setData(new StateDataHolder(new StateData()));
            }
        }
        return super.onPrepare();
    }

    /**
     * False when no helper exists yet or when its configurable is not a StateBase; only a
     * StateBase can report being locked.
     */
    public final boolean isLocked() {
        ActionEditResult permissionHelper = getHelper();
        Configurable configurable;
        if (permissionHelper != null) {
            configurable = permissionHelper.getConfigurable();
        } else {
            configurable = null;
        }
        StateBase stateBase = null;
        if (configurable instanceof StateBase) {
            stateBase = (StateBase) configurable;
        }
        if (stateBase != null) {
            return stateBase.isLocked();
        }
        return false;
    }

    public StateEditHelper(StateEdit activity) {
        super(activity);
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }
}
