/*
 * Asks the user to confirm, then runs the system companion-device association flow and stores the
 * device it yields. execute drives everything with blocking calls: an OK/cancel dialog, then the
 * inherited execute under a progress dialog, then an OK dialog reporting the outcome.
 * getIntentSenderToStartForResult turns the callback-based CompanionDeviceManager.associate call
 * into a Single of the IntentSender to start. checkResultSpecific reads the chosen device from the
 * returned intent. The class has no fields, so its parcel form is a single marker int.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import selvevio.yamus.autoplay.clone.R;

import android.annotation.TargetApi;
import android.app.Activity;
import android.companion.AssociationRequest;
import android.companion.CompanionDeviceManager;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.dialog.ProgressDialogHelper;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.Features;
import selvevio.yamus.autoplay.clone.ResourceUtils;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.ResultFactory;

import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.O)
public final class GenericActionActivityRequestDeviceAssociation extends GenericActionActivityIntentSenderForResult {
    public GenericActionActivityRequestDeviceAssociation() {
        super("GenericActionActivityRequestDeviceAssociation");
    }

    @Override
    protected ActionResult checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        // A null intent and an intent without extras fail with the same message, so callers cannot
        // tell them apart.
        if (data == null) return new ErrorResult("No result from association");
        Bundle dataExtras = data.getExtras();
        if (dataExtras == null) return new ErrorResult("No result from association");
        // The device is read untyped under the platform's companion device extra key and becomes
        // the success value as is, with no type check.
        Object associatedDevice = dataExtras.get("android.companion.extra.DEVICE");
        if (associatedDevice == null)
            return new ErrorResult("No device associated");
        return ResultFactory.successResult(associatedDevice);
    }

    @Override
    public Single<IntentSender> getIntentSenderToStartForResult(Activity activity) {
        final CompanionDeviceManager companionDeviceManager = DeviceInfo.getCompanionDeviceManager(activity);
        // Without a manager, association is never started and the Single fails at once.
        if (companionDeviceManager == null)
            return Single.error(new RuntimeException("Could not get Companion Device Manager"));
        // Nothing runs until subscription. onDeviceFound emits the IntentSender, and onFailure
        // becomes a RuntimeException carrying the failure text. If neither callback fires within
        // 20 seconds, the timeout fails the Single.
        return Single.<IntentSender>create(e -> {
            AssociationRequest.Builder builder = new AssociationRequest.Builder();
            // Not requesting a single device lets the system chooser list every match instead of
            // only one.
            builder = builder.setSingleDevice(false);
            AssociationRequest deviceToPairRequest = builder.build();
            companionDeviceManager.associate(deviceToPairRequest, new CompanionDeviceManager.Callback() {

                @Override
                public void onDeviceFound(IntentSender intentSender) {
                    e.onSuccess(intentSender);
                }

                @Override
                public void onFailure(CharSequence charSequence) {
                    e.onError(new RuntimeException(String.valueOf(charSequence)));
                }
            }, null);
        }).timeout(20, TimeUnit.SECONDS);
    }

    @Override
    public Single<ActionResult> execute(ActivityGenericAction context) {
        // On unsupported setups this returns success with a null value and shows no dialog at all.
        if (Features.INSTANCE.isUnsupported())
            return Single.just(ResultFactory.successResult(null));
        // blockingGet holds this thread until the dialog is answered, and only a positive answer
        // continues.
        boolean userAgrees = DialogsKt.showOkCancelDialog((Activity) context, R.string.dc_associate_device_title, ResourceUtils.getString(context, R.string.dc_associate_device_text, new Object[]{DeviceInfo.getDeviceName(context)})).blockingGet().isPositive();
        if (!userAgrees)
            return Single.just(ResultFactory.stringErrorResult("Use cancelled device association"));

        ProgressDialogHelper progressHelper = ProgressDialogHelper.factory.createForContext(context, R.string.dc_associate_device_title);
        // The progress dialog stays up only while the inherited execute blocks. It is dismissed
        // before the result is checked, whether or not it succeeded.
        ActionResult result = super.execute(context).blockingGet();
        ProgressDialogHelper.dismissThen$default(progressHelper, null, 1, null);
        int message = R.string.dc_not_associated_device;

        // Only a success switches the message and stores the result's value, cast to Result, as
        // the associated device.
        if (result.isSuccess()) {
            message = R.string.dc_associated_device;
            DeviceInfo.setAssociatedDevice(context, ((Result) result).getValue());
        }
        // The caller gets the result only after the user dismisses this outcome dialog.
        DialogsKt.showOkDialogById((Activity) context, R.string.dc_associate_device_title, message).blockingGet();
        return Single.just(result);
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            Object creator = GenericActionActivityRequestDeviceAssociation.CREATOR;
            // A non-zero marker rebuilds a fresh instance, and zero yields null.
            return (in.readInt() != 0) ? new GenericActionActivityRequestDeviceAssociation() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityRequestDeviceAssociation[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(1);
    }
}
