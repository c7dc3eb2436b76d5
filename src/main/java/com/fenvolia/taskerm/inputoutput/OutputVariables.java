package com.fenvolia.taskerm.inputoutput;

import java.util.ArrayList;

/**
 * The output variables an action or event declares, in the order they are added.
 */
public final class OutputVariables extends ArrayList<OutputVariable> {
}
