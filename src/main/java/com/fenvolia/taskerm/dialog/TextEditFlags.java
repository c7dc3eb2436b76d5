/*
 * Lists edit-behaviour options for text input, each a label resource and a flag. Every value is a
 * distinct single bit, so any set of these options can be OR-ed together and each one tested back
 * from the result.
 */
package com.fenvolia.taskerm.dialog;

import selvevio.yamus.autoplay.clone.R;

public enum TextEditFlags implements InputTypeOption {
    AutoComplete(R.string.pl_auto_complete, 65536),
    AutoCorrect(R.string.pl_auto_correct, 32768),
    CapsCharacters(R.string.pl_caps_text, 4096),
    CapsSentences(R.string.pl_caps_sentences, 16384),
    CapsWords(R.string.pl_caps_words, 8192),
    NoSuggestions(R.string.pl_no_suggestions, 524288),
    Multiline(R.string.pl_multiline, 131072);
    
    private final int flags;
    private final int labelResId;

    private TextEditFlags(int labelResId, int flags) {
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
