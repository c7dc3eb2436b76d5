package selvevio.yamus.autoplay.clone;

import java.io.File;
import java.util.Arrays;

/**
 * The device's lights (LEDs) for the Set Light action: their names and maximum brightness, from
 * /sys/class/leds.
 */
public final class ValueLists {
    private static final String LEDS_DIR = "/sys/class/leds";

    private ValueLists() {
    }

    public static String[] names() {
        String[] names = new File(LEDS_DIR).list();
        if (names == null)
            return new String[0];
        Arrays.sort(names);
        return names;
    }

    /**
     * The maximum brightness of light name, -1 when it cannot be read.
     */
    public static int maxFor(String name) {
        String text = Storage.readFile(new File(LEDS_DIR, name + "/max_brightness"));
        Integer max = text == null ? null : Storage.parseInteger(text.trim());
        return max == null ? -1 : max;
    }
}
