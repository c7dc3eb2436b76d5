package selvevio.yamus.autoplay.clone;

import android.os.Build;

public final class FeatureUtil {
    private FeatureUtil() {
    }

    /**
     * A notification's sub text (its fifth field) can be read from Android 4.3 on, where the
     * notification listener came.
     */
    public static boolean supportsFifthArg() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
