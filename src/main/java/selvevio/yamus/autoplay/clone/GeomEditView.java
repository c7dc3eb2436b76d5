/*
 * Keeps a geometry per orientation in geometry[orientation ordinal][X, Y, W, H] and shows one
 * orientation at a time in four number fields. The caller loads the values from a scene or an
 * element, the radio group switches the shown orientation after committing the typed values of the
 * current one, and setSceneGeometry or setElementGeometry write every orientation back. Typed text
 * reaches geometry only through commitEdits, so the caller has to call it before writing back for
 * edits to the shown orientation to count.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Edits a geometry (position and size) for portrait and landscape: a choice of orientation and
 * fields for x, y, width and height of the one chosen. A scene's geometry has no position.
 */
public class GeomEditView extends LinearLayout {
    private static final int X = 0;
    private static final int Y = 1;
    private static final int W = 2;
    private static final int H = 3;
    private static final int[] LABELS = {R.string.pl_x_coord, R.string.pl_y_coord, R.string.pl_width, R.string.pl_height};

    /**
     * The radio buttons' tags 0 and 1 are used directly as the orientation index into these rows.
     */
    private final int[][] geometry = new int[Scene.Orientation.values().length][4];
    private final EditText[] fields = new EditText[4];
    private final View positionRow;
    private final RadioGroup orientations;
    /**
     * The orientation whose values are in the fields and the row commitEdits writes into; it
     * starts at 0.
     */
    private int shown;

    public GeomEditView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        orientations = new RadioGroup(context);
        orientations.setOrientation(HORIZONTAL);
        int[] oriLabels = {R.string.pl_portrait, R.string.pl_landscape};
        for (int o = 0; o < oriLabels.length; o++) {
            RadioButton b = new RadioButton(context);
            b.setId(View.generateViewId());
            b.setText(oriLabels[o]);
            b.setTag(o);
            orientations.addView(b);
        }
        orientations.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Committing first is needed: setUIFromOri overwrites the fields, so the other
                // order would lose the edits of the orientation being left.
                commitEdits();
                setUIFromOri((Integer) group.findViewById(checkedId).getTag());
            }
        });
        addView(orientations);
        LinearLayout[] rows = {new LinearLayout(context), new LinearLayout(context)};
        for (int i = 0; i < fields.length; i++) {
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            fields[i] = new EditText(context);
            fields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            // i / 2 puts x and y in the first row and width and height in the second, so hiding
            // positionRow hides only the position.
            rows[i / 2].addView(label);
            rows[i / 2].addView(fields[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        positionRow = rows[0];
        addView(rows[0]);
        addView(rows[1]);
    }

    public void setGeomFromScene(Scene scene) {
        for (Scene.Orientation o : Scene.Orientation.values()) {
            geometry[o.ordinal()][W] = scene.getWidth(o);
            geometry[o.ordinal()][H] = scene.getHeight(o);
        }
        // X and Y are left as they were, since a scene has no position.
        setUIFromOri(shown);
    }

    public void setGeomFromElement(SceneElement element) {
        for (Scene.Orientation o : Scene.Orientation.values()) {
            geometry[o.ordinal()][X] = element.getX(o);
            geometry[o.ordinal()][Y] = element.getY(o);
            geometry[o.ordinal()][W] = element.getWidth(o);
            geometry[o.ordinal()][H] = element.getHeight(o);
        }
        setUIFromOri(shown);
    }

    public void setWantPosition(boolean want) {
        positionRow.setVisibility(want ? VISIBLE : GONE);
    }

    /**
     * Shows the values of the orientation (a Scene.Orientation ordinal).
     */
    public void setUIFromOri(int orientation) {
        // The radio group's checked button is not changed here.
        shown = orientation;
        for (int i = 0; i < fields.length; i++)
            fields[i].setText(String.valueOf(geometry[shown][i]));
    }

    /**
     * Marks the orientation the device is in as the chosen one.
     */
    public void setInitOri(int orientation) {
        // Children were added in label order, so the child index is the orientation; checking it
        // fires the listener, which commits the fields and shows that orientation.
        RadioButton b = (RadioButton) orientations.getChildAt(orientation);
        orientations.check(b.getId());
    }

    /**
     * Takes the typed values of the shown orientation; a field that is not a number keeps the
     * value it had.
     */
    public void commitEdits() {
        for (int i = 0; i < fields.length; i++) {
            Integer value = Storage.parseInteger(Storage.getText(fields[i]));
            // A negative number or text that is not a number leaves the stored value: "-5" is
            // ignored, "120" is stored.
            if (value != null && value >= 0)
                geometry[shown][i] = value;
        }
    }

    public void setSceneGeometry(Scene scene) {
        for (Scene.Orientation o : Scene.Orientation.values()) {
            // Only stored values are written; text not yet committed is left out.
            scene.setWidth(o, geometry[o.ordinal()][W]);
            scene.setHeight(o, geometry[o.ordinal()][H]);
        }
    }

    public void setElementGeometry(SceneElement element) {
        for (Scene.Orientation o : Scene.Orientation.values()) {
            element.setX(o, geometry[o.ordinal()][X]);
            element.setY(o, geometry[o.ordinal()][Y]);
            element.setWidth(o, geometry[o.ordinal()][W]);
            element.setHeight(o, geometry[o.ordinal()][H]);
        }
    }

    public int getWidthFor(Scene.Orientation o) {
        return geometry[o.ordinal()][W];
    }

    public int getHeightFor(Scene.Orientation o) {
        return geometry[o.ordinal()][H];
    }

    public void setWidthFromScene(Scene scene) {
        // Only widths are taken from the scene; heights and positions stay.
        for (Scene.Orientation o : Scene.Orientation.values())
            geometry[o.ordinal()][W] = scene.getWidth(o);
        setUIFromOri(shown);
    }

    public void setHeightFromScene(Scene scene) {
        // Only heights are taken from the scene; widths and positions stay.
        for (Scene.Orientation o : Scene.Orientation.values())
            geometry[o.ordinal()][H] = scene.getHeight(o);
        setUIFromOri(shown);
    }
}
