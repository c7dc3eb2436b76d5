package aa.selvevio.yamus.autoplay.clone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.android.internal.telephony.ITelephony;
import com.fenvolia.taskerm.accessibility.AccessibilityActions;
import com.fenvolia.taskerm.action.ActionRegistry;
import com.fenvolia.taskerm.util.DisabledActions;
import com.fenvolia.taskerm.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static tables and lookups for action codes: which actions are unavailable on this device, how
 * actions are grouped and labelled, and how the action list is written out as XML.
 */
public class ActionHelper {

    public static enum ListOperation {
        RemoveDuplicates,
        Reverse,
        RotateLeft,
        RotateRight,
        Shuffle,
        SortAlphaCasefull,
        SortAlphaCasefullReverse,
        SortAlphaCaseless,
        SortAlphaCaselessReverse,
        SortLengthShortestFirst,
        SortLengthLongestFirst,
        SortNumericInteger,
        SortNumericFloatingPoint,
        Squash
    }

    public static enum AlarmAction {
        SnoozeCurrent,
        DisableCurrentOrNext,
        DisableByLabel,
        DisableByTime,
        DisableAny
    }

    public static enum InputType {
        Normal,
        CapWords,
        CapLetters,
        NumericDecimal,
        NumericInteger,
        Password,
        PhoneNumber,
        PassCode
    }

    public static final int[] codecIds = {MediaRecorder.AudioEncoder.AMR_NB, MediaRecorder.AudioEncoder.AMR_WB, MediaRecorder.AudioEncoder.AAC};
    public static final String[] audioCodecNames = {"amrn", "amrw", "aac"};
    public static final String[] audioSources = {"def", "mic", "callout", "callin", "call"};
    public static final String[] fileExtensions = {"mp4", "3gp", "amr", "awb", "amr"};
    public static final String[] componentTypes = {"receiver", "activity", "service"};
    public static final String[] rebootModes = {"normal", "recovery", "bootloader", "shutdown"};

    public static final String[] audioStreamNames = {"call", "system", "ringer", "media", "alarm", "notification"};
    public static final String[] mediaKeyActions = {"next", "pause", "previous", "toggle", "stop", "play"};

    public static final Map<Integer, Integer> categoryLabels = new HashMap<Integer, Integer>();

    private static final int[] alignments = new int[]{
            1,
            2,
            0,
            8
    };

    private static final int[] colors = new int[]{
        0xffff0000,
        0xff00ff00,
        0xff0000ff,
        0xffffff00,
        0xff00ffff,
        0xffff00ff,
        0xffffa500,
        0xffff69b4,
        0xffffffff
    };

    private static final int[] specialIds = new int[]{
        30,
        35,
        134,
    };

    private static final ActionSpec defaultItem;
    private static final ActionSpec[] actionDefs;

    private static final Map<Integer, String> labels;
    private static final Map<Integer, String> displayNames;
    // action code -> audio stream whose volume the action changes
    private static final Map<Integer, Integer> volumeStreams;
    private static final String[] extraLabels;

    public static String[] cachedLabels;
    public static int[] focusModeLabels;
    public static int[] heights;
    public static int[] extraCodes;
    public static String[] extraNames;
    // codes of the actions that are unavailable on this device
    private static Set<Integer> pendingCodes;

    private static List<Integer> actionIds;
    private static List<Integer> categoryCodes;
    private static Map<Integer, List<Integer>> childCodes;
    private static String[] fallbackCategories;
    private static String[] intentCategories;
    private static boolean gpsChecked;
    private static boolean cameraChecked;
    private static boolean torchChecked;

    public static String getLabel2(int index) {
        return intentCategories[index];
    }

    public static int indexOfLabel(String label) {
        return Storage.indexOf(label, intentCategories);
    }

