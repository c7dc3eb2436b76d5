/*
 * Wraps one Drive v3 file's JSON and reads each field on demand; the annotated getters become gd
 * output variables, while getParent and isTrashed serve GoogleDrive's folder walking.
 */
package com.fenvolia.taskerm.google.drive.io;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

import com.fenvolia.taskerm.google.drive.GoogleDrive;

import org.json.JSONObject;

import selvevio.yamus.autoplay.clone.R;

/**
 * A Google Drive file as the Drive v3 API describes it; the Drive actions give it as their output.
 */
@TaskerOutputObject(varPrefix = "gd")
public final class DriveMetadataV3 {
    /**
     * Kept as the given reference, so every getter reads the current contents of that object.
     */
    private final JSONObject json;

    public DriveMetadataV3(JSONObject json) {
        this.json = json;
    }

    @TaskerOutputVariable(name = "id", labelResId = R.string.pl_drive_file_id)
    public final String getId() {
        // optString gives an empty string rather than null for a missing key, so GoogleDrive's
        // name comparisons never hit null.
        return this.json.optString("id");
    }

    @TaskerOutputVariable(name = "name", labelResId = R.string.pl_name)
    public final String getName() {
        return this.json.optString("name");
    }

    @TaskerOutputVariable(name = "mime_type", labelResId = R.string.pl_type)
    public final String getMimeType() {
        return this.json.optString("mimeType");
    }

    @TaskerOutputVariable(name = "description", labelResId = R.string.pl_description)
    public final String getDescription() {
        return this.json.optString("description");
    }

    @TaskerOutputVariable(name = "size", labelResId = R.string.pl_drive_size)
    public final long getSize() {
        // optLong gives 0 when the key is absent or not a number.
        return this.json.optLong("size");
    }

    @TaskerOutputVariable(name = "modified", labelResId = R.string.pl_drive_modified)
    public final long getModifiedTime() {
        return this.json.optLong("modifiedTime");
    }

    @TaskerOutputVariable(name = "link", labelResId = R.string.pl_drive_link)
    public final String getWebViewLink() {
        return this.json.optString("webViewLink");
    }

    public final String getParent() {
        // Only the first parent counts; with no parents array the result is null, which never
        // equals the parent id GoogleDrive.children compares against.
        return this.json.optJSONArray("parents") != null ? this.json.optJSONArray("parents").optString(0) : null;
    }

    public final boolean isFolder() {
        // Matches the MIME type that GoogleDrive gives the folders it creates.
        return GoogleDrive.FOLDER_MIME_TYPE.equals(getMimeType());
    }

    public final boolean isTrashed() {
        return this.json.optBoolean("trashed");
    }
}
