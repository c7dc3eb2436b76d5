/*
 * Declares the turn-off-display action: createEdit builds a WriteSettingsPermissionEdit,
 * createRunner builds a LockScreenExecute with the task variables, and createArgs supplies
 * defaults. The lock argument, checked by getOptions, decides which permissions are required, and
 * the untyped framework overrides cast their parameters and forward to the typed methods.
 */
package com.fenvolia.taskerm.action.display;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.PermissionArgs;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import kotlin.jvm.internal.Intrinsics;

public final class TurnOffDisplayAction extends ActionBase {
   private final int iconId;

   public WriteSettingsPermissionEdit createEdit(ActionEdit actionEdit) {
      Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
      return new WriteSettingsPermissionEdit(actionEdit, (ActionBase)this);
   }

   public LockScreenExecute createRunner(ExecuteService service, Action action, Bundle taskVars) {
      Intrinsics.checkParameterIsNotNull(service, "service");
      Intrinsics.checkParameterIsNotNull(action, "action");
      Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
      return new LockScreenExecute(service, action, taskVars, (ActionBase)this);
   }

   @Override
   public Integer getActionCode() {
      return Integer.valueOf(this.iconId);
   }

   public TurnOffDisplayArgs createArgs() {
      // Mask 3 defaults both leading arguments; the nulls passed for them are ignored.
      return new TurnOffDisplayArgs(null, null, 3, null);
   }

   /**
    * When lock is exactly true, it returns null if PermissionArgs.checkPermission reports the
    * permission granted, else getOffOptions. A false or null lock, or null args, falls back to
    * ActionBase's own getRequiredPermissions.
    */
   public String[] getOptions(Context context, TurnOffDisplayArgs args) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      // The super call matters: this class's getRequiredPermissions forwards to getOptions, so an
      // unqualified call would recurse without end.
      return Intrinsics.areEqual(args != null?args.getLock():null, Boolean.valueOf(true))?(PermissionArgs.Companion.checkPermission(context).isGranted()?null:PermissionArgs.Companion.getOffOptions()):super.getRequiredPermissions(context, args);
   }

   public TurnOffDisplayAction() {
      // Spec values go to ActionBase; only the icon id is kept locally.
      super(new ActionSpec(248, R.string.an_accessibility_lock_screen, 40, 4, "turn_off_display", 3, R.string.pl_dim, "", 0, 1, 3, R.string.an_lock, "", 0, 1));
      this.iconId = 5167;
   }

   @Override
   public Object createDefaultInput() {
      return this.createArgs();
   }

   @Override
   public String[] getRequiredPermissions(Context context, Object args) {
      return this.getOptions(context, (TurnOffDisplayArgs)args);
   }

   @Override
   public ActionEditResult createEditHelper(HasArgsEdit edit) {
      return (ActionEditResult)this.createEdit((ActionEdit)edit);
   }

   @Override
   public Task createExecution(ExecuteService service, Action action, Bundle taskVars) {
      return (Task)this.createRunner(service, action, taskVars);
   }
}
