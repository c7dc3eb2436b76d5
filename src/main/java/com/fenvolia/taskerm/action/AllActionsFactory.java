/*
 * Creates one instance of every action class and wraps them in a single AllActions value. invoke
 * is the only work done; it takes no input and holds no state. The action classes come from
 * several packages, including helper.devicesetting as well as the action subpackages, and each is
 * built with its no-argument constructor.
 */
package com.fenvolia.taskerm.action;

import com.fenvolia.taskerm.action.audio.AppInfoAction;
import com.fenvolia.taskerm.action.audio.InterruptModeAction;
import com.fenvolia.taskerm.action.audio.NotificationChannelInfoAction;
import com.fenvolia.taskerm.action.display.DarkModeAction;
import com.fenvolia.taskerm.action.display.DisplayDensityAction;
import com.fenvolia.taskerm.action.display.ForceRotationAction;
import com.fenvolia.taskerm.action.display.ImmersiveModeAction;
import com.fenvolia.taskerm.action.display.PokeDisplayAction;
import com.fenvolia.taskerm.action.display.StatusBarIconsAction;
import com.fenvolia.taskerm.action.display.TurnOffDisplayAction;
import com.fenvolia.taskerm.action.e.DataBackupAction;
import com.fenvolia.taskerm.action.e.FunctionAction;
import com.fenvolia.taskerm.action.googledrive.GoogleDriveDownloadAction;
import com.fenvolia.taskerm.action.googledrive.GoogleDriveListAction;
import com.fenvolia.taskerm.action.googledrive.GoogleDriveSignInAction;
import com.fenvolia.taskerm.action.googledrive.GoogleDriveTrashAction;
import com.fenvolia.taskerm.action.googledrive.GoogleDriveUploadFileAction;
import com.fenvolia.taskerm.action.input.AuthenticationDialogAction;
import com.fenvolia.taskerm.action.input.DialogInputAction;
import com.fenvolia.taskerm.action.input.GetVoiceAction;
import com.fenvolia.taskerm.action.input.InputMethodSelectAction;
import com.fenvolia.taskerm.action.input.KeyboardAction;
import com.fenvolia.taskerm.action.input.NavigationBarAction;
import com.fenvolia.taskerm.action.launch.CameraAction;
import com.fenvolia.taskerm.action.launch.LoadLastAppAction;
import com.fenvolia.taskerm.action.location.GetCurrentLocation;
import com.fenvolia.taskerm.action.location.PickLocation;
import com.fenvolia.taskerm.action.net.AirplaneRadiosAction;
import com.fenvolia.taskerm.action.net.BluetoothConnectionAction;
import com.fenvolia.taskerm.action.net.BluetoothInfoAction;
import com.fenvolia.taskerm.action.net.HttpAuthAction;
import com.fenvolia.taskerm.action.net.HttpRequestAction;
import com.fenvolia.taskerm.action.net.MobileDataDirectAction;
import com.fenvolia.taskerm.action.net.NfcStatusAction;
import com.fenvolia.taskerm.action.net.NfcTagAction;
import com.fenvolia.taskerm.action.net.PingAction;
import com.fenvolia.taskerm.action.net.SetMobileNetworkTypeAction;
import com.fenvolia.taskerm.action.notification.NotificationSettingsAction;
import com.fenvolia.taskerm.action.speech.SayWavenetAction;
import com.fenvolia.taskerm.action.system.AdbWifiAction;
import com.fenvolia.taskerm.action.system.AskPermissionsAction;
import com.fenvolia.taskerm.action.system.QueryNextAlarmAction;
import com.fenvolia.taskerm.action.system.SetAssistantAction;
import com.fenvolia.taskerm.action.system.ShortcutAction;
import com.fenvolia.taskerm.helper.devicesetting.LocationModeAction;
import com.fenvolia.taskerm.helper.devicesetting.NotificationPulseAction;
import com.fenvolia.taskerm.helper.devicesetting.PowerModeAction;
import com.fenvolia.taskerm.helper.devicesetting.RingerModeAction;
import com.fenvolia.taskerm.helper.devicesetting.SmsAppAction;
import com.fenvolia.taskerm.helper.devicesetting.StayOnAction;
import com.fenvolia.taskerm.helper.devicesetting.TorchAction;

import kotlin.jvm.functions.Function0;

/**
 * Builds the registry of every action class, for ActionRegistry's lazy allActions. A new action
 * class is added here.
 */
public final class AllActionsFactory implements Function0<AllActions> {
    /**
     * Single shared instance passed to the lazy initializer; the private constructor keeps it the
     * only one.
     */
    public static final AllActionsFactory INSTANCE = new AllActionsFactory();

    private AllActionsFactory() {
    }

    /**
     * Creates fresh action objects on every call, so any caching is up to the caller of invoke.
     */
    @Override
    public AllActions invoke() {
        // The argument order is the order the actions are handed to AllActions; an action class
        // left out of this call is not part of the result.
        return new AllActions(
                new AppInfoAction(),
                new InterruptModeAction(),
                new NotificationChannelInfoAction(),
                new DarkModeAction(),
                new DisplayDensityAction(),
                new ForceRotationAction(),
                new ImmersiveModeAction(),
                new PokeDisplayAction(),
                new StatusBarIconsAction(),
                new TurnOffDisplayAction(),
                new DataBackupAction(),
                new FunctionAction(),
                new GoogleDriveDownloadAction(),
                new GoogleDriveListAction(),
                new GoogleDriveSignInAction(),
                new GoogleDriveTrashAction(),
                new GoogleDriveUploadFileAction(),
                new AuthenticationDialogAction(),
                new DialogInputAction(),
                new GetVoiceAction(),
                new InputMethodSelectAction(),
                new KeyboardAction(),
                new NavigationBarAction(),
                new CameraAction(),
                new LoadLastAppAction(),
                new GetCurrentLocation(),
                new PickLocation(),
                new AirplaneRadiosAction(),
                new BluetoothConnectionAction(),
                new BluetoothInfoAction(),
                new HttpAuthAction(),
                new HttpRequestAction(),
                new MobileDataDirectAction(),
                new NfcStatusAction(),
                new NfcTagAction(),
                new PingAction(),
                new SetMobileNetworkTypeAction(),
                new NotificationSettingsAction(),
                new SayWavenetAction(),
                new AdbWifiAction(),
                new AskPermissionsAction(),
                new QueryNextAlarmAction(),
                new SetAssistantAction(),
                new ShortcutAction(),
                new LocationModeAction(),
                new NotificationPulseAction(),
                new PowerModeAction(),
                new RingerModeAction(),
                new SmsAppAction(),
                new StayOnAction(),
                new TorchAction());
    }
}
