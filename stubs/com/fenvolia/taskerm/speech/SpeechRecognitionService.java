package com.fenvolia.taskerm.speech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

/**
 * Stand-in for the device's speech recognition service (what SpeechRecognizer binds to): with no
 * microphone recognition to be had here, it asks for the words on SpeechRecognitionActivity and
 * passes them on as the recognised result.
 */
public final class SpeechRecognitionService extends RecognitionService {
    @Override
    protected void onStartListening(Intent recognizerIntent, Callback listener) {
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        Bundle results = new Bundle();
                        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, data.getStringArrayList(RecognizerIntent.EXTRA_RESULTS));
                        listener.results(results);
                    } else {
                        listener.error(SpeechRecognizer.ERROR_NO_MATCH);
                    }
                } catch (RemoteException e) {
                    // the caller is gone
                }
            }
        };
        startActivity(new Intent(this, SpeechRecognitionActivity.class).putExtras(recognizerIntent).putExtra(SpeechRecognitionActivity.EXTRA_RECEIVER, receiver)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        try {
            listener.readyForSpeech(new Bundle());
        } catch (RemoteException e) {
            // the caller is gone
        }
    }

    @Override
    protected void onCancel(Callback listener) {
    }

    @Override
    protected void onStopListening(Callback listener) {
    }
}
