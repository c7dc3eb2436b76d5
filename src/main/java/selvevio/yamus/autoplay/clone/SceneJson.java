package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * The scene's properties, edited as a pseudo-element: title bar mode (0), background colour (1),
 * orientation (2), key blocking (3), background image (4), and the title bar's icon (5), title
 * colour (6) and title (7). Its items are the title bar's menu.
 */
public class SceneJson extends ListElement {
    private static final int[] BAR_ROWS = {5, 6, 7};

    SceneJson() {
        super(ElementType.PROPERTIES, ElementType.PROPERTIES.name());
    }

    public SceneJson(SceneBundle b) {
        super(b);
    }

    public static boolean isBarRow(int index) {
        return Storage.indexOf(index, BAR_ROWS) != -1;
    }

    /**
     * The rows that show only with a title bar.
     */
    public static int[] getBarModeRows() {
        return BAR_ROWS;
    }

    /**
     * The activity orientation of an orientation mode (the spinner: system, portrait, landscape).
     */
    public static int toScreenOrientation(int mode) {
        switch (mode) {
            case 1:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case 2:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    public boolean hasTitleBar() {
        return getInt(0) == 1;
    }

    public void setBarMode(int mode) {
        setInt(0, mode);
    }

    public boolean blocksKeyEvents() {
        return getBoolArg(3).getValue();
    }

    public boolean hasIcon() {
        return !getImageArg(5).isEmpty();
    }

    public void setTitle(String title) {
        setString(7, title);
    }

    public int getOrientationMode() {
        return getInt(2);
    }

    public int getBackgroundColour(Context context) {
        String colour = getString(1);
        return ColourUtil.isValidColour(colour) ? ColourUtil.parseColour(colour) : ThemeSettings.getBackgroundColour(context);
    }

    public TaskIcon getBackgroundImage() {
        return getImageArg(4);
    }
}
