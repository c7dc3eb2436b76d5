package com.fenvolia.taskerm.action.net;

import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The name NfcTagAction gives its input (NfcWriteInput).
 */
public final class NfcTagArgs extends NfcWriteInput {
    public NfcTagArgs(Bundle outputVariables, String write, String writeType, int mask, DefaultConstructorMarker marker) {
        super(outputVariables, write, writeType, mask);
    }
}
