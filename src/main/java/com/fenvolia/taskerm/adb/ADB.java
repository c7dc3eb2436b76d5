/*
 * Talks to an ADB daemon at a host and port using its message protocol. connect sends a CNXN
 * handshake and returns the socket only when the daemon answers with CNXN. runShellCommand then
 * opens a shell stream, buffers each WRTE and acknowledges it with OKAY, and returns the buffer as
 * UTF-8 text when the daemon closes the stream. isAdbWifiAvailable only checks that the handshake
 * succeeds.
 */
package com.fenvolia.taskerm.adb;

import android.content.Context;

import com.fenvolia.taskerm.settings.AdbSettings;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import io.reactivex.Single;

/**
 * Client of an ADB daemon over the network (ADB over Wi-Fi): it connects, opens a shell service
 * and collects what the command writes. It speaks the daemon's message protocol without key
 * authentication, so the daemon must let it in without keys.
 */
public final class ADB {
    /**
     * Command words; every header carries one and also its bitwise complement, which read checks.
     */
    static final int CNXN = 0x4e584e43;
    static final int OPEN = 0x4e45504f;
    static final int OKAY = 0x59414b4f;
    static final int WRTE = 0x45545257;
    static final int CLSE = 0x45534c43;
    static final int AUTH = 0x48545541;
    /**
     * Sent in the CNXN handshake, VERSION as arg0 and MAX_DATA as the largest payload offered in
     * arg1.
     */
    static final int VERSION = 0x01000000;
    static final int MAX_DATA = 4096;
    /**
     * Each connection opens a single stream, so a fixed local id of 1 is used, and the daemon's
     * replies address it.
     */
    private static final int LOCAL_ID = 1;

    private final String host;
    private final int port;

    /**
     * The daemon on this device, at the port of the ADB Wi-Fi setting.
     */
    public ADB(Context context) {
        this("localhost", AdbSettings.getPort(context));
    }

    public ADB(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public Single<Boolean> isAdbWifiAvailable() {
        return Single.fromCallable(() -> {
            // The socket is closed right after the handshake; any IOException, including a
            // timeout, a refused connection or an AUTH reply, gives false.
            try (Socket ignored = connect(2000)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    /**
     * Runs command in the daemon's shell and gives back its output. timeoutMs limits connecting.
     */
    public String runShellCommand(String command, int timeoutMs) throws IOException {
        try (Socket socket = connect(timeoutMs)) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            // The service name is NUL-terminated; arg1 is 0 because the daemon's stream id is not
            // known yet.
            Message.write(out, OPEN, LOCAL_ID, 0, ("shell:" + command + "\0").getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            boolean opened = false;
            while (true) {
                Message message = Message.read(in);
                // OKAY confirms the stream opened; before it, a CLSE means the daemon refused the
                // shell.
                if (message.command == OKAY) {
                    opened = true;
                } else if (message.command == WRTE) {
                    // Each chunk is acknowledged with OKAY addressed to the daemon's stream id
                    // from arg0 before the daemon sends more.
                    output.write(message.data);
                    Message.write(out, OKAY, LOCAL_ID, message.arg0, new byte[0]);
                } else if (message.command == CLSE) {
                    if (!opened) {
                        throw new IOException("the ADB daemon at " + this.host + ":" + this.port + " refused the shell");
                    }
                    Message.write(out, CLSE, LOCAL_ID, message.arg0, new byte[0]);
                    // Decoding happens only once at the end, so a multibyte character split across
                    // chunks comes out whole.
                    return output.toString("UTF-8");
                }
            }
        }
    }

    private Socket connect(int timeoutMs) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(this.host, this.port), timeoutMs);
            // The read timeout covers only the handshake; it is reset to 0 (no timeout) below, so
            // a long command is waited for.
            socket.setSoTimeout(timeoutMs);
            Message.write(socket.getOutputStream(), CNXN, VERSION, MAX_DATA, "host::\0".getBytes(StandardCharsets.UTF_8));
            Message reply = Message.read(new DataInputStream(socket.getInputStream()));
            if (reply.command == AUTH) {
                throw new IOException("the ADB daemon at " + this.host + ":" + this.port + " wants a key this app doesn't have");
            }
            if (reply.command != CNXN) {
                throw new IOException("no ADB daemon at " + this.host + ":" + this.port);
            }
            socket.setSoTimeout(0);
            return socket;
        } catch (IOException e) {
            // The caller never gets the socket on failure, so it is closed here before rethrowing.
            socket.close();
            throw e;
        }
    }

    /**
     * One message: a 24-byte little-endian header (command, arg0, arg1, data length, data sum,
     * command with all bits flipped) and the data.
     */
    static final class Message {
        final int command;
        final int arg0;
        final int arg1;
        final byte[] data;

        private Message(int command, int arg0, int arg1, byte[] data) {
            this.command = command;
            this.arg0 = arg0;
            this.arg1 = arg1;
            this.data = data;
        }

        static void write(OutputStream out, int command, int arg0, int arg1, byte[] data) throws IOException {
            // The checksum is the sum of the bytes taken unsigned, e.g. bytes 0x01 and 0xFF give
            // 256.
            int sum = 0;
            for (byte b : data) {
                sum += b & 0xff;
            }
            ByteBuffer buffer = ByteBuffer.allocate(24 + data.length).order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(~command).put(data);
            out.write(buffer.array());
            out.flush();
        }

        static Message read(DataInputStream in) throws IOException {
            byte[] header = new byte[24];
            in.readFully(header);
            ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int command = buffer.getInt();
            int arg0 = buffer.getInt();
            int arg1 = buffer.getInt();
            int length = buffer.getInt();
            // The checksum field is read past without comparing it.
            buffer.getInt();
            // Rejects a header whose last field is not the complement of the command, and any
            // length below 0 or above 1 MiB, before allocating the data array.
            if (buffer.getInt() != ~command || length < 0 || length > 1024 * 1024) {
                throw new IOException("not an ADB message");
            }
            byte[] data = new byte[length];
            in.readFully(data);
            return new Message(command, arg0, arg1, data);
        }
    }
}
