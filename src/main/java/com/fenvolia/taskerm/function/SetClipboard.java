/*
 * Replaces or extends the primary clip with plain text and reports the resulting text. run reads
 * the current clip only to append to it. Input supplies text and append as parameters 0 and 1, and
 * Output exposes the written text under the clip prefix.
 */
package com.fenvolia.taskerm.function;

import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.R;

import android.content.ClipData;
import android.content.ClipboardManager;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ResultFactory;

/**
 * Puts a text in the clipboard, or adds it to the text already there; its output is the
 * clipboard's text afterwards.
 */
public final class SetClipboard extends FunctionBase<SetClipboard.Input, SetClipboard.Output> {
    public SetClipboard() {
        super(R.string.fn_set_clipboard, Input.class, Output.class);
    }

    @Override
    protected ActionResult run(ExecuteService service, Input input) {
        ClipboardManager clipboard = service.getSystemService(ClipboardManager.class);
        String text = input.getText();
        ClipData current = clipboard.getPrimaryClip();
        // Appends only when append is exactly TRUE, so null counts as false, and only when the
        // first item of the current clip has text; a clip without text is replaced instead.
        // Example: clip "foo", text "bar", append true gives "foobar".
        if (Boolean.TRUE.equals(input.getAppend()) && current != null && current.getItemCount() > 0 && current.getItemAt(0).getText() != null) {
            text = current.getItemAt(0).getText() + text;
        }
        // The clip gets no label, and the output holds the same string that was written.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        return ResultFactory.successResult(new Output(text));
    }

    public static final class Input {
        private String text;
        private Boolean append;

        @FunctionInput(index = 0, explanationResId = R.string.fn_set_clipboard_text)
        public final String getText() {
            return this.text;
        }

        public final void setText(String text) {
            this.text = text;
        }

        @FunctionInput(index = 1, explanationResId = R.string.fn_set_clipboard_append)
        public final Boolean getAppend() {
            return this.append;
        }

        public final void setAppend(Boolean append) {
            this.append = append;
        }
    }

    @TaskerOutputObject(varPrefix = "clip")
    public static final class Output {
        private final String text;

        Output(String text) {
            this.text = text;
        }

        @TaskerOutputVariable(name = "text", labelResId = R.string.pl_text)
        public final String getText() {
            return this.text;
        }
    }
}
