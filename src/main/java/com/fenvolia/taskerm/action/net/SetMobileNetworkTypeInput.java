package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.inputoutput.InputField;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of Set Mobile Network Type: the type, and the SIM card (its display name or slot number;
 * unset is the SIM used for mobile data).
 */
public final class SetMobileNetworkTypeInput {
    private MobileNetworkType type;
    private String simCard;

    // Default-arguments constructor: bits 1 and 2 of mask leave type and simCard unset.
    public SetMobileNetworkTypeInput(MobileNetworkType type, String simCard, int mask, DefaultConstructorMarker marker) {
        this.type = (mask & 1) != 0 ? null : type;
        this.simCard = (mask & 2) != 0 ? null : simCard;
    }

    @InputField(index = 0)
    public final MobileNetworkType getType() {
        return this.type;
    }

    public final void setType(MobileNetworkType type) {
        this.type = type;
    }

    @InputField(index = 1)
    public final String getSimCard() {
        return this.simCard;
    }

    public final void setSimCard(String simCard) {
        this.simCard = simCard;
    }
}
