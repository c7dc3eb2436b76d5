/*
 * A Storage subclass that adds no members; it behaves as Storage.
 */
package selvevio.yamus.autoplay.clone;

public class AppPrefs extends Storage {
}
