/*
 * setup builds the picker and stores the title and listener. show must come after it, because it
 * wraps that picker in an AlertDialog whose OK button passes the picker's current value to
 * onAccept.
 */
package selvevio.yamus.autoplay.clone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

/**
 * A dialog with a number picker. The listener hears each change as it happens and the value that
 * OK accepts.
 */
public class NumberPickerDialog {
    public interface Listener {
        void onChanged(int value);

        void onAccept(int value);
    }

    private final Context context;
    private int titleRes;
    private NumberPicker picker;
    private Listener listener;

    public NumberPickerDialog(Context context) {
        this.context = context;
    }

    public NumberPickerDialog setup(int titleRes, int current, int min, int max, final Listener listener) {
        this.titleRes = titleRes;
        this.listener = listener;
        picker = new NumberPicker(context);
        picker.setMinValue(min);
        // A max below min is raised to min, so the range is never inverted; for example, min 5 and
        // max 2 give the range 5 to 5.
        picker.setMaxValue(Math.max(min, max));
        // current is clamped into that range: with min 0, max 10 and current 15, the picker starts
        // at 10.
        picker.setValue(Math.min(Math.max(current, min), Math.max(min, max)));
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldValue, int newValue) {
                listener.onChanged(newValue);
            }
        });
        return this;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setView(picker)
                .setPositiveButton(R.string.button_label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK reports a final value; the dialog has no other button, so
                        // closing it any other way leaves just the onChanged calls already made.
                        listener.onAccept(picker.getValue());
                    }
                })
                .show();
    }
}
