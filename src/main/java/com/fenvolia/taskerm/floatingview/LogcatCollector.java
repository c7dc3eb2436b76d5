/*
 * Builds, on the io scheduler, a Single that reads the log dump on each subscription and wraps
 * each line in a LogcatSelection. The lines keep dump order, or are reversed when newestFirst is
 * set.
 */
package com.fenvolia.taskerm.floatingview;

import android.content.Context;

import com.fenvolia.taskerm.logs.Logcat;
import com.fenvolia.taskerm.logs.LogcatReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Gathers the lines the log holds, to pick one from.
 */
public final class LogcatCollector {
    private final boolean newestFirst;

    public LogcatCollector(Context context, boolean newestFirst) {
        this.newestFirst = newestFirst;
    }

    public final Single<List<Logcat.LogcatSelection>> collect() {
        return Single.fromCallable(() -> {
            List<Logcat.LogcatSelection> selections = new ArrayList<>();
            for (String line : LogcatReader.dump()) {
                selections.add(new Logcat.LogcatSelection(line));
            }
            if (this.newestFirst) {
                // The reversal acts in place on the freshly built list, not on the list the dump
                // returned.
                Collections.reverse(selections);
            }
            return selections;
        }).subscribeOn(Schedulers.io());
    }
}
