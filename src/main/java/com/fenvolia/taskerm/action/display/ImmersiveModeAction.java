/*
 * Declares the immersive-mode action, which writes the global policy_control setting. resolve
 * builds the value through buildPolicyValue, which uses resolveMode to turn the chosen mode into
 * "0" for off or into a concrete mode, and getModeName, which maps that mode to an immersive.*
 * name. Mode "4" reads policy_control synchronously, and concrete modes other than "0" are
 * remembered in PolicyStore for a later "4" to restore.
 */
package com.fenvolia.taskerm.action.display;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;
import com.fenvolia.taskerm.helper.devicesetting.SettingAction;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.settings.Setting;
import com.fenvolia.taskerm.settings.SettingScope;
import com.fenvolia.taskerm.settings.SettingValue;
import com.fenvolia.taskerm.settings.SettingsWriter;
import com.fenvolia.taskerm.settings.SettingException;
import com.fenvolia.taskerm.util.PermissionArgs;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgs;
import selvevio.yamus.autoplay.clone.R;

import io.reactivex.functions.Function;
import io.reactivex.Single;

import kotlin.jvm.internal.Intrinsics;

public final class ImmersiveModeAction extends SettingAction {
   private final int modeId = 5112;

   /**
    * Reads policy_control and lets ImmersiveEnabledCheck map it to a Boolean; the caller blocks on
    * the returned Single.
    */
   private final Single<Boolean> loadPolicyControl(Context context) {
      return SettingsWriter.get(context, new SettingValue(SettingScope.Global, "policy_control", false, 0, 0, 28, null)).map(ImmersiveEnabledCheck.INSTANCE);
   }

   // "4" toggles: turns immersive mode off when it is on, else restores the last saved mode
   private final String resolveMode(String mode, Context context) {
      // Any mode that is neither "4" nor "0" is saved before it is returned, including values that
      // getModeName later rejects.
      if (!Intrinsics.areEqual((Object)mode, (Object)"4")) {
         if (!Intrinsics.areEqual((Object)mode, (Object)"0")) {
            PolicyStore.save(context, mode);
         }
         return mode;
      }
      // blockingGet waits for the settings read on the calling thread and rethrows any error the
      // Single emits.
      Boolean isEnabled = (Boolean)this.loadPolicyControl(context).blockingGet();
      Intrinsics.checkExpressionValueIsNotNull(isEnabled, "isEnabled");
      if (isEnabled) {
         return "0";
      }
      String lastMode = PolicyStore.load(context);
      // With no saved mode, the toggle falls back to "3".
      return lastMode == null ? "3" : lastMode;
   }

   /**
    * The output is "null*" when the resolved mode is "0", else getModeName plus "=*". Example: "2"
    * gives "immersive.navigation=*", and "4" while immersive is enabled gives "null*". resolveMode
    * runs here and again inside getModeName, so a concrete mode is saved to PolicyStore twice and
    * a "4" reads policy_control twice.
    */
   private final String buildPolicyValue(String mode, Context context) {
      StringBuilder builder = new StringBuilder();
      boolean isOff = false;
      String resolved = this.resolveMode(mode, context);
      // The switch falls through: isOff is set only when the hash matches and the text equals "0",
      // and the default branch then builds the value in both cases.
      switch(resolved.hashCode()) {
      case 48:
         if(resolved.equals("0")) {
            isOff = true;
         }
      default:
         if(!isOff) {
            resolved = this.getModeName(mode, context) + '=';
         } else {
            resolved = "null";
         }

         return builder.append(resolved).append('*').toString();
      }
   }

   /**
    * Prefixes "immersive." to the name for the resolved mode: "0" and "3" give full, "1" gives
    * status and "2" gives navigation; anything else throws SettingException.
    */
   private final String getModeName(String mode, Context context) {
      StringBuilder builder = (new StringBuilder()).append("immersive.");
      String value = this.resolveMode(mode, context);
      switch(value.hashCode()) {
      case 48:
         if(value.equals("0")) {
            value = "full";
            return builder.append(value).toString();
         }
         break;
      case 49:
         if(value.equals("1")) {
            value = "status";
            return builder.append(value).toString();
         }
         break;
      case 50:
         if(value.equals("2")) {
            value = "navigation";
            return builder.append(value).toString();
         }
         break;
      case 51:
         if(value.equals("3")) {
            value = "full";
            return builder.append(value).toString();
         }
      }

      // rethrow's signature lets this throw statement end the method without declaring
      // SettingException.
      throw rethrow(new SettingException("Could not set immersive mode to " + mode));
   }

   public ScreenTimeoutExecute createRunner(ExecuteService service, Action action, Bundle taskVars) {
      Intrinsics.checkParameterIsNotNull(service, "service");
      Intrinsics.checkParameterIsNotNull(action, "action");
      Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
      return new ScreenTimeoutExecute(service, action, (NotificationActionBase)this);
   }

   public String[] getOptions(Context context, SettingInput args) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      return PermissionArgs.Companion.getSecureSettingsPermissions();
   }

   @Override
   public Setting resolve(Context context, String value) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(value, "value");
      return new Setting(SettingScope.Global, "policy_control", this.buildPolicyValue(value, context), false, 0, 0, 48, null);
   }

   @Override
   public Integer getActionCode() {
      return Integer.valueOf(this.modeId);
   }

   @Override
   public Integer getSources(Resources res, int index, HasArgs args) {
      Intrinsics.checkParameterIsNotNull(res, "res");
      return R.array.immersive_mode_sources;
   }

   public ImmersiveModeAction() {
      super(new ActionSpec(906, R.string.an_immersive_mode, 40, 4, "immersive_mode", 0, R.string.pl_mode, "", 0, 1));
   }

   @Override
   public Task createExecution(ExecuteService service, Action action, Bundle bundle) {
      return (Task)this.createRunner(service, action, bundle);
   }

   @Override
   public String[] getRequiredPermissions(Context context, Object args) {
      return this.getOptions(context, (SettingInput)args);
   }

   // Throws a checked exception without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast to T is erased at run time, so the original Throwable propagates
      // unchanged; the method never actually returns its RuntimeException type.
      throw (T) thrown;
   }
}
