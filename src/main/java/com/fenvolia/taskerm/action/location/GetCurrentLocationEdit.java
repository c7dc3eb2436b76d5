/*
 * Customises the edit screen for the get-current-location action. The speed and altitude fields
 * (positions 3 and 4) are filled through two dialogs, first a comparison choice and then a number,
 * and the result is written back as one string. The enable-location checkbox (command 6) is
 * refused until the secure settings permission is held. The dialog chain runs in a background task
 * because each step waits on its dialog with blockingGet.
 */
package com.fenvolia.taskerm.action.location;

import com.fenvolia.taskerm.dialog.SelectionDialogResult;
import com.fenvolia.taskerm.dialog.SelectionDialogArgs;
import com.fenvolia.taskerm.dialog.DialogsKt;
import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.R;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.NamedPayload;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.location.ValueComparison;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.PermissionArgs;
import selvevio.yamus.autoplay.clone.ResourceUtils;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class GetCurrentLocationEdit extends ConfigurableActionHelper<GetCurrentLocation_Args> {
    @Override
    public boolean isArgSupported(int index) {
        // Positions 3, 4 and 5 are reported as supported, and onArgsSelected acts only on
        // positions 3 and 4.
        return kotlin.collections.ArraysKt.contains(new Integer[]{3, 4, 5}, index);
    }

    @Override
    public void onArgsSelected(final IndexedHasArgs<Action> args, HasArgsEditHelper helperActivityActionEdit, GetCurrentLocation_Args input) {
        final int index = args.getIndex();
        // Any other position returns at once and leaves the argument untouched.
        if (!kotlin.collections.ArraysKt.contains(new Integer[]{3, 4}, index)) {
            return;
        }
        RxHelper.runInBackground(new Function0<Unit>() {
            public final void a() {
                // Every ValueComparison constant is offered, in declaration order.
                List comparisons = Arrays.asList(ValueComparison.values());
                // Position 3 labels the prompts as speed, and the other accepted position (4)
                // labels them as altitude.
                String fieldText = ResourceUtils.getString((Context)GetCurrentLocationEdit.this.getActionEdit(), index == 3 ? R.string.pl_speed_meters_second : R.string.location_altitude, new Object[0]);
                // A single-choice dialog whose rows are labelled from each comparison's label
                // resource, and getSelected is null when nothing was chosen.
                ValueComparison selection = (ValueComparison)((SelectionDialogResult)DialogsKt.showSelectionDialog(new SelectionDialogArgs((Activity)GetCurrentLocationEdit.this.getActionEdit(), ResourceUtils.getString((Context)GetCurrentLocationEdit.this.getActionEdit(), R.string.value_needs_to_be, new Object[]{fieldText}), comparisons, false, new Function1<ValueComparison, NamedPayload>() {
                    @Override
                    public NamedPayload invoke(ValueComparison it) {
                        return new NamedPayload(ResourceUtils.getString((Context)GetCurrentLocationEdit.this.getActionEdit(), it.getLabelRes(), new Object[0]), null, 2, null);
                    }
                }, true)).blockingGet()).getSelected();
                // A cancelled choice ends the flow without showing the number dialog.
                if (selection != null) {
                    // The number prompt names both the field and the chosen comparison.
                    String speedValue = ((DialogResult)DialogsKt.showTextInput((Activity)GetCurrentLocationEdit.this.getActionEdit(), ResourceUtils.getString((Context)GetCurrentLocationEdit.this.getActionEdit(), R.string.value_needs_to_be_comparison, new Object[]{fieldText, ResourceUtils.getString((Context)GetCurrentLocationEdit.this.getActionEdit(), selection.getLabelRes(), new Object[0])}), null).blockingGet()).getText();
                    if (speedValue != null) {
                        // Text that does not parse as a double, such as "12km", is ignored, and
                        // the argument keeps its old value.
                        Double doubleValue = StringsKt.toDoubleOrNull(speedValue);
                        if (doubleValue != null) {
                            // String.valueOf on the double sum always gives a decimal form, so a
                            // whole sum such as 20 is stored as "20.0".
                            double doubleNotNull = doubleValue.doubleValue();
                            // the comparison is stored as its offset plus the entered value
                            GetCurrentLocationEdit.this.setArgument(index, String.valueOf(selection.getOffset() + doubleNotNull));
                        }
                    }
                }
            }

            @Override
            public Unit invoke() {
                // Adapts the void helper to Function0 by returning Unit.
                this.a();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public boolean onCheckboxChanged(int actionCommand, boolean firstTime) {
        boolean proceed = true;
        // Only command 6 needs a check, and every other checkbox change proceeds.
        if (actionCommand != 6) {
            return proceed;
        } else {
            PermissionArgs secureSettings = PermissionArgs.writeSecureSettings((Context)this.getActionEdit());
            if (secureSettings.isGranted()) {
                return proceed;
            } else {
                // Without the permission, the secure settings dialog is passed to handleDialog and
                // false is returned, which refuses the change.
                ConfigurableActionHelper.handleDialog$default(this, DialogsKt.showSecureSettingsDialog((Activity)this.getActionEdit()), null, 1, null);
                return false;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // After the superclass start, the edit activity's start is also reported to DeviceInfo.
        DeviceInfo.onActivityStart((Activity)this.getActionEdit());
    }

    public GetCurrentLocationEdit(ActionEdit actionEdit, ActionBase<GetCurrentLocation_Args, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
