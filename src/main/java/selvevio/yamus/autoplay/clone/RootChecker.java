package selvevio.yamus.autoplay.clone;

import android.content.Context;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Whether the device is rooted (an su binary in one of the system folders root tools install it
 * in) and whether su really grants root.
 */
public final class RootChecker {
    private static final String[] SU_FOLDERS = {"/system/bin", "/system/xbin", "/sbin", "/su/bin", "/system/sbin", "/vendor/bin"};
    private static Boolean rooted;

    private RootChecker() {
    }

    public static synchronized boolean isRooted() {
        if (rooted == null) rooted = getSuPath() != null;
        return rooted;
    }

    /**
     * The su binary, null when there is none.
     */
    public static String getSuPath() {
        for (String folder : SU_FOLDERS) {
            if (new File(folder, "su").canExecute()) return folder + "/su";
        }
        return null;
    }

    /**
     * Runs "id" through su, which shows the root prompt; true when it ran as root.
     */
    public static Single<Boolean> canRoot(Context context) {
        return Single.fromCallable(() -> {
            if (!isRooted()) return false;
            List<String> out = new ArrayList<>();
            return ShellUtils.execute(context, true, new String[]{"id"}, out, new ArrayList<>()) == 0 && out.toString().contains("uid=0");
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Forgets the cached answer, for after a package change.
     */
    public static synchronized void reinit(Context context) {
        rooted = null;
    }
}
