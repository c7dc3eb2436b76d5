/*
 * Declares no members; everything it offers comes from DeviceUtil.
 */
package selvevio.yamus.autoplay.clone;

public class Themes extends DeviceUtil {
}
