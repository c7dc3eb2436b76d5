package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;

/**
 * The name NetActionEdit gives the Airplane Radios input (AirplaneRadiosArgs).
 */
public abstract class NetActionInput extends SettingInput {
}
