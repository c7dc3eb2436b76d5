/*
 * Lists the base kinds of input, each a label resource and a flag from 1 to 4; these are plain
 * values, not bits, since PhoneNumber's 3 equals Text's 1 OR Number's 2.
 */
package com.fenvolia.taskerm.dialog;

import selvevio.yamus.autoplay.clone.R;

public enum TextInputType implements InputTypeOption {
    Text(R.string.pl_text, 1),
    Number(R.string.pl_number, 2),
    PhoneNumber(R.string.pl_phone_number, 3),
    DateTime(R.string.pl_date_time, 4);
    
    private final int flags;
    private final int labelResId;

    private TextInputType(int labelResId, int flags) {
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
