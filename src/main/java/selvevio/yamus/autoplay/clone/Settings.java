/*
 * Runs the app's four-page preferences screen and holds static helpers that read and write the
 * same shared preference keys. onCreate copies every preference into a Bundle and builds a
 * ViewPager whose adapter inflates each page, binds its widgets to fields and loads their values;
 * a tab bar is kept in step with the pager in both directions. While the user edits, listeners OR
 * flag bits into the static pendingChanges. Leaving by the home or back key runs checkAndExit,
 * which validates and commits the fields through savePrefs and then acts on the collected bits.
 * The Cancel menu item instead writes the Bundle back over the preferences.
 */
package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvolia.taskerm.genericaction.GenericActionActivityConfigureNotificationChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * One listener object serves clicks, spinner selections, seek bars and the accelerometer, so each
 * callback tells its sources apart by comparing the view, the seek bar or the parent id.
 */
public class Settings extends MyActivity implements SensorEventListener, View.OnClickListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * Works as both pager adapter and page listener: it inflates a tab's layout when the pager
     * asks for it, fills it from prefs, and moves the tab bar when the user swipes.
     */
    public class SettingsPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
    {
        private Context context;
        private ViewPager pager;

        /**
         * Registers itself on the pager as adapter and as page-change listener, so constructing it
         * is all the wiring the pager needs.
         */
        public SettingsPagerAdapter (Activity context, ViewPager pager)
        {
            this.context  = context;
            this.pager    = pager;

            pager.setAdapter (this);
            pager.setOnPageChangeListener (this);
        }

        /**
         * Called from onDestroy. Besides its own references it clears the activity's tabHost and
         * tabBar and releases the tab bar, so nothing may touch the tab bar after this call.
         */
        public void releaseViews()
        {
            context = null;
            pager  = null;
            tabHost = null;

            tabBar.release();
            tabBar = null;
        }

        @Override
        public int getCount()
        {
            // The page count comes from the enum, so SettingsTab, tabLayouts and tabTitleIds have
            // to keep the same length and order.
            return SettingsTab.values().length;
        }

        @Override
        public boolean isViewFromObject (View view, Object object)
        {
            // The page object handed to the pager is the ScrollView itself, so identity is the
            // test.
            return view == object;
        }

        @Override
        public Object instantiateItem (ViewGroup container, int position)
        {
            LayoutInflater inflater = LayoutInflater.from (context);

            // The page is inflated without a parent and added to the container before the init
            // methods run, because they find widgets through the activity's findViewById, which
            // only searches views already attached to the window's hierarchy.
            ScrollView scrollView = (ScrollView) inflater.inflate (tabLayouts [position], null);
            container.addView (scrollView, 0);

            // Each case binds one page's widgets to fields and loads their values, so fields of a
            // page stay null until the pager creates that page.
            switch (position) {
                case 0:
                    initGeneralViews (scrollView);
                    loadGeneralPrefs ();

                    findViewById(R.id.lock_icon_colour_checkbox).setOnClickListener (Settings.this);
                    themeSpinner.setOnItemSelectedListener (Settings.this);
                    dragModeSpinner.setOnItemSelectedListener(Settings.this);
                    languageSpinner.setOnItemSelectedListener (Settings.this);
                    orientationSpinner.setOnItemSelectedListener (Settings.this);
                    // The indexes are read after loading, so onItemSelected can compare later
                    // selections against the loaded positions and set flag bits only for real
                    // changes.
                    themeIndex       = themeSpinner.getSelectedItemPosition();
                    dragModeIndex    = dragModeSpinner.getSelectedItemPosition();
                    languageIndex    = languageSpinner.getSelectedItemPosition();
                    orientationIndex = orientationSpinner.getSelectedItemPosition();

                    updateDownloadButton ();
                    setHwAccelVisible (Settings.isLegacyPrefs (prefs));
                    break;

                case 1:
                    initMonitorViews (scrollView);
                    loadMonitorPrefs ();

                    findViewById(R.id.monitor_not_actions_checkbox).setOnClickListener (Settings.this);
                    customPulldownIndex = customPulldownSpinner.getSelectedItemPosition ();
                    customPulldownSpinner.setOnItemSelectedListener (Settings.this);

                    // Bit 1 of the "flags" extra moves focus to the calibrate button; for example
                    // flags=3 focuses it and flags=2 does not.
                    if ((getIntent ().getIntExtra ("flags", 0) & 1) > 0) {
                        calibrateButton.setFocusable (true);
                        calibrateButton.setFocusableInTouchMode (true);
                        calibrateButton.requestFocus ();
                    }

                    // Rows that cannot work on this device are hidden: the new cell API row below
                    // API 17, the sensor row when SensorSupport reports no support, and the ac row
                    // before Lollipop.
                    if (AppPrefs.getSdkVersion () < 17) findViewById(R.id.new_cell_api_layout).setVisibility (View.GONE);
                    if (!SensorSupport.isSupported (Settings.this)) findViewById(R.id.sm_layout).setVisibility (View.GONE);
                    if (!Storage.isPostLollipop()) findViewById(R.id.ac_layout).setVisibility (View.GONE);
                    updateMonitorVisibility (Settings.isSensorInit (prefs), Settings.isFnEnabled (Settings.this, prefs));
                    setAppCheckVisible (Settings.isLegacyPrefs (prefs));
                    break;

                case 2:
                    initQstAndShortcutViews (scrollView);
                    loadActionPrefs ();

                    findViewById(R.id.appshortcut_checkbox).setOnClickListener (Settings.this);
                    break;

                case 3:
                    initMiscViews (scrollView);
                    loadMiscPrefs ();

                    changeTrackIndex = changeTrackSpinner.getSelectedItemPosition ();
                    changeTrackSpinner.setOnItemSelectedListener (Settings.this);
                    break;
            }

            // These steps run for every page once its case is done. Each walks a shared id array
            // and skips ids this page lacks. Loading comes before addTextWatchers, so filling the
            // fields does not set pendingChanges.
            applyLabelTexts      (scrollView);
            applyDividerColour   (scrollView);
            setImageButtonListeners (scrollView);
            bindCheckBoxListeners   (scrollView);
            addTextWatchers         (scrollView);
            // bindCheckBoxes walks every slot of checkBoxes, so boxes on pages created earlier are
            // read again too; slots still null are skipped.
            bindCheckBoxes          ();
            settingsKeys.load (prefs);

            return scrollView;
        }

        @Override
        public void destroyItem (ViewGroup container, int position, Object object)
        {
            container.removeView(((ScrollView) object));
        }

        @Override
        public void onPageScrolled (int page, float offset, int posOffset)
        {
        }

        @Override
        public void onPageSelected (int page)
        {
            // The check avoids selecting a tab that is already shown. The listener in setupTabs
            // moves the pager when a tab is tapped, so the tab bar and pager stay in step both
            // ways.
            if (tabBar.getSelected () != page) tabBar.selectTab (page);
        }

        @Override
        public void onPageScrollStateChanged (int value)
        {
        }

    }

    /**
     * Ordinals are pager positions; Action (ordinal 2) is the page opened when the activity starts
     * from a quick settings tile.
     */
    private enum SettingsTab
    {
        UI, Monitor, Action, Misc
    }


    /**
     * Spinner positions 0 to 3 are the values stored under "hideStatusBar" and tested in
     * applyHideStatusBar.
     */
    private static final int[] hideStatusBarLabelIds = { R.string.word_never, R.string.ml_when_editing_scenes, R.string.ml_when_in_landscape_ori, R.string.word_always };
    /**
     * Positions 0 and 1 are the values stored under "appcheckMethod"; getAppCheckMethod turns 0
     * into 1 when the accessibility service is not available.
     */
    private static final int[] permissionLabelIds = { R.string.word_accessibility, R.string.ml_android_settings_package_usage_stats };
    /**
     * The chosen position is saved as "dragModeNew", and getDragMode's fallback value 4 selects
     * the fifth label here.
     */
    private static final int[] dragModeLabelIds = { R.string.ml_right_visible, R.string.ml_right_invisible, R.string.ml_left_visible, R.string.ml_left_invisible, R.string.ml_drag_on_selection_only, R.string.ml_when_selecting_with_menu_option, R.string.word_disabled };
    /**
     * Only the length is read, to decide how many tabs setupTabs adds.
     */
    private static final int[] tabLayoutIds = { R.id.tab_one_layout, R.id.tab_two_layout, R.id.tab_three_layout, R.id.tab_four_layout };
    /**
     * The layout to inflate for each pager position, indexed directly in instantiateItem.
     */
    private static final int[] tabLayouts = { R.layout.settings_ui, R.layout.settings_monitor, R.layout.settings_action, R.layout.settings_misc };
    private static final int[] tabTitleIds = { R.string.settings_tab_ui, R.string.settings_tab_monitor, R.string.settings_tab_action, R.string.settings_tab_misc };
    /**
     * Every divider listed here gets the theme's divider colour when a page is built; ids not
     * found are skipped.
     */
    private static final int[] dividerIds = { R.id.settings_divider_lock, R.id.settings_divider_localization, R.id.settings_divider_ui_profile_list_view, R.id.settings_divider_ui_general, R.id.settings_divider_monitor_general, R.id.settings_divider_screen_off, R.id.settings_divider_screen_off_or_on, R.id.settings_divider_screen_on, R.id.settings_divider_gestures, R.id.settings_divider_debug, R.id.settings_divider_factory };
    /**
     * Views hidden by hideUnusedLayouts whenever the misc page is created.
     */
    private static final int[] factoryIds = { R.id.settings_divider_factory, R.id.factory_external_cache_layout };
    private static final int[] rowIds = { R.id.ask_profile_layout, R.id.confirm_context_and_task_deletes_layout, R.id.confirm_profile_deletes_layout, R.id.orientation_layout, R.id.hide_status_bar_layout, R.id.show_enable_layout, R.id.auto_collapse_layout, R.id.settings_divider_lock, R.id.lock_code_layout, R.id.lock_all_layout, R.id.settings_divider_screen_on, R.id.settings_divider_screen_off_or_on, R.id.launch_check_time_layout, R.id.custom_not_task_layout, R.id.wifi_check_time_layout, R.id.bt_check_time_layout, R.id.gps_check_time_layout, R.id.loc_check_time_layout, R.id.gps_check_timeout_layout, R.id.off_check_time_layout, R.id.off_check_timeout_layout, R.id.wifi_check_timeout_layout, R.id.bt_check_timeout_layout, R.id.appcheck_method_layout, R.id.gesture_match_sample_rate_initial_layout, R.id.gesture_match_radius_layout, R.id.gesture_match_reset_time_layout, R.id.orientation_state_sensitivity_layout, R.id.max_tasks_layout, R.id.change_track_layout, R.id.debugsd_layout, R.id.logging_enable_layout, R.id.extra_loggin_layout };
    /**
     * Parallel with editLabelIds: savePrefs checks each field in turn and names a failing field by
     * the label at the same index, so both arrays need the same order and length (fifteen each).
     */
    private static final int[] editIds = { R.id.iterations_edit, R.id.focus_time_edit, R.id.launch_check_time_edit, R.id.loc_check_time_edit, R.id.gps_check_time_edit, R.id.gps_check_timeout_edit, R.id.wifi_check_time_edit, R.id.wifi_check_timeout_edit, R.id.bt_check_time_edit, R.id.bt_check_timeout_edit, R.id.off_check_time_edit, R.id.off_check_timeout_edit, R.id.gesture_match_radius_edit, R.id.gesture_match_sample_rate_initial_edit, R.id.gesture_match_reset_time_edit };
    /**
     * The launch-check label is picked once, when the class is loaded, by the platform level.
     */
    private static final int[] editLabelIds = { R.string.settings_iterations_label, R.string.settings_focus_time_label, AppPrefs.isPostLollipop () ? R.string.settings_launch_check_time_label_post_l : R.string.settings_launch_check_time_label, R.string.settings_loc_check_time_label, R.string.settings_gps_check_time_label, R.string.settings_gps_check_timeout_label, R.string.settings_wifi_check_time_label, R.string.settings_wifi_check_timeout_label, R.string.settings_bt_check_time_label, R.string.settings_bt_check_timeout_label, R.string.settings_off_check_time_label, R.string.settings_off_check_timeout_label, R.string.settings_gesture_match_radius_label, R.string.settings_gesture_match_sample_rate_initial_label, R.string.settings_gesture_match_reset_time_label };

    /**
     * Bit set of follow-up work collected while editing. It is static so getPendingChanges can
     * expose it, and onCreate resets it. applyPendingChanges tests bits 2, 4, 0x10, 0x40 and 0x80;
     * the other bits set here (1, 8, 0x20, 0x200) are not tested in this class.
     */
    private static int pendingChanges = 0;

    private RelativeLayout tabHost;

    private TabBar tabBar;
    private Button  calibrateButton;
    /**
     * True when no lock-code prompt is needed: set at start if a code was already saved, and again
     * once the prompt has been answered.
     */
    private boolean lockPromptShown;
    private SharedPreferences prefs;
    private ImageView notificationIcon;
    /**
     * Drawable name or icon path saved under "cust_notification"; onActivityResult replaces it
     * after the user picks an icon.
     */
    private String    notificationIconName;

    private Button  languageDownloadButton;

    private SeekBar textSizeSeeker;
    private SeekBar autoCollapseSeeker;
    private SeekBar maxTasksSeeker;

    private ImageButton accentView;

    private TextView maxTasksValue;
    private TextView textSizeValue;
    private TextView autoCollapseValue;

    private Spinner algorithmSpinner;
    private Spinner customPulldownSpinner;
    private Spinner languageSpinner;
    private Spinner orientationSpinner;

    /**
     * Position the orientation spinner held when its page was built; onItemSelected compares new
     * positions with it.
     */
    int orientationIndex;

    private EditText btCheckTimeEdit;
    private EditText btCheckTimeoutEdit;
    private EditText wifiCheckTimeoutEdit;
    private EditText gestureRadiusEdit;
    private EditText gestureSampleRateEdit;
    private EditText gestureResetTimeEdit;

    /**
     * Wall-clock start of a calibration run; onSensorChanged ends the run once more than 4000 ms
     * have passed since this moment.
     */
    private long     gestureStartTime;

    private ViewPager         pager;
    private SettingsPagerAdapter pagerAdapter;

    private Spinner orientationSensitivitySpinner;
    private Spinner hideStatusBarSpinner;
    private Spinner dragModeSpinner;
    private Spinner pressureWhenOffSpinner;
    private Spinner tempWhenOffSpinner;
    private Spinner humidityWhenOffSpinner;
    private Spinner lightWhenOffSpinner;
    private Spinner magnetWhenOffSpinner;
    private Spinner proxWhenOffSpinner;
    private Spinner accelWhenOffSpinner;
    private Spinner stepsWhenOffSpinner;
    private Spinner themeSpinner;
    private Spinner clockAlarmSpinner;
    private Spinner appCheckMethodSpinner;
    private Spinner changeTrackSpinner;

    private CheckBox googleDriveCheckBox;

    private EditText launchCheckTimeEdit;
    private EditText lockCodeEdit;
    private EditText focusTimeEdit;
    private EditText iterationsEdit;
    private EditText locCheckTimeEdit;
    private EditText offCheckTimeEdit;
    private EditText offCheckTimeoutEdit;
    private EditText gpsCheckTimeEdit;
    private EditText gpsCheckTimeoutEdit;
    private EditText wifiCheckTimeEdit;

    /**
     * Loaded spinner positions, captured in instantiateItem. They are not updated when the
     * selection changes, so a flag bit set once stays set even if the user returns to the first
     * choice.
     */
    int languageIndex;
    int changeTrackIndex;
    int customPulldownIndex;
    int dragModeIndex;
    int themeIndex;

    /**
     * Created in a field initializer, so it runs during construction, before onCreate. The arrays
     * below derive from it and must be declared after it, because Java runs field initializers in
     * textual order.
     */
    private final com.fenvolia.taskerm.settings.SettingsScreen settingsKeys = com.fenvolia.taskerm.settings.SettingsScreens.forActivity(this);
    /**
     * checkBoxIds, checkBoxDefaults and checkBoxKeys are parallel: slot i pairs a view id with its
     * default and its pref key, and onClick and savePrefs address boxes by these slot numbers.
     */
    private final int[] checkBoxIds = com.fenvolia.taskerm.settings.SettingsScreenArrays.getCheckBoxIds(settingsKeys);
    private final boolean[] checkBoxDefaults = com.fenvolia.taskerm.settings.SettingsScreenArrays.getCheckBoxDefaults(settingsKeys);
    private final String[] checkBoxKeys = com.fenvolia.taskerm.settings.SettingsScreenArrays.getCheckBoxKeys(settingsKeys);
    private final int[] labelResIds = com.fenvolia.taskerm.settings.SettingsScreenArrays.getLabelResIds(settingsKeys);
    private final int[] labelViewIds = com.fenvolia.taskerm.settings.SettingsScreenArrays.getLabelViewIds(settingsKeys);
    /**
     * taskButtonIds, imageButtonIds and imageButtonTasks are read at one shared index when a help
     * button is clicked; onCreate refuses to run if the last two differ in length.
     */
    private final int[] taskButtonIds = com.fenvolia.taskerm.settings.SettingsScreenArrays.getTaskButtonIds(settingsKeys);
    private final int[] imageButtonIds = com.fenvolia.taskerm.settings.SettingsScreenArrays.getImageButtonIds(settingsKeys);
    private final int[] imageButtonTasks = com.fenvolia.taskerm.settings.SettingsScreenArrays.getImageButtonTasks(settingsKeys);

    /**
     * Copy of every preference taken in onCreate; the Cancel menu item writes it back, replacing
     * anything saved since.
     */
    private Bundle                  savedPrefs = null;
    private BroadcastReceiver       taskerReceiver = null;
    private ProgressDialog progressDialog = null;
    /**
     * Chooses between the two monitor restart calls in applyPendingChanges.
     */
    private boolean                 launchedExternal = false;
    /**
     * Index of the chosen accent colour; -1 means the default accent and is stored as-is.
     */
    private int                     accentIndex = -1;
    private EditText[]              customNotTaskEdits = new EditText[3];
    /**
     * Sized by QstTasks.count() while qstTaskEditIds lists three ids, and the loops index both
     * arrays up to count, so count must not exceed three; likewise AppShortcuts.count() must not
     * exceed the four app shortcut ids.
     */
    private EditText[]              qstTaskEdits = new EditText[QstTasks.count()];
    private EditText[]              appShortcutEdits = new EditText[AppShortcuts.count()];

    private int[] customNotTaskEditIds = new int[] {R.id.custom_not_task_one_edit, R.id.custom_not_task_two_edit, R.id.custom_not_task_three_edit };
    private int[] customNotTaskChooseIds = new int[] {R.id.custom_not_task_one_choose, R.id.custom_not_task_two_choose, R.id.custom_not_task_three_choose };

    private int[] qstTaskEditIds = new int[] {R.id.qst_task_one_edit, R.id.qst_task_two_edit, R.id.qst_task_three_edit };
    private int[] qstTaskChooseIds = new int[] {R.id.qst_task_one_choose, R.id.qst_task_two_choose, R.id.qst_task_three_choose };
    private int[] appShortcutEditIds = new int[] {R.id.appshortcut_one_edit, R.id.appshortcut_two_edit, R.id.appshortcut_three_edit, R.id.appshortcut_four_edit };
    private int[] appShortcutChooseIds = new int[] {R.id.appshortcut_one_choose, R.id.appshortcut_two_choose, R.id.appshortcut_three_choose, R.id.appshortcut_four_choose };

    /**
     * Any text change in one of these fields sets bit 2 of pendingChanges (see addTextWatchers).
     */
    private int[] delayEditIds = new int[] {R.id.launch_check_time_edit, R.id.bt_check_time_edit, R.id.wifi_check_time_edit, R.id.gps_check_time_edit, R.id.loc_check_time_edit, R.id.gps_check_timeout_edit, R.id.off_check_time_edit, R.id.off_check_timeout_edit, R.id.wifi_check_timeout_edit, R.id.bt_check_timeout_edit, R.id.gesture_match_radius_edit, R.id.gesture_match_reset_time_edit, R.id.gesture_match_sample_rate_initial_edit };

    /**
     * Sized from checkBoxIds, which must already be set when this initializer runs. Slots stay
     * null until bindCheckBoxListeners finds the box on a created page.
     */
    private CheckBox[] checkBoxes = new CheckBox[checkBoxIds.length];
    private View[] dividerViews = new View[rowIds.length];

    /**
     * Largest absolute value seen on any accelerometer axis during calibration, in m/s².
     */
    private float                   maxGestureAccel = 0;

    /**
     * Non-null only while calibration listens, so unregisterSensor also uses it as the "listening"
     * flag.
     */
    private SensorManager sensorManager = null;

    public static String[] getTabTitles (Resources resources)
    {
        return ResourceUtils.getStrings (resources, tabTitleIds);
    }

    public static String[] getPermissionLabels (Resources resources)
    {
        return ResourceUtils.getStrings (resources, permissionLabelIds);
    }

    public static final int getPendingChanges ()
    {
        return pendingChanges;
    }

    public static boolean isLegacyPrefs (SharedPreferences prefs)
    {
        return false;
    }

    public static boolean isLegacyDevice (Context context)
    {
        return false;
    }

    /**
     * True while the current preferences are in force, that is unless the legacy ones are.
     */
    public static boolean isEnabled (SharedPreferences prefs)
    {
        return !isLegacyPrefs (prefs);
    }

    /**
     * 5 is the full interface; in beginner mode (Main's "beginnerMode") the level is 1.
     */
    public static int getUserLevel (Context context)
    {
        return Storage.getPrefs (context).getBoolean ("beginnerMode", false) ? 1 : 5;
    }

    /**
     * The only receiver here waits for the app's own end-of-download broadcast.
     */
    @Override
    public Intent registerReceiver (BroadcastReceiver receiver, IntentFilter filter)
    {
        // From API 33 the overload with flags is used; RECEIVER_NOT_EXPORTED keeps broadcasts sent
        // by other apps out. Older releases take the plain overload.
        return (Build.VERSION.SDK_INT >= 33) ? super.registerReceiver (receiver, filter, Context.RECEIVER_NOT_EXPORTED) : super.registerReceiver (receiver, filter);
    }

    public static ThemeSettings.ThemeId getTheme (SharedPreferences prefs)
    {
        // A value under the older "theme" key is read once and removed before mapping, so the next
        // call falls through to "themeMaterial"; for example a stored 2 yields Light this time
        // only, unless savePrefs later writes "themeMaterial".
        if (prefs.contains ("theme")) {
            int index = prefs.getInt ("theme", 3);

            prefs.edit ().remove ("theme").commit ();

            switch (index) {
                case 0:
                    return ThemeSettings.ThemeId.DefaultDark;

                case 1:
                    return ThemeSettings.ThemeId.Dark;

                case 2:
                    return ThemeSettings.ThemeId.Light;

                default:
                    return ThemeSettings.ThemeId.LightDarkAB;
            }
        }

        // The stored int indexes ThemeId.values() directly, so the theme spinner order, the enum
        // order and saved values must agree.
        int material = prefs.getInt ("themeMaterial", PrefDefaults.DefaultValues.DefaultBools.ThemeDefault.themeMaterial);

        return ThemeSettings.ThemeId.values () [material];
    }

    public static int getAppCheckMethod (Context context, SharedPreferences prefs)
    {
        int method = prefs.getInt ("appcheckMethod", PrefDefaults.DefaultValues.DefaultInts.getAppCheckDefault (context));

        // Method 0 needs the accessibility service; when it is not available the result falls back
        // to 1, so callers never get 0 then.
        if (method == 0 && !MyAccessibilityService.isAvailable ()) method = 1;

        return method;
    }

    public static void clearPrompt (Context context)
    {
    }

    public static int getDragModeFromContext(Context context)
    {
        return Settings.getDragMode(AppPrefs.getPrefs (context));
    }

    public static int getDragMode (SharedPreferences prefs)
    {
        if (prefs.contains ("dragMode")) {
            // An older "dragMode" key is dropped the first time it is seen and the value 4 is
            // returned; later calls read "dragModeNew", which also defaults to 4.
            prefs.edit ().remove ("dragMode").commit ();

            return 4;
        }

        return prefs.getInt ("dragModeNew", 4);
    }

    public static void requestPreferredOrientation (final Activity activity)
    {
        SharedPreferences prefs  = AppPrefs.getPrefs (activity);
        // "uiori" 1 requests portrait, 2 landscape; 0 and any other value let the user's rotation
        // decide.
        int              choice = prefs.getInt ("uiori", 0);

        final int requestedOrientation;

        switch (choice) {
            case 1:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;

            case 2:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;

            default:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                break;

        }

        // The orientation is applied on the UI thread, and blockingAwait makes this call wait
        // until it has run.
        com.fenvolia.taskerm.rx.RxHelper.runOnUi(() -> applyOrientation(activity, requestedOrientation)).blockingAwait();
    }

    private static void applyOrientation (Activity contextForOrientation, int orientation)
    {
        com.fenvolia.taskerm.util.Util.setOrientation (contextForOrientation, orientation, "requestPreferredOrientation");
    }

    public static void applyHideStatusBar (final Activity activity)
    {
        SharedPreferences prefs  = AppPrefs.getPrefs (activity);
        int               hideStatusBarCase = prefs.getInt ("hideStatusBar", 1);

        // Value 3 always hides the bar, 1 only in the two scene editor activities, 2 only in
        // landscape, and 0 never. The class test is exact equality, so a subclass of either editor
        // does not match.
        if (hideStatusBarCase == 3
                || (hideStatusBarCase == 1 && (activity.getClass () == SceneEdit.class || activity.getClass () == SceneEditElement.class))
                || (hideStatusBarCase == 2 && AppPrefs.isLandscape (activity)))
        {
            com.fenvolia.taskerm.rx.RxHelper.runOnUi(() -> setFullscreenFlag(activity)).blockingAwait();
        }
    }

    private static void setFullscreenFlag (Activity activity)
    {
        activity.getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void toggleSetting (Context context, String name, boolean defaultValue)
    {
        SharedPreferences prefs = AppPrefs.getPrefs (context);
        // The stored value is flipped; when the key is absent the default is flipped, e.g. default
        // true stores false.
        boolean          toggle = !prefs.getBoolean (name, defaultValue);

        prefs.edit ().putBoolean (name, toggle).commit ();
    }

    public static void migrateIpnSetting (SharedPreferences prefs, SharedPreferences privatePrefs)
    {
        // One-time conversion: the "ipnu" flag in the private prefs records that it ran, and it is
        // set even when there was no "ipn" value to convert.
        if (!privatePrefs.contains ("ipnu")) {
            if (prefs.contains ("ipn")) {
                int migrated = TaskIcon.migrateNotificationValue (prefs.getInt ("ipn", 0));

                prefs.edit ().putInt ("ipn", migrated).commit ();
            }

            privatePrefs.edit ().putBoolean ("ipnu", true).commit ();
        }
    }

    public static Intent openPrefsIntent (Context context, boolean launchExternal, int initialTabNo)
    {
        Intent intent = new Intent ("selvevio.yamus.autoplay.clone.ACTION_OPEN_PREFS");

        intent.setPackage (context.getPackageName ());

        // The tab number is only put for values above 0, so asking for tab 0 adds no extra and
        // selectInitialTab falls back to the last tab used.
        if (initialTabNo > 0) intent.putExtra ("tno", initialTabNo);
        intent.putExtra("launchedExternal", launchExternal);
        return intent;
    }

    public static String[] getButtonLabels (Resources resources)
    {
        // Four labels at positions 0 to 3, shared by every sensor "when off" spinner; the
        // "…WhenOff" ints saved in savePrefs are these positions.
        return ResourceUtils.getStrings (resources, new int[] {R.string.button_label_no, R.string.ml_with_power_source, R.string.button_label_yes, R.string.ml_yes_and_keep_device_awake});
    }

    public static boolean isExtendedAccess (Context context)
    {
        return AppPrefs.getPrefs (context).getBoolean ("aExt", false);
    }

    public static boolean isLegacyMode (Context context)
    {
        return AppPrefs.getPrefs (context).getBoolean ("saveMemory", true);
    }

    public static boolean isAnmEnabled (Context context)
    {
        return AppPrefs.getPrefs (context).getBoolean ("anm", false);
    }

    public static boolean isNewCellApi (Context context)
    {
        return AppPrefs.getPrefs (context).getBoolean ("newCellApi", false);
    }

    public static String getCustomNotTaskKey (int index)
    {
        String key;

        // Indexes 0 to 2 map to their own keys; any other index logs a warning and reuses the key
        // for index 2.
        switch (index) {
            case 0:
                key = "custntaskone";
                break;

            case 1:
                key = "custntasktwo";
                break;

            case 2:
                key = "custntaskthree";
                break;

            default:
                key = "custntaskthree";
                Log.warn ("Settings", "gmnctk: bad index: " + index);
                break;
        }

        return key;
    }

    public static void putCustomNotTask (Context context, int n, String name)
    {
        // Stores under getQstKey(n); for example n=1 writes the "qst1" key.
        AppPrefs.getPrefs (context).edit ().putString (getQstKey (n), name).commit ();
    }

    public static void putQstStatus (Context context, int n, int status)
    {
        AppPrefs.getPrefs (context).edit ().putInt (getQstStatusKey (n), status).commit ();
    }

    public static void putAppShortcut (Context context, int n, String name)
    {
        AppPrefs.getPrefs (context).edit ().putString (getAppShortcutKey (n), name).commit ();
    }

    public static String getQstKey (int n)
    {
        // Keys are built by appending the slot number, e.g. slot 2 gives "qst2", "qsts2" and
        // "ast2" in these three helpers.
        return "qst" + n;
    }

    public static String getQstStatusKey (int n)
    {
        return "qsts" + n;
    }

    public static String getAppShortcutKey (int n)
    {
        return "ast" + n;
    }

    public static String getCustomNotTask (Context context, int n)
    {
        return AppPrefs.getPrefs (context).getString (getCustomNotTaskKey (n), null);
    }

    public static String getQstTask (Context context, int n)
    {
        return AppPrefs.getPrefs (context).getString (getQstKey (n), null);
    }

    public static int getQstStatus (Context context, int n)
    {
        // With no stored status the slot reports the ordinal of QstTasks' default.
        return AppPrefs.getPrefs (context).getInt (getQstStatusKey (n), QstTasks.getDefault ().ordinal ());
    }

    public static String getAppShortcut (Context context, int n)
    {
        return AppPrefs.getPrefs (context).getString (getAppShortcutKey (n), null);
    }

    public static boolean isNotActions (Context context)
    {
        return AppPrefs.getPrefs (context).getBoolean ("notactions", false);
    }

    public static boolean isAsActions (Context context)
    {
        return AppPrefs.getPrefs (context).getBoolean ("asactions", true);
    }

    public static boolean isGoogleDriveBackups (Context context)
    {
        return AppPrefs.getPrefs (context).getBoolean ("googleDriveBackups", false);
    }

    public static Intent getAndroidSettingsIntent (String packageName)
    {
        return appDetailsIntent (packageName);
    }

    public static String getGoogleDriveAccount (Context context)
    {
        return AppPrefs.getPrefs (context).getString ("googleDriveBackupsAccount", null);
    }

    public static void setGoogleDriveAccount (Context context, String accountName)
    {
        AppPrefs.getPrefs (context).edit ().putString ("googleDriveBackupsAccount", accountName).commit ();
    }

    public static boolean isSigmotion (Context context)
    {
        return AppPrefs.getPrefs (context).getBoolean ("sigmotion", false);
    }

    public static ClockAlarmModes.ClockAlarmMode getClockAlarm (Context context)
    {
        // The stored ordinal is turned back into the enum constant by Util.enumValue.
        return (ClockAlarmModes.ClockAlarmMode) com.fenvolia.taskerm.util.Util.enumValue(AppPrefs.getPrefs (context).getInt ("clock_alarm", PrefDefaults.DefaultValues.clockAlarm), ClockAlarmModes.ClockAlarmMode.class);
    }

    public static boolean isClockAlarmAlways (Context context)
    {
        SharedPreferences prefs = AppPrefs.getPrefs (context);
        int               setting;

        setting = prefs.getInt ("clock_alarm", PrefDefaults.DefaultValues.clockAlarm);

        return (setting == ClockAlarmModes.ClockAlarmMode.Always.ordinal ());
    }

    public static boolean isClockAlarmWhenOff (Context context)
    {
        SharedPreferences prefs = AppPrefs.getPrefs (context);
        int               setting;

        setting = prefs.getInt ("clock_alarm", PrefDefaults.DefaultValues.clockAlarm);

        return (setting == ClockAlarmModes.ClockAlarmMode.WhenOff.ordinal ());
    }

    public static boolean setClockAlarm (Context context, ClockAlarmModes.ClockAlarmMode mode)
    {
        return AppPrefs.getPrefs (context).edit ().putInt ("clock_alarm", mode.ordinal ()).commit ();
    }

    public static void replaceTaskName (Context context, String oldName, String newName)
    {
        String key;

        // Every slot whose stored name equals oldName exactly takes newName. Empty slots hold
        // null, and oldName.equals(null) is false, so they are skipped; oldName itself must not be
        // null.
        for (int i = 0; i < 3; i++)
            if (oldName.equals(Settings.getCustomNotTask (context, i))) {
                key = Settings.getCustomNotTaskKey (i);
                AppPrefs.getPrefs (context).edit ().putString(key, newName).commit ();
            }

        for (int i = 0; i < QstTasks.count (); i++)
            if (oldName.equals (Settings.getQstTask (context, i))) Settings.putCustomNotTask (context, i, newName);

        for (int i = 0; i < AppShortcuts.count (); i++)
            if (oldName.equals (Settings.getAppShortcut (context, i))) Settings.putAppShortcut (context, i, newName);
    }

    public static boolean isPrefsHardwareAccel (Context context)
    {
        boolean rval;

        // Devices that are not hardware capable always report true; legacy prefs use the built-in
        // default instead of the stored key.
        if (!AppPrefs.isHardwareCapable()) rval = true;
        else {
        SharedPreferences prefs = AppPrefs.getPrefs (context);

            if (Settings.isLegacyPrefs (prefs))
                rval = PrefDefaults.DefaultValues.DefaultBools.hardwareAccel;
            else
                rval = AppPrefs.getPrefs (context).getBoolean ("hardwareAccel", PrefDefaults.DefaultValues.DefaultBools.hardwareAccel);
        }

        return rval;
    }

    public static boolean isSensorInit (SharedPreferences prefs)
    {
        return prefs.getBoolean ("mSi", true);
    }

    public static boolean isSensorInitEnabled (Context context)
    {
        return Settings.isSensorInit (AppPrefs.getPrefs (context));
    }

    public static boolean isFnEnabled (Context context, SharedPreferences prefs)
    {
        // From Oreo on the answer is true whatever "mFn" holds.
        return (com.fenvolia.taskerm.util.ApiLevel.isOreoOrAbove()) ? true : prefs.getBoolean("mFn", true);
    }

    public static boolean isLockIconColour (Context context)
    {
        return AppPrefs.getPrefs (context).getBoolean ("lockIconColour", true);
    }

    public static Intent appDetailsIntentForContext (Context context)
    {
        return Settings.appDetailsIntent (context.getPackageName ());
    }

    public static Intent appDetailsIntent (String packageName)
    {
        Intent intent = new Intent ();

        intent.setAction (android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The data URI takes the form package:<name>, which the app details settings screen needs
        // to open that app's page.
        intent.setData (Uri.fromParts ("package", packageName, null));

        return intent;
    }

    public static boolean showSecondStatusBarIconDialog (Activity activity, boolean suppress, Handler handler)
    {
        boolean shown = false;

        // Shown at most once: only from API 27, only if the tip was not already marked shown, and
        // only when the caller does not suppress it; it marks the tip shown as soon as the dialog
        // opens.
        if (AppPrefs.getSdkVersion () >= 27
                && !TipToaster.wasShown (activity, R.string.dc_oreo_second_status_bar_icon)
                && !suppress)
        {
            ConfirmDialog.create (activity, handler, R.string.dt_oreo_second_status_bar_icon, ResourceUtils.getString (activity, R.string.dc_oreo_second_status_bar_icon), R.string.button_label_ok, R.string.word_settings, -1, 0).show (activity);

            shown = true;

            TipUtil.markShown (activity, R.string.dc_oreo_second_status_bar_icon);
        }

        return shown;
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        // RESULT_CANCELED is 0, so leaving any other way than a successful checkAndExit reports
        // cancel to the caller.
        setResult (0);

        super.onCreate (savedInstanceState);

        // onClick reads imageButtonTasks at the index found in imageButtonIds, so unequal lengths
        // would index past the end; the activity quits instead.
        if (imageButtonIds.length != imageButtonTasks.length) {
            Log.warn ("Settings", "bad internal data");
            finish ();
            return;
        }

        setContentView(R.layout.settings);
        prefs     = AppPrefs.getPrefs (this);

        pager       = (ViewPager) findViewById (R.id.pager);
        // A limit of 3 keeps all four pages built and attached, which savePrefs needs, since it
        // reads fields and checkboxes from every page.
        pager.setOffscreenPageLimit (3);
        // The adapter must exist before setupTabs, which calls notifyDataSetChanged on it.
        pagerAdapter = new SettingsPagerAdapter (this, pager);

        ActionBarUtil.setup (this, false);

        if (ThemeSettings.supportsElevation()) ActionBarUtil.setElevation (getActionBar(), 0.0F);

        setupTabs ();

        // Runs after setupTabs, because a page change calls onPageSelected, which reads tabBar.
        selectInitialTab ();
        setTitle (ResourceUtils.getString (this, R.string.at_settings));

        // Bits left from an earlier visit are cleared, and all preferences are copied so Cancel
        // can restore them.
        pendingChanges = 0;
        savedPrefs     = new Bundle ();

        copyPrefsToBundle (prefs, savedPrefs);

        // If a lock code already exists at start, the prompt in checkAndExit is skipped; it only
        // asks when a code is newly set.
        lockPromptShown = (prefs.getString ("lcD", "").length () > 0) ? true : false;
        // The extra defaults to true when absent; openPrefsIntent always puts it, with the
        // caller's value.
        launchedExternal = getIntent().getBooleanExtra("launchedExternal", true);
        checkOpenPrefsIntent ();
    }

    private void checkOpenPrefsIntent ()
    {
        String action = getIntent ().getAction ();

        // Any launch other than the open-prefs action resets the gate before the lock test below.
        if (action == null || !action.equals ("selvevio.yamus.autoplay.clone.ACTION_OPEN_PREFS")) ServiceGate.reset ();

        // While the gate is locked a dialog asks first; any answer with a non-zero what closes the
        // screen.
        if (ServiceGate.isLocked (this))
            ServiceGate.createDialog (this, new Handler ()
            {
                @Override
                public void handleMessage (Message msg)
                {
                    if (msg.what != 0) finish ();
                }
            }).show (this);
    }

    private void setMonitorNotActionsVisible (boolean visible)
    {
        // Shows or hides the block under the notification-actions checkbox.
        findViewById(R.id.monitor_not_actions_content).setVisibility (visible ? View.VISIBLE : View.GONE);
    }

    private void setAppCheckVisible (boolean hide)
    {
        // Shown only while the accessibility service is available and the hide argument is false.
        findViewById(R.id.appcheck_method_layout).setVisibility ((MyAccessibilityService.isAvailable () && !hide) ? View.VISIBLE : View.GONE);
    }

    private void setHwAccelVisible (boolean visible)
    {
        // The row shows only on hardware-capable devices when the argument is false.
        findViewById(R.id.ui_hw_accel_layout).setVisibility ((AppPrefs.isHardwareCapable () && !visible) ? View.VISIBLE : View.GONE);
    }

    private void setAppShortcutContentVisible (boolean visible)
    {
        findViewById(R.id.appshortcut_content).setVisibility (visible ? View.VISIBLE : View.GONE);
    }

    private void initGeneralViews (ScrollView scrollView)
    {
        languageDownloadButton = (Button) findViewById(R.id.button_lang_download);
        languageDownloadButton.setOnClickListener (this);

        autoCollapseSeeker = (SeekBar) findViewById(R.id.auto_collapse_seeker);
        // Auto-collapse runs 0 to 6; the value label is updated in onProgressChanged.
        autoCollapseSeeker.setMax (6);
        autoCollapseSeeker.setOnSeekBarChangeListener (this);

        autoCollapseValue = (TextView) findViewById(R.id.auto_collapse_value);

        textSizeSeeker = (SeekBar) findViewById(R.id.profile_textsize_seeker);
        // Text size progress 0 to 32 stands for sizes 8 to 40: loading subtracts 8 and saving adds
        // it back.
        textSizeSeeker.setMax (32);
        textSizeSeeker.setOnSeekBarChangeListener (this);

        textSizeValue = (TextView) findViewById(R.id.profile_textsize_value);

        languageSpinner = (Spinner) findViewById(R.id.lang_spinner);
        languageSpinner.setAdapter (AppPrefs.getArrayAdapter (this, R.array.languages_full));

        orientationSpinner = (Spinner) findViewById(R.id.orientation_spinner);
        orientationSpinner.setAdapter (AppPrefs.getArrayAdapter (this, R.array.ui_orientation_choices));

        hideStatusBarSpinner = (Spinner) findViewById(R.id.hide_status_bar_spinner);
        hideStatusBarSpinner.setAdapter (AppPrefs.getListAdapter (this, ResourceUtils.getStrings (getResources(), hideStatusBarLabelIds)));

        dragModeSpinner = (Spinner) findViewById(R.id.drag_mode_spinner);
        dragModeSpinner.setAdapter (AppPrefs.getListAdapter (this, ResourceUtils.getStrings (getResources(), dragModeLabelIds)));

        themeSpinner = (Spinner) findViewById(R.id.theme_spinner);
        themeSpinner.setAdapter (AppPrefs.getListAdapter (this, ThemeSettings.getThemeNames (this)));

        accentView = (ImageButton) findViewById(R.id.accent_view);

        // Opening the picker goes through openAccentPicker, whose handler stores the index and
        // refreshes this button.
        accentView.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View view)
            {
                openAccentPicker ();
            }
        });

        lockCodeEdit = (EditText) findViewById(R.id.lock_code_edit);
    }

    public void initMonitorViews (ScrollView scrollView)
    {
        calibrateButton = (Button) findViewById(R.id.button_gesture_calibrate);
        calibrateButton.setOnClickListener (this);
        calibrateButton.setText (ResourceUtils.getString (this, R.string.settings_button_label_gesture_calibrate));

        notificationIcon = (ImageView) findViewById(R.id.not_icon);
        notificationIcon.setBackgroundColor (ThemeSettings.getBackgroundColour (this));
        notificationIcon.setOnClickListener (this);

        for (int i = 0; i < 3; i++) {
            // j is a fresh final copy for each pass, so each listener opens the picker for its own
            // edit field.
            final int j = i;

            findViewById(customNotTaskChooseIds [i]).setOnClickListener (new View.OnClickListener ()
            {
                @Override
                public void onClick (View v)
                {
                    showTaskPicker (v, customNotTaskEdits [j]);
                }
            });
        }

        orientationSensitivitySpinner = (Spinner) findViewById(R.id.ori_sensitivity_spinner);
        orientationSensitivitySpinner.setAdapter (AppPrefs.getArrayAdapter (this, R.array.five_grades));

        appCheckMethodSpinner = (Spinner) findViewById(R.id.appcheck_method_spinner);
        appCheckMethodSpinner.setAdapter (AppPrefs.getListAdapter (this, Settings.getPermissionLabels (getResources ())));

        pressureWhenOffSpinner = (Spinner) findViewById(R.id.pressure_when_off_spinner);
        pressureWhenOffSpinner.setAdapter (AppPrefs.getListAdapter (this, getWhenOffLabels ()));

        tempWhenOffSpinner = (Spinner) findViewById(R.id.temp_when_off_spinner);
        tempWhenOffSpinner.setAdapter (AppPrefs.getListAdapter (this, getWhenOffLabels ()));

        stepsWhenOffSpinner = (Spinner) findViewById(R.id.step_when_off_spinner);
        stepsWhenOffSpinner.setAdapter (AppPrefs.getListAdapter (this, getWhenOffLabels ()));

        humidityWhenOffSpinner = (Spinner) findViewById(R.id.humidity_when_off_spinner);
        humidityWhenOffSpinner.setAdapter (AppPrefs.getListAdapter (this, getWhenOffLabels ()));

        accelWhenOffSpinner = (Spinner) findViewById(R.id.accel_when_off_spinner);
        accelWhenOffSpinner.setAdapter (AppPrefs.getListAdapter (this, getWhenOffLabels ()));

        lightWhenOffSpinner = (Spinner) findViewById(R.id.light_when_off_spinner);
        lightWhenOffSpinner.setAdapter (AppPrefs.getListAdapter (this, getWhenOffLabels ()));

        magnetWhenOffSpinner = (Spinner) findViewById(R.id.magnet_when_off_spinner);
        magnetWhenOffSpinner.setAdapter (AppPrefs.getListAdapter (this, getWhenOffLabels ()));

        proxWhenOffSpinner = (Spinner) findViewById(R.id.prox_when_off_spinner);
        proxWhenOffSpinner.setAdapter (AppPrefs.getListAdapter (this, getWhenOffLabels ()));

        customPulldownSpinner = (Spinner) findViewById(R.id.custom_pulldown_spinner);
        customPulldownSpinner.setAdapter (AppPrefs.getArrayAdapter (this, R.array.custom_pulldown_labels));

        launchCheckTimeEdit = (EditText) findViewById(R.id.launch_check_time_edit);

        for (int i = 0; i < 3; i++) customNotTaskEdits [i] = (EditText) findViewById(customNotTaskEditIds [i]);

        // When ServiceGate is not active, the first field's hint reads as "disable".
        if (!ServiceGate.isActive (this)) customNotTaskEdits[0].setHint (ResourceUtils.getString (this, R.string.ml_disable));

        locCheckTimeEdit = (EditText) findViewById(R.id.loc_check_time_edit);
        gpsCheckTimeEdit = (EditText) findViewById(R.id.gps_check_time_edit);
        gpsCheckTimeoutEdit = (EditText) findViewById(R.id.gps_check_timeout_edit);
        wifiCheckTimeEdit = (EditText) findViewById(R.id.wifi_check_time_edit);
        wifiCheckTimeoutEdit = (EditText) findViewById(R.id.wifi_check_timeout_edit);
        btCheckTimeEdit = (EditText) findViewById(R.id.bt_check_time_edit);
        btCheckTimeoutEdit = (EditText) findViewById(R.id.bt_check_timeout_edit);
        offCheckTimeEdit = (EditText) findViewById(R.id.off_check_time_edit);
        offCheckTimeoutEdit = (EditText) findViewById(R.id.off_check_timeout_edit);
        gestureRadiusEdit = (EditText) findViewById(R.id.gesture_match_radius_edit);
        gestureSampleRateEdit = (EditText) findViewById(R.id.gesture_match_sample_rate_initial_edit);
        gestureResetTimeEdit = (EditText) findViewById(R.id.gesture_match_reset_time_edit);

        clockAlarmSpinner = (Spinner) findViewById(R.id.clock_alarms_spinner);
        clockAlarmSpinner.setAdapter (AppPrefs.getListAdapter (this, ClockAlarmModes.getLabels (getResources ())));
    }

    public void initQstAndShortcutViews (ScrollView scrollView)
    {
        for (int i = 0; i < QstTasks.count (); i++) {
            final int j = i;

            findViewById(qstTaskChooseIds [i]).setOnClickListener (new View.OnClickListener ()
            {
                @Override
                public void onClick (View v)
                {
                    showTaskPicker (v, qstTaskEdits [j]);
                }
            });
        }

        // The edits are found after the listeners are set; both happen before any click can reach
        // showTaskPicker.
        for (int i = 0; i < QstTasks.count (); i++) qstTaskEdits [i] = (EditText) findViewById(qstTaskEditIds [i]);
        for (int i = 0; i < QstTasks.count (); i++) qstTaskEdits [i].setHint (QstTasks.getLabel (getResources (), i));

        for (int i = 0; i < AppShortcuts.count (); i++) {
            final int j = i;

            findViewById(appShortcutChooseIds [i]).setOnClickListener (new View.OnClickListener ()
            {
                @Override
                public void onClick (View v)
                {
                    showTaskPicker (v, appShortcutEdits [j]);
                }
            });
        }

        for (int i = 0; i < AppShortcuts.count (); i++) appShortcutEdits [i] = (EditText) findViewById(appShortcutEditIds [i]);
        for (int i = 0; i < AppShortcuts.count (); i++) appShortcutEdits [i].setHint (AppShortcuts.getLabel (this, i, false));

        maxTasksSeeker = (SeekBar) findViewById(R.id.max_tasks_seeker);
        maxTasksSeeker.setOnSeekBarChangeListener (this);

        maxTasksValue = (TextView) findViewById(R.id.max_tasks_value);

        algorithmSpinner = (Spinner) findViewById(R.id.algorithm_spinner);
        algorithmSpinner.setAdapter (AppPrefs.getArrayAdapter (this, R.array.crypto_algorithms_simple));

        // Both fields are still bound, loaded and validated, though the encryption algorithm and
        // iterations rows are hidden just below.
        iterationsEdit = (EditText) findViewById(R.id.iterations_edit);
        focusTimeEdit  = (EditText) findViewById(R.id.focus_time_edit);

        ((LinearLayout) findViewById(R.id.encryption_algorithm_layout)).setVisibility (View.GONE);
        ((LinearLayout) findViewById(R.id.encryption_iterations_layout)).setVisibility (View.GONE);
    }

    public void initMiscViews (ScrollView scrollView)
    {
        changeTrackSpinner = (Spinner) findViewById(R.id.change_track_spinner);
        changeTrackSpinner.setAdapter (AppPrefs.getArrayAdapter (this, R.array.autobackup_period_names));

        googleDriveCheckBox = (CheckBox) findViewById(R.id.google_drive_backup_checkbox);

        // Hides the rows in factoryIds every time this page is built.
        hideUnusedLayouts ();
    }

    public void loadGeneralPrefs ()
    {
        autoCollapseSeeker.setProgress (prefs.getInt ("apl", 4));
        // Stored sizes carry an offset of 8: the default 17 shows as progress 9.
        textSizeSeeker.setProgress (prefs.getInt ("pTs", 17) - 8);
        languageSpinner.setSelection (HTMLView.languageIndex (getResources (), UserGuide.getLanguage (prefs)));
        orientationSpinner.setSelection (prefs.getInt ("uiori", 0));
        hideStatusBarSpinner.setSelection (prefs.getInt ("hideStatusBar", 1));
        dragModeSpinner.setSelection (Settings.getDragMode (prefs));
        themeSpinner.setSelection (Settings.getTheme (prefs).ordinal ());
        lockCodeEdit.setText (prefs.getString ("lcD", ""));
        accentIndex = prefs.getInt ("accentIndex", -1);
        updateAccentView ();
    }

    private void updateAccentView ()
    {
        // -1 selects AccentColours' default; any other index is looked up through ThemeSettings.
        int accent = (accentIndex == -1) ? AccentColours.getDefault (this) : ThemeSettings.getAccent (this, accentIndex);

        AccentColours.apply (this, accentView, accent);
    }

    public void loadMonitorPrefs ()
    {
        // The custom pulldown row is hidden on hardware-capable devices.
        if (AppPrefs.isHardwareCapable()) findViewById(R.id.custom_pulldown_layout).setVisibility (View.GONE);

        appCheckMethodSpinner.setSelection (Settings.getAppCheckMethod (this, prefs));
        clockAlarmSpinner.setSelection (prefs.getInt ("clock_alarm", PrefDefaults.DefaultValues.clockAlarm));

        notificationIconName = prefs.getString ("cust_notification", MonitorService.getDefaultIconName (this));

        // The icon is resolved by drawable name; getIdentifier returns 0 when no drawable has that
        // name.
        notificationIcon.setImageResource (getResources ().getIdentifier (notificationIconName, "drawable", getPackageName ()));
        gestureRadiusEdit.setText (Float.toString (prefs.getFloat ("accMR", 3.5f)));
        gestureSampleRateEdit.setText (Long.toString (prefs.getLong ("acMSr", 300)));
        gestureResetTimeEdit.setText (Long.toString (prefs.getLong ("acrmd", 1200)));
        launchCheckTimeEdit.setText (Long.toString (prefs.getLong ("lperiod", 1500)));

        for (int i = 0; i < 3; i++) customNotTaskEdits [i].setText (prefs.getString (Settings.getCustomNotTaskKey (i), ""));

        locCheckTimeEdit.setText (Long.toString (prefs.getLong ("luped", 30)));
        gpsCheckTimeEdit.setText (Long.toString (prefs.getLong ("guped", 120)));
        gpsCheckTimeoutEdit.setText (Long.toString (prefs.getLong ("gupt", 90)));
        wifiCheckTimeEdit.setText (Long.toString (prefs.getLong ("wfpiod", 120)));
        wifiCheckTimeoutEdit.setText (Long.toString (prefs.getLong ("wip", 10)));
        btCheckTimeEdit.setText (Long.toString (prefs.getLong ("btpiod", 120)));
        btCheckTimeoutEdit.setText (Long.toString (prefs.getLong ("bttp", 15)));
        offCheckTimeEdit.setText (Long.toString (prefs.getLong ("lfdd", 600)));
        offCheckTimeoutEdit.setText (Long.toString (prefs.getLong ("sows", 60)));
        orientationSensitivitySpinner.setSelection (prefs.getInt ("oss", 0));
        appCheckMethodSpinner.setSelection (prefs.getInt ("appcheckMethod", PrefDefaults.DefaultValues.DefaultInts.getAppCheckDefault (this)));
        customPulldownSpinner.setSelection (prefs.getInt ("sbl", 0));
        proxWhenOffSpinner.setSelection (prefs.getInt ("proxWhenOff", 1));
        accelWhenOffSpinner.setSelection (prefs.getInt ("accelWhenOff", 1));
        lightWhenOffSpinner.setSelection (prefs.getInt ("lightWhenOff", 1));
        magnetWhenOffSpinner.setSelection (prefs.getInt ("magnetWhenOff", 2));
        pressureWhenOffSpinner.setSelection (prefs.getInt ("pressureWhenOff", 1));
        tempWhenOffSpinner.setSelection (prefs.getInt ("tempWhenOff", 2));
        stepsWhenOffSpinner.setSelection (prefs.getInt ("stepsWhenOff", 2));
        humidityWhenOffSpinner.setSelection (prefs.getInt ("humidityWhenOff", 2));

        // Without the accessibility service the whole custom notification task row is hidden.
        if (MyAccessibilityService.isAvailable()) setMonitorNotActionsVisible (Settings.isNotActions (this));
        else findViewById(R.id.custom_not_task_layout).setVisibility (View.GONE);

        if (!Storage.isPostLollipop()) findViewById(R.id.ac_layout).setVisibility (View.GONE);
        if (!SensorSupport.isSupported (this)) findViewById(R.id.sm_layout).setVisibility (View.GONE);
        if (com.fenvolia.taskerm.util.ApiLevel.isOreoOrAbove()) findViewById(R.id.monitore_fore_layout).setVisibility(View.GONE);
    }

    public void loadActionPrefs ()
    {
        for (int i = 0; i < QstTasks.count (); i++) qstTaskEdits [i].setText (prefs.getString (Settings.getQstKey (i), ""));
        for (int i = 0; i < AppShortcuts.count (); i++) appShortcutEdits [i].setText (prefs.getString (Settings.getAppShortcutKey (i), ""));

        iterationsEdit.setText (Integer.toString (prefs.getInt ("kit", 1001)));
        focusTimeEdit.setText (Integer.toString (prefs.getInt ("csnipD", 2)));
        maxTasksSeeker.setProgress (prefs.getInt ("mqt", 10));
        // The stored real algorithm name is looked up in crypto_algorithms_real, whose order must
        // match the simple names shown in the spinner.
        algorithmSpinner.setSelection (Storage.indexOf (prefs.getString ("kcph", "PBEWithMD5And128BitAES-CBC-OpenSSL"), ResourceUtils.getStringArray (this, R.array.crypto_algorithms_real)));

        if (!QstTasks.isAvailable ()) findViewById(R.id.qst_task_layout).setVisibility (View.GONE);

        // When shortcuts are available, their content block follows the "asactions" setting;
        // otherwise the whole row is hidden.
        if (AppShortcuts.isAvailable ()) setAppShortcutContentVisible (isAsActions (this));
        else findViewById(R.id.appshortcut_layout).setVisibility (View.GONE);
    }

    public void loadMiscPrefs ()
    {
        changeTrackSpinner.setSelection (prefs.getInt ("lph", 0));
    }

    /**
     * Reloads every page from prefs; used by the Defaults menu item after clearing, so it needs
     * all pages built.
     */
    private void loadAllPrefs ()
    {
        loadGeneralPrefs ();
        loadMonitorPrefs ();
        loadActionPrefs ();
        loadMiscPrefs ();
        bindCheckBoxes ();
        settingsKeys.load (prefs);
    }

    private void bindCheckBoxes ()
    {
        for (int i = 0; i < checkBoxes.length; i++) {
            CheckBox checkbox = checkBoxes [i];

            // Only unchecked boxes are read from prefs. The listener is removed before setChecked
            // so the change does not fire it, and click listeners are not affected.
            if (checkbox != null && !checkbox.isChecked()) {
                checkbox.setOnCheckedChangeListener (null);
                checkbox.setChecked (prefs.getBoolean (checkBoxKeys[i], checkBoxDefaults[i]));
            }
        }

        // The drive listener is set again after the boxes are loaded, so loading does not start an
        // account choice.
        if (googleDriveCheckBox != null) googleDriveCheckBox.setOnCheckedChangeListener ((button, checked) -> onGoogleDriveToggled(button, checked));
    }

    private void onGoogleDriveToggled (CompoundButton button, boolean checked)
    {
        // Checking starts account selection; unchecking clears the saved account at once, before
        // savePrefs runs.
        if (checked) {
            com.fenvolia.taskerm.google.drive.GoogleDriveSignIn.chooseAccount(this, () -> requestDriveAccess());
        }
        else Settings.setGoogleDriveAccount (this, null);
    }

    /**
     * Passed as the callback to chooseAccount: it unchecks the drive box on the UI thread and
     * returns Unit, as a Kotlin function type needs.
     */
    private kotlin.Unit requestDriveAccess ()
    {
        com.fenvolia.taskerm.rx.RxHelper.runOnUi(() -> {
            Settings.this.uncheckDriveBox ();
        });

        return kotlin.Unit.INSTANCE;
    }

    private void uncheckDriveBox ()
    {
        googleDriveCheckBox.setChecked (false);
    }

    /**
     * Validates every field and commits them in one editor. It returns true when anything failed,
     * so callers negate it, and then the editor is dropped without writing.
     */
    private boolean savePrefs (SharedPreferences prefs)
    {
        boolean            error  = false;
        SharedPreferences.Editor editor = prefs.edit ();

        // First pass: every field in editIds must be non-empty and parse as a number above 0
        // (focus time may be 0). The first failure shows its label and returns at once, skipping
        // all later checks.
        for (int i = 0; i < editIds.length; i++) {
            int      id   = editIds [i];
            String str = AppPrefs.getText((EditText) findViewById(id));

            if (str.length () == 0) {
                AppPrefs.showErrorRes (this, R.string.f_zero_length_num, ResourceUtils.getString (this, editLabelIds [i]));
                return true;
            }
            else {
                Double val = AppPrefs.parseDouble (str);

                if (val == null || (val <= 0 && id != R.id.focus_time_edit)) {
                    AppPrefs.showErrorRes (this, R.string.f_negative_or_zero_num, ResourceUtils.getString (this, editLabelIds [i]));
                    return true;
                }
            }
        }

        // Task slots are stored as plain text; an empty field stores an empty string.
        for (int i = 0; i < 3; i++)
            editor.putString (getCustomNotTaskKey (i), AppPrefs.getText((EditText) customNotTaskEdits [i]));

        for (int i = 0; i < QstTasks.count (); i++)
            editor.putString (Settings.getQstKey (i), AppPrefs.getText((EditText) qstTaskEdits [i]));

        for (int i = 0; i < AppShortcuts.count (); i++)
            editor.putString (Settings.getAppShortcutKey (i), AppPrefs.getText((EditText) appShortcutEdits [i]));

        long launchCheckPeriod = new Long (AppPrefs.getText((EditText) launchCheckTimeEdit));

        // The launch check period must be at least 100; the default 1500 passes, 50 is refused.
        if (launchCheckPeriod >= 100) editor.putLong ("lperiod", launchCheckPeriod);
        else {
            AppPrefs.showErrorRes (this, R.string.settings_err_launch_check_period_too_small);
            error = true;
        }

        long wifiScanPeriod   = new Long (AppPrefs.getText((EditText) wifiCheckTimeEdit));
        long wifiScanTimeout  = new Long (AppPrefs.getText((EditText) wifiCheckTimeoutEdit));
        long btScanPeriod     = new Long (AppPrefs.getText((EditText) btCheckTimeEdit));
        long btScanTimeout    = new Long (AppPrefs.getText((EditText) btCheckTimeoutEdit));
        long offScanTimeout   = new Long (AppPrefs.getText((EditText) offCheckTimeoutEdit));
        long offPeriod        = new Long (AppPrefs.getText((EditText) offCheckTimeEdit));

        // Only the first failing rule in this chain is reported. With the defaults (wifi 120/10,
        // bt 120/15, off period 600, off timeout 60), 10 ≤ 105, 10 ≤ 45, 15 ≤ 105, 15 ≤ 45, 60 ≤
        // 595 and 600 ≥ 25 all hold, so the six values are put.
        if (wifiScanPeriod < 25) {
            AppPrefs.showInfo (this, ResourceUtils.getString (this, R.string.settings_err_wifi_scan_period_too_small) + " 25");
            error = true;
        }
        else if (wifiScanTimeout > wifiScanPeriod - 15)
        {
            AppPrefs.showErrorRes (this, R.string.settings_err_wifi_timeout_too_small);
            error = true;
        }
        else if (wifiScanTimeout > offScanTimeout - 15) {
            AppPrefs.showErrorRes (this, R.string.settings_err_wifi_screen_off_timeout_too_small);
            error = true;
        }
        else if (btScanPeriod < 25) {
            AppPrefs.showErrorRes (this, R.string.settings_err_bt_scan_period_too_small, 25L);
            error = true;
        }
        else if (btScanTimeout > btScanPeriod - 15) {
            AppPrefs.showErrorRes (this, R.string.settings_err_bt_timeout_too_small);
            error = true;
        }
        else if (btScanTimeout > offScanTimeout - 15) {
            AppPrefs.showErrorRes (this, R.string.settings_err_bt_screen_off_timeout_too_small);
            error = true;
        }
        else if (offScanTimeout > offPeriod - 5) {
            AppPrefs.showErrorRes (this, R.string.settings_err_offcheck_timeout_too_small);
            error = true;
        }
        else if (offPeriod < 25) {
            AppPrefs.showInfo (this, ResourceUtils.getString (this, R.string.settings_err_offcheck_period_too_small) + " 25");
            error = true;
        }
        else if (offPeriod >= 25) {
            editor.putLong ("sows", offScanTimeout);
            editor.putLong ("wfpiod", wifiScanPeriod);
            editor.putLong ("wip", wifiScanTimeout);
            editor.putLong ("btpiod", btScanPeriod);
            editor.putLong ("bttp", btScanTimeout);
            editor.putLong ("lfdd", offPeriod);
        }
        else {
            AppPrefs.showInfo (this, ResourceUtils.getString (this, R.string.settings_err_offcheck_period_too_small) + " 25");
            error = true;
        }

        long gpsScanPeriod  = new Long (AppPrefs.getText((EditText) gpsCheckTimeEdit));
        long gpsScanTimeout = new Long (AppPrefs.getText((EditText) gpsCheckTimeoutEdit));

        // The GPS timeout must be below the period; the defaults 90 and 120 pass, equal values are
        // refused.
        if (gpsScanTimeout < gpsScanPeriod) {
            editor.putLong ("guped", gpsScanPeriod);
            editor.putLong ("gupt", gpsScanTimeout);
        }
        else {
            AppPrefs.showErrorRes (this, R.string.settings_err_gps_timeout_too_small);
            error = true;
        }

        new Long (AppPrefs.getText((EditText) launchCheckTimeEdit)).longValue ();

        String code         = AppPrefs.getText((EditText) lockCodeEdit);
        // Slot 9 is the lock-all box; locking everything needs a non-empty code, otherwise neither
        // value is put.
        boolean    lockAll      = checkBoxes [9].isChecked ();

        if (code.length () == 0 && lockAll) {
            AppPrefs.showErrorRes (this, R.string.f_uilock_need_passcode);
            error = true;
        } else {
            editor.putBoolean ("lae", lockAll);
            editor.putString ("lcD", code);
        }

        editor.putFloat ("accMR", new Float (AppPrefs.getText((EditText) gestureRadiusEdit)));
        editor.putLong ("acMSr", new Long (AppPrefs.getText((EditText) gestureSampleRateEdit)));
        editor.putLong ("acrmd", new Long (AppPrefs.getText((EditText) gestureResetTimeEdit)));
        editor.putLong ("luped", new Long (AppPrefs.getText((EditText) locCheckTimeEdit)));
        editor.putInt ("kit", new Integer (AppPrefs.getText((EditText) iterationsEdit)));
        editor.putInt ("csnipD", new Integer (AppPrefs.getText((EditText) focusTimeEdit)));

        // Every slot is saved, which depends on all pages having been built so no slot is null.
        for (int i = 0; i < checkBoxes.length; i++)
            editor.putBoolean (checkBoxKeys [i], checkBoxes [i].isChecked ());

        // Spinner positions index parallel arrays: the real algorithm names and the short language
        // codes.
        editor.putString ("kcph", ResourceUtils.getStringArray (this, R.array.crypto_algorithms_real)[algorithmSpinner.getSelectedItemPosition ()]);
        editor.putString ("lang", ResourceUtils.getStringArray (this, R.array.languages_short)[languageSpinner.getSelectedItemPosition ()]);
        editor.putInt ("uiori", orientationSpinner.getSelectedItemPosition ());
        editor.putInt ("oss", orientationSensitivitySpinner.getSelectedItemPosition ());
        editor.putInt ("appcheckMethod", appCheckMethodSpinner.getSelectedItemPosition ());
        editor.putInt ("hideStatusBar", hideStatusBarSpinner.getSelectedItemPosition ());
        editor.putInt ("dragModeNew", dragModeSpinner.getSelectedItemPosition ());
        editor.putInt ("accentIndex", accentIndex);
        editor.putInt ("themeMaterial", themeSpinner.getSelectedItemPosition ());
        editor.putInt ("clock_alarm", clockAlarmSpinner.getSelectedItemPosition ());
        editor.putInt ("sbl", customPulldownSpinner.getSelectedItemPosition ());
        editor.putInt ("lph", changeTrackSpinner.getSelectedItemPosition ());
        editor.putString ("cust_notification", notificationIconName);
        editor.putInt ("accelWhenOff", accelWhenOffSpinner.getSelectedItemPosition ());
        editor.putInt ("proxWhenOff", proxWhenOffSpinner.getSelectedItemPosition ());
        editor.putInt ("lightWhenOff", lightWhenOffSpinner.getSelectedItemPosition ());
        editor.putInt ("magnetWhenOff", magnetWhenOffSpinner.getSelectedItemPosition ());
        editor.putInt ("pressureWhenOff", pressureWhenOffSpinner.getSelectedItemPosition ());
        editor.putInt ("tempWhenOff", tempWhenOffSpinner.getSelectedItemPosition ());
        editor.putInt ("stepsWhenOff", stepsWhenOffSpinner.getSelectedItemPosition ());
        editor.putInt ("humidityWhenOff", humidityWhenOffSpinner.getSelectedItemPosition ());
        editor.putInt ("mqt", maxTasksSeeker.getProgress ());
        editor.putInt ("apl", autoCollapseSeeker.getProgress ());
        // Adds back the offset of 8 removed in loadGeneralPrefs.
        editor.putInt ("pTs", textSizeSeeker.getProgress () + 8);

        // The settings screen object adds its own values to the same editor, so they commit or
        // drop together with the rest.
        settingsKeys.save (editor);

        // On any error nothing is written, even values that passed their own checks.
        if (!error) editor.commit ();

        return error;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        boolean success = true;

        // Item ids 0 to 3 match those added in onCreateOptionsMenu; home goes through the same
        // save path as back.
        switch (item.getItemId ()) {
            case android.R.id.home:
                checkAndExit ();
                break;

            case 3:
                // Cancel clears prefs and writes the snapshot back, undoing values stored directly
                // during the visit, such as the drive account or "accMax".
                if (savedPrefs != null) copyBundleToPrefs (savedPrefs, prefs);
                finish ();
                break;

            case 2:
                // Clearing prefs makes every getter fall back to its default, which loadAllPrefs
                // then shows.
                prefs.edit ().clear ().commit ();
                // The reload restores unchecked boxes only, so every box is unchecked first.
                for (CheckBox box : checkBoxes) box.setChecked (false);
                loadAllPrefs ();
                // 1791 is 0x6FF, which includes every bit applyPendingChanges tests (2, 4, 0x10,
                // 0x40, 0x80).
                pendingChanges = 1791;
                break;

            case 0:
                HTMLView.show (this, "gestures.html", -1, HTMLView.HelpType.Inform);
                break;

            case 1:
                HTMLView.show (this, "index.html", -1, HTMLView.HelpType.Inform);
                break;

            default:
                success = false;
                break;

        }

        return success;
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        String title;

        super.onCreateOptionsMenu(menu);

        // Item 3 is the Cancel action; 2 is Defaults, 0 gesture help and 1 the user guide.
        ActionBarUtil.addActionItem (this, 3, menu, R.string.button_label_cancel, 0, 0);

        title = ResourceUtils.getString (this, R.string.settings_button_label_defaults);
        menu.add (0, 2, 0, title);

        title = ResourceUtils.getString (this, R.string.ml_help_gestures);
        menu.add (0, 0, 0, title);

        title = ResourceUtils.getString (this, R.string.ml_userguide);
        menu.add (0, 1, 0, title);

        return true;
    }

    @Override
    protected void onPause ()
    {
        SharedPreferences            privatePrefs = getSharedPreferences (PrefDefaults.PRIVATE_PREFS, 0);

        SharedPreferences.Editor editPrivate = privatePrefs.edit ();

        // The selected tab is kept in the private prefs so the next visit can reopen it (see
        // selectInitialTab).
        editPrivate.putInt ("slTab", tabBar.getSelected ());

        editPrivate.commit ();

        // Calibration and the language receiver stop whenever the screen pauses, so neither
        // survives into the background.
        unregisterSensor ();
        releaseReceiverAndDialog ();

        super.onPause ();
    }

    @Override
    public void onClick (View view)
    {
        int viewId = view.getId ();

        // Checkbox slots are tested first, then the icon, the calibrate button and the download
        // button; anything else is looked up among the help image buttons.
        if (checkBoxes [20].equals(view)) setMonitorNotActionsVisible (((CheckBox) view).isChecked ());
        else if (checkBoxes [25].equals(view)) pendingChanges |= 0x80;
        else if (checkBoxes [13].equals(view)) pendingChanges |= 0x80;
        else if (checkBoxes [23].equals(view)) setAppShortcutContentVisible (((CheckBox) view).isChecked ());
        else if (checkBoxes [0].equals(view)) {
            pendingChanges |= 4;
            TipToaster.showTipWithType (this, 1, R.string.tip_system_log, 1);
        }
        else if (checkBoxes [3].equals(view)) pendingChanges |= 4;
        else if (checkBoxes [2].equals(view)) {
            pendingChanges |= 4;
            TipToaster.showTipWithType (this, 1, R.string.tip_sd_log, 1);
        }
        else if (checkBoxes [4].equals(view)) {
            pendingChanges |= 2;

            final boolean checkedForeground = ((CheckBox) view).isChecked ();

            // The foreground box and the status icon box (slot 26) together decide which monitor
            // rows show.
            updateMonitorVisibility (checkBoxes[26].isChecked(), checkedForeground);

            // Unchecking foreground shows an OK warning; the result is subscribed with this
            // activity.
            if (!checkedForeground) com.fenvolia.taskerm.rx.RxHelper.subscribe (com.fenvolia.taskerm.dialog.DialogsKt.showOkDialogById (this, R.string.word_warning, R.string.dc_foreground_disabled_warning), this);
        } else if (checkBoxes [26].equals(view)) {
            pendingChanges |= 2;

            final boolean checked = ((CheckBox) view).isChecked ();
            updateMonitorVisibility (checked, checkBoxes[4].isChecked());
            // Before Oreo a one-time dialog may offer the app details screen (what == 1). From
            // Oreo the channel check runs in the background, because it waits on dialogs with
            // blockingGet.
            if (!com.fenvolia.taskerm.util.ApiLevel.isOreoOrAbove()) showSecondStatusBarIconDialog(this, checkBoxes[26].isChecked(), new Handler ()
            {
                @Override
                public void handleMessage (Message msg)
                {
                    if (msg.what == 1) startActivityForResult (appDetailsIntentForContext (Settings.this), -1);
                }
            });
            else if (com.fenvolia.taskerm.util.ApiLevel.isOreoOrAbove()){
                com.fenvolia.taskerm.rx.RxHelper.runInBackground(() -> Settings.this.runNotificationChannelCheck(checked, view));
            }
        }
        else if (checkBoxes [14].equals(view)) pendingChanges |= 8;
        else if (notificationIcon.equals(view)) showNotificationPicker ();
        else if (calibrateButton.equals(view)) {
            startGestureCalibration ();
            pendingChanges |= 2;
        }
        else if (checkBoxes [8].equals(view)) HelpDialog.show (this, R.string.tip_dialog_title, R.string.tip_tips_disabled);
        else if (languageDownloadButton.equals(view)) {
            // The button is hidden during the request and a previous receiver or dialog is
            // released first, so only one is ever registered.
            languageDownloadButton.setVisibility (View.GONE);

            int          index = languageSpinner.getSelectedItemPosition ();
            String[] languageCodes = ResourceUtils.getStringArray (this, R.array.languages_short);
            String language = languageCodes [index];

            releaseReceiverAndDialog ();

            taskerReceiver = new BroadcastReceiver ()
            {
                @Override
                public void onReceive (Context context, Intent intent)
                {
                    releaseReceiverAndDialog ();

                    updateDownloadButton ();
                }
            };

            // The receiver matches broadcasts whose filter is built from the download title
            // string; on receipt it releases itself and recomputes the button.
            registerReceiver (taskerReceiver, TaskerIntent.createFilter (ResourceUtils.getString (this, R.string.dt_download_language)));

            // A progress dialog is shown only if isDownloaded reports true for the language, and
            // only one at a time; otherwise the button comes back at once.
            if (HTMLView.isDownloaded (this, language)) {
                if (progressDialog == null) progressDialog = HTMLView.createProgressDialog (this);
            }
            else languageDownloadButton.setVisibility (View.VISIBLE);
        }
        else {
            // Help buttons map to a task label and help text through the parallel arrays at the
            // found index; -1 means the view is none of them.
            int index = Storage.indexOf(viewId, imageButtonIds);

            if (index != -1) HelpDialog.show (this, taskButtonIds [index], imageButtonTasks [index]);
        }
    }

    private void runNotificationChannelCheck (boolean haveSecondNotifications, View view)
    {
        // Compares the checkbox with the live state of notification channel "M". If they differ,
        // the user may confirm, then configure the channel, and the state is checked again; a
        // still-differing state gets a final notice.
        kotlin.jvm.functions.Function0<Boolean> matchesState = () -> this.notificationMatchesState(haveSecondNotifications);

        boolean matched;

        try {
            matched = matchesState.invoke();

            if (matched) return;

            // These dialogs block this background thread until answered.
            boolean configured = ((com.fenvolia.taskerm.dialog.DialogResult) com.fenvolia.taskerm.dialog.DialogsKt.showOkCancelDialog (this, R.string.dt_oreo_second_status_bar_icon, R.string.dc_oreo_first_status_bar_icon_channels).blockingGet()).isPositive();

            if (!configured) return;

            boolean gotoNotificationChannel = ((com.fenvolia.taskerm.util.ActionResult) new GenericActionActivityConfigureNotificationChannel("M").run(this).blockingGet()).isSuccess();

            if (!gotoNotificationChannel) return;

            matched = matchesState.invoke();

            if (matched) return;

            com.fenvolia.taskerm.dialog.DialogsKt.showOkDialogById(this, R.string.dt_oreo_second_status_bar_icon, R.string.dc_oreo_status_bar_icon_still_showing).blockingGet();

        } finally {
            // Runs on every path, early returns included: the checkbox is set on the UI thread to
            // the channel's real state; a null state leaves it alone.
            Boolean hasNotificationNow = com.fenvolia.taskerm.util.NotificationUtils.isChannelEnabled(this, "M");

            if (hasNotificationNow != null) com.fenvolia.taskerm.rx.RxHelper.runOnUi(() -> Settings.setCheckedView(view, hasNotificationNow));
        }
    }

    private static void setCheckedView (View view, Boolean hasNotification)
    {
        ((CheckBox) view).setChecked (hasNotification);
    }

    private Boolean notificationMatchesState (boolean haveSecondNotifications)
    {
        Boolean notification = com.fenvolia.taskerm.util.NotificationUtils.isChannelEnabled(this, "M");

        // An unknown channel state counts as matching, which ends the check without prompting.
        if (notification == null) return true;

        if (haveSecondNotifications && notification) return true;
        else return (!haveSecondNotifications && !notification) ? true : false;
    }

    private void startGestureCalibration ()
    {
        // Any failure (no sensor service, no accelerometer, registration refused) shows an error
        // and leaves sensorManager null so nothing stays registered.
        sensorManager = (SensorManager) HelpDialog.getSystemService (this, Context.SENSOR_SERVICE, "Settings", "cal");

        if (sensorManager == null) AppPrefs.showErrorRes (this, R.string.err_no_sensor_manager);
        else {
            Sensor sensor = sensorManager.getDefaultSensor (Sensor.TYPE_ACCELEROMETER);

            if (sensor == null) {
                sensorManager = null;
                AppPrefs.showErrorRes(this, R.string.f_no_sensor, ResourceUtils.getString (this, R.string.word_accelerometer));
            }
            else {
                // The fastest rate gives the most samples for the peak; orientation is changed and
                // the start time recorded only once registration succeeds.
                if (sensorManager.registerListener (this, sensor, SensorManager.SENSOR_DELAY_FASTEST)) {
                    com.fenvolia.taskerm.util.Util.setOrientation (this, 5, "calibrateGestures");
                    gestureStartTime = System.currentTimeMillis ();
                    AppPrefs.showToastRes (this, R.string.f_accel_calibrate);
                }
                else AppPrefs.showErrorRes(this, R.string.f_no_sensor, ResourceUtils.getString (this, R.string.word_accelerometer));
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        float x = event.values [0];
        float y = event.values [1];
        float z = event.values [2];

        // The peak is taken over all three axes, so the direction of the motion does not matter.
        if (Math.abs(x) > maxGestureAccel) maxGestureAccel = Math.abs(x);
        if (Math.abs(y) > maxGestureAccel) maxGestureAccel = Math.abs(y);
        if (Math.abs(z) > maxGestureAccel) maxGestureAccel = Math.abs(z);

        // Ends on the first event after 4000 ms; with no further events it would keep listening
        // until onPause.
        if (System.currentTimeMillis () - gestureStartTime > 4000.0F) endGestureCalibration ();
    }

    @Override
    public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser)
    {
        // Three seek bars share this callback; the last branch can only be the text size bar, and
        // only it sets bit 1.
        if (seekBar.equals(maxTasksSeeker)) maxTasksValue.setText (Integer.toString (maxTasksSeeker.getProgress ()));
        else if (seekBar.equals(autoCollapseSeeker)) autoCollapseValue.setText (Integer.toString (autoCollapseSeeker.getProgress ()));
        else {
            textSizeValue.setText (Integer.toString (textSizeSeeker.getProgress () + 8));
            pendingChanges |= 1;
        }
    }

    @Override
    public void onStartTrackingTouch (SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch (SeekBar seekBar)
    {
    }

    @Override
    public void onAccuracyChanged (Sensor sensor, int accuracy)
    {
    }

    private void endGestureCalibration ()
    {
        unregisterSensor ();

        if (gestureRadiusEdit == null) Log.error ("Settings", "gestureEnd: no radius edit field");
        else gestureRadiusEdit.setText (Float.toString (maxGestureAccel / 4.0F));

        AppPrefs.showInfoRes (this, R.string.message_quick_confirmation);

        if (prefs == null) Log.error ("Settings", "gestureEnd: no settings");
        else prefs.edit ().putFloat ("accMax", maxGestureAccel).commit ();

        pendingChanges |= 2;
    }

    private boolean checkAndExit ()
    {
        // savePrefs returns true on error, hence the negation. Because savePrefs has already
        // committed, the lock prompt branch below re-enters with everything stored.
        boolean success = !savePrefs (prefs);

        if (!success) {
        }
        else if (!lockPromptShown && prefs.getString ("lcD", "").length () > 0) {
            // The handler ignores which button was pressed: any answer marks the prompt shown and
            // retries, which then reaches the exit branch.
            ConfirmDialog.create (this, new Handler ()
            {
                @Override
                public void handleMessage (Message msg)
                {
                    lockPromptShown = true;
                    checkAndExit ();
                }
            }, R.string.dt_check_lock_code, ResourceUtils.getString (this, R.string.dc_check_lock_code), R.string.button_label_ok, R.string.button_label_cancel, -1, 196).show (this);

            success = false;
        }
        else {
            // On success: ensure the list margin default, report RESULT_OK, finish, then act on
            // the collected bits.
            ensureListMargin (prefs);

            setResult (Activity.RESULT_OK, null);
            finish ();
            success = true;
        }

        if (success) applyPendingChanges ();

        return success;
    }

    private void applyPendingChanges ()
    {
        // Each bit triggers one follow-up: 0x80 a backup, 0x10 the user guide language, 0x40
        // rescheduling the backup period, 4 a prefs dump, 2 a monitor restart.
        if ((pendingChanges & 0x80) > 0) {
            BackupFileStore.get (this).backup (this);
        }

        if ((pendingChanges & 0x10) > 0) UserGuide.applyLanguage (getBaseContext (), prefs);

        if ((pendingChanges & 0x40) > 0) {
            BackupFileStore.schedulePeriod (getResources(), prefs.getInt("lph", 0));
        }

        if ((pendingChanges & 4) > 0) Log.dumpPrefs (prefs);

        if ((pendingChanges & 2) > 0) {
            if (shouldLaunchExternal ()) MonitorService.restartFromExternal (this, true);
            else MonitorService.restart (this, true);
        }

        // Tile and shortcut data are saved on every successful exit, whatever bits are set.
        QstTasks.save ();
        AppShortcuts.save (this, true);
    }

    private boolean shouldLaunchExternal ()
    {
        return launchedExternal;
    }

    public void ensureListMargin (SharedPreferences prefs)
    {
        SharedPreferences.Editor editor = null;

        // 20 is written only when the key is absent, so a user value is never overwritten.
        if (!prefs.contains ("listMarginWidthPercent")) {
            editor = prefs.edit ();
            editor.putInt ("listMarginWidthPercent", 20);
        }

        if (editor != null) editor.commit ();
    }

    @Override
    public void onNothingSelected (AdapterView<?> parent)
    {
    }

    @Override
    public void onItemSelected (AdapterView<?> parent, View view, int position, long id)
    {
        final int parentId = parent.getId ();

        // Any selection on the app check spinner sets bit 2, even the one caused by loading, since
        // it is not compared with a loaded index.
        if (parentId == R.id.appcheck_method_spinner) pendingChanges |= 2;

        if (parentId == R.id.custom_pulldown_spinner) {
            if (position != customPulldownIndex) {
                pendingChanges |= 2;
                updateTransparentIconWarning ();
            }
        }
        else if (parentId == R.id.change_track_spinner) {
            if (position != changeTrackIndex) {
                pendingChanges |= 0x40;
                // Moving to a lower position other than 1 shows the erase tip; any other change
                // shows the autobackup tip. For example 3→0 erases, 3→1 and 0→2 show autobackup.
                if (position < changeTrackIndex && position != 1) TipToaster.showTipWithType (this, 1, R.string.tip_erase_old_backups, 1);
                else if (position != changeTrackIndex) TipToaster.showTipWithType (this, 1, R.string.tip_autobackup, 1);
            }
        }
        else if (parentId == R.id.drag_mode_spinner) {
            if (position != dragModeIndex) pendingChanges |= 0x200;
        }
        else if (parentId == R.id.theme_spinner) {
            if (position != themeIndex) {
                pendingChanges |= 0x80;
                // A theme change sets the backup bit. The two Auto themes show a warning; the rest
                // say a restart is needed.
                if (position == ThemeSettings.ThemeId.Auto.ordinal() || position == ThemeSettings.ThemeId.AutoDefault.ordinal()) com.fenvolia.taskerm.dialog.DialogsKt.showWarningDialog(this, R.string.dc_auto_mode_android_9);
                else HelpDialog.show(this, R.string.tip_dialog_title, R.string.tip_need_restart);
            }
        }
        else if (parentId == R.id.orientation_spinner) {
            if (position != orientationIndex) pendingChanges |= 0x20;
        }
        else if (parentId == R.id.lang_spinner) {
            // The change is judged on the spinner's current position; a language without a user
            // guide gets a plain warning instead of the restart tip.
            if (languageSpinner.getSelectedItemPosition () != languageIndex) {
                pendingChanges |= 0x10;

                if (!UserGuide.isAvailable (HTMLView.languageCode (getResources(), languageSpinner.getSelectedItemPosition()))) AppPrefs.showWarning (this, "Warning: no userguide for this language yet");
                else HelpDialog.show (this, R.string.tip_dialog_title, R.string.tip_lang_change);
            }

            // Recomputed on every selection, so switching languages shows or hides the button as
            // needed.
            updateDownloadButton ();
        }
    }

    private void updateDownloadButton ()
    {
        int          index = languageSpinner.getSelectedItemPosition ();
        String[] names = ResourceUtils.getStringArray (this, R.array.languages_short);
        String name  = names [index];

        File dir = HTMLView.getLanguageDir (name);
        int  visibility;

        // The button hides when the language has no directory or its guide file is already on
        // disk, and shows only when the file is missing.
        if (dir == null || new File(dir, HTMLView.getFileName (getResources(), name)).exists()) visibility = View.GONE;
        else visibility = View.VISIBLE;

        languageDownloadButton.setVisibility (visibility);
    }

    private String[] getWhenOffLabels ()
    {
        return getButtonLabels (getResources ());
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        boolean handled = false;

        // Back is consumed when checkAndExit fails or waits on the lock prompt, so the screen
        // stays; on success the default handling runs as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) handled = !checkAndExit ();

        if (!handled) handled = super.onKeyDown (keyCode, event);

        return handled;
    }

    private void updateTransparentIconWarning ()
    {
        // Warns only with the "icon_transparent" icon, pulldown position 0 and an SDK below 16.
        if (notificationIconName.equals ("icon_transparent") && customPulldownSpinner.getSelectedItemPosition () == 0 && AppPrefs.getSdkVersion () < 16)
            HelpDialog.show (this, R.string.tip_dialog_title, R.string.tip_transparent_icon);
    }

    private void releaseReceiverAndDialog ()
    {
        // Safe to call repeatedly: each field is cleared after release, so a second call does
        // nothing.
        if (taskerReceiver != null) {
            unregisterReceiver (taskerReceiver);
            taskerReceiver = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss ();
            progressDialog = null;
        }
    }

    private void unregisterSensor ()
    {
        // Clearing the manager marks calibration as stopped for the next call.
        if (sensorManager != null) {
            sensorManager.unregisterListener (this);
            sensorManager = null;
        }
    }

    private boolean isQstIntent ()
    {
        // The action is compared with the tile's action; equals is called on the tile action, so
        // an intent with no action just yields false.
        return QstTasks.getIntentAction ().equals (getIntent ().getAction ());
    }

    /**
     * A quick settings tile launch opens tab 2. Otherwise the "tno" extra is used, then the last
     * tab from "slTab", then tab 0.
     */
    private void selectInitialTab ()
    {
        int initialTab;

        if (isQstIntent ()) initialTab = SettingsTab.Action.ordinal ();
        else {
            initialTab = getIntent ().getIntExtra ("tno", -1);

            if (initialTab == -1) {
                SharedPreferences privatePrefs = getSharedPreferences (PrefDefaults.PRIVATE_PREFS, 0);

                initialTab = privatePrefs.getInt ("slTab", 0);

            }
        }

        pager.setCurrentItem (initialTab);
    }

    private void setupTabs ()
    {
        tabHost = (RelativeLayout) findViewById(R.id.tab_host);
        // Old tab views are removed first, so a repeated call does not stack a second bar.
        tabHost.removeAllViews ();

        tabBar = TabBar.create (this, tabHost, 0, 0, ThemeSettings.getAccentColour (this));

        if (ThemeSettings.getTheme (this) == ThemeSettings.ThemeId.Tangerine) {
            tabBar.setSelectIndicator (R.attr.drawableImageSelectIndicator);
        }

        tabBar.setListener (new TabBar.TabBarListener()
        {
            // The second argument is the newly chosen tab, and the pager follows it; returning
            // true accepts the change.
            @Override
            public boolean onTabChange (int i, int i1)
            {
                pager.setCurrentItem (i1);
                return true;
            }

            @Override
            public void onMove (int i, int i1, boolean b)
            {

            }

            @Override
            public boolean onDrop (int i)
            {
                return false;
            }

            @Override
            public void onScroll (int i, int i1, int i2, int i3)
            {

            }

            @Override
            public void onReselect (int i)
            {

            }

            @Override
            public void onLongClick (int i)
            {

            }

            @Override
            public void onStateChange (boolean b)
            {

            }
        });

        tabBar.setTextSize (12);

        // One tab per entry of tabLayoutIds, labelled from tabTitleIds at the same index.
        for (int i = 0; i < tabLayoutIds.length; i++) {
            tabBar.addTab (this, true);
            tabBar.setLabel (i, ResourceUtils.getString (this, tabTitleIds [i]));
        }

        pagerAdapter.notifyDataSetChanged ();
    }

    private void hideUnusedLayouts ()
    {
        for (int i : Settings.factoryIds) findViewById(i).setVisibility (View.GONE);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        Log.info("Settings", "oar: req: " + requestCode + " result: " + resultCode);

        // Only request 3 (from showNotificationPicker) with RESULT_OK is handled. A null pick
        // falls back to the name "cust_notification"; either way bit 2 is set.
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            TaskIcon icon = ImageSelect.getResult (data);

            if (icon == null) {
                notificationIconName = "cust_notification";

                icon = new TaskIcon (notificationIconName);
            }
            else {
                notificationIconName = icon.getPath ();
            }

            notificationIcon.setImageDrawable (icon.loadDrawable (this));

            pendingChanges |= 2;
        }
    }

    private void showNotificationPicker ()
    {
        startActivityForResult (ImageSelect.createIntent (this, 3616), 3);
    }

    private void copyBundleToPrefs (Bundle bundle, SharedPreferences prefs)
    {
        SharedPreferences.Editor editor = prefs.edit ();

        // Clearing first removes keys added since the snapshot, so the result matches the snapshot
        // exactly.
        editor.clear ();

        for (String key : bundle.keySet ()) {
            Object value = bundle.get (key);

            // Only the five scalar types are copied back; any other value type is logged and
            // dropped.
            if (value instanceof Boolean) editor.putBoolean (key, (boolean) value);
            else if (value instanceof Float) editor.putFloat (key, (float) value);
            else if (value instanceof Integer) editor.putInt (key, (int) value);
            else if (value instanceof Long) editor.putLong(key, (long) value);
            else if (value instanceof String) editor.putString (key, (String) value);
            else Log.warn ("Settings", "unhandled type set:string");
        }

        editor.commit ();
    }

    private boolean copyPrefsToBundle(SharedPreferences prefs, Bundle bundle)
    {
        boolean success = false;

        // Same type dispatch as copyBundleToPrefs; string sets cannot travel this way, so they are
        // logged and left out of the snapshot.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();

            if (value instanceof Boolean) bundle.putBoolean (key, (boolean) value);
            else if (value instanceof Float) bundle.putFloat (key, (float) value);
            else if (value instanceof Integer) bundle.putInt (key, (int) value);
            else if (value instanceof Long) bundle.putLong(key, (long) value);
            else if (value instanceof String) bundle.putString (key, (String) value);
            else Log.warn ("Settings", "unhandled type set:string");
        }

        return success;
    }

    public void applyLabelTexts (ScrollView scrollView)
    {
        for (int i = 0; i < labelViewIds.length; i++) {
            TextView label = (TextView) scrollView.findViewById(labelViewIds [i]);

            if (label != null) {
                // The launch-check label is chosen per call by LaunchCheck; all others use
                // labelResIds at the same index as labelViewIds.
                int labelId = (labelViewIds [i] == R.id.settings_launch_check_time_label) ? (LaunchCheck.isPostLollipop (this) ? R.string.settings_launch_check_time_label_post_l : R.string.settings_launch_check_time_label) : labelResIds [i];

                label.setText (ResourceUtils.getString (this, labelId));
            }
        }
    }

    public void setImageButtonListeners (ScrollView scrollView)
    {
        for (int i = 0; i < imageButtonIds.length; i++) {
            ImageButton b = (ImageButton) scrollView.findViewById(imageButtonIds [i]);

            // Ids not on this page give null and are skipped; found buttons route to onClick's
            // help lookup.
            if (b != null) b.setOnClickListener (this);
        }
    }

    private void bindCheckBoxListeners (ScrollView scrollView)
    {
        boolean hardwareAccel = Settings.isPrefsHardwareAccel (this);

        for (int i = 0; i < checkBoxIds.length; i++) {
            CheckBox cb = (CheckBox) scrollView.findViewById(checkBoxIds [i]);

            if (cb != null) {
                // When hardware acceleration is enabled, each box is drawn with a software layer.
                if (hardwareAccel) cb.setLayerType (View.LAYER_TYPE_SOFTWARE, null);

                // The slot is filled only when the box is on this page, so slot numbers keep
                // matching checkBoxKeys.
                checkBoxes [i] = cb;
                checkBoxes [i].setOnClickListener (this);
            }
        }
    }

    public void applyDividerColour (ScrollView scrollView)
    {
        int dividerColour;

        // Themes with attributes give the content background colour; older themes use a colour
        // resource.
        if (ThemeSettings.supportsThemeAttrs ()) dividerColour = ThemeSettings.getAttrColor (this, R.attr.colourContentBackground, "setDividerLayouts");
        else dividerColour = getResources ().getColor(ThemeSettings.getDividerColour (this), null);

        for (int i : dividerIds) {
            // Looked up through the activity, so dividers on every attached page are recoloured,
            // not just this one.
            View view = findViewById(i);

            if (view != null) view.setBackgroundColor (dividerColour);
        }
    }

    public void addTextWatchers (ScrollView scrollView)
    {
        // Looked up through the activity, so fields on any attached page get a watcher each time a
        // page is built.
        for (int i : delayEditIds) {
            EditText edit = (EditText) findViewById(i);

            if (edit != null)
                edit.addTextChangedListener (new TextWatcher ()
                {
                    @Override
                    public void afterTextChanged (Editable s)
                    {
                        pendingChanges |= 2;
                    }

                    @Override
                    public void beforeTextChanged (CharSequence s, int start, int count, int after)
                    {
                    }

                    @Override
                    public void onTextChanged (CharSequence s, int start, int before, int count)
                    {
                    }
                });
        }
    }

    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState (outState);
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy ();

        // super.onDestroy runs first, then references are dropped; releaseViews also clears the
        // tab bar fields.
        pager        = null;

        pagerAdapter.releaseViews ();
        pagerAdapter = null;

        savedPrefs     = null;
        taskerReceiver = null;
        progressDialog = null;
        calibrateButton = null;
        prefs = null;
    }

    private void showTaskPicker (View view, EditText edit)
    {
        ListPopup popup = new ListPopup (this, view);
        // An empty task list only shows a notice. With more than one task, the entry with the id
        // stored under "lTsk" is preselected.
        ArrayList<Task> tasks = BackupFileStore.get (this).getTasks (-2, Task.SortOrder.Alpha);

        if (tasks.size () == 0) AppPrefs.showInfoRes(this, R.string.f_nothing_found);
        else {
            for (Task task : tasks)
                popup.add (task.getId (), task.getName (), task.getIcon (), ListPopup.PopupGravity.Bottom);

            if (popup.getItemCount () > 1)
                popup.selectItem (prefs.getInt ("lTsk", -1), true, true);

            popup.setOnDismissListener (new ListPopup.PopupDismissListener()
            {
                @Override
                public void onDismiss (ListPopup popup)
                {
                    // A cancelled popup leaves the field unchanged; otherwise the chosen task's
                    // label is written into it.
                    if (!popup.wasCancelled ()) {
                        String selectedName = popup.getSelectedLabel ();
                        AppPrefs.setText(edit, selectedName);
                    }
                }
            }).setEllipsize (TextUtils.TruncateAt.MIDDLE).show ();
        }
    }

    private void updateMonitorVisibility (boolean showIcon, boolean foreground)
    {
        // The custom notification row hides when both the icon and foreground are off, or with
        // legacy prefs; the transparent-icon row follows the icon alone. For example icon off and
        // foreground on shows the first row and hides the second.
        int x = ((!showIcon && !foreground) || isLegacyPrefs (prefs)) ? View.GONE : View.VISIBLE;
        int y = (!showIcon) ? View.GONE : View.VISIBLE;

        findViewById(R.id.monitore_trans_layout).setVisibility (y);
        findViewById(R.id.custom_not_task_layout).setVisibility(x);
    }

    public void openAccentPicker ()
    {
        ColourPicker.create (this, new Handler ()
        {
            @Override
            public void handleMessage (Message msg)
            {
                // Only what == 1 carries a choice; it stores the index, refreshes the button, sets
                // the backup bit and says a restart is needed.
                if (msg.what == 1) {
                    accentIndex = msg.getData ().getInt ("colourIndex");

                    updateAccentView ();
                    pendingChanges |= 0x80;
                    HelpDialog.show (Settings.this, R.string.tip_dialog_title, R.string.tip_need_restart);
                }
            }
        }, 1).show (this);
    }
}
