/*
 * An image scene element whose picture is the task icon in argument 1. Its helpers fit the image
 * to the element's width, set the frame width and apply brightness as an additive colour matrix on
 * an ImageView.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The image element: image (1), frame width (2) and brightness (3, stored 0..200 for -100..100).
 */
public class ImageElement extends DrawableElement {

    ImageElement(String name) {
        super(ElementType.IMAGE, name);
    }

    public ImageElement(SceneBundle b) {
        super(b);
    }

    @Override
    public Drawable getDrawable(Context context) {
        TaskIcon icon = getImageArg(1);
        // An empty icon gives null rather than a drawable, and getScale then returns 1.
        return icon.isEmpty() ? null : icon.loadDrawable(context);
    }

    /**
     * How much the image is scaled to fill the element's width (1 when there is no image).
     */
    public float getScale(Context context) {
        Drawable d = getDrawable(context);
        if (d == null || d.getIntrinsicWidth() <= 0)
            return 1f;
        // For example, a shape width of 200 over an intrinsic width of 100 gives 2.0; the check
        // above keeps a zero width out of the division.
        return (float) getShapeWidth() / d.getIntrinsicWidth();
    }

    public void setFrame(int width) {
        setInt(2, width);
    }

    void applyBrightness(ImageView view) {
        // The stored 0..200 becomes a per-channel shift of -255..255: 100 gives 0, 150 gives 127.5
        // and 0 gives -255.
        float offset = (getInt(3) - 100) * 2.55f;
        // At neutral brightness any earlier filter is removed rather than installing a matrix that
        // changes nothing.
        if (offset == 0) {
            view.clearColorFilter();
            return;
        }
        // The fifth column adds offset to red, green and blue and leaves alpha as it is.
        ColorMatrix m = new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
        view.setColorFilter(new ColorMatrixColorFilter(m));
    }
}
