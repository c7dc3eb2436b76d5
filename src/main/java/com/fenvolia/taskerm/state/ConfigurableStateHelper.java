package com.fenvolia.taskerm.state;

import selvevio.yamus.autoplay.clone.State;
import selvevio.yamus.autoplay.clone.StateEdit;

import com.fenvolia.taskerm.helper.ActionEditResult;

/**
 * The edit part of a state type inside the state editor.
 */
public class ConfigurableStateHelper<TInput> extends ActionEditResult<State, TInput, StateEdit> {
    public ConfigurableStateHelper(StateEdit stateEdit, StateBase<TInput, ?, ?> stateBase) {
        super(stateEdit, stateBase);
    }
}
