package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.helper.devicesetting.BaseSettingAction;
import com.fenvolia.taskerm.settings.Setting;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;

/**
 * Runs Airplane Radios: writes the list of radios that airplane mode turns off into the global
 * airplane_mode_radios setting (secure settings access, or root as a fallback).
 */
public final class AirplaneRadiosRunner extends BaseSettingAction<AirplaneRadiosArgs> {
    private final AirplaneRadiosAction airplaneRadiosAction;

    public AirplaneRadiosRunner(ExecuteService service, Action action, AirplaneRadiosAction airplaneRadiosAction) {
        super(service, action, airplaneRadiosAction, new Bundle());
        this.airplaneRadiosAction = airplaneRadiosAction;
    }

    @Override
    public ActionResult execute(AirplaneRadiosArgs input) {
        ActionResult result = setSettings(new Setting[]{this.airplaneRadiosAction.resolve(getService(), input.getRadios())}, true);
        return result.isSuccess() ? result : new ErrorResult("Couldn't set the airplane mode radios: needs secure settings access or root");
    }
}
