package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * Ringtones by title: the system ringtone picker, the type chosen in a type spinner
 * (R.array.ringtone_types: alarm, notification, ringtone) and title lookups.
 */
public class RingtonePicker {
    private static final int[] TYPES = {RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_RINGTONE};
    private static final String DEFAULT = "default";
    private static final String SILENT = "silent";

    protected RingtonePicker() {
    }

    public static Intent createIntent(int type) {
        return new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
    }

    /**
     * The ringtone type of a type spinner position.
     */
    public static int forSpinnerValue(int position) {
        return TYPES[Math.max(0, Math.min(TYPES.length - 1, position))];
    }

    /**
     * The type spinner position of a ringtone type.
     */
    public static int getTypeIndex(int type) {
        for (int i = 0; i < TYPES.length; i++)
            if (TYPES[i] == type)
                return i;
        return 0;
    }

    /**
     * "default" and "silent" stand for no particular sound.
     */
    public static boolean isSpecialValue(String title) {
        return DEFAULT.equalsIgnoreCase(title) || RingtoneHelper.isSilent(title);
    }

    /**
     * The sound of type whose title is title, null when there is none.
     */
    public static Uri findSound(Context context, int type, String title) {
        return RingtoneHelper.findUri(context, type, title);
    }

    /**
     * The title of the sound named title when type has one, else null.
     */
    public static String resolve(Context context, int type, String title) {
        Uri uri = RingtoneHelper.findUri(context, type, title);
        return uri == null ? null : getTitle(context, type, uri, false);
    }

    /**
     * The title of the current default sound of type, null when it has none.
     */
    public static String forInputType(Context context, int type) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
        return uri == null ? null : getTitle(context, type, uri, false);
    }

    public static String fallback() {
        return DEFAULT;
    }

    /**
     * The sound the picker returned, null for silence.
     */
    public static Uri fromExtras(Bundle extras) {
        return extras.getParcelable(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
    }

    /**
     * The title of uri; no uri is "silent" when silentName, else null.
     */
    public static String getTitle(Context context, int type, Uri uri, boolean silentName) {
        if (uri == null)
            return silentName ? SILENT : null;
        if (uri.equals(RingtoneManager.getDefaultUri(type)))
            return DEFAULT;
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        return ringtone == null ? null : ringtone.getTitle(context);
    }
}
