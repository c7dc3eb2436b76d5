/*
 * Lists text variations, each a label resource and a flag. Every value is a multiple of 16 no
 * larger than 192, so all fit in bits 4 to 7 but overlap one another: Filter's 176 already
 * contains Password's 128, 32 and Uri's 16, so OR-ing two variations cannot be told apart
 * afterwards.
 */
package com.fenvolia.taskerm.dialog;

import selvevio.yamus.autoplay.clone.R;

public enum TextVariation implements InputTypeOption {
    Normal(R.string.ml_format_normal, 0),
    EmailAddress(R.string.pl_email_address, 32),
    EmailSubject(R.string.pl_email_subject, 48),
    Filter(R.string.word_filter, 176),
    LongMessage(R.string.pl_long_message, 80),
    Password(R.string.pl_password, 128),
    PersonName(R.string.pl_person_name, 96),
    Phonetic(R.string.pl_phonetic, 192),
    PostalAddress(R.string.pl_postal_address, 112),
    ShortMessage(R.string.pl_short_message, 64),
    Uri(R.string.pl_uri, 16),
    VisiblePassword(R.string.pl_visible_password, 144);
    
    private final int flags;
    private final int labelResId;

    private TextVariation(int labelResId, int flags) {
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
