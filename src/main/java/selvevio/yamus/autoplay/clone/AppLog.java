/*
 * A Log subclass that adds no members; it behaves as Log.
 */
package selvevio.yamus.autoplay.clone;

public class AppLog extends Log {
}
