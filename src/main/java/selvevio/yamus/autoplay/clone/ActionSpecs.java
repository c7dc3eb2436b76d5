package selvevio.yamus.autoplay.clone;

import android.media.MediaRecorder;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static tables of action, category and option metadata. The static block fills them and then
 * indexes every action by code and by category.
 */
public class ActionSpecs {
    public static final int[] textOpLabels;
    public static final String[] rebootModes;
    public static final String[] componentTypes;
    public static final String[] mediaKeyActions;
    public static final String[] audioStreamNames;
    public static final String[] keyNames;
    public static final String[] dpadDirections;
    public static final String[] ROTATION_DEGREES;
    public static final Map<Integer, Integer> categoryLabels;
    public static final int[] codecIds;
    public static final String[] audioCodecNames;
    public static final int[] outputFormatIds;
    public static final String[] MEDIA_FORMATS;
    public static final String[] outputFormatNames;
    public static final String[] fileExtensions;
    public static final String[] audioSources;
    private static final int[] orientationCodes;
    private static final int[] colors;
    private static final int[] specialActionCodes;

    private static final ActionSpec defaultItem;
    private static final ActionSpec[] actionDefs;
    private static final Map<Integer, Integer> altCodes;
    private static final Map<Integer, String> displayNames;
    private static final Map<Integer, String> labels;
    private static final Map<Integer, Integer> defaultValues;
    private static final String[] audioFormatLabels;
    public static String[] colorEffectNames;
    public static String[] cachedNames;
    public static int[] sequenceChoices;
    public static String[] cachedLabels;
    public static String[] focusModes;
    public static int[] focusModeLabels;
    public static int[] choiceIds;
    public static String[] sceneModes;
    public static int[] heights;
    public static String[] conversionFunctions;
    private static int[] displayChoices;
    private static int[] batterySaverLabels;
    private static int[] flags;

    private static Set<Integer> codeSet;
    private static List<Integer> actionIds;
    private static List<Integer> categoryCodes;
    private static Map<Integer, Integer> codeToIndex;
    private static Map<Integer, List<Integer>> childrenByCategory;
    private static Map<Integer, List<Integer>> childrenFirst;
    private static Map<Integer, List<Integer>> childrenSecond;
    private static String[] fallbackCategories;
    private static String[] intentCategories;

    private static boolean gpsChecked;
    private static boolean accessibilityChecked;
    private static boolean cameraChecked;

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
        // codecIds, audioCodecNames and audioFormatLabels share one order, so index 0 is AMR_NB,
        // "amrn" and "AMR Narrowband". Reordering one array means reordering all three.
        codecIds = new int[]{MediaRecorder.AudioEncoder.AMR_NB, MediaRecorder.AudioEncoder.AMR_WB, MediaRecorder.AudioEncoder.AAC};
        audioCodecNames = new String[]{"amrn", "amrw", "aac"};
        // Index i of outputFormatIds, MEDIA_FORMATS and fileExtensions describes the same format
        // across all five entries. The fifth entry repeats AMR_NB with the same name and the "amr"
        // extension.
        outputFormatIds = new int[]{MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.OutputFormat.AMR_NB, MediaRecorder.OutputFormat.AMR_WB, MediaRecorder.OutputFormat.AMR_NB};
        MEDIA_FORMATS = new String[]{"MP4", "3GPP", "AMR Narrowband", "AMR Wideband", "AMR Narrowband"};
        outputFormatNames = new String[]{"mp4", "3gpp", "amrn", "amrw"};
        fileExtensions = new String[]{"mp4", "3gp", "amr", "awb", "amr"};
        audioSources = new String[]{"def", "mic", "callout", "callin", "call"};
        orientationCodes = new int[]{1, 2, 0, 8};
        // These are packed opaque ARGB ints written as signed values. For example, -65536 is
        // 0xFFFF0000 and -1 is 0xFFFFFFFF.
        colors = new int[]{-65536, -16711936, -16776961, -256, -16711681, -65281, -23296, -38476, -1};
        specialActionCodes = new int[]{30, 35, 134};

