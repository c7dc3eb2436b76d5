/*
 * Checkbox editor for a notification-style action that makes sure the app may draw over other apps
 * whenever a box is ticked. onCheckboxChanged moves the work to a background thread because
 * RequestPermissionLoop blocks on a dialog and on the permission activity. After each request the
 * loop checks the permission again. It ends once the permission is granted, or when the user
 * answers no; in that case PermissionAnswerHandler shows a message and unticks the same checkbox.
 */
package com.fenvolia.taskerm.action.display;

import selvevio.yamus.autoplay.clone.Storage;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.action.notification.NotificationHelperEdit;
import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestDrawOverlayPermissions;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.PermissionArgs;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DrawOverlayPermissionEdit extends NotificationHelperEdit<OverlayInput> {
    public DrawOverlayPermissionEdit(ActionEdit actionEdit, NotificationActionBase<OverlayInput> notificationActionBase) {
        super(actionEdit, notificationActionBase);
    }

    @Override
    public boolean onCheckboxChanged(int index, boolean checked) {
        // Returns true at once, so the box stays ticked until the background loop decides to
        // untick it.
        RxHelper.runInBackground(new RequestPermissionLoop(index, checked));
        return true;
    }

    // Keeps asking for the draw-over-apps permission until it is granted or the user declines
    final class RequestPermissionLoop extends Lambda implements Function0 {
        private final int index;
        private final boolean checked;

        final class PermissionAnswerHandler extends Lambda implements Function1 {
            PermissionAnswerHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                // Bridges the untyped Function1 call to handle and boxes its boolean result.
                return handle(((Boolean) obj).booleanValue()) ? Boolean.valueOf(true) : Boolean.valueOf(false);
            }

            public final boolean handle(boolean granted) {
                if (!granted) {
                    Storage.showMessage(DrawOverlayPermissionEdit.this.getActionEdit(), "Need overlay permission");
                    // Reverts the checkbox the user just ticked, using the index captured by the
                    // enclosing loop.
                    DrawOverlayPermissionEdit.this.getActionEdit().updateCheckState(index, false);
                    return false;
                }
                return true;
            }
        }

        RequestPermissionLoop(int index, boolean checked) {
            super(0);
            this.index = index;
            this.checked = checked;
        }

        @Override
        public Object invoke() {
            requestUntilGranted();
            return Unit.INSTANCE;
        }

        public final void requestUntilGranted() {
            PermissionAnswerHandler answerHandler = new PermissionAnswerHandler();
            // Unticking needs no permission, so nothing is asked.
            if (!checked) {
                return;
            }
            // Checked again after every request round, because the user may leave the settings
            // screen without granting.
            while (!PermissionArgs.drawOverlay(DrawOverlayPermissionEdit.this.getActionEdit()).isGranted()) {
                if (!answerHandler.handle(((DialogResult) DialogsKt.showYesNoDialog(DrawOverlayPermissionEdit.this.getActionEdit(), R.string.dt_missing_permissions, R.string.dc_need_draw_over_apps_permission).blockingGet()).isPositive())) {
                    return;
                }
                // blockingGet waits for the request activity to finish before the loop checks the
                // permission again.
                new GenericActionActivityRequestDrawOverlayPermissions().run(DrawOverlayPermissionEdit.this.getActionEdit()).blockingGet();
            }
        }
    }
}
