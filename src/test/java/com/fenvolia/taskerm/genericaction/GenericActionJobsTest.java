/*
 * Runs generic-action jobs end to end under Robolectric. Each job is started from a plain activity
 * or a task and shows its screens in an ActivityGenericAction host. The test plays the other side:
 * it presses dialog buttons, feeds activity results back through the host's shadow, then reads the
 * job's Single with blockingGet. The last test checks that AppSelect's list changes after the
 * package-replaced broadcast starts ServiceGenericAction, not when a package is merely installed.
 */
package com.fenvolia.taskerm.genericaction;

import static com.fenvolia.taskerm.util.GenRobot.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.companion.CompanionDeviceManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.Result;

import io.reactivex.Single;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.AppSelect;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.Storage;
import selvevio.yamus.autoplay.clone.Task;

@RunWith(RobolectricTestRunner.class)
public class GenericActionJobsTest {

    @Test
    public void deviceAssociationKeepsTheDeviceThePickerGave() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The job runs while the test answers its screens; the value is only read at the end.
        Single<ActionResult> result = new GenericActionActivityRequestDeviceAssociation().run(caller);
        ActivityGenericAction host = host();
        // The first dialog must mention this device's name.
        assertTrue(message(awaitDialog()).contains(DeviceInfo.getDeviceName(app())));
        press(DialogInterface.BUTTON_POSITIVE);
        CompanionDeviceManager companions = app().getSystemService(CompanionDeviceManager.class);
        // The association request is sent asynchronously, so the shadow is polled until it holds
        // the callback.
        waitFor("the association request", () -> shadowOf(companions).getLastAssociationCallback() != null);
        Intent pickerScreen = new Intent("android.companion.PICK_DEVICE");
        // Plays the system side: the callback receives an IntentSender for a picker screen, which
        // the job must launch for a result.
        shadowOf(companions).getLastAssociationCallback().onDeviceFound(PendingIntent.getActivity(app(), 0, pickerScreen, PendingIntent.FLAG_IMMUTABLE).getIntentSender());
        IntentForResult picker = awaitStarted("android.companion.PICK_DEVICE");
        BluetoothDevice device = app().getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        // Returns the chosen device in EXTRA_DEVICE, as the picker would.
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(CompanionDeviceManager.EXTRA_DEVICE, device));
        assertEquals(app().getString(R.string.dc_associated_device), message(awaitDialog()));
        // Any progress dialog shown while waiting must be closed once the confirmation appears.
        for (Object shown : ShadowDialog.getShownDialogs())
            if (shown instanceof ProgressDialog) assertFalse(((ProgressDialog) shown).isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(device, ((Result<?, ?>) result.blockingGet()).getValue());
        // The device is also saved in preferences under "associatedDevice" as its string form.
        assertEquals(String.valueOf(device), Storage.getPrefs(app()).getString("associatedDevice", null));
    }

    @Test
    public void thePickedAppsPackageComesBack() {
        Single<ActionResult> result = DialogsKt.pickApp(Robolectric.buildActivity(Activity.class).setup().get());
        ActivityGenericAction host = host();
        IntentForResult started = awaitStarted(AppSelect.class.getName());
        AppSelect apps = open(started, AppSelect.class);
        ListView list = apps.findViewById(R.id.list);
        // Clicks the row whose item equals this app's name.
        for (int i = 0; i < list.getCount(); i++)
            if (DeviceInfo.getAppName(app()).equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        // Robolectric does not deliver the result itself, so AppSelect's result code and intent
        // are handed to the host by hand.
        shadowOf(host).receiveResult(started.intent, shadowOf(apps).getResultCode(), shadowOf(apps).getResultIntent());
        assertEquals(app().getPackageName(), ((Result<?, ?>) result.blockingGet()).getValue());
    }

    @Test
    public void keyboardSelectorIsShownFromATask() {
        shadowOf(app()).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        ActivityGenericAction[] host = new ActivityGenericAction[1];
        // The callback saves the host so the intent it was started with can be examined after the
        // task runs.
        Task task = runTask(() -> host[0] = host(), new Action(804));
        // A runner built from the host's intent must resolve to the keyboard-selector action,
        // showing which job the task started.
        assertTrue(new GenericActionRunner(host[0], host[0].getIntent()).getAction() instanceof GenericActionActivityShowKeyboardSelector);
        assertTrue(host[0].isFinishing());
        assertEquals(Action.ActionStatus.Done, task.getAction(0).getStatus());
    }

    private static int appsListed() {
        // Builds a fresh AppSelect on each call and counts the rows in its list.
        AppSelect apps = Robolectric.buildActivity(AppSelect.class, AppSelect.createIntent(false, true, false, false, true, false, null, null)).setup().get();
        return ((ListView) apps.findViewById(R.id.list)).getAdapter().getCount();
    }

    @Test
    public void aPackageChangeRereadsTheInstalledApps() {
        int before = appsListed();
        PackageInfo added = new PackageInfo();
        added.packageName = "org.example.added";
        shadowOf(app().getPackageManager()).installPackage(added);
        // Installing alone leaves the count unchanged, so the list is not reread by itself.
        assertEquals(before, appsListed());

        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        idle();
        // Robolectric only records started services, so the service is built from the recorded
        // intent and given one start command.
        ServiceController<ServiceGenericAction> service = Robolectric.buildService(ServiceGenericAction.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        // The service stopping itself marks the reread as finished.
        waitFor("the reinit", () -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // The new package now appears: exactly one more row.
        assertEquals(before + 1, appsListed());
    }
}
