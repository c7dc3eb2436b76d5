package com.fenvolia.taskerm.util;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.companion.CompanionDeviceManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.dialog.HtmlDialogConfig;

import selvevio.yamus.autoplay.clone.HTMLView;
import selvevio.yamus.autoplay.clone.Storage;

/**
 * Facts about the device and the app, and the small system hand-offs (open a URL, share text, mail
 * the developer, launch an app) that screens and actions use.
 */
public final class DeviceInfo {
    private static final String ASSOCIATED_DEVICE_KEY = "associatedDevice";

    private DeviceInfo() {
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getDeviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        return name != null ? name : Build.MODEL;
    }

    /**
     * A short description of the device and the app, for reports and support texts.
     */
    public static String getSummary(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        return getAppName(context) + " " + version + ", " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Debuggable (developer) builds report errors in the log, not to the developer.
     */
    public static boolean shouldSkipErrorReport(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isKeyguardSecure(Context context) {
        return context.getSystemService(KeyguardManager.class).isKeyguardSecure();
    }

    public static SensorManager getSensorManager(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static CompanionDeviceManager getCompanionDeviceManager(Activity activity) {
        return (CompanionDeviceManager) activity.getSystemService(Context.COMPANION_DEVICE_SERVICE);
    }

    /**
     * Remembers the device picked in the companion-device association.
     */
    public static void setAssociatedDevice(Context context, Object device) {
        Storage.getPrefs(context).edit().putString(ASSOCIATED_DEVICE_KEY, String.valueOf(device)).apply();
    }

    /**
     * Samsung phones can launch an app on a double tap of the home key.
     */
    public static boolean supportsDoubleTapHome(Context context) {
        return Settings.System.getString(context.getContentResolver(), "double_tab_launch_component") != null;
    }

    public static boolean hasPlayServices(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isLocationEnabled(Context context) {
        return context.getSystemService(LocationManager.class).isLocationEnabled();
    }

    /**
     * Screens that work with the location ask for its permission when they start.
     */
    public static void onActivityStart(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
    }

    /**
     * The app that was in front before the current one, from the usage stats of the last hour
     * (needs usage access); null when there is none.
     */
    public static ComponentName getLastAppComponent(Context context) {
        UsageStatsManager usageStats = context.getSystemService(UsageStatsManager.class);
        long now = System.currentTimeMillis();
        UsageEvents events = usageStats.queryEvents(now - 3600000L, now);
        UsageEvents.Event event = new UsageEvents.Event();
        ComponentName current = null;
        ComponentName previous = null;
        while (events.getNextEvent(event)) {
            if (event.getEventType() != UsageEvents.Event.ACTIVITY_RESUMED || event.getPackageName().equals(context.getPackageName())) continue;
            if (current == null || !current.getPackageName().equals(event.getPackageName())) previous = current;
            current = new ComponentName(event.getPackageName(), String.valueOf(event.getClassName()));
        }
        return previous;
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Brings the given screen of the app (back) to the front.
     */
    public static void openEditor(Context context, Class<?> screen) {
        context.startActivity(new Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * Shows the terms (the disclaimer page) to accept or decline; accepting them is recorded as
     * Main records it.
     */
    public static void openTermsScreen(Activity activity) {
        DialogsKt.showDialog(new HtmlDialogConfig(activity, "disclaimer.html", HTMLView.HelpType.Confirm)).subscribe(result -> {
            if (result.isSuccess()) Storage.getStatePrefs(activity).edit().putBoolean("dscl", true).apply();
        });
    }

    public static void checkForUpdates(Activity activity) {
        openUrl(activity, "market://details?id=" + activity.getPackageName());
    }

    public static void openBetaPage(Activity activity) {
        openUrl(activity, "https://play.google.com/apps/testing/" + activity.getPackageName());
    }

    public static void copyToClipboard(Context context, String text) {
        context.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(getAppName(context), text));
    }

    public static void share(Activity activity, ShareText shareText) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareText.getText());
        String title = shareText.getTitle() != null ? shareText.getTitle() : activity.getString(shareText.getTitleResId());
        activity.startActivity(Intent.createChooser(send, title));
    }

    /**
     * Opens the mail app with the report; the user picks the recipient.
     */
    public static void emailDeveloper(Context context, String subject, String body) {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(mail, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
