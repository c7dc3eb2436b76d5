package com.fenvolia.taskerm.datashare.export;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import selvevio.yamus.autoplay.clone.Storage;

/**
 * Stand-in for the client of the online data-share service. It talks to the server whose address
 * is the "dataShareServer" setting (default: DataShareServer on this machine, which it starts).
 */
public final class DataShareClient {
    public static final String SERVER_KEY = "dataShareServer";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8738";
    private final String base;

    private DataShareClient(String base) {
        this.base = base;
    }

    public static DataShareClient create(Context context) {
        String base = Storage.getPrefs(context).getString(SERVER_KEY, DEFAULT_SERVER);
        Uri address = Uri.parse(base);
        if ("127.0.0.1".equals(address.getHost()) || "localhost".equals(address.getHost())) {
            try {
                DataShareServer.ensureRunning(address.getPort(), new File(context.getFilesDir(), "datashare"));
            } catch (IOException e) {
                // the port is taken, maybe by a server another app or test started: use that one
            }
        }
        return new DataShareClient(base);
    }

    public static Request createRequest(String name, String link, String data, boolean isPublic, boolean isWritable) {
        return new Request(name, link, data, isPublic, isWritable);
    }

    public Single<Share> addDataShare(Request request) {
        return Single.fromCallable(() -> Share.from(call("POST", this.base + "/shares",
                "name=" + encode(request.name) + "&link=" + encode(request.link) + "&data=" + encode(request.data)
                        + "&public=" + request.isPublic + "&writable=" + request.isWritable))).subscribeOn(Schedulers.io());
    }

    /**
     * The share behind a link of this server (its url is the shared data), or null for any other
     * link. Blocks.
     */
    public static Share fetchLink(Context context, String url, boolean viewed, DataShareClient client) throws IOException, JSONException {
        if (!url.startsWith(client.base + "/share/")) return null;
        Share share = Share.from(call("GET", url, null));
        if (viewed) client.updateStats(share.getKey(), share.getId(), true, false).blockingGet();
        return share;
    }

    public Single<Boolean> updateStats(String key, String id, boolean viewed, boolean imported) {
        return Single.fromCallable(() -> {
            call("POST", this.base + "/share/" + key + "/stats", "id=" + encode(id) + "&viewed=" + viewed + "&imported=" + imported);
            return true;
        }).subscribeOn(Schedulers.io());
    }

    private static String encode(String text) throws IOException {
        return URLEncoder.encode(String.valueOf(text), "UTF-8");
    }

    private static JSONObject call(String method, String url, String form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            boolean ok = connection.getResponseCode() == 200;
            try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
                String body = new String(readAll(in), StandardCharsets.UTF_8);
                if (!ok) throw new IOException("Share server: " + body);
                return new JSONObject(body);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static final class Request {
        final String name;
        final String link;
        final String data;
        final boolean isPublic;
        final boolean isWritable;

        Request(String name, String link, String data, boolean isPublic, boolean isWritable) {
            this.name = name;
            this.link = link;
            this.data = data;
            this.isPublic = isPublic;
            this.isWritable = isWritable;
        }
    }

    public static final class Share {
        private final String url;
        private final String key;
        private final String id;

        Share(String url, String key, String id) {
            this.url = url;
            this.key = key;
            this.id = id;
        }

        static Share from(JSONObject json) throws JSONException {
            return new Share(json.getString("url"), json.getString("key"), json.getString("id"));
        }

        public String getUrl() {
            return this.url;
        }

        public String getKey() {
            return this.key;
        }

        public String getId() {
            return this.id;
        }
    }
}
