/*
 * Opens for the profile whose id comes in the "pid" extra and closes at once if there is no such
 * profile. It fills the fields from the profile and, on OK, writes them straight into that same
 * Profile object before finishing with RESULT_OK. A priority that is not a number shows an error
 * and leaves the screen open with the profile unchanged.
 */
package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Edits a profile's properties in the shared data store: its name, priority, whether it is
 * deleted when disabled, and haptic feedback.
 */
public class ProfileProperties extends Activity {

    public static Intent createIntent(Profile profile) {
        // An explicit component built from the package and class names, carrying the profile id as
        // "pid".
        return new Intent().setClassName("selvevio.yamus.autoplay.clone", ProfileProperties.class.getName())
                .putExtra("pid", profile.getId());
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // A missing extra gives -1, and finish runs before any layout is set.
        final Profile profile = BackupFileStore.get(this).getProfile(getIntent().getIntExtra("pid", -1));
        if (profile == null) {
            finish();
            return;
        }
        setContentView(R.layout.profile_properties);
        final EditText name = (EditText) findViewById(R.id.name);
        final EditText priority = (EditText) findViewById(R.id.arg1_text);
        final CheckBox deleteOnDisable = (CheckBox) findViewById(R.id.button_delete_on_disable);
        final CheckBox haptic = (CheckBox) findViewById(R.id.checkbox);
        name.setText(profile.hasName() ? profile.getName() : "");
        priority.setText(String.valueOf(profile.getPriority()));
        deleteOnDisable.setChecked(profile.isDeleteOnDisable());
        haptic.setChecked(profile.hasHapticFeedback());

        findViewById(R.id.button_ok).setOnClickListener(v -> {
            String text = name.getText().toString().trim();
            int newPriority;
            // Parsed before any setter runs, so blank or non-numeric text leaves the profile
            // untouched.
            try {
                newPriority = Integer.parseInt(priority.getText().toString());
            } catch (NumberFormatException e) {
                Storage.showError(this, R.string.f_bad_priority);
                return;
            }
            // A blank name clears the profile's name rather than storing an empty one.
            profile.setName(text.length() == 0 ? null : text);
            profile.setPriority(newPriority);
            profile.setDeleteOnDisable(deleteOnDisable.isChecked());
            profile.setHapticFeedback(haptic.isChecked());
            // Only this path sets a result, so leaving by back returns the activity default,
            // RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
        });
    }
}
