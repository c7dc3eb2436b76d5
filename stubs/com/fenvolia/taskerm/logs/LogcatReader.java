package com.fenvolia.taskerm.logs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for the reader of the whole device log, which needs READ_LOGS (a permission a normal
 * app cannot hold). It runs the logcat command, which shows an app only its own lines, so it
 * serves the app's own log. The command comes from the system property "logcat.command"
 * (default "logcat").
 */
public final class LogcatReader {
    private LogcatReader() {
    }

    private static List<String> command(String... options) {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("logcat.command", "logcat"));
        command.addAll(Arrays.asList(options));
        command.addAll(Arrays.asList("-v", "brief"));
        return command;
    }

    /**
     * The lines logged from now on, as they come, until disposed.
     */
    public static Observable<String> follow() {
        return Observable.<String>create(emitter -> {
            Process process = new ProcessBuilder(command("-T", "1")).redirectErrorStream(true).start();
            emitter.setCancellable(process::destroy);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while (!emitter.isDisposed() && (line = reader.readLine()) != null) {
                    emitter.onNext(line);
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The lines the log holds now, oldest first.
     */
    public static List<String> dump() throws IOException {
        Process process = new ProcessBuilder(command("-d")).redirectErrorStream(true).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }
}
