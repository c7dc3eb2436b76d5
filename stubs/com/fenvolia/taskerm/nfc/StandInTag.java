package com.fenvolia.taskerm.nfc;

import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

/**
 * Stands in for a physical NFC tag (NFC Forum type 2, NDEF formatted) held to the device: it is
 * the tag end of the framework's tag interface, keeping its NDEF message in memory, so
 * android.nfc.tech.Ndef reads and writes it as it would a real tag (under Robolectric, whose
 * BasicTagTechnology shadow skips the tag's connect). toTag() gives the Tag that the NFC adapter
 * hands to a reader when this tag is held to the device.
 */
public final class StandInTag extends INfcTag.Stub {
    private static final int HANDLE = 1;

    private final byte[] id;
    private final int maxSize;
    private NdefMessage message;
    private boolean writable = true;
    private boolean present = true;

    public StandInTag(byte[] id, NdefMessage message, int maxSize) {
        this.id = id;
        this.message = message;
        this.maxSize = maxSize;
    }

    public synchronized Tag toTag() {
        Bundle extras = new Bundle();
        extras.putParcelable(Ndef.EXTRA_NDEF_MSG, this.message);
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, this.maxSize);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, this.writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
        extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        Tag tag = new Tag(this.id, new int[]{TagTechnology.NDEF}, new Bundle[]{extras}, HANDLE, 0, this);
        // Robolectric's BasicTagTechnology.connect() only marks the Ndef object connected, so the
        // tag comes already connected to NDEF, as connect() below would leave it on a device.
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }

    /**
     * What the tag holds now.
     */
    public synchronized NdefMessage getMessage() {
        return this.message;
    }

    /**
     * Taking the tag away: every later operation fails as with a tag out of range.
     */
    public synchronized void remove() {
        this.present = false;
    }

    @Override
    public synchronized int connect(int nativeHandle, int technology) {
        return this.present && technology == TagTechnology.NDEF ? ErrorCodes.SUCCESS : ErrorCodes.ERROR_DISCONNECT;
    }

    @Override
    public synchronized int reconnect(int nativeHandle) {
        return this.present ? ErrorCodes.SUCCESS : ErrorCodes.ERROR_DISCONNECT;
    }

    @Override
    public int[] getTechList(int nativeHandle) {
        return new int[]{TagTechnology.NDEF};
    }

    @Override
    public boolean isNdef(int nativeHandle) {
        return true;
    }

    @Override
    public synchronized boolean isPresent(int nativeHandle) {
        return this.present;
    }

    @Override
    public TransceiveResult transceive(int nativeHandle, byte[] data, boolean raw) {
        return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
    }

    @Override
    public synchronized NdefMessage ndefRead(int nativeHandle) {
        return this.present ? this.message : null;
    }

    @Override
    public synchronized int ndefWrite(int nativeHandle, NdefMessage msg) {
        if (!this.present) {
            return ErrorCodes.ERROR_DISCONNECT;
        }
        if (!this.writable || msg.getByteArrayLength() > this.maxSize) {
            return ErrorCodes.ERROR_IO;
        }
        this.message = msg;
        return ErrorCodes.SUCCESS;
    }

    @Override
    public synchronized int ndefMakeReadOnly(int nativeHandle) {
        this.writable = false;
        return ErrorCodes.SUCCESS;
    }

    @Override
    public synchronized boolean ndefIsWritable(int nativeHandle) {
        return this.writable;
    }

    @Override
    public int formatNdef(int nativeHandle, byte[] key) {
        return ErrorCodes.SUCCESS;
    }

    @Override
    public Tag rediscover(int nativeHandle) {
        return toTag();
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int getTimeout(int technology) {
        return 0;
    }

    @Override
    public void resetTimeouts() {
        // A tag held still has no timeouts to reset.
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return true;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }
}
