package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public final class BitmapUtil {
    private BitmapUtil() {
    }

    /**
     * The drawable a theme attribute names, drawn at the size in the colour; null (logged under
     * the caller's tag) when the theme gives no drawable for it.
     */
    public static Bitmap fromAttr(Context context, int attr, int width, int height, int colour, String caller) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true) || value.resourceId == 0) {
            Log.warn(caller, "no drawable for attribute " + attr);
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(value.resourceId, context.getTheme()).mutate();
        drawable.setColorFilter(colour, PorterDuff.Mode.SRC_IN);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
