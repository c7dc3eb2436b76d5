package selvevio.yamus.autoplay.clone;

/**
 * The button element: label (1), text size (2), colour (3), alignment (4), font (5), whether the
 * label shows (6) and icon (7); the shape behind it is its second element.
 */
public class SceneButton extends SceneElement {

    SceneButton(String name) {
        super(ElementType.BUTTON, name);
    }

    public SceneButton(SceneBundle b) {
        super(b);
    }

    public void setText(String text) {
        setString(1, text);
    }

    public void setTextVisible(boolean visible) {
        setBoolean(6, visible);
    }

    public void setAlignment(MyButton.Alignment alignment) {
        setInt(4, alignment.ordinal());
    }
}
