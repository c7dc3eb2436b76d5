package com.fenvolia.taskerm.dialog;

/**
 * One choice of an input-type picker: its label and the android.text.InputType bits it stands for.
 */
public interface InputTypeOption {
    int getLabelResId();

    int getFlags();
}
