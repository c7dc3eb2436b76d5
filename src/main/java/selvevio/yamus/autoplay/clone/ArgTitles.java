package selvevio.yamus.autoplay.clone;

/**
 * The modes of the video element control action (code 612), in the order of
 * R.array.video_control_modes, and the value each one takes.
 */
public final class ArgTitles {
    private static final int SKIP_BACK = 3;
    private static final int SKIP_FORWARD = 4;
    private static final int SEEK_TO = 5;
    private static final int SET_SOURCE = 6;

    private ArgTitles() {
    }

    public static boolean hasValue(int mode) {
        return mode >= SKIP_BACK && mode <= SET_SOURCE;
    }

    /**
     * The label of the value row for mode.
     */
    public static int titleRes(int mode) {
        return mode == SET_SOURCE ? R.string.pl_source : R.string.pl_seconds;
    }
}
