package com.fenvolia.taskerm.action.audio;

import com.fenvolia.taskerm.inputoutput.InputField;

/**
 * Input of the App Info action. packages is empty (the app in front), package names or app names
 * separated by commas, last(n) (the n-th app before it), last(ns) (the apps used in the last n
 * seconds) or most(time|opened,from:to,count) (the apps most used between from and to minutes
 * ago, count of them, 0 for all).
 */
public final class AppInfoInput {
    private String packages;
    private String ignorePackages;
    private Boolean ignoreUnlaunchableApps;
    private Boolean allDetails;

    @InputField(index = 1)
    public final String getPackages() {
        return this.packages;
    }

    public final void setPackages(String packages) {
        this.packages = packages;
    }

    /**
     * Package names separated by commas.
     */
    @InputField(index = 2)
    public final String getIgnorePackages() {
        return this.ignorePackages;
    }

    public final void setIgnorePackages(String ignorePackages) {
        this.ignorePackages = ignorePackages;
    }

    @InputField(index = 3)
    public final Boolean getIgnoreUnlaunchableApps() {
        return this.ignoreUnlaunchableApps;
    }

    public final void setIgnoreUnlaunchableApps(Boolean ignoreUnlaunchableApps) {
        this.ignoreUnlaunchableApps = ignoreUnlaunchableApps;
    }

    @InputField(index = 4)
    public final Boolean getAllDetails() {
        return this.allDetails;
    }

    public final void setAllDetails(Boolean allDetails) {
        this.allDetails = allDetails;
    }

    public final String getPackagesText() {
        return this.packages == null ? "" : this.packages.trim();
    }

    public final boolean getShouldGetFullInfo() {
        return Boolean.TRUE.equals(this.allDetails);
    }

    public final boolean getHasMost() {
        return getPackagesText().startsWith("most(");
    }

    /**
     * One app: the app in front, last(n) or a single package or name.
     */
    public final boolean getHasJustOneApp() {
        String text = getPackagesText();
        return !getHasMost() && !text.contains(",") && !(text.startsWith("last(") && text.endsWith("s)"));
    }
}
