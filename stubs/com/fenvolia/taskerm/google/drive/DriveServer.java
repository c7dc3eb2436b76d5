package com.fenvolia.taskerm.google.drive;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import selvevio.yamus.autoplay.clone.Storage;

/**
 * Stand-in for the Google Drive server: it keeps each account's files in a local folder, whose
 * path is the "googleDriveServer" setting (default: the app's files/googledrive). A file is
 * ID.json (its Drive v3 metadata: id, name, mimeType, parents, description, trashed, shared,
 * size, createdTime, modifiedTime) plus ID.bin (its content); folders have no content.
 */
public final class DriveServer {
    public static final String SERVER_KEY = "googleDriveServer";
    private final File root;

    private DriveServer(File root) {
        this.root = root;
    }

    public static DriveServer connect(Context context) {
        String path = Storage.getPrefs(context).getString(SERVER_KEY, new File(context.getFilesDir(), "googledrive").getPath());
        return new DriveServer(new File(path));
    }

    private File folderOf(String account) throws ApiException {
        if (account == null || account.length() == 0) throw new ApiException(4, "Sign in required");
        File folder = new File(this.root, account);
        folder.mkdirs();
        return folder;
    }

    /**
     * The metadata of all files of the account.
     */
    public synchronized List<JSONObject> files(String account) throws ApiException, IOException, JSONException {
        List<JSONObject> files = new ArrayList<>();
        File[] entries = folderOf(account).listFiles((dir, name) -> name.endsWith(".json"));
        if (entries != null) {
            for (File entry : entries) files.add(new JSONObject(new String(Files.readAllBytes(entry.toPath()), StandardCharsets.UTF_8)));
        }
        return files;
    }

    public synchronized JSONObject get(String account, String id) throws ApiException, IOException, JSONException {
        File file = new File(folderOf(account), id + ".json");
        if (!file.exists()) throw new ApiException(13, "No file with id " + id);
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public synchronized byte[] content(String account, String id) throws ApiException, IOException {
        File file = new File(folderOf(account), id + ".bin");
        if (!file.exists()) throw new ApiException(13, "No content for id " + id);
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Stores a new file (content null for a folder) and answers its metadata.
     */
    public synchronized JSONObject create(String account, JSONObject metadata, byte[] content) throws ApiException, IOException, JSONException {
        String now = String.valueOf(System.currentTimeMillis());
        metadata.put("id", UUID.randomUUID().toString()).put("createdTime", now).put("trashed", false);
        return write(account, metadata, content);
    }

    /**
     * Changes the given metadata fields and, when content is not null, the content.
     */
    public synchronized JSONObject update(String account, String id, JSONObject changes, byte[] content) throws ApiException, IOException, JSONException {
        JSONObject metadata = get(account, id);
        for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            metadata.put(key, changes.get(key));
        }
        return write(account, metadata, content);
    }

    private JSONObject write(String account, JSONObject metadata, byte[] content) throws ApiException, IOException, JSONException {
        File folder = folderOf(account);
        String id = metadata.getString("id");
        if (content != null) {
            Files.write(new File(folder, id + ".bin").toPath(), content);
            metadata.put("size", content.length);
        }
        metadata.put("modifiedTime", String.valueOf(System.currentTimeMillis()));
        metadata.put("webViewLink", new File(folder, id + ".bin").toURI().toString());
        Files.write(new File(folder, id + ".json").toPath(), metadata.toString().getBytes(StandardCharsets.UTF_8));
        return metadata;
    }
}
