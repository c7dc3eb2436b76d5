/*
 * Keeps a static catalogue of action specifications, built once at class load from accessibility
 * entries, registered actions and a built-in table, then indexed by code and sorted into
 * per-category lists. Most lookups go through getSpecByCode, which maps codes below 1000 through
 * codeToIndex and gives every higher code one shared spec. refreshUnavailable probes the device
 * and fills pendingCodes, which isEnabled, markUnavailable, updateAppDisabled and
 * writeAvailableActions read, so it must run before the last two. initLabels must run before the
 * name-based methods, which read fallbackCategories. The rest supplies choice labels for action
 * arguments, an XML export of actions, and the setup of the built-in scenes some actions show.
 */
package selvevio.yamus.autoplay.clone;

import com.fenvolia.taskerm.util.ApiLevel;
import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.fenvolia.taskerm.accessibility.AccessibilityActions;
import com.fenvolia.taskerm.action.ActionRegistry;
import com.fenvolia.taskerm.action.input.AuthType;
import com.fenvolia.taskerm.settings.SettingScope;
import com.fenvolia.taskerm.util.DisabledActions;

import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionSpecs {
    /**
     * Fourteen string resources offered as the choices for argument 1 of code 369, the argument
     * the table labels pl_type; getChoices resolves them through ResourceUtils.getStrings. There
     * are as many entries as ListOperation constants.
     */
    public static final int[] textOpLabels;
    public static final String[] rebootModes;
    public static final String[] componentTypes;
    public static final String[] mediaKeyActions;
    public static final String[] audioStreamNames;
    public static final String[] keyNames;
    public static final String[] dpadDirections;
    /**
     * Returned as they are, not localized, as the choices for argument 1 of code 191, so each
     * label is the degree value itself.
     */
    public static final String[] ROTATION_DEGREES;
    /**
     * Category code to name resource. Its key set decides which categories exist: the static block
     * creates the three child lists only for these keys, and categoryCodes is filled from them, so
     * a spec whose category is not a key here joins no group.
     */
    public static final Map<Integer, Integer> categoryLabels;
    /**
     * Three encoder ids, index-parallel to audioCodecNames and audioFormatLabels, so position i
     * names the same encoder in all three arrays.
     */
    public static final int[] codecIds;
    public static final String[] audioCodecNames;
    /**
     * Five output format ids, index-parallel to MEDIA_FORMATS and fileExtensions; MEDIA_FORMATS
     * supplies the labels for argument 4 of code 455.
     */
    public static final int[] outputFormatIds;
    public static final String[] MEDIA_FORMATS;
    public static final String[] outputFormatNames;
    public static final String[] fileExtensions;
    /**
     * Five source keywords; getChoices takes the labels for argument 1 of code 455 from a resource
     * array rather than from here.
     */
    public static final String[] audioSources;
    /**
     * Read only through getAlignment, by positions 0 to 3.
     */
    private static final int[] orientationCodes;
    /**
     * Nine packed colour ints read only through getColor; an index of 9 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] colors;
    /**
     * The three codes isSpecialId accepts: 30, 35 and 134.
     */
    private static final int[] specialActionCodes;

    /**
     * The one spec handed out for every code of 1000 or more; getSpecByCode never consults
     * codeToIndex for those codes.
     */
    private static final ActionSpec defaultItem;
    /**
     * Every spec in load order. Each position here is the value codeToIndex stores and also the
     * index into fallbackCategories, so the two arrays must stay the same length and order.
     */
    private static final ActionSpec[] actionDefs;
    /**
     * Category code to theme icon attribute, with the same 23 keys as categoryLabels; getAltValue
     * returns -1 for any other key.
     */
    private static final Map<Integer, Integer> altCodes;
    /**
     * Action code to system settings key name, read by getDisplayName; a code not present yields
     * null.
     */
    private static final Map<Integer, String> displayNames;
    /**
     * Action code to the intent action, or for 251 and 257 the settings class name, that opens a
     * settings screen. refreshUnavailable probes every entry and marks codes whose screen cannot
     * be resolved.
     */
    private static final Map<Integer, String> labels;
    /**
     * Volume action code to the stream type passed to AudioManager.getStreamVolume in
     * refreshUnavailable; getDefaultValue also returns these values.
     */
    private static final Map<Integer, Integer> defaultValues;
    /**
     * Three fixed labels in codecIds order, returned unlocalized for argument 3 of code 455.
     */
    private static final String[] audioFormatLabels;
    /**
     * Six keywords, as many as the six filter labels getChoices lists for argument 0 of code 185.
     */
    public static String[] colorEffectNames;
    /**
     * Eight keywords, as many as the sequenceChoices labels getChoices returns for argument 7 of
     * code 101, the argument the table labels pl_white_balance.
     */
    public static String[] cachedNames;
    public static int[] sequenceChoices;
    /**
     * Five keywords, as many as the choiceIds labels returned for argument 8 of code 101, the
     * flash mode argument in the table.
     */
    public static String[] cachedLabels;
    /**
     * Six keywords, as many as the focusModeLabels returned for argument 9 of code 101, the focus
     * mode argument in the table.
     */
    public static String[] focusModes;
    public static int[] focusModeLabels;
    public static int[] choiceIds;
    /**
     * Sixteen keywords, as many as the heights labels returned for argument 6 of code 101, the
     * scene mode argument in the table.
     */
    public static String[] sceneModes;
    public static int[] heights;
    /**
     * Thirty-one function names; getChoices takes the labels for argument 1 of code 596 from a
     * resource array instead of from here.
     */
    public static String[] conversionFunctions;
    /**
     * Three labels for argument 0 of code 667, as many as the OutputFormat constants.
     */
    private static int[] displayChoices;
    /**
     * Three labels that getChoices returns for argument 0 of code 175.
     */
    private static int[] batterySaverLabels;
    /**
     * Five labels returned by getLocalizedNames, which getChoices uses for argument 0 of code 165;
     * AlarmAction has the same number of constants.
     */
    private static int[] flags;

    /**
     * Codes currently unavailable on this device. It stays null until refreshUnavailable first
     * runs, and isEnabled reads null as everything enabled. The synchronized methods guard it with
     * the class monitor, while updateAppDisabled and writeAvailableActions touch it without that
     * lock.
     */
    private static Set<Integer> pendingCodes;
    /**
     * Codes in actionDefs order, with repeats kept; writeActions and writeAvailableActions walk
     * this list.
     */
    private static List<Integer> actionIds;
    /**
     * Category codes in the iteration order of categoryLabels' key set. Group positions in
     * getOrderedCode, getChildCode, getChildCount and getLastIndex are positions in this list,
     * which sortGroups hands to CategoryIndex.build.
     */
    private static List<Integer> categoryCodes;
    /**
     * Code to position in actionDefs; when two specs share a code, the later position replaces the
     * earlier one.
     */
    private static Map<Integer, Integer> codeToIndex;
    /**
     * Every grouped code of each category. childrenFirst holds the primary specs and
     * childrenSecond the others, so per category those two lists together hold the same codes as
     * this one, though only this one is sorted by sortGroups.
     */
    private static Map<Integer, List<Integer>> childrenByCategory;
    private static Map<Integer, List<Integer>> childrenFirst;
    private static Map<Integer, List<Integer>> childrenSecond;
    /**
     * Localized action names, index-parallel to actionDefs, filled by initLabels. It is null until
     * then, so getLabel, getCodeByName, getActionNames, sortGroups and addFeatures all depend on
     * initLabels having run.
     */
    private static String[] fallbackCategories;
    private static String[] intentCategories;

    /**
     * One-shot flags for markUnavailable, so each of the GPS, accessibility-free torch and camera
     * probes runs at most once per process, whatever it found.
     */
    private static boolean gpsChecked;
    private static boolean accessibilityChecked;
    private static boolean cameraChecked;
    private static boolean torchChecked;

    static {
        textOpLabels = new int[]{R.string.ml_remove_duplicates, R.string.ml_reverse, R.string.ml_rotate_left, R.string.ml_rotate_right, R.string.word_shuffle, R.string.ml_sort_alpha_caseful, R.string.ml_sort_alpha_caseful_reverse, R.string.ml_sort_alpha_caseless, R.string.ml_sort_alpha_caseless_reverse, R.string.ml_sort_by_length_shortest_first, R.string.ml_sort_by_length_longest_first, R.string.ml_sort_numeric_integer, R.string.ml_sort_numeric_float, R.string.word_squash};
        rebootModes = new String[]{"normal", "recovery", "bootloader", "shutdown"};
        componentTypes = new String[]{"receiver", "activity", "service"};
        mediaKeyActions = new String[]{"next", "pause", "previous", "toggle", "stop", "play"};
        audioStreamNames = new String[]{"call", "system", "ringer", "media", "alarm", "notification"};
        keyNames = new String[]{"back", "call", "camera", "endcall", "menu", "volup", "voldown", "search"};
        dpadDirections = new String[]{"up", "down", "left", "right", "press"};
        ROTATION_DEGREES = new String[]{"45", "90", "135", "180"};
        categoryLabels = new HashMap<>();
        codecIds = new int[]{MediaRecorder.AudioEncoder.AMR_NB, MediaRecorder.AudioEncoder.AMR_WB, MediaRecorder.AudioEncoder.AAC};
        audioCodecNames = new String[]{"amrn", "amrw", "aac"};
        outputFormatIds = new int[]{MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.OutputFormat.AMR_NB, MediaRecorder.OutputFormat.AMR_WB, MediaRecorder.OutputFormat.AMR_NB};
        MEDIA_FORMATS = new String[]{"MP4", "3GPP", "AMR Narrowband", "AMR Wideband", "AMR Narrowband"};
        outputFormatNames = new String[]{"mp4", "3gpp", "amrn", "amrw"};
        fileExtensions = new String[]{"mp4", "3gp", "amr", "awb", "amr"};
        audioSources = new String[]{"def", "mic", "callout", "callin", "call"};
        orientationCodes = new int[]{1, 2, 0, 8};
        colors = new int[]{-65536, -16711936, -16776961, -256, -16711681, -65281, -23296, -38476, -1};
        specialActionCodes = new int[]{30, 35, 134};

        // argument count, then label / default / flags for each plugin argument
        Object[] ccAction = {5, R.string.pl_configuration, "", 0, 1, 1, R.string.pl_package, "", 0, 0, 1, R.string.pl_name, "", 0, 0, 0, R.string.pl_timeout_seconds, "0:" + Timeouts.maxSeconds() + ":0", 0, 0};
        // The shared spec for codes of 1000 and above: code 1000, category 100 and the argument
        // groups above.
        defaultItem = new ActionSpec(1000, -1, 100, 4, "plugin", ccAction);

        // getActions runs before codeToIndex and the category lists are assigned, and it pulls in
        // AccessibilityActions and ActionRegistry, which initialize at this point if they have not
        // already. Lookups into this class made during that time would find the later fields still
        // null.
        actionDefs = getActions();

        altCodes = new HashMap<>();
        displayNames = new HashMap<>();
        labels = new HashMap<>();
        defaultValues = new HashMap<>();
        audioFormatLabels = new String[]{"AMR Narrowband", "AMR Wideband", "AAC"};
        colorEffectNames = new String[]{"bw", "eblue", "egreen", "ered", "grey", "alpha"};
        cachedNames = new String[]{"auto", "cloudy-daylight", "daylight", "fluorescent", "incandescent", "shade", "twilight", "warm-fluorescent"};
        sequenceChoices = new int[]{R.string.ml_auto, R.string.ml_cloudy, R.string.ml_daylight, R.string.ml_flourescent, R.string.ml_incandescent, R.string.ml_shade, R.string.ml_twilight, R.string.ml_warm_flourescent};
        cachedLabels = new String[]{"auto", "off", "on", "red-eye", "torch"};
        focusModes = new String[]{"auto", "fixed", "macro", "infinity", "edof", "continuous-picture"};
        focusModeLabels = new int[]{R.string.ml_auto, R.string.ml_fixed, R.string.pl_focus_macro, R.string.word_infinity, R.string.pl_edof, R.string.pl_continuous};
        choiceIds = new int[]{R.string.ml_auto, R.string.word_off, R.string.word_on, R.string.ml_red_eye, R.string.an_torch};
        sceneModes = new String[]{"auto", "action", "barcode", "beach", "candlelight", "fireworks", "landscape", "night", "night-portrait", "party", "portrait", "snow", "sports", "steady-photo", "sunset", "theatre"};
        heights = new int[]{R.string.ml_auto, R.string.word_action, R.string.ml_barcode, R.string.ml_beach, R.string.ml_candlelight, R.string.ml_fireworks, R.string.ml_landscape, R.string.ml_night, R.string.ml_night_portrait, R.string.ml_party, R.string.ml_portrait, R.string.ml_snow, R.string.ml_sports, R.string.ml_steady, R.string.ml_sunset, R.string.ml_theatre};
        conversionFunctions = new String[]{"byteToKbyte", "byteToMbyte", "byteToGbyte", "datetimeToSec", "secToDatetime", "secToDatetimeM", "secToDatetimeL", "htmlToText", "celsToFahr", "fahrToCels", "centToInch", "inchToCent", "metreToFeet", "feetToMetre", "kgToPound", "poundToKg", "kmToMile", "mileToKm", "urlDecode", "urlEncode", "binToDec", "decToBin", "hexToDec", "decToHex", "base64encode", "base64decode", "toMd5", "toSha1", "toLowerCase", "toUpperCase", "toUpperCaseFirst"};
        displayChoices = new int[]{R.string.ml_raw, R.string.ml_formatted, R.string.ml_uri_formatted};
        batterySaverLabels = new int[]{R.string.ml_format_normal, R.string.ml_battery_saver, R.string.verb_toggle};
        flags = new int[]{R.string.ml_snooze, R.string.ml_disable_current, R.string.ml_disable_by_label, R.string.ml_disable_by_time, R.string.ml_disable_any};
        // Null marks the unavailable set as never built; refreshUnavailable and isEnabled test for
        // it.
        pendingCodes = null;
        actionIds = new ArrayList<>();
        categoryCodes = new ArrayList<>();
        codeToIndex = new HashMap<>();
        childrenByCategory = new HashMap<>();
        childrenFirst = new HashMap<>();
        childrenSecond = new HashMap<>();
        fallbackCategories = null;
        // Position 0 is null, so getLabel2(0) returns null; positions 1 to 13 hold intent category
        // strings looked up by position.
        intentCategories = new String[]{null, "android.intent.category.DEFAULT", "android.intent.category.ALTERNATIVE", "android.intent.category.BROWSABLE", "android.intent.category.CAR_DOCK", "android.intent.category.DESK_DOCK", "android.intent.category.HOME", "android.intent.category.INFO", "android.intent.category.LAUNCHER", "android.intent.category.PREFERENCE", "android.intent.category.SELECTED_ALTERNATIVE", "android.intent.category.TAB", "android.intent.category.TEST", "com.google.intent.category.CARDBOARD"};
        gpsChecked = false;
        accessibilityChecked = false;
        cameraChecked = false;
        torchChecked = false;

        // Code 140 holds the removed entries of the table; isSpecialCode tests for it, getLabel
        // prefixes their names and getActionNames leaves them out.
        categoryLabels.put(10, R.string.cn_alert);
        categoryLabels.put(35, R.string.pl_code);
        categoryLabels.put(15, R.string.cn_app);
        categoryLabels.put(20, R.string.cn_audio);
        categoryLabels.put(30, R.string.cn_dialog);
        categoryLabels.put(40, R.string.cn_display);
        categoryLabels.put(50, R.string.cn_file);
        categoryLabels.put(51, R.string.cn_google_drive);
        categoryLabels.put(52, R.string.cn_image);
        categoryLabels.put(55, R.string.cn_input);
        categoryLabels.put(60, R.string.pl_location);
        categoryLabels.put(65, R.string.cn_media);
        categoryLabels.put(80, R.string.cn_net);
        categoryLabels.put(90, R.string.cn_phone);
        categoryLabels.put(100, R.string.cn_plugin);
        categoryLabels.put(102, R.string.cn_scene);
        categoryLabels.put(104, R.string.cn_system);
        categoryLabels.put(105, R.string.cn_task_control);
        categoryLabels.put(110, R.string.cn_tasker);
        categoryLabels.put(120, R.string.cn_variable);
        categoryLabels.put(125, R.string.cn_zoom);
        categoryLabels.put(130, R.string.cn_third_party);
        categoryLabels.put(140, R.string.blank);

        // Icon attribute per category, keyed by exactly the same category codes as categoryLabels.
        altCodes.put(10, R.attr.iconAlert);
        altCodes.put(15, R.attr.iconContextApp);
        altCodes.put(20, R.attr.iconAudio);
        altCodes.put(30, R.attr.iconProperties);
        altCodes.put(40, R.attr.iconDisplay);
        altCodes.put(50, R.attr.iconDir);
        altCodes.put(51, R.attr.iconGoogleDrive);
        altCodes.put(52, R.attr.iconCrop);
        altCodes.put(55, R.attr.iconMouse);
        altCodes.put(60, R.attr.iconContextLoc);
        altCodes.put(65, R.attr.iconCamera);
        altCodes.put(80, R.attr.iconNetwork);
        altCodes.put(90, R.attr.iconPhone);
        altCodes.put(100, R.attr.iconPlugin);
        altCodes.put(102, R.attr.iconPicture);
        altCodes.put(35, R.attr.iconScript);
        altCodes.put(104, R.attr.iconAndroid);
        altCodes.put(105, R.attr.iconTask);
        altCodes.put(110, R.attr.iconAction);
        altCodes.put(120, R.attr.iconVariable);
        altCodes.put(125, R.attr.iconAppZoom);
        altCodes.put(130, R.attr.iconThirdParty);
        altCodes.put(140, R.attr.iconRemove);

        // Keyed by action code; every value but the one for 259 comes from a platform Settings
        // constant.
        displayNames.put(808, Settings.System.SCREEN_BRIGHTNESS_MODE);
        displayNames.put(810, Settings.System.SCREEN_BRIGHTNESS);
        displayNames.put(333, Settings.Global.AIRPLANE_MODE_ON);
        displayNames.put(822, Settings.System.ACCELEROMETER_ROTATION);
        displayNames.put(136, Settings.System.SOUND_EFFECTS_ENABLED);
        displayNames.put(177, Settings.System.HAPTIC_FEEDBACK_ENABLED);
        displayNames.put(812, Settings.System.SCREEN_OFF_TIMEOUT);
        displayNames.put(820, Settings.Global.STAY_ON_WHILE_PLUGGED_IN);
        displayNames.put(427, Settings.Global.WIFI_SLEEP_POLICY);
        displayNames.put(259, "notification_light_pulse");

        // Values are intent actions except those of 251 and 257, which are activity class names;
        // refreshUnavailable wraps those two with settingsIntent instead of using them as actions.
        labels.put(200, Settings.ACTION_SETTINGS);
        labels.put(236, Settings.ACTION_ACCESSIBILITY_SETTINGS);
        labels.put(199, Settings.ACTION_ADD_ACCOUNT);
        labels.put(201, Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        labels.put(202, Settings.ACTION_APN_SETTINGS);
        labels.put(216, Settings.ACTION_APPLICATION_SETTINGS);
        labels.put(251, "com.android.settings.BatteryInfo");
        labels.put(205, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        labels.put(198, Settings.ACTION_DEVICE_INFO_SETTINGS);
        labels.put(959, "android.settings.DREAM_SETTINGS");
        labels.put(218, Settings.ACTION_BLUETOOTH_SETTINGS);
        labels.put(220, Settings.ACTION_DATA_ROAMING_SETTINGS);
        labels.put(203, Settings.ACTION_DATE_SETTINGS);
        labels.put(197, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        labels.put(222, Settings.ACTION_DISPLAY_SETTINGS);
        labels.put(210, Settings.ACTION_INPUT_METHOD_SETTINGS);
        labels.put(204, Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        labels.put(224, Settings.ACTION_LOCALE_SETTINGS);
        labels.put(208, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        labels.put(226, Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        labels.put(227, Settings.ACTION_MEMORY_CARD_SETTINGS);
        labels.put(228, Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
        labels.put(237, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        labels.put(956, Settings.ACTION_NFC_SETTINGS);
        labels.put(958, Settings.ACTION_NFC_PAYMENT_SETTINGS);
        labels.put(957, Settings.ACTION_NFCSHARING_SETTINGS);
        labels.put(257, "com.android.settings.fuelgauge.PowerUsageSummary");
        labels.put(238, Settings.ACTION_PRIVACY_SETTINGS);
        labels.put(239, Settings.ACTION_PRINT_SETTINGS);
        labels.put(229, Settings.ACTION_QUICK_LAUNCH_SETTINGS);
        labels.put(231, Settings.ACTION_SEARCH_SETTINGS);
        labels.put(230, Settings.ACTION_SECURITY_SETTINGS);
        labels.put(232, Settings.ACTION_SOUND_SETTINGS);
        labels.put(211, Settings.ACTION_SYNC_SETTINGS);
        labels.put(234, Settings.ACTION_USER_DICTIONARY_SETTINGS);
        labels.put(212, Settings.ACTION_WIFI_IP_SETTINGS);
        labels.put(206, Settings.ACTION_WIFI_SETTINGS);
        labels.put(214, Settings.ACTION_WIRELESS_SETTINGS);

        // Eight volume codes with their stream types. For example getDefaultValue(307) gives 3,
        // while a code not listed here, such as 150, gives -1.
        defaultValues.put(307, 3);
        defaultValues.put(304, 2);
        defaultValues.put(308, 1);
        defaultValues.put(306, 0);
        defaultValues.put(309, 8);
        defaultValues.put(305, 5);
        defaultValues.put(303, 4);
        defaultValues.put(311, 6);

        // Every category key gets three empty lists up front, so the get calls below and in
        // getChildCode and getChildCount never see null for a known category.
        for (Integer code: categoryLabels.keySet()) {
            categoryCodes.add(code);
            childrenByCategory.put(code, new ArrayList<Integer>());
            childrenFirst.put(code, new ArrayList<Integer>());
            childrenSecond.put(code, new ArrayList<Integer>());
        }

        // index every action and sort it into its category's lists
        int dnIndex = 0;
        // The loop covers the whole array, so codeToIndex ends with the last position of a
        // repeated code, while actionIds and the category lists keep every occurrence.
        for (int i = 0; i < actionDefs.length; i++) {
            ActionSpec spec = actionDefs[i];
            codeToIndex.put(spec.code, i);
            actionIds.add(spec.code);
            List<Integer> children = childrenByCategory.get(spec.category);
            // A spec whose category is not a key of categoryLabels is still indexed by code and
            // listed in actionIds, but joins no group and so never comes back from getChildCode.
            if (children != null) {
                children.add(spec.code);
                // Primary specs go to childrenFirst and the others to childrenSecond; both also
                // land in childrenByCategory, in table order until sortGroups sorts that list.
                if (spec.isPrimary()) {
                    if (!spec.isHidden()) {
                        // dnIndex counts primary specs that are not hidden, across all categories
                        // together.
                        ++dnIndex;
                    }
                    childrenFirst.get(spec.category).add(spec.code);
                } else {
                    childrenSecond.get(spec.category).add(spec.code);
                }
            }
        }

        // The count is only compared with the size of displayNames and logged; nothing is changed.
        if (dnIndex != displayNames.size()) {
            Logger.warn("ActionSpecs", "fewer android setting strings defined than settings action codes");
        }
    }

    // Builds the full list of action specifications: accessibility actions, registered actions,
    // then the built-in table below.
    public static final ActionSpec[] getActions() {
        // Each entry passes code, name resource, category, an int and a name string, then, for
        // actions with arguments, groups of five values: an int, a label resource, a default
        // string and two ints. For example code 61 has category 10 and one group holding pl_time
        // with default "1:1000:200". Entries under category 140 are the removed ones that getLabel
        // shows with a [REMOVED] prefix.
        ActionSpec[] builtInSpecs = {new ActionSpec(115, R.string.an_test, 140, 4, "deprecated", 0,
                R.string.pl_type, "", 0, 1, 1,
                R.string.pl_data, "", 0, 1, 1,
                R.string.pl_store_result_in, "uvar:1", 0, 0),
                new ActionSpec(411, R.string.word_deprecated, 140, 0, "deprecated", 1,
                R.string.word_deprecated, "s:4", 0, 0),
                new ActionSpec(151, R.string.word_deprecated, 140, 0, "deprecated", 3,
                R.string.word_deprecated, "", 0, 0, 3,
                R.string.word_deprecated, "", 0, 0, 3,
                R.string.word_deprecated, "", 0, 0),
                new ActionSpec(594, R.string.word_deprecated, 140, 0, "deprecated"),
                new ActionSpec(876, R.string.word_deprecated, 140, 0, "deprecated"),
                new ActionSpec(500, R.string.word_deprecated, 140, 0, "deprecated"),
                new ActionSpec(510, R.string.word_deprecated, 140, 0, "deprecated"),
                new ActionSpec(520, R.string.word_deprecated, 140, 0, "deprecated"),
                new ActionSpec(777, R.string.word_deprecated, 140, 0, "deprecated"),
                new ActionSpec(540, R.string.word_deprecated, 140, 0, "deprecated"),
                new ActionSpec(530, R.string.word_deprecated, 140, 0, "deprecated"),
                new ActionSpec(696, R.string.word_deprecated, 140, 0, "deprecated"),
                new ActionSpec(557, R.string.word_deprecated, 140, 0, "deprecated"),
                new ActionSpec(548, R.string.an_flash, 10, 0, "flash", 1,
                R.string.pl_text, "s:4", 0, 1, 3,
                R.string.pl_long, "", 0, 0),
                new ActionSpec(343, R.string.an_test_media, 65, 4, "test_media", 0,
                R.string.pl_type, "", 0, 1, 1,
                R.string.pl_data, "", 0, 1, 1,
                R.string.pl_store_result_in, "uvar:1", 0, 1),
                new ActionSpec(156, R.string.an_midi_play, 65, 0, "midi_play", 0,
                R.string.pl_format, "", 0, 0, 0,
                R.string.pl_locality, "", 0, 0, 0,
                R.string.pl_beat_ms, "100:1000:300", 0, 0, 1,
                R.string.pl_score, "score:3", 0, 1),
                new ActionSpec(523, R.string.an_notify_plain, 10, 0, "notification", 1,
                R.string.pl_title, "w:1", 0, 1, 1,
                R.string.pl_text, "s:3:?", 0, 0, 4,
                R.string.pl_icon, "", 0, 0, 0,
                R.string.pl_number, "0:99", 0, 0, 3,
                R.string.pl_permanent, "", 0, 0, 0,
                R.string.pl_priority, "1:5:3", 0, 0, 3,
                R.string.pl_repeat_alert, "", 0, 0, 0,
                R.string.pl_led_colour, "", 0, 0, 0,
                R.string.pl_led_rate, "0:1000:0", 0, 0, 1,
                R.string.pl_sound_file, "f:2:?", 0, 0, 1,
                R.string.pl_vibration_pattern, "v:4:?", 0, 0, 1,
                R.string.pl_category, "notcatoreo:1:?", 0, 0),
                new ActionSpec(525, R.string.an_notify_led, 10, 0, "notification_led", 1,
                R.string.pl_title, "w:1", 0, 1, 1,
                R.string.pl_text, "s:3:?", 0, 0, 4,
                R.string.pl_icon, "", 0, 0, 0,
                R.string.pl_number, "0:99", 0, 0, 0,
                R.string.pl_colour, "", 0, 0, 0,
                R.string.pl_rate, "1:1000:500", 0, 0, 0,
                R.string.pl_priority, "1:5:3", 0, 0, 3,
                R.string.pl_repeat_alert, "", 0, 0),
                new ActionSpec(538, R.string.an_notify_sound_2, 10, 0, "notification_sound", 1,
                R.string.pl_title, "w:1", 0, 1, 1,
                R.string.pl_text, "s:3:?", 0, 0, 4,
                R.string.pl_icon, "", 0, 0, 0,
                R.string.pl_number, "0:99", 0, 0, 1,
                R.string.pl_sound_file, "f:2:?", 0, 0, 0,
                R.string.pl_priority, "1:5:3", 0, 0, 3,
                R.string.pl_repeat_alert, "", 0, 0),
                new ActionSpec(536, R.string.an_notify_vibrate_2, 10, 0, "notification_vibrate", 1,
                R.string.pl_title, "w:1", 0, 1, 1,
                R.string.pl_text, "s:3:?", 0, 0, 4,
                R.string.pl_icon, "", 0, 0, 0,
                R.string.pl_number, "0:99", 0, 0, 1,
                R.string.pl_pattern, "v:4:?", 0, 0, 0,
                R.string.pl_priority, "1:5:3", 0, 0, 3,
                R.string.pl_repeat_alert, "", 0, 0),
                new ActionSpec(551, R.string.an_menu, 10, 0, "menu", 1,
                R.string.pl_title, "w:1:?", 0, 1, 1,
                R.string.pl_background_image, "b:2:?", 0, 0, 1,
                R.string.pl_layout, "sname", 0, 0, 0,
                R.string.pl_timeout_seconds, "1:600:30", 0, 0, 3,
                R.string.pl_show_over_keyguard, "true", 0, 0),
                new ActionSpec(779, R.string.an_cancel_notify, 10, 0, "cancel_notification", 1,
                R.string.pl_title, "w:1:?", 0, 1, 3,
                R.string.pl_warn_not_exist, "", 0, 0),
                new ActionSpec(550, R.string.an_popup, 10, 0, "popup", 1,
                R.string.pl_title, "w:1:?", 0, 1, 1,
                R.string.pl_text, "s:5", 0, 1, 1,
                R.string.pl_background_image, "b:2:?", 0, 0, 1,
                R.string.pl_layout, "sname", 0, 0, 0,
                R.string.pl_timeout_seconds, "1:600:5", 0, 0, 3,
                R.string.pl_show_over_keyguard, "true", 0, 0),
                new ActionSpec(941, R.string.an_html_popup, 10, 0, "html_popup", 1,
                R.string.pl_code, "s:12", 0, 1, 1,
                R.string.pl_layout, "sname", 0, 0, 0,
                R.string.pl_timeout_seconds, "1:600:5", 0, 0, 3,
                R.string.pl_show_over_keyguard, "true", 0, 0),
                new ActionSpec(552, R.string.an_popup_task_buttons, 10, 0, "popup_task_buttons", 1,
                R.string.pl_text, "w:5:?", 0, 1, 0,
                R.string.pl_mode, "", 0, 0, 1,
                R.string.pl_task, "m:1:?", 0, 1, 1,
                R.string.pl_task, "m:1:?", 0, 1, 1,
                R.string.pl_task, "m:1:?", 0, 1, 1,
                R.string.pl_background_image, "b:2:?", 0, 0, 1,
                R.string.pl_layout, "sname", 0, 0, 0,
                R.string.pl_timeout_seconds, "1:600:10", 0, 0, 3,
                R.string.pl_show_over_keyguard, "true", 0, 0),
                new ActionSpec(999, R.string.an_set_light, 10, 0, "set_light", 1,
                R.string.pl_set, "light:1", 0, 1, 0,
                R.string.pl_to, "0:255", 0, 1),
                new ActionSpec(61, R.string.an_vibrate, 10, 4, "vibrate", 0,
                R.string.pl_time, "1:1000:200", 0, 1),
                new ActionSpec(62, R.string.an_vibrate_pattern, 10, 4, "vibrate_pattern", 1,
                R.string.pl_pattern, "v:2", 0, 0),
                new ActionSpec(344, R.string.an_test_app, 15, 4, "test_app", 0,
                R.string.pl_type, "", 0, 1, 1,
                R.string.pl_data, "", 0, 1, 1,
                R.string.pl_store_result_in, "uvar:1", 0, 1),
                new ActionSpec(815, R.string.an_list_apps, 15, 0, "list_apps", 0,
                R.string.pl_type, "", 0, 1, 1,
                R.string.pl_match, "t:1:?", 0, 1, 1,
                R.string.pl_store_result_in, "uvar:1", 0, 1),
                new ActionSpec(349, R.string.an_test_system, 104, 0, "test_system", 0,
                R.string.pl_type, "", 0, 1, 1,
                R.string.pl_data, "", 0, 1, 1,
                R.string.pl_store_result_in, "uvar:1", 0, 1),
                new ActionSpec(566, R.string.an_set_alarm, 104, 0, "set_alarm", 0,
                R.string.pl_hours, "0:23", 0, 1, 0,
                R.string.pl_minutes, "0:59", 0, 1, 1,
                R.string.pl_label, "t:1:?", 0, 0, 1,
                R.string.pl_sound, "rtn:1:?", 0, 1, 0,
                R.string.pl_vibrate, "", 0, 1, 3,
                R.string.pl_confirm, "", 0, 0),
                new ActionSpec(165, R.string.an_cancel_alarm, 104, 0, "cancel_alarm", 0,
                R.string.pl_mode, "", 0, 1, 0,
                R.string.pl_hours, "0:23", 0, 0, 0,
                R.string.pl_minutes, "0:59", 0, 0, 1,
                R.string.pl_label, "t:1:?", 0, 0),
                new ActionSpec(166, R.string.an_show_alarms, 104, 0, "show_alarms"),
                new ActionSpec(543, R.string.an_start_timer, 104, 0, "start_timer", 0,
                R.string.pl_seconds, "1:86400:10", 0, 1, 1,
                R.string.pl_message, "t:1:?", 0, 0, 3,
                R.string.pl_show_ui, "", 0, 0),
                new ActionSpec(567, R.string.an_calendar_insert, 15, 4, "calendar_insert", 1,
                R.string.pl_in_for_minutes, "t:1:?", 0, 0, 1,
                R.string.pl_calendar, "ccal:1", 1, 0, 1,
                R.string.pl_title, "ctit:1", 1, 0, 1,
                R.string.pl_description, "t:3:?", 0, 0, 1,
                R.string.pl_location, "cloc:1:?", 1, 0, 3,
                R.string.pl_available, "", 0, 0, 3,
                R.string.pl_all_day, "", 0, 0),
                new ActionSpec(25, R.string.an_go_home, 15, 0, "go_home", 0,
                R.string.pl_page, "0:20", 0, 1),
                new ActionSpec(18, R.string.an_kill_app, 15, 4, "kill_app", 2,
                R.string.pl_app, "", 0, 1, 3,
                R.string.pl_use_root, "", 0, 1),
                new ActionSpec(20, R.string.an_load_app, 15, 4, "load_app", 2,
                R.string.pl_package_app_name, "", 0, 1, 1,
                R.string.pl_data, "t:5:?", 0, 1, 3,
                R.string.pl_exclude_from_recent_apps, "", 0, 0, 3,
                R.string.pl_start_new_copy, "", 0, 0),
                new ActionSpec(119, R.string.an_open_map, 60, 4, "open_map", 0,
                R.string.pl_mode, "", 0, 1, 1,
                R.string.pl_address, "t:2:?", 0, 1, 1,
                R.string.pl_lat_long, "latlong:2:?", 0, 0, 0,
                R.string.pl_zoom, "1:23", 0, 0, 1,
                R.string.pl_label, "w:1:?", 0, 0),
                new ActionSpec(303, R.string.an_volume_alarm, 20, 1, "alarm_volume", 0,
                R.string.pl_level, "0:255", 0, 1, 3,
                R.string.pl_display, "", 0, 0, 3,
                R.string.pl_sound, "", 0, 0),
                new ActionSpec(311, R.string.an_volume_bt_voice, 20, 1, "bt_voice_volume", 0,
                R.string.pl_level, "0:255", 0, 1, 3,
                R.string.pl_display, "", 0, 0, 3,
                R.string.pl_sound, "", 0, 0),
                new ActionSpec(309, R.string.an_volume_dtmf, 20, 1, "dtmf_volume", 0,
                R.string.pl_level, "0:255", 0, 1, 3,
                R.string.pl_display, "", 0, 0, 3,
                R.string.pl_sound, "", 0, 0),
                new ActionSpec(177, R.string.an_haptic_feedback, 20, 2, "haptic_feedback", 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(306, R.string.an_volume_call, 20, 1, "call_volume", 0,
                R.string.pl_level, "0:255", 0, 1, 3,
                R.string.pl_display, "", 0, 0, 3,
                R.string.pl_sound, "", 0, 0),
                new ActionSpec(307, R.string.an_volume_music, 20, 1, "music_volume", 0,
                R.string.pl_level, "0:255", 0, 1, 3,
                R.string.pl_display, "", 0, 0, 3,
                R.string.pl_sound, "", 0, 0),
                new ActionSpec(301, R.string.an_microphone_mute, 20, 1, "mic_mute", 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(305, R.string.an_volume_notification, 20, 1, "notification_volume",
                0, R.string.pl_level, "0:255", 0, 1, 3,
                R.string.pl_display, "", 0, 0, 3,
                R.string.pl_sound, "", 0, 0),
                new ActionSpec(258, R.string.an_notification_vibrate, 20, 1,
                "system_notification_vibrate", 3, R.string.pl_set, "", 0, 1),
                new ActionSpec(304, R.string.an_volume_ringer, 20, 1, "ringer_volume", 0,
                R.string.pl_level, "0:255", 0, 1, 3,
                R.string.pl_display, "", 0, 0, 3,
                R.string.pl_sound, "", 0, 0),
                new ActionSpec(256, R.string.an_ringer_vibrate, 20, 1, "ringer_vibrate", 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(308, R.string.an_volume_system, 20, 1, "system_volume", 0,
                R.string.pl_level, "0:255", 0, 1, 3,
                R.string.pl_display, "", 0, 0, 3,
                R.string.pl_sound, "", 0, 0),
                new ActionSpec(310, R.string.an_silent_mode, 20, 1, "silent_mode", 0,
                R.string.pl_mode, "", 0, 1),
                new ActionSpec(136, R.string.an_sound_effects_enabled, 20, 2, "sound_effects", 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(254, R.string.an_speakerphone_status, 20, 1, "speakerphone", 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(235, R.string.an_custom_setting, 30, 4, "secure_setting", 0,
                R.string.pl_type, "", 0, 1, 1,
                R.string.pl_name, "sset:1", 0, 1, 1,
                R.string.pl_value, "t:1:?", 0, 1, 3,
                R.string.pl_use_root, "", 0, 0, 1,
                R.string.pl_read_setting_to, "uvar:1:?", 0, 0),
                new ActionSpec(200, R.string.an_dialog_settings, 30, 0, null),
                new ActionSpec(236, R.string.an_dialog_accessibility_settings, 30, 0, null),
                new ActionSpec(199, R.string.an_dialog_add_account_settings, 30, 0, null),
                new ActionSpec(201, R.string.an_dialog_airplane_mode_settings, 30, 0, null),
                new ActionSpec(202, R.string.an_dialog_apn_settings, 30, 0, null),
                new ActionSpec(216, R.string.an_dialog_application_settings, 30, 0, null, 1,
                R.string.pl_app, "pkgName:1:?", 0, 1),
                new ActionSpec(251, R.string.an_dialog_battery_info_settings, 30, 0,
                "dialog_battery_info_settings"),
                new ActionSpec(226, R.string.an_dialog_manage_application_settings, 30, 0, null),
                new ActionSpec(218, R.string.an_dialog_bluetooth_settings, 30, 0, null),
                new ActionSpec(203, R.string.an_dialog_date_settings, 30, 0, null),
                new ActionSpec(197, R.string.an_dialog_developer_settings, 30, 0, null),
                new ActionSpec(198, R.string.an_dialog_device_info_settings, 30, 0, null),
                new ActionSpec(959, R.string.an_dialog_dream_settings, 30, 0, null),
                new ActionSpec(234, R.string.an_dialog_user_dictionary_settings, 30, 0, null),
                new ActionSpec(222, R.string.an_dialog_display_settings, 30, 0, null),
                new ActionSpec(210, R.string.an_dialog_input_method_settings, 30, 0, null),
                new ActionSpec(204, R.string.an_dialog_internal_storage_settings, 30, 0, null),
                new ActionSpec(224, R.string.an_dialog_locale_settings, 30, 0, null),
                new ActionSpec(208, R.string.an_dialog_location_source_settings, 30, 0, null),
                new ActionSpec(227, R.string.an_dialog_memory_card_settings, 30, 0, null),
                new ActionSpec(956, R.string.an_dialog_nfc_settings, 30, 0, null),
                new ActionSpec(958, R.string.an_dialog_nfc_payment_settings, 30, 0, null),
                new ActionSpec(957, R.string.an_dialog_nfc_sharing_settings, 30, 0, null),
                new ActionSpec(228, R.string.an_dialog_network_operator_settings, 30, 0, null),
                new ActionSpec(237, R.string.an_notification_listener_settings, 30, 0, null),
                new ActionSpec(257, R.string.an_dialog_power_usage_settings, 30, 0, null),
                new ActionSpec(238, R.string.an_dialog_privacy_settings, 30, 0, null),
                new ActionSpec(239, R.string.an_dialog_print_settings, 30, 0, null),
                new ActionSpec(229, R.string.an_dialog_quick_launch_settings, 30, 0, null),
                new ActionSpec(230, R.string.an_dialog_security_settings, 30, 0, null),
                new ActionSpec(220, R.string.an_dialog_roaming_settings, 30, 0, null),
                new ActionSpec(231, R.string.an_dialog_search_settings, 30, 0, null),
                new ActionSpec(232, R.string.an_dialog_sound_settings, 30, 0, null),
                new ActionSpec(211, R.string.an_dialog_sync_settings, 30, 0, null),
                new ActionSpec(206, R.string.an_dialog_wifi_settings, 30, 0, null),
                new ActionSpec(212, R.string.an_dialog_wifi_ip_settings, 30, 0, null),
                new ActionSpec(214, R.string.an_dialog_wireless_settings, 30, 0, null),
                new ActionSpec(348, R.string.an_test_display, 40, 0, "test_display", 0,
                R.string.pl_type, "", 0, 1, 1,
                R.string.pl_data, "", 0, 1, 1,
                R.string.pl_store_result_in, "uvar:1", 0, 1),
                new ActionSpec(808, R.string.an_screen_brightness_auto, 40, 2,
                "screen_brightness_auto", 3, R.string.pl_set, "", 0, 1),
                new ActionSpec(150, R.string.an_keyguard_enabled, 40, 1, "keyguard", 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(15, R.string.an_lock, 40, 0, "lock", 1,
                R.string.pl_title, "w:1:?", 0, 1, 1,
                R.string.pl_code, "cv:1", 0, 0, 3,
                R.string.pl_allow_cancel, "", 0, 0, 3,
                R.string.pl_remember_till_off, "", 0, 0, 3,
                R.string.pl_full_screen, "", 0, 0, 1,
                R.string.pl_background_image, "b:2:?", 0, 0, 1,
                R.string.pl_layout, "sname", 0, 0),
                new ActionSpec(16, R.string.an_system_lock, 40, 0, "system_lock"),
                new ActionSpec(810, R.string.an_screen_brightness, 40, 2, "screen_brightness", 0,
                R.string.pl_level, "0:255:128", 0, 1, 3,
                R.string.pl_disable_safeguard, "", 0, 0, 3,
                R.string.pl_ignore_current_level, "", 0, 0, 3,
                R.string.pl_immediate_effect, "true", 0, 0),
                new ActionSpec(812, R.string.an_screen_off_timeout, 40, 2, "screen_timeout", 0,
                R.string.pl_secs, "0:59", 0, 1, 0,
                R.string.pl_mins, "0:59", 0, 1, 0,
                R.string.pl_hours, "0:23", 0, 1),
                new ActionSpec(822, R.string.an_accelerometer_rotation, 40, 2, "accelerometer", 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(109, R.string.an_set_wallpaper, 40, 5, "set_wallpaper", 0,
                R.string.pl_type, "", 0, 1, 1,
                R.string.pl_image, "b:2:?", 0, 1, 3,
                R.string.ml_anim_scale, "", 0, 1, 3,
                R.string.word_crop, "", 0, 1),
                new ActionSpec(512, R.string.an_status_bar, 40, 0, "status_bar", 0,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(988, R.string.an_car_mode, 40, 1, "car_mode", 3,
                R.string.pl_set, "", 0, 1, 3,
                R.string.an_go_home, "", 0, 0),
                new ActionSpec(989, R.string.an_night_mode, 40, 1, "night_mode", 0,
                R.string.pl_mode, "", 0, 1),
                new ActionSpec(342, R.string.an_test_file, 50, 4, "test_file", 0,
                R.string.pl_type, "", 0, 1, 1,
                R.string.pl_data, "", 0, 1, 1,
                R.string.pl_store_result_in, "uvar:1", 0, 1, 3,
                R.string.pl_use_root, "", 0, 0),
                new ActionSpec(900, R.string.an_browse_files, 50, 0, "browse_files", 1,
                R.string.pl_dir, "d:2:?", 0, 1, 1,
                R.string.pl_match, "t:1:?", 0, 1, 3,
                R.string.pl_show_hidden, "", 0, 1),
                new ActionSpec(412, R.string.an_list_files, 50, 4, "list_files", 1,
                R.string.pl_dir, "d:2", 0, 1, 1,
                R.string.pl_match, "t:1:?", 0, 0, 3,
                R.string.pl_show_hidden, "", 0, 0, 3,
                R.string.pl_use_root, "", 0, 0, 0,
                R.string.dt_sort_select, "", 0, 0, 1,
                R.string.pl_variable, "uvar:1", 0, 1),
                new ActionSpec(409, R.string.an_make_dir, 50, 4, "make_dir", 1,
                R.string.pl_dir, "d:2", 0, 1, 3,
                R.string.pl_create_all, "", 0, 0, 3,
                R.string.pl_use_root, "", 0, 0),
                new ActionSpec(408, R.string.an_delete_dir, 50, 4, "delete_dir", 1,
                R.string.pl_dir, "d:2", 0, 1, 3,
                R.string.pl_recurse, "", 0, 0, 3,
                R.string.pl_use_root, "", 0, 0),
                new ActionSpec(405, R.string.an_copy_dir, 50, 4, "copy_dir", 1,
                R.string.pl_from, "f:2", 0, 1, 1,
                R.string.pl_to, "d:2", 0, 1, 3,
                R.string.pl_use_root, "", 0, 0),
                new ActionSpec(404, R.string.an_copy_file, 50, 4, "copy_file", 1,
                R.string.pl_from, "f:2", 0, 1, 1,
                R.string.pl_to, "d:2", 0, 1, 3,
                R.string.pl_use_root, "", 0, 0),
                new ActionSpec(406, R.string.an_delete_file, 50, 4, "delete_file", 1,
                R.string.pl_file, "f:2", 0, 1, 0,
                R.string.pl_shred_level, "0:10:0", 0, 0, 3,
                R.string.pl_use_root, "", 0, 0),
                new ActionSpec(400, R.string.an_move_file, 50, 4, "move_file", 1,
                R.string.pl_from, "f:2", 0, 1, 1,
                R.string.pl_to, "d:2", 0, 1, 3,
                R.string.pl_use_root, "", 0, 0),
                new ActionSpec(102, R.string.an_view_file, 50, 4, "view_file", 1,
                R.string.pl_file, "f:2", 0, 1, 1,
                R.string.pl_mime_type, "mime:1:?", 0, 1),
                new ActionSpec(376, R.string.an_share_file, 50, 4, "share_file", 1,
                R.string.pl_file, "f:2", 0, 1, 1,
                R.string.pl_mime_type, "mime:1:?", 0, 1, 3,
                R.string.pl_use_chooser, "", 0, 0, 1,
                R.string.pl_chooser_title, "w:1:?", 0, 0),
                new ActionSpec(417, R.string.an_read_file, 50, 4, "read_file", 1,
                R.string.pl_file, "f:2", 0, 1, 1,
                R.string.pl_to_var, "uvar:1", 0, 1),
                new ActionSpec(776, R.string.an_read_binary, 50, 4, "read_binary", 1,
                R.string.pl_file, "f:2", 0, 1, 1,
                R.string.pl_to_var, "uvar:1", 0, 1),
                new ActionSpec(775, R.string.an_write_binary, 50, 4, "write_binary", 1,
                R.string.pl_variable, "uvar:1", 0, 1, 1,
                R.string.pl_file, "f:2", 0, 1),
                new ActionSpec(415, R.string.an_read_line, 50, 4, "read_file_part", 1,
                R.string.pl_file, "f:2", 0, 1, 1,
                R.string.pl_line, "var:1:?", 0, 1, 1,
                R.string.pl_to_var, "uvar:1", 0, 1),
                new ActionSpec(416, R.string.an_read_para, 50, 4, "read_file_part", 1,
                R.string.pl_file, "f:2", 0, 1, 1,
                R.string.pl_para, "var:1:?", 0, 1, 1,
                R.string.pl_to_var, "uvar:1", 0, 1),
                new ActionSpec(410, R.string.an_write_to_file, 50, 4, "write_file", 1,
                R.string.pl_file, "f:2", 0, 1, 1,
                R.string.pl_text, "t:5", 0, 0, 3,
                R.string.pl_append, "", 0, 1, 3,
                R.string.pl_add_newline, "true", 0, 0),
                new ActionSpec(422, R.string.an_unzip_file, 50, 4, "unzip_file", 1,
                R.string.pl_file, "f:2", 0, 1, 3,
                R.string.pl_delete_zip, "", 0, 1),
                new ActionSpec(420, R.string.an_zip_file, 50, 4, "zip_file", 1,
                R.string.pl_file, "f:2", 0, 1, 3,
                R.string.pl_delete_orig, "", 0, 1, 0,
                R.string.pl_level, "1:9:8", 0, 1, 1,
                R.string.pl_output_file, "f:1:?", 0, 1),
                new ActionSpec(476, R.string.an_gunzip_file, 50, 4, "gunzip_file", 1,
                R.string.pl_file, "f:2", 0, 1, 3,
                R.string.pl_delete_zip, "", 0, 1),
                new ActionSpec(475, R.string.an_gzip_file, 50, 4, "gzip_file", 1,
                R.string.pl_file, "f:2", 0, 1, 3,
                R.string.pl_delete_orig, "", 0, 1),
                new ActionSpec(513, R.string.an_close_system_dialogs, 55, 0,
                "close_system_dialogs"),
                new ActionSpec(703, R.string.an_button, 55, 4, "button", 0,
                R.string.pl_button, "", 0, 1),
                new ActionSpec(701, R.string.an_dpad, 55, 4, "dpad", 0,
                R.string.pl_button, "", 0, 1, 0,
                R.string.pl_repeat_times, "1:10", 0, 1),
                new ActionSpec(702, R.string.an_type, 55, 4, "type", 1,
                R.string.pl_text, "t:2", 0, 1, 0,
                R.string.pl_repeat_times, "1:10", 0, 1),
                new ActionSpec(987, R.string.an_show_soft_keyboard, 55, 0, null),
                new ActionSpec(904, R.string.an_voice_command, 55, 0, "voice_command"),
                new ActionSpec(443, R.string.an_android_media_control, 65, 0,
                "android_media_control", 0, R.string.pl_cmd, "", 0, 1, 3,
                R.string.pl_simulate_media_button, "true", 0, 1, 2,
                R.string.pl_package_app_name, "", 0, 1, 3,
                R.string.pl_use_notification_if_available, "false", 0, 1),
                new ActionSpec(189, R.string.an_crop_image, 52, 0, "crop_image", 0,
                R.string.pl_from_left, "0:100:0", 0, 0, 0,
                R.string.pl_from_right, "0:100:0", 0, 0, 0,
                R.string.pl_from_top, "0:100:0", 0, 0, 0,
                R.string.pl_from_bottom, "0:100:0", 0, 0),
                new ActionSpec(190, R.string.an_flip_image, 52, 0, "flip_image", 0,
                R.string.pl_direction, "", 0, 1),
                new ActionSpec(193, R.string.an_resize_image, 52, 0, "resize_image", 0,
                R.string.pl_width, "", 0, 1, 0,
                R.string.pl_height, "", 0, 1),
                new ActionSpec(188, R.string.an_load_image, 52, 0, "load_image", 4,
                R.string.pl_source, "?", 0, 1, 0,
                R.string.pl_max_dimension, "10:99999", 0, 0, 3,
                R.string.pl_respect_exif_orientation, "", 0, 0),
                new ActionSpec(185, R.string.an_filter_image, 52, 0, "filter_image", 0,
                R.string.pl_mode, "", 0, 1, 0,
                R.string.pl_value, "1:255:200", 0, 1),
                new ActionSpec(187, R.string.an_save_image, 52, 0, "save_image", 1,
                R.string.pl_file, "f:2", 0, 1, 0,
                R.string.pl_image_quality, "1:100:85", 0, 0, 3,
                R.string.pl_delete_mem_after, "true", 0, 0),
                new ActionSpec(191, R.string.an_rotate_image, 52, 0, "rotate_image", 0,
                R.string.pl_direction, "", 0, 1, 0,
                R.string.pl_degrees, "", 0, 1),
                new ActionSpec(490, R.string.an_grab_media_button, 65, 0, "grab_media_button", 0,
                R.string.pl_action, "", 0, 1, 3,
                R.string.pl_use_new_api, "", 0, 0),
                new ActionSpec(445, R.string.an_music_play, 65, 4, "music_play", 1,
                R.string.pl_file, "f:2", 0, 1, 0,
                R.string.pl_start, "0:300", 0, 1, 3,
                R.string.pl_loop, "", 0, 1, 0,
                R.string.pl_stream, "0:0:3", 0, 0, 3,
                R.string.pl_continue_task_immediately, "true", 0, 0),
                new ActionSpec(447, R.string.an_music_play_dir, 65, 4, "music_play_dir", 1,
                R.string.pl_dir, "d:2", 0, 1, 3,
                R.string.pl_subdirs, "", 0, 1, 3,
                R.string.pl_audio_only, "", 0, 1, 3,
                R.string.pl_random, "", 0, 1, 3,
                R.string.pl_flash, "", 0, 0, 0,
                R.string.pl_maximum_tracks, "0:60", 0, 1),
                new ActionSpec(451, R.string.an_music_forward, 65, 4, "music_forward", 0,
                R.string.pl_jump, "0:300:5", 0, 1),
                new ActionSpec(453, R.string.an_music_back, 65, 4, "music_back", 0,
                R.string.pl_jump, "0:300:5", 0, 1),
                new ActionSpec(449, R.string.an_music_stop, 65, 4, "music_stop", 3,
                R.string.pl_clear_dir, "", 0, 1),
                new ActionSpec(171, R.string.an_beep, 10, 0, "beep", 0,
                R.string.pl_frequency, "20:16000:8000", 0, 1, 0,
                R.string.pl_duration, "1:10000:1000", 0, 1, 0,
                R.string.pl_amplitude, "1:100:50", 0, 0, 0,
                R.string.pl_stream, "0:0:3", 0, 0),
                new ActionSpec(172, R.string.an_morse, 10, 0, "morse", 1,
                R.string.pl_text, "t:1", 0, 1, 0,
                R.string.pl_frequency, "20:16000:4000", 0, 1, 0,
                R.string.pl_speed, "1:100:80", 0, 1, 0,
                R.string.pl_amplitude, "1:100:50", 0, 0, 0,
                R.string.pl_stream, "0:0:3", 0, 0),
                new ActionSpec(192, R.string.an_play_ringtone, 65, 0, "play_ringtone", 0,
                R.string.pl_type, "", 0, 1, 1,
                R.string.pl_sound, "rtn:1:?", 0, 1, 0,
                R.string.pl_stream, "0:0:4", 0, 0),
                new ActionSpec(101, R.string.an_take_photo, 65, 4, "take_photo", 0,
                R.string.pl_camera, "", 0, 1, 1,
                R.string.pl_filename, "t:1", 0, 1, 0,
                R.string.pl_file_naming_mode, "", 0, 0, 3,
                R.string.pl_insert_in_gallery, "true", 0, 0, 3,
                R.string.pl_discrete, "", 0, 0, 1,
                R.string.pl_resolution, "psize:1:?", 0, 1, 0,
                R.string.pl_scene_mode, "", 0, 1, 0,
                R.string.pl_white_balance, "", 0, 1, 0,
                R.string.pl_flash_mode, "", 0, 1, 0,
                R.string.pl_focus_mode, "", 0, 1),
                new ActionSpec(176, R.string.an_take_screenshot, 40, 4, "take_screenshot", 1,
                R.string.pl_file, "f:2", 0, 1, 3,
                R.string.pl_insert_in_gallery, "true", 0, 0),
                new ActionSpec(455, R.string.an_sound_record, 65, 4, "sound_record", 1,
                R.string.pl_file, "f:2", 0, 1, 0,
                R.string.pl_source, "", 0, 1, 0,
                R.string.pl_maxsize, "0:500", 0, 0, 0,
                R.string.pl_codec, "", 0, 0, 0,
                R.string.pl_format, "", 0, 0),
                new ActionSpec(657, R.string.an_sound_record_stop, 65, 4, "sound_record_stop"),
                new ActionSpec(457, R.string.an_ringtone, 20, 1, "ringtone", 0,
                R.string.pl_type, "", 0, 1, 1,
                R.string.pl_sound, "rtn:1", 0, 1),
                new ActionSpec(459, R.string.an_scan_card, 65, 0, "scan_card", 1,
                R.string.pl_file, "f:2:?", 0, 1),
                new ActionSpec(877, R.string.an_send_intent, 104, 4, "send_intent", 1,
                R.string.pl_action, "t:1:?", 0, 1, 0,
                R.string.pl_cat, "", 0, 0, 1,
                R.string.pl_mime_type, "mime:1:?", 0, 0, 1,
                R.string.pl_data, "t:4:?", 0, 0, 1,
                R.string.pl_extra, "t:1:?", 0, 0, 1,
                R.string.pl_extra, "t:1:?", 0, 0, 1,
                R.string.pl_extra, "t:1:?", 0, 0, 1,
                R.string.pl_package, "t:1:?", 0, 1, 1,
                R.string.pl_class, "t:1:?", 0, 1, 0,
                R.string.pl_target, "", 0, 0),
                new ActionSpec(901, R.string.an_stop_fix, 60, 0, "stop_fix", 0,
                R.string.pl_source, "", 0, 1),
                new ActionSpec(902, R.string.an_get_fix, 60, 4, "get_fix", 0,
                R.string.pl_source, "", 0, 1, 0,
                R.string.pl_timeout_seconds, "10:240:100", 0, 1, 3,
                R.string.pl_continue_task_immediately, "", 0, 0, 3,
                R.string.pl_keep_tracking, "", 0, 0),
                new ActionSpec(915, R.string.an_setcpu, 104, 5, "setcpu", 0,
                R.string.pl_cpu, "", 0, 1, 1,
                R.string.pl_governor, "cpug:1", 0, 1, 0,
                R.string.pl_min_freq, "", 0, 1, 0,
                R.string.pl_max_freq, "", 0, 1),
                new ActionSpec(332, R.string.an_gps_status, 60, 5, "gps_status", 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(59, R.string.an_reboot, 104, 4, "reboot", 0,
                R.string.pl_type, "", 0, 1),
                new ActionSpec(112, R.string.an_run_script, 35, 4, "run_script", 1,
                R.string.pl_name, "r:1", 0, 1, 3,
                R.string.pl_terminal, "", 0, 0, 1,
                R.string.pl_pass_variables, "t:2:?", 0, 0),
                new ActionSpec(667, R.string.an_sql_query, 50, 4, "sql_query", 0,
                R.string.pl_mode, "", 0, 1, 1,
                R.string.pl_file, "f:1", 0, 1, 1,
                R.string.pl_table, "t:1", 0, 1, 1,
                R.string.pl_columns, "t:1:?", 0, 1, 1,
                R.string.word_query, "t:5:?", 0, 1, 1,
                R.string.pl_selection_params, "t:3:?", 0, 0, 1,
                R.string.pl_order_by, "t:3:?", 0, 0, 1,
                R.string.pl_output_column_divider, "t:1:?", 0, 0, 1,
                R.string.pl_variable_array, "uvar:1", 0, 0, 3,
                R.string.pl_use_root, "", 0, 0),
                new ActionSpec(664, R.string.an_java_func, 35, 4, "java_func", 1,
                R.string.an_return, "jp:1:?", 0, 0, 1,
                R.string.pl_class_or_object, "jc:1:?", 0, 1, 1,
                R.string.pl_function, "jfu:3", 0, 1, 1,
                R.string.pl_parameter_short, "jp:1:?", 0, 0, 1,
                R.string.pl_parameter_short, "jp:1:?", 0, 0, 1,
                R.string.pl_parameter_short, "jp:1:?", 0, 0, 1,
                R.string.pl_parameter_short, "jp:1:?", 0, 0, 1,
                R.string.pl_parameter_short, "jp:1:?", 0, 0, 1,
                R.string.pl_parameter_short, "jp:1:?", 0, 0, 1,
                R.string.pl_parameter_short, "jp:1:?", 0, 0),
                new ActionSpec(665, R.string.an_java_object, 35, 0, "java_object", 0,
                R.string.pl_mode, "", 0, 1, 1,
                R.string.pl_name, "t:1:?", 0, 1),
                new ActionSpec(123, R.string.an_run_shell, 35, 4, "run_shell", 1,
                R.string.pl_command, "adbsc:3", 0, 1, 0,
                R.string.pl_timeout_seconds, "0:120", 0, 0, 3,
                R.string.pl_use_root, "", 0, 0, 1,
                R.string.pl_store_output_in, "uvar:1:?", 0, 0, 1,
                R.string.pl_store_errors_in, "uvar:1:?", 0, 0, 1,
                R.string.pl_store_result_in, "uvar:1:?", 0, 0),
                new ActionSpec(124, R.string.an_remount, 50, 0, "remount", 0,
                R.string.pl_path, "", 0, 1, 3,
                R.string.pl_writeable, "", 0, 1),
                new ActionSpec(559, R.string.an_say, 10, 4, "say", 1,
                R.string.pl_text, "s:4", 0, 1, 1,
                R.string.pl_engine_voice, "l:1", 0, 1, 0,
                R.string.pl_stream, "0:0:3", 0, 0, 0,
                R.string.pl_pitch, "1:10:5", 0, 0, 0,
                R.string.pl_speed, "1:10:5", 0, 0, 3,
                R.string.pl_respect_audio_focus, "true", 0, 0, 3,
                R.string.word_network, "", 0, 0, 3,
                R.string.pl_continue_task_immediately, "", 0, 0),
                new ActionSpec(699, R.string.an_say_to_file, 10, 4, "say", 1,
                R.string.pl_text, "s:4", 0, 1, 1,
                R.string.pl_engine_voice, "l:1", 0, 0, 1,
                R.string.pl_file, "d:2", 0, 1, 0,
                R.string.pl_pitch, "1:10:5", 0, 0, 0,
                R.string.pl_speed, "1:10:5", 0, 0, 3,
                R.string.word_network, "", 0, 0, 3,
                R.string.pl_continue_task_immediately, "", 0, 0),
                new ActionSpec(697, R.string.an_shut_up, 10, 0, "shut_up"),
                new ActionSpec(100, R.string.an_search, 104, 0, "search", 1,
                R.string.pl_for, "t:1", 0, 1, 3,
                R.string.pl_web_search, "", 0, 0),
                new ActionSpec(161, R.string.an_set_app_shortcuts, 110, 0, "set_app_shortcuts", 1,
                R.string.pl_task, "m:1:?", 0, 1, 1,
                R.string.pl_task, "m:1:?", 0, 1, 1,
                R.string.pl_task, "m:1:?", 0, 1, 1,
                R.string.pl_task, "m:1:?", 0, 1),
                new ActionSpec(162, R.string.an_set_quick_settings, 110, 0, "set_quick_setting", 0,
                R.string.pl_number, "", 0, 1, 1,
                R.string.pl_name, "m:1:?", 0, 1, 0,
                R.string.pl_status, "", 0, 1),
                new ActionSpec(143, R.string.an_edit_scene, 110, 0, "edit_scene", 1,
                R.string.pl_scene_name, "sname:1", 0, 1, 1,
                R.string.pl_zoom_element, "sename:1:?", 0, 1),
                new ActionSpec(142, R.string.an_edit_task, 110, 0, "edit_task", 1,
                R.string.pl_task, "m:1", 0, 1, 1,
                R.string.pl_action, "t:1:?", 0, 1),
                new ActionSpec(147, R.string.an_show_tasker_prefs, 110, 0, "show_tasker_prefs", 0,
                R.string.pl_section, "", 0, 1),
                new ActionSpec(148, R.string.an_show_tasker_runlog, 110, 0, null),
                new ActionSpec(157, R.string.an_quick_setting_add, 104, 0, "quick_setting_add", 1,
                R.string.pl_label, "w:1", 0, 1, 4,
                R.string.pl_icon, "", 0, 0, 3,
                R.string.pl_collapse_panel_on_click, "true", 0, 0),
                new ActionSpec(158, R.string.an_quick_setting_remove, 104, 0,
                "quick_setting_remove", 1, R.string.pl_label, "w:1", 0, 1),
                new ActionSpec(105, R.string.an_set_clipboard, 104, 0, "set_clipboard", 1,
                R.string.pl_text, "t:5", 0, 1, 3,
                R.string.pl_add, "", 0, 0),
                new ActionSpec(440, R.string.an_set_timezone, 104, 0, null, 1,
                R.string.pl_set_timezone_to, "tz:1", 0, 1),
                new ActionSpec(173, R.string.an_network_access, 80, 1, "network_access", 0,
                R.string.pl_mode, "", 0, 1, 2,
                R.string.pl_package_app_name, "", 0, 1),
                new ActionSpec(331, R.string.an_auto_sync, 80, 1, "auto_sync", 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(294, R.string.an_bluetooth_status, 80, 5, "bluetooth_status", 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(346, R.string.an_test_phone, 90, 4, "test_phone", 0,
                R.string.pl_type, "", 0, 1, 1,
                R.string.pl_data, "", 0, 1, 1,
                R.string.pl_store_result_in, "uvar:1", 0, 1),
                new ActionSpec(296, R.string.an_bluetooth_sco, 90, 1, "bluetooth_sco", 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(295, R.string.an_bluetooth_name, 80, 1, "bluetooth_name", 1,
                R.string.pl_name, "t:1", 0, 1),
                new ActionSpec(104, R.string.an_view_url, 80, 0, "view_url", 1,
                R.string.pl_url, "t:2", 0, 1),
                new ActionSpec(125, R.string.an_email_compose, 80, 0, "email_compose", 1,
                R.string.pl_recipients, "t:2:?", 0, 1, 1,
                R.string.pl_subject, "w:2:?", 0, 1, 1,
                R.string.pl_message, "s:5:?", 0, 0),
                new ActionSpec(118, R.string.an_http_get, 80, 4, "http_get", 1,
                R.string.pl_server_port, "t:1", 0, 1, 1,
                R.string.pl_path, "t:2:?", 0, 0, 1,
                R.string.pl_attributes, "t:3:?", 0, 0, 1,
                R.string.pl_cookies, "t:2:?", 0, 0, 1,
                R.string.pl_user_agent, "t:1:?", 0, 0, 0,
                R.string.pl_timeout, "1:120:10", 0, 0, 1,
                R.string.pl_mime_type, "mime:1:?", 0, 0, 1,
                R.string.pl_output_file, "f:2:?", 0, 0, 3,
                R.string.pl_trust_any_cert, "", 0, 0),
                new ActionSpec(117, R.string.an_http_head, 80, 4, "http_head", 1,
                R.string.pl_server_port, "t:1", 0, 1, 1,
                R.string.pl_path, "t:2:?", 0, 0, 1,
                R.string.pl_attributes, "t:3:?", 0, 0, 1,
                R.string.pl_cookies, "t:2:?", 0, 0, 1,
                R.string.pl_user_agent, "t:1:?", 0, 0, 0,
                R.string.pl_timeout, "1:120:10", 0, 0, 3,
                R.string.pl_trust_any_cert, "", 0, 0),
                new ActionSpec(116, R.string.an_http_post, 80, 4, "http_post", 1,
                R.string.pl_server_port, "t:1", 0, 1, 1,
                R.string.pl_path, "t:2:?", 0, 0, 1,
                R.string.pl_data_or_file, "f:3:?", 0, 0, 1,
                R.string.pl_cookies, "t:1:?", 0, 0, 1,
                R.string.pl_user_agent, "t:1:?", 0, 0, 0,
                R.string.pl_timeout, "1:120:10", 0, 0, 1,
                R.string.pl_content_type, "mime:1:?", 0, 0, 1,
                R.string.pl_output_file, "f:2:?", 0, 0, 3,
                R.string.pl_trust_any_cert, "", 0, 0),
                new ActionSpec(450, R.string.an_mobile_data_status, 130, 0, "mobile_data_apn", 3,
                R.string.pl_enable, "", 0, 1, 3,
                R.string.pl_keep_mms, "", 0, 0, 3,
                R.string.pl_notify, "", 0, 0),
                new ActionSpec(735, R.string.an_mobile_network_mode, 80, 1, "mobile_network_mode",
                0, R.string.pl_mode, "", 0, 1),
                new ActionSpec(114, R.string.an_tether_usb, 80, 1, "tether_usb", 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(341, R.string.an_test_net, 80, 4, "test_net", 0,
                R.string.pl_type, "", 0, 1, 1,
                R.string.pl_data, "", 0, 1, 1,
                R.string.pl_store_result_in, "uvar:1", 0, 1),
                new ActionSpec(425, R.string.an_wifi_status, 80, 5, "wifi_status", 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(426, R.string.an_wifi_net_control, 80, 0, "wifi_control", 0,
                R.string.pl_action, "", 0, 1, 3,
                R.string.pl_force, "", 0, 0, 3,
                R.string.pl_report_failure, "", 0, 0),
                new ActionSpec(427, R.string.an_wifi_sleep_policy, 80, 2, "wifi_sleep_policy", 0,
                R.string.pl_policy, "", 0, 1),
                new ActionSpec(113, R.string.an_tether_wifi, 80, 1, "tether_wifi", 3,
                R.string.pl_set, "", 0, 1, 3,
                R.string.pl_keep_wifi_when_turning_on, "", 0, 1),
                new ActionSpec(439, R.string.an_wimax_status, 80, 1, "wimax_status", 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(90, R.string.an_make_phonecall, 90, 0, "make_phonecall", 1,
                R.string.pl_number, "pv:1:?", 1, 1, 3,
                R.string.pl_auto_dial, "", 0, 0, 1,
                R.string.pl_sim_card, "simc:1:?", 0, 0),
                new ActionSpec(910, R.string.an_call_log, 90, 0, "call_log", 0,
                R.string.pl_action, "", 0, 1),
                new ActionSpec(95, R.string.an_block_calls, 90, 1, "block_phonecalls", 1,
                R.string.pl_number_match, "pv:2:?", 1, 1, 3,
                R.string.pl_info, "", 0, 0),
                new ActionSpec(97, R.string.an_divert_calls, 90, 1, "divert_phonecalls", 1,
                R.string.pl_from_match, "pv:2:?", 1, 1, 1,
                R.string.pl_divert_phone_number_to, "pv:2", 1, 1, 3,
                R.string.pl_info, "", 0, 0),
                new ActionSpec(99, R.string.an_revert_calls, 90, 0, "revert_phonecalls", 1,
                R.string.pl_number, "pv:1:?", 1, 1, 3,
                R.string.pl_info, "", 0, 0),
                new ActionSpec(111, R.string.an_mms_compose, 90, 0, "mms_compose", 1,
                R.string.pl_recipients, "pv:1:?", 1, 1, 1,
                R.string.pl_subject, "t:1:?", 0, 1, 1,
                R.string.pl_message, "s:5:?", 0, 0, 1,
                R.string.pl_attachment, "f:2", 0, 0),
                new ActionSpec(250, R.string.an_sms_compose, 90, 0, "sms_compose", 1,
                R.string.pl_recipients, "pv:1:?", 1, 1, 1,
                R.string.pl_message, "s:5:?", 0, 0),
                new ActionSpec(909, R.string.an_contacts, 90, 0, "contacts", 0,
                R.string.pl_type, "", 0, 1),
                new ActionSpec(733, R.string.an_end_call, 90, 0, null),
                new ActionSpec(732, R.string.an_radio_status, 90, 1, "radio_status", 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(41, R.string.an_send_text_sms, 90, 4, "send_sms", 1,
                R.string.pl_number, "pv:3", 1, 1, 1,
                R.string.pl_message, "s:5", 0, 0, 3,
                R.string.pl_store_in_messaging_app, "", 0, 0, 1,
                R.string.pl_sim_card, "simc:1:?", 0, 0, 3,
                R.string.pl_wait_for_result, "", 0, 1),
                new ActionSpec(42, R.string.an_send_data_sms, 90, 4, "data_sms", 1,
                R.string.pl_number, "pv:3", 1, 1, 0,
                R.string.pl_port, "0:65535:60000", 0, 0, 1,
                R.string.pl_data, "t:5", 0, 0),
                new ActionSpec(734, R.string.an_silence_ringer, 90, 0, "silence_ringer"),
                new ActionSpec(731, R.string.an_take_call, 90, 0, "take_call"),
                new ActionSpec(46, R.string.an_create_scene, 102, 4, "create_scene", 1,
                R.string.pl_name, "sname:1", 0, 1),
                new ActionSpec(69, R.string.an_scene_element_create, 102, 4,
                "scene_element_create", 1, R.string.pl_scene_name, "sname:1", 0, 1, 0,
                R.string.pl_type, "", 0, 1, 3,
                R.string.pl_visible, "true", 0, 0, 1,
                R.string.pl_content, "t:20", 0, 0),
                new ActionSpec(73, R.string.an_scene_element_destroy, 102, 4,
                "scene_element_destroy", 1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                R.string.pl_zoom_element, "sename:1", 0, 1),
                new ActionSpec(47, R.string.an_show_scene, 102, 0, "show_scene", 1,
                R.string.pl_name, "sname:1", 0, 1, 0,
                R.string.pl_display_as, "", 0, 1, 0,
                R.string.pl_horizontal_offset, "0:200:100", 0, 0, 0,
                R.string.pl_vertical_offset, "0:200:100", 0, 0, 0,
                R.string.pl_animation, "", 0, 0, 3,
                R.string.pl_show_exit_button, "true", 0, 0, 3,
                R.string.pl_show_over_keyguard, "true", 0, 0, 3,
                R.string.pl_continue_task_immediately, "true", 0, 0),
                new ActionSpec(48, R.string.an_hide_scene, 102, 4, "hide_scene", 1,
                R.string.pl_name, "sname:1", 0, 1, 0,
                R.string.pl_animation, "", 0, 0),
                new ActionSpec(49, R.string.an_destroy_scene, 102, 4, "destroy_scene", 1,
                R.string.pl_name, "sname:1", 0, 1),
                new ActionSpec(194, R.string.an_test_scene, 102, 4, "test_scene", 1,
                R.string.pl_name, "sname:1", 0, 1, 0,
                R.string.word_test, "", 0, 0, 1,
                R.string.pl_store_result_in, "uvar:1", 0, 0),
                new ActionSpec(195, R.string.an_scene_element_test, 102, 4, "scene_element_test",
                1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                R.string.word_test, "", 0, 1, 1,
                R.string.pl_store_result_in, "uvar:1", 0, 0),
                new ActionSpec(60, R.string.an_scene_element_add_geomarker, 102, 4,
                "scene_element_add_geomarker", 1, R.string.pl_scene_name, "sname:1", 0, 1,
                1, R.string.pl_zoom_element, "sename:1", 0, 1, 1,
                R.string.pl_lat_long, "latlong:1", 0, 0, 1,
                R.string.pl_label, "t:1:?", 0, 0, 1,
                R.string.pl_text_colour, "col:1:?", 0, 0, 0,
                R.string.pl_text_size, "6:100:14", 0, 0, 0,
                R.string.pl_spot_radius, "", 0, 0, 1,
                R.string.pl_spot_colour, "col:1:?", 0, 0, 4,
                R.string.pl_icon, "", 0, 0),
                new ActionSpec(63, R.string.an_scene_element_delete_geomarker, 102, 4,
                "scene_element_delete_geomarker", 1, R.string.pl_scene_name, "sname:1", 0,
                1, 1, R.string.pl_zoom_element, "sename:1", 0, 1, 1,
                R.string.pl_lat_long, "latlong:1:?", 0, 0, 1,
                R.string.pl_label, "t:1:?", 0, 0),
                new ActionSpec(68, R.string.an_scene_element_focus, 102, 4, "scene_element_focus",
                1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                R.string.pl_zoom_element, "sename:1", 0, 1, 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(57, R.string.an_scene_element_position, 102, 0,
                "scene_element_position", 1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                R.string.pl_orientation, "", 0, 0, 0,
                R.string.pl_x_coord, "", 0, 1, 0,
                R.string.pl_y_coord, "", 0, 1, 0,
                R.string.pl_anim_duration_ms, "0:5000:400", 0, 0),
                new ActionSpec(58, R.string.an_scene_element_size, 102, 0, "scene_element_size", 1,
                R.string.pl_scene_name, "sname:1", 0, 1, 1,
                R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                R.string.pl_orientation, "", 0, 0, 0,
                R.string.pl_width, "", 0, 1, 0,
                R.string.pl_height, "", 0, 1, 0,
                R.string.pl_anim_duration_ms, "0:4000:400", 0, 0),
                new ActionSpec(67, R.string.an_scene_element_depth, 102, 0, "scene_element_depth",
                1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                R.string.ml_scene_set_depth, "1:200:1", 0, 1),
                new ActionSpec(53, R.string.an_scene_element_web_control, 102, 4,
                "scene_element_web_control", 1, R.string.pl_scene_name, "sname:1", 0, 1,
                1, R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                R.string.pl_mode, "", 0, 1, 1,
                R.string.pl_value, "", 0, 1),
                new ActionSpec(612, R.string.an_scene_element_video_control, 102, 4,
                "scene_element_video_control", 1, R.string.pl_scene_name, "sname:1", 0, 1,
                1, R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                R.string.pl_mode, "", 0, 1, 1,
                R.string.pl_value, "", 0, 1),
                new ActionSpec(64, R.string.an_scene_element_map_control, 102, 4,
                "scene_element_map_control", 1, R.string.pl_scene_name, "sname:1", 0, 1,
                1, R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                R.string.pl_mode, "", 0, 1, 1,
                R.string.pl_value, "latlong:1", 0, 0),
                new ActionSpec(66, R.string.an_scene_element_image, 102, 0, "scene_element_image",
                1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                R.string.pl_zoom_element, "sename:1", 0, 1, 4,
                R.string.pl_image, "", 0, 1),
                new ActionSpec(54, R.string.an_scene_element_text_colour, 102, 0,
                "scene_element_text_colour", 1, R.string.pl_scene_name, "sname:1", 0, 1,
                1, R.string.pl_zoom_element, "sename:1", 0, 1, 1,
                R.string.pl_colour, "col:1", 0, 1),
                new ActionSpec(71, R.string.an_scene_element_text_size, 102, 0,
                "scene_element_text_size", 1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                R.string.pl_text_size, "6:160:16", 0, 1),
                new ActionSpec(51, R.string.an_scene_element_text, 102, 0, "scene_element_text", 1,
                R.string.pl_scene_name, "sname:1", 0, 1, 1,
                R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                R.string.pl_position, "", 0, 1, 1,
                R.string.pl_text, "t:3:?", 0, 1, 1,
                R.string.pl_selection, "t:1:?", 0, 1),
                new ActionSpec(50, R.string.an_scene_element_value, 102, 0, "scene_element_value",
                1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                R.string.pl_value, "", 0, 1),
                new ActionSpec(55, R.string.an_scene_element_background_colour, 102, 0,
                "scene_element_background_colour", 1, R.string.pl_scene_name, "sname:1",
                0, 1, 1, R.string.pl_zoom_element, "sename:1", 0, 1, 1,
                R.string.pl_colour, "col:1", 0, 1, 1,
                R.string.pl_end_colour, "col:1", 0, 1),
                new ActionSpec(56, R.string.an_scene_element_border, 102, 0,
                "scene_element_border", 1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                R.string.pl_width, "0:100:1", 0, 1, 1,
                R.string.pl_colour, "col:1", 0, 1),
                new ActionSpec(65, R.string.an_scene_element_visibility, 102, 0,
                "scene_element_visibility", 1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                R.string.pl_element_match, "sename:1", 0, 1, 3,
                R.string.pl_set, "", 0, 1, 0,
                R.string.pl_anim_duration_ms, "0:5000:400", 0, 0, 3,
                R.string.pl_continue_task_immediately, "", 0, 0),
                new ActionSpec(300, R.string.an_anchor, 105, 8, "anchor"),
                new ActionSpec(544, R.string.an_timer_widget_control, 110, 0,
                "timer_widget_control", 1, R.string.pl_name, "at:1", 0, 1, 0,
                R.string.pl_type, "", 0, 1),
                new ActionSpec(153, R.string.an_import_data, 110, 4, "import_data", 0,
                R.string.pl_type, "", 0, 1, 0,
                R.string.pl_source, "", 0, 1, 1,
                R.string.pl_variable, "uvar:1", 0, 1),
                new ActionSpec(546, R.string.an_timer_widget_set, 110, 0, "timer_widget_set", 1,
                R.string.pl_name, "at:1", 0, 1, 0,
                R.string.pl_seconds, "0:59", 0, 1, 0,
                R.string.pl_minutes, "0:59", 0, 1, 0,
                R.string.pl_hours, "0:23", 0, 1, 0,
                R.string.pl_days, "0:60", 0, 1),
                new ActionSpec(347, R.string.an_test_tasker, 110, 0, "test_tasker", 0,
                R.string.pl_type, "", 0, 1, 1,
                R.string.pl_data, "", 0, 1, 1,
                R.string.pl_store_result_in, "uvar:1", 0, 1),
                new ActionSpec(140, R.string.an_change_icon_set, 110, 0, "change_icon_set", 1,
                R.string.pl_old, "i:1:?", 0, 1, 1,
                R.string.pl_new, "i:1", 0, 1),
                new ActionSpec(135, R.string.an_goto, 105, 0, "goto", 0,
                R.string.pl_type, "", 0, 1, 0,
                R.string.pl_number, "1:60", 0, 1, 1,
                R.string.pl_label, "w:1", 0, 1),
                new ActionSpec(37, R.string.an_if, 105, 0, "if"),
                new ActionSpec(43, R.string.an_else, 105, 0, "else"),
                new ActionSpec(38, R.string.an_endif, 105, 8, "if"),
                new ActionSpec(39, R.string.an_for, 105, 0, "for", 1,
                R.string.pl_variable, "uvar:1", 0, 1, 1,
                R.string.pl_items, "t:1", 0, 1),
                new ActionSpec(40, R.string.an_endfor, 105, 8, "for"),
                new ActionSpec(126, R.string.an_return, 105, 0, "return", 1,
                R.string.pl_value, "t:1", 0, 1, 3,
                R.string.pl_stop, "true", 0, 1),
                new ActionSpec(131, R.string.an_javascript, 35, 4, "javascript", 1,
                R.string.pl_path, "f:1", 0, 1, 1,
                R.string.pl_libraries, "jsl:3:?", 0, 0, 3,
                R.string.pl_auto_exit, "true", 0, 0, 0,
                R.string.pl_timeout_seconds, "1:50:45", 0, 0),
                new ActionSpec(129, R.string.an_javascriptlet, 35, 4, "javascriptlet", 1,
                R.string.pl_code, "js:999", 0, 1, 1,
                R.string.pl_libraries, "jsl:3:?", 0, 0, 3,
                R.string.pl_auto_exit, "true", 0, 0, 0,
                R.string.pl_timeout_seconds, "1:50:45", 0, 0),
                new ActionSpec(130, R.string.an_run_task, 105, 0, "run_task", 1,
                R.string.pl_name, "m:1", 0, 1, 0,
                R.string.pl_priority, "0:50", 0, 0, 1,
                R.string.pl_par_one, "t:1:?", 0, 1, 1,
                R.string.pl_par_two, "t:1:?", 0, 1, 1,
                R.string.pl_return_value_variable, "uvar:1:?", 0, 0, 3,
                R.string.pl_stop, "", 0, 0),
                new ActionSpec(159, R.string.an_toggle_profile, 110, 0, "toggle_profile", 1,
                R.string.pl_name, "prof:1", 0, 1, 0,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(134, R.string.an_query_action, 110, 4, "run_action", 1,
                R.string.pl_action, "act:2:?", 0, 1),
                new ActionSpec(152, R.string.an_change_widget_icon, 110, 0, "change_widget_icon",
                1, R.string.pl_name, "a:1", 0, 1, 4,
                R.string.pl_icon, "", 0, 0),
                new ActionSpec(155, R.string.an_change_widget_text, 110, 0, "change_widget_text",
                1, R.string.pl_name, "a:1", 0, 1, 1,
                R.string.pl_label, "t:1:?", 0, 1),
                new ActionSpec(139, R.string.an_disable_tasker, 110, 0, "disable_tasker"),
                new ActionSpec(138, R.string.an_set_tasker_icon, 110, 0, "set_tasker_icon", 4,
                R.string.pl_icon, "", 0, 0),
                new ActionSpec(133, R.string.an_set_tasker_pref, 110, 4, "set_tasker_pref", 0,
                R.string.pl_set, "", 0, 1, 0,
                R.string.pl_value, "", 0, 1, 3,
                R.string.pl_value, "", 0, 1),
                new ActionSpec(137, R.string.an_stop, 105, 0, "stop", 3,
                R.string.pl_with_error, "", 0, 0, 1,
                R.string.pl_task, "m:1:?", 0, 1),
                new ActionSpec(30, R.string.an_wait, 105, 0, "wait", 0,
                R.string.pl_ms, "0:999", 0, 1, 0,
                R.string.pl_seconds, "0:59", 0, 1, 0,
                R.string.pl_minutes, "0:59", 0, 1, 0,
                R.string.pl_hours, "0:23", 0, 1, 0,
                R.string.pl_days, "0:60", 0, 1),
                new ActionSpec(35, R.string.an_wait_until, 105, 0, "wait_until", 0,
                R.string.pl_ms, "0:999", 0, 1, 0,
                R.string.pl_seconds, "0:59", 0, 1, 0,
                R.string.pl_minutes, "0:59", 0, 1, 0,
                R.string.pl_hours, "0:23", 0, 1, 0,
                R.string.pl_days, "0:60", 0, 1),
                new ActionSpec(345, R.string.an_test_variable, 120, 4, "test_variable", 0,
                R.string.pl_type, "", 0, 1, 1,
                R.string.pl_data, "", 0, 1, 1,
                R.string.pl_store_result_in, "uvar:1", 0, 1),
                new ActionSpec(355, R.string.an_array_push, 120, 0, "array_push", 1,
                R.string.pl_variable_array, "uvar:1", 0, 1, 0,
                R.string.pl_position, "1:999999", 0, 1, 1,
                R.string.pl_value, "t:1", 0, 1, 3,
                R.string.pl_fill_spaces, "", 0, 0),
                new ActionSpec(356, R.string.an_array_pop, 120, 0, "array_pop", 1,
                R.string.pl_variable_array, "uvar:1", 0, 1, 0,
                R.string.pl_position, "1:999999", 0, 1, 1,
                R.string.pl_to_var, "t:1:?", 0, 1),
                new ActionSpec(354, R.string.an_array_set, 120, 0, "array_set", 1,
                R.string.pl_variable_array, "uvar:1", 0, 1, 1,
                R.string.pl_values, "t:2", 0, 1, 1,
                R.string.pl_splitter, "t:3:?", 0, 0),
                new ActionSpec(369, R.string.an_array_process, 120, 0, "array_process", 1,
                R.string.pl_variable_array, "uvar:1", 0, 1, 0,
                R.string.pl_type, "", 0, 1),
                new ActionSpec(357, R.string.an_array_clear, 120, 0, "array_clear", 1,
                R.string.pl_variable_array, "uvar:1", 0, 1),
                new ActionSpec(549, R.string.an_clear_variable, 120, 0, "clear_variable", 1,
                R.string.pl_name, "uvar:1:?", 0, 1, 3,
                R.string.pl_do_pattern_matching, "", 0, 0, 3,
                R.string.pl_local_variables_only, "", 0, 0, 3,
                R.string.pl_clear_all_variables, "", 0, 0),
                new ActionSpec(596, R.string.an_convert_variable, 120, 0, "convert_variable", 1,
                R.string.pl_name, "uvar:1", 0, 1, 0,
                R.string.pl_function, "", 0, 1, 1,
                R.string.pl_store_result_in, "uvar:1:?", 0, 0, 0,
                R.string.pl_mode, "", 0, 0),
                new ActionSpec(890, R.string.an_dec_variable, 120, 0, "dec_variable", 1,
                R.string.pl_name, "uvar:1", 0, 1, 0,
                R.string.pl_value, "1:60", 0, 1, 0,
                R.string.pl_wrap_around, "", 0, 0),
                new ActionSpec(888, R.string.an_inc_variable, 120, 0, "inc_variable", 1,
                R.string.pl_name, "uvar:1", 0, 1, 0,
                R.string.pl_value, "1:60", 0, 1, 0,
                R.string.pl_wrap_around, "", 0, 0),
                new ActionSpec(592, R.string.an_join_variable, 120, 0, "join_variable", 1,
                R.string.pl_name, "uvar:1", 0, 1, 1,
                R.string.pl_joiner, "t:1", 0, 1, 3,
                R.string.pl_delete_parts, "", 0, 0),
                new ActionSpec(597, R.string.an_section_variable, 120, 0, "section_variable", 1,
                R.string.pl_name, "uvar:1", 0, 1, 0,
                R.string.pl_from, "1:100:1", 0, 1, 0,
                R.string.pl_length, "1:100:1", 0, 1, 3,
                R.string.pl_adapt_to_fit, "", 0, 0, 1,
                R.string.pl_store_result_in, "uvar:1:?", 0, 0),
                new ActionSpec(595, R.string.an_query_variable, 120, 0, "query_variable", 1,
                R.string.pl_title, "t:3:?", 0, 0, 1,
                R.string.pl_variable, "uvar:1", 0, 1, 0,
                R.string.pl_input_type, "", 0, 0, 1,
                R.string.pl_default, "t:1:?", 0, 0, 1,
                R.string.pl_background_image, "b:2:?", 0, 0, 1,
                R.string.pl_layout, "sname", 0, 0, 0,
                R.string.pl_timeout_seconds, "1:600:40", 0, 0, 3,
                R.string.pl_show_over_keyguard, "true", 0, 0),
                new ActionSpec(598, R.string.an_search_replace_variable, 120, 0,
                "search_replace_variable", 1, R.string.pl_variable, "uvar:1", 0, 1, 1,
                R.string.an_search, "t:1", 0, 1, 3,
                R.string.pl_ignore_case, "", 0, 0, 3,
                R.string.pl_multiline, "", 0, 0, 3,
                R.string.pl_one_match_only, "", 0, 0, 1,
                R.string.pl_store_matches_in, "uvar:1:?", 0, 0, 3,
                R.string.pl_replace_matches, "", 0, 0, 1,
                R.string.pl_replace_with, "t:1:?", 0, 1),
                new ActionSpec(547, R.string.an_set_variable, 120, 0, "set_variable", 1,
                R.string.pl_name, "uvar:1", 0, 1, 1,
                R.string.pl_to, "t:3", 0, 1, 3,
                R.string.pl_recurse_variable_replacements, "", 0, 0, 3,
                R.string.pl_do_maths, "", 0, 0, 3,
                R.string.pl_append, "", 0, 0, 0,
                R.string.pl_max_rounding_digits, "1:10:3", 0, 0),
                new ActionSpec(590, R.string.an_split_variable, 120, 0, "split_variable", 1,
                R.string.pl_name, "uvar:1", 0, 1, 1,
                R.string.pl_splitter, "t:3:?", 0, 1, 3,
                R.string.pl_delete_base, "", 0, 0),
                new ActionSpec(545, R.string.an_set_variable_random, 120, 0, "set_variable_random",
                1, R.string.pl_name, "uvar:1", 0, 1, 0,
                R.string.pl_min, "", 0, 1, 0,
                R.string.pl_max, "", 0, 1),
                new ActionSpec(558, R.string.an_android_notifier, 130, 0, "android_notifier", 1,
                R.string.pl_title, "t:1", 0, 1, 1,
                R.string.pl_message, "t:4", 0, 0),
                new ActionSpec(371, R.string.an_astrid, 130, 0, "astrid", 0,
                R.string.pl_cmd, "", 0, 1),
                new ActionSpec(555, R.string.an_beyondpod, 130, 0, "beyondpod", 0,
                R.string.pl_cmd, "", 0, 1),
                new ActionSpec(568, R.string.an_dailyroads, 130, 0, "dailyroads", 0,
                R.string.pl_cmd, "", 0, 1),
                new ActionSpec(599, R.string.an_duetoday, 130, 0, "duetoday", 0,
                R.string.pl_cmd, "", 0, 1),
                new ActionSpec(911, R.string.an_gentlealarm, 130, 0, "gentlealarm", 1,
                R.string.pl_name, "w:1:?", 0, 1, 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(456, R.string.an_jd_data, 130, 0, "jd_data", 0,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(395, R.string.an_jd_status, 130, 0, "jd_status", 3,
                R.string.pl_set, "", 0, 1),
                new ActionSpec(556, R.string.an_newsrob, 130, 0, "newsrob", 0,
                R.string.pl_cmd, "", 0, 1),
                new ActionSpec(643, R.string.an_officetalk, 130, 0, null, 0,
                R.string.pl_cmd, "", 0, 1, 0,
                R.string.pl_status, "", 0, 1),
                new ActionSpec(442, R.string.an_sleepbot, 130, 0, "sleepbot", 0,
                R.string.pl_punch, "", 0, 1, 1,
                R.string.pl_note, "t:4:?", 0, 0),
                new ActionSpec(553, R.string.an_smsbackup, 130, 0, "smsbackup"),
                new ActionSpec(444, R.string.an_teslaled, 130, 0, "teslaled", 0,
                R.string.pl_set, "", 0, 1, 0,
                R.string.pl_strobe_hertz, "0:100:0", 0, 0),
                new ActionSpec(458, R.string.an_widgetlocker, 130, 0, "widgetlocker", 0,
                R.string.pl_cmd, "", 0, 1),
                new ActionSpec(794, R.string.an_zoom_element_position, 125, 0,
                "zoom_element_position", 1, R.string.pl_zoom_element, "zelem:1", 0, 1, 0,
                R.string.pl_orientation, "", 0, 0, 0,
                R.string.pl_x_coord, "", 0, 1, 0,
                R.string.pl_y_coord, "", 0, 1),
                new ActionSpec(795, R.string.an_zoom_element_size, 125, 0, "zoom_element_size", 1,
                R.string.pl_zoom_element, "zelem:1", 0, 1, 0,
                R.string.pl_orientation, "", 0, 0, 0,
                R.string.pl_width, "", 0, 1, 0,
                R.string.pl_height, "", 0, 1),
                new ActionSpec(793, R.string.an_zoom_element_state, 125, 0, "zoom_element_state",
                1, R.string.pl_zoom_element, "zelem:1", 0, 1, 0,
                R.string.pl_zoom_element_state, "1:20", 0, 1),
                new ActionSpec(761, R.string.an_zoom_element_image, 125, 0, "zoom_element_image",
                1, R.string.pl_zoom_element, "zelem:1", 0, 1, 1,
                R.string.pl_uri, "iuri:3:?", 0, 1),
                new ActionSpec(760, R.string.an_zoom_element_alpha, 125, 0, "zoom_element_alpha",
                1, R.string.pl_zoom_element, "zelem:1", 0, 1, 0,
                R.string.pl_set, "0:255:255", 0, 1),
                new ActionSpec(740, R.string.an_zoom_element_text, 125, 0, "zoom_element_text", 1,
                R.string.pl_zoom_element, "zelem:1", 0, 1, 1,
                R.string.pl_text, "w:3", 0, 1),
                new ActionSpec(741, R.string.an_zoom_element_text_size, 125, 0,
                "zoom_element_text_size", 1, R.string.pl_zoom_element, "zelem:1", 0, 1, 0,
                R.string.pl_text_size, "6:160:20", 0, 1),
                new ActionSpec(742, R.string.an_zoom_element_text_colour, 125, 0,
                "zoom_element_text_colour", 1, R.string.pl_zoom_element, "zelem:1", 0, 1,
                1, R.string.pl_colour, "col:1", 0, 1),
                new ActionSpec(762, R.string.an_zoom_element_colour, 125, 0, "zoom_element_colour",
                1, R.string.pl_zoom_element, "zelem:1", 0, 1, 1,
                R.string.pl_colour, "col:1", 0, 1, 1,
                R.string.pl_end_colour, "col:1", 0, 1),
                new ActionSpec(721, R.string.an_zoom_element_visibility, 125, 0,
                "zoom_element_visibility", 1, R.string.pl_zoom_element, "zelem:1", 0, 1,
                3, R.string.pl_set, "", 0, 1)};
        ArrayList<ActionSpec> actionSpecs = new ArrayList<>();
        // Accessibility entries go in first, so they occupy the lowest indices of the result. Any
        // caller that scans the array from the start and stops at the first match meets these
        // before registry and built-in entries. addAll throws NullPointerException if actionSpecs
        // is null. The elements are added as references, not copies.
        actionSpecs.addAll(AccessibilityActions.actionSpecs);
        // Registry specs come second. Because the static block's codeToIndex keeps the last
        // position of a repeated code, a built-in entry appended after them wins lookups by code.
        actionSpecs.addAll(ActionRegistry.getAllActions().getActionSpecs());
        // Built-in entries come last, in table order, so they take the highest positions.
        actionSpecs.addAll(Arrays.asList(builtInSpecs));
        // The target array is sized exactly, so toArray fills it and returns it.
        return (ActionSpec[]) actionSpecs.toArray(new ActionSpec[actionSpecs.size()]);
    }

	/**
	 * Returns the map itself, not a copy, so a caller that changes it changes what
	 * refreshUnavailable probes.
	 */
	public static final Map<Integer, String> getLabels() {
		return labels;
	}

	/**
	 * 0 gives Global, 1 gives Secure, and any other value, negative ones included, gives System.
	 */
	public static SettingScope getSettingsScope(int index) {
		return (index == 0) ? SettingScope.Global : (index == 1) ? SettingScope.Secure : SettingScope.System;
	}

	/**
	 * Only 1 gives Biometric; 0 and every other value give Credentials.
	 */
	public static AuthType getAuthType(int index) {
		return (index == 0) ? AuthType.Credentials : (index == 1) ? AuthType.Biometric : AuthType.Credentials;
	}

	/**
	 * The five strings in flags, resolved against res; getChoices returns them for argument 0 of
	 * code 165.
	 */
	public static String[] getLocalizedNames(Resources res) {
		return ResourceUtils.getStrings(res, flags);
	}

	/**
	 * DataSource.init runs first. The loop resolves one name per actionDefs position, so
	 * fallbackCategories stays index-parallel to actionDefs and to the positions codeToIndex
	 * holds.
	 */
	public static void initLabels(Context cx) {
		DataSource.init(cx);
		fallbackCategories = new String[actionDefs.length];
		for (int i = 0; i < actionDefs.length; i++) {
			fallbackCategories[i] = ResourceUtils.getString(cx, actionDefs[i].getNameResId(), new Object[0]);
		}
		// On Marshmallow and later, codes 312 and 310 get other names. Both codes must be present
		// in actionDefs here, because findSpecIndex returns -1 for a missing code and indexing the
		// array with -1 throws ArrayIndexOutOfBoundsException.
		if (Storage.isMarshmallowOrLater()) {
			int i = findSpecIndex(312);
			fallbackCategories[i] = ResourceUtils.getString(cx, R.string.an_do_not_disturb, new Object[0]);
			int j = findSpecIndex(310);
			fallbackCategories[j] = ResourceUtils.getString(cx, R.string.an_vibrate_mode, new Object[0]);
		}
	}

	/**
	 * True only for codes some spec in actionDefs carries. A code of 1000 or more is true only if
	 * such a spec exists, although getSpecByCode never looks those codes up there.
	 */
	public static boolean isKnownCode(int code) {
		return codeToIndex.containsKey(code);
	}

	/**
	 * Null for an unknown code below 1000; for 1000 and above it is the category of the shared
	 * default spec.
	 */
	public static Integer getSpecCode(int code) {
		ActionSpec item = getSpecByCode(code);
		if (item == null) return null;
		return item.getCategory();
	}

	/**
	 * -1 when the code has no stream entry, e.g. 307 gives 3 and 150 gives -1.
	 */
	public static int getDefaultValue(int code) {
		return defaultValues.containsKey(code) ? defaultValues.get(code) : -1;
	}

	/**
	 * canRepeat, canToggle and canStop call straight through, so for an unknown code below 1000
	 * getSpecByCode returns null and the call throws NullPointerException. The same holds for
	 * every accessor below that dereferences getSpecByCode's result.
	 */
	public static boolean canRepeat(int code) {
		return getSpecByCode(code).canRepeat();
	}

	public static boolean canToggle(int code) {
		return getSpecByCode(code).canToggle();
	}

	public static boolean canStop(int code) {
		return getSpecByCode(code).canStop();
	}

	/**
	 * Turns a comma-separated list of numbers into an array of the same length, or null when any
	 * part fails the rules below.
	 */
	public static long[] parseCodes(String cond) {
		// Spaces are removed before the split, so " 5, 7" becomes [5, 7].
		String[] args = cond.replace(" ", "").split(",");
		long[] codes = new long[args.length];
		try {
			for (int i = 0; i < args.length; i++) {
				// new Integer throws NumberFormatException for an empty or non-numeric part, and
				// the catch turns that into null. An empty cond splits into one empty part, so it
				// also returns null.
				codes[i] = new Integer(args[i]);
				// Zero or a negative value is accepted only in the first position: "0,5" gives [0,
				// 5] while "5,0" gives null.
				if (codes[i] <= 0) {
					if (i > 0) {
						return null;
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return codes;
	}

	/**
	 * -1 for an unknown code. The null check covers calls made while the static block is still
	 * running, before codeToIndex is assigned.
	 */
	private static int findSpecIndex(int code) {
		if (codeToIndex == null) return -1;
		if (!(codeToIndex.containsKey(code))) return -1;
		return codeToIndex.get(code);
	}

	// Codes of 1000 and above are not built-in actions and share one default spec.
	public static ActionSpec getSpecByCode(int code) {
		// Negative codes also take this branch and are logged as unknown unless some spec carries
		// them.
		if (code < 1000) {
			int i = findSpecIndex(code);
			if (i < 0) {
				Log.debug("ActionSpecs", "getActionSpecByCode: unknown code: " + code);
				return null;
			}
			return actionDefs[i];
		} else {
			return defaultItem;
		}
	}

	/**
	 * The option name string of the argument, from which the OptionHelper methods below derive
	 * setting, label, limit, offset and default.
	 */
	public static String getOptionName(int code, int optIndex) {
		return getSpecByCode(code).getOptionName(optIndex);
	}

	public static int getOptionValue(int code, int optIndex) {
		return getSpecByCode(code).getOptionValue(optIndex);
	}

	/**
	 * Each of these option accessors first resolves the option name and then asks OptionHelper;
	 * for an unknown code below 1000 they throw NullPointerException.
	 */
	public static int getOptionSetting(int code, int optIndex) {
		return OptionHelper.getSetting(getOptionName(code, optIndex));
	}

	public static boolean isOptionSet(int code, int optIndex) {
		return OptionHelper.isSet(getOptionName(code, optIndex));
	}

	public static boolean isOptionChecked(int code, int optIndex) {
		return OptionHelper.isSet(getOptionName(code, optIndex));
	}

	public static String getOptionLabel(int code, int optIndex) {
		return OptionHelper.getLabel(getOptionName(code, optIndex));
	}

	public static int getOptionLimit(int code, int optIndex) {
		return OptionHelper.getLimit(getOptionName(code, optIndex));
	}

	public static int getOptionOffset(int code, int optIndex) {
		return OptionHelper.getOffset(getOptionName(code, optIndex));
	}

	public static boolean isOptionAllowed(int code, int optIndex) {
		return OptionHelper.isAllowed(getOptionName(code, optIndex));
	}

	public static int getOptionDefault(int code, int optIndex) {
		return OptionHelper.getDefault(getOptionName(code, optIndex));
	}

	/**
	 * Null for a code absent from displayNames.
	 */
	public static String getDisplayName(int code) {
		return displayNames.get(code);
	}

	/**
	 * getSpecCode returns an Integer; comparing it with 140 unboxes it, so an unknown code below
	 * 1000 throws NullPointerException here.
	 */
	public static boolean isSpecialCode(int code) {
		return getSpecCode(code) == 140;
	}

	/**
	 * writeActions treats this value as the number of arguments to write for the action.
	 */
	public static int getSpecPriority(int code) {
		return getSpecByCode(code).getPriority();
	}

	/**
	 * writeActions and needsInputFlag read this value as the argument's type, where 0 is the type
	 * that may carry choices.
	 */
	public static int getSpecOptionValue(int code, int optionIndex) {
		return getSpecByCode(code).getOptionData(optionIndex);
	}

	/**
	 * Resolves the label resource of the argument at optionIndex, the name writeActions writes for
	 * it.
	 */
	public static String getOptionText(Resources res, int code, int optionIndex) {
		return ResourceUtils.getString(res, getSpecByCode(code).getOptionLabelRes(optionIndex), new Object[0]);
	}

	/**
	 * Positions follow categoryCodes, the list sortGroups hands to CategoryIndex.build.
	 */
	public static int getOrderedCode(int index) {
		return categoryCodes.get(index);
	}

	/**
	 * -1 for a category code not in the list.
	 */
	public static int indexOfCode(int code) {
		return categoryCodes.indexOf(code);
	}
	/**
	 * categoryType 0 selects the primary list, 1 the secondary list and anything else the full
	 * list. Category 100 ignores categoryType and reads from DataSource instead.
	 */
	public static int getChildCode(int groupIndex, int childIndex, int categoryType) {
		int categoryCode = categoryCodes.get(groupIndex);
		if (categoryCode == 100) {
			return DataSource.getCodeAt(DataSource.DataCategory.Action, childIndex);
		}
		if (categoryType == 0) {
			return childrenFirst.get(categoryCode).get(childIndex);
		} else if (categoryType == 1) {
			return childrenSecond.get(categoryCode).get(childIndex);
		} else {
			return childrenByCategory.get(categoryCode).get(childIndex);
		}
	}

	/**
	 * For category 100 the count depends on the type: 0 gives no children, while any other type
	 * gives the DataSource action count, which matches what getChildCode reads for that group.
	 */
	public static int getChildCount(int groupIndex, int categoryType) {
		int categoryCode = categoryCodes.get(groupIndex);
		if (categoryType == 0) {
			if (categoryCode == 100) return 0;
			return childrenFirst.get(categoryCode).size();
		} else {
			if (categoryCode == 100) return DataSource.getCount(DataSource.DataCategory.Action);
			if (categoryType == 1) {
				return childrenSecond.get(categoryCode).size();
			} else {
				return childrenByCategory.get(categoryCode).size();
			}
		}
	}

	public static boolean isSpecHidden(int code) {
		return getSpecByCode(code).isHidden();
	}

	public static String getSpecTitle(int code) {
		return getSpecByCode(code).getTitle();
	}

	/**
	 * Matches the localized names from initLabels first and returns the code of the spec at that
	 * position; otherwise asks DataSource. A null or unmatched name gives -1.
	 */
	public static int getCodeByName(String actionName) {
		if (actionName != null) {
			int i = Storage.indexOf(actionName, fallbackCategories);
			if (i != -1) {
				return actionDefs[i].getCode();
			} else if (DataSource.contains(DataSource.DataCategory.Action, actionName)) {
				return DataSource.getCode(DataSource.DataCategory.Action, actionName);
			}
		}
		return -1;
	}

	/**
	 * Codes of 1000 and above are named by DataSource; codes below are looked up in
	 * fallbackCategories, so initLabels must have run, and an unknown code gives "[UNKNOWN]".
	 */
	public static String getLabel(int code) {
		if (code < 1000) {
			int i = findSpecIndex(code);
			if (i == -1) {
				return "[UNKNOWN]";
			} else {
				String label = fallbackCategories[i];
				// For example a category 140 code such as 594 comes back as "[REMOVED] " followed
				// by its localized name.
				return (isSpecialCode(code) ? "[REMOVED] " + label : label);
			}
		} else {
			return DataSource.getName(DataSource.DataCategory.Action, code);
		}
	}

	/**
	 * Looks up the name resource of a category code, not an action code; writeActions passes the
	 * category getSpecCode found.
	 */
	public static String getStringResource(Resources res, int code) {
		return ResourceUtils.getString(res, categoryLabels.get(code), new Object[0]);
	}

	/**
	 * -1 for a category code with no icon attribute.
	 */
	public static int getAltValue(int code) {
		return altCodes.containsKey(code) ? altCodes.get(code) : -1;
	}

	/**
	 * Position of the last category, or -1 when categoryCodes is empty.
	 */
	public static int getLastIndex() {
		return categoryCodes.size() - 1;
	}

	/**
	 * The first matching case returns true. Code 171 options 0 and 1 pass without more checks, and
	 * hasParamValue passes each screen action's scene argument, e.g. code 551 option 2. The last
	 * case asks OptionHelper for the option's limit and passes it when at most 1000; that call
	 * throws NullPointerException for an unknown code below 1000.
	 */
	public static boolean isValidOption(int code, int optionIndex) {
		return (code == 172 && optionIndex == 1) ||
				(code == 171 && (optionIndex == 0 || optionIndex == 1)) ||
				isCustomAction(code) && optionIndex == 3 ||
				code == 65 && optionIndex == 3 ||
				code == 543 && optionIndex == 0 ||
				hasParamValue(code, optionIndex) ||
				code == 58 && optionIndex == 5 ||
				code == 57 && optionIndex == 5 ||
				getOptionLimit(code, optionIndex) <= 1000;
	}

    // Labels to choose from for argument 'index' of the action with code 'caseId', or null when there are none.
    public static String[] getChoices(Resources resources, int caseId, int index, Action action) {
        // Each branch below either returns a label array at once, sets choices, or sets arrid to a
        // string array resource. Leaving both unset lets the registry fallback try; a branch that
        // returns directly, even with null, skips that fallback.
        int arrid;
        String[] choices = null;
        arrid = -1;
        {
            boolean flag, flag1, flag2;
            {
                // Code 165 argument 0 lists the five labels in flags.
                if (caseId == 165 && index == 0) {
                    return getLocalizedNames(resources);
                } else if (caseId == 162 && index == 2) {
                    return QstTasks.getArg2Labels(resources);
                } else if (caseId == 162 && index == 0) {
                    return QstTasks.getArg0Labels(resources);
                } else if (caseId == 147 && index == 0) {
                    // The fully qualified name is needed because android.provider.Settings is
                    // imported under the same simple name; the two branches of code 133 below use
                    // it the same way.
                    return selvevio.yamus.autoplay.clone.Settings.getTabTitles(resources);
                } else if (caseId == 69 && index == 1) {
                    return ResourceUtils.getStrings(resources, SceneElement.getLabelIds(resources));
                } else if (caseId == 109 && index == 0) {
                    return WallpaperUtil.getLabels(resources);
                } else if (caseId == 566 && index == 4) {
                    return ResourceUtils.getStrings(
                            resources,
                            new int[]{
                                    R.string.word_default, R.string.word_off, R.string.word_on
                            }
                    );
                } else if (caseId == 175 && index == 0) {
                    // Code 175 argument 0 uses the three labels in batterySaverLabels.
                    return ResourceUtils.getStrings(resources, batterySaverLabels);
                } else if (caseId == 412 && index == 4) {
                    arrid = R.array.file_sort_choices;
                } else if (caseId == 667 && index == 0) {
                    return ResourceUtils.getStrings(resources, displayChoices);
                } else if (caseId == 665 && index == 0) {
                    return ObjectRefs.getLabels(resources);
                } else if (caseId == 156) {
                    if (index == 0) {
                        arrid = R.array.midi_formats;
                    } else if (index == 1) {
                        arrid = R.array.midi_localities;
                    }
                } else if (caseId == 369 && index == 1) {
                    // Argument 1 of code 369 is labelled by the fourteen textOpLabels strings.
                    return ResourceUtils.getStrings(resources, textOpLabels);
                } else if (caseId == 544 && index == 1) {
                    return TaskTimer.getLabels(resources);
                } else if (caseId == 153) {
                    // Code 153 argument 0 offers two labels and argument 1 one; higher indices
                    // fall through to the registry fallback.
                    if (index == 0) {
                        return ResourceUtils.getStrings(resources, new int[]{
                                R.string.word_task, R.string.pl_configuration
                        });
                    } else if (index == 1) {
                        return ResourceUtils.getStrings(resources, new int[]{
                                R.string.word_variable
                        });
                    }
                } else if (caseId == 815 && index == 0) {
                    return SmsAppsHelper.getLabels(resources);
                } else if (caseId == 173 && index == 0) {
                    return MyVpnService.getLabels(resources);
                } else if (caseId == 185 && index == 0) {
                    return ResourceUtils.getStrings(resources, new int[]{
                            R.string.ml_black_and_white, R.string.ml_enhance_blue, R.string.ml_enhance_green, R.string.ml_enhance_red, R.string.ml_greyscale, R.string.ml_set_alpha
                    });
                } else if (caseId == 51 && index == 2) {
                    return TextElement.getChoiceLabels(resources);
                } else if (caseId == 455) {
                    if (index == 3) {
                        return audioFormatLabels;
                    } else if (index == 4) {
                        return MEDIA_FORMATS;
                    } else if (index == 1) {
                        arrid = R.array.audio_record_sources;
                    }
                } else if (caseId == 190) {
                    if (index == 0) {
                        return ResourceUtils.getStrings(resources, new int[]{
                                R.string.ml_horizontal, R.string.ml_vertical
                        });
                    }
                } else if (caseId == 191) {
                    if (index == 0) {
                        return ResourceUtils.getStrings(resources, new int[]{
                                R.string.word_left, R.string.word_right
                        });
                    } else if (index == 1) {
                        // Argument 1 of code 191 uses the degree strings themselves as labels.
                        return ROTATION_DEGREES;
                    }
                } else if (caseId == 910 && index == 0) {
                    return ResourceUtils.getStrings(
                            resources,
                            new int[]{
                                    R.string.ml_submenu_view, R.string.ml_clear_missed_calls, R.string.ml_clear_incoming_calls, R.string.ml_clear_outgoing_calls, R.string.ml_clear_all, R.string.ml_mark_all_acknowledged, R.string.ml_mark_all_read
                            }
                    );
                } else if (caseId == 101) {
                    // Code 101: argument 0 picks the camera, 2 the naming mode, and 6 to 9 the
                    // scene mode, white balance, flash mode and focus mode, each from a label
                    // array as long as its keyword array above. Other indices fall through to the
                    // registry fallback.
                    if (index == 0) {
                        arrid = R.array.camera_facings;
                    } else if (index == 2) {
                        return ResourceUtils.getStrings(
                                resources,
                                new int[]{
                                        R.string.word_none, R.string.ml_series, R.string.ml_chronological
                                }
                        );
                    } else if (index == 6) {
                        return ResourceUtils.getStrings(resources, heights);
                    } else if (index == 8) {
                        return ResourceUtils.getStrings(resources, choiceIds);
                    } else if (index == 9) {
                        return ResourceUtils.getStrings(resources, focusModeLabels);
                    } else if (index == 7) {
                        return ResourceUtils.getStrings(resources, sequenceChoices);
                    }
                } else if (caseId == 552 && index == 1) {
                    return ResourceUtils.getStrings(resources, new int[]{
                            R.string.pl_icon, R.string.pl_text, R.string.ml_icon_and_text
                    });
                } else if (caseId == 133 && index == 1) {
                    // The labels for argument 1 depend on the value already chosen for argument 0.
                    // With a null action, as writeActions passes, the value is 0, which matches no
                    // case and returns null.
                    int code = action != null ? action.getIntArg(0).getValue() : 0;
                    flag = false;
                    flag1 = false;
                    flag2 = false;
                    // 22 selects the clock alarm mode labels, 27 the permission labels, and 14 to
                    // 21 the button labels; any other value returns null without trying the
                    // registry.
                    if (code == 22) {
                        flag2 = true;
                        flag = false;
                    } else if (code == 27) {
                        flag = true;
                        flag2 = false;
                    } else if (code >= 14 && code <= 21) {
                        flag1 = true;
                    }
                    if (flag1) {
                        return selvevio.yamus.autoplay.clone.Settings.getButtonLabels(resources);
                    } else if (flag2) {
                        return ClockAlarmModes.getLabels(resources);
                    } else if (flag) {
                        return selvevio.yamus.autoplay.clone.Settings.getPermissionLabels(resources);
                    }
                    return null;
                } else if (caseId == 133 && index == 0) {
                    // Two of these entries are chosen by API level, so the list has the same
                    // length on every device and a stored position keeps its meaning.
                    return ResourceUtils.getStrings(
                            resources,
                            new int[]{
                                    Storage.isPostLollipop() ? R.string.settings_launch_check_time_action_label_post_l : R.string.settings_launch_check_time_action_label, R.string.settings_bt_check_time_action_label, R.string.settings_wifi_check_time_action_label, R.string.settings_gps_check_time_action_label, R.string.settings_loc_check_time_action_label, R.string.settings_gps_check_timeout_action_label, R.string.settings_off_check_time_action_label, R.string.settings_off_check_timeout_action_label, R.string.settings_bt_check_timeout_action_label, R.string.settings_wifi_check_timeout_action_label, R.string.settings_focus_time_action_label, R.string.settings_workaround_label, R.string.settings_wakeup_label, !ApiLevel.isOreoOrAbove() ? R.string.settings_monitor_fore_label : R.string.settings_monitor_fore_label_wont_have_effect, R.string.settings_divider_gestures, R.string.settings_proximity_sensor, R.string.settings_light_sensor, R.string.settings_pressure_sensor, R.string.settings_temperature_sensor, R.string.settings_humidity_sensor, R.string.settings_magnet_sensor, R.string.settings_step_sensor, R.string.settings_clock_alarms_label, R.string.ml_view_runlog, R.string.settings_extra_logging_label, R.string.settings_debugsd_label, R.string.settings_lock_code_label, R.string.settings_appcheck_method_label, R.string.settings_motion_detection_label
                            }
                    );
                } else if (caseId == 135 && index == 0) {
                    arrid = R.array.goto_options;
                } else if (caseId == 820) {
                    arrid = R.array.actionedit_array_action_choices_stay_on;
                } else if (caseId == 53 && index == 2) {
                    // This sets choices rather than returning, so the shared tail returns it.
                    choices = FileSourceSettings.getChoiceLabels(resources);
                } else if (caseId == 612 && index == 2) {
                    arrid = R.array.video_control_modes;
                } else if (caseId == 64 && index == 2) {
                    arrid = R.array.map_control_modes;
                } else if (caseId == 989) {
                    arrid = R.array.night_mode_choices;
                } else if (caseId == 443) {
                    arrid = R.array.actionedit_array_action_choices_mediaplayer;
                } else if (caseId == 735) {
                    arrid = R.array.choices_mobile_network_mode;
                } else if (caseId == 310) {
                    // After Lollipop the choices are just off and vibrate; earlier versions use
                    // the resource array.
                    if (Storage.isPostLollipop()) {
                        choices = new String[]{
                                ResourceUtils.getString(resources, R.string.word_off, new Object[0]), ResourceUtils.getString(resources, R.string.word_vibrate, new Object[0])
                        };
                    } else {
                        arrid = R.array.actionedit_array_action_choices_silent_mode;
                    }
                } else if (caseId == 312) {
                    arrid = R.array.interrupt_modes;
                } else if (caseId == 877) {
                    // Argument 9 is the target; every other index of code 877 gets the category
                    // array.
                    if (index == 9) {
                        arrid = R.array.intent_targets;
                    } else {
                        arrid = R.array.android_intent_categories;
                    }
                } else if (caseId == 525 && index == 4 || caseId == 523 && index == 7) {
                    // Argument 4 of 525 and argument 7 of 523 are both colour arguments in the
                    // table and share the colour list.
                    arrid = R.array.led_colours;
                } else if (caseId == 159) {
                    arrid = R.array.choices_bool_value;
                } else if (caseId == 444 && index == 0) {
                    arrid = R.array.choices_bool_value;
                } else if (caseId == 902 && index == 0 || caseId == 901 && index == 0) {
                    // Argument 0 is the source for both 902 and 901, which share the same list.
                    arrid = R.array.get_fix_sources;
                } else if (caseId == 555) {
                    arrid = R.array.beyondpod_choices;
                } else if (caseId == 235) {
                    arrid = R.array.secure_settings_sources;
                } else if (caseId == 905) {
                    arrid = R.array.location_mode_sources;
                } else if (caseId == 555) {
                    arrid = R.array.beyondpod_choices;
                } else if (caseId == 568) {
                    arrid = R.array.dailyroads_choices;
                } else if (caseId == 701 && index == 0) {
                    arrid = R.array.dpad_choices;
                } else if (caseId == 703) {
                    arrid = R.array.button_choices;
                } else if ((caseId == 794 || caseId == 795) && index == 1) {
                    arrid = R.array.element_orientation_choices;
                } else if ((caseId == 57 || caseId == 58) && index == 2) {
                    arrid = R.array.element_orientation_choices;
                } else if (caseId == 643 && index == 0) {
                    arrid = R.array.officetalk_actions;
                } else if (caseId == 643 && index == 1) {
                    arrid = R.array.officetalk_statuses;
                } else if (caseId == 371) {
                    arrid = R.array.astrid_choices;
                } else if (caseId == 490) {
                    arrid = R.array.grab_release;
                } else if (caseId == 442 && index == 0) {
                    arrid = R.array.in_out_choices;
                } else if (caseId == 124) {
                    // A single fixed, unlocalized choice.
                    choices = new String[]{"/system"};
                } else if (caseId == 915) {
                    // Labels are the CPU numbers "0" to count minus 1, e.g. "0" and "1" for two
                    // cores.
                    if (index == 0) {
                        // A core count of zero gives an empty array, which is still non-null and
                        // so is returned as the choices.
                        int cpuCount = Cpu.coreCount();
                        choices = new String[cpuCount];
                        for (int i = 0; i < choices.length; i++) {
                            choices[i] = String.valueOf(i);
                        }
                    }
                } else if (caseId == 458) {
                    arrid = R.array.widgetlocker_choices;
                } else if (caseId == 59) {
                    arrid = R.array.reboot_choices;
                } else if (caseId == 456) {
                    arrid = R.array.jd_data_choices;
                } else if (caseId == 556) {
                    arrid = R.array.newsrob_choices;
                } else if (caseId == 599) {
                    arrid = R.array.duetoday_choices;
                } else if (caseId == 559 && index == 2 || caseId == 445 && index == 3 || caseId == 171 && index == 3 || caseId == 172 && index == 4) {
                    arrid = R.array.array_sound_streams;
                } else if (caseId == 47 && index == 1) {
                    // Argument 1 of 47 has its own labels, while argument 4 of 47 and argument 1
                    // of 48, both animation arguments, share another set.
                    choices = Scene.getAction47Labels(resources);
                } else if (caseId == 47 && index == 4) {
                    choices = Scene.getAction48Labels(resources);
                } else if (caseId == 48 && index == 1) {
                    choices = Scene.getAction48Labels(resources);
                } else if (caseId == 192 && index == 2) {
                    arrid = R.array.array_sound_streams;
                } else if (caseId == 192 && index == 0) {
                    arrid = R.array.ringtone_types;
                } else if (caseId == 195 && index == 2) {
                    choices = SceneElement.getLabels(resources);
                } else if (caseId == 194 && index == 1) {
                    choices = Scene.getAction194Labels(resources);
                } else if (caseId == 457) {
                    arrid = R.array.ringtone_types;
                } else if (caseId == 341) {
                    // The test actions 341 to 349 take their labels from ActionChoiceSets for
                    // every argument index.
                    choices = ActionChoiceSets.ACTION_341.getLabels(resources);
                } else if (caseId == 342) {
                    choices = ActionChoiceSets.ACTION_342.getLabels(resources);
                } else if (caseId == 343) {
                    choices = ActionChoiceSets.ACTION_343.getLabels(resources);
                } else if (caseId == 344) {
                    choices = ActionChoiceSets.ACTION_344.getLabels(resources);
                } else if (caseId == 349) {
                    choices = ActionChoiceSets.ACTION_349.getLabels(resources);
                } else if (caseId == 345) {
                    choices = ActionChoiceSets.ACTION_345.getLabels(resources);
                } else if (caseId == 346) {
                    choices = ActionChoiceSets.ACTION_346.getLabels(resources);
                } else if (caseId == 347) {
                    choices = ActionChoiceSets.ACTION_347.getLabels(resources);
                } else if (caseId == 348) {
                    choices = ActionChoiceSets.ACTION_348.getLabels(resources);
                } else if (caseId == 595 && index == 2) {
                    arrid = R.array.variable_query_input_types;
                } else if (caseId == 426) {
                    arrid = R.array.actionedit_array_action_choices_wifi_control;
                } else if (caseId == 427) {
                    arrid = R.array.actionedit_array_action_choices_wifi_sleep_policy;
                } else if (caseId == 909) {
                    arrid = R.array.actionedit_array_action_choices_contacts;
                } else if (caseId == 512) {
                    arrid = R.array.status_bar_positions;
                } else if (caseId == 596 && index == 1) {
                    arrid = R.array.variable_conversions;
                } else if (caseId == 596 && index == 3) {
                    arrid = R.array.base64_modes;
                } else if (caseId == 119 && index == 0) {
                    arrid = R.array.actionedit_array_map_modes;
                }
            }
        }
        // Nothing found here: ask the registered actions for a choices array
        if (arrid == -1 && choices == null && ActionRegistry.getAllActions().hasActionCode(caseId)) {
            // hasActionCode has just confirmed the code, so getActionByCode is expected to return
            // a spec here. A null from getSources maps back to -1, leaving no choices.
            Integer sources = ActionRegistry.getAllActions().getActionByCode(caseId).getSources(resources, index, action);
            arrid = sources != null ? sources : -1;
        }
        // choices wins over arrid; arrid is turned into strings only when choices is still null,
        // and with neither the result is null.
        if (choices != null) {
            return choices;
        } else if (arrid != -1) {
            if (arrid == R.array.actionedit_array_action_choices_mediaplayer) {
                return ResourceUtils.getStringArray(resources, arrid);
            } else {
                return ResourceUtils.getStringArray(resources, arrid);
            }
        } else {
            return null;
        }
    }

    /**
     * Index 0 gives null and 1 to 13 give intent category strings; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getLabel2(int index) {
        return intentCategories[index];
    }

    /**
     * The reverse of getLabel2: the position of label in intentCategories, found by
     * Storage.indexOf.
     */
    public static int indexOfLabel(String label) {
        return Storage.indexOf(label, intentCategories);
    }

    // true when the first three int args are fixed at 59, 59 and 23
    public static boolean isEndOfDay(Action action) {
        // An argument holding a variable fails the test even if it would expand to those numbers.
        return !action.getIntArg(0).isVariable() && !action.getIntArg(1).isVariable() && !action.getIntArg(2).isVariable()
                && action.getIntArg(0).getValue() == 59 && action.getIntArg(1).getValue() == 59
                && action.getIntArg(2).getValue() == 23;
    }

    /**
     * index must be 0 to 8; anything else throws ArrayIndexOutOfBoundsException.
     */
    public static int getColor(int index) {
        return colors[index];
    }

    /**
     * True only for codes 30, 35 and 134.
     */
    public static boolean isSpecialId(int spec) {
        return Storage.indexOf(spec, specialActionCodes) != -1;
    }

    /**
     * An explicit intent for an activity class in the com.android.settings package;
     * refreshUnavailable uses it for codes 251 and 257, whose labels entries are class names.
     */
    public static Intent settingsIntent(String name) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", name));
        return intent;
    }

    /**
     * Every code counts as enabled until refreshUnavailable has built the set.
     */
    public static synchronized boolean isEnabled(int code) {
        return pendingCodes == null || !pendingCodes.contains(code);
    }

    /**
     * Does nothing before refreshUnavailable has built the set or when code is already in it, and
     * only ever adds codes. Each branch probes the one feature its code needs.
     */
    public static synchronized void markUnavailable(Context context, int code) {
        if (pendingCodes != null && !pendingCodes.contains(code)) {
            if (code == 114) {
                if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    pendingCodes.add(114);
                }
            } else if (code == 113) {
                // Adds 113 when Storage.isTetherRestricted() returns true.
                if (!!Storage.isTetherRestricted()) {
                    pendingCodes.add(113);
                }
            } else if (code == 439) {
                // Code 439 is marked when the system service looked up by that name is null; code
                // 512 below works the same way.
                if (!(context.getSystemService("wimax") != null)) {
                    pendingCodes.add(439);
                }
            } else if (code == 512) {
                if (!(context.getSystemService("statusbar") != null)) {
                    pendingCodes.add(512);
                }
            } else if (code == 511 && TorchUtils.isSupported()) {
                if (!torchChecked) {
                    if (!TorchUtils.canToggle(context)) {
                        pendingCodes.add(511);
                    }
                    torchChecked = true;
                }
            } else if (code == 332) {
                // canToggleGps sends two broadcasts and sleeps a second, all while this
                // synchronized method holds the class monitor, so callers of isEnabled and
                // refreshUnavailable wait meanwhile. gpsChecked is set after the probe whatever it
                // found, so later calls return at once.
                if (!gpsChecked) {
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

    /**
     * Four fixed codes, in a new array on each call.
     */
    public static int[] getDefaultIds() {
        return new int[] { 820, 427, 333, 323 };
    }

    /**
     * The value is computed when this method runs, not on subscription, because Single.just takes
     * an already computed value.
     */
    public static Single<Boolean> isSupportedAsync(Context context) {
        return Single.just(Storage.isMarshmallowOrLater());
    }

    /**
     * Rebuilds only when no set exists yet or clearExisting is true. The new set replaces the old
     * one, so codes added earlier by markUnavailable or updateAppDisabled are dropped until probed
     * again.
     */
    public static synchronized void refreshUnavailable(Context context, boolean clearExisting) {
        if (pendingCodes == null || clearExisting) {
            pendingCodes = new HashSet<Integer>();
            int apiLevel = Storage.getSdkVersion();
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // Each settings screen code whose intent resolves to no activity is marked
                // unavailable.
                for (Map.Entry<Integer, String> entry : getLabels().entrySet()) {
                    int code = entry.getKey();
                    Intent intent;
                    // these two are settings activities, the rest are intent actions
                    if (code == 251 || code == 257) {
                        intent = settingsIntent(entry.getValue());
                    } else {
                        intent = new Intent(entry.getValue(), null);
                    }
                    if (Storage.isEmpty(packageManager.queryIntentActivities(intent, 0))) {
                        pendingCodes.add(entry.getKey());
                    }
                }
                // Code 735 needs a broadcast receiver for this network mode intent.
                if (Storage.isEmpty(packageManager.queryBroadcastReceivers(new Intent("com.android.internal.telephony.MODIFY_NETWORK_MODE"), 0))) {
                    pendingCodes.add(735);
                }
                if (Storage.isEmpty(packageManager.queryBroadcastReceivers(Storage.getReceiverProbeIntent(), 0))) {
                    pendingCodes.add(459);
                }
                // Probes with an intent built by createAlarmIntent with zero hour and minute, no
                // message, no ringtone and vibrate 0; no resolving activity marks 566.
                if (Storage.isEmpty(packageManager.queryIntentActivities(createAlarmIntent(context, 0, 0, null, null, 0, false), 0))) {
                    pendingCodes.add(566);
                }
                if (Storage.isEmpty(packageManager.queryIntentActivities(new Intent("android.intent.action.SET_TIMER"), 0))) {
                    pendingCodes.add(543);
                }
                if (Storage.isEmpty(packageManager.queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0))) {
                    // Code 903 is marked when no activity handles speech recognition.
                    pendingCodes.add(903);
                }
                if (Storage.isEmpty(packageManager.queryIntentActivities(new Intent("com.google.code.apndroid.intent.action.CHANGE_REQUEST"), 0))) {
                    pendingCodes.add(450);
                }
                // When this package is missing, every code grouped under category 125 is marked.
                if (!SmsAppsHelper.isInstalled(packageManager, "net.dinglisch.android.zoom")) {
                    // childrenByCategory must already hold a list for 125 here. Otherwise get returns null
                    // and the loop throws NullPointerException.
                    for (Integer child : childrenByCategory.get(125)) {
                        pendingCodes.add(child);
                    }
                }

                // application states
                updateAppDisabled(packageManager);
            }
            // Code 109 depends on WallpaperUtil.isAvailable.
            if (!WallpaperUtil.isAvailable(context)) {
                pendingCodes.add(109);
            }

            // Each accessibility code is marked when the service is neither running nor available,
            // or when the service does not support that code's global action id from
            // getDefaultInt.
            for (int code : AccessibilityActions.taskerCodes) {
                if ((!MyAccessibilityService.isRunning() && !MyAccessibilityService.isAvailable()) || !MyAccessibilityService.supportsGlobalAction(getDefaultInt(code))) {
                    pendingCodes.add(code);
                }
            }
            // Without the Bluetooth feature both 294 and 296 are marked.
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                pendingCodes.add(294);
                pendingCodes.add(296);
            }
            if (!AppShortcuts.isSupported()) {
                pendingCodes.add(161);
            }
            // screen capture needs the media projection API
            if (apiLevel < 21) {
                pendingCodes.add(176);
            }
            // Code 440 needs the SET_TIME_ZONE permission.
            if (!Storage.hasPermission(context, "android.permission.SET_TIME_ZONE")) {
                pendingCodes.add(440);
            }
            if (!QstTasks.isSupported()) {
                pendingCodes.add(162);
            }
            // an app may only ask to add or remove its quick settings tiles from API 33
            if (apiLevel < 33) {
                pendingCodes.add(157);
                pendingCodes.add(158);
            }
            // Code 165 is marked below Marshmallow.
            if (!Storage.isMarshmallowOrLater()) {
                pendingCodes.add(165);
            }
            if (apiLevel < 19) {
                pendingCodes.add(166);
            }

            // Codes listed by DisabledActions join the set on every rebuild.
            pendingCodes.addAll(DisabledActions.getInstance().getCodes());
            // Code 731 is marked for API levels 21 to 25 only.
            if (apiLevel >= 21 && apiLevel < 26) {
                pendingCodes.add(731);
            }
            if (apiLevel < 21) {
                pendingCodes.add(312);
            }
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_MIDI)) {
                pendingCodes.add(156);
            }
            if (apiLevel < 19) {
                pendingCodes.add(252);
            }
            // Code 258 is marked on every API level from 16 up, and again below when there is no
            // vibrator.
            if (apiLevel >= 16) {
                pendingCodes.add(258);
            }
            // With no camera 101 is marked here; markUnavailable may also add it later after a
            // failed camera probe.
            if (Camera.getNumberOfCameras() < 1) {
                pendingCodes.add(101);
            }
            // Code 511 is marked when torch support or a flash is missing.
            if (!TorchUtils.isSupported() || !TorchUtils.hasFlash(context)) {
                pendingCodes.add(511);
            }
            // No location service marks both 902 and 332.
            if (HelpDialog.getSystemService(context, "location", "ActionSpecs", "initUnavail") == null) {
                pendingCodes.add(902);
                pendingCodes.add(332);
            }
            // Each volume code's stream is probed with getStreamVolume. An
            // IllegalArgumentException marks that code, and a missing AudioManager marks all
            // eight.
            AudioManager audioManager = (AudioManager) HelpDialog.getSystemService(context, "audio", "ActionSpecs", "initUnavail");
            for (Integer option : defaultValues.keySet()) {
                if (audioManager == null) {
                    pendingCodes.add(option);
                } else {
                    try {
                        audioManager.getStreamVolume(defaultValues.get(option));
                    } catch (IllegalArgumentException e) {
                        pendingCodes.add(option);
                    }
                }
            }

            // Code 151, a category 140 entry, is marked on every rebuild.
            pendingCodes.add(151);
            // Without a vibrator the vibrate codes 61, 62, 258 and 536 are marked.
            if (!Storage.hasVibrator(context)) {
                pendingCodes.add(61);
                pendingCodes.add(62);
                pendingCodes.add(258);
                pendingCodes.add(536);
            }
            // Code 915 needs the cpufreq directory of the first CPU.
            if (!new File("/sys/devices/system/cpu/cpu0/cpufreq").exists()) {
                pendingCodes.add(915);
            }

            // Code 59 needs a reboot command that ShellUtils can find.
            if (!ShellUtils.hasCommand("reboot")) {
                pendingCodes.add(59);
            }
            // These six codes are marked on every rebuild, whatever the device offers.
            pendingCodes.add(434);
            pendingCodes.add(428);
            pendingCodes.add(429);
            pendingCodes.add(435);
            pendingCodes.add(437);
            pendingCodes.add(436);
            boolean hasSms;
            // NoClassDefFoundError is caught so that a device lacking the SMS classes counts as
            // having no SMS, which marks 41 and 42.
            try {
                hasSms = SmsManager.getDefault()!=null;
            } catch(NoClassDefFoundError e) {
                hasSms = false;
            }
            if (!hasSms) {
                pendingCodes.add(42);
                pendingCodes.add(41);
            }
            // Code 734 is marked when there is no telephony binder or no root; either condition
            // alone is enough.
            ITelephony telephony = TelephonyUtils.getTelephony(context);
            if (telephony == null) {
                pendingCodes.add(734);
            }
            if (!RootChecker.isRooted()) {
                pendingCodes.add(734);
            }
            // Code 732 is marked on API 23 and up; below that only when there is no telephony
            // binder, no telephony feature and no root.
            if (apiLevel >= 23 || (telephony == null && !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && !RootChecker.isRooted())) {
                pendingCodes.add(732);
            }
        }

    }

    /**
     * Each of these scene group names prefixes "Scene Group " to the scene name Layouts holds for
     * that code.
     */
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
     * Null when isPresent is true; otherwise the same prefix with the given name, e.g. "Main"
     * gives "Scene Group Main".
     */
    public static String sceneGroupName(String sceneName, boolean isPresent) {
        return isPresent ? null : "Scene Group " + sceneName;
    }

    /**
     * Per-index group names, e.g. shellName(3) gives "Shell3"; getActionLabel builds its groups
     * from this and the three methods below.
     */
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

    /**
     * A plain prefix test, so any name starting with "Plugin" matches, and a null name throws
     * NullPointerException.
     */
    public static boolean isPluginName(String actionName) {
        return actionName.startsWith("Plugin");
    }

    /**
     * These codes are always in the proxy group; 333 joins it only below API 17.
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
                return Storage.getSdkVersion() < 17;
            default:
                return false;
        }
    }

    /**
     * The checks run in a fixed order and the first match wins: codes of 1000 and above,
     * accessibility codes, category 50 actions, the proxy list, then the per-code cases. An
     * unknown code below 1000 throws NullPointerException at isRequestType.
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
                // Mode 2 sends code 47 to the proxy group. Otherwise argument 0 is expanded with
                // arg, and a true argument 7 gives null; e.g. name "Main" with argument 7 false
                // gives "Scene Group Main".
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
                // A script containing dialogs goes to the proxy group; any other gets its own JSI
                // group per index.
                String script = ScriptActions.getScriptFromAction(context, action, arg);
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
                // Registered actions get an EasyAction group per index; any remaining code returns
                // null.
                if (ActionRegistry.getAllActions().getActionByCode(code) != null) {
                    return easyActionName(i);
                }
                return null;

        }
    }

    public static String jsiName(int i) {
        return "JSI" + i;
    }

    /**
     * CategoryIndex.build gets the category codes and labels first. Only the full per-category
     * lists are sorted; childrenFirst and childrenSecond keep table order. Sorting reads getLabel,
     * so initLabels must have run.
     */
    public static void sortGroups(Context context) {
        CategoryIndex.build(context, 130, 140, categoryCodes, categoryLabels);
        for (List<Integer> list : childrenByCategory.values()) {
            Collections.sort(list, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    // Codes for which isMinimalVariable holds sort after the others, and ties sort
                    // by label ignoring case. For example with 69 and 46, both category 102, 69 is
                    // minimal and 46 is not, so compare returns 1 and 46 comes first.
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
     * i must be 0 to 3; other values throw ArrayIndexOutOfBoundsException.
     */
    public static final int getAlignment(int i, int alignment) {
        return orientationCodes[i];
    }

    // sends the GPS toggle broadcast and checks whether the provider state changed, then toggles it back
    private static boolean canToggleGps(Context context) {
        // Without a location service no broadcast is sent and the result is false.
        LocationManager locationManager = (LocationManager) HelpDialog.getSystemService(context, "location", "ActionSpecs", "testGPS");
        Intent intent = Storage.getGpsToggleIntent();
        // The same intent, with data "3", is sent both times.
        intent.setData(Uri.parse("3"));
        boolean canToggle = false;
        if (locationManager != null) {
            // The provider state before the broadcast is the baseline; a different state after the
            // one second wait makes the result true. The second broadcast is sent either way.
            boolean gpsEnabled = LatLongUtil.isProviderEnabled(locationManager, "gps");
            try {
                context.sendBroadcast(intent);
            } catch (Exception e) {
                Log.error("ActionSpecs", "testGPS", (Throwable) e);
            }
            try {
                // An interrupted sleep is only logged, and the check goes on.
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
     * filtered writes only DataSource action codes; otherwise the built-in actionIds, in table
     * order. Each becomes an action element, self-closed when it has no arguments.
     */
    public static void writeActions(Resources resources, boolean filtered, StringBuilder writer) {
        List<Integer> actions;
        if (filtered) {
            actions = new ArrayList<Integer>();
            for (int i = 0; i < DataSource.getCount(DataSource.DataCategory.Action); i++) {
                actions.add(Integer.valueOf(DataSource.getCodeAt(DataSource.DataCategory.Action, i)));
            }
        } else {
            actions = actionIds;
        }
        for (Integer actionId : actions) {
            // getSpecPriority serves as the argument count and getSpecCode as the category whose
            // name is written; the int unboxing throws NullPointerException for an unknown code
            // below 1000.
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
                    // Type 0 arguments are written as option when getChoices finds labels and as
                    // valueOrVariable otherwise; other types are written under their type name
                    // with no choices.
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
     * True for a type 1 argument whose option is not set or a type 4 argument that is not checked;
     * every other type gives false.
     */
    public static boolean needsInputFlag(int actionCode, int optionIndex) {
        int optionType = getSpecOptionValue(actionCode, optionIndex);
        return (optionType == 1 && !isOptionSet(actionCode, optionIndex)) || (optionType == 4 && !isOptionChecked(actionCode, optionIndex));
    }

    /**
     * Lists every built-in and DataSource code not in pendingCodes, so refreshUnavailable must
     * have run first or pendingCodes.contains throws NullPointerException. Only custom codes carry
     * a label.
     */
    public static void writeAvailableActions(StringBuilder writer) {
        List<Integer> actionCodes = new ArrayList<Integer>();
        actionCodes.addAll(actionIds);
        for (int i = 0; i < DataSource.getCount(DataSource.DataCategory.Action); i++) {
            actionCodes.add(Integer.valueOf(DataSource.getCodeAt(DataSource.DataCategory.Action, i)));
        }
        for (Integer actionCode : actionCodes) {
            if (!pendingCodes.contains(actionCode)) {
                XmlHelper.openElement(writer, "action", actionCode, isCustomAction(actionCode) ? getLabel(actionCode) : null);
                writer.append("/>\n");
            }
        }
    }

    /**
     * Unlike markUnavailable, this both adds and removes codes, keeping pendingCodes in step with
     * installed packages; pendingCodes must already exist.
     */
    public static void updateAppDisabled(PackageManager pm) {
        if (!SmsAppsHelper.isInstalled(pm, "com.teslacoilsw.flashlight") && !SmsAppsHelper.isInstalled(pm, "com.teslacoilsw.flashlightDonate")) {
            pendingCodes.add(444);
        } else {
            pendingCodes.remove(444);
        }

        // Both codes follow the same two packages, so they are added and removed together.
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

        // Ten packages, each gating the code at the same position of the codes array below; both
        // arrays must keep that length and order.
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
        
        // A missing package marks its code and an installed one clears it; e.g. position 0 pairs
        // the first package with 458.
        for (int i = 0; i < packageNames.length; i++) {
			if (!SmsAppsHelper.isInstalled(pm, packageNames[i])) {
				pendingCodes.add(codes[i]);
            } else {
				pendingCodes.remove(codes[i]);
            }
        }
    }

    /**
     * Walks fallbackCategories alongside actionDefs, skipping category 140, and sorts by natural
     * String order, which is case-sensitive. Before initLabels fallbackCategories is null and the
     * loop throws NullPointerException.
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

    /**
     * True only for the seven codes getScreenIndex knows: 15, 436, 550, 551, 552, 595 and 941.
     */
    public static boolean hasScreen(int code) {
        return getScreenIndex(code) != -1;
    }

    /**
     * True for category 102 codes other than 46, 47, 48, 49 and 194; sortGroups moves these to the
     * end of their list.
     */
    public static boolean isMinimalVariable(int code) {
        return getSpecCode(code).intValue() == 102 && !isSoundType(code);
    }

    public static boolean isLoopable(int code, int mIndex) {
        // Most codes can loop only at index 0, and only when they can toggle and are not 323. Codes
        // 65, 58 and 57 loop only at index 2, 5 and 5.
        return (code != 323 && canToggle(code) && mIndex == 0) || (code == 65 && mIndex == 2) || (code == 58 && mIndex == 5) || (code == 57 && mIndex == 5);
    }

    // Only actions that set a device state have a current value that Query Action can read.
    public static boolean cannotQuery(int code) {
        // A null spec counts as not queryable; a spec is queryable when it can toggle or is
        // primary.
        ActionSpec spec = getSpecByCode(code);
        return spec == null || (!spec.canToggle() && !spec.isPrimary());
    }

    // The array actions work on an array's base name, so their variable may not be a reference
    // such as %arr(1).
    public static boolean needsPlainVar(int code) {
        // Covers 354, 355, 356, 357 and 369.
        return (code >= 354 && code <= 357) || code == 369;
    }

    /**
     * Only argument 0 qualifies, and only when the action has arguments and that argument's type
     * is 2.
     */
    public static boolean isStepOption(Action act, int i) {
        return act.getArgCount() > 0 && i == 0 && act.getArgType(i) == 2;
    }

    /**
     * Like isStepOption but for type 1, and the option label must also be exactly "m".
     */
    public static boolean isMarkedOption(Action act, int i) {
        return act.getArgCount() > 0 && i == 0 && act.getArgType(i) == 1 && getOptionLabel(act.getCode(), i).equals("m");
    }

    public static int toInputFlags(InputType inputType) {
        // Normal, and any constant without its own case, keeps this starting value.
        int bits = 524289;
        switch (inputType) {
            case PassCode:
                // PassCode starts from 2 and falls through, so it returns 2 | 0x2000, which is
                // 8194.
                bits = 2;
                // falls through to add the 0x2000 flag
            case CapWords:
                // CapWords keeps the starting 524289 and adds 0x2000, giving 532481.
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

    /**
     * True when value is the scene argument index of code, e.g. (551, 2). For codes without a
     * scene getScreenIndex gives -1, so a value of -1 also matches.
     */
    public static boolean hasParamValue(int code, int value) {
        return getScreenIndex(code) == value;
    }

    /**
     * Null names are skipped, so a code with no scene argument at optionIndex never matches.
     */
    public static boolean containsValue(String value, int code, int optionIndex) {
        for (String s : getValueNames(code, optionIndex)) {
            if (s != null && s.equals(value)) {
               return true;
            }
        }
        return false;
    }

    public static String[] getValueNames(int code, int optionIndex) {
        // Code 551 yields both menu scene names for every index; other codes yield a one-element
        // array that holds null unless optionIndex is the scene argument.
        return code == 551 ? new String[]{Layouts.iconGridMenuSceneName(), Layouts.standardMenuSceneName()} : new String[]{getValueName(code, optionIndex)};
    }

    /**
     * Pairs each scene code with the same argument index as getScreenIndex; any other pair gives
     * null.
     */
    public static String getValueName(int code, int index) {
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
     * name must not be null. Each built-in scene name maps to a newly created scene; the icon grid
     * menu passes 3 and the standard menu -1 to createMenuScene. An unknown name gives null.
     */
    public static Scene getSceneForName(Context context, String name) {
        if (name.equals(Layouts.iconGridMenuSceneName())) {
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

    /**
     * Same code and index pairs as getScreenIndex; 551 builds the standard menu rather than the
     * icon grid. Any other pair gives null.
     */
    public static Scene getActionScreen(Context ctx, int actionCode, int level) {
        switch (actionCode) {
            case 15:
                if (level == 6) {
                    return Layouts.createSceneForAction15(ctx);
                }
                break;
            case 436:
                if (level == 4) {
                    return Layouts.createSceneForAction436(ctx);
                }
                break;
            case 550:
                if (level == 3) {
                    return Layouts.createSceneForAction550(ctx);
                }
                break;
            case 551:
                if (level == 2) {
                    return Layouts.createMenuScene(ctx, GridMode.GridModeValue.Standard, -1);
                }
                break;
            case 552:
                if (level == 6) {
                    return Layouts.createSceneForAction552(ctx);
                }
                break;
            case 595:
                if (level == 5) {
                    return Layouts.createSceneForAction595(ctx, true);
                }
                break;
            case 941:
                if (level == 1) {
                    return Layouts.createSceneForAction941(ctx);
                }
                break;
        }
        return null;
    }

    /**
     * Each case checks screen against its code's layout; a non-matching code or index, or a null
     * from Layouts, gives null. Otherwise the action's label is attached, read through getLabel
     * and so from fallbackCategories.
     */
    public static SceneContent buildScreenContent(Resources res, int actionCode, int level, Scene screen) {
        SceneContent sceneContent = null;
        switch (actionCode) {
            case 15:
                if (level == 6) {
                    sceneContent = Layouts.checkSceneForAction15(res, screen);
                    break;
                }
                break;
            case 436:
                if (level == 4) {
                    sceneContent = Layouts.checkSceneForAction436(res, screen);
                    break;
                }
                break;
            case 550:
                if (level == 3) {
                    sceneContent = Layouts.checkSceneForAction550(res, screen);
                    break;
                }
                break;
            case 551:
                if (level == 2) {
                    sceneContent = Layouts.checkSceneForAction551(res, screen);
                    break;
                }
                break;
            case 552:
                if (level == 6) {
                    sceneContent = Layouts.checkSceneForAction552(res, screen);
                    break;
                }
                break;
            case 595:
                if (level == 5) {
                    sceneContent = Layouts.checkSceneForAction595(res, screen);
                    break;
                }
                break;
            case 941:
                if (level == 1) {
                    sceneContent = Layouts.checkSceneForAction941(res, screen);
                    break;
                }
                break;
        }
        if (sceneContent == null) {
            return null;
        }
        sceneContent.setActionName(getLabel(actionCode));
        return sceneContent;
    }

    public static void setupActionScreen(Context ctx, BackupFileStore tsk, Scene sceneData, Action action, int level, Bundle bundle) {
        // level must be the scene argument of the action's code; otherwise getValueName returns
        // null and the equals call below throws NullPointerException.
        String layoutName = getValueName(action.getCode(), level);
        // off is true when the scene's name is the built-in layout name for this argument.
        boolean off = sceneData.getName().equals(layoutName);
        if (layoutName.equals(Layouts.sceneNameForAction551())) {
            // For 551 the menu gets argument 0 as its title and argument 1 as its background
            // image; every string argument here passes through VariableExpander with bundle.
            setupMenu(sceneData, VariableExpander.expand(ctx, action.getStringArg(0).getValue(), bundle), VariableExpander.expand(ctx, action.getStringArg(1).getValue(), bundle), action);
        } else if (layoutName.equals(Layouts.sceneNameForAction550())) {
            setupText(sceneData, off, VariableExpander.expand(ctx, action.getStringArg(0).getValue(), bundle), VariableExpander.expand(ctx, action.getStringArg(1).getValue(), bundle), VariableExpander.expand(ctx, action.getStringArg(2).getValue(), bundle));
        } else if (layoutName.equals(Layouts.sceneNameForAction941())) {
            setupWebView(sceneData, off, VariableExpander.expand(ctx, action.getStringArg(0).getValue(), bundle));
        } else if (layoutName.equals(Layouts.sceneNameForAction15())) {
            setupTitle(sceneData, off, VariableExpander.expand(ctx, action.getStringArg(0).getValue(), bundle), action.getBoolArg(2).getValue(), action.getBoolArg(4).getValue(), VariableExpander.expand(ctx, action.getStringArg(5).getValue(), bundle));
        } else if (layoutName.equals(Layouts.sceneNameForAction595())) {
            // Argument 2 is used as an InputType ordinal, so it must lie between 0 and 7.
            setupTextEdit(sceneData, off, VariableExpander.expand(ctx, action.getStringArg(0).getValue(), bundle), InputType.values()[action.getIntArg(2).getValue()], VariableExpander.expand(ctx, action.getStringArg(3).getValue(), bundle), VariableExpander.expand(ctx, action.getStringArg(4).getValue(), bundle));
        } else if (layoutName.equals(Layouts.sceneNameForAction436())) {
            setupCheckbox(sceneData, off, VariableExpander.expand(ctx, action.getStringArg(0).getValue(), bundle), VariableExpander.expand(ctx, action.getStringArg(1).getValue(), bundle), action.getBoolArg(2).getValue(), VariableExpander.expand(ctx, action.getStringArg(3).getValue(), bundle));
        } else if (layoutName.equals(Layouts.sceneNameForAction552())) {
            // Argument 1 is the icon mode; arguments 2 to 4 are the button labels and argument 5
            // the background image.
            setupButtons(tsk, sceneData, off, VariableExpander.expand(ctx, action.getStringArg(0).getValue(), bundle), action.getIntArg(1).getValue(), VariableExpander.expand(ctx, action.getStringArg(2).getValue(), bundle), VariableExpander.expand(ctx, action.getStringArg(3).getValue(), bundle), VariableExpander.expand(ctx, action.getStringArg(4).getValue(), bundle), VariableExpander.expand(ctx, action.getStringArg(5).getValue(), bundle));
        }
    }

    private static void setupButtons(BackupFileStore tsk, Scene sceneData, boolean off, String caption, int iconMode, String label1, String label2, String label3, String packages) {
        // Text1 is set before the button check, so it changes even when a button is missing.
        sceneData.setElementText("Text1", caption);
        List<String> labels = new ArrayList();
        // Empty labels are dropped, so the remaining ones fill the visible buttons in order.
        if (label1.length() > 0) {
            labels.add(label1);
        }
        if (label2.length() > 0) {
            labels.add(label2);
        }
        if (label3.length() > 0) {
            labels.add(label3);
        }
        SceneButton[] buttons = new SceneButton[]{(SceneButton) sceneData.getElement("Button1"), (SceneButton) sceneData.getElement("Button2"), (SceneButton) sceneData.getElement("Button3")};
        for (SceneButton button : buttons) {
            // If any of the three buttons is missing the method stops, leaving visibility and
            // background unchanged.
            if (button == null) {
                return;
            }
        }
        boolean[] visibility = new boolean[3];
        // Zero labels leave all three hidden. One label shows only the first button, stretched to
        // the third's right edge.
        switch (labels.size()) {
            case 1:
                visibility[0] = true;
                buttons[0].setWidth(buttons[2].getRight() - buttons[0].getX());
                break;
            case 2:
                // For two labels, with buttons[0] at x 10 and buttons[1] at x 100 and width 80,
                // the centre is 140: the first button gets width 120, the third moves to x 150
                // and, in a scene 300 wide, gets width 140. The middle one stays hidden.
                int buttonRight = buttons[0].getX();
                int screenCenterX = buttons[1].getX() + (buttons[1].getWidth() / 2);
                visibility[0] = true;
                buttons[0].setWidth(screenCenterX - (buttonRight * 2));
                visibility[2] = true;
                buttons[2].setX(screenCenterX + buttonRight);
                buttons[2].setWidth((sceneData.getWidth() - buttons[2].getX()) - buttonRight);
                break;
            case 3:
                Arrays.fill(visibility, true);
                break;
        }
        int i = 0;
        // i advances only for visible buttons, so with two labels they go to buttons 0 and 2.
        for (int j = 0; j < visibility.length; j++) {
            if (visibility[j]) {
                int nextLabel = i + 1;
                String text = (String) labels.get(i);
                // A label naming no task leaves that button's text and icon as they were, though
                // it is still shown.
                Task buttonTask = tsk.getTaskByName(text);
                if (buttonTask != null) {
                    int showAppIcon;
                    int showText;
                    // Icon mode 0 shows the icon only, 1 the text only, and 2 both, left-aligned.
                    // The icon is set only when the task's icon is not empty.
                    if (iconMode == 0 || iconMode == 2) {
                        showAppIcon = 1;
                    } else {
                        showAppIcon = 0;
                    }
                    if (iconMode > 0) {
                        showText = 1;
                    } else {
                        showText = 0;
                    }
                    if (showAppIcon != 0) {
                        TaskIcon icon = buttonTask.getIcon();
                        if (!icon.isEmpty()) {
                            buttons[j].setImage(7, icon);
                        }
                    }
                    // The text is set even when it will be hidden.
                    buttons[j].setText(text);
                    if (showText == 0) {
                        buttons[j].setTextVisible(false);
                    }
                    if (!(showAppIcon == 0 || showText == 0)) {
                        buttons[j].setAlignment(MyButton.Alignment.Left);
                    }
                }
                i = nextLabel;
            }
            buttons[j].setVisible(visibility[j]);
        }
        sceneData.setBackgroundImage(packages);
    }

    /**
     * Without TextEdit1 only the background image is set.
     */
    private static void setupTextEdit(Scene sceneData, boolean off, String title, InputType type, String text, String packages) {
        SceneTextEdit textEdit = (SceneTextEdit) sceneData.getElement("TextEdit1");
        if (textEdit != null) {
            setupHeader(sceneData, off, title, textEdit);
            textEdit.setInputType(type);
            // A non-empty default is written and fully selected.
            if (text.length() > 0) {
                textEdit.setText(text);
                textEdit.selectAll();
            }
        }
        sceneData.setBackgroundImage(packages);
    }

    private static void setupMenu(Scene sceneData, String title, String packages, Action action) {
        List<ListItem2> CoverActivitys = action.getItems();
        GridMode menu = (GridMode) sceneData.getElement("Menu");
        boolean isWidget;
        boolean hasIndex;
        // The menu kind comes from the scene name; for any other scene it depends on whether the
        // item scene has both Index and Label elements.
        if (sceneData.getName().equals(Layouts.standardMenuSceneName())) {
            isWidget = false;
            hasIndex = true;
        } else if (sceneData.getName().equals(Layouts.iconGridMenuSceneName())) {
            isWidget = true;
            hasIndex = false;
        } else {
            Scene neededScene = menu.getItemScene();
            isWidget = true;
            hasIndex = false;
            if (neededScene.hasElement("Index") && neededScene.hasElement("Label")) {
                isWidget = false;
                hasIndex = true;
            }
        }
        // hasIndex | isWidget is true on every branch above, so the header is always set up as
        // centered on the menu.
        setupHeader(sceneData, hasIndex | isWidget, title, menu);
        // With no stored items the action adopts the menu's own items; otherwise its items replace
        // the menu's. The sizing then uses that item count.
        if (CoverActivitys == null) {
            CoverActivitys = menu.getItems();
            action.setItems(CoverActivitys);
        } else {
            menu.setItems(CoverActivitys);
        }
        if (isWidget) {
            Layouts.sizeIconGridMenu(sceneData, CoverActivitys.size());
        } else if (hasIndex) {
            Layouts.sizeStandardMenu(sceneData, CoverActivitys.size());
        }
        sceneData.setBackgroundImage(packages);
        // Both orientations are laid out again after the changes.
        sceneData.updateLayout(Scene.Orientation.Land);
        sceneData.updateLayout(Scene.Orientation.Port);
    }

    private static void setupCheckbox(Scene sceneData, boolean off, String labelTrue, String labelFalse, boolean state, String packages) {
        setupHeader(sceneData, off, labelTrue, (SceneTextEdit) sceneData.getElement("TextEdit1"));
        // %bpar is set to "1" only for a true state; a false state leaves it untouched.
        if (state) {
            sceneData.setLocalVariable("%bpar", "1");
        }
        sceneData.setBackgroundImage(packages);
    }

    private static void setupText(Scene sceneData, boolean off, String title, String text, String packages) {
        setupHeader(sceneData, off, title, sceneData.getElement("Text1"));
        sceneData.setElementText("Text1", text);
        sceneData.setBackgroundImage(packages);
    }

    private static void setupWebView(Scene sceneData, boolean off, String packages) {
        FileSourceSettings web = (FileSourceSettings) sceneData.getElement("Web1");
        SceneElement top = sceneData.getElement("Title");
        SceneElement bottom = sceneData.getElement("Footer");
        // When Title and Footer both exist, Web1 is stretched between the title's bottom and the
        // footer's top in the first two orientations.
        if (!(bottom == null || top == null)) {
            for (int i = 0; i < 2; i++) {
                Scene.Orientation orientation = Scene.Orientation.values()[i];
                if (web != null) {
                    web.setY(orientation, top.getBottom(orientation));
                    web.setHeight(orientation, bottom.getY(orientation) - web.getY(orientation));
                }
            }
        }
        // The source is the expanded text, loaded directly with scripts allowed.
        if (web != null) {
            web.setSourceType(FileSourceSettings.SourceType.Direct);
            web.setSource(packages);
            web.setAllowScripts(true);
        }
    }

    private static void setupTitle(Scene sceneData, boolean off, String title, boolean showCancel, boolean showTitle, String packages) {
        sceneData.setBackgroundImage(packages);
        SceneElement cancelButton = sceneData.getElement("CancelButton");
        // The cancel button follows showCancel, and a true showTitle hides Title before the title
        // text is handled.
        if (cancelButton != null) {
            cancelButton.setVisible(showCancel);
        }
        if (showTitle) {
            SceneElement titleView = sceneData.getElement("Title");
            if (titleView != null) {
                titleView.setVisible(false);
            }
        }
        TextElement titleView2 = (TextElement) sceneData.getElement("Title");
        boolean titleShown = false;
        if (titleView2 != null) {
            // A null or empty title hides Title; otherwise the text is written.
            if (TextUtils.isEmpty(title)) {
                titleView2.setVisible(false);
            } else {
                titleShown = true;
                titleView2.setText(title);
            }
        }
        // The header is only touched while it is visible, and it then follows whether a non-empty title
        // was written.
        SceneElement header = sceneData.getElement("Header");
        if (header != null && header.isVisible()) {
            header.setVisible(titleShown);
        }
    }

    private static void setupHeader(Scene sceneData, boolean centered, String title, SceneElement centerOf) {
        SceneElement titleView = sceneData.getElement("Title");
        SceneElement header = sceneData.getElement("Header");
        boolean titleEmpty = TextUtils.isEmpty(title);
        // The header follows the title only when header.isVisible() holds, and it is hidden for null or
        // empty titles.
        if (header != null && header.isVisible()) {
            header.setVisible(!titleEmpty);
        }
        // A non-null title is written even when empty, so an earlier title is cleared.
        if (titleView != null) {
            if (title != null) {
                sceneData.setElementText("Title", title);
            }
            // The layout changes below happen only with centered set, a non-null centerOf and an
            // empty title.
            if (centered && centerOf != null && titleEmpty) {
                SceneElement bottomView = sceneData.getElement("Footer");
                // With no footer, or one at most 4dp high, centerOf shifts by
                // half the title's l() in each orientation. Only non-TEXTEDIT elements also grow
                // by that half.
                if (bottomView == null || bottomView.getHeight() <= ThemeSettings.dpToPx(4)) {
                    for (int i = 0; i < 2; i++) {
                        Scene.Orientation orientation = Scene.Orientation.values()[i];
                        int deltaPad = titleView.getHeight(orientation) / 2;
                        centerOf.setY(orientation, centerOf.getY(orientation) - deltaPad);
                        if (centerOf.getType() != SceneElement.ElementType.TEXTEDIT) {
                            centerOf.setHeight(orientation, centerOf.getHeight(orientation) + deltaPad);
                        }
                    }
                    return;
                }
                // With a footer taller than 4dp, e.g. title 60 and footer 40, delta is 20: Title
                // shrinks to 40 and centerOf moves up and grows by 20. When the title is at most
                // the footer's height, e.g. 30 and 40, the footer value is halved to 20, giving
                // delta 10.
                for (int i2 = 0; i2 < 2; i2++) {
                    Scene.Orientation orientation2 = Scene.Orientation.values()[i2];
                    int fillHeight = titleView.getHeight(orientation2);
                    int bottomFillHeight = bottomView.getHeight(orientation2);
                    if (fillHeight <= bottomFillHeight) {
                        bottomFillHeight /= 2;
                    }
                    int delta = fillHeight - bottomFillHeight;
                    titleView.setHeight(orientation2, bottomFillHeight);
                    centerOf.setY(orientation2, centerOf.getY(orientation2) - delta);
                    centerOf.setHeight(orientation2, centerOf.getHeight(orientation2) + delta);
                }
            }
        }
    }

    public static boolean isSupportedAction(String name) {
        // True for the scene names of 551, 550, 941, 595, 436 and 552; code 15's scene name is not
        // among them.
        return name.equals(Layouts.sceneNameForAction551()) || name.equals(Layouts.sceneNameForAction550()) || name.equals(Layouts.sceneNameForAction941()) || name.equals(Layouts.sceneNameForAction595()) || name.equals(Layouts.sceneNameForAction436()) || name.equals(Layouts.sceneNameForAction552());
    }

    public static Intent createAlarmIntent(Context ctx, int hour, int minute, String message, String ringtone, int vibrate, boolean showUI) {
        Intent alarmIntent = new Intent("android.intent.action.SET_ALARM");
        // Hour and minutes are always set, and an empty message is left out here.
        alarmIntent.putExtra("android.intent.extra.alarm.HOUR", hour);
        alarmIntent.putExtra("android.intent.extra.alarm.MINUTES", minute);
        if (!TextUtils.isEmpty(message)) {
            alarmIntent.putExtra("android.intent.extra.alarm.MESSAGE", message);
        }
        // Ringtone and vibrate extras are only added when Storage.getSdkVersion() is at least 19.
        if (Storage.getSdkVersion() >= 19) {
            if (!TextUtils.isEmpty(ringtone)) {
                // A silent ringtone is sent as "silent"; otherwise the title is looked up as an
                // alarm ringtone and replaced by its URI string when found, or sent as the title
                // text when not.
                if (RingtoneHelper.isSilent(ringtone)) {
                    ringtone = "silent";
                } else {
                    Uri uri = RingtoneHelper.findUri(ctx, RingtoneManager.TYPE_ALARM, ringtone);
                    if (uri != null) {
                        ringtone = uri.toString();
                        Log.debug("ActionSpecs", "got ringtone uri " + ringtone);
                    } else {
                        Log.debug("ActionSpecs", "couldn't get ringtone uri from title " + ringtone);
                    }
                }
                alarmIntent.putExtra("android.intent.extra.alarm.RINGTONE", ringtone);
            }
            // vibrate 0 adds no extra, 2 sends true and any other value false.
            if (vibrate != 0) {
                alarmIntent.putExtra("android.intent.extra.alarm.VIBRATE", vibrate == 2);
            }
        }
        alarmIntent.putExtra("android.intent.extra.alarm.MESSAGE", message);
        // SKIP_UI is the inverse of showUI.
        alarmIntent.putExtra("android.intent.extra.alarm.SKIP_UI", !showUI);
        return alarmIntent;
    }

    public static OptionSpec.OptionValue getOptionValue2(int code, int index) {
        // The range object writeActions passes to XmlHelper.appendArg for each argument.
        return getSpecByCode(code).getOptionRange(index);
    }

    public static List<Integer> getPluginIds() {
        // Returns the category 125 list itself, so changes a caller makes show up in getChildCode
        // and in the codes refreshUnavailable marks.
        return childrenByCategory.get(125);
    }

    public static void addFeatures(Context ctx, TreeFilter uiFilter, boolean allItems, List<TreeNode> tree) {
        // Built-in nodes come from fallbackCategories and actionDefs, then DataSource adds its
        // own; initLabels must have run.
        TreeBuilder.addFeatureNodes(ctx, uiFilter, TreeNode.NodeKind.FeatureAction, fallbackCategories, "ah", actionDefs, allItems, tree);
        DataSource.addFeatureNodes(ctx, uiFilter, DataSource.DataCategory.Action, TreeNode.NodeKind.FeatureActionPlugin, tree);
    }

    public static List<String> getChoices(String locale) {
        // locale is used as the filter text: matching built-in names, DataSource names and
        // registry tag names are collected, then deduplicated and sorted ignoring case.
        List<String> result = Storage.filterByText(fallbackCategories, locale);
        DataSource.addMatchingNames(DataSource.DataCategory.Action, locale, result);
        ActionRegistry.addMatchingTagNames(locale, result);
        // A name found by its text and by a tag is listed once.
        result = new ArrayList<String>(new HashSet<String>(result));
        Collections.sort(result, String.CASE_INSENSITIVE_ORDER);
        return result;
    }

    public static boolean canWriteSms(Context ctx) {
        // Always true when Storage.getSdkVersion() is below 19. Otherwise the WRITE_SMS permission or the
        // write_sms app op is enough.
        return Storage.getSdkVersion() < 19 || Storage.hasPermission(ctx, "android.permission.WRITE_SMS") || Storage.isOpAllowed(ctx, "android:write_sms");
    }

    public static boolean isSupported(Context ctx, Action item) {
        int actionCode = item.getCode();
        boolean res = AccessibilityActions.containsCode(actionCode);
        // Accessibility actions are rejected while the accessibility service is not running. Code 512
        // with first argument 0 qualifies only through the accessibility service checks.
        if (res && !MyAccessibilityService.isRunning()) {
            return false;
        }
        if (res) {
            return true;
        }
        // Codes other than accessibility ones and this case of 512 always give false.
        if (actionCode == 512 && item.getIntArg(0).getValue() == 0 && MyAccessibilityService.isRunning() && MyAccessibilityService.supportsGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS)) {
            return true;
        }
        return false;
    }

    public static int getDefaultInt(int id) {
        // Falls back to 5 when AccessibilityActions has no mapping for id.
        Integer defaultValue = AccessibilityActions.codeOf(id);
        return defaultValue == null ? 5 : defaultValue.intValue();
    }

    public static boolean isInRange(Action item, int min, int max) {
        // A half-open range: with min 14 and max 22, values 14 to 21 pass and 22 fails.
        int action = item.getIntArg(0).getValue();
        return action >= min && action < max;
    }

    public static boolean isCategoryFifty(int id) {
        // Category 50; an unknown code below 1000 throws NullPointerException when unboxing.
        return getSpecCode(id).intValue() == 50;
    }

    public static boolean isRequestType(Action item) {
        return isCategoryFifty(item.getCode());
    }

    public static boolean matchesValue(Action item, int target) {
        int actualValue = item.getIntArg(0).getValue();
        // A value of 2 matches every target; e.g. with target 0, values 0 and 2 pass.
        return actualValue == target || actualValue == 2;
    }

    public static boolean hasScriptFunction(Action item, String expectedFunction) {
        // Argument 0 is treated as the script text in both of these checks.
        return ScriptUtil.scriptHasFunction(item.getStringArg(0).getValue(), expectedFunction);
    }

    public static boolean hasScriptFunctionWithArg(Action item, String expectedFunction, int argIndices, int targetArg, String targetValue) {
        return ScriptUtil.scriptHasFunctionWithMatchingArg(item.getStringArg(0).getValue(), expectedFunction, argIndices, targetArg, targetValue);
    }

    public static boolean isSelectable(int actionCode) {
        // The listed codes are not selectable; every other code, unknown ones included, is.
        switch (actionCode) {
            case 15:
            case 16:
            case 18:
            case 41:
            case 42:
            case 53:
            case 59:
            case 90:
            case 95:
            case 97:
            case 112:
            case 116:
            case 118:
            case 123:
            case 124:
            case 129:
            case 131:
            case 133:
            case 150:
            case 151:
            case 153:
            case 176:
            case 333:
            case 400:
            case 404:
            case 405:
            case 406:
            case 408:
            case 409:
            case 410:
            case 417:
            case 544:
            case 546:
            case 664:
            case 665:
            case 701:
            case 702:
            case 703:
            case 731:
            case 732:
            case 733:
            case 734:
            case 775:
            case 776:
            case 877:
            case 915:
            case 941:
                return false;
            default:
                return true;
        }
    }

    public static boolean isPortraitAction(int actionCode) {
        // Only 37 and 39.
        return actionCode == 39 || actionCode == 37;
    }

    public static boolean isSoundType(int actionCode) {
        // Codes 46, 47, 48, 49 and 194; isMinimalVariable uses this to keep them apart from the
        // other category 102 codes.
        return actionCode == 48 || actionCode == 47 || actionCode == 49 || actionCode == 46 || actionCode == 194;
    }

    /**
     * The argument index holding each code's scene name. getValueName, getActionScreen and
     * buildScreenContent repeat the same pairs, so a change here must be made in all of them.
     */
    public static int getScreenIndex(int actionCode) {
        switch (actionCode) {
            case 15:
                return 6;
            case 436:
                return 4;
            case 550:
                return 3;
            case 551:
                return 2;
            case 552:
                return 6;
            case 595:
                return 5;
            case 941:
                return 1;
            default:
                return -1;
        }
    }

    public static boolean isRadioAction(int actionCode) {
        // Only 355, 356 and 357.
        return actionCode == 355 || actionCode == 356 || actionCode == 357;
    }

    public static boolean isSwitchAction(int actionCode) {
        // Only 523, 525, 536 and 538.
        return actionCode == 523 || actionCode == 525 || actionCode == 536 || actionCode == 538;
    }

    public static boolean isRangeAction(int actionCode) {
        // 11 to 13, 23 to 25, and 28.
        return (actionCode >= 11 && actionCode <= 13) || ((actionCode >= 23 && actionCode <= 25) || actionCode == 28);
    }

    public static int toAltIndex(int index) {
        // 0 gives 3, 1 gives 2, 3 gives 4 and anything else 1. toAltIndexReversed undoes it for 0
        // to 3, e.g. 1 goes to 2 and back to 1.
        if (index == 0) {
            return 3;
        }
        if (index == 1) {
            return 2;
        }
        return index == 3 ? 4 : 1;
    }

    public static int toAltIndexReversed(int altIndex) {
        // 3 gives 0, 2 gives 1, 4 gives 3 and anything else 2.
        if (altIndex == 3) {
            return 0;
        }
        if (altIndex == 2) {
            return 1;
        }
        return altIndex == 4 ? 3 : 2;
    }

    public static String getUnitSuffix(int actionCode, int payloadKind) {
        // payloadKind is compared like an argument index of the table: 156's 2, 543's 0, 171's 1
        // and 2, and 172's 2 and 3. Other pairs give null.
        if (actionCode == 156 && payloadKind == 2) {
            return "ms";
        }
        if (actionCode == 543 && payloadKind == 0) {
            return "s";
        }
        if (actionCode == 171) {
            if (payloadKind == 1) {
                return "ms";
            }
            if (payloadKind == 2) {
                return "%";
            }
        } else if (actionCode == 172 && (payloadKind == 3 || payloadKind == 2)) {
            return "%";
        }
        return null;
    }

    public static int getUnitScale(int actionCode, int payloadKind) {
        // Arguments 0 and 1 of 171 and argument 1 of 172 give 100; all others give 1.
        if (actionCode == 171) {
            if (payloadKind == 1 || payloadKind == 0) {
                return 100;
            }
        } else if (actionCode == 172 && payloadKind == 1) {
            return 100;
        }
        return 1;
    }

    public static boolean isMatchingAction(int requested, int handlerId) {
        // handlerId 1 matches only requested 0 and 2 only requested 1; any other handlerId matches
        // everything, e.g. (5, 7) is true.
        if (handlerId == 1) {
            return requested == 0;
        }
        return handlerId != 2 || requested == 1;
    }

    public static boolean isCustomAction(int actionCode) {
        // The same 1000 boundary getSpecByCode and getLabel use.
        return actionCode >= 1000;
    }

    public static int getChoicesArrayId(int actionCode, int argIndex) {
        // Argument 2 of 65, its set argument, uses the boolean array; every other pair gets the
        // plain one.
        if (actionCode == 65 && argIndex == 2) {
            return R.array.choices_bool_value_boolean;
        }
        return R.array.choices_bool_value;
    }

    /**
     * setupActionScreen turns a stored int into a constant with values()[n], so the order of these
     * constants gives saved values their meaning.
     */
    public enum InputType {
        Normal,
        CapWords,
        CapLetters,
        NumericDecimal,
        NumericInteger,
        Password,
        PhoneNumber,
        PassCode;
    }

    /**
     * Five constants, as many as the labels getLocalizedNames returns.
     */
    public enum AlarmAction {
        SnoozeCurrent,
        DisableCurrentOrNext,
        DisableByLabel,
        DisableByTime,
        DisableAny;
    }

    public enum ScreenMode {
        Normal,
        BatterySaver;
    }

    /**
     * Three constants, as many as the displayChoices labels for argument 0 of code 667.
     */
    public enum OutputFormat {
        Raw,
        Formatted,
        TableURIFormatted;
    }

    /**
     * Fourteen constants, as many as the textOpLabels strings.
     */
    public enum ListOperation {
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
        Squash;
    }

}
