/*
 * Immutable holder for text to share, plus a chooser title given either as a string or as a string
 * resource id.
 */
package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.R;

import kotlin.jvm.internal.Intrinsics;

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

    /**
     * text must be non-null while title may be null; titleResId is stored beside it, and the
     * shorter constructor supplies dc_share_text_chooser_title.
     */
    public ShareText(String text, String title, int titleResId) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        this.text = text;
        this.title = title;
        this.titleResId = titleResId;
    }

    /**
     * The chooser title is the given text, or dc_share_text_chooser_title when it is null.
     */
    public ShareText(String text, String title) {
        this(text, title, R.string.dc_share_text_chooser_title);
    }
}
