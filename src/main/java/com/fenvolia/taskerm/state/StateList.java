/*
 * Holds the given state types in a ConfigurableRegistry, which StateRegistry queries by code,
 * keeping the order in which they are passed.
 */
package com.fenvolia.taskerm.state;

import selvevio.yamus.autoplay.clone.State;
import selvevio.yamus.autoplay.clone.StateSpec;

import com.fenvolia.taskerm.configurable.ConfigurableRegistry;

/**
 * The state types, in the order given.
 */
public final class StateList extends ConfigurableRegistry<StateBase<?, ?, ?>, State, StateSpec> {
    public StateList(StateBase<?, ?, ?>... states) {
        super(states);
    }
}
