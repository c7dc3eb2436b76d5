package com.fenvolia.taskerm.action.net;

/**
 * The network types Set Mobile Network Type offers, in the order of
 * R.array.mobile_network_type_sources, each with the radio's preferred network mode number that
 * the preferred_network_mode setting holds.
 */
public enum MobileNetworkType {
    TwoGThreeG(0), TwoGOnly(1), ThreeGOnly(2), FourGOnly(11), TwoGThreeGFourG(9), FiveGOnly(23), TwoGThreeGFourGFiveG(26);

    private final int mode;

    MobileNetworkType(int mode) {
        this.mode = mode;
    }

    public final int getMode() {
        return this.mode;
    }
}
