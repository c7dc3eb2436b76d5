/*
 * Declares the poke-display action: createEdit builds a TimeUnitMsEdit, createRunner builds a
 * TurnOnScreenExecute that receives the task variables, and createArgs supplies the default input.
 * The untyped createDefaultInput, createEditHelper and createExecution overrides forward to these
 * typed methods with casts. It overrides neither getRequiredPermissions nor getLabelId, so
 * ActionBase decides both.
 */
package com.fenvolia.taskerm.action.display;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import kotlin.jvm.internal.Intrinsics;

public final class PokeDisplayAction extends ActionBase {
   private final int iconId;

   public TimeUnitMsEdit createEdit(ActionEdit actionEdit) {
      Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
      return new TimeUnitMsEdit(actionEdit, (ActionBase)this);
   }

   public TurnOnScreenExecute createRunner(ExecuteService service, Action action, Bundle taskVars) {
      Intrinsics.checkParameterIsNotNull(service, "service");
      Intrinsics.checkParameterIsNotNull(action, "action");
      Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
      return new TurnOnScreenExecute(service, action, taskVars, (ActionBase)this);
   }

   public PokeDisplayArgs createArgs() {
      // Mask 1 defaults the single leading argument; the null passed for it is ignored.
      return new PokeDisplayArgs(null, 1, null);
   }

   @Override
   public Integer getActionCode() {
      return Integer.valueOf(this.iconId);
   }

   public PokeDisplayAction() {
      // The spec is forwarded unchanged; only the icon id is kept locally, for getActionCode.
      super(new ActionSpec(806, R.string.an_poke_display, 40, 0, "poke_display", 0, R.string.pl_time_block_screen_ms, "100:999:500", 0, 1));
      this.iconId = 5147;
   }

   @Override
   public Object createDefaultInput() {
      return this.createArgs();
   }

   /**
    * The cast throws ClassCastException if the framework passes an edit that is not an ActionEdit.
    */
   @Override
   public ActionEditResult createEditHelper(HasArgsEdit edit) {
      return (ActionEditResult)this.createEdit((ActionEdit)edit);
   }

   @Override
   public Task createExecution(ExecuteService service, Action action, Bundle taskVars) {
      return (Task)this.createRunner(service, action, taskVars);
   }
}
