package com.fenvolia.taskerm.action.net;

import android.content.Context;
import android.nfc.NfcAdapter;

import com.fenvolia.taskerm.action.Toggler;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;

/**
 * NFC on or off through the adapter's enable and disable, which need the secure settings
 * permission.
 */
final class NfcToggler implements Toggler {
    private final NfcAdapter adapter;

    NfcToggler(Context context) {
        this.adapter = NfcAdapter.getDefaultAdapter(context);
    }

    @Override
    public boolean isEnabled() {
        return this.adapter != null && this.adapter.isEnabled();
    }

    @Override
    public ActionResult setEnabled(boolean enabled) {
        if (this.adapter == null) {
            return new ErrorResult("This device has no NFC");
        }
        try {
            boolean done = (Boolean) NfcAdapter.class.getMethod(enabled ? "enable" : "disable").invoke(this.adapter);
            return done ? new ImportSuccess() : new ErrorResult("Couldn't turn NFC " + (enabled ? "on" : "off"));
        } catch (ReflectiveOperationException e) {
            return new ErrorResult(e.getCause() != null ? e.getCause() : e);
        }
    }
}
