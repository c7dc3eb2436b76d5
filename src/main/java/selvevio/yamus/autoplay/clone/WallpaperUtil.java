package selvevio.yamus.autoplay.clone;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * The device wallpapers: the home screen's (launcher) and the lock screen's.
 */
public final class WallpaperUtil {

    /**
     * The order of the Set Wallpaper target spinner.
     */
    public enum Target {
        Launcher,
        Lock,
        Both
    }

    private WallpaperUtil() {
    }

    public static String[] getLabels(Resources res) {
        return res.getStringArray(R.array.wallpaper_targets);
    }

    public static boolean isAvailable(Context context) {
        WallpaperManager wm = WallpaperManager.getInstance(context);
        return (Build.VERSION.SDK_INT < 23 || wm.isWallpaperSupported()) && (Build.VERSION.SDK_INT < 24 || wm.isSetWallpaperAllowed());
    }

    /**
     * The wallpaper, or null when it cannot be read (no wallpaper or no permission to read it).
     */
    public static Drawable getWallpaper(Context context, Target target) {
        try {
            WallpaperManager wm = WallpaperManager.getInstance(context);
            if (target == Target.Lock && Build.VERSION.SDK_INT >= 34)
                return wm.getDrawable(WallpaperManager.FLAG_LOCK);
            return wm.peekDrawable();
        } catch (RuntimeException | LinkageError e) {
            Log.debug("WallpaperUtil", "no wallpaper: " + e);
            return null;
        }
    }
}
