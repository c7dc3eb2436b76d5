package selvevio.yamus.autoplay.clone;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Runs shell commands, as the app or through su (RootChecker's).
 */
public final class ShellUtils {
    private ShellUtils() {
    }

    /**
     * Runs the commands in one shell and collects its output and error lines. Returns the exit
     * code, or -1 when the shell could not be started (the reason is added to err).
     */
    public static int execute(Context context, boolean root, String[] commands, List<String> out, List<String> err) {
        String su = root ? RootChecker.getSuPath() : null;
        if (root && su == null) {
            err.add("su: not found (no root)");
            return -1;
        }
        try {
            Process process = new ProcessBuilder(root ? su : "sh").directory(context.getFilesDir()).start();
            try (Writer input = new OutputStreamWriter(process.getOutputStream())) {
                for (String command : commands) input.write(command + "\n");
                input.write("exit\n");
            }
            Thread errors = new Thread(() -> readLines(process.getErrorStream(), err));
            errors.start();
            readLines(process.getInputStream(), out);
            errors.join();
            return process.waitFor();
        } catch (IOException e) {
            err.add(String.valueOf(e.getMessage()));
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            err.add("interrupted");
            return -1;
        }
    }

    private static void readLines(InputStream stream, List<String> lines) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                synchronized (lines) {
                    lines.add(line);
                }
            }
        } catch (IOException ignored) {
            // the stream closes with the process
        }
    }

    /**
     * True when an executable of that name is on the PATH.
     */
    public static boolean hasCommand(String name) {
        String path = System.getenv("PATH");
        if (path == null) return false;
        for (String dir : path.split(":")) {
            if (new File(dir, name).canExecute()) return true;
        }
        return false;
    }
}
