package com.fenvolia.taskerm.datashare.export;

import selvevio.yamus.autoplay.clone.SceneBundle;

/**
 * How an item is shared: the link name it is shared under, whether anyone may find and overwrite
 * it, and for a project the task to run after it was imported.
 */
public final class ShareInfo {
    private static final String TYPE = "ShareInfo";
    private final String link;
    private final boolean isPublic;
    private final boolean isWritable;
    private final String launchTaskName;

    public ShareInfo(String link, boolean isPublic, boolean isWritable, String launchTaskName) {
        this.link = link;
        this.isPublic = isPublic;
        this.isWritable = isWritable;
        this.launchTaskName = launchTaskName;
    }

    public static ShareInfo fromBundle(SceneBundle bundle) {
        return new ShareInfo(bundle.getString("link"), bundle.getBoolean("public", false), bundle.getBoolean("writable", false), bundle.getString("launch"));
    }

    public SceneBundle toSceneBundle() {
        return new SceneBundle(TYPE, 1).put("link", this.link).putBoolean("public", this.isPublic).putBoolean("writable", this.isWritable).put("launch", this.launchTaskName);
    }

    public String getLink() {
        return this.link;
    }

    public boolean isPublic() {
        return this.isPublic;
    }

    public boolean isWritable() {
        return this.isWritable;
    }

    public String getLaunchTaskName() {
        return this.launchTaskName;
    }
}
