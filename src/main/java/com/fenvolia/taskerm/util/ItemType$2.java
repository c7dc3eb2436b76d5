package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.StateSpecs;

/**
 * Stateless shared function that turns a state code into its name via
 * StateSpecs.getStateNameByCode.
 */
final class ItemType$2 extends b.f.b.l implements b.f.a.b_2 {
    public static final ItemType$2 INSTANCE = new ItemType$2();

    ItemType$2() {
        super(1);
    }

    public final String getStateName(int it) {
        String stateNameByCode = StateSpecs.getStateNameByCode(it);
        b.f.b.k.a(stateNameByCode, "StateSpecs.getStateNameByCode(it)");
        return stateNameByCode;
    }

    @Override
    public Object invoke(Object o) {
        return getStateName(((Number) o).intValue());
    }
}
