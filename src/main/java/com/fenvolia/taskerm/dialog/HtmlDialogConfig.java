/*
 * Immutable holder for a Context plus the document name and HelpType style of an HTMLView help
 * page; it keeps the given Context reference for as long as the object lives.
 */
package com.fenvolia.taskerm.dialog;

import selvevio.yamus.autoplay.clone.HTMLView;

import android.content.Context;

public final class HtmlDialogConfig {
    private final Context context;
    private final String docName;
    private final HTMLView.HelpType style;

    public HtmlDialogConfig(Context context, String docName, HTMLView.HelpType style) {
        this.context = context;
        this.docName = docName;
        this.style = style;
    }

    public final Context getContext() {
        return this.context;
    }

    public final String getDocName() {
        return this.docName;
    }

    public final HTMLView.HelpType getStyle() {
        return this.style;
    }
}
