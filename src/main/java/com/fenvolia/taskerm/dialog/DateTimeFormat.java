/*
 * Lists the date and time format choices, each pairing a label string resource with a flag value;
 * Normal adds no bits, and Date shares 16 with PasswordInputType.Password.
 */
package com.fenvolia.taskerm.dialog;

import selvevio.yamus.autoplay.clone.R;

public enum DateTimeFormat implements InputTypeOption {
    Normal(R.string.ml_format_normal, 0),
    Date(R.string.pl_date, 16),
    Time(R.string.word_time, 32);
    
    private final int flags;
    private final int labelResId;

    private DateTimeFormat(int labelResId, int flags) {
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
