package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.R;

/**
 * Text to share, plus an optional chooser title given as a string or as a resource id.
 */
public final class ShareText {
    private final String text;
    private final String title;
    private final int titleResId;

    public final String getText() {
        return this.text;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getTitleResId() {
        return this.titleResId;
    }

    public ShareText(String text, String title, int titleResId) {
        b.f.b.k.b(text, "text");
        this.text = text;
        this.title = title;
        this.titleResId = titleResId;
    }

    /**
     * Mask bit 2 sets the title to null, and bit 4 picks dc_share_text_chooser_title. Example:
     * mask 6 with only text gives ShareText(text, null, that resource).
     */
    public /* synthetic */ ShareText(String str, String str2, int i, int i2, b.f.b.g gVar) {
        if ((i2 & 2) != 0) {
            str2 = null;
        }
        if ((i2 & 4) != 0) {
            i = R.string.dc_share_text_chooser_title;
        }
        this(str, str2, i);
    }
}
