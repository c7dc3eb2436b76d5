/*
 * An immutable pair of package name and display name, each getter exposed as an output variable
 * under the app prefix.
 */
package com.fenvolia.taskerm.event.app;

import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

/**
 * The app that came to the front.
 */
@TaskerOutputObject(varPrefix = "app")
public final class OutputAppChanged {
    private final String packageName;
    private final String name;

    public OutputAppChanged(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }

    /**
     * The plain and HTML labels use the same string resource.
     */
    @TaskerOutputVariable(name = "package", labelResId = R.string.pl_package, htmlLabelResId = R.string.pl_package)
    public final String getPackageName() {
        return this.packageName;
    }

    /**
     * The plain and HTML labels share one resource here as well.
     */
    @TaskerOutputVariable(name = "name", labelResId = R.string.pl_name, htmlLabelResId = R.string.pl_name)
    public final String getName() {
        return this.name;
    }
}
