package selvevio.yamus.autoplay.clone;

import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The CPU settings of the Set CPU action, read from /sys/devices/system/cpu: cores, governors
 * and frequencies (in kHz) of one core.
 */
public class ValueRanges {
    private static final String CPU_DIR = "/sys/devices/system/cpu";
    private static final String KEY_MAX = "cpuMaxFreq";

    protected ValueRanges() {
    }

    private static String read(int cpu, String name) {
        String text = Storage.readFile(new File(CPU_DIR + "/cpu" + cpu + "/cpufreq/" + name));
        return text == null ? "" : text.trim();
    }

    private static int readInt(int cpu, String name) {
        Integer value = Storage.parseInteger(read(cpu, name));
        return value == null ? -1 : value;
    }

    public static int coreCount() {
        File[] cpus = new File(CPU_DIR).listFiles((dir, name) -> name.matches("cpu\\d+"));
        return cpus == null || cpus.length == 0 ? Runtime.getRuntime().availableProcessors() : cpus.length;
    }

    public static String governor(int cpu) {
        return read(cpu, "scaling_governor");
    }

    public static int minFrequency(int cpu) {
        return readInt(cpu, "scaling_min_freq");
    }

    public static int maxFrequency(int cpu) {
        return readInt(cpu, "scaling_max_freq");
    }

    public static List<String> getGovernors(int cpu) {
        String text = read(cpu, "scaling_available_governors");
        return text.length() == 0 ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\\s+")));
    }

    /**
     * The frequencies the core can run at; its minimum and maximum when it lists none.
     */
    public static String[] getValues(int cpu) {
        String text = read(cpu, "scaling_available_frequencies");
        if (text.length() > 0)
            return text.split("\\s+");
        int min = readInt(cpu, "cpuinfo_min_freq");
        int max = readInt(cpu, "cpuinfo_max_freq");
        return min == -1 || max == -1 ? new String[0] : new String[]{String.valueOf(min), String.valueOf(max)};
    }

    /**
     * True when governor is one of the core's governors; an unreadable list accepts any when
     * allowUnknown.
     */
    public static boolean isKnownValue(int cpu, String governor, boolean allowUnknown) {
        List<String> governors = getGovernors(cpu);
        return governors.isEmpty() ? allowUnknown : governors.contains(governor);
    }

    /**
     * True when frequency is one the core lists, or lies in its range.
     */
    public static boolean isValidValue(int cpu, int frequency) {
        String[] values = getValues(cpu);
        if (values.length == 0)
            return true;
        if (Arrays.asList(values).contains(String.valueOf(frequency)))
            return true;
        Integer min = Storage.parseInteger(values[0]);
        Integer max = Storage.parseInteger(values[values.length - 1]);
        return min != null && max != null && frequency >= min && frequency <= max;
    }

    /**
     * Stores the core's hardware maximum frequency.
     */
    public static void refresh(SharedPreferences prefs, int cpu) {
        prefs.edit().putInt(KEY_MAX + cpu, readInt(cpu, "cpuinfo_max_freq")).apply();
    }

    /**
     * The stored maximum frequency of the core, 0 when none is known.
     */
    public static int getMax(SharedPreferences prefs, int cpu) {
        return Math.max(0, prefs.getInt(KEY_MAX + cpu, 0));
    }
}
