package com.fenvolia.taskerm.action.location;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.R;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.Dialogs;
import com.fenvolia.taskerm.dialog.ListDialogArgs;
import com.fenvolia.taskerm.dialog.ListDialogResult;
import com.fenvolia.taskerm.dialog.NamedPayload;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.location.ValueComparison;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.PermissionArgs;
import com.fenvolia.taskerm.util.ResourceStrings;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * Editor that adds value dialogs for speed and altitude. It also checks the secure settings
 * permission when enable-location is toggled.
 */
public final class GetCurrentLocationEdit extends ConfigurableActionHelper<GetCurrentLocation_Args> {
    @Override
    public boolean hasArgButton(int index) {
        // Speed (3), altitude (4) and near location (5) get a button.
        return ResourceStrings.isAnyOf(index, new Object[]{3, 4, 5});
    }

    @Override
    public void onArgButtonClick(final IndexedHasArgs<Action> args, HelperActivityActionEdit<?, ?, ?, ?, ?> helperActivityActionEdit, GetCurrentLocation_Args input) {
        final int index = args.getIndex();
        // Only speed and altitude are handled here. A click on index 5 does nothing in this
        // method.
        if (!ResourceStrings.isAnyOf(index, new Object[]{3, 4})) {
            return;
        }
        // The dialogs are awaited with blockingGet, so the whole flow runs off the UI thread.
        RxHelper.runInBackground(new Function0<Unit>() {
            public final void a() {
                List comparisons = Arrays.asList(ValueComparison.values());
                // The same flow serves both fields. Only the label differs, picked by the index.
                String fieldText = ResourceStrings.getString(index == 3 ? R.string.pl_speed_meters_second : R.string.location_altitude, (Context)GetCurrentLocationEdit.this.getActionEdit(), new Object[0]);
                ValueComparison selection = (ValueComparison)((ListDialogResult)Dialogs.showList(new ListDialogArgs((Activity)GetCurrentLocationEdit.this.getActionEdit(), ResourceStrings.getString(R.string.value_needs_to_be, (Context)GetCurrentLocationEdit.this.getActionEdit(), new Object[]{fieldText}), comparisons, false, new Function1<ValueComparison, NamedPayload>() {
                    @Override
                    public NamedPayload invoke(ValueComparison it) {
                        return new NamedPayload(ResourceStrings.getString(it.getLabelRes(), (Context)GetCurrentLocationEdit.this.getActionEdit(), new Object[0]), null, 2, null);
                    }
                }, null, null, null, null, 480, null)).blockingGet()).getSelectedItem();
                // Cancelling either dialog, or entering text that isn't a number, leaves the
                // argument unchanged.
                if (selection != null) {
                    String speedValue = ((DialogResult)Dialogs.showInput$default((Activity)GetCurrentLocationEdit.this.getActionEdit(), ResourceStrings.getString(R.string.value_needs_to_be_comparison, (Context)GetCurrentLocationEdit.this.getActionEdit(), new Object[]{fieldText, ResourceStrings.getString(selection.getLabelRes(), (Context)GetCurrentLocationEdit.this.getActionEdit(), new Object[0])}), null, 0, true, null, null, 0, 232, null).blockingGet()).getText();
                    if (speedValue != null) {
                        Double doubleValue = StringsKt.toDoubleOrNull(speedValue);
                        if (doubleValue != null) {
                            double doubleNotNull = doubleValue.doubleValue();
                            // the comparison is stored as its offset plus the entered value
                            GetCurrentLocationEdit.this.setArg(index, selection.getOffset() + doubleNotNull);
                        }
                    }
                }
            }

            @Override
            public Unit invoke() {
                this.a();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public boolean onArgChanged(int actionCommand, boolean firstTime) {
        boolean proceed = true;
        // Only argument 6, enable location if needed, needs a check. Every other change proceeds.
        if (actionCommand != 6) {
            return proceed;
        } else {
            PermissionArgs secureSettings = PermissionArgs.Companion.getSecureSettings$default(PermissionArgs.companion, (Context)this.getActionEdit(), 0, 2, null);
            // Without secure settings the runner can't turn location on. In that case the
            // permission dialog is shown and the change is rejected by returning false.
            if (secureSettings.isGranted()) {
                return proceed;
            } else {
                ConfigurableActionHelper.handleDialog$default(this, Dialogs.showPermissionDialog$default((Activity)this.getActionEdit(), null, null, 0, false, 30, null), null, 1, null);
                return false;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DeviceInfo.onActivityStart((Activity)this.getActionEdit());
    }

    public GetCurrentLocationEdit(ActionEdit actionEdit, ActionBase<GetCurrentLocation_Args, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
