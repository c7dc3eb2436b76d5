package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Asks for the passwords of a new keystore: the keystore's ("ksp") and its certificate's ("ctp").
 * The caller makes the keystore from the answer (KeystoreUtil.handleResult).
 */
public class CreateKeyStore extends Activity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.create_keystore);
        final EditText storePass = (EditText) findViewById(R.id.arg1_text);
        final EditText certPass = (EditText) findViewById(R.id.arg2_text);
        findViewById(R.id.button_ok).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent()
                    .putExtra("ksp", storePass.getText().toString())
                    .putExtra("ctp", certPass.getText().toString()));
            finish();
        });
    }
}
