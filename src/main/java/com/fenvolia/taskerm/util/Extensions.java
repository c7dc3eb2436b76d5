package com.fenvolia.taskerm.util;

public final class Extensions {
    private Extensions() {
    }

    /**
     * True when value equals one of the candidates.
     */
    public static boolean isAnyOf(Object value, Object... candidates) {
        for (Object candidate : candidates) {
            if (value == null ? candidate == null : value.equals(candidate)) return true;
        }
        return false;
    }
}
