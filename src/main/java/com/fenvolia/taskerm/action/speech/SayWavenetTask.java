/*
 * Runs the say-wavenet action. It checks the input, turns speed and pitch into engine values, and
 * then either writes the speech to a file or speaks it, holding audio focus during playback when
 * asked. The engine's Single result is mapped to an action result. That result is either awaited
 * on the calling thread or handed to the service's helper, so that the task can report success at
 * once. Each run makes a new engine from the API key and stores it in a static field, which the
 * companion can also set.
 */
package com.fenvolia.taskerm.action.speech;

import io.reactivex.Single;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.content.Context;
import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.action.ActionInput;
import com.fenvolia.taskerm.audiofocus.AudioFocusHelper;
import com.fenvolia.taskerm.helper.ServiceActionHelper;
import com.fenvolia.taskerm.helper.SingleExtensions;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.tts.wavenet.ErrorWaveNet;
import com.fenvolia.taskerm.tts.wavenet.WaveNetEngine;
import com.fenvolia.taskerm.tts.wavenet.WaveNetFileRequest;
import com.fenvolia.taskerm.tts.wavenet.WaveNetRequest;
import com.fenvolia.taskerm.tts.wavenet.WaveNetVoiceName;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;
import com.fenvolia.taskerm.util.Result;

import java.io.File;

public final class SayWavenetTask extends Task<SayWavenetInput> {
    public static final Companion Companion = new Companion(null);
    /**
     * Static, so one engine is shared across all tasks, and getEngine returns whichever run stored
     * it last.
     */
    private static WaveNetEngine engine;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void setEngine(WaveNetEngine waveNetEngine) {
            SayWavenetTask.setEngine(waveNetEngine);
        }
    }

    public static final void setEngine(WaveNetEngine waveNetEngine) {
        engine = waveNetEngine;
    }

    public static final WaveNetEngine getEngine() {
        return engine;
    }

    public SayWavenetTask(ExecuteService executeService, Action action, Bundle bundle, ActionBase<SayWavenetInput, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }

    @Override
    public ActionResult execute(SayWavenetInput sayWavenetInput) {
        Single<Result<Boolean, ErrorWaveNet>> result;
        Intrinsics.checkParameterIsNotNull(sayWavenetInput, "input");
        String apiKey = getApiKey((ActionInput) sayWavenetInput);
        WaveNetEngine waveNetEngine = new WaveNetEngine(apiKey);
        // Stored before text and voice are checked, so even a run that returns an error replaces
        // the stored engine.
        setEngine(waveNetEngine);
        String text = sayWavenetInput.getText();
        if (text == null) {
            return new ErrorResult("No text to say");
        }
        String voice = sayWavenetInput.getVoice();
        if (voice == null) {
            return new ErrorResult("No voice set");
        }
        Integer speed = sayWavenetInput.getSpeed();
        // The speed is divided by 8 and clamped to 0.25–4.0, and 8 (also used when unset) gives a
        // rate of 1.0. For example, 16 gives 2.0, 1 gives 0.125, which becomes 0.25, and 40 gives
        // 5.0, which becomes 4.0.
        float speedRate = kotlin.ranges.RangesKt.coerceIn(((speed != null ? (float) speed.intValue() : 8.0f) / 8.0f), 0.25f, 4.0f);
        Integer pitch = sayWavenetInput.getPitch();
        // Pitch is shifted down by 20, so 20 (also used when unset) gives 0, and the
        // result stays within -20 to 20.
        float pitchShift = kotlin.ranges.RangesKt.coerceIn(((pitch != null ? (float) pitch.intValue() : 20.0f) - 20.0f), -20.0f, 20.0f);
        String file = sayWavenetInput.getFile();
        Integer stream = sayWavenetInput.getStream();
        WaveNetRequest waveNetRequest = new WaveNetRequest((Context) getService(), text, new WaveNetVoiceName(voice), true, null, null, Float.valueOf(pitchShift), Float.valueOf(speedRate), stream, 48, null);
        // A file path means the speech is written to that file without asking for audio focus;
        // otherwise it is spoken aloud.
        if (file != null) {
            File outputFile = getService().getSDPath(file, getActionSpec().getStorageType(), false, true, false);
            // A null from getSDPath stops the run with an error before any synthesis starts.
            if (outputFile == null) {
                return new ErrorResult("File not valid");
            }
            Intrinsics.checkExpressionValueIsNotNull((Object) outputFile, "service.getSDPath(filePa…ltError(\"File not valid\")");
            result = waveNetEngine.synthesizeToFile(new WaveNetFileRequest(outputFile, waveNetRequest));
        } else {
            AudioFocusHelper audioFocusHelper = null;
            // Focus is asked for only when the flag is exactly true; null or false skips it and
            // leaves the helper null.
            if (Intrinsics.areEqual(sayWavenetInput.getRespectAudioFocus(), (Object) true)) {
                audioFocusHelper = new AudioFocusHelper((Context) getService());
                audioFocusHelper.setStream(stream).request();
            }
            // doFinally runs the Subscriber after success, error or disposal, so focus requested
            // above is given back however playback ends.
            result = waveNetEngine.synthesize(waveNetRequest).doFinally(new Subscriber(audioFocusHelper));
        }
        Single<Result<Boolean, ErrorWaveNet>> single = result.map(Mapper.INSTANCE);
        // Here the Single is subscribed through the service helper and success is returned without
        // waiting, so engine errors never reach the result returned here.
        if (Intrinsics.areEqual(sayWavenetInput.getContinueImmediately(), (Object) true)) {
            ServiceActionHelper serviceActionHelper = getService().serviceActionHelper;
            Intrinsics.checkExpressionValueIsNotNull((Object) single, "single");
            SingleExtensions.subscribeWithHelper$default(serviceActionHelper, single, null, 2, null);
            return new ImportSuccess();
        }
        // Otherwise the calling thread blocks until synthesis ends, and the mapped value is
        // already an ActionResult.
        Object blockingResult = single.blockingGet();
        Intrinsics.checkExpressionValueIsNotNull(blockingResult, "single.blockingGet()");
        return (ActionResult) blockingResult;
    }

    /**
     * Gives back the audio focus (when it was asked for) once the speech has ended.
     */
    static final class Subscriber implements io.reactivex.functions.Action {
        private final AudioFocusHelper audioFocusHelper;

        Subscriber(AudioFocusHelper audioFocusHelper) {
            this.audioFocusHelper = audioFocusHelper;
        }

        @Override
        public void run() {
            // Null when focus was not asked for, in which case there is nothing to release.
            if (this.audioFocusHelper != null) {
                this.audioFocusHelper.abandon();
            }
        }
    }

    /**
     * The engine's result as the action's: success, or the engine's error message.
     */
    @SuppressWarnings("rawtypes")
    static final class Mapper implements io.reactivex.functions.Function {
        static final Mapper INSTANCE = new Mapper();

        @Override
        public Object apply(Object value) {
            Result<?, ?> result = (Result<?, ?>) value;
            // Any result that is not a success is read through getError, so a failed result must
            // carry an error.
            return result.isSuccess() ? new ImportSuccess() : new ErrorResult(result.getError().getErrorMessage());
        }
    }
}
