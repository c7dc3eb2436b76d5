/*
 * Declares the display-density action and wires its parts: createEdit builds the
 * DisplayDensityEdit helper, createRunner builds a SetDisplayDensityAction that also gets the task
 * variables, and createArgs supplies default arguments. The untyped framework overrides at the
 * bottom cast their parameters and forward to these typed methods, so a mismatched argument type
 * surfaces as a ClassCastException. Required permissions are always the secure-settings set.
 */
package com.fenvolia.taskerm.action.display;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.PermissionArgs;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.HasArgs;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import kotlin.jvm.internal.Intrinsics;

public final class DisplayDensityAction extends ActionBase {
   private final int iconId;
   private final int labelId;

   public DisplayDensityEdit createEdit(ActionEdit actionEdit) {
      Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
      return new DisplayDensityEdit(actionEdit, (ActionBase)this);
   }

   public SetDisplayDensityAction createRunner(ExecuteService service, Action action, Bundle taskVars) {
      Intrinsics.checkParameterIsNotNull(service, "service");
      Intrinsics.checkParameterIsNotNull(action, "action");
      Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
      return new SetDisplayDensityAction(service, action, taskVars, (ActionBase)this);
   }

   /**
    * Mask 3 has bits 0 and 1 set, so both leading constructor arguments take their defaults; the
    * nulls passed for them are ignored.
    */
   public DisplayDensityArgs createArgs() {
      return new DisplayDensityArgs(null, null, 3, null);
   }

   /**
    * args may be null and is not read; the result depends on nothing but PermissionArgs.
    */
   public String[] getOptions(Context context, DisplayDensityArgs args) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      return PermissionArgs.Companion.getSecureSettingsPermissions();
   }

   @Override
   public Integer getActionCode() {
      return Integer.valueOf(this.iconId);
   }

   @Override
   public Integer getLabelId() {
      return Integer.valueOf(this.labelId);
   }

   /**
    * Returns the same array for every argument index and every action.
    */
   public Integer getSources(Resources res, int index, Action action) {
      Intrinsics.checkParameterIsNotNull(res, "res");
      return R.array.display_density_sources;
   }

   /**
    * The spec's values go straight to ActionBase; the icon and label ids are kept here because
    * getActionCode and getLabelId read them.
    */
   public DisplayDensityAction() {
      super(new ActionSpec(316, R.string.an_display_density, 40, 4, "display_density", 0, R.string.pl_size, "", 0, 1, 1, R.string.pl_manual, "t:1:?", 0, 1));
      this.iconId = 5126;
      this.labelId = 24;
   }

   @Override
   public Object createDefaultInput() {
      return this.createArgs();
   }

   /**
    * Bridges from the framework's HasArgs type; the cast assumes the source is an Action.
    */
   @Override
   public Integer getSources(Resources res, int index, HasArgs source) {
      return this.getSources(res, index, (Action)source);
   }

   @Override
   public String[] getRequiredPermissions(Context context, Object args) {
      return this.getOptions(context, (DisplayDensityArgs)args);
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
