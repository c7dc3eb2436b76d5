/*
 * Adds nothing; ResourceUtils' static helpers are also reachable through this name.
 */
package selvevio.yamus.autoplay.clone;

public class ResUtils extends ResourceUtils {
}
