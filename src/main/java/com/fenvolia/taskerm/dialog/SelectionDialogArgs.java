package com.fenvolia.taskerm.dialog;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * A list to pick one item from. The label function gives a String or a NamedPayload per item; without
 * one the item's toString is shown. Sorted lists are shown in label order.
 */
public final class SelectionDialogArgs<T> {
    private final Activity activity;
    private final String title;
    private final List<T> items;
    private final boolean sorted;
    private final Function1<? super T, ?> label;
    private final boolean cancelable;

    public SelectionDialogArgs(Activity activity, String title, List<T> items, boolean sorted, Function1<? super T, ?> label, boolean cancelable) {
        this.activity = activity;
        this.title = title;
        this.items = items;
        this.sorted = sorted;
        this.label = label;
        this.cancelable = cancelable;
    }

    public SelectionDialogArgs(Activity activity, int titleResId, List<T> items, boolean sorted, Function1<? super T, ?> label, boolean cancelable) {
        this(activity, activity.getString(titleResId), items, sorted, label, cancelable);
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isCancelable() {
        return this.cancelable;
    }

    public final String getLabel(T item) {
        Object value = this.label != null ? this.label.invoke(item) : item;
        if (value instanceof NamedPayload) return ((NamedPayload) value).getName();
        return String.valueOf(value);
    }

    /**
     * The items in the order they are offered.
     */
    public final List<T> getItems() {
        List<T> list = new ArrayList<>(this.items);
        if (this.sorted) Collections.sort(list, (a, b) -> getLabel(a).compareToIgnoreCase(getLabel(b)));
        return list;
    }
}
