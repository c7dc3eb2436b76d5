package com.fenvolia.taskerm.adb;

import android.content.Context;

import com.fenvolia.taskerm.settings.AdbSettings;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the device's ADB daemon listening for ADB over Wi-Fi (what "adb tcpip PORT"
 * turns on): a server on the loopback address, at the port of the ADB Wi-Fi setting
 * (AdbSettings), that answers the connection message without asking for a key and runs each
 * "shell:" service with sh -c, sending back what the command writes (output and errors).
 */
public final class AdbDaemon {
    private static final Map<Integer, AdbDaemon> running = new HashMap<>();
    private static final byte[] NO_DATA = new byte[0];
    private final ServerSocket socket;

    private AdbDaemon(int port) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "AdbDaemon");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Starts listening unless this process already listens on that port.
     */
    public static synchronized void start(Context context) throws IOException {
        int port = AdbSettings.getPort(context);
        if (!running.containsKey(port)) {
            running.put(port, new AdbDaemon(port));
        }
    }

    public static synchronized void stop(Context context) throws IOException {
        AdbDaemon daemon = running.remove(AdbSettings.getPort(context));
        if (daemon != null) {
            daemon.socket.close();
        }
    }

    private void serve() {
        while (!this.socket.isClosed()) {
            try (Socket client = this.socket.accept()) {
                handle(new DataInputStream(client.getInputStream()), client.getOutputStream());
            } catch (IOException | RuntimeException e) {
                // one broken connection does not stop the daemon
            }
        }
    }

    private void handle(DataInputStream in, OutputStream out) throws IOException {
        if (ADB.Message.read(in).command != ADB.CNXN) {
            return;
        }
        ADB.Message.write(out, ADB.CNXN, ADB.VERSION, ADB.MAX_DATA, "device::\0".getBytes(StandardCharsets.UTF_8));
        int nextId = 1;
        while (true) {
            ADB.Message open;
            try {
                open = ADB.Message.read(in);
            } catch (EOFException e) {
                return;
            }
            if (open.command != ADB.OPEN) {
                continue;
            }
            String service = new String(open.data, StandardCharsets.UTF_8).replace("\0", "");
            if (!service.startsWith("shell:")) {
                ADB.Message.write(out, ADB.CLSE, 0, open.arg0, NO_DATA);
                continue;
            }
            int id = nextId++;
            ADB.Message.write(out, ADB.OKAY, id, open.arg0, NO_DATA);
            Process process = new ProcessBuilder("sh", "-c", service.substring(6)).redirectErrorStream(true).start();
            byte[] buffer = new byte[ADB.MAX_DATA];
            try (InputStream output = process.getInputStream()) {
                int read;
                while ((read = output.read(buffer)) > 0) {
                    ADB.Message.write(out, ADB.WRTE, id, open.arg0, Arrays.copyOf(buffer, read));
                    // the client's OKAY for the data
                    ADB.Message.read(in);
                }
            }
            ADB.Message.write(out, ADB.CLSE, id, open.arg0, NO_DATA);
        }
    }
}
