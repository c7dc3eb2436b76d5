/*
 * Defines the dark-mode toggle action. The constructor gives the base class a spec and the
 * DarkModeToggle singleton as the toggle function. Permissions come from getOptions, which returns
 * the secure-settings set whatever the input. The edit-changed hook is a stateless singleton that
 * shows a warning dialog.
 */
package com.fenvolia.taskerm.action.display;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.ActionBaseToggle;
import com.fenvolia.taskerm.action.ToggleInput;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.util.PermissionArgs;

import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DarkModeAction extends ActionBaseToggle {
   private final int iconId;

   public DarkModeAction() {
      super(361, 40, R.string.an_dark_mode, "dark_mode", (Function1)DarkModeToggle.INSTANCE);
      this.iconId = 5206;
   }

   @Override
   public String[] getRequiredPermissions(Context context, ToggleInput args) {
      return this.getOptions(context, args);
   }

   @Override
   public Integer getActionCode() {
      return Integer.valueOf(this.iconId);
   }

   /**
    * Ignores both arguments, so the required permissions never depend on the toggle state being
    * edited.
    */
   public String[] getOptions(Context context, ToggleInput args) {
      return PermissionArgs.Companion.getSecureSettingsPermissions();
   }

   // Warns on edit that dark mode may not work on every device
   @Override
   public Function1<ActionEdit, Unit> getOnEditChanged() {
      return (Function1)DarkModeAction.DarkModeWarning.INSTANCE;
   }

   @Override
   public Integer getLabelId() {
      return 26;
   }

   /**
    * A single shared instance is created in the static initializer; it holds no state, so one
    * object serves every edit screen.
    */
   static final class DarkModeWarning
      extends Lambda
      implements Function1 {
      public static final DarkModeAction.DarkModeWarning INSTANCE;

      static {
         DarkModeAction.DarkModeWarning instance = new DarkModeAction.DarkModeWarning();
         INSTANCE = instance;
      }

      DarkModeWarning() {
         super(1);
      }

      /**
       * The ActionEdit doubles as the dialog's Activity; the cast throws ClassCastException if it
       * is not one.
       */
      public final void showWarning(ActionEdit it) {
         Intrinsics.checkParameterIsNotNull(it, "it");
         DialogsKt.showWarningDialog((Activity)it, R.string.dc_dark_mode_may_not_work);
      }

      /**
       * This is the Function1 entry point: it casts the raw argument and returns Unit.INSTANCE, as
       * a Unit-returning Kotlin lambda must.
       */
      @Override
      public Object invoke(Object it) {
         this.showWarning((ActionEdit)it);
         return Unit.INSTANCE;
      }
   }
}
