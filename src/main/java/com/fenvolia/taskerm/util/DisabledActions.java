package com.fenvolia.taskerm.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Action codes switched off for this run of the app; the catalogue lists them as unavailable.
 */
public final class DisabledActions {
    private static final DisabledActions instance = new DisabledActions();
    private final Set<Integer> codes = new HashSet<>();

    private DisabledActions() {
    }

    public static DisabledActions getInstance() {
        return instance;
    }

    public synchronized void disable(int code) {
        this.codes.add(code);
    }

    public synchronized Set<Integer> getCodes() {
        return new HashSet<>(this.codes);
    }
}
