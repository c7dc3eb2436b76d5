package selvevio.yamus.autoplay.clone;

/**
 * A search hit in an argument of an action or scene element; Main opens the editor of what
 * holds it (the next entry of the hit's path).
 */
public class ActionArg {
}
