package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Paints views in the accent colour.
 */
public final class AccentColours {

    private AccentColours() {
    }

    /** The theme's own accent colour. */
    public static int getDefault(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        return value.data;
    }

    public static void apply(Context context, View view, int accent) {
        view.setBackgroundColor(accent);
    }

    /** Paints the view in the accent colour the user chose. */
    public static void apply(View view) {
        apply(view.getContext(), view, ThemeSettings.getAccentColour(view.getContext()));
    }
}
