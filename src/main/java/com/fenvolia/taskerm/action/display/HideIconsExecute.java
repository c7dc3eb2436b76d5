/*
 * Applies the status-bar icon hiding setting. execute hands the icon list from StatusBarIconsArgs
 * to the inherited setWithBlock, together with IconSettingSetter, which writes each icon through
 * setStringSetting and returns its integer result.
 */
package com.fenvolia.taskerm.action.display;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.helper.devicesetting.BaseSettingAction;
import com.fenvolia.taskerm.util.ActionResult;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HideIconsExecute extends BaseSettingAction<StatusBarIconsArgs> {
    public HideIconsExecute(ExecuteService executeService, Action action, NotificationActionBase<StatusBarIconsArgs> notificationActionBase, Bundle bundle) {
        super(executeService, action, notificationActionBase, bundle);
    }

    @Override
    public ActionResult execute(StatusBarIconsArgs statusBarIconsArgs) {
        // The values written here come from getIconsToHideForExecute, not from the getIconsToHide
        // list that the editor preselects.
        return setWithBlock(statusBarIconsArgs.getIconsToHideForExecute(), new IconSettingSetter());
    }

    final class IconSettingSetter extends Lambda implements Function1 {
        IconSettingSetter() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            // Kotlin passes the element untyped, so it is cast to String here, and the int result
            // is boxed to meet the Function1 contract.
            return Integer.valueOf(setIcon((String) obj));
        }

        public final int setIcon(String it) {
            return HideIconsExecute.this.setStringSetting(it, true, false);
        }
    }
}
