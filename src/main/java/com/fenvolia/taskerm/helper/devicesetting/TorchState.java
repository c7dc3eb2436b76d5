package com.fenvolia.taskerm.helper.devicesetting;

/**
 * The Torch action's input as TorchAction and its editor name it.
 */
public final class TorchState extends TorchInput {
}
