/*
 * Makes a chosen app the device's assistant by writing Secure settings. execute reads the app
 * argument and asks AssistantInfo for that app's assistant and voice recognition services.
 * setAssistantServices then writes assistant and voice_interaction_service together in one batch,
 * and writes voice_recognition_service afterwards only when a recognizer was found. An empty app
 * argument or a missing assistant service ends with an error before any setting is written.
 */
package com.fenvolia.taskerm.action.system;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.helper.devicesetting.BaseSettingAction;
import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;
import com.fenvolia.taskerm.settings.Setting;
import com.fenvolia.taskerm.settings.SettingScope;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ResultFactory;

public final class SetAssistant extends BaseSettingAction<SettingInput> {
    private boolean enabled;

    public SetAssistant(ExecuteService service, Action action, NotificationActionBase<SettingInput> actionBase) {
        super(service, action, actionBase, new Bundle());
    }

    @Override
    public ActionResult execute(SettingInput input) {
        // First argument as a String, last parameter left at its default
        String str = (String) getArg(0, String.class);
        if (str == null || str.length() == 0) {
            return ResultFactory.stringErrorResult("Have to provide an app to be an assistant");
        }
        // AssistantInfo resolves the services from the app string; a null assistant service fails
        // the action.
        AssistantInfo assistantInfo = new AssistantInfo(getService(), str);
        String d = assistantInfo.getAssistantService();
        if (d == null) {
            return ResultFactory.stringErrorResult("Couldn't find assistant for the selected app");
        }
        return setAssistantServices(d, assistantInfo.getVoiceRecognitionService());
    }

    @Override
    public boolean needsAccessibilityService() {
        return enabled;
    }

    // Sets the assistant and voice interaction service, then the voice recognizer if one is given
    private ActionResult setAssistantServices(String assistantService, String voiceRecognitionService) {
        getService().getContentResolver();
        ActionResult actionResult = setSettings(new Setting[]{new Setting(SettingScope.Secure, "assistant", assistantService, false, 0, 0, 48, null), new Setting(SettingScope.Secure, "voice_interaction_service", assistantService, false, 0, 0, 48, null)}, true);
        // A failed first batch is returned as is, so the recognizer is never written after the
        // assistant settings fail.
        if (!actionResult.isSuccess()) {
            return actionResult;
        }
        // A missing recognizer is not an error; the first batch's successful result is returned
        // unchanged.
        if (voiceRecognitionService == null) {
            return actionResult;
        }
        return setSettings(new Setting[]{new Setting(SettingScope.Secure, "voice_recognition_service", voiceRecognitionService, false, 0, 0, 48, null)}, true);
    }
}
