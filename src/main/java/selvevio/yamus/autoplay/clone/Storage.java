/*
 * Gathers static helpers used across the app: toasts, text and view setters, preference files,
 * parsing and collection utilities, SDK and device checks, service and activity starts, and file
 * access under external storage. Many public methods only forward under another name, so the
 * behaviour lives in showMessage, showWarning, showError, getText, setText and a few more. Toasts
 * can be asked for from any thread, because toast posts to the main looper when needed. The file
 * helpers log failures and return null or false instead of throwing.
 */
package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Small shared helpers: toasts, view texts, preferences, SDK level, files and the app's storage
 * folder.
 */
public class Storage {
    /**
     * Name of the app's folder directly under external storage; getStorageDir and every path below
     * it are built from it.
     */
    private static final String STORAGE_DIR_NAME = "AutoPlay";

    /**
     * Protected, so the class can be subclassed but not created from outside; everything in it is
     * static.
     */
    protected Storage() {
    }

    // Toasts. They return false, so a validation step can end with "return showError(...)".

    public static boolean showMessage(Context context, int resId, Object... args) {
        // ResourceUtils builds the text from the resource and args before the short toast is
        // shown.
        return toast(context, ResourceUtils.getString(context, resId, args), Toast.LENGTH_SHORT);
    }

    public static boolean showMessage(Context context, String text, Object... args) {
        // A string is run through String.format only when args are given, so a text holding %
        // needs no escaping when none are passed.
        return toast(context, format(text, args), Toast.LENGTH_SHORT);
    }

    public static boolean showWarning(Context context, int resId, Object... args) {
        return showWarning(context, ResourceUtils.getString(context, resId, args));
    }

    public static boolean showWarning(Context context, String text, Object... args) {
        String msg = format(text, args);
        // Warnings are logged as well as shown long, so they can still be found after the toast
        // fades.
        Log.warn("Storage", msg);
        return toast(context, msg, Toast.LENGTH_LONG);
    }

    public static boolean showError(Context context, int resId, Object... args) {
        return showError(context, ResourceUtils.getString(context, resId, args));
    }

    public static boolean showError(Context context, String text, Object... args) {
        String msg = format(text, args);
        // Errors carry a prefix in the log that tells them apart from warnings under the same tag.
        Log.warn("Storage", "error shown: " + msg);
        return toast(context, msg, Toast.LENGTH_LONG);
    }

    // The same toasts under the names parts of the app call them by.

    public static boolean flash(Context context, int resId, Object... args) {
        return showMessage(context, resId, args);
    }

    public static boolean toast(Context context, int resId, Object... args) {
        return showMessage(context, resId, args);
    }

    public static boolean showToast(Context context, int resId, Object... args) {
        return showMessage(context, resId, args);
    }

    public static boolean showToast(Context context, String text, Object... args) {
        return showMessage(context, text, args);
    }

    public static boolean toastText(Context context, String text, Object... args) {
        return showMessage(context, text, args);
    }

    public static boolean toastLong(Context context, int resId, Object... args) {
        return showMessage(context, resId, args);
    }

    public static boolean flashHint(Context context, int resId, Object... args) {
        return showMessage(context, resId, args);
    }

    public static boolean flashErrorString(Context context, String text, Object... args) {
        return showError(context, text, args);
    }

    public static boolean showToastRes(Context context, int resId, Object... args) {
        return showMessage(context, resId, args);
    }

    public static boolean showInfo(Context context, int resId, Object... args) {
        return showMessage(context, resId, args);
    }

    public static boolean showInfo(Context context, String text, Object... args) {
        return showMessage(context, text, args);
    }

    public static boolean showInfoRes(Context context, int resId, Object... args) {
        return showMessage(context, resId, args);
    }

    public static boolean flashWarning(Context context, int resId, Object... args) {
        return showWarning(context, resId, args);
    }

    public static boolean toastWarning(Context context, int resId, Object... args) {
        return showWarning(context, resId, args);
    }

    public static boolean showWarningText(Context context, String text, Object... args) {
        return showWarning(context, text, args);
    }

    public static boolean warn(Context context, int resId, Object... args) {
        return showWarning(context, resId, args);
    }

