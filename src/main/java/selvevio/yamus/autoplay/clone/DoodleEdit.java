/*
 * Hosts the finger-drawing screen for a doodle element. The element arrives as a packed bundle
 * under "doodle", taken from saved state after recreation or otherwise from the intent, and is
 * unpacked into a DoodleElement. Its strokes and canvas size seed a DoodleView placed below a row
 * of Undo and Clear buttons. The view holds the working copy of the strokes, and storeStrokes
 * copies them and the effective canvas size back into the element, which is then repacked for
 * saved state or for the result. Back and the home button return the edited element with
 * RESULT_OK, while the Cancel menu item finishes without setting a result.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a doodle element's picture with a finger: each touch makes a stroke; Undo removes the
 * last stroke, Clear all of them. Back saves (extra "doodle", the element), the menu cancels.
 */
public class DoodleEdit extends MyActivity {
    /**
     * Item id for the only menu entry added here; onOptionsItemSelected tells it apart from
     * android.R.id.home by this value.
     */
    private static final int MENU_CANCEL = 6;

    private DoodleElement doodle;
    private DoodleView view;

    /**
     * Builds an explicit intent from the package and class name, with the element packed using
     * flags 0 and stored as a plain Bundle under "doodle", the key onCreate reads.
     */
    public static Intent getEditIntent(DoodleElement d) {
        return new Intent().setClassName(DoodleEdit.class.getPackage().getName(), DoodleEdit.class.getName())
                .putExtra("doodle", d.pack(0).toBundle());
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ActionBarUtil.setup(this, true);
        setTitle(R.string.at_doodle_edit);
        // Saved state is checked first, so strokes drawn before a rotation are restored instead of
        // the ones the screen was opened with.
        Bundle b = icicle != null ? icicle.getBundle("doodle") : getIntent().getBundleExtra("doodle");
        doodle = new DoodleElement(new SceneBundle(b));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(this);
        Button undo = new Button(this);
        undo.setId(R.id.button_doodle_undo);
        undo.setText(R.string.bl_undo);
        Button clear = new Button(this);
        clear.setId(R.id.button_doodle_clear);
        clear.setText(R.string.ml_clear_all);
        buttons.addView(undo);
        buttons.addView(clear);
        // The stored canvas size lets an existing doodle be scaled to fit this view; a size of 0
        // makes the view adopt its own size on the first finished stroke.
        view = new DoodleView(this, doodle.getStrokes(), doodle.getCanvasWidth(), doodle.getCanvasHeight());
        view.setId(R.id.doodle);
        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.undo();
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.clear();
            }
        });
        root.addView(buttons);
        // Height 0 with weight 1 gives the drawing area all the height left under the button row.
        root.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /**
     * getCanvasSize falls back to the view's pixel size when no size is recorded, for example
     * after Clear with no new stroke, so the element gets a usable size whenever the view has been
     * laid out.
     */
    private void storeStrokes() {
        int[] size = view.getCanvasSize();
        doodle.setStrokes(view.getStrokes(), size[0], size[1]);
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // The strokes must be stored before packing; otherwise the bundle would hold the strokes
        // from when the screen was opened.
        storeStrokes();
        out.putBundle("doodle", doodle.pack(0).toBundle());
    }

    private void saveAndFinish() {
        storeStrokes();
        setResult(RESULT_OK, new Intent().putExtra("doodle", doodle.pack(0).toBundle()));
        finish();
    }

    @Override
    public void onBackPressed() {
        saveAndFinish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_CANCEL, 0, R.string.button_label_cancel);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button saves the same way Back does; only the Cancel item discards
        // the edits.
        if (item.getItemId() == android.R.id.home) {
            saveAndFinish();
            return true;
        }
        if (item.getItemId() == MENU_CANCEL) {
            // Unlike saveAndFinish, no result or extra is set here.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The drawing surface. Points are kept in the doodle's own coordinates: a doodle that was
     * drawn on another size is scaled to fit.
     */
    static class DoodleView extends View {
        /**
         * Each entry is a flat x,y,x,y,... array in doodle coordinates. The list is copied from
         * the element's list, so Undo and Clear leave the element untouched until storeStrokes
         * runs.
         */
        private final List<float[]> strokes;
        /**
         * Points of the stroke in progress, in the same flat layout; moved into strokes as an
         * array when the finger lifts or the gesture is cancelled.
         */
        private final List<Float> current = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Size of the coordinate space the strokes use; 0 means not fixed yet, in which case
         * getCanvasSize substitutes the view's own size.
         */
        private int canvasWidth;
        private int canvasHeight;

        DoodleView(Context context, List<float[]> strokes, int canvasWidth, int canvasHeight) {
            super(context);
            this.strokes = new ArrayList<>(strokes);
            this.canvasWidth = canvasWidth;
            this.canvasHeight = canvasHeight;
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            setBackgroundColor(Color.WHITE);
        }

        List<float[]> getStrokes() {
            return strokes;
        }

        int[] getCanvasSize() {
            return new int[]{canvasWidth > 0 ? canvasWidth : getWidth(), canvasHeight > 0 ? canvasHeight : getHeight()};
        }

        private float scale() {
            int[] size = getCanvasSize();
            if (size[0] <= 0 || size[1] <= 0 || getWidth() <= 0)
                return 1f;
            // Uses the smaller of the two axis ratios so the whole canvas fits without distortion.
            // Example: a 400x800 doodle in an 800x1000 view gives min(2, 1.25) = 1.25. Before
            // layout, or while no size is known, the factor is 1.
            return Math.min((float) getWidth() / size[0], (float) getHeight() / size[1]);
        }

        /**
         * Removes only finished strokes and keeps the recorded canvas size, so later strokes stay
         * in the same coordinate space.
         */
        void undo() {
            if (!strokes.isEmpty())
                strokes.remove(strokes.size() - 1);
            invalidate();
        }

        void clear() {
            strokes.clear();
            // Forgetting the size lets the next stroke adopt the view's current size, so a fresh
            // drawing is not scaled to an old canvas.
            canvasWidth = canvasHeight = 0;
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Points are divided by the scale to store them in doodle coordinates, the inverse of
            // the scale onDraw applies. Every event, including down and up, adds one point.
            float s = scale();
            current.add(event.getX() / s);
            current.add(event.getY() / s);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                float[] points = new float[current.size()];
                for (int i = 0; i < points.length; i++)
                    points[i] = current.get(i);
                // Fixes the canvas size to the view's size if none was known yet; once set,
                // getCanvasSize returns the stored values unchanged.
                int[] size = getCanvasSize();
                canvasWidth = size[0];
                canvasHeight = size[1];
                strokes.add(points);
                current.clear();
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Drawing happens in doodle coordinates under the scale; save and restore keep that
            // transform from affecting anything drawn after this view.
            canvas.save();
            float s = scale();
            canvas.scale(s, s);
            for (float[] points : strokes)
                drawStroke(canvas, points, points.length);
            // The open stroke is drawn as well, so the line follows the finger before it lifts.
            float[] open = new float[current.size()];
            for (int i = 0; i < open.length; i++)
                open[i] = current.get(i);
            drawStroke(canvas, open, open.length);
            canvas.restore();
        }

        private void drawStroke(Canvas canvas, float[] points, int length) {
            // Fewer than two values cannot hold a point, so there is nothing to draw.
            if (length < 2)
                return;
            Path path = new Path();
            path.moveTo(points[0], points[1]);
            // The bound length - 1 keeps i + 1 in range even if an array has an odd length.
            for (int i = 2; i < length - 1; i += 2)
                path.lineTo(points[i], points[i + 1]);
            canvas.drawPath(path, paint);
        }
    }
}
