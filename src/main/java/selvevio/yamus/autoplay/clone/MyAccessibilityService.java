package selvevio.yamus.autoplay.clone;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.FingerprintGestureController;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.fenvolia.taskerm.accessibility.AccessibilityActions;
import com.fenvolia.taskerm.event.hardware.FingerprintGestureHandler;

/**
 * The app's accessibility service: it runs the global actions (back, recents, ...), passes
 * fingerprint swipes to their event and keeps track of the app in the foreground.
 */
public final class MyAccessibilityService extends AccessibilityService {
    private static final long CONNECT_WAIT_MS = 3000;
    private static volatile MyAccessibilityService running;
    private static boolean fingerprintGestures;
    private static String foregroundPackage;

    private final FingerprintGestureController.FingerprintGestureCallback gestureCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new FingerprintGestureController.FingerprintGestureCallback() {
        @Override
        public void onGestureDetected(int gesture) {
            FingerprintGestureHandler.handle(MyAccessibilityService.this, gesture);
        }
    } : null;

    public static boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * True while the service is connected.
     */
    public static boolean isRunning() {
        return running != null;
    }

    /**
     * True when the user has turned the service on in the accessibility settings.
     */
    public static boolean isRunning(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return enabled != null && enabled.contains(new ComponentName(context, MyAccessibilityService.class).flattenToString());
    }

    public static Intent settingsIntent() {
        return new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void openSettings(Context context) {
        context.startActivity(settingsIntent());
    }

    /**
     * code is an Android global action (AccessibilityService.GLOBAL_ACTION_*).
     */
    public static boolean supportsGlobalAction(int code) {
        return code == GLOBAL_ACTION_NOTIFICATIONS || AccessibilityActions.isActionSupported(code, Build.VERSION.SDK_INT);
    }

    /**
     * False when the service is not connected or the system refused the action. Just after the
     * service was switched on the system still has to connect it, which is waited for a while.
     */
    public static boolean runGlobalAction(int id) {
        for (long end = System.currentTimeMillis() + CONNECT_WAIT_MS; running == null && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        MyAccessibilityService service = running;
        return service != null && service.performGlobalAction(id);
    }

    /**
     * Turns the passing of fingerprint swipes on or off (Android 8+).
     */
    public static void setEnabled(boolean enabled) {
        fingerprintGestures = enabled;
        MyAccessibilityService service = running;
        if (service != null) service.applyFingerprintGestures();
    }

    public static String getForegroundPackage() {
        return foregroundPackage;
    }

    private void applyFingerprintGestures() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        FingerprintGestureController controller = getFingerprintGestureController();
        controller.unregisterFingerprintGestureCallback(this.gestureCallback);
        if (fingerprintGestures) controller.registerFingerprintGestureCallback(this.gestureCallback, null);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        running = this;
        applyFingerprintGestures();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            foregroundPackage = event.getPackageName().toString();
        }
    }

    @Override
    public void onInterrupt() {
        // Nothing is spoken or shown, so there is no feedback to interrupt.
    }

    @Override
    public void onDestroy() {
        if (running == this) running = null;
        super.onDestroy();
    }
}
