package selvevio.yamus.autoplay.clone;

/**
 * The action catalogue under the name ActionEdit uses for it; everything is in ActionSpecs.
 */
public class ActionHelper extends ActionSpecs {
}
