package selvevio.yamus.autoplay.clone;

/**
 * Default ringtones under the name ActionEdit uses for them; everything is in RingtonePicker.
 */
public class InputDefaults extends RingtonePicker {
}
