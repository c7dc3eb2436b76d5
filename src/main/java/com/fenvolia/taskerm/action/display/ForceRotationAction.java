/*
 * Declares the force-rotation action, built on NotificationActionBase's setting flow: resolve
 * turns the chosen mode into a write of the system accelerometer_rotation setting with the value
 * inverted. Permissions depend on the alternative-method argument, and editing goes through
 * DrawOverlayPermissionEdit. createRunner builds a SetForceRotationAction that does not receive
 * the task variables.
 */
package com.fenvolia.taskerm.action.display;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.settings.Setting;
import com.fenvolia.taskerm.settings.SettingScope;
import com.fenvolia.taskerm.util.PermissionArgs;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.HasArgs;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class ForceRotationAction extends NotificationActionBase {
   private final int iconId;

   public DrawOverlayPermissionEdit createEdit(ActionEdit actionEdit) {
      Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
      return new DrawOverlayPermissionEdit(actionEdit, (NotificationActionBase)this);
   }

   public SetForceRotationAction createRunner(ExecuteService service, Action action, Bundle taskVars) {
      Intrinsics.checkParameterIsNotNull(service, "service");
      Intrinsics.checkParameterIsNotNull(action, "action");
      Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
      // taskVars is checked for null but not passed on.
      return new SetForceRotationAction(service, action, this);
   }

   public ForceRotationArgs createArgs() {
      // Mask 3 asks for defaults for both leading arguments; the nulls passed for them are
      // ignored.
      return new ForceRotationArgs(null, null, 3, null);
   }

   /**
    * With null args or an empty alternative method (TextUtils.isEmpty treats null as empty), it
    * returns every option from getAllOptions followed by the secure-settings permissions, joined
    * by ArraysKt.plus; with any alternative method set, it returns only getAlternativeOptions.
    */
   public String[] getOptions(Context context, ForceRotationArgs args) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      return android.text.TextUtils.isEmpty(args != null?args.getAlternativeMethod():null)?ArraysKt.plus(PermissionArgs.Companion.getAllOptions(), PermissionArgs.Companion.getSecureSettingsPermissions()):PermissionArgs.Companion.getAlternativeOptions();
   }

   @Override
   public Integer getActionCode() {
      return Integer.valueOf(this.iconId);
   }

   public Integer getSources(Resources res, int index, Action action) {
      Intrinsics.checkParameterIsNotNull(res, "res");
      return R.array.force_rotation_sources;
   }

   /**
    * Maps "0" to "1" and every other string to "0". The switch first matches hashCode 48, the hash
    * of "0", then equals confirms it; a string with the same hash but different text falls through
    * to default. Example: "1" and "2" both give "0".
    */
   private final String invertValue(String value) {
      switch(value.hashCode()) {
      case 48:
         if(value.equals("0")) {
            value = "1";
            return value;
         }
      default:
         value = "0";
         return value;
      }
   }

   @Override
   public Setting resolve(Context context, String value) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(value, "value");
      // Mode "0" writes accelerometer_rotation=1 and any other mode writes 0, so the stored value
      // is the inverse of the chosen mode.
      return new Setting(SettingScope.System, "accelerometer_rotation", this.invertValue(value), false, 0, 0, 48, null);
   }

   public ForceRotationAction() {
      super(new ActionSpec(318, R.string.an_force_rotation, 40, 4, "force_rotation", 0, R.string.pl_mode, "", 0, 1, 3, R.string.pl_alternative_method, "", 0, 0));
      this.iconId = 5126;
   }

   @Override
   public Object createDefaultInput() {
      return this.createArgs();
   }

   @Override
   public Integer getSources(Resources res, int index, HasArgs source) {
      return this.getSources(res, index, (Action)source);
   }

   @Override
   public String[] getRequiredPermissions(Context context, Object args) {
      return this.getOptions(context, (ForceRotationArgs)args);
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
