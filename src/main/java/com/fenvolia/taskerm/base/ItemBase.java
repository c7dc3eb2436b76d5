package com.fenvolia.taskerm.base;

import selvevio.yamus.autoplay.clone.AppArg;
import selvevio.yamus.autoplay.clone.HasArgs;
import selvevio.yamus.autoplay.clone.IntArg;
import selvevio.yamus.autoplay.clone.SpecBase;
import selvevio.yamus.autoplay.clone.VarNameUtil;

import android.content.Context;

import com.fenvolia.taskerm.configurable.ConfigurableBase;
import com.fenvolia.taskerm.level.Level;

/**
 * A configurable that the monitor watches (an event or a state): it has a level, an optional
 * default priority and an optional monitor, and reads its typed input from a configured item.
 */
public abstract class ItemBase<TInput, THelperEdit, TEdit, TItem extends HasArgs, TSpec extends SpecBase, TMonitor extends ItemMonitor<TInput, TItem>> extends ConfigurableBase<TInput, THelperEdit, TEdit, TItem, TSpec> {
    @SuppressWarnings("unchecked")
    public ItemBase(SpecBase spec) {
        super((TSpec) spec);
    }

    @Override
    public int getCode() {
        return getSpec().getCode();
    }

    @Override
    protected String getLabel() {
        return getEventName();
    }

    protected abstract String getEventName();

    public abstract Level getLevel();

    /**
     * The priority a new item of this type starts with; null for the usual one.
     */
    public Integer getPriority() {
        return null;
    }

    /**
     * The monitor that watches this item's source; null when the item needs none.
     */
    public ItemMonitor<TInput, TItem> getMonitorFactory() {
        return null;
    }

    /**
     * The input with each InputField property read from the argument of the same index. Unset
     * arguments give null; a number held in a variable is read from the variable.
     */
    public final TInput toInput(HasArgs args, Context context) {
        return toInput((index, type) -> argValue(args, index, type, context));
    }

    private static Object argValue(HasArgs args, int index, Class<?> type, Context context) {
        if (index >= args.getArgCount()) {
            return null;
        }
        switch (args.getArgType(index)) {
            case 0:
                IntArg intArg = args.getIntArg(index);
                Integer value = null;
                if (intArg.isVariable()) {
                    String text = VarNameUtil.getValue(context, intArg.getVariable());
                    try {
                        value = text == null ? null : Integer.valueOf(text.trim());
                    } catch (NumberFormatException e) {
                        value = null;
                    }
                } else if (intArg.isSet()) {
                    value = intArg.getValue();
                }
                if (value != null && type.isEnum()) {
                    Object[] constants = type.getEnumConstants();
                    return value >= 0 && value < constants.length ? constants[value] : null;
                }
                return value;
            case 1:
                return args.getStringArg(index).isSet() ? args.getStringArg(index).getValue() : null;
            case 2:
                AppArg appArg = args.getAppArg(index);
                return appArg.isSet() ? appArg.getPackageName() : null;
            case 3:
                return args.getBoolArg(index).isSet() ? args.getBoolArg(index).getValue() : null;
            case 5:
                return args.getBundleArg(index).getData();
            default:
                return null;
        }
    }
}
