package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.fenvolia.taskerm.rx.RxHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's language (pref "lang") and its user guide. The guide is built in for English; for
 * the other languages that have one it is downloaded from the server that pref "ugServer" names
 * (SERVER/language/page) into the language's folder (HTMLView.getLanguageDir).
 */
public final class UserGuide {
    public static final String SERVER_KEY = "ugServer";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8739";

    private static final List<String> GUIDE_LANGUAGES = Arrays.asList("en", "de", "fr", "es");

    private UserGuide() {
    }

    public static String getLanguage(SharedPreferences prefs) {
        return prefs.getString("lang", Locale.getDefault().getLanguage());
    }

    /**
     * Whether the user guide exists in the language.
     */
    public static boolean isAvailable(String language) {
        return GUIDE_LANGUAGES.contains(language);
    }

    /**
     * Shows the app's texts in the stored language.
     */
    public static void applyLanguage(Context context, SharedPreferences prefs) {
        Locale locale = new Locale(getLanguage(prefs));

        Locale.setDefault(locale);
        setLocale(context.getResources(), locale);
        setLocale(context.getApplicationContext().getResources(), locale);
    }

    /**
     * Puts the stored language back, for instance after a configuration change.
     */
    public static void refresh(Context context) {
        applyLanguage(context, Storage.getPrefs(context));
    }

    private static void setLocale(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());

        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Fetches the guide in the background and then broadcasts the end of the work titled
     * dt_download_language (TaskerIntent); a failure is also reported. False when the language
     * has nothing to download.
     */
    public static boolean download(Context context, String language) {
        File dir = HTMLView.getLanguageDir(language);

        if (dir == null) return false;

        dir.mkdirs();

        Context app = context.getApplicationContext();
        String page = HTMLView.getFileName(app.getResources(), language);
        String address = Storage.getPrefs(app).getString(SERVER_KEY, DEFAULT_SERVER) + "/" + language + "/" + page;

        RxHelper.runInBackground(() -> {
            if (!fetch(address, new File(dir, page))) Storage.showError(app, R.string.f_download_failed, language);

            app.sendBroadcast(TaskerIntent.create(app, ResourceUtils.getString(app, R.string.dt_download_language)));
        });

        return true;
    }

    private static boolean fetch(String address, File file) {
        File part = new File(file.getPath() + ".part");

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();

            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];

                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } finally {
                connection.disconnect();
            }

            return part.renameTo(file);
        } catch (IOException e) {
            part.delete();
            Log.warn("UserGuide", "download " + address + ": " + e);
            return false;
        }
    }
}
