/*
 * A ListPopup anchored to a view, with nothing of its own added.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.view.View;

public class PopupMenu extends ListPopup {
    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
