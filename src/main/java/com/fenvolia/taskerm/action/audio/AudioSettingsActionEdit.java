/*
 * Wires the edit screen of an action that takes an InterruptModeInput to ConfigurableActionHelper,
 * adding nothing beyond passing both constructor arguments through.
 */
package com.fenvolia.taskerm.action.audio;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;

public final class AudioSettingsActionEdit extends ConfigurableActionHelper<InterruptModeInput> {
  public AudioSettingsActionEdit(ActionEdit actionEdit, ActionBase<InterruptModeInput, ?, ?> actionBase) {
    super(actionEdit, actionBase);
  }
}
