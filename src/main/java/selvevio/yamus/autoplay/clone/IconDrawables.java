package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Sizes and colours for the icons of lists and tabs.
 */
public final class IconDrawables {
    private IconDrawables() {
    }

    public static int getIconSize(Context context) {
        return context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    public static int getIconColor(Context context) {
        return ThemeSettings.getAttrColor(context, android.R.attr.colorControlNormal, "icon");
    }

    public static int getTabColour(Context context) {
        return ThemeSettings.getAttrColor(context, android.R.attr.colorPrimary, "tab");
    }

    public static void tint(Drawable drawable, int colour) {
        drawable.mutate().setColorFilter(colour, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Sizes a task's icon to size pixels and gives it the task icon's colour when it has one.
     */
    public static void decorate(Context context, TaskIcon icon, Drawable drawable, int size) {
        if (drawable == null) {
            return;
        }
        drawable.setBounds(0, 0, size, size);
        if (icon.isColored()) {
            tint(drawable, icon.getColorValue());
        }
    }
}
