package com.fenvolia.taskerm.configurable;

import selvevio.yamus.autoplay.clone.HasArgs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Configurables kept by code, in the order they were added. A later one with the same code
 * replaces the earlier one.
 */
public class ConfigurableRegistry<T extends ConfigurableBase<?, ?, ?, THasArgs, TSpec>, THasArgs extends HasArgs, TSpec> implements ConfigurableList<T> {
    private final Map<Integer, T> byCode = new LinkedHashMap<>();

    public ConfigurableRegistry(T[] configurables) {
        for (T configurable : configurables) {
            add(configurable);
        }
    }

    public final void add(T configurable) {
        this.byCode.put(configurable.getCode(), configurable);
    }

    @Override
    public final boolean hasCode(int code) {
        return this.byCode.containsKey(code);
    }

    /**
     * Null for a code nothing was registered under.
     */
    @Override
    public final T getByCode(int code) {
        return this.byCode.get(code);
    }

    public final List<TSpec> getSpecs() {
        List<TSpec> specs = new ArrayList<>(this.byCode.size());
        for (T configurable : this.byCode.values()) {
            specs.add(configurable.getSpec());
        }
        return specs;
    }

    public final List<T> getAllConfigurables() {
        return new ArrayList<>(this.byCode.values());
    }
}
