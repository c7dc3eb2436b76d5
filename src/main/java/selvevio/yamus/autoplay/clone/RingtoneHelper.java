package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Finds ringtones by their title.
 */
public class RingtoneHelper {
    public static boolean isSilent(String title) {
        return "silent".equalsIgnoreCase(title.trim());
    }

    // The first ringtone of the type (a RingtoneManager.TYPE_*) with that title, or null.
    public static Uri findUri(Context context, int type, String title) {
        RingtoneManager rm = new RingtoneManager(context);
        rm.setType(type);
        Cursor c = rm.getCursor();
        try {
            while (c.moveToNext()) {
                if (title.equals(c.getString(RingtoneManager.TITLE_COLUMN_INDEX)))
                    return rm.getRingtoneUri(c.getPosition());
            }
        } finally {
            c.close();
        }
        return null;
    }
}
