package selvevio.yamus.autoplay.clone;

import android.content.res.Resources;

/**
 * A stroke event runs its task only for a stroke in its direction at least length pixels long.
 */
public class StrokeFilter extends EventFilter {
    static final String TYPE_NAME = "StrokeFilter";

    /**
     * The order of the direction spinner.
     */
    public enum Direction {
        Left,
        Right,
        Up,
        Down
    }

    private Direction direction = Direction.Left;
    private int length = 100;

    public StrokeFilter() {
    }

    StrokeFilter(SceneBundle b) {
        direction = Direction.valueOf(b.getString("dir", direction.name()));
        length = b.getInt("len", length);
    }

    @Override
    public SceneBundle pack(int flags) {
        return new SceneBundle(TYPE_NAME, 1).put("dir", direction.name()).put("len", length);
    }

    public static String[] getDirectionNames(Resources res) {
        return res.getStringArray(R.array.scene_stroke_directions);
    }

    public int getDirectionIndex() {
        return direction.ordinal();
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