        // argument count, then label / default / flags for each plugin argument
        Object[] ccAction = {5, R.string.pl_configuration, "", 0, 1, 1, R.string.pl_package, "", 0, 0, 1, R.string.pl_name, "", 0, 0, 0, R.string.pl_timeout_seconds, "0:" + Timeouts.maxSeconds() + ":0", 0, 0};
        defaultItem = new ActionSpec(1000, -1, 100, 4, "plugin", ccAction);

        // This runs before altCodes, displayNames, labels, defaultValues, the later arrays and the
        // category lists are assigned, so getActions sees every one of those fields as null.
        actionDefs = getActions();

        altCodes = new HashMap<>();
        displayNames = new HashMap<>();
        labels = new HashMap<>();
        defaultValues = new HashMap<>();
        audioFormatLabels = new String[]{"AMR Narrowband", "AMR Wideband", "AAC"};
        colorEffectNames = new String[]{"bw", "eblue", "egreen", "ered", "grey", "alpha"};
        // cachedNames and sequenceChoices are parallel, with 8 entries each, so the name at index
        // i is labelled by the string at index i.
        cachedNames = new String[]{"auto", "cloudy-daylight", "daylight", "fluorescent", "incandescent", "shade", "twilight", "warm-fluorescent"};
        sequenceChoices = new int[]{R.string.ml_auto, R.string.ml_cloudy, R.string.ml_daylight, R.string.ml_flourescent, R.string.ml_incandescent, R.string.ml_shade, R.string.ml_twilight, R.string.ml_warm_flourescent};
        // cachedLabels and choiceIds are parallel, with 5 entries each.
        cachedLabels = new String[]{"auto", "off", "on", "red-eye", "torch"};
        // focusModes and focusModeLabels are parallel, with 6 entries each.
        focusModes = new String[]{"auto", "fixed", "macro", "infinity", "edof", "continuous-picture"};
        focusModeLabels = new int[]{R.string.ml_auto, R.string.ml_fixed, R.string.pl_focus_macro, R.string.word_infinity, R.string.pl_edof, R.string.pl_continuous};
        choiceIds = new int[]{R.string.ml_auto, R.string.word_off, R.string.word_on, R.string.ml_red_eye, R.string.an_torch};
        // sceneModes and heights are parallel, with 16 entries each. Adding a mode needs a label
        // at the same index.
        sceneModes = new String[]{"auto", "action", "barcode", "beach", "candlelight", "fireworks", "landscape", "night", "night-portrait", "party", "portrait", "snow", "sports", "steady-photo", "sunset", "theatre"};
        heights = new int[]{R.string.ml_auto, R.string.word_action, R.string.ml_barcode, R.string.ml_beach, R.string.ml_candlelight, R.string.ml_fireworks, R.string.ml_landscape, R.string.ml_night, R.string.ml_night_portrait, R.string.ml_party, R.string.ml_portrait, R.string.ml_snow, R.string.ml_sports, R.string.ml_steady, R.string.ml_sunset, R.string.ml_theatre};
        conversionFunctions = new String[]{"byteToKbyte", "byteToMbyte", "byteToGbyte", "datetimeToSec", "secToDatetime", "secToDatetimeM", "secToDatetimeL", "htmlToText", "celsToFahr", "fahrToCels", "centToInch", "inchToCent", "metreToFeet", "feetToMetre", "kgToPound", "poundToKg", "kmToMile", "mileToKm", "urlDecode", "urlEncode", "binToDec", "decToBin", "hexToDec", "decToHex", "base64encode", "base64decode", "toMd5", "toSha1", "toLowerCase", "toUpperCase", "toUpperCaseFirst"};
        displayChoices = new int[]{R.string.ml_raw, R.string.ml_formatted, R.string.ml_uri_formatted};
        batterySaverLabels = new int[]{R.string.ml_format_normal, R.string.ml_battery_saver, R.string.verb_toggle};
        flags = new int[]{R.string.ml_snooze, R.string.ml_disable_current, R.string.ml_disable_by_label, R.string.ml_disable_by_time, R.string.ml_disable_any};
        codeSet = null;
        actionIds = new ArrayList<>();
        categoryCodes = new ArrayList<>();
        codeToIndex = new HashMap<>();
        childrenByCategory = new HashMap<>();
        childrenFirst = new HashMap<>();
        childrenSecond = new HashMap<>();
        fallbackCategories = null;
        // Index 0 is null rather than a category string, so code that indexes this array has to
        // allow a null entry.
        intentCategories = new String[]{null, "android.intent.category.DEFAULT", "android.intent.category.ALTERNATIVE", "android.intent.category.BROWSABLE", "android.intent.category.CAR_DOCK", "android.intent.category.DESK_DOCK", "android.intent.category.HOME", "android.intent.category.INFO", "android.intent.category.LAUNCHER", "android.intent.category.PREFERENCE", "android.intent.category.SELECTED_ALTERNATIVE", "android.intent.category.TAB", "android.intent.category.TEST", "com.google.intent.category.CARDBOARD"};
        gpsChecked = false;
        accessibilityChecked = false;
        cameraChecked = false;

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

