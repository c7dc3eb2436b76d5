/*
 * Lists number input options, each a label resource and a flag; 8192 and 4096 are separate bits,
 * the same values TextEditFlags uses for CapsWords and CapsCharacters.
 */
package com.fenvolia.taskerm.dialog;

import selvevio.yamus.autoplay.clone.R;

public enum NumberInputType implements InputTypeOption {
    Decimal(R.string.pl_decimal, 8192),
    Signed(R.string.pl_signed, 4096);
    
    private final int flags;
    private final int labelResId;

    private NumberInputType(int labelResId, int flags) {
        this.labelResId = labelResId;
        this.flags = flags;
    }

    @Override
    public int getLabelResId() {
        return this.labelResId;
    }

    @Override
    public int getFlags() {
        return this.flags;
    }
}
