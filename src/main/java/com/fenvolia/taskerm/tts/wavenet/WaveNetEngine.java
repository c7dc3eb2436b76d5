/*
 * Speaks text through WaveNet. synthesize and synthesizeToFile both wrap their work in run, which
 * turns completion into a true Result and any exception into an ErrorWaveNet. Both share getAudio:
 * it serialises the request, reuses the cache file named by the SHA-1 of that body when allowed,
 * and otherwise POSTs the body with the API key and saves the decoded audio to the cache.
 * synthesize then plays the file and blocks until playback ends, while synthesizeToFile copies it.
 * Nothing runs until the Single is subscribed, and the network call and playback block the
 * subscribing thread.
 */
package com.fenvolia.taskerm.tts.wavenet;

import selvevio.yamus.autoplay.clone.Storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Base64;

import com.fenvolia.taskerm.util.Result;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

/**
 * Speaks text with the cloud text-to-speech service (its text:synthesize call, at the address in
 * the SERVER_KEY setting). Each spoken file is kept in the cache folder under a hash of its
 * request, so the same text with the same voice and settings is only fetched once.
 */
public final class WaveNetEngine {
    /**
     * The SERVER_KEY and API_KEY_KEY values are the preference names read from Storage.getPrefs.
     */
    public static final String SERVER_KEY = "waveNetServer";
    public static final String API_KEY_KEY = "waveNetApiKey";
    private static final String DEFAULT_SERVER = "https://texttospeech.googleapis.com";
    private static final int TIMEOUT_MS = 30000;
    /**
     * When this is null, getAudio reads the key from preferences on every call, so a changed
     * setting takes effect without a new engine.
     */
    private final String apiKey;

    /**
     * A null key uses the one in the API_KEY_KEY setting.
     */
    public WaveNetEngine(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Speaks out loud on the request's stream and succeeds when it has been said.
     */
    public final Single<Result<Boolean, ErrorWaveNet>> synthesize(WaveNetRequest request) {
        return run(() -> play(getAudio(request), request.getStream()));
    }

    public final Single<Result<Boolean, ErrorWaveNet>> synthesizeToFile(WaveNetFileRequest request) {
        // An existing target file is replaced. The cache file stays where it is, so later requests
        // can reuse it.
        return run(() -> Files.copy(getAudio(request.getRequest()).toPath(), request.getFile().toPath(), StandardCopyOption.REPLACE_EXISTING));
    }

    private interface Job {
        void run() throws Exception;
    }

    /**
     * fromCallable delays the job until subscription. Failures never reach onError; they become an
     * error Result, using e.toString() when the exception has no message.
     */
    private static Single<Result<Boolean, ErrorWaveNet>> run(Job job) {
        return Single.fromCallable(() -> {
            try {
                job.run();
                return new Result<Boolean, ErrorWaveNet>(true, true, null);
            } catch (Exception e) {
                return new Result<Boolean, ErrorWaveNet>(false, null, new ErrorWaveNet(e.getMessage() != null ? e.getMessage() : e.toString()));
            }
        });
    }

    private File getAudio(WaveNetRequest request) throws Exception {
        Context context = request.getContext();
        String body = request.toJson().toString();
        // The cache name depends only on the JSON body. The stream and useCache are not in the
        // body, so the same text and voice played on two streams share one file.
        File cached = new File(new File(context.getCacheDir(), "wavenet"), hash(body));
        // When useCache is false the cache is not read, but the newly fetched audio still
        // overwrites the cached file below.
        if (request.getUseCache() && cached.isFile()) {
            return cached;
        }
        SharedPreferences prefs = Storage.getPrefs(context);
        // A key passed to the constructor wins over the setting. A blank key is rejected before
        // any network call.
        String key = this.apiKey != null ? this.apiKey : prefs.getString(API_KEY_KEY, null);
        if (key == null || key.trim().length() == 0) {
            throw new IOException("No WaveNet API key: set one in the action or in the settings");
        }
        // The server setting replaces the default host. The key is trimmed and URL-encoded into
        // the query string.
        URL url = new URL(prefs.getString(SERVER_KEY, DEFAULT_SERVER) + "/v1/text:synthesize?key=" + URLEncoder.encode(key.trim(), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream; read returns "" if that
            // stream is null.
            String response = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code != HttpURLConnection.HTTP_OK) {
                // A JSON body's error.message is preferred, otherwise the raw body is used.
                // Example: a 403 with {"error":{"message":"bad key"}} gives "WaveNet server error
                // 403: bad key".
                JSONObject error = response.startsWith("{") ? new JSONObject(response).optJSONObject("error") : null;
                throw new IOException("WaveNet server error " + code + ": " + (error != null ? error.optString("message") : response));
            }
            // The base64 audioContent is decoded and written unchanged, whatever audioEncoding was
            // requested, even though the file name ends in .wav.
            byte[] audio = Base64.decode(new JSONObject(response).getString("audioContent"), Base64.DEFAULT);
            // This creates the wavenet cache folder on first use, before the file is written.
            cached.getParentFile().mkdirs();
            Files.write(cached.toPath(), audio);
            return cached;
        } finally {
            // The connection is disconnected on every path, including server errors and JSON
            // failures.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The stream is copied in 8 KiB chunks until read returns -1, then decoded as UTF-8.
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String hash(String text) throws Exception {
        StringBuilder name = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Each digest byte becomes two lowercase hex digits, so the 20-byte SHA-1 gives a
            // 40-character name plus ".wav".
            name.append(String.format("%02x", b));
        }
        return name.append(".wav").toString();
    }

    /**
     * Plays the file to its end (or its first error) on the stream, media when null.
     */
    private static void play(File file, Integer stream) throws Exception {
        MediaPlayer player = new MediaPlayer();
        try {
            CountDownLatch done = new CountDownLatch(1);
            String[] error = new String[1];
            // The stream is set as a legacy stream type; a null stream falls back to STREAM_MUSIC.
            player.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(stream != null ? stream : AudioManager.STREAM_MUSIC).build());
            player.setDataSource(file.getPath());
            player.setOnCompletionListener(p -> done.countDown());
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener. The message is passed back through the one-element array.
            player.setOnErrorListener((p, what, extra) -> {
                error[0] = "Can't play the spoken audio (" + what + ")";
                done.countDown();
                return true;
            });
            player.prepare();
            player.start();
            // The wait is bounded by the clip length plus TIMEOUT_MS; for a 4000 ms clip that is
            // at most 34000 ms. If the wait runs out with no error recorded, the method returns
            // normally.
            done.await(player.getDuration() + TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (error[0] != null) {
                throw new IOException(error[0]);
            }
        } finally {
            // The player is released on every path, including prepare failures and playback
            // errors.
            player.release();
        }
    }
}
