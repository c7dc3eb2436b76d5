package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.EventSpecs;

/**
 * Stateless shared function that turns an event code into its name via
 * EventSpecs.getEventNameByCode.
 */
final class ItemType$1 extends b.f.b.l implements b.f.a.b_2 {
    public static final ItemType$1 INSTANCE = new ItemType$1();

    ItemType$1() {
        super(1);
    }

    public final String getEventName(int it) {
        String eventNameByCode = EventSpecs.getEventNameByCode(it);
        b.f.b.k.a(eventNameByCode, "EventSpecs.getEventNameByCode(it)");
        return eventNameByCode;
    }

    @Override
    public Object invoke(Object o) {
        return getEventName(((Number) o).intValue());
    }
}
