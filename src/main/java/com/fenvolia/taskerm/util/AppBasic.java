/*
 * Reads the package name and the user-visible label of one installed app, the two values App
 * builds on.
 */
package com.fenvolia.taskerm.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

/**
 * An installed app as the App Info action gives it: package and name (%app_package, %app_name).
 */
@TaskerOutputObject(varPrefix = "app")
public class AppBasic {
    private final String packageName;
    private final String name;

    public AppBasic(PackageManager packageManager, PackageInfo info) {
        this.packageName = info.packageName;
        // Without applicationInfo no label can be loaded, so the package name doubles as the name.
        // String.valueOf turns the CharSequence label into a String.
        this.name = info.applicationInfo != null ? String.valueOf(info.applicationInfo.loadLabel(packageManager)) : info.packageName;
    }

    @TaskerOutputVariable(name = "package")
    public final String getPackageName() {
        return this.packageName;
    }

    @TaskerOutputVariable(name = "name")
    public final String getName() {
        return this.name;
    }
}