    public static boolean showNotice(Context context, String text, Object... args) {
        return showMessage(context, text, args);
    }

    public static boolean showNotice(Context context, int resId, Object... args) {
        return showMessage(context, resId, args);
    }

    public static boolean flashError(Context context, int resId, Object... args) {
        return showError(context, resId, args);
    }

    public static boolean toastError(Context context, int resId, Object... args) {
        return showError(context, resId, args);
    }

    public static boolean showErrorRes(Context context, int resId, Object... args) {
        return showError(context, resId, args);
    }

    public static boolean showErrorText(Context context, String text, Object... args) {
        return showError(context, text, args);
    }

    /**
     * Only builds the text; nothing is shown.
     */
    public static String formatString(Context context, int resId, Object... args) {
        return ResourceUtils.getString(context, resId, args);
    }

    private static String format(String text, Object... args) {
        // With no args the text is used as is; with args, format("%d items", 3) gives "3 items".
        return args == null || args.length == 0 ? text : String.format(text, args);
    }

    private static boolean toast(final Context context, final String text, final int length) {
        // Toasts must be made on the main thread; from any other thread the same toast is posted
        // to it and shows after this method has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, length).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, length).show();
                }
            });
        }
        return false;
    }

    // Preferences

    public static SharedPreferences getPrefs(Context context) {
        // The same file name the platform's default shared preferences use, the package name plus
        // "_preferences", opened in private mode.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getStatePrefs(Context context) {
        // A separate private file, named by PrefDefaults, for app state such as the disclaimer
        // flag.
        return context.getSharedPreferences(PrefDefaults.PRIVATE_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The disclaimer counts as accepted once Main has recorded "dscl".
     */
    public static boolean hasAcceptedTerms(Context context) {
        // Only the key's presence counts; its value is never read.
        return getStatePrefs(context).contains("dscl");
    }

    // Views

    public static String getText(TextView view) {
        // The read the aliases below forward to, and that validation code measures for emptiness.
        return view.getText().toString();
    }

    public static String textOf(TextView view) {
        return getText(view);
    }

    public static String readText(TextView view) {
        return getText(view);
    }

    public static String getTextString(TextView view) {
        return getText(view);
    }

    public static void replaceText(TextView view, String text) {
        setText(view, text);
    }

    public static void store(TextView view, String text) {
        setText(view, text);
    }

    public static void setEditText(TextView view, String text) {
        setText(view, text);
    }

    public static void setFieldText(TextView view, String text) {
        setText(view, text);
    }

    public static void setText(TextView view, String text) {
        view.setText(text);
    }

    /**
     * The id must name a TextView in the activity's current layout, or the cast or the call fails.
     */
    public static void setText(Activity activity, int viewId, int resId) {
        ((TextView) activity.findViewById(viewId)).setText(resId);
    }

    public static void setLabel(Activity activity, int viewId, int resId) {
        setText(activity, viewId, resId);
    }

    public static void setLabelText(Activity activity, int viewId, int resId) {
        setText(activity, viewId, resId);
    }

    public static void appendText(EditText edit, String text, String separator) {
        String old = getText(edit);
        // The separator goes only between texts: "a" plus "b" with ", " gives "a, b", and an empty
        // field gives just "b".
        edit.setText(old.length() == 0 ? text : old + separator + text);
    }

    public static void insertAtCursor(Activity activity, EditText edit, String text) {
        // Selection indexes are -1 when there is no cursor, so they are clamped to 0; min and max
        // let a backward selection be replaced too, so start 5 and end 2 replace characters 2 to
        // 5.
        int start = Math.max(edit.getSelectionStart(), 0);
        int end = Math.max(edit.getSelectionEnd(), 0);
        edit.getText().replace(Math.min(start, end), Math.max(start, end), text);
    }

    public static void moveCursorToEnd(EditText edit) {
        // Puts the cursor after the last character.
        edit.setSelection(edit.length());
    }

    /**
     * Selects the given line (counted from 1) of the edit's text.
     */
    public static void highlightLine(EditText edit, int line) {
        String text = getText(edit);
        int start = 0;
        for (int i = 1; i < line && start >= 0; i++) {
            start = text.indexOf('\n', start);
            if (start >= 0) {
                start++;
            }
        }
        // A line past the end of the text selects nothing.
        if (start < 0) {
            return;
        }
        // The last line has no newline after it, so its selection runs to the end of the text.
        int end = text.indexOf('\n', start);
        // Focus comes first so the selection is visible.
        edit.requestFocus();
        edit.setSelection(start, end < 0 ? text.length() : end);
    }

    /**
     * Sets the edit's input type and returns the one it had.
     */
    public static int setInputType(Activity activity, EditText edit, int type) {
        int old = edit.getInputType();
        edit.setInputType(type);
        return old;
    }

    public static void hideKeyboard(Activity activity, EditText edit, boolean clearFocus, int flags, long delayMs) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A negative flags value is passed as 0, the default hide behaviour.
            imm.hideSoftInputFromWindow(edit.getWindowToken(), flags < 0 ? 0 : flags);
        }
        if (clearFocus) {
            edit.clearFocus();
        }
    }

    /**
     * Content description for an icon button, also shown as a word over the foot of its art
     * (which is placeholder art) where views take a foreground; with longClickHint a long press
     * shows it.
     */
    public static void setDescription(final ImageView view, int resId, boolean longClickHint) {
        final String text = view.getContext().getString(resId);
        view.setContentDescription(text);
        // View.setForeground exists from API 23, so the word is only drawn there; older versions
        // get just the content description.
        if (getSdkVersion() >= Build.VERSION_CODES.M) {
            showWord(view, text);
        }
        if (longClickHint) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(v.getContext(), text, Toast.LENGTH_SHORT).show();
                    // Returning true consumes the long press, so no other long-click handling
                    // runs.
                    return true;
                }
            });
        }
    }

    /** The word over the foot of the view's art, as its foreground. */
    private static void showWord(ImageView view, String text) {
        TextView word = new TextView(view.getContext());
        word.setText(text);
        word.setTextSize(10);
        word.setTextColor(Color.BLACK);
        // Black text on mostly opaque white keeps the word readable over any art.
        word.setBackgroundColor(0xCCFFFFFF);
        // Measuring with 0 and 0, which is unspecified, sizes the label to its text so it can be
        // laid out and drawn off screen.
        word.measure(0, 0);
        word.layout(0, 0, word.getMeasuredWidth(), word.getMeasuredHeight());
        // The label is rendered once into a bitmap, since a foreground must be a drawable rather
        // than a view.
        Bitmap bitmap = Bitmap.createBitmap(word.getMeasuredWidth(), word.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        word.draw(new Canvas(bitmap));
        BitmapDrawable foreground = new BitmapDrawable(view.getResources(), bitmap);
        // Gravity keeps the bitmap at its own size at the bottom centre instead of stretching it
        // over the view.
        foreground.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        view.setForeground(foreground);
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void scrollToPosition(ListView list, int position) {
        // A null list or a negative position is ignored.
        if (list != null && position >= 0) {
            list.setSelection(position);
        }
    }

    public static void fitListHeight(ListView list, int height) {
        // The height is in pixels and replaces whatever the layout set; requestLayout makes it
        // take effect, and the list must already have layout params.
        list.getLayoutParams().height = height;
        list.requestLayout();
    }

    public static ArrayAdapter<CharSequence> getArrayAdapter(Context context, int arrayId) {
        // Uses the platform's spinner layouts for the closed item and the drop-down list, filled
        // from a string-array resource.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, arrayId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public static ArrayAdapter<CharSequence> arrayAdapter(Context context, int arrayId) {
        return getArrayAdapter(context, arrayId);
    }

    public static ArrayAdapter<String> getListAdapter(Context context, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public static void addHelpItems(Context context, Menu menu, int helpItemId, int guideItemId) {
        menu.add(0, helpItemId, 0, ResourceUtils.getString(context, R.string.ml_help_this_screen));
        menu.add(0, guideItemId, 0, ResourceUtils.getString(context, R.string.ml_userguide));
    }

    public static String formatSize(int width, int height) {
        // For example, 720 and 1280 give "720x1280".
        return width + "x" + height;
    }

    public static String formatGeometry(android.graphics.Rect geometry) {
        // A rect at 10,20 that is 300 wide and 400 high gives "10,20 300x400".
        return geometry.left + "," + geometry.top + " " + formatSize(geometry.width(), geometry.height());
    }

    // Values

    public static Integer parseInteger(String text) {
        try {
            // Surrounding spaces are trimmed, and null or non-numeric text gives null instead of
            // an exception: " 42 " gives 42, "4a" gives null.
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    public static Integer parseInt(String text) {
        return parseInteger(text);
    }

    public static Double parseDouble(String text) {
        try {
            // Same rules as parseInteger: " 1.5 " gives 1.5, and null or bad text gives null.
            return Double.valueOf(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    public static String formatFloat(Float value, int decimals) {
        // Locale.US keeps a dot as the decimal mark whatever the device language; 1.5 with 2
        // decimals gives "1.50".
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    public static int indexOf(String value, String[] values) {
        // Compares with equals and gives -1 when absent; a null value matches the first null
        // entry.
        return Arrays.asList(values).indexOf(value);
    }

    public static int indexOf(int value, int[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        // -1 when the value is absent; the first match wins for duplicates.
        return -1;
    }

    public static boolean isEmpty(Collection<?> items) {
        // Null and empty both count as empty.
        return items == null || items.isEmpty();
    }

    public static boolean isEmpty(Object[] items) {
        return items == null || items.length == 0;
    }

    public static boolean isEmptyArray(Object[] items) {
        return isEmpty(items);
    }

    public static String[] toArray(List<String> items) {
        return items.toArray(new String[0]);
    }

    public static String join(String[] items) {
        return TextUtils.join(", ", items);
    }

    public static String join(Collection<String> items) {
        return TextUtils.join(", ", items);
    }

    public static Long[] toSortedArray(Set<Long> values, boolean descending) {
        Long[] result = values.toArray(new Long[0]);
        // A null comparator sorts in natural, ascending order; descending uses the reversed order.
        Arrays.sort(result, descending ? Collections.<Long>reverseOrder() : null);
        return result;
    }

    public static void sortNames(List<String> names) {
        // Sorts in place ignoring case; the sort is stable, so ties such as "b" and "B" keep their
        // existing order.
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
    }

    public static void addToMap(HashMap<String, HashSet<String>> map, String key, String value) {
        // The key's set is made on first use, so each key maps to a set of distinct values.
        HashSet<String> set = map.get(key);
        if (set == null) {
            set = new HashSet<String>();
            map.put(key, set);
        }
        set.add(value);
    }

    /**
     * The names that contain the text, ignoring case.
     */
    public static List<String> filterByText(String[] names, String text) {
        List<String> result = new ArrayList<String>();
        // Both sides are lower-cased in the default locale; an empty text matches every name.
        String lower = text.toLowerCase();
        for (String name : names) {
            if (name.toLowerCase().contains(lower)) {
                result.add(name);
            }
        }
        return result;
    }

    // SDK and device

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int sdkVersion() {
        return getSdkVersion();
    }

    public static boolean isPostLollipop() {
        return getSdkVersion() >= 21;
    }

    public static boolean isMarshmallowOrLater() {
        return getSdkVersion() >= 23;
    }

    /**
     * Builds signed with test keys are custom ROMs.
     */
    public static boolean isCustomRom() {
        // TAGS can be null, so it is checked before the search.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static boolean isHardwareCapable() {
        return getSdkVersion() >= 11;
    }

    /**
     * From Android 8 the wifi tether call is closed to apps.
     */
    public static boolean isTetherRestricted() {
        return getSdkVersion() >= 26;
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isCompactUi() {
        // Reads the system's resources, so the app's own configuration has no effect; a smallest
        // width under 600dp counts as compact.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp < 600;
    }

    public static boolean isHapticEnabled(Context context) {
        // Reads the system setting, treating a missing value as off.
        return android.provider.Settings.System.getInt(context.getContentResolver(),
                android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
    }

    public static boolean hasVibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator != null && vibrator.hasVibrator();
    }

    public static void vibrate(Context context, int millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Without a vibrator service nothing happens and no error is raised.
        if (vibrator != null) {
            vibrator.vibrate(millis);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks the permission for this process's own pid and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isOpAllowed(Context context, String op) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing, and any mode other than allowed
        // counts as not allowed.
        return ops != null && ops.checkOpNoThrow(op, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasHandler(PackageManager pm, String scheme) {
        // True when any activity takes SENDTO for the scheme; "mailto" is turned into the URI
        // "mailto:".
        return !isEmpty(pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme + ":")), 0));
    }

    /**
     * The broadcast the old settings widget listens to for toggling GPS (data "3").
     */
    public static Intent getGpsToggleIntent() {
        Intent intent = new Intent();
        // An explicit component, so only that settings receiver is targeted.
        intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        intent.setData(Uri.parse("3"));
        return intent;
    }

    /**
     * The media-mounted broadcast that makes the media scanner rescan the card.
     */
    public static Intent getReceiverProbeIntent() {
        return new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(externalDir()));
    }

    public static void adjustStream(Activity activity, int stream) {
        activity.setVolumeControlStream(stream);
    }

    // Services and activities

    public static void startMonitor(Context context, boolean fromUi) {
        MonitorService.start(context, fromUi);
    }

    public static void stopMonitor(Context context) {
        stopService(context, MonitorService.class);
    }

    public static void stopService(Context context, Class<?> serviceClass) {
        context.stopService(new Intent(context, serviceClass));
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Walks every running service the platform reports and compares full class names.
            for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean startActivity(Context context, Intent intent) {
        // A missing activity, or one the app may not start, shows an error naming the intent's
        // action and gives false instead of throwing.
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            showError(context, R.string.f_no_app_found, intent.getAction());
            return false;
        }
    }

    // Files

    public static File externalDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getStorageDir() {
        return new File(externalDir(), STORAGE_DIR_NAME);
    }

    /**
     * Makes sure the app's folder exists.
     */
    public static void ensureLoaded() {
        // The mkdirs result is not checked; a folder that already exists is left alone.
        getStorageDir().mkdirs();
    }

    /**
     * The folder for the user's own files, or null when it cannot be made.
     */
    public static File getUserDataDir() {
        File dir = new File(getStorageDir(), "userdata");
        // An existing folder is returned as is; otherwise it is made with its parents, and null
        // means that failed.
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    /**
     * A path relative to the card is made absolute.
     */
    public static String resolveSdPath(String path) {
        // "Music/a.mp3" becomes a path under the external storage folder; a path starting with "/"
        // is kept unchanged.
        return path.startsWith("/") ? path : new File(externalDir(), path).getPath();
    }

    /**
     * Trims the path; with relative, a path on the card loses the card's folder.
     */
    public static String normalisePath(String path, boolean relative) {
        String result = path.trim();
        String root = externalDir().getPath() + "/";
        if (relative && result.startsWith(root)) {
            // A path under the storage root loses that root and its trailing slash, so root plus
            // "a/b" becomes "a/b"; other paths stay absolute.
            result = result.substring(root.length());
        }
        return result;
    }

    public static String fileExtension(String name, boolean withDot) {
        int dot = name.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, so "dir.v2/file" has no extension,
        // while "a.tar.gz" gives "gz" or ".gz".
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return "";
        }
        return name.substring(withDot ? dot : dot + 1);
    }

    public static String sanitizeFileName(String name) {
        // Each run of backslash, slash, colon, star, question mark, quote, angle bracket, bar,
        // percent or whitespace becomes one underscore: "a b?c" gives "a_b_c".
        return name.replaceAll("[\\\\/:*?\"<>|%\\s]+", "_");
    }

    public static String queryColumn(ContentResolver resolver, Uri uri, String column) {
        Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null);
        // A null cursor, as from a query the provider cannot answer, gives null.
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row's value is read, no rows gives null, and the cursor is closed
            // either way.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length, and reading stops early if the stream
            // ends, so only the bytes read are decoded as UTF-8.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Read errors are logged and turned into null.
            Log.warn("Storage", "readFile " + file + ": " + e);
            return null;
        }
    }

    public static boolean writeFile(String text, File file, boolean append) {
        // With append the text goes at the end, otherwise the file is replaced; missing parent
        // folders are not created.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.warn("Storage", "writeFile " + file + ": " + e);
            // Write errors are logged and turned into false.
            return false;
        }
    }
}
