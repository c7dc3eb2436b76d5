package com.fenvolia.taskerm.action.system;

import com.fenvolia.taskerm.inputoutput.InputField;

/**
 * Input of the Shortcut action: the picked shortcut's intent URI (argument 1).
 */
public class LaunchShortcutInput {
    private String shortcutUri;

    @InputField(index = 1)
    public final String getShortcutUri() {
        return this.shortcutUri;
    }

    public final void setShortcutUri(String shortcutUri) {
        this.shortcutUri = shortcutUri;
    }
}
