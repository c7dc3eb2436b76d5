package selvevio.yamus.autoplay.clone;

/**
 * A search hit in one value of an item's arguments (base of the kinds of value); Main opens the
 * editor of the action, event, state or scene element holding it.
 */
public class ValueItem {
}
