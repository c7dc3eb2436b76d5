package selvevio.yamus.autoplay.clone;

/**
 * A search hit in a list of values of an item's arguments; opened like a ValueItem.
 */
public class ValueList {
}
