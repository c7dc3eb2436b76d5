/*
 * Exercises the edit parts that registered actions supply inside ActionEdit. One test opens the
 * editor for every action in ActionRegistry. The others add a single action to a new task and
 * drive its picker, warning dialog or permission request, then check the text left in an argument
 * field. Pickers that need a permission run in ActivityGenericAction, which the test starts itself
 * once awaitStarted sees it requested.
 */
package com.fenvolia.taskerm.helper.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.AeSteps.*;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PermissionInfo;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.action.ActionRegistry;
import com.fenvolia.taskerm.action.system.AskPermissionsAction;
import com.fenvolia.taskerm.genericaction.ActivityGenericAction;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.ResourceUtils;

/** The edit parts of the registered actions (createEditHelper): each opens; pickers, warnings, permissions. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurableActionHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void everyRegisteredActionOpensInTheEditorWithItsEditPart() {
        for (ActionBase<?, ?, ?> base : ActionRegistry.getAllActions().getAllActions()) {
            // The action is packed at index 0 into a bundle under "aci", with "actionindex" 0 and
            // "noa" 1.
            Intent intent = new Intent(app, ActionEdit.class).putExtra("aci", new Action(base.getCode()).pack(0).toBundle())
                    .putExtra("actionindex", 0).putExtra("noa", 1);
            ActionEdit editor = Robolectric.buildActivity(ActionEdit.class, intent).setup().get();
            ShadowLooper.idleMainLooper();
            assertNotNull("edit part of " + base.getCode(), editor.helper.getHelper());
            // The helper's configurable must be the very class that was registered, not just some
            // action.
            assertEquals(base.getClass(), editor.helper.getHelper().getConfigurable().getClass());
        }
    }

    @Test
    public void askPermissionsPicksFromTheKnownPermissions() {
        // The code is looked up from the registry rather than written in; if several
        // AskPermissionsAction instances are registered, the last one wins.
        int code = -1;
        for (ActionBase<?, ?, ?> base : ActionRegistry.getAllActions().getAllActions())
            if (base instanceof AskPermissionsAction)
                code = base.getCode();
        ActionEdit editor = addAction(openTaskEditor(-1), code);
        editor.argPickButtons[0].performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first listed permission; only the "android.permission." prefix is asserted, so
        // the list's order does not matter.
        picker.getListView().performItemClick(null, 0, 0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.argEdits[0].getText().toString().startsWith("android.permission."));
    }

    @Test
    public void displayDensityWarnsWhenTheSizeIsTyped() {
        ActionEdit editor = addAction(openTaskEditor(-1), 316);
        // The field is focused before the text is set, matching typed input, and the warning must
        // equal dc_warn_manual_display_size exactly.
        editor.argEdits[1].requestFocus();
        editor.argEdits[1].setText("400");
        ShadowLooper.idleMainLooper();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ResourceUtils.getString(app, R.string.dc_warn_manual_display_size), String.valueOf(shadowOf(warning).getMessage()));
    }

    @Test
    public void bluetoothDevicePickerAsksForThePermissionFirst() throws Exception {
        // Declaring BLUETOOTH_CONNECT dangerous makes it a runtime permission that must be
        // requested. An enabled adapter with one bonded device named "Headset" gives the picker a
        // single row.
        PermissionInfo connect = new PermissionInfo();
        connect.name = Manifest.permission.BLUETOOTH_CONNECT;
        connect.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(app.getPackageManager()).addPermissionInfo(connect);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(headset).setName("Headset");
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));

        ActionEdit editor = addAction(openTaskEditor(-1), 358);
        editor.spinners[1].setSelection(1);
        clearStarted();
        editor.argPickButtons[2].performClick();
        Activity host = start(awaitStarted(ActivityGenericAction.class.getName()), ActivityGenericAction.class);
        waitFor(() -> shadowOf(host).getLastRequestedPermission() != null);
        PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Grants the permission, then reports result 0 (PERMISSION_GRANTED) so the host goes on to
        // show the device list.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        clickRow(ShadowDialog.getLatestDialog(), "Headset");
        waitFor(() -> editor.argEdits[2].length() > 0);
        // The device's name, not its address, ends up in the argument.
        assertEquals("Headset", editor.argEdits[2].getText().toString());
    }
}
