/*
 * Adds no behaviour of its own; every hook and both fields come from ActionEditResult.
 */
package com.fenvolia.taskerm.helper;

import selvevio.yamus.autoplay.clone.HasArgs;
import selvevio.yamus.autoplay.clone.HasArgsEdit;

import com.fenvolia.taskerm.configurable.Configurable;

/** ActionEditResult under the name the net actions' createEditHelper return. */
public abstract class EditHelper<THasArgs extends HasArgs, TInput, TEdit extends HasArgsEdit> extends ActionEditResult<THasArgs, TInput, TEdit> {
    /**
     * Passes both unchanged to ActionEditResult, which serves them through getEdit and
     * getConfigurable.
     */
    public EditHelper(TEdit edit, Configurable configurable) {
        super(edit, configurable);
    }
}
