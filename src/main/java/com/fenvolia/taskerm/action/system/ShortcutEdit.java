/*
 * Edits shortcut action arguments: only argument 1 offers a picker, while argument 0 is reported
 * as required. Selecting an argument opens the shortcut picker dialog and, if the dialog yields a
 * non-empty string, stores it at the selected index.
 */
package com.fenvolia.taskerm.action.system;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;

import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public final class ShortcutEdit extends ConfigurableActionHelper<ShortcutInput> {

    public ShortcutEdit(ActionEdit actionEdit, ActionBase<ShortcutInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean isArgSupported(int i) {
        return i == 1;
    }

    @Override
    public boolean isArgRequired(int i) {
        return i == 0;
    }

    @Override
    public void onArgsSelected(
        IndexedHasArgs<Action> indexedHasArgs,
        HasArgsEditHelper helperActivityActionEdit,
        ShortcutInput shortcutInput) {
        // A failed or cancelled pick yields an empty shortcut
        Single pickShortcut = DialogsKt.pickShortcutDialog((Context) getActionEdit())
            .onErrorResumeNext((Function<Throwable, Single<String>>) error -> Single.just(""));
        // Errors never reach this subscription, because the picker's error path is turned into an
        // empty string above.
        subscribeWithActionEdit(pickShortcut, (Consumer) new Consumer() {
            @Override
            public void accept(Object obj) {
                handleShortcut((String) obj);
            }

            public final void handleShortcut(String str) {
                // An empty result, which includes any picker error, leaves the argument unchanged.
                if (str.length() == 0) {
                    return;
                }
                // The value is written at the index the user selected rather than a fixed one;
                // given isArgSupported, that is index 1.
                setArgument(indexedHasArgs.getIndex(), str);
            }
        });
    }
}
