package com.fenvolia.taskerm.action.system;

/**
 * An app that can be the device's assistant, shown by its label.
 */
public final class Assistant {
    private final String packageName;
    private final String label;

    public Assistant(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
