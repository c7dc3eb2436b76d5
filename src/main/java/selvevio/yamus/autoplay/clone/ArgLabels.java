package selvevio.yamus.autoplay.clone;

import android.content.res.Resources;

/**
 * The modes of the web element control action (code 53), in the order of its mode spinner
 * (FileSourceSettings.getChoiceLabels): 0 load URL, 1 reload, 2 stop, 3 go back, 4 go forward,
 * 5 zoom in, 6 zoom out, 7 run JavaScript, 8 load data. Only some take a value.
 */
public final class ArgLabels {
    private static final int LOAD_URL = 0;
    private static final int RUN_JAVASCRIPT = 7;
    private static final int LOAD_DATA = 8;

    private ArgLabels() {
    }

    public static boolean hasValue(int mode) {
        return mode == LOAD_URL || mode == RUN_JAVASCRIPT || mode == LOAD_DATA;
    }

    /**
     * The label of the value row for mode.
     */
    public static String describe(Resources res, int mode) {
        switch (mode) {
            case RUN_JAVASCRIPT:
                return res.getString(R.string.pl_javascript);
            case LOAD_DATA:
                return res.getString(R.string.pl_data);
            default:
                return res.getString(R.string.pl_url);
        }
    }
}
