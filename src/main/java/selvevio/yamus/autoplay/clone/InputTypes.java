package selvevio.yamus.autoplay.clone;

/**
 * Ringtone types under the name ActionEdit uses for them; everything is in RingtonePicker.
 */
public class InputTypes extends RingtonePicker {
}
