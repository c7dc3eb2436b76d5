/*
 * Offers a normal or password choice, each a label resource with a flag value; Normal contributes
 * 0, so only Password adds a bit, 16, the same value as DateTimeFormat.Date.
 */
package com.fenvolia.taskerm.dialog;

import selvevio.yamus.autoplay.clone.R;

public enum PasswordInputType implements InputTypeOption {
    Normal(R.string.ml_format_normal, 0),
    Password(R.string.pl_password, 16);
    
    private final int flags;
    private final int labelResId;

    private PasswordInputType(int labelResId, int flags) {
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
