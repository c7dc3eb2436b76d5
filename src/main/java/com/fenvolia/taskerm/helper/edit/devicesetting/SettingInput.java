package com.fenvolia.taskerm.helper.edit.devicesetting;

/**
 * Input of a setting action. The setting runners read argument 0 themselves; an action with more
 * to read extends this with its InputField properties.
 */
public class SettingInput {
}
