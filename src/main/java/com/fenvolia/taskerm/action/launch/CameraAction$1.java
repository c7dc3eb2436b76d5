package com.fenvolia.taskerm.action.launch;

import selvevio.yamus.autoplay.clone.MyAccessibilityService;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.fenvolia.taskerm.action.Toggler;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Makes the Camera action's toggler: on opens the camera app (which needs the camera permission
 * when the app declares it), off goes back to the home screen when the camera app is in front.
 */
final class CameraAction$1 extends Lambda<Toggler> implements Function1<Context, Toggler> {
    static final CameraAction$1 INSTANCE = new CameraAction$1();

    private CameraAction$1() {
        super(1);
    }

    @Override
    public Toggler invoke(Context context) {
        return new CameraToggler(context);
    }

    static final class CameraToggler implements Toggler {
        private final Context context;

        CameraToggler(Context context) {
            this.context = context;
        }

        private Intent cameraIntent() {
            return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        /**
         * The camera app is the app in front, as the accessibility service last saw it.
         */
        @Override
        public boolean isEnabled() {
            ComponentName camera = cameraIntent().resolveActivity(this.context.getPackageManager());
            return camera != null && camera.getPackageName().equals(MyAccessibilityService.getForegroundPackage());
        }

        @Override
        public ActionResult setEnabled(boolean enabled) {
            Intent intent = enabled ? cameraIntent() : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                this.context.startActivity(intent);
                return new ImportSuccess();
            } catch (ActivityNotFoundException e) {
                return new ErrorResult(enabled ? "No camera app found" : "No home screen app found");
            } catch (SecurityException e) {
                return new ErrorResult("Camera: no camera permission");
            }
        }
    }
}
