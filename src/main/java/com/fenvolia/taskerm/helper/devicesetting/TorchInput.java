package com.fenvolia.taskerm.helper.devicesetting;

/**
 * Input of the Torch action. TorchSetting reads the three-way "Set" argument (off, on, toggle)
 * straight from the action, so nothing is read into the input.
 */
public class TorchInput {
}
