package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * The user's theme choice and the colours, sizes and drawables the theme gives.
 */
public final class ThemeSettings {
    /**
     * The themes in the order of the stored "themeMaterial" ordinal and of R.array.theme_names.
     */
    public enum ThemeId {
        DefaultDark, Dark, Light, LightDarkAB, Tangerine, Auto, AutoDefault
    }

    private static ThemeId current = ThemeId.Auto;

    private ThemeSettings() {
    }

    public static ThemeId getTheme(Context context) {
        return Settings.getTheme(Storage.getPrefs(context));
    }

    public static String[] getThemeNames(Context context) {
        return ResourceUtils.getStringArray(context, R.array.theme_names);
    }

    /**
     * The style of the user's theme; the Auto themes follow the system's night mode. The choice is
     * remembered for the checks that have no context.
     */
    public static int getThemeResId(Context context) {
        current = getTheme(context);
        switch (current) {
            case DefaultDark:
            case Dark:
                return R.style.AppThemeDark;
            case Auto:
            case AutoDefault:
                int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                return night == Configuration.UI_MODE_NIGHT_YES ? R.style.AppThemeDark : R.style.AppTheme;
            default:
                return R.style.AppTheme;
        }
    }

    public static boolean isAccentTheme() {
        return current == ThemeId.Tangerine;
    }

    public static boolean useTabColours(Context context) {
        return getTheme(context) == ThemeId.Tangerine;
    }

    /**
     * Theme attributes for colours came with Android 5.
     */
    public static boolean supportsThemeAttrs() {
        return Storage.getSdkVersion() >= 21;
    }

    public static boolean supportsElevation() {
        return Storage.getSdkVersion() >= 21;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getDimension(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * The resource (drawable, colour, ...) that the theme gives the attribute, 0 when none.
     */
    public static int getAttrResource(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    public static int getAttrColor(Context context, int attr, String tag) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            if (!a.hasValue(0)) {
                Log.warn(tag, "theme has no colour for attribute " + attr);
            }
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * The accent the user picked in Settings ("accentIndex"), else the theme's.
     */
    public static int getAccentColour(Context context) {
        int index = Storage.getPrefs(context).getInt("accentIndex", -1);
        return index == -1 ? getAttrColor(context, android.R.attr.colorAccent, "accent") : getAccent(context, index);
    }

    /**
     * The colour at that index of the picker's palette (ColourPicker sends that index).
     */
    public static int getAccent(Context context, int index) {
        return ColourPalette.getColours()[index];
    }

    public static int getBackgroundColour(Context context) {
        return getAttrColor(context, android.R.attr.colorBackground, "background");
    }

    public static int getPanelColor(Context context) {
        return getAttrColor(context, android.R.attr.panelColorBackground, "panel");
    }

    public static int getDividerColour(Context context) {
        return getAttrColor(context, R.attr.colourContentBackground, "divider");
    }
}
