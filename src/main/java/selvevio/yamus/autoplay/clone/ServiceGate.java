package selvevio.yamus.autoplay.clone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputType;
import android.widget.EditText;

/**
 * The lock gate. With a lock code set (pref "lcD") locked projects, profiles, tasks and scenes, and
 * with "lock all" (pref "lae") the whole screen, open only once that code has been entered. An
 * entered code holds until reset() closes the gate again.
 */
public class ServiceGate {

    private static boolean unlocked = false;

    private final Handler handler;
    private final boolean warning;

    private ServiceGate(Handler handler, boolean warning) {
        this.handler = handler;
        this.warning = warning;
    }

    public static void reset() {
        unlocked = false;
    }

    private static String lockCode(Context context) {
        return Storage.getPrefs(context).getString("lcD", "");
    }

    /** A lock code has been set. */
    public static boolean isActive(Context context) {
        return lockCode(context).length() > 0;
    }

    /** A lock code has been set and has not been entered since the gate was last closed. */
    public static boolean isLocked(Context context) {
        return isActive(context) && !unlocked;
    }

    /** The whole screen is locked, not only the items marked locked. */
    public static boolean isSafe(Context context) {
        SharedPreferences prefs = Storage.getPrefs(context);
        return prefs.getBoolean("lae", false);
    }

    /** Asks for the lock code; the handler gets what 0 when the right code was entered, else 1. */
    public static ServiceGate createDialog(Context context, Handler handler) {
        return new ServiceGate(handler, false);
    }

    /** Tells that the next screen asks for the lock code; what 0 on OK, 1 on cancel. */
    public static ServiceGate createWarning(Context context, Handler handler) {
        return new ServiceGate(handler, true);
    }

    public void present(Context context) {
        show(context);
    }

    public void show(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.dt_lock_code)
                .setOnCancelListener(d -> reply(1));
        if (warning) {
            builder.setMessage(R.string.dc_settings_locked)
                    .setPositiveButton(R.string.button_label_ok, (d, w) -> reply(0))
                    .setNegativeButton(R.string.button_label_cancel, (d, w) -> reply(1));
        } else {
            final EditText codeField = new EditText(context);
            codeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            builder.setView(codeField)
                    .setPositiveButton(R.string.button_label_ok, (d, w) -> {
                        if (codeField.getText().toString().equals(lockCode(context))) {
                            unlocked = true;
                            reply(0);
                        } else {
                            Storage.showError(context, R.string.f_wrong_lock_code);
                            reply(1);
                        }
                    })
                    .setNegativeButton(R.string.button_label_cancel, (d, w) -> reply(1));
        }
        builder.show();
    }

    private void reply(int what) {
        if (handler != null)
            handler.sendEmptyMessage(what);
    }

    /**
     * The lock icon's colour: the accent, or the text colour while Settings' "lock icon colour" is off.
     */
    public static int getColour(Context context) {
        if (!Settings.isLockIconColour(context))
            return ThemeSettings.getAttrColor(context, android.R.attr.textColorPrimary, "lock");
        return ThemeSettings.getAccentColour(context);
    }

    public static int getSize() {
        return ThemeSettings.dpToPx(16);
    }

    /**
     * A padlock for a locked item, drawn open while the gate is open (or when open is asked for);
     * null for an item that is not locked.
     */
    public static Drawable getLockIcon(boolean locked, boolean open, int colour, int size) {
        if (!locked)
            return null;
        return new PadlockDrawable(open || unlocked, colour, size);
    }

    private static class PadlockDrawable extends Drawable {
        private final boolean open;
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PadlockDrawable(boolean open, int colour, int size) {
            this.open = open;
            this.size = size;
            paint.setColor(colour);
        }

        @Override
        public void draw(Canvas canvas) {
            float w = getBounds().width(), h = getBounds().height();
            canvas.save();
            canvas.translate(getBounds().left, getBounds().top);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(w * 0.15f, h * 0.45f, w * 0.85f, h, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(w * 0.12f);
            float shift = open ? -w * 0.25f : 0f;
            canvas.drawArc(new RectF(w * 0.3f + shift, h * 0.05f, w * 0.7f + shift, h * 0.6f), 180f, 180f, false, paint);
            canvas.drawLine(w * 0.7f + shift, h * 0.33f, w * 0.7f + shift, open ? h * 0.33f : h * 0.45f, paint);
            canvas.drawLine(w * 0.3f + shift, h * 0.33f, w * 0.3f + shift, h * 0.45f, paint);
            canvas.restore();
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            paint.setColorFilter(filter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
