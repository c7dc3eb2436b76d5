package com.fenvolia.taskerm.helper;

import selvevio.yamus.autoplay.clone.ConfirmDialog;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.TipUtil;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.PermissionArgs;

import java.util.concurrent.Callable;

/**
 * The helper object of an activity: background work with results on the UI thread, runtime
 * permission requests and one-time tips that lead somewhere.
 */
public class ActivityHelper<T extends Activity> extends ContextHelper {
    private static final int PERMISSION_REQUEST = 0x7a11;

    private final T activity;

    private PermissionArgs pendingPermissions;

    private Runnable pendingOnGranted;

    public ActivityHelper(T activity) {
        super(activity);
        this.activity = activity;
    }

    public T getActivity() {
        return activity;
    }

    /**
     * Makes the helper usable again after an earlier onDestroy.
     */
    public void init() {
        reset();
    }

    /**
     * Runs onGranted at once when the permissions are granted (and returns true); otherwise asks
     * the user and runs it once they grant them.
     */
    public boolean requestPermissions(PermissionArgs permissions, Runnable onGranted) {
        if (permissions.isGranted()) {
            onGranted.run();
            return true;
        }
        pendingPermissions = permissions;
        pendingOnGranted = onGranted;
        activity.requestPermissions(permissions.getPermissions(), PERMISSION_REQUEST);
        return false;
    }

    /**
     * Called from the activity's onRequestPermissionsResult. A refusal goes to the activity when it
     * is a TaskerHelperListener.
     */
    public void onPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (requestCode != PERMISSION_REQUEST || pendingPermissions == null) {
            return;
        }
        PermissionArgs asked = pendingPermissions;
        Runnable onGranted = pendingOnGranted;
        pendingPermissions = null;
        pendingOnGranted = null;
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                if (activity instanceof TaskerHelperListener) {
                    ((TaskerHelperListener) activity).onPermissionsNeeded(asked,
                            new ErrorResult(activity.getString(R.string.dt_missing_permissions)));
                }
                return;
            }
        }
        if (results.length > 0) {
            onGranted.run();
        }
    }

    /**
     * Shows the tip once, when the condition holds; confirming it runs onConfirm. Returns whether
     * the tip was shown.
     */
    public boolean showTipIf(int tipRes, Callable<Boolean> condition, final Runnable onConfirm) {
        if (TipUtil.wasShown(activity, tipRes) || !holds(condition)) {
            return false;
        }
        TipUtil.markShown(activity, tipRes);
        ConfirmDialog.show(activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    onConfirm.run();
                }
            }
        }, tipRes);
        return true;
    }

    private static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
