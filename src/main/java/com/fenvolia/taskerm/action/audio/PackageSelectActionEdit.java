/*
 * Drives the edit screen of an action that fetches app info, building the text of argument 1
 * through a chain of dialogs. Selecting that argument runs a SelectionTask through RxHelper. The
 * user first picks a mode, then chooses one app, a last(...) expression for previously used apps,
 * or a most(...) expression for most-used apps, and the result is written with setArgument. Edits
 * to argument 1 or checkbox 4 refresh argument 0. addOutputs shapes the output variables from the
 * input's single-app, full-info and most flags.
 */
package com.fenvolia.taskerm.action.audio;

import com.fenvolia.taskerm.dialog.SelectionDialogResult;
import com.fenvolia.taskerm.dialog.SelectionDialogArgs;
import com.fenvolia.taskerm.dialog.MessageDialog;
import com.fenvolia.taskerm.dialog.DialogsKt;
import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.inputoutput.OutputVariable;
import com.fenvolia.taskerm.inputoutput.OutputVariables;
import com.fenvolia.taskerm.inputoutput.OutputsHelper;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.App;
import com.fenvolia.taskerm.util.AppBasic;
import selvevio.yamus.autoplay.clone.ResourceUtils;
import com.fenvolia.taskerm.util.Result;

