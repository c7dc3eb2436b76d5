/*
 * Keeps its own copy of the listener so that setCheckedNoSignal can detach it, change the state
 * and reattach it, and the listener never hears that change.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A check box whose state can be set without telling its listener.
 */
public class MyCheckBox extends CheckBox {
    private OnCheckedChangeListener listener;

    public MyCheckBox(Context context) {
        super(context);
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        // Storing it here keeps setCheckedNoSignal from reattaching an old listener.
        listener = l;
        super.setOnCheckedChangeListener(l);
    }

    public void setCheckedNoSignal(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
