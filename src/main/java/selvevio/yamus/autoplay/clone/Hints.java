package selvevio.yamus.autoplay.clone;

import android.content.res.Resources;

/**
 * The hint of the fields of the Set Quick Setting action: which tile they set.
 */
public final class Hints {
    private Hints() {
    }

    public static String forMode(Resources res, int tile) {
        return ResourceUtils.getString(res, R.string.hint_quick_setting_tile, tile + 1);
    }
}
