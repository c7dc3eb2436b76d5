/*
 * Adds no members to EventSpecs, so calls through EventTypes reach the same static event
 * catalogue.
 */
package selvevio.yamus.autoplay.clone;

public class EventTypes extends EventSpecs {
}
