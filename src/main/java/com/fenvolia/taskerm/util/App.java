/*
 * Snapshots an installed package's version, install and update times, enabled and system state and
 * target SDK from one PackageInfo, on top of the package and label that AppBasic reads. Every
 * value is copied into a final field in the constructor, so later changes to the package do not
 * show. Each getter's TaskerOutputVariable name, under the class's "app" prefix, names the output
 * it feeds.
 */
package com.fenvolia.taskerm.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

/**
 * An installed app with all the details the App Info action gives.
 */
@TaskerOutputObject(varPrefix = "app")
public class App extends AppBasic {
    private final String versionName;
    private final long versionCode;
    private final long installTime;
    private final long updateTime;
    private final boolean enabled;
    private final boolean system;
    private final int targetSdk;

    /**
     * PackageInfo.versionCode is deprecated from API 28, and it is only read on releases older
     * than that.
     */
    @SuppressWarnings("deprecation")
    public App(PackageManager packageManager, PackageInfo info) {
        super(packageManager, info);
        ApplicationInfo application = info.applicationInfo;
        this.versionName = info.versionName;
        // From API 28 the long code also holds versionCodeMajor in its upper 32 bits. With major 0
        // and code 42, both branches give 42.
        this.versionCode = android.os.Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
        this.installTime = info.firstInstallTime;
        this.updateTime = info.lastUpdateTime;
        // A null applicationInfo leaves enabled and system false and targetSdk 0.
        this.enabled = application != null && application.enabled;
        this.system = application != null && (application.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        this.targetSdk = application != null ? application.targetSdkVersion : 0;
    }

    @TaskerOutputVariable(name = "version_name")
    public final String getVersionName() {
        return this.versionName;
    }

    @TaskerOutputVariable(name = "version_code")
    public final long getVersionCode() {
        return this.versionCode;
    }

    /**
     * Milliseconds since the epoch.
     */
    @TaskerOutputVariable(name = "install_time")
    public final long getInstallTime() {
        return this.installTime;
    }

    @TaskerOutputVariable(name = "update_time")
    public final long getUpdateTime() {
        return this.updateTime;
    }

    @TaskerOutputVariable(name = "enabled")
    public final boolean getEnabled() {
        return this.enabled;
    }

    @TaskerOutputVariable(name = "system")
    public final boolean getSystem() {
        return this.system;
    }

    @TaskerOutputVariable(name = "target_sdk")
    public final int getTargetSdk() {
        return this.targetSdk;
    }
}
