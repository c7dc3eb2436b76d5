/*
 * Resolves the App Info packages text into package names, filters them and returns each as an app
 * output, one object or an array. execute takes its names from one of four sources: resume events
 * of the last day for empty text or last(n), of the last n seconds for last(ns), ranked usage
 * totals for most(...), or name lookup for a plain list. The ignore list and the launchable check
 * run before the index or count cut, so last(1) counts only apps that pass them. An empty final
 * list gives an error result.
 */
package com.fenvolia.taskerm.action.audio;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.App;
import com.fenvolia.taskerm.util.AppBasic;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ResultFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs App Info: finds the apps the input names (see AppInfoInput), from the installed packages
 * and the usage stats, and gives them as App or AppBasic outputs, one or an array.
 */
public final class AppInfoTask extends Task<AppInfoInput> {
    /**
     * Group 1 is the number and group 2 is "s" or empty; e.g. "last(30s)" gives 30 and "s",
     * "last(2)" gives 2 and "".
     */
    private static final Pattern LAST = Pattern.compile("last\\((\\d+)(s?)\\)");
    /**
     * Group 1 is the criterion, groups 2 and 3 the window in minutes ago, and group 4 a count that
     * may be empty; e.g. "most(opened,120:0,3)".
     */
    private static final Pattern MOST = Pattern.compile("most\\((time|opened),(\\d+):(\\d+),(\\d*)\\)");
    /**
     * Window used for empty text and last(n): the past day in milliseconds.
     */
    private static final long DAY_MS = 86400000L;

    public AppInfoTask(ExecuteService service, Action action, Bundle taskVars, AppInfoAction actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public ActionResult execute(AppInfoInput input) {
        PackageManager packageManager = getService().getPackageManager();
        String text = input.getPackagesText();
        long now = System.currentTimeMillis();
        Matcher last = LAST.matcher(text);
        Matcher most = MOST.matcher(text);
        Map<String, Long> used = null;
        List<String> packages;
        int index = -1;
        int count = 0;
        // Empty text means the latest app brought to the front in the past day, picked as index 0.
        if (text.length() == 0) {
            packages = recentApps(now - DAY_MS, now);
            index = 0;
        } else if (last.matches()) {
            int n = Integer.parseInt(last.group(1));
            boolean seconds = last.group(2).length() > 0;
            // last(30s) keeps every app resumed in the last 30 s (no index), while last(2) takes
            // index 2, the third most recent after filtering.
            packages = recentApps(seconds ? now - n * 1000L : now - DAY_MS, now);
            index = seconds ? -1 : n;
        } else if (most.matches()) {
            // Group 2 lies farther back than group 3: most(time,60:0,5) covers from 60 minutes ago
            // up to now.
            used = usage(AppUsageCriterion.valueOf(most.group(1)), now - Long.parseLong(most.group(2)) * 60000L, now - Long.parseLong(most.group(3)) * 60000L);
            packages = new ArrayList<>(used.keySet());
            // An empty count becomes 0, which later means keep all.
            count = most.group(4).length() > 0 ? Integer.parseInt(most.group(4)) : 0;
        } else if (text.startsWith("last(") || text.startsWith("most(")) {
            return new ErrorResult("App Info: can't read " + text);
        } else {
            packages = findPackages(packageManager, text.split(","));
        }
        // Spaces are removed first, so "a, b" ignores both a and b.
        List<String> ignored = input.getIgnorePackages() == null ? Collections.emptyList() : Arrays.asList(input.getIgnorePackages().replace(" ", "").split(","));
        List<AppBasic> apps = new ArrayList<>();
        for (String packageName : packages) {
            if (ignored.contains(packageName) || (Boolean.TRUE.equals(input.getIgnoreUnlaunchableApps()) && packageManager.getLaunchIntentForPackage(packageName) == null)) {
                continue;
            }
            PackageInfo info;
            try {
                // Packages from usage events that can no longer be found are skipped.
                info = packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            // Only most(...) fills used, so the Used outputs appear only there.
            Long usedValue = used != null ? used.get(packageName) : null;
            boolean full = input.getShouldGetFullInfo();
            apps.add(usedValue == null ? (full ? new App(packageManager, info) : new AppBasic(packageManager, info))
                    : (full ? new UsedApp(packageManager, info, usedValue) : new UsedAppBasic(packageManager, info, usedValue)));
        }
        // An index past the end of the filtered list gives an empty list, which becomes the error
        // below.
        if (index >= 0) {
            apps = index < apps.size() ? Collections.singletonList(apps.get(index)) : Collections.emptyList();
        } else if (count > 0 && apps.size() > count) {
            apps = apps.subList(0, count);
        }
        if (apps.isEmpty()) {
            return new ErrorResult(text.length() == 0 ? "App Info: no app in front found (needs usage access)" : "App Info: no app found for " + text);
        }
        // Empty text, last(n) and a single name give one object; most(...) always gives an array.
        if (input.getHasJustOneApp()) {
            return ResultFactory.successResult(apps.get(0));
        }
        // UsedApp and UsedAppBasic extend App and AppBasic, so they fit in these array types.
        return ResultFactory.successResult(apps.toArray(input.getShouldGetFullInfo() ? new App[0] : new AppBasic[0]));
    }

    /**
     * Apps brought to the front between from and to, the latest first, without this app.
     */
    private List<String> recentApps(long from, long to) {
        // Each resumed package is moved to the head, so the list holds each package once, latest
        // first; e.g. resumes A, B, A give [A, B].
        List<String> packages = new ArrayList<>();
        UsageEvents events = getService().getSystemService(UsageStatsManager.class).queryEvents(from, to);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.getNextEvent(event)) {
            String packageName = event.getPackageName();
            // This app's own activity is left out so that it never counts as the app in front.
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED && !packageName.equals(getService().getPackageName())) {
                packages.remove(packageName);
                packages.add(0, packageName);
            }
        }
        return packages;
    }

