/*
 * Another empty subclass giving ResourceUtils' static helpers a second name.
 */
package selvevio.yamus.autoplay.clone;

public class ResourceUtil extends ResourceUtils {
}
