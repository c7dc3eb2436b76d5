package com.fenvolia.taskerm.logs;

import io.reactivex.Observable;

import kotlin.jvm.functions.Function1;

/**
 * Log lines as they are written, filtered. Lines are in the "P/Tag( pid): message" form.
 */
public final class Logcat {
    public static final Companion Companion = new Companion();

    // The event's own echo of a matching line; never read back, or each echo would match again.
    private static final String ECHO_MARK = "LogCatEntry: ";

    private Logcat() {
    }

    /**
     * A line matches when its tag contains the component (if set) and, if a filter is set, the
     * line contains it (grep for filter) or its message equals it. Each matching line is also
     * handed to onMatch.
     */
    public static class LogcatFilterBase {
        private String component;
        private String filter;
        private Boolean grepForFilter;
        private final Function1<String, ?> onMatch;

        public LogcatFilterBase(String component, String filter, Boolean grepForFilter, Function1<String, ?> onMatch) {
            this.component = component;
            this.filter = filter;
            this.grepForFilter = grepForFilter;
            this.onMatch = onMatch;
        }

        public final String getComponent() {
            return this.component;
        }

        public final void setComponent(String component) {
            this.component = component;
        }

        public final String getFilter() {
            return this.filter;
        }

        public final void setFilter(String filter) {
            this.filter = filter;
        }

        public final void setGrepForFilter(Boolean grepForFilter) {
            this.grepForFilter = grepForFilter;
        }

        public boolean matches(String line) {
            int tagEnd = line.indexOf('(');
            int messageStart = line.indexOf("): ");
            String tag = tagEnd > 2 ? line.substring(2, tagEnd).trim() : "";
            String message = messageStart >= 0 ? line.substring(messageStart + 3) : line;
            boolean componentOk = this.component == null || this.component.length() == 0
                    || tag.toLowerCase().contains(this.component.toLowerCase());
            boolean filterOk = this.filter == null || this.filter.length() == 0
                    || (Boolean.TRUE.equals(this.grepForFilter) ? line.contains(this.filter) : message.equals(this.filter));
            return componentOk && filterOk;
        }
    }

    /**
     * One captured line offered for choosing.
     */
    public static final class LogcatSelection {
        private final String value;

        public LogcatSelection(String value) {
            this.value = value;
        }

        public final String getValue() {
            return this.value;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The lines the filter matches, from now on, until disposed.
         */
        public final Observable<String> addListenerRaw(LogcatFilterBase filter) {
            return LogcatReader.follow()
                    .filter(line -> !line.contains(ECHO_MARK) && filter.matches(line))
                    .doOnNext(filter.onMatch::invoke);
        }
    }
}
