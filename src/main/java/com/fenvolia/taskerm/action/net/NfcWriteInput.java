package com.fenvolia.taskerm.action.net;

import android.os.Bundle;

import com.fenvolia.taskerm.inputoutput.InputField;
import com.fenvolia.taskerm.nfc.NFCTagTasker;
import com.fenvolia.taskerm.nfc.NfcWriteType;

/**
 * Input of NFC Tag: the payload to write and its type by name (Text, Uri or Application).
 */
public class NfcWriteInput {
    private String write;
    private String writeType;

    // Bits 2 and 4 of mask leave write and writeType unset; the output variables argument is not
    // kept.
    protected NfcWriteInput(Bundle outputVariables, String write, String writeType, int mask) {
        this.write = (mask & 2) != 0 ? null : write;
        this.writeType = (mask & 4) != 0 ? null : writeType;
    }

    @InputField(index = 1)
    public final String getWrite() {
        return this.write;
    }

    public final void setWrite(String write) {
        this.write = write;
    }

    @InputField(index = 2)
    public final String getWriteType() {
        return this.writeType;
    }

    public final void setWriteType(String writeType) {
        this.writeType = writeType;
    }

    public final NfcWriteType getWriteTypeEnum() {
        return NfcWriteType.fromName(this.writeType);
    }

    /**
     * The tag NFC Tag gives, whose variables the editor lists.
     */
    public final Class<?> getOutputClass() {
        return NFCTagTasker.class;
    }
}
