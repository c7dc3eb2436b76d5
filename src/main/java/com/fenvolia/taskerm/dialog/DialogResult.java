package com.fenvolia.taskerm.dialog;

/**
 * The answer of a dialog: the index of the button pressed (0 positive, 1 negative, 2 neutral), or
 * null when the dialog was cancelled, plus the entered text for input dialogs.
 */
public final class DialogResult {
    public static final int POSITIVE = 0;
    public static final int NEGATIVE = 1;
    public static final int NEUTRAL = 2;

    private final Integer button;
    private final String text;

    public DialogResult(Integer button, String text) {
        this.button = button;
        this.text = text;
    }

    public DialogResult(Integer button) {
        this(button, null);
    }

    public DialogResult() {
        this(null, null);
    }

    public final String getText() {
        return this.text;
    }

    public final boolean isCancelled() {
        return this.button == null;
    }

    public final boolean isPositive() {
        return this.button != null && this.button == POSITIVE;
    }

    public final boolean isNegative() {
        return this.button != null && this.button == NEGATIVE;
    }

    public final boolean isNeutral() {
        return this.button != null && this.button == NEUTRAL;
    }
}
