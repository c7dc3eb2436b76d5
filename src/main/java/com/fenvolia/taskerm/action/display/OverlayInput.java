package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;

/**
 * The name DrawOverlayPermissionEdit gives the Force Rotation input (ForceRotationArgs).
 */
public abstract class OverlayInput extends SettingInput {
}
