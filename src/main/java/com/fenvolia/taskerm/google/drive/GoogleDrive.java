package com.fenvolia.taskerm.google.drive;

import android.content.Context;

import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Google Drive client of one account: folders are given as paths ("Backups/Phone"; empty is
 * the root). Calls block; they throw ApiException for sign-in and server problems and
 * FileNotFoundException for a missing folder.
 */
public final class GoogleDrive {
    public static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private static final String ROOT = "root";
    private final DriveServer server;
    private final String account;

    public GoogleDrive(Context context, String account) {
        this.server = DriveServer.connect(context);
        this.account = account;
    }

    private List<DriveMetadataV3> children(String parentId) throws Exception {
        List<DriveMetadataV3> children = new ArrayList<>();
        for (JSONObject json : this.server.files(this.account)) {
            DriveMetadataV3 file = new DriveMetadataV3(json);
            if (!file.isTrashed() && parentId.equals(file.getParent())) children.add(file);
        }
        return children;
    }

    private static DriveMetadataV3 named(List<DriveMetadataV3> files, String name) {
        for (DriveMetadataV3 file : files) {
            if (file.getName().equals(name)) return file;
        }
        return null;
    }

    /**
     * The id of the folder at the path, made when create is set.
     */
    public String folderId(String path, boolean create) throws Exception {
        String id = ROOT;
        if (path == null) return id;
        for (String name : path.split("/")) {
            if (name.length() == 0) continue;
            DriveMetadataV3 folder = named(children(id), name);
            if (folder == null && !create) throw new FileNotFoundException("No folder " + path);
            if (folder == null) {
                folder = new DriveMetadataV3(this.server.create(this.account, new JSONObject().put("name", name).put("mimeType", FOLDER_MIME_TYPE).put("parents", new JSONArray().put(id)), null));
            }
            id = folder.getId();
        }
        return id;
    }

    /**
     * The files and folders in the folder whose names contain the query (all without one).
     */
    public List<DriveMetadataV3> list(String folderPath, String query) throws Exception {
        List<DriveMetadataV3> files = new ArrayList<>();
        for (DriveMetadataV3 file : children(folderId(folderPath, false))) {
            if (query == null || query.length() == 0 || file.getName().contains(query)) files.add(file);
        }
        return files;
    }

    /**
     * The file with that name in the folder, or null.
     */
    public DriveMetadataV3 find(String folderPath, String name) throws Exception {
        return named(children(folderId(folderPath, false)), name);
    }

    public DriveMetadataV3 get(String fileId) throws Exception {
        return new DriveMetadataV3(this.server.get(this.account, fileId));
    }

    /**
     * Stores the content under the name in the folder (made when missing). With overwrite an
     * existing file of that name gets the new content; shared makes its link readable by anyone.
     */
    public DriveMetadataV3 upload(byte[] content, String name, String folderPath, String mimeType, String description, boolean overwrite, boolean shared) throws Exception {
        String folderId = folderId(folderPath, true);
        DriveMetadataV3 existing = overwrite ? named(children(folderId), name) : null;
        JSONObject metadata = new JSONObject().put("name", name).put("mimeType", mimeType).put("description", description).put("shared", shared);
        if (existing != null) return new DriveMetadataV3(this.server.update(this.account, existing.getId(), metadata, content));
        return new DriveMetadataV3(this.server.create(this.account, metadata.put("parents", new JSONArray().put(folderId)), content));
    }

    public byte[] download(String fileId) throws Exception {
        return this.server.content(this.account, fileId);
    }

    public DriveMetadataV3 setTrashed(String fileId, boolean trashed) throws Exception {
        return new DriveMetadataV3(this.server.update(this.account, fileId, new JSONObject().put("trashed", trashed), null));
    }
}
