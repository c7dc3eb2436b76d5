package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Button;

/**
 * The view of a button element: a label with an optional icon before it, aligned in the button.
 */
public class MyButton extends Button {

    /**
     * The order of the position spinner.
     */
    public enum Alignment {
        Left,
        Centre,
        Right
    }

    public MyButton(Context context) {
        super(context);
    }

    public void setAlignment(Alignment alignment) {
        int horizontal = alignment == Alignment.Left ? Gravity.START
                : alignment == Alignment.Right ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        setGravity(horizontal | Gravity.CENTER_VERTICAL);
    }

    public void setIcon(Drawable icon) {
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }
}
