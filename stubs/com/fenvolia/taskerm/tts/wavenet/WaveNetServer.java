/*
 * Answers with tones rather than speech, and always returns a 16-bit mono WAV whatever
 * audioConfig.audioEncoding asks for, even with no audioConfig at all; the real Cloud
 * Text-to-Speech service encodes the audio as audioEncoding requests (for example MP3) and refuses
 * a request without it.
 */
package com.fenvolia.taskerm.tts.wavenet;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the cloud text-to-speech server: a small HTTP server on the loopback address that
 * answers POST /v1/text:synthesize?key=KEY like the real one, with {"audioContent": base64 WAV}.
 * The audio is made from the request's text: one short tone per character, its frequency from the
 * character and the voice, shifted by the pitch (semitones) and shortened by the speaking rate.
 * A request without a key gets 403. The app finds it through the WaveNetEngine.SERVER_KEY pref.
 */
public final class WaveNetServer implements Closeable {
    private static final int DEFAULT_SAMPLE_RATE = 24000;
    private final ServerSocket socket;

    private WaveNetServer(int port) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "WaveNetServer");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Listens on the port (0: any free port).
     */
    public static WaveNetServer start(int port) throws IOException {
        return new WaveNetServer(port);
    }

    public String getAddress() {
        return "http://127.0.0.1:" + this.socket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        this.socket.close();
    }

    private void serve() {
        while (!this.socket.isClosed()) {
            try (Socket client = this.socket.accept()) {
                handle(client);
            } catch (IOException | RuntimeException e) {
                // one bad request does not stop the server
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private void handle(Socket client) throws IOException {
        DataInputStream in = new DataInputStream(client.getInputStream());
        String[] request = readLine(in).split(" ");
        int length = 0;
        for (String header; (header = readLine(in)).length() > 0; ) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        in.readFully(body);
        String path = request.length > 1 ? request[1] : "";
        int status;
        String answer;
        if (!request[0].equals("POST") || !path.startsWith("/v1/text:synthesize")) {
            status = 404;
            answer = error(404, "Not found");
        } else if (!path.matches(".*[?&]key=[^&]+.*")) {
            status = 403;
            answer = error(403, "Method doesn't allow unregistered callers. Please use an API key.");
        } else {
            try {
                JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                status = 200;
                answer = new JSONObject().put("audioContent", Base64.getEncoder().encodeToString(speak(json))).toString();
            } catch (Exception e) {
                status = 400;
                answer = error(400, "Invalid request: " + e.getMessage());
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.0 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}}";
    }

    /**
     * A 16-bit mono WAV of the text's tones.
     */
    private static byte[] speak(JSONObject request) throws Exception {
        String text = request.getJSONObject("input").getString("text");
        String voice = request.getJSONObject("voice").optString("name");
        JSONObject config = request.optJSONObject("audioConfig");
        int rate = config != null ? config.optInt("sampleRateHertz", DEFAULT_SAMPLE_RATE) : DEFAULT_SAMPLE_RATE;
        double pitch = config != null ? config.optDouble("pitch", 0) : 0;
        double speakingRate = config != null ? config.optDouble("speakingRate", 1) : 1;
        int samplesPerChar = (int) (rate * 0.08 / speakingRate);
        ByteBuffer pcm = ByteBuffer.allocate(text.length() * samplesPerChar * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (char c : text.toCharArray()) {
            double frequency = Character.isWhitespace(c) ? 0 : (200 + Math.floorMod(c + voice.hashCode(), 40) * 15) * Math.pow(2, pitch / 12);
            for (int i = 0; i < samplesPerChar; i++) {
                pcm.putShort((short) (Math.sin(2 * Math.PI * frequency * i / rate) * 8000));
            }
        }
        ByteBuffer wav = ByteBuffer.allocate(44 + pcm.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.capacity()).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        wav.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.capacity()).put(pcm.array());
        return wav.array();
    }
}
