package com.fenvolia.taskerm.event.datetime;

import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

/**
 * The alarm that is next after a change: the package that set it and when it goes off (ms since
 * the epoch, 0 when no alarm is set).
 */
@TaskerOutputObject(varPrefix = "alarm")
public final class OutputAlarmChanged {
    private final String packageName;
    private final long time;

    public OutputAlarmChanged(String packageName, long time) {
        this.packageName = packageName;
        this.time = time;
    }

    @TaskerOutputVariable(name = "package", labelResId = R.string.pl_package, htmlLabelResId = R.string.pl_package)
    public final String getPackageName() {
        return this.packageName;
    }

    @TaskerOutputVariable(name = "time", labelResId = R.string.word_time, htmlLabelResId = R.string.word_time)
    public final long getTime() {
        return this.time;
    }
}
