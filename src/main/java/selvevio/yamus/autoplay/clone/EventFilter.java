package selvevio.yamus.autoplay.clone;

/**
 * What an element event must match before its task runs (a stroke's direction and length, a
 * link's URL or a key).
 */
public abstract class EventFilter implements SceneBundle.Packable {

    static EventFilter fromBundle(SceneBundle b) {
        if (StrokeFilter.TYPE_NAME.equals(b.getType()))
            return new StrokeFilter(b);
        return new LinkClickFilter(b);
    }
}
