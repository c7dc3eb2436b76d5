/*
 * Declares no members; it only offers TipUtil's one-time tip methods under another name.
 */
package selvevio.yamus.autoplay.clone;

public class TipToaster extends TipUtil {
}
