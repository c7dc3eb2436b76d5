package com.fenvolia.taskerm.action.system;

import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The Shortcut action's input as ShortcutAction and its editor name it.
 */
public final class ShortcutInput extends LaunchShortcutInput {

    public ShortcutInput() {
    }

    // Default-arguments constructor: bit 2 of mask leaves the shortcut unset. The output
    // variables argument is not kept; the runner gives no output.
    public ShortcutInput(Bundle outputVariables, String shortcutUri, int mask, DefaultConstructorMarker marker) {
        if ((mask & 2) == 0) {
            setShortcutUri(shortcutUri);
        }
    }
}
