package selvevio.yamus.autoplay.clone;

import android.content.res.Resources;

/**
 * The countdown of a task shown in a timer widget: its length, and while running the time it
 * ends, or while paused the time left.
 */
public class TaskTimer {
    // Choices of the Timer Widget Control action, in this order.
    public enum Control {
        Pause,
        Resume,
        Stop,
        Update
    }

    private static final int[] controlLabelIds = {R.string.word_pause, R.string.word_resume, R.string.word_stop, R.string.word_update};

    private long lengthMs;
    private long endTime;
    private long remainingMs;

    public TaskTimer(long lengthMs) {
        this.lengthMs = lengthMs;
        remainingMs = lengthMs;
    }

    public TaskTimer(SceneBundle b) {
        lengthMs = b.getLong("len", 0);
        endTime = b.getLong("end", 0);
        remainingMs = b.getLong("left", lengthMs);
    }

    public SceneBundle toBundle(int flags) {
        SceneBundle b = new SceneBundle("Timer", 1);
        b.put("len", lengthMs);
        if (endTime != 0)
            b.put("end", endTime);
        b.put("left", remainingMs);
        return b;
    }

    public static String[] getLabels(Resources res) {
        return ResourceUtils.getStrings(res, controlLabelIds);
    }

    public boolean isRunning() {
        return endTime != 0;
    }

    public void start() {
        endTime = System.currentTimeMillis() + remainingMs;
    }

    public void pause() {
        if (isRunning()) {
            remainingMs = Math.max(0, endTime - System.currentTimeMillis());
            endTime = 0;
        }
    }

    public void stop() {
        endTime = 0;
        remainingMs = lengthMs;
    }

    public void setLength(long lengthMs) {
        this.lengthMs = lengthMs;
        stop();
    }

    public long getRemainingMs() {
        return isRunning() ? Math.max(0, endTime - System.currentTimeMillis()) : remainingMs;
    }
}
