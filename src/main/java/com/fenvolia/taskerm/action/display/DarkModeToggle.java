/*
 * Supplies, for a given context, a toggler that reads and sets the system night mode. The shared
 * INSTANCE is a one-argument function, and each invoke builds a new DarkModeToggler bound to that
 * context, which looks up the UI mode manager once. Setting writes the secure setting first and
 * only then asks the manager to apply the mode. It reports success only when the mode read back
 * matches the request.
 */
package com.fenvolia.taskerm.action.display;

import android.app.UiModeManager;
import android.content.Context;
import android.provider.Settings;

import com.fenvolia.taskerm.action.Toggler;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Makes the Dark Mode action's toggler for the running service.
 */
public final class DarkModeToggle extends Lambda<Toggler> implements Function1<Context, Toggler> {
    /**
     * Shared instance: the class has no state, so one is enough.
     */
    public static final DarkModeToggle INSTANCE = new DarkModeToggle();

    private DarkModeToggle() {
        // The 1 is the function's arity, its single Context argument.
        super(1);
    }

    @Override
    public Toggler invoke(Context context) {
        return new DarkModeToggler(context);
    }

    /**
     * The system's night mode: stored in the secure setting ui_night_mode (which needs the secure
     * settings permission) and applied through the UI mode manager.
     */
    static final class DarkModeToggler implements Toggler {
        private final Context context;
        private final UiModeManager uiModeManager;

        DarkModeToggler(Context context) {
            this.context = context;
            // Looked up once per toggler; isEnabled and setEnabled both go through it.
            this.uiModeManager = context.getSystemService(UiModeManager.class);
        }

        @Override
        public boolean isEnabled() {
            // Any mode other than YES, auto included, reads as off.
            return this.uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES;
        }

        @Override
        public ActionResult setEnabled(boolean enabled) {
            int mode = enabled ? UiModeManager.MODE_NIGHT_YES : UiModeManager.MODE_NIGHT_NO;
            try {
                // Written before the manager call; if this throws SecurityException, setNightMode
                // is never reached.
                Settings.Secure.putInt(this.context.getContentResolver(), "ui_night_mode", mode);
            } catch (SecurityException e) {
                return new ErrorResult("Dark mode: no permission to write secure settings");
            }
            this.uiModeManager.setNightMode(mode);
            // Reads the mode back: enabled true with the manager still reporting NO gives the
            // "Couldn't turn dark mode on" error.
            return isEnabled() == enabled ? new ImportSuccess() : new ErrorResult("Couldn't turn dark mode " + (enabled ? "on" : "off"));
        }
    }
}
