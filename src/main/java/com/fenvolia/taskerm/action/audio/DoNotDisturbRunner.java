/*
 * Runs an action that switches the device's Do Not Disturb interruption filter to the mode held in
 * an InterruptModeInput. execute first checks DndHelper support, then maps the chosen DndMode to a
 * filter and applies it, returning an ErrorResult or an ImportSuccess. It runs synchronously and
 * deals with its own missing-permission case by requesting notification access.
 */
package com.fenvolia.taskerm.action.audio;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.DndHelper;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.InterruptionFilters;
import selvevio.yamus.autoplay.clone.Logger;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;

public final class DoNotDisturbRunner extends Task<InterruptModeInput> {
  /**
   * Value reported by getUnsetCode, fixed at -1 by the constructor.
   */
  private final int unsetCode;

  public DoNotDisturbRunner(ExecuteService executeService, Action action, Bundle taskVars, ActionBase<InterruptModeInput, ?, ?> actionBase) {
    super(executeService, action, taskVars, actionBase);
    this.unsetCode = -1;
  }

  @Override
  protected int getUnsetCode() {
    return this.unsetCode;
  }

  // Without access it asks for it and says so itself.
  @Override
  public boolean handlesMissingPermissions() {
    return true;
  }

  /**
   * Synchronous, so the ActionResult returned from execute is the final outcome.
   */
  @Override
  public boolean isAsync() {
    return false;
  }

  @Override
  public ActionResult execute(InterruptModeInput actionHelper) {
    Object result;
    // Unsupported devices fail early, and the logged message is prefixed with the action's name.
    if (!DndHelper.isSupported()) {
      String message = getAction().getName() + ": don't have needed OS features";
      Logger.error("ActionSpecs", message);
      result = new ErrorResult(message);
    }
    else {
      DndMode mode = actionHelper.getMode();
      if (mode != null) {
        // The enum's ordinal is what gets mapped, so reordering the DndMode constants changes
        // which interruption filter each mode selects.
        int dndModeToInterruptionFilter = InterruptionFilters.fromDndMode(mode.ordinal());
        Logger.debug("ActionSpecs", "cur mode: " + DndHelper.filterToString(DndHelper.getCurrentFilter(getService())) + " wanted: " + DndHelper.filterToString(dndModeToInterruptionFilter));
        // A false result is reported as missing notification listener access, and a notification
        // offering to grant it is shown to the user.
        if (!DndHelper.setFilter(getService(), dndModeToInterruptionFilter)) {
          getService().serviceActionHelper.requestPermissions("android.permission.NOTIFICATION_ACCESS");
          result = new ErrorResult("Notification listener not enabled?");
        }
        else {
          result = new ImportSuccess();
        }
      }
      else {
        // Reached when getMode returns null, in which case no filter is changed.
        result = new ErrorResult("Do Not Disturb: No mode selected");
      }
    }
    return (ActionResult) result;
  }
}
