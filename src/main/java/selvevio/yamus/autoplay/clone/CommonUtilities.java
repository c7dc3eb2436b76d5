/*
 * Exposes everything in Storage under another class name, adding nothing.
 */
package selvevio.yamus.autoplay.clone;

public class CommonUtilities extends Storage {
}