import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PackageSelectActionEdit extends ConfigurableActionHelper<AppInfoInput> {
  public PackageSelectActionEdit(ActionEdit actionEdit, ActionBase<AppInfoInput, ?, ?> actionBase) {
    super(actionEdit, actionBase);
  }

  @Override
  public boolean isArgSupported(int argIndex) {
    // Argument 1 is the only one with a custom picker.
    return argIndex == 1;
  }

  @Override
  public void onArgsSelected(IndexedHasArgs<Action> indexedHasArgs, HasArgsEditHelper helperActivityActionEdit, AppInfoInput packageSelectInput) {
    // The selected argument is not inspected because only argument 1 is supported. SelectionTask
    // waits on every dialog with blockingGet, so it is handed to RxHelper.runInBackground.
    RxHelper.runInBackground(new SelectionTask());
  }

  @Override
  public Map<Integer, Function1<String, Unit>> createArgCallbacks() {
    // SelectionLabelTask refreshes argument 0 whenever argument 1's text changes.
    return MapsKt.mapOf(new Pair(1, new SelectionLabelTask()));
  }

  @Override
  public boolean onCheckboxChanged(int argIndex, boolean checked) {
    // Checkbox 4 triggers the same refresh of argument 0, and every change is accepted by
    // returning true.
    if (argIndex == 4) {
      getActionEdit().refreshArgs(new int[]{0});
    }
    return true;
  }

  @Override
  public void addOutputs(Context context, AppInfoInput packageSelectInput, OutputVariables outputs) {
    super.addOutputs(context, packageSelectInput, outputs);
    boolean basicInfoOnly = !packageSelectInput.getShouldGetFullInfo();
    // One app with full info gives App and one app with basic info gives AppBasic; several apps
    // give App[] or AppBasic[] in the same way.
    Class<?> argumentClass = packageSelectInput.getHasJustOneApp() ? basicInfoOnly ? AppBasic.class : App.class : basicInfoOnly ? AppBasic[].class : App[].class;
    // A most(...) selection also exposes an extra output built from the app_class_used strings,
    // added ahead of the class-derived outputs.
    if (packageSelectInput.getHasMost()) {
      outputs.add(new OutputVariable("app", "used", ResourceUtils.getString(context, R.string.app_class_used, new Object[0]), ResourceUtils.getString(context, R.string.app_class_used_description, new Object[0]), true));
    }
    OutputsHelper.addFromClass(outputs, context, argumentClass);
  }

  public final class SelectionLabelTask extends Lambda<Unit> implements Function1<String, Unit> {
    SelectionLabelTask() {
      super(1);
    }

    public final void run(String value) {
      PackageSelectActionEdit.this.getActionEdit().refreshArgs(new int[]{0});
    }

    @Override
    public Unit invoke(String value) {
      run(value);
      return Unit.INSTANCE;
    }
  }

  public final class SelectionTask extends Lambda<Unit> implements Function0<Unit> {
    @Override
    public Unit invoke() {
      run();
      return Unit.INSTANCE;
    }

    SelectionTask() {
      super(0);
    }

    public final void run() {
      // The three options are ResourceLabel subclasses, so the chosen one is told apart by
      // instanceof below; a dismissed dialog gives null and ends the task.
      ResourceLabel resourceLabel = (ResourceLabel) ((SelectionDialogResult) DialogsKt.showSelectionDialog(new SelectionDialogArgs(PackageSelectActionEdit.this.getActionEdit(), R.string.dt_package_selection_mode, CollectionsKt.arrayListOf(new SelectPackageLabel(PackageSelectActionEdit.this.getActionEdit()), new PreviousAppsOption(PackageSelectActionEdit.this.getActionEdit()), new SelectUsedAppsLabel(PackageSelectActionEdit.this.getActionEdit())), false, null, true)).blockingGet()).getSelected();
      if (resourceLabel != null) {
        String value = null;
        if (resourceLabel instanceof SelectPackageLabel) {
          // A null result from the app picker leaves value null, so argument 1 is not changed.
          Result result = (Result) DialogsKt.pickApp(PackageSelectActionEdit.this.getActionEdit()).blockingGet();
          if (result != null) {
            value = (String) result.getValue();
          }
        }
        else if (resourceLabel instanceof PreviousAppsOption) {
          // Positive means order and negative means time; cancelling matches neither, leaves value
          // null and returns before anything is written.
          DialogResult dialogResult = (DialogResult) DialogsKt.showDialog(new MessageDialog(PackageSelectActionEdit.this.getActionEdit(), R.string.pl_package, R.string.dc_previous_order_or_time, R.string.button_label_order, R.string.button_label_time, R.string.button_label_cancel, false, 0, null, 0, 960, null)).blockingGet();
          // Format: last(<order>) or last(<time>s)
          StringBuilder sb = new StringBuilder();
          sb.append("last(");
          if (dialogResult.isPositive()) {
            value = (String) ((DialogResult) DialogsKt.showTextInput(PackageSelectActionEdit.this.getActionEdit(), R.string.pl_package, null, true, ResourceUtils.getString(PackageSelectActionEdit.this.getActionEdit(), R.string.dc_app_order, new Object[0])).blockingGet()).getText();
          }
          else if (dialogResult.isNegative()) {
            String timeText = (String) ((DialogResult) DialogsKt.showTextInput(PackageSelectActionEdit.this.getActionEdit(), R.string.pl_package, null, true, ResourceUtils.getString(PackageSelectActionEdit.this.getActionEdit(), R.string.dc_app_time, new Object[0])).blockingGet()).getText();
            if (timeText != null) {
              // The s suffix marks a time, so entering 60 yields last(60s), while an order of 3
              // yields last(3).
              value = timeText + "s";
            }
          }
          if (value == null) {
            return;
          }
          sb.append(value);
          sb.append(')');
          value = sb.toString();
        }
        else if (resourceLabel instanceof SelectUsedAppsLabel) {
          DialogResult dialogResult2 = (DialogResult) DialogsKt.showDialog(new MessageDialog(PackageSelectActionEdit.this.getActionEdit(), R.string.pl_package, R.string.dc_app_usage_time_or_opened, R.string.button_label_time, R.string.button_label_opened, R.string.button_label_cancel, false, 0, null, 0, 960, null)).blockingGet();
          // Positive picks the time criterion and negative the opened criterion, as used when
          // value is built below.
          if (dialogResult2.isCancelled()) {
            return;
          }
          // Defaults to 1440, and a null or empty entry here or in the next prompt abandons the
          // whole selection.
          String timeToCheck = (String) ((DialogResult) DialogsKt.showTextInput(PackageSelectActionEdit.this.getActionEdit(), R.string.pl_package, "1440", true, ResourceUtils.getString(PackageSelectActionEdit.this.getActionEdit(), R.string.dc_time_to_check, new Object[0])).blockingGet()).getText();
          CharSequence charSequence = timeToCheck;
          boolean hasValue = true;
          if (charSequence == null || charSequence.length() == 0) {
            hasValue = false;
          }
          if (!hasValue) {
            return;
          }
          String earlierTimeToCheckString = (String) ((DialogResult) DialogsKt.showTextInput(PackageSelectActionEdit.this.getActionEdit(), R.string.pl_package, "0", true, ResourceUtils.getString(PackageSelectActionEdit.this.getActionEdit(), R.string.dc_time_to_check_end, new Object[0])).blockingGet()).getText();
          CharSequence charSequence2 = earlierTimeToCheckString;
          if (charSequence2 == null || charSequence2.length() == 0) {
            hasValue = false;
          }
          if (!hasValue) {
            return;
          }
          String appsToGet = (String) ((DialogResult) DialogsKt.showTextInput(PackageSelectActionEdit.this.getActionEdit(), R.string.pl_package, "0", true, ResourceUtils.getString(PackageSelectActionEdit.this.getActionEdit(), R.string.dc_apps_to_get, new Object[0])).blockingGet()).getText();
          // Only the count prompt tolerates no answer, falling back to 0.
          if (appsToGet == null) {
            appsToGet = "0";
          }
          // Format: most(<criterion>,<from>:<to>,<count>)
          value = "most(" + (dialogResult2.isPositive() ? AppUsageCriterion.time : AppUsageCriterion.opened) + ',' + timeToCheck + ':' + earlierTimeToCheckString + ',' + appsToGet + ')';
        }
        // Abandoned branches either returned early or left value null, so only a complete answer
        // reaches setArgument.
        if (value != null) {
          PackageSelectActionEdit.this.setArgument(1, value);
        }
      }
    }
  }
}
