/*
 * Runs the get voice action. execute first checks that the device has speech recognition, then
 * builds a RecognizerIntent from GetVoiceArgs. When hidePopup is TRUE it drives a SpeechRecognizer
 * through listen; otherwise it starts the recogniser's activity for a result. Both paths yield a
 * Single<ActionResult>, and heard turns the recognised strings into an OutputGetVoice or an error.
 * execute then blocks on that Single under a timeout, and errorMessage turns recogniser error
 * codes into text.
 */
package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.fenvolia.taskerm.genericaction.GenericActionActivityForResultForIntent;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.ResultFactory;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

/**
 * Listens for speech: with the recogniser's own dialog, or without a dialog through the speech
 * recognition service. What was heard, most likely first, is the output.
 */
public final class GetVoiceRunner extends Task<GetVoiceArgs> {
    /**
     * In seconds, used when the input has no timeout.
     */
    private static final int DEFAULT_TIMEOUT = 30;

    public GetVoiceRunner(ExecuteService service, Action action, Bundle taskVars, GetVoiceAction actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public ActionResult execute(GetVoiceArgs input) {
        // Checked before anything else, so neither path starts when no recogniser exists.
        if (!SpeechRecognizer.isRecognitionAvailable(getService())) {
            return new ErrorResult("No speech recognition service on this device");
        }
        // Integer.valueOf(1).equals(...) is safe on a null model and gives free form; a null
        // maxResults asks for 1 result.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, Integer.valueOf(1).equals(input.getLanguageModel()) ? RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH : RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, input.getMaxResults() != null ? input.getMaxResults() : 1);
        if (input.getTitle() != null) {
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, input.getTitle());
        }
        if (input.getLanguage() != null) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, input.getLanguage());
        }
        // For example, a null timeout waits 30 seconds and a timeout of 5 waits 5.
        int timeout = input.getTimeout() != null ? input.getTimeout() : DEFAULT_TIMEOUT;
        // In the dialog path a successful result's value is cast to the returned Intent and its
        // EXTRA_RESULTS list goes to heard; a failed result passes through unchanged.
        Single<ActionResult> heard = Boolean.TRUE.equals(input.getHidePopup()) ? listen(intent) : new GenericActionActivityForResultForIntent(intent).run(getService())
                .map(result -> result.isSuccess() ? heard(((Intent) ((Result<?, ?>) result).getValue()).getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)) : result);
        // If nothing is emitted in time, the fallback error is returned and the upstream is
        // disposed. Disposal runs listen's cancellable, which destroys the recogniser. blockingGet
        // holds the calling thread for up to the timeout.
        return heard.timeout(timeout, TimeUnit.SECONDS, Single.just(new ErrorResult("Nothing heard in " + timeout + " seconds"))).blockingGet();
    }

    /**
     * A null or empty list gives "Nothing recognized". Otherwise the strings keep their list
     * order, so {"hello", "yellow"} becomes heard[0]="hello", heard[1]="yellow".
     */
    private static ActionResult heard(List<String> results) {
        if (results == null || results.isEmpty()) {
            return new ErrorResult("Nothing recognized");
        }
        return ResultFactory.successResult(new OutputGetVoice(results.toArray(new String[0])));
    }

    /**
     * Recognises without a dialog; the recogniser lives on the main thread.
     */
    private Single<ActionResult> listen(Intent intent) {
        // The recogniser is created, started and destroyed only inside runnables posted to this
        // handler, so all of it happens on the main looper.
        Handler main = new Handler(Looper.getMainLooper());
        return Single.create(emitter -> main.post(() -> {
            SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(getService());
            // Runs when the Single is disposed, for example on timeout, and posts destroy back to
            // the main thread rather than calling it from the disposing thread.
            emitter.setCancellable(() -> main.post(recognizer::destroy));
            recognizer.setRecognitionListener(new RecognitionListener() {
                @Override
                public void onResults(Bundle results) {
                    // Only the first onSuccess of a Single emitter counts; any callback after it
                    // is ignored.
                    emitter.onSuccess(heard(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)));
                }

                @Override
                public void onError(int error) {
                    // Errors are emitted as a successful ErrorResult, not through onError, so the
                    // timeout and blockingGet in execute never see an exception.
                    emitter.onSuccess(new ErrorResult(errorMessage(error)));
                }

                @Override
                public void onReadyForSpeech(Bundle params) {
                }

                @Override
                public void onBeginningOfSpeech() {
                }

                @Override
                public void onRmsChanged(float rmsdB) {
                }

                @Override
                public void onBufferReceived(byte[] buffer) {
                }

                @Override
                public void onEndOfSpeech() {
                }

                @Override
                public void onPartialResults(Bundle partialResults) {
                }

                @Override
                public void onEvent(int eventType, Bundle params) {
                }
            });
            recognizer.startListening(intent);
        }));
    }

    /**
     * Both network codes share one message. Any code without a case keeps its number, so 99 gives
     * "Speech recognition error 99".
     */
    private static String errorMessage(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_NO_MATCH:
                return "Nothing recognized";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "No speech heard";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "No permission to record audio";
            case SpeechRecognizer.ERROR_AUDIO:
                return "Couldn't record audio";
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "Network error";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return "Speech recognition is busy";
            default:
                return "Speech recognition error " + error;
        }
    }
}
