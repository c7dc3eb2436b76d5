package selvevio.yamus.autoplay.clone;

import android.content.res.Resources;

/**
 * The text element. Argument 7 is how the text is shown.
 */
public class TextElement extends SceneElement {

    /**
     * The order of the format spinner.
     */
    public enum TextMode {
        Normal,
        Html,
        Scroll
    }

    TextElement(String name) {
        super(ElementType.TEXT, name);
    }

    public TextElement(SceneBundle b) {
        super(b);
    }

    /**
     * Where Element Text puts its text: the choices of its position spinner.
     */
    public static String[] getChoiceLabels(Resources res) {
        return res.getStringArray(R.array.scene_text_positions);
    }

    public TextMode getTextMode() {
        return TextMode.values()[getInt(7)];
    }

    public void setTextMode(TextMode mode) {
        setInt(7, mode.ordinal());
    }

    public void setText(String text) {
        setString(1, text);
    }
}
