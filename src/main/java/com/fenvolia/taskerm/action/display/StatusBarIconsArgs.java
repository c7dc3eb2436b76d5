/*
 * Holds the single, mutable icon-list argument for the status-bar-icons action, exposed as input
 * field 0.
 */
package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;
import com.fenvolia.taskerm.inputoutput.InputField;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StatusBarIconsArgs extends SettingInput {
   private String iconsToHide;

   public static void iconsToHide$annotations() {
   }

   @InputField(index = 0)
   public final String getIconsToHide() {
      return this.iconsToHide;
   }

   /**
    * Null or empty gives the literal string "null"; any other text, for example "battery", is
    * returned unchanged.
    */
   public final String getIconsToHideForExecute() {
      String iconsToHide = this.iconsToHide;
      if (iconsToHide != null && iconsToHide.length() != 0) {
         return iconsToHide;
      } else {
         return "null";
      }
   }

   public final void setIconsToHide(String iconsToHide) {
      this.iconsToHide = iconsToHide;
   }

   public StatusBarIconsArgs(String iconsToHide) {
      this.iconsToHide = iconsToHide;
   }

   /**
    * When bit 0 of mask is set, the argument defaults to null, whatever was passed.
    */
   public StatusBarIconsArgs(String iconsToHide, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? null : iconsToHide);
   }

   /**
    * Passes mask 1, so the list starts as null.
    */
   public StatusBarIconsArgs() {
      this(null, 1, null);
   }
}
