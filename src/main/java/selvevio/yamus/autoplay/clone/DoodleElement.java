/*
 * Holds a doodle as a list of strokes, each a flat x,y,x,y array, together with the width and
 * height of the canvas they were drawn on. The strokes and size round-trip through a SceneBundle:
 * the bundle constructor reads "dw", "dh" and "strokes" (one comma-joined string per stroke), and
 * pack writes the same keys. getDrawable renders the strokes into a black-on-transparent bitmap of
 * the canvas size, thinning the points to respect the limit stored as int argument 2.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * The doodle element: a drawing made of strokes (x,y points on a canvas of the size it was drawn
 * on), shown with at most argument 2 points (0 = all of them).
 */
public class DoodleElement extends DrawableElement {
    /**
     * Same width as the editor view's paint, so the rendered picture matches what was drawn.
     */
    private static final float STROKE_WIDTH = 4f;

    private final List<float[]> strokes = new ArrayList<>();
    private int canvasWidth;
    private int canvasHeight;

    DoodleElement(String name) {
        super(ElementType.DOODLE, name);
    }

    public DoodleElement(SceneBundle b) {
        super(b);
        // Missing sizes read as 0, which makes getDrawable return null and getScale return 1.
        canvasWidth = b.getInt("dw", 0);
        canvasHeight = b.getInt("dh", 0);
        String[] packed = b.getStringArray("strokes");
        if (packed != null) {
            for (String stroke : packed) {
                // Parses the comma-joined form that pack writes; for example "1.0,2.0,3.5,4.0"
                // becomes two points.
                String[] parts = stroke.split(",");
                float[] points = new float[parts.length];
                for (int i = 0; i < parts.length; i++)
                    points[i] = Float.parseFloat(parts[i]);
                strokes.add(points);
            }
        }
    }

    @Override
    public SceneBundle pack(int flags) {
        SceneBundle b = super.pack(flags);
        b.put("dw", canvasWidth);
        b.put("dh", canvasHeight);
        String[] packed = new String[strokes.size()];
        for (int s = 0; s < packed.length; s++) {
            StringBuilder sb = new StringBuilder();
            for (float f : strokes.get(s)) {
                if (sb.length() > 0)
                    sb.append(',');
                // append(float) writes Float.toString text, which Float.parseFloat reads back to
                // the same value.
                sb.append(f);
            }
            packed[s] = sb.toString();
        }
        b.put("strokes", packed);
        return b;
    }

    public List<float[]> getStrokes() {
        return strokes;
    }

    int getCanvasWidth() {
        return canvasWidth;
    }

    int getCanvasHeight() {
        return canvasHeight;
    }

    /**
     * Replaces the contents rather than the list itself, so a list reference returned earlier by
     * getStrokes stays live.
     */
    public void setStrokes(List<float[]> newStrokes, int width, int height) {
        strokes.clear();
        strokes.addAll(newStrokes);
        canvasWidth = width;
        canvasHeight = height;
    }

    /**
     * How much the drawing is scaled to fill the element's width.
     */
    public double getScale() {
        // Example: an element 200 wide showing a 400-wide canvas gives 0.5.
        return canvasWidth <= 0 ? 1.0 : (double) getShapeWidth() / canvasWidth;
    }

    public void setMaxPoints(int max) {
        setInt(2, max);
    }

    @Override
    public Drawable getDrawable(Context context) {
        if (strokes.isEmpty() || canvasWidth <= 0 || canvasHeight <= 0)
            return null;
        int total = 0;
        for (float[] s : strokes)
            total += s.length / 2;
        int max = getInt(2);
        // A step above 1 thins the points evenly. For example, 1000 points with a maximum of 300
        // gives step ceil(3.33) = 4, so about every fourth point is used, roughly 250 in all.
        int step = max <= 0 || total <= max ? 1 : (int) Math.ceil((double) total / max);
        Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (float[] s : strokes) {
            Path path = new Path();
            path.moveTo(s[0], s[1]);
            // i moves in whole x,y pairs of step points, and the last point is added after the
            // loop, so each stroke still ends where it was drawn.
            for (int i = 2 * step; i < s.length - 1; i += 2 * step)
                path.lineTo(s[i], s[i + 1]);
            path.lineTo(s[s.length - 2], s[s.length - 1]);
            canvas.drawPath(path, paint);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
