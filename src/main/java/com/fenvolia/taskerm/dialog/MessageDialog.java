/*
 * Holds the settings of a message dialog on top of DialogBase: title, message, up to three button
 * label ids, cancelable, input type, default text and request code. Constructors chain: those
 * taking resource ids turn them into strings through the activity and pass them on, ending in the
 * all-String constructor, the only one that stores fields. The short constructors each call a mask
 * variant whose mask decides which trailing arguments are replaced.
 */
package com.fenvolia.taskerm.dialog;

import selvevio.yamus.autoplay.clone.ConfirmDialog;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.ResourceUtil;

import android.app.Activity;
import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MessageDialog extends DialogBase {
    /**
     * Set from outside through setDialogView; no constructor assigns it, so it starts null.
     */
    private ConfirmDialog dialogView;
    private final int inputType;
    private final String title;
    private final String message;
    private final int negativeLabelId;
    private final int neutralLabelId;
    private final int positiveLabelId;
    private final boolean cancelable;
    private final String defaultText;
    private final int requestCode;

    public final String getMessage() {
        return this.message;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getPositiveLabelId() {
        return this.positiveLabelId;
    }

    public final int getNegativeLabelId() {
        return this.negativeLabelId;
    }

    public final int getNeutralLabelId() {
        return this.neutralLabelId;
    }

    public final int getInputType() {
        return this.inputType;
    }

    public final String getDefaultText() {
        return this.defaultText;
    }

    public final boolean isCancelable() {
        return this.cancelable;
    }

    public MessageDialog(Activity activity, String title, String message, int positiveLabelId, int negativeLabelId, int neutralLabelId, boolean cancelable, int inputType, String defaultText, int requestCode) {
        super(activity);
        this.title = title;
        this.message = message;
        this.positiveLabelId = positiveLabelId;
        this.negativeLabelId = negativeLabelId;
        this.neutralLabelId = neutralLabelId;
        this.cancelable = cancelable;
        this.inputType = inputType;
        this.defaultText = defaultText;
        this.requestCode = requestCode;
    }

    // Bits in mask mark the arguments that take their default value.
    public MessageDialog(Activity activity, String title, String message, int positiveLabelId, int negativeLabelId, int neutralLabelId, boolean cancelable, int inputType, String defaultText, int requestCode, int mask, DefaultConstructorMarker marker) {
        // Bit values 8 to 512 cover positiveLabelId through requestCode, and no bit covers
        // activity, title or message. The inputType default comes from the resolved cancelable, so
        // with bits 64 and 128 both set it is DialogsKt.toIntFlag(false) whatever was passed.
        this(activity, title, message, (mask & 8) != 0 ? R.string.button_label_ok : positiveLabelId, (mask & 16) != 0 ? -1 : negativeLabelId, (mask & 32) != 0 ? -1 : neutralLabelId, (mask & 64) != 0 ? false : cancelable, (mask & 128) != 0 ? DialogsKt.toIntFlag((mask & 64) != 0 ? false : cancelable) : inputType, (mask & 256) != 0 ? (String) null : defaultText, (mask & 512) != 0 ? 0 : requestCode);
    }

    public final int getRequestCode() {
        return this.requestCode;
    }

    public MessageDialog(Activity activity, int titleId, String message, int positiveLabelId, int negativeLabelId, int neutralLabelId, boolean cancelable, int inputType, String defaultText, int requestCode) {
        // The title id is turned into a string here with no format arguments, so only the resolved
        // text is stored.
        this(activity, ResourceUtil.getString((Context) activity, titleId, new Object[0]), message, positiveLabelId, negativeLabelId, neutralLabelId, cancelable, inputType, defaultText, requestCode);
    }

    public MessageDialog(Activity activity, int titleId, String message, int positiveLabelId, int negativeLabelId, int neutralLabelId, boolean cancelable, int inputType, String defaultText, int requestCode, int mask, DefaultConstructorMarker marker) {
        this(activity, titleId, message, (mask & 8) != 0 ? R.string.button_label_ok : positiveLabelId, (mask & 16) != 0 ? -1 : negativeLabelId, (mask & 32) != 0 ? -1 : neutralLabelId, (mask & 64) != 0 ? false : cancelable, (mask & 128) != 0 ? DialogsKt.toIntFlag((mask & 64) != 0 ? false : cancelable) : inputType, (mask & 256) != 0 ? (String) null : defaultText, (mask & 512) != 0 ? 0 : requestCode);
    }

    public MessageDialog(Activity activity, int titleId, int messageId, int positiveLabelId, int negativeLabelId, int neutralLabelId, boolean cancelable, int inputType, String defaultText, int requestCode) {
        // Resolves the message id first, then hands on to the int-title constructor, which
        // resolves the title.
        this(activity, titleId, ResourceUtil.getString((Context) activity, messageId, new Object[0]), positiveLabelId, negativeLabelId, neutralLabelId, cancelable, inputType, defaultText, requestCode);
    }

    public MessageDialog(Activity activity, int titleId, int messageId, int positiveLabelId, int negativeLabelId, int neutralLabelId, boolean cancelable, int inputType, String defaultText, int requestCode, int mask, DefaultConstructorMarker marker) {
        this(activity, titleId, messageId, (mask & 8) != 0 ? R.string.button_label_ok : positiveLabelId, (mask & 16) != 0 ? -1 : negativeLabelId, (mask & 32) != 0 ? -1 : neutralLabelId, (mask & 64) != 0 ? false : cancelable, (mask & 128) != 0 ? DialogsKt.toIntFlag((mask & 64) != 0 ? false : cancelable) : inputType, (mask & 256) != 0 ? (String) null : defaultText, (mask & 512) != 0 ? 0 : requestCode);
    }

    public final void setDialogView(ConfirmDialog confirmDialog) {
        this.dialogView = confirmDialog;
    }

    public MessageDialog(Activity activity, int titleId, int messageId) {
        // Mask 1016 is 8+16+32+64+128+256+512, so every argument after the message takes its
        // default: OK as the positive label, -1 for negative and neutral, not cancelable,
        // inputType DialogsKt.toIntFlag(false), null text and request code 0; the literals passed
        // here are ignored.
        this(activity, titleId, messageId, 0, 0, 0, false, 0, null, 0, 1016, null);
    }

    public MessageDialog(Activity activity, int titleId, int messageId, int positiveLabelId, int negativeLabelId) {
        // Mask 992 is 32+64+128+256+512, keeping the given positive and negative ids, setting
        // neutral to -1 and defaulting the rest as in the three-argument form.
        this(activity, titleId, messageId, positiveLabelId, negativeLabelId, 0, false, 0, null, 0, 992, null);
    }

    public MessageDialog(Activity activity, int titleId, String message, int positiveLabelId, int negativeLabelId) {
        this(activity, titleId, message, positiveLabelId, negativeLabelId, 0, false, 0, null, 0, 992, null);
    }

    public MessageDialog(Activity activity, int titleId, String message, int positiveLabelId, int negativeLabelId, int neutralLabelId) {
        // Mask 896 is 128+256+512 and leaves bit 64 clear, so the true passed here is kept and
        // inputType becomes DialogsKt.toIntFlag(true).
        this(activity, titleId, message, positiveLabelId, negativeLabelId, neutralLabelId, true, 0, null, 0, 896, null);
    }

    public MessageDialog(Activity activity, int titleId, String message, int positiveLabelId) {
        // Mask 1008 adds bit 16 to 992, so both negative and neutral become -1 and only the
        // positive id given here is used.
        this(activity, titleId, message, positiveLabelId, 0, 0, false, 0, null, 0, 1008, null);
    }

    public MessageDialog(Activity activity, int titleId, String message, int positiveLabelId, int negativeLabelId, int neutralLabelId, boolean cancelable, int inputType) {
        // Mask 768 is 256+512, so only defaultText (null) and requestCode (0) are defaulted; the
        // caller's cancelable and inputType are used as given.
        this(activity, titleId, message, positiveLabelId, negativeLabelId, neutralLabelId, cancelable, inputType, null, 0, 768, null);
    }
}
