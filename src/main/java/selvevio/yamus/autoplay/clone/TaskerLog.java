/*
 * A subclass of Log that adds no members of its own.
 */
package selvevio.yamus.autoplay.clone;

public class TaskerLog extends Log {
}
