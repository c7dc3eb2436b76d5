/*
 * Runs the Say WaveNet action, code 334, against a WaveNetServer started for each test on a free
 * port. The server's address is written to the app's prefs so the action's requests reach it. The
 * tests cover writing spoken audio to a file and reusing cached audio for text already spoken once
 * the server is gone. They also cover where the API key comes from, and audio focus when the
 * speech is played with no file set.
 */
package com.fenvolia.taskerm.action.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;

import com.fenvolia.taskerm.action.ActionRuns;
import com.fenvolia.taskerm.tts.wavenet.WaveNetEngine;
import com.fenvolia.taskerm.tts.wavenet.WaveNetServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.Storage;

/** Say WaveNet against the text-to-speech stand-in server on a free loopback port (the "waveNetServer" setting). */
@RunWith(RobolectricTestRunner.class)
public class SayWavenetActionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private WaveNetServer server;

    @Before
    public void server() throws Exception {
        // Port 0 lets the system pick a free port; getAddress gives the address the action is told
        // to call.
        server = WaveNetServer.start(0);
        Storage.getPrefs(ActionRuns.app()).edit().putString(WaveNetEngine.SERVER_KEY, server.getAddress()).commit();
    }

    @After
    public void stop() throws Exception {
        // Stops the server started for the test, freeing its port.
        server.close();
    }

    /**
     * Arg 0 is the text, arg 1 the voice and arg 6 the output file; a null file leaves arg 6
     * unset, the case the audio focus test uses.
     */
    private static Action say(String text, String file) {
        Action say = new Action(334);
        say.setArg(0, text);
        say.setArg(1, "en-GB-Wavenet-B");
        if (file != null) say.setArg(6, file);
        return say;
    }

    @Test
    public void theSpokenFileIsWrittenAndLaterTheSameTextComesFromTheCache() throws Exception {
        File spoken = new File(folder.getRoot(), "hi.wav");
        Action say = ActionRuns.edit(334, editor -> {
            editor.argEdits[0].setText("Hi there");
            editor.argEdits[1].setText("en-GB-Wavenet-B");
            editor.argEdits[6].setText(spoken.getPath());
            editor.argEdits[7].setText("key1");
        });
        // Arg 7 carries the key here, so this run needs no key in the settings.
        assertNull(ActionRuns.error(ActionRuns.run(say)));
        byte[] audio = Files.readAllBytes(spoken.toPath());
        // A WAV file starts with RIFF, and more than 44 bytes means there is data beyond the
        // standard 44-byte header.
        assertEquals("RIFF", new String(audio, 0, 4));
        assertTrue(audio.length > 44);

        // With the server closed, only a cached result can succeed. The same text and voice give
        // byte-identical audio, while new text needs the server and fails to connect.
        server.close();
        File again = new File(folder.getRoot(), "again.wav");
        say.setArg(6, again.getPath());
        assertNull(ActionRuns.error(ActionRuns.run(say)));
        assertArrayEquals(audio, Files.readAllBytes(again.toPath()));
        say.setArg(0, "Something new");
        assertTrue(ActionRuns.error(ActionRuns.run(say)).contains("Connection refused"));
    }

    @Test
    public void theKeyComesFromTheActionOrTheSettingsOrTheRunFails() throws Exception {
        Action say = say("Hi", new File(folder.getRoot(), "k.wav").getPath());
        // Neither the action nor the settings hold a key, so the run stops with this message.
        assertEquals("No WaveNet API key: set one in the action or in the settings", ActionRuns.error(ActionRuns.run(say)));
        Storage.getPrefs(ActionRuns.app()).edit().putString(WaveNetEngine.API_KEY_KEY, "key2").commit();
        assertNull(ActionRuns.error(ActionRuns.run(say)));
        // With the settings key in place, the empty voice is what fails.
        say.setArg(1, "");
        assertEquals("No voice set", ActionRuns.error(ActionRuns.run(say)));
    }

    @Test
    public void sayingAloudHoldsTheAudioFocusUntilTheSpeechHasEnded() throws Exception {
        // Every media source reports a 400 ms duration, so playback ends once the main looper has
        // moved past it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        Storage.getPrefs(ActionRuns.app()).edit().putString(WaveNetEngine.API_KEY_KEY, "key2").commit();
        ShadowAudioManager audio = shadowOf(ActionRuns.app().getSystemService(AudioManager.class));
        Action say = say("Hello", null);
        // Arg 8 is set and no file is given, so the speech is played.
        say.setArg(8, true);
        // The runnable moves the main looper 50 ms per call, so the 400 ms playback completes
        // during the run.
        assertNull(ActionRuns.error(ActionRuns.run(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)), say)));
        ShadowAudioManager.AudioFocusRequest asked = audio.getLastAudioFocusRequest();
        // Transient focus that lets other audio duck is what the action asks for.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, asked.durationHint);
        // The same request object that asked for focus is the one given back when the speech is
        // done.
        assertSame(asked.audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());
    }
}
