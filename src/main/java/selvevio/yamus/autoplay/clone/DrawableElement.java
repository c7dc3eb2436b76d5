package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * An element that shows a picture: an image or a doodle.
 */
public abstract class DrawableElement extends SceneElement {

    DrawableElement(ElementType type, String name) {
        super(type, name);
    }

    DrawableElement(SceneBundle b) {
        super(b);
    }

    /**
     * The picture, or null when there is none.
     */
    public abstract Drawable getDrawable(Context context);
}
