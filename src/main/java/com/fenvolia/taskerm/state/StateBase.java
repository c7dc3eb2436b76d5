package com.fenvolia.taskerm.state;

import selvevio.yamus.autoplay.clone.State;
import selvevio.yamus.autoplay.clone.StateEdit;
import selvevio.yamus.autoplay.clone.StateSpec;
import selvevio.yamus.autoplay.clone.StateSpecs;

import android.content.Context;
import android.os.Build;

import com.fenvolia.taskerm.base.ItemBase;
import com.fenvolia.taskerm.base.ItemMonitor;
import com.fenvolia.taskerm.level.Level;

/**
 * Base of a state type: it tells whether the state holds now for a configured input.
 */
public abstract class StateBase<TInput, THelperEdit extends ConfigurableStateHelper<TInput>, TMonitor extends ItemMonitor<TInput, State>> extends ItemBase<TInput, THelperEdit, StateEdit, State, StateSpec, TMonitor> {
    public StateBase(StateSpec spec) {
        super(spec);
    }

    /**
     * True while the state holds for the input. Unset input values do not restrict it.
     */
    public abstract boolean isActive(Context context, TInput input);

    /**
     * A state this device's Android version is too old for: its arguments are not kept.
     */
    public boolean isLocked() {
        Integer minApi = getLabelId();
        return minApi != null && Build.VERSION.SDK_INT < minApi;
    }

    @Override
    protected String getEventName() {
        return StateSpecs.getStateNameByCode(getCode());
    }

    @Override
    public Level getLevel() {
        return Level.Level1;
    }
}
