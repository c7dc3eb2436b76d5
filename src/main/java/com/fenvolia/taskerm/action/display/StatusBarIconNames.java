package com.fenvolia.taskerm.action.display;

/**
 * Readable names of the status bar icon ids of icon_blacklist.
 */
final class StatusBarIconNames {
    private StatusBarIconNames() {
    }

    /**
     * "wifi_ap" gives "Wifi Ap", "com.samsung.rcs" gives "Com Samsung Rcs".
     */
    static String getName(String id) {
        StringBuilder name = new StringBuilder();
        for (String word : id.split("[_.]")) {
            if (word.length() == 0) {
                continue;
            }
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }
}
