package selvevio.yamus.autoplay.clone;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fenvolia.taskerm.util.Provider;

/**
 * Base of the app's screens. It applies the user's theme, runs a subclass's init callback off the
 * UI thread, and calls onStartAfterInit once that init is done and the screen has started.
 */
public class MyActivity extends Activity {
    private static final String EXTRA_REQUEST_CODE = "mrc";

    private boolean initDone;

    private boolean started;

    private ActionMode currentActionMode;

    @Override
    protected void onCreate(Bundle icicle) {
        applyTheme(this, 0);
        super.onCreate(icicle);
        Settings.requestPreferredOrientation(this);
        Settings.applyHideStatusBar(this);
        ResourceUtils.reinit(this);
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(isOptionEnabled());
        }
        final Provider<Bundle> init = createInitCallback();
        if (init == null) {
            initDone = true;
            return;
        }
        final Handler ui = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    init.invoke(icicle);
                } catch (RuntimeException e) {
                    Log.error(getClass().getSimpleName(), "init failed", e);
                }
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        initDone = true;
                        if (started && !isFinishing()) {
                            onStartAfterInit();
                        }
                    }
                });
            }
        }, "init").start();
    }

    /**
     * The work a screen does off the UI thread at creation, or null for none.
     */
    protected Provider<Bundle> createInitCallback() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        if (initDone) {
            onStartAfterInit();
        }
    }

    @Override
    protected void onStop() {
        started = false;
        super.onStop();
    }

    /**
     * Called on each start once the init callback has finished.
     */
    protected void onStartAfterInit() {
        Log.debug(getClass().getSimpleName(), "started");
    }

    /**
     * Whether the action bar offers the home (up) button.
     */
    protected boolean isOptionEnabled() {
        return true;
    }

    /**
     * Records the list selection mode; returns whether the screen takes it.
     */
    public boolean setActionMode(ActionMode mode) {
        currentActionMode = mode;
        return true;
    }

    public boolean isInAction() {
        return currentActionMode != null;
    }

    public static void applyTheme(Activity activity, int flags) {
        activity.setTheme(ThemeSettings.getThemeResId(activity));
    }

    /**
     * Puts the caller's code into an intent that starts a sub-screen; the sub-screen hands it back
     * with setActivityResult and the caller reads it with requestCode.
     */
    public static void putRequestCode(Intent intent, int code) {
        intent.putExtra(EXTRA_REQUEST_CODE, code);
    }

    public static int requestCode(Intent intent) {
        return intent == null ? -1 : intent.getIntExtra(EXTRA_REQUEST_CODE, -1);
    }

    public static void setActivityResult(Activity activity, int resultCode, Intent result) {
        if (result == null) {
            result = new Intent();
        }
        Intent started = activity.getIntent();
        if (started != null && started.hasExtra(EXTRA_REQUEST_CODE)) {
            putRequestCode(result, requestCode(started));
        }
        activity.setResult(resultCode, result);
    }

    public static void reportError(Activity activity, String message) {
        Log.error(activity.getClass().getSimpleName(), message);
    }

    /**
     * Lets go of the drawables and child views under the given root, so a destroyed screen does not
     * keep them.
     */
    public static void unbindViews(Activity activity, int rootId) {
        View root = activity.findViewById(rootId);
        if (root != null) {
            unbind(root);
        }
    }

    private static void unbind(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbind(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }
}
