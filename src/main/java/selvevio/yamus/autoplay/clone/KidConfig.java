package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Names the stand-alone app that a task or project is exported as: the app's label and package.
 * The name of the exported item comes in under "d"; the settings go back as TaskExtras under "b".
 */
public class KidConfig extends Activity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.kid_config);
        String itemName = Uri.decode(getIntent().getStringExtra("d"));
        final EditText appName = (EditText) findViewById(R.id.name);
        final EditText packageName = (EditText) findViewById(R.id.arg1_text);
        appName.setText(itemName);
        packageName.setText("com.example." + itemName.toLowerCase().replaceAll("[^a-z0-9]", ""));

        findViewById(R.id.button_ok).setOnClickListener(v -> {
            String pkg = packageName.getText().toString().trim();
            if (!pkg.matches("[a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+")) {
                Storage.showError(this, R.string.f_bad_package_name);
                return;
            }
            TaskExtras extras = new TaskExtras();
            extras.setDefaults();
            extras.setAppName(appName.getText().toString().trim());
            extras.setPackageName(pkg);
            setResult(RESULT_OK, new Intent().putExtra("b", extras.toBundle(0).toBundle()));
            finish();
        });
    }
}
