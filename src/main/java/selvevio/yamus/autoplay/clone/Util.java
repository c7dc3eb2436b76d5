/*
 * Inherits every Storage member unchanged and declares nothing of its own.
 */
package selvevio.yamus.autoplay.clone;

public class Util extends Storage {
}
