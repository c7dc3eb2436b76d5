package com.fenvolia.taskerm.action.system;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.adb.ADB;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.settings.Setting;
import com.fenvolia.taskerm.settings.SettingScope;
import com.fenvolia.taskerm.settings.SettingsWriter;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ResultFactory;

import java.io.IOException;

/**
 * Runs the shell command through the ADB daemon (ADB over Wi-Fi) and gives its output. With
 * toggle debugging, wireless debugging is switched on first and off again afterwards.
 */
public final class AdbWifiRunner extends Task<AdbWifiInput> {
    private static final String ADB_WIFI_ENABLED = "adb_wifi_enabled";

    public AdbWifiRunner(ExecuteService service, Action action, Bundle taskVars, ActionBase<AdbWifiInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public ActionResult execute(AdbWifiInput input) {
        String command = input.getCommand();
        if (command == null) {
            return new ErrorResult("No command to run");
        }
        boolean toggle = Boolean.TRUE.equals(input.getToggleDebugging());
        if (toggle) {
            setWirelessDebugging(true);
        }
        String host = input.getHostNotNull();
        int port = input.getPortNotNull(getService());
        Integer timeout = input.getTimeout();
        try {
            String output = new ADB(host, port).runShellCommand(command, (timeout != null ? timeout : 1) * 1000);
            return ResultFactory.successResult(new OutputAdbWifi(output));
        } catch (IOException e) {
            return new ErrorResult("Couldn't run the command over ADB Wifi at " + host + ":" + port + ": " + e.getMessage());
        } finally {
            if (toggle) {
                setWirelessDebugging(false);
            }
        }
    }

    private void setWirelessDebugging(boolean on) {
        SettingsWriter.set(getService(), new Setting(SettingScope.Global, ADB_WIFI_ENABLED, on ? "1" : "0", false, 0, 0)).blockingGet();
    }
}
