package com.fenvolia.taskerm.speech;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.speech.RecognizerIntent;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Stand-in for the device's speech recogniser screen (RecognizerIntent.ACTION_RECOGNIZE_SPEECH):
 * with no speech recognition to be had here, the user says the words by typing them. The words
 * are the recognised result; a cancel is no result. Started by SpeechRecognitionService, it hands
 * the words to the service's ResultReceiver instead.
 */
public final class SpeechRecognitionActivity extends Activity {
    static final String EXTRA_RECEIVER = "speechStandInReceiver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        EditText words = new EditText(this);
        words.setHint(request.hasExtra(RecognizerIntent.EXTRA_LANGUAGE) ? request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE) : "Speak (type) now");
        new AlertDialog.Builder(this)
                .setTitle(request.hasExtra(RecognizerIntent.EXTRA_PROMPT) ? request.getStringExtra(RecognizerIntent.EXTRA_PROMPT) : "Speak now")
                .setView(words)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish(words.getText().toString().trim()))
                .setOnCancelListener(dialog -> finish(null))
                .show();
    }

    private void finish(String said) {
        ArrayList<String> results = new ArrayList<>();
        if (said != null && said.length() > 0) {
            results.add(said);
        }
        ResultReceiver receiver = getIntent().getParcelableExtra(EXTRA_RECEIVER);
        if (receiver != null) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(RecognizerIntent.EXTRA_RESULTS, results);
            receiver.send(results.isEmpty() ? RESULT_CANCELED : RESULT_OK, bundle);
        } else {
            setResult(results.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
        }
        finish();
    }
}
