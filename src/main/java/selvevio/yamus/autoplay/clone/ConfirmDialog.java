/*
 * Builds a fresh AlertDialog from stored settings each time show(Context) runs, and reports the
 * choice through a Handler message rather than a callback. The static show overloads narrow down
 * to an OK/Cancel dialog with the default title, no neutral button and no text field, while create
 * gives full control over the title, labels and flags. Every button and the cancel listener go
 * through send, which attaches the text field's contents when there is a field. The handler
 * therefore gets the same message shape whichever way the dialog closed.
 */
package selvevio.yamus.autoplay.clone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.widget.EditText;

/**
 * A question with up to three buttons. The answer goes to the handler as a message whose what is
 * 0 for the positive button, 1 for the negative button or a cancel, and 2 for the neutral button;
 * with a text field the entered text is in the message data under "text".
 */
public final class ConfirmDialog {
    /**
     * Flag: the dialog has a text field.
     */
    public static final int FLAG_TEXT = 0x20;

    /**
     * Flag: the text field hides what is typed.
     */
    public static final int FLAG_PASSWORD = 0x1;

    /**
     * Settings are fixed at construction, so one instance can be shown repeatedly with the same
     * buttons; -1 in titleRes or a button field means that part is left out.
     */
    private final Handler handler;
    private final int titleRes;
    private final String message;
    private final int positiveRes;
    private final int negativeRes;
    private final int neutralRes;
    private final int flags;

    private ConfirmDialog(Handler handler, int titleRes, String message, int positiveRes, int negativeRes, int neutralRes, int flags) {
        this.handler = handler;
        this.titleRes = titleRes;
        this.message = message;
        this.positiveRes = positiveRes;
        this.negativeRes = negativeRes;
        this.neutralRes = neutralRes;
        this.flags = flags;
    }

    /**
     * A title or button label of -1 leaves it out.
     */
    public static ConfirmDialog create(Context context, Handler handler, int titleRes, String message,
                                       int positiveRes, int negativeRes, int neutralRes, int flags) {
        return new ConfirmDialog(handler, titleRes, message, positiveRes, negativeRes, neutralRes, flags);
    }

    /**
     * Resolves the resource to a string, then falls through to the default title and the OK/Cancel
     * buttons.
     */
    public static void show(Context context, Handler handler, int messageRes) {
        show(context, handler, context.getString(messageRes));
    }

    public static void show(Context context, Handler handler, String message) {
        show(context, handler, R.string.dt_confirm, message);
    }

    public static void show(Context context, Handler handler, int titleRes, String message) {
        // A neutral label of -1 and flags of 0 give two buttons and no text field.
        create(context, handler, titleRes, message, R.string.button_label_ok, R.string.button_label_cancel, -1, 0).show(context);
    }

    /**
     * Another name for show(Context); each call builds and shows a new dialog.
     */
    public void present(Context context) {
        show(context);
    }

    public void show(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleRes != -1) {
            builder.setTitle(titleRes);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        // FLAG_PASSWORD only matters when FLAG_TEXT is also set, because without FLAG_TEXT there
        // is no field; e.g. flags 0x21 give a masked field and 0x01 give no field at all.
        final EditText input = (flags & FLAG_TEXT) != 0 ? new EditText(context) : null;
        if (input != null) {
            input.setInputType((flags & FLAG_PASSWORD) != 0
                    ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    : InputType.TYPE_CLASS_TEXT);
            builder.setView(input);
        }
        if (positiveRes != -1) {
            builder.setPositiveButton(positiveRes, reply(0, input));
        }
        if (negativeRes != -1) {
            builder.setNegativeButton(negativeRes, reply(1, input));
        }
        if (neutralRes != -1) {
            builder.setNeutralButton(neutralRes, reply(2, input));
        }
        // Back press or a touch outside reports what 1, so the handler cannot tell a cancel from
        // the negative button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                send(1, input);
            }
        });
        builder.show();
    }

    /**
     * Each listener captures its own code and the shared input, so the text is read when the
     * button is clicked, not when the dialog is built.
     */
    private DialogInterface.OnClickListener reply(final int what, final EditText input) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                send(what, input);
            }
        };
    }

    private void send(int what, EditText input) {
        // With no handler the dialog still shows, but the answer is dropped.
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        if (input != null) {
            // Text is attached only when there is a field, so a message from a plain dialog has no
            // "text" entry at all.
            Bundle data = new Bundle();
            data.putString("text", input.getText().toString());
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }
}