        // The keys here are the same 23 category codes as categoryLabels, giving each category its
        // icon attribute. A category added to one map needs an entry in the other.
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

        // Keyed by action code. The number of entries is checked against the visible primary
        // actions once indexing ends.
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

        // Keyed by action code. Codes 205 and 197 map to the same action. Codes 251 and 257 hold
        // component class names rather than Settings action strings.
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

        defaultValues.put(307, 3);
        defaultValues.put(304, 2);
        defaultValues.put(308, 1);
        defaultValues.put(306, 0);
        defaultValues.put(309, 8);
        defaultValues.put(305, 5);
        defaultValues.put(303, 4);
        defaultValues.put(311, 6);

        // The category lists must exist before the action loop below, which looks them up with get
        // and would hit null otherwise. categoryCodes follows HashMap iteration order, not the
        // order of the puts above.
        for (Integer code: categoryLabels.keySet()) {
            categoryCodes.add(code);
            childrenByCategory.put(code, new ArrayList<Integer>());
            childrenFirst.put(code, new ArrayList<Integer>());
            childrenSecond.put(code, new ArrayList<Integer>());
        }

        // index every action and sort it into its category's lists
        int dnIndex = 0;
        // Each action is recorded by code, both in order and in its category. codeToIndex gives
        // the action's position in actionDefs. A repeated code keeps only its last position there,
        // but appears twice in actionIds. An action whose category has no entry in categoryLabels
        // is still indexed but lands in no category list.
        for (int i = 0; i < actionDefs.length; i++) {
            ActionSpec spec = actionDefs[i];
            codeToIndex.put(spec.code, i);
            actionIds.add(spec.code);
            List<Integer> children = childrenByCategory.get(spec.category);
            if (children != null) {
                children.add(spec.code);
                if (spec.isPrimary()) {
                    if (!spec.isHidden()) {
                        // Only primary actions that are not hidden and belong to a known category
                        // are counted.
                        ++dnIndex;
                    }
                    childrenFirst.get(spec.category).add(spec.code);
                } else {
                    childrenSecond.get(spec.category).add(spec.code);
                }
            }
        }

        // The count of visible primary actions must equal the number of settings keys in
        // displayNames. This fires on any mismatch, more or fewer, and only logs, so
        // initialization carries on either way.
        if (dnIndex != displayNames.size()) {
            Logger.warn("ActionSpecs", "fewer android setting strings defined than settings action codes");
        }
    }

}
