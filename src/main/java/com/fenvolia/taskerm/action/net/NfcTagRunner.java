package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.nfc.NfcAdapter;
import android.os.Bundle;

import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.nfc.GenericActionActivityWriteNfcTag;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;

/**
 * Runs NFC Tag: writes the payload to the next tag held to the device and gives that tag's id and
 * content.
 */
public final class NfcTagRunner extends Task<NfcWriteInput> {
    public NfcTagRunner(ExecuteService service, Action action, Bundle taskVars, NfcTagAction actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public ActionResult execute(NfcWriteInput input) {
        if (input.getWrite() == null) {
            return new ErrorResult("Nothing to write");
        }
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getService());
        if (adapter == null) {
            return new ErrorResult("This device has no NFC");
        }
        if (!adapter.isEnabled()) {
            return new ErrorResult("NFC is off");
        }
        return new GenericActionActivityWriteNfcTag(input.getWriteTypeEnum(), input.getWrite()).run(getService()).blockingGet();
    }
}
