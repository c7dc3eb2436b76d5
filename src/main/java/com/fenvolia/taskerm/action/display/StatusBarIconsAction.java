/*
 * Declares the status-bar-icons action on NotificationActionBase's setting flow: resolve maps the
 * argument straight to the secure icon_blacklist setting, createEdit builds StatusBarIconsEdit,
 * and createRunner builds a HideIconsExecute with the task variables. Required permissions are
 * always the secure-settings set, and the untyped overrides cast their parameters and forward to
 * the typed methods.
 */
package com.fenvolia.taskerm.action.display;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.settings.Setting;
import com.fenvolia.taskerm.settings.SettingScope;
import com.fenvolia.taskerm.util.PermissionArgs;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import kotlin.jvm.internal.Intrinsics;

public final class StatusBarIconsAction extends NotificationActionBase {
   private final int iconId;
   private final int labelId;

   public StatusBarIconsEdit createEdit(ActionEdit actionEdit) {
      Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
      return new StatusBarIconsEdit(actionEdit, (NotificationActionBase)this);
   }

   public HideIconsExecute createRunner(ExecuteService service, Action action, Bundle taskVars) {
      Intrinsics.checkParameterIsNotNull(service, "service");
      Intrinsics.checkParameterIsNotNull(action, "action");
      Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
      return new HideIconsExecute(service, action, (NotificationActionBase)this, taskVars);
   }

   public StatusBarIconsArgs createArgs() {
      // Mask 1 leaves iconsToHide null, as the no-arg StatusBarIconsArgs constructor does.
      return new StatusBarIconsArgs(null, 1, null);
   }

   /**
    * args may be null and is never read.
    */
   public String[] getOptions(Context context, StatusBarIconsArgs args) {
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
    * value is written verbatim, without validation or splitting, so the caller decides the format;
    * StatusBarIconsArgs.getIconsToHideForExecute supplies the literal "null" when no icons are
    * listed.
    */
   @Override
   public Setting resolve(Context context, String value) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(value, "value");
      return new Setting(SettingScope.Secure, "icon_blacklist", value, false, 0, 0, 48, null);
   }

   /**
    * Spec values go to the base class; the icon and label ids stay here for getActionCode and
    * getLabelId.
    */
   public StatusBarIconsAction() {
      super(new ActionSpec(907, R.string.an_status_bar_icons, 40, 4, "status_bar_icons", 1, R.string.pl_icons_to_hide, "t:1:?", 0, 1));
      this.iconId = 5126;
      this.labelId = 23;
   }

   @Override
   public Object createDefaultInput() {
      return this.createArgs();
   }

   /**
    * The cast throws ClassCastException for anything but StatusBarIconsArgs or null; null still
    * reaches getOptions, which tolerates it.
    */
   @Override
   public String[] getRequiredPermissions(Context context, Object args) {
      return this.getOptions(context, (StatusBarIconsArgs)args);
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
