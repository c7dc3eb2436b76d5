/*
 * Edit-screen helper for the display-density action that hooks argument 1. Whenever that value
 * changes, it shows an OK dialog over the ActionEdit activity and subscribes to the result through
 * RxHelper, passing the outcome to WarningDialogResult.
 */
package com.fenvolia.taskerm.action.display;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.rx.RxHelper;

import java.util.Map;

import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.R;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DisplayDensityEdit extends ConfigurableActionHelper<DisplayDensityArgs> {
   public DisplayDensityEdit(ActionEdit actionEdit, ActionBase<DisplayDensityArgs, ?, ?> actionBase) {
      super(actionEdit, actionBase);
   }

   // Warns before the display size is set manually (argument 1)
   @Override
   public Map<Integer, Function1<String, Unit>> createArgCallbacks() {
      // DisplaySizeWarning is an inner class, so each call builds a fresh callback tied to this
      // helper's ActionEdit.
      return MapsKt.mapOf(new Pair(Integer.valueOf(1), new DisplaySizeWarning()));
   }

   final class DisplaySizeWarning extends Lambda implements Function1 {
      @Override
      public Object invoke(Object value) {
         this.showWarning((String)value);
         return Unit.INSTANCE;
      }

      /**
       * The new value is not inspected; any change to argument 1 raises the same dialog, and
       * RxHelper gets the ActionEdit as the subscription's Context.
       */
      public final void showWarning(String value) {
         RxHelper.subscribe(DialogsKt.showOkDialogById((Activity)DisplayDensityEdit.this.getActionEdit(), R.string.warning_dialog_title, R.string.dc_warn_manual_display_size), (Context)DisplayDensityEdit.this.getActionEdit(), (Function1)WarningDialogResult.INSTANCE);
      }

      DisplaySizeWarning() {
         super(1);
      }
   }
}
