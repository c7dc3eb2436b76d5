/*
 * An abstract ListItem with no members of its own, so it adds nothing to ListItem.
 */
package selvevio.yamus.autoplay.clone;

public abstract class Entity extends ListItem {
}
