package com.fenvolia.taskerm.datashare.export;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the online data-share server: a small HTTP server on the loopback address that
 * keeps each shared item as a file under its link name.
 * POST /shares (form: name, link, data, public, writable) stores an item and answers its
 * {url, key, id}; GET /share/LINK answers {url, key, id} where url is the shared data itself;
 * POST /share/LINK/stats (form: viewed, imported) counts views and imports.
 */
public final class DataShareServer {
    private static final Map<Integer, DataShareServer> running = new HashMap<>();
    private final ServerSocket socket;
    private final File folder;
    private final String base;

    private DataShareServer(int port, File folder) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.folder = folder;
        this.base = "http://127.0.0.1:" + port;
        folder.mkdirs();
        Thread thread = new Thread(this::serve, "DataShareServer");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Starts the server on the port unless this process already runs one there.
     */
    public static synchronized void ensureRunning(int port, File folder) throws IOException {
        if (!running.containsKey(port)) running.put(port, new DataShareServer(port, folder));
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

    private void handle(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String[] request = String.valueOf(in.readLine()).split(" ");
        int length = 0;
        for (String header; (header = in.readLine()) != null && header.length() > 0; ) {
            if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
        }
        char[] body = new char[length];
        for (int read = 0; read < length; ) read += in.read(body, read, length - read);
        Map<String, String> form = parseForm(new String(body));
        String path = request.length > 1 ? request[1] : "/";
        int status = 200;
        String answer;
        try {
            if (request[0].equals("POST") && path.equals("/shares")) {
                answer = add(form);
            } else if (request[0].equals("GET") && path.startsWith("/share/")) {
                answer = info(read(path.substring(7)));
            } else if (request[0].equals("POST") && path.startsWith("/share/") && path.endsWith("/stats")) {
                answer = stats(read(path.substring(7, path.length() - 6)), form);
            } else {
                status = 404;
                answer = "{\"error\":\"not found\"}";
            }
        } catch (IllegalStateException | JSONException e) {
            status = 409;
            answer = JSONObject.quote(String.valueOf(e.getMessage()));
        } catch (IOException e) {
            status = 404;
            answer = JSONObject.quote("no such share");
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.0 " + status + " X\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private File fileOf(String link) {
        return new File(this.folder, link.replaceAll("[^A-Za-z0-9_.-]", "_") + ".json");
    }

    private JSONObject read(String link) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(fileOf(link).toPath()), StandardCharsets.UTF_8));
    }

    private synchronized String add(Map<String, String> form) throws IOException, JSONException {
        String link = String.valueOf(form.get("link")).replaceAll("[^A-Za-z0-9_.-]", "_");
        File file = fileOf(link);
        if (file.exists() && !read(link).getBoolean("writable")) throw new IllegalStateException("Link " + link + " is taken");
        JSONObject item = new JSONObject().put("id", String.valueOf(System.currentTimeMillis())).put("key", link).put("name", form.get("name"))
                .put("data", form.get("data")).put("public", Boolean.parseBoolean(form.get("public"))).put("writable", Boolean.parseBoolean(form.get("writable")))
                .put("views", 0).put("imports", 0);
        Files.write(file.toPath(), item.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("url", this.base + "/share/" + link).put("key", link).put("id", item.getString("id")).toString();
    }

    private String info(JSONObject item) throws JSONException {
        return new JSONObject().put("url", item.getString("data")).put("key", item.getString("key")).put("id", item.getString("id")).toString();
    }

    private synchronized String stats(JSONObject item, Map<String, String> form) throws IOException, JSONException {
        if (Boolean.parseBoolean(form.get("viewed"))) item.put("views", item.getInt("views") + 1);
        if (Boolean.parseBoolean(form.get("imported"))) item.put("imports", item.getInt("imports") + 1);
        Files.write(fileOf(item.getString("key")).toPath(), item.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("views", item.getInt("views")).put("imports", item.getInt("imports")).toString();
    }
}
