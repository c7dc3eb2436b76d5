/*
 * Adds no members, so it behaves exactly like ResourceUtils.
 */
package selvevio.yamus.autoplay.clone;

public class Strings extends ResourceUtils {
}
