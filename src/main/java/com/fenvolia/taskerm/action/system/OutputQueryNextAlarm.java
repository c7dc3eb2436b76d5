/*
 * Holds the next alarm's trigger time in milliseconds and the package that created its show
 * intent. It publishes them under the na prefix as seconds, as a short formatted date and time,
 * and as the package; a null time makes both time variables null.
 */
package com.fenvolia.taskerm.action.system;

import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

import java.text.DateFormat;
import java.util.Date;

/**
 * The next alarm clock: when it goes off and the app that set it. No alarm gives no variables.
 */
@TaskerOutputObject(varPrefix = "na")
public final class OutputQueryNextAlarm {
    /**
     * Boxed so that null can stand for no alarm, as NextAlarmHelper builds it when none is set.
     */
    private final Long timeMillis;
    private final String packageName;

    public OutputQueryNextAlarm(Long timeMillis, String packageName) {
        this.timeMillis = timeMillis;
        this.packageName = packageName;
    }

    public final Long getTimeMillis() {
        return this.timeMillis;
    }

    /**
     * Seconds since the epoch.
     */
    @TaskerOutputVariable(name = "time", labelResId = R.string.word_time)
    public final Long getTime() {
        // Integer division drops the leftover milliseconds, e.g. 12345 ms gives 12.
        return this.timeMillis != null ? this.timeMillis / 1000 : null;
    }

    @TaskerOutputVariable(name = "formatted", labelResId = R.string.pl_next_alarm_formatted)
    public final String getFormatted() {
        // Formats in the default locale and time zone at call time, with SHORT style for both date
        // and time.
        return this.timeMillis != null ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(this.timeMillis)) : null;
    }

    @TaskerOutputVariable(name = "package", labelResId = R.string.pl_package)
    public final String getPackageName() {
        return this.packageName;
    }
}
