package com.fenvolia.taskerm.density;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the window manager's forced display density: runs the window manager shell
 * command ("wm density" to read, "wm density N" to set; the command from the system property
 * density.command, "wm" by default) through sh.
 */
public final class DensityController {
    private static final Pattern DENSITY = Pattern.compile("(Physical|Override) density: (\\d+)");

    /**
     * The override density when one is set, else the physical one; the display's density when the
     * command can't be run.
     */
    public int getDensity() {
        try {
            Matcher matcher = DENSITY.matcher(run(""));
            Integer density = null;
            while (matcher.find()) {
                density = Integer.valueOf(matcher.group(2));
            }
            if (density != null) {
                return density;
            }
        } catch (IOException e) {
            // no window manager command here
        }
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    public void setDensity(int density) throws IOException {
        run(" " + density);
    }

    private static String run(String arguments) throws IOException {
        Process process = new ProcessBuilder("sh", "-c", System.getProperty("density.command", "wm") + " density" + arguments)
                .redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
            if (process.waitFor() != 0) {
                throw new IOException("wm density" + arguments + " failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        }
        return output.toString();
    }
}
