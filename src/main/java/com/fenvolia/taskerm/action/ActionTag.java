package com.fenvolia.taskerm.action;

/**
 * Search words for a group of actions whose names may not contain them.
 */
public final class ActionTag {
    private final int[] codes;
    private final String[] words;

    public ActionTag(int[] codes, String... words) {
        this.codes = codes;
        this.words = words;
    }

    public final int[] getCodes() {
        return this.codes;
    }

    /**
     * True when a word starts with the lower-case search text or the text holds a whole word.
     */
    public final boolean matches(String match) {
        for (String word : this.words) {
            if (word.startsWith(match) || match.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