    // true when the first three int args are fixed at 59, 59 and 23
    public static boolean isEndOfDay(Action action) {
        return !action.getIntArg(0).isVariable() && !action.getIntArg(1).isVariable() && !action.getIntArg(2).isVariable()
                && action.getIntArg(0).getValue() == 59 && action.getIntArg(1).getValue() == 59
                && action.getIntArg(2).getValue() == 23;
    }

    public static int getColor(int index) {
        return colors[index];
    }

    public static boolean isSpecialId(int spec) {
        return Storage.indexOf(spec, specialIds) != -1;
    }

    public static Intent settingsIntent(String name) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", name));
        return intent;
    }

    public static synchronized boolean isEnabled(int code) {
        return pendingCodes == null || !pendingCodes.contains(code);
    }

    /**
     * Does nothing until refreshUnavailable has created the set, or when the code is already
     * marked. It only ever adds codes and never removes them.
     */
    public static synchronized void markUnavailable(Context context, int code) {
        if (pendingCodes != null && !pendingCodes.contains(code)) {
            if (code == 114) {
                if (!FeatureFlags.Phone.isAvailable(context)) {
                    pendingCodes.add(114);
                }
            } else if (code == 113) {
                if (!FeatureFlags.Phone.isAllowed(context)) {
                    pendingCodes.add(113);
                }
            } else if (code == 439) {
                if (!FeatureFlags.Feature439.isAvailable(context)) {
                    pendingCodes.add(439);
                }
            } else if (code == 512) {
                if (!FeatureFlags.Feature512.isAvailable(context)) {
                    pendingCodes.add(512);
                }
            } else if (code == 511 && PrefsHelper.isEnabled()) {
                // The torch, GPS and camera probes run at most once per process, because their
                // flags are only ever set to true. A refreshUnavailable call with clearExisting
                // does not repeat them.
                if (!torchChecked) {
                    if (!TorchUtils.canToggle(context)) {
                        pendingCodes.add(511);
                    }
                    torchChecked = true;
                }
            } else if (code == 332) {
                if (!gpsChecked) {
                    // canToggleGps blocks for about one second and switches the GPS provider
                    // twice. The gpsChecked flag keeps that cost to a single call.
                    if (!canToggleGps(context)) {
                        pendingCodes.add(332);
                    }
                    gpsChecked = true;
                }
            } else if (code == 101 && !cameraChecked) {
                if (!TorchUtils.canUseCamera(context)) {
                    pendingCodes.add(101);
                }
                cameraChecked = true;
            }
        }
    }

    public static int[] getDefaultIds() {
        // A new array is returned on every call, so a caller may change it without affecting other
        // callers.
        return new int[] { 820, 427, 333, 323 };
    }

    public static a.b.l<Boolean> isSupportedAsync(Context context) {
        return a.b.l.a(FeatureFlags.AsyncSupport.isAvailable() && FeatureFlags.AsyncRuntime.isReady());
    }

    /**
     * Rebuilds the set only when it does not exist yet or when clearExisting is true; otherwise it
     * returns at once. The whole rebuild holds the class lock, so isEnabled and markUnavailable
     * never see a half-filled set.
     */
    public static synchronized void refreshUnavailable(Context context, boolean clearExisting) {
        if (pendingCodes == null || clearExisting) {
            // The new set must be assigned before updateAppDisabled runs, because that method
            // writes straight into pendingCodes.
            pendingCodes = new HashSet<Integer>();
            int apiLevel = Storage.getSdkInt();
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                for (Map.Entry<Integer, String> entry : getLabels().entrySet()) {
                    int code = entry.getKey();
                    Intent intent;
                    // these two are settings activities, the rest are intent actions
                    if (code == 251 || code == 257) {
                        intent = settingsIntent(entry.getValue());
                    } else {
                        intent = new Intent(entry.getValue(), null);
                    }
                    // An action counts as unavailable when no activity on the device resolves its
                    // intent.
                    if (Storage.isEmpty(packageManager.queryIntentActivities(intent, 0))) {
                        pendingCodes.add(entry.getKey());
                    }
                }
                if (Storage.isEmpty(packageManager.queryBroadcastReceivers(new Intent("com.android.internal.telephony.MODIFY_NETWORK_MODE"), 0))) {
                    pendingCodes.add(735);
                }
                if (Storage.isEmpty(packageManager.queryBroadcastReceivers(Storage.getReceiverProbeIntent(), 0))) {
                    pendingCodes.add(459);
                }
                if (Storage.isEmpty(packageManager.queryIntentActivities(createAlarmIntent(context, 0, 0, null, null, 0, false), 0))) {
                    pendingCodes.add(566);
                }
                if (Storage.isEmpty(packageManager.queryIntentActivities(new Intent("android.intent.action.SET_TIMER"), 0))) {
                    pendingCodes.add(543);
                }
                if (Storage.isEmpty(packageManager.queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0))) {
                    pendingCodes.add(903);
                }
                if (Storage.isEmpty(packageManager.queryIntentActivities(new Intent("com.google.code.apndroid.intent.action.CHANGE_REQUEST"), 0))) {
                    pendingCodes.add(450);
                }
                if (!SmsAppsHelper.isInstalled(packageManager, "net.dinglisch.android.zoom")) {
                    // childCodes must already hold a list for 125 here. Otherwise get returns null
                    // and the loop throws NullPointerException.
                    for (Integer child : childCodes.get(125)) {
                        pendingCodes.add(child);
                    }
                }

                // application states
                updateAppDisabled(packageManager);
            }
            if (!WallpaperUtil.isAvailable(context)) {
                pendingCodes.add(109);
            }

            for (int code : AccessibilityActions.taskerCodes) {
                // A code is marked when neither the accessibility service is running nor the
                // helper is available. It is also marked when the service does not support that
                // global action.
                if ((!MyAccessibilityService.isRunning() && !AccessibilityHelper.isAvailable()) || !MyAccessibilityService.supportsGlobalAction(getDefaultInt(code))) {
                    pendingCodes.add(code);
                }
            }
            if (!DisplaySupport.isAvailable(context)) {
                pendingCodes.add(294);
                pendingCodes.add(296);
            }
            if (!AppShortcuts.isSupported()) {
                pendingCodes.add(161);
            }
            if (!ProxySupport.isAvailable()) {
                pendingCodes.add(176);
            }
            if (Storage.isRestricted()) {
                pendingCodes.add(440);
            }
            if (!QstTasks.isSupported()) {
                pendingCodes.add(162);
            }
            if (!NfcSupport.isAvailable()) {
                pendingCodes.add(157);
                pendingCodes.add(158);
            }
            if (!Storage.isSupported()) {
                pendingCodes.add(165);
            }
            if (apiLevel < 19) {
                pendingCodes.add(166);
            }

            pendingCodes.addAll(DisabledActions.getInstance().getCodes());
            if (apiLevel >= 21 && apiLevel < 26) {
                pendingCodes.add(731);
            }
            if (apiLevel < 21) {
                pendingCodes.add(312);
            }
            if (USBHandler.get(context) == null) {
                pendingCodes.add(156);
            }
            if (apiLevel < 19) {
                pendingCodes.add(252);
            }
            if (apiLevel >= 16) {
                pendingCodes.add(258);
            }
            // Code 101 is also added later by markUnavailable, when the one-time camera probe
            // fails.
            if (Camera.getNumberOfCameras() < 1) {
                pendingCodes.add(101);
            }
            if (!TorchUtils.isSupported() || !TorchUtils.hasFlash(context)) {
                pendingCodes.add(511);
            }
            if (TaskRunner.getService(context, "location", "ActionSpecs", "initUnavail") == null) {
                pendingCodes.add(902);
                pendingCodes.add(332);
            }
            AudioManager audioManager = (AudioManager) TaskRunner.getService(context, "audio", "ActionSpecs", "initUnavail");
            for (Integer option : volumeStreams.keySet()) {
                if (audioManager == null) {
                    pendingCodes.add(option);
                } else {
                    // A stream the device does not support makes getStreamVolume throw
                    // IllegalArgumentException. That marks only the action for that stream.
                    try {
                        audioManager.getStreamVolume(volumeStreams.get(option));
                    } catch (IllegalArgumentException e) {
                        pendingCodes.add(option);
                    }
                }
            }

            // The codes added with no condition here and below are unavailable on every device.
            pendingCodes.add(151);
            if (!Storage.hasAccess(context)) {
                pendingCodes.add(61);
                pendingCodes.add(62);
                // 258 may already be in the set from the API level check. HashSet ignores the
                // duplicate.
                pendingCodes.add(258);
                pendingCodes.add(536);
            }
            if (!WidgetSupport.isAvailable()) {
                pendingCodes.add(915);
            }

            if (!ShellUtils.hasCommand("reboot")) {
                pendingCodes.add(59);
            }
            pendingCodes.add(434);
            pendingCodes.add(428);
            pendingCodes.add(429);
            pendingCodes.add(435);
            pendingCodes.add(437);
            pendingCodes.add(436);
            boolean hasSms;
            try {
                // NoClassDefFoundError is caught where the SMS classes are missing, and is treated
                // the same as a null manager.
                hasSms = SmsManager.getDefault()!=null;
            } catch(NoClassDefFoundError e) {
                hasSms = false;
            }
            if (!hasSms) {
                pendingCodes.add(42);
                pendingCodes.add(41);
            }
            ITelephony telephony = TelephonyUtils.getTelephony(context);
            if (telephony == null) {
                pendingCodes.add(734);
            }
            // 734 needs both a telephony interface and root. Missing either one marks it.
            if (!RootChecker.isRooted(context)) {
                pendingCodes.add(734);
            }
            // From API 23 on, 732 is always unavailable. Below that it is marked only when there
            // is no telephony interface, no phone feature and no root.
            if (apiLevel >= 23 || (telephony == null && !FeatureFlags.Phone.isAvailable() && !RootChecker.isRooted(context))) {
                pendingCodes.add(732);
            }
        }

    }

    public static String getSceneGroup551() {
        return "Scene Group " + Layouts.sceneNameForAction551();
    }

    public static String getSceneGroup550() {
        return "Scene Group " + Layouts.sceneNameForAction550();
    }

    public static String getSceneGroup941() {
        return "Scene Group " + Layouts.sceneNameForAction941();
    }

    public static String getSceneGroup552() {
        return "Scene Group " + Layouts.sceneNameForAction552();
    }

    public static String getSceneGroup436() {
        return "Scene Group " + Layouts.sceneNameForAction436();
    }

    public static String getSceneGroup595() {
        return "Scene Group " + Layouts.sceneNameForAction595();
    }

    public static String getSceneGroup15() {
        return "Scene Group " + Layouts.sceneNameForAction15();
    }

    /**
     * Returns null when isPresent is true, so that action then gets no group name.
     */
    public static String sceneGroupName(String sceneName, boolean isPresent) {
        return isPresent ? null : "Scene Group " + sceneName;
    }

    public static String shellName(int index) {
        return "Shell" + index;
    }

    public static String easyActionName(int index) {
        return "EasyAction" + index;
    }

    public static String killAppName(int i) {
        return "KillApp" + i;
    }

    public static String pluginName(long id) {
        return "Plugin" + id;
    }
    
    public static String accessibilityGlobalName(long id) {
        return "AccessibilityGlobal" + id;
    }

    public static boolean isPluginName(String actionName) {
        return actionName.startsWith("Plugin");
    }

    /**
     * Code 333 counts as a proxy action only below API 17.
     */
    public static boolean isProxyAction(int code) {
        switch (code) {
            case 113:
            case 136:
            case 177:
            case 235:
            case 256:
            case 258:
            case 259:
            case 427:
            case 808:
            case 810:
            case 812:
            case 820:
            case 822:
                return true;
            case 333:
                return Storage.getSdkInt() < 17;
            default:
                return false;
        }
    }

    /**
     * The checks run in this order, and the first match wins. Custom actions, accessibility codes,
     * request types and every code in isProxyAction return before the switch is reached. Returns
     * null when no group applies.
     */
    public static String getActionLabel(Context context, Action action, Bundle arg, int i) {
        int code = action.getCode();
        if (isCustomAction(code)) {
            return pluginName(i);
        }

        if (AccessibilityActions.containsCode(code)) {
            return accessibilityGlobalName(i);
        }

        if (isRequestType(action)) {
            return "Proxy Group";
        }

        if (isProxyAction(action.getCode())) {
            return "Proxy Group";
        }

        switch (code) {
            case 15:
                return getSceneGroup15();

            case 18:
                return killAppName(i);

            case 47:
                // In mode 2 the action always goes to the proxy group. In any other mode the group
                // comes from string arg 0, expanded with arg, and it is null when bool arg 7 is
                // true.
                if (action.getMode() == 2) {
                    return "Proxy Group";
                }
                return sceneGroupName(VariableExpander.expand(context, action.getStringArg(0).getValue(), arg), action.getBoolArg(7).getValue());

            case 101:
            case 134:
            case 176:
                return "Proxy Group";

            case 123:
                return shellName(i);

            case 129:
            case 131:
                String script = ScriptActions.getScriptFromAction(context, action, arg);
                // Scripts that show dialogs run in the proxy group. Other scripts get a separate
                // name for each index i.
                if (ScriptActions.scriptHasDialogs(script)) {
                    return "Proxy Group";
                }

                Log.debug("ActionSpecs", "non-proxy");
                return jsiName(i);

            case 173:
                return "Proxy Group";

            case 436:
                return getSceneGroup436();

            case 445:
                return "Music";

            case 550:
                return getSceneGroup550();

            case 551:
                return getSceneGroup551();

            case 552:
                return getSceneGroup552();

            case 559:
            case 699:
                return "Speech Group";

            case 595:
                return getSceneGroup595();

            case 902:
                return "Fix Group";

            case 941:
                return getSceneGroup941();

            default:
                if (ActionRegistry.getInstance().get(code) != null) {
                    return easyActionName(i);
                }
                return null;

        }
    }

    public static String jsiName(int i) {
        return "JSI" + i;
    }

    /**
     * Sorts every child list in place. Entries that are not minimal variables come first, minimal
     * ones come last, and each part is ordered by label, ignoring case.
     */
    public static void sortGroups(Context context) {
        CategoryIndex.build(context, 130, 140, categoryCodes, categoryLabels);
        for (List<Integer> list : childCodes.values()) {
            Collections.sort(list, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    boolean isMinimalA = isMinimalVariable(a);
                    boolean isMinimalB = isMinimalVariable(b);
                    if (isMinimalB && !isMinimalA) {
                        return -1;
                    }
                    if (isMinimalA && !isMinimalB) {
                        return 1;
                    }
                    return getLabel(a.intValue()).compareToIgnoreCase(getLabel(b.intValue()));
                }
            });
        }
    }

    /**
     * i must be 0 to 3. The second parameter does not affect the result.
     */
    public static final int getAlignment(int i, int alignment) {
        return alignments[i];
    }

    // sends the GPS toggle broadcast and checks whether the provider state changed, then toggles it back
    private static boolean canToggleGps(Context context) {
        LocationManager locationManager = (LocationManager) TaskRunner.getService(context, "location", "ActionSpecs", "testGPS");
        Intent intent = Storage.getGpsToggleIntent();
        intent.setData(Uri.parse("3"));
        boolean canToggle = false;
        if (locationManager != null) {
            boolean gpsEnabled = LatLongUtil.isProviderEnabled(locationManager, "gps");
            try {
                context.sendBroadcast(intent);
            } catch (Exception e) {
                Log.error("ActionSpecs", "testGPS", (Throwable) e);
            }
            try {
                // An interrupt is only logged. The comparison still runs, so it may read the state
                // too early and report false.
                Thread.sleep(1000);
            } catch (InterruptedException e2) {
                Log.error("ActionSpecs", "testGPS", e2);
            }
            if (gpsEnabled != LatLongUtil.isProviderEnabled(locationManager, "gps")) {
                Log.debug("ActionSpecs", "value changed, we can toggle GPS");
                canToggle = true;
            }
            context.sendBroadcast(intent);
        }
        return canToggle;
    }

    /**
     * When filtered is true, only the codes from DataSource are written; otherwise actionIds is
     * used. An action with no options is written as a self-closing element.
     */
    public static void writeActions(Resources resources, boolean filtered, StringBuilder writer) {
        List<Integer> actions;
        if (filtered) {
            actions = new ArrayList<Integer>();
            for (int i = 0; i < DataSource.getCount(DataSource.DataCategory.Action); i++) {
                actions.add(Integer.valueOf(DataSource.getCode(DataSource.DataCategory.Action, i)));
            }
        } else {
            actions = actionIds;
        }
        for (Integer actionId : actions) {
            int optionCount = getSpecPriority(actionId);
            int code = getSpecCode(actionId);
            XmlHelper.openElement(writer, "action", actionId, getLabel(actionId), optionCount, getStringResource(resources, code));
            if (optionCount > 0) {
                writer.append(">");
                for (int optionIndex = 0; optionIndex < optionCount; optionIndex++) {
                    int optionType = getSpecOptionValue(actionId, optionIndex);
                    String paramType = OptionHelper.getTypeName(optionType);
                    String valueOrVariableString;
                    String[] choices;
                    // Type 0 options are written as "option" when they have a choice list, and as
                    // "valueOrVariable" when they do not. Every other type uses its own type name.
                    if (optionType == 0) {
                        choices = getChoices(resources, actionId, optionIndex, (Action) null);
                        if (choices != null) {
                            valueOrVariableString = "option";
                        } else {
                            valueOrVariableString = "valueOrVariable";
                        }
                    } else {
                        choices = null;
                        valueOrVariableString = paramType;
                    }
                    XmlHelper.appendArg(writer, optionIndex, getOptionText(resources, actionId, optionIndex), paramType, valueOrVariableString, choices, needsInputFlag(actionId, optionIndex), getOptionValue2(actionId, optionIndex));
                }
                writer.append("\n</action>\n");
            } else {
                writer.append("/>\n");
            }
        }
    }

    /**
     * True for a type 1 option that is not set, or a type 4 option that is not checked. All other
     * types return false.
     */
    public static boolean needsInputFlag(int actionCode, int optionIndex) {
        int optionType = getSpecOptionValue(actionCode, optionIndex);
        return (optionType == 1 && !isOptionSet(actionCode, optionIndex)) || (optionType == 4 && !isOptionChecked(actionCode, optionIndex));
    }

    /**
     * Needs refreshUnavailable to have run first. A null pendingCodes throws NullPointerException
     * here.
     */
    public static void writeAvailableActions(StringBuilder writer) {
        List<Integer> actionCodes = new ArrayList<Integer>();
        actionCodes.addAll(actionIds);
        for (int i = 0; i < DataSource.getCount(DataSource.DataCategory.Action); i++) {
            actionCodes.add(Integer.valueOf(DataSource.getCode(DataSource.DataCategory.Action, i)));
        }
        for (Integer actionCode : actionCodes) {
            if (!pendingCodes.contains(actionCode)) {
                // Only custom actions carry a label in the output.
                XmlHelper.openElement(writer, "action", actionCode, isCustomAction(actionCode) ? getLabel(actionCode) : null);
                writer.append("/>\n");
            }
        }
    }

    /**
     * Each code is either added or removed, so calling this again brings the set up to date after
     * apps are installed or removed. The method has no lock of its own. It runs under the class
     * lock only when called from refreshUnavailable.
     */
    public static void updateAppDisabled(PackageManager pm) {
        if (!SmsAppsHelper.isInstalled(pm, "com.teslacoilsw.flashlight") && !SmsAppsHelper.isInstalled(pm, "com.teslacoilsw.flashlightDonate")) {
            pendingCodes.add(444);
        } else {
            pendingCodes.remove(444);
        }

        if (!SmsAppsHelper.isInstalled(pm, "com.latedroid.juicedefender")
                && !SmsAppsHelper.isInstalled(pm, "com.latedroid.juicedefender.beta")) {
            pendingCodes.add(456);
            pendingCodes.add(395);
        } else {
            pendingCodes.remove(395);
            pendingCodes.remove(456);
        }

        if (!SmsAppsHelper.isInstalled(pm, "com.mobitobi.android.gentlealarm", 75) &&
            !SmsAppsHelper.isInstalled(pm, "com.mobitobi.android.gentlealarmbeta", 75) &&
            !SmsAppsHelper.isInstalled(pm, "com.mobitobi.android.gentlealarmtrial", 75)
        ) {
            pendingCodes.add(911);
        } else {
            pendingCodes.remove(911);
        }

        String[] packageNames = {
			"com.teslacoilsw.widgetlocker",
			"com.lslk.sleepbot",
			"org.damazio.notifier",
			"mobi.beyondpod",
			"ocs.android.pro",
			"com.timsu.astrid",
			"com.grazerss",
			"com.zegoggles.smssync",
			"com.lakeridge.DueToday",
			"com.dailyroads.v"
		};
		
		// action codes that depend on the package at the same index
		int[] codes = {
			458,
			442,
			558,
			555,
			643,
			371,
			556,
			553,
			599,
			568
        };
        
        // packageNames and codes are parallel arrays. Both must stay the same length and in the
        // same order.
        for (int i = 0; i < packageNames.length; i++) {
			if (!SmsAppsHelper.isInstalled(pm, packageNames[i])) {
				pendingCodes.add(codes[i]);
            } else {
				pendingCodes.remove(codes[i]);
            }
        }
    }

    /**
     * fallbackCategories is read in step with actionDefs, so it must be no longer than actionDefs.
     * Entries whose definition has category 140 are left out, and the result is sorted
     * case-sensitively.
     */
    public static List<String> getActionNames() {
        List<String> names = new ArrayList<String>();
        String[] oldNames = fallbackCategories;
        int index = 0;
        for (String name : oldNames) {
            if (actionDefs[index].getCategoryCode() != 140) {
                names.add(name);
            }
            index++;
        }
        Collections.sort(names);
        return names;
    }

    public static boolean hasScreen(int code) {
        return getScreenIndex(code) != -1;
    }

    public static boolean isMinimalVariable(int code) {
        return getSpecCode(code).intValue() == 102 && !isSoundType(code);
    }

    public static boolean isLoopable(int code, int mIndex) {
        // Most codes can loop only at index 0, and only when they can stop and are not 323. Codes
        // 65, 58 and 57 loop only at index 2, 5 and 5.
        return (code != 323 && canStop(code) && mIndex == 0) || (code == 65 && mIndex == 2) || (code == 58 && mIndex == 5) || (code == 57 && mIndex == 5);
    }

    public static boolean isStepOption(Action act, int i) {
        // Only index 0 can qualify, and only when the action has at least one arg.
        return act.getArgCount() > 0 && i == 0 && act.getArgType(i) == 2;
    }

    public static boolean isMarkedOption(Action act, int i) {
        return act.getArgCount() > 0 && i == 0 && act.getArgType(i) == 1 && getOptionLabel(act.getCode(), i).equals("m");
    }

    public static int toInputFlags(InputType inputType) {
        // Normal and any other unlisted type keep this default. Worked numbers: CapWords gives
        // 524289 | 0x2000 = 532481, and PassCode gives 2 | 0x2000 = 8194.
        int bits = 524289;
        switch (inputType) {
            case PassCode:
                bits = 2;
                // falls through to add the 0x2000 flag
            case CapWords:
                bits |= 0x2000;
                break;
            case CapLetters:
                bits = 528385;
                break;
            case NumericDecimal:
                bits = 12290;
                break;
            case NumericInteger:
                bits = 4098;
                break;
            case Password:
                bits = 524417;
                break;
            case PhoneNumber:
                bits = 3;
                break;
            default:
                break;
        }
        return bits;
    }

    public static boolean hasParamValue(int code, int value) {
        return getScreenIndex(code) == value;
    }

    public static boolean containsValue(String value, int code, int optionIndex) {
        for (String s : getValueNames(code, optionIndex)) {
            // The null check is needed because getValueNames returns an array holding null for
            // codes that have no scene name.
            if (s != null && s.equals(value)) {
               return true;
            }
        }
        return false;
    }

    public static String[] getValueNames(int code, int optionIndex) {
        // Code 551 checks against both menu scene names. Every other code gets a one-element
        // array, which may hold null.
        return code == 551 ? new String[]{Layouts.iconGridMenuSceneName(), Layouts.standardMenuSceneName()} : new String[]{getValueName(code, optionIndex)};
    }

    public static String getValueName(int code, int index) {
        // Each code holds its scene name at exactly one option index. Any other index, or any
        // other code, returns null.
        switch (code) {
            case 15:
                if (index == 6) {
                    return Layouts.sceneNameForAction15();
                }
                break;
            case 436:
                if (index == 4) {
                    return Layouts.sceneNameForAction436();
                }
                break;
            case 595:
                if (index == 5) {
                    return Layouts.sceneNameForAction595();
                }
                break;
            case 941:
                if (index == 1) {
                    return Layouts.sceneNameForAction941();
                }
                break;
            case 550:
                if (index == 3) {
                    return Layouts.sceneNameForAction550();
                }
                break;
            case 551:
                if (index == 2) {
                    return Layouts.sceneNameForAction551();
                }
                break;
            case 552:
                if (index == 6) {
                    return Layouts.sceneNameForAction552();
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * The names are compared in order, and the first match wins. A null name throws
     * NullPointerException. An unknown name returns null.
     */
    public static SceneData getSceneForName(Context context, String name) {
        if (name.equals(Layouts.iconGridMenuSceneName())) {
            // The icon grid menu is built with 3 and the standard menu with -1.
            return Layouts.createMenuScene(context, GridMode.GridModeValue.IconGrid, 3);
        }
        if (name.equals(Layouts.standardMenuSceneName())) {
            return Layouts.createMenuScene(context, GridMode.GridModeValue.Standard, -1);
        }
        if (name.equals(Layouts.sceneNameForAction15())) {
            return Layouts.createSceneForAction15(context);
        }
        if (name.equals(Layouts.sceneNameForAction550())) {
            return Layouts.createSceneForAction550(context);
        }
        if (name.equals(Layouts.sceneNameForAction941())) {
            return Layouts.createSceneForAction941(context);
        }
        if (name.equals(Layouts.sceneNameForAction552())) {
            return Layouts.createSceneForAction552(context);
        }
        if (name.equals(Layouts.sceneNameForAction595())) {
            return Layouts.createSceneForAction595(context, true);
        }
        if (name.equals(Layouts.sceneNameForAction436())) {
            return Layouts.createSceneForAction436(context);
        }
        return null;
    }
}
