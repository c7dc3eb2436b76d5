package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolia.taskerm.licence.LicenceServer;

/**
 * The licence screen: shows the device ID and the licence state and sends an entered key to the
 * licence server. A refused key answers result code 2, after which the caller closes the app.
 */
public class Licence extends Activity {

    /** Asks the licence server about the stored key (state pref "lkey") and records the answer. */
    public static boolean verify(SharedPreferences state) {
        boolean licensed = LicenceServer.check(state.getString("ldid", ""), state.getString("lkey", ""));
        state.edit().putBoolean("lok", licensed).commit();
        return licensed;
    }

    public static String deviceId(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    public static void showTrialNotice(Context context) {
        Storage.showMessage(context, R.string.f_trial_version);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.licence);
        final SharedPreferences state = Storage.getStatePrefs(this);
        ((TextView) findViewById(R.id.device_id)).setText(deviceId(this));
        showStatus(state.getBoolean("lok", false));
        final EditText key = (EditText) findViewById(R.id.licence_key);
        key.setText(state.getString("lkey", ""));
        findViewById(R.id.button_ok).setOnClickListener(v -> {
            state.edit().putString("ldid", deviceId(this)).putString("lkey", key.getText().toString().trim()).commit();
            boolean licensed = verify(state);
            showStatus(licensed);
            if (!licensed) {
                setResult(2);
                finish();
            }
        });
    }

    private void showStatus(boolean licensed) {
        ((TextView) findViewById(R.id.licence_status_label)).setText(licensed ? R.string.licence_valid : R.string.licence_refused);
    }
}