    /**
     * Seconds in front, or times opened, of each app used between from and to, the most used
     * first.
     */
    private Map<String, Long> usage(AppUsageCriterion criterion, long from, long to) {
        Map<String, Long> used = new LinkedHashMap<>();
        UsageEvents events = getService().getSystemService(UsageStatsManager.class).queryEvents(from, to);
        UsageEvents.Event event = new UsageEvents.Event();
        String front = null;
        String lastOpened = null;
        long since = from;
        // Only resumes and the pause of the app now in front end an interval; pauses of other apps
        // are skipped.
        while (events.getNextEvent(event)) {
            String packageName = event.getPackageName();
            boolean resumed = event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED;
            if (!resumed && !(event.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED && packageName.equals(front))) {
                continue;
            }
            // Adds the seconds since the previous counted event to the app in front, truncated per
            // interval. Example from 0: A resumed at 10 s, B at 40 s, B paused at 70 s gives A 30
            // and B 30.
            if (criterion == AppUsageCriterion.time && front != null) {
                add(used, front, (event.getTimeStamp() - since) / 1000);
            }
            // Back-to-back resumes of the same package count once; resumes A, A, B, A give A 2 and
            // B 1.
            if (criterion == AppUsageCriterion.opened && resumed && !packageName.equals(lastOpened)) {
                add(used, packageName, 1);
                lastOpened = packageName;
            }
            front = resumed ? packageName : null;
            since = event.getTimeStamp();
        }
        // An app still in front at the end of the events is counted up to to.
        if (criterion == AppUsageCriterion.time && front != null) {
            add(used, front, (to - since) / 1000);
        }
        List<Map.Entry<String, Long>> entries = new ArrayList<>(used.entrySet());
        // The stable sort puts the highest total first and keeps first-seen order for ties.
        Collections.sort(entries, (a, b) -> Long.compare(b.getValue(), a.getValue()));
        Map<String, Long> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, Long> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }

    /**
     * Adds amount to the package's running total, starting from 0 for a package not yet seen.
     */
    private static void add(Map<String, Long> used, String packageName, long amount) {
        Long value = used.get(packageName);
        used.put(packageName, (value == null ? 0 : value) + amount);
    }

    /**
     * Each name as an installed package, else the package of the app with that label.
     */
    private static List<String> findPackages(PackageManager packageManager, String[] names) {
        List<String> packages = new ArrayList<>();
        List<ApplicationInfo> installed = null;
        for (String name : names) {
            name = name.trim();
            // A name is first tried as a package name; only when that lookup fails is it compared
            // with app labels.
            try {
                packages.add(packageManager.getPackageInfo(name, 0).packageName);
                continue;
            } catch (PackageManager.NameNotFoundException e) {
                // not a package name; look for an app label
            }
            // The installed list is loaded at most once, on the first name that is not a package.
            if (installed == null) {
                installed = packageManager.getInstalledApplications(0);
            }
            for (ApplicationInfo application : installed) {
                // The first app whose label equals the name, ignoring case, wins; a name that
                // matches nothing adds no package.
                if (name.equalsIgnoreCase(String.valueOf(application.loadLabel(packageManager)))) {
                    packages.add(application.packageName);
                    break;
                }
            }
        }
        return packages;
    }

    /**
     * An app of most(...) with its use (%app_used): seconds in front or times opened.
     */
    @TaskerOutputObject(varPrefix = "app")
    public static final class UsedAppBasic extends AppBasic {
        /**
         * Seconds in front or times opened, as totalled by usage for the chosen criterion.
         */
        private final long used;

        UsedAppBasic(PackageManager packageManager, PackageInfo info, long used) {
            super(packageManager, info);
            this.used = used;
        }

        @TaskerOutputVariable(name = "used")
        public final long getUsed() {
            return this.used;
        }
    }

    /**
     * Full-detail variant of UsedAppBasic, chosen when all details are asked for.
     */
    @TaskerOutputObject(varPrefix = "app")
    public static final class UsedApp extends App {
        private final long used;

        UsedApp(PackageManager packageManager, PackageInfo info, long used) {
            super(packageManager, info);
            this.used = used;
        }

        @TaskerOutputVariable(name = "used")
        public final long getUsed() {
            return this.used;
        }
    }
}
