/*
 * Drives the engine's sound entry points for MediaPlayer-backed sounds and for a SoundPool, using
 * Robolectric's main looper as the clock. Sounds are opened by their path as Shift_JIS bytes:
 * either a file that soundFile writes into app_res/sound or an /assets/ path. soundOpen returns a
 * handle that every later call takes. Playback moves only when play idles the looper, so each
 * expected position is the sum of the idle times while playing.
 */
package com.galratix.games.kimitokurio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.syvito.android_jni.mx.CustomSoundPool;
import com.syvito.android_jni.mx.MatrixEngineJniLib;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.time.Duration;

public class EngineSoundTest extends AppTest {

    @Test
    public void soundsOfTheResourcesAndAssetsPlayPauseSeekLoopAndTellTheirEnd() throws IOException {
        openEngineScreen();
        MatrixEngineJniLib engine = engine();
        byte[] name = sjis(soundFile("se_test.mp3"));
        Object sound = engine.soundOpen(name);
        assertEquals(1000, engine.soundGetDurationOfFile(name));
        engine.soundSetLoop(sound, true);
        engine.soundSetVolume(sound, 0.5f);
        engine.soundPlay(sound);
        play(100);
        MediaPlayer player = (MediaPlayer) field(sound, "mp");
        assertTrue(engine.soundGetPlaying(sound));
        assertTrue(player.isLooping());
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0);
        assertEquals(1000, engine.soundGetDuration(sound));

        // soundPause toggles: this first call pauses, and the one after the seek resumes.
        // soundPauseOnly only pauses, so between the two calls the sound stays at 600.
        engine.soundPause(sound);
        assertFalse(engine.soundGetPlaying(sound));
        engine.soundSeek(sound, 600);
        engine.soundPauseOnly(sound);
        play(0);
        assertFalse(engine.soundGetPlaying(sound));
        assertEquals(600, engine.soundGetPosition(sound));
        engine.soundPause(sound);
        assertTrue(engine.soundGetPlaying(sound));
        engine.soundSetLoop(sound, false);
        assertFalse(engine.soundGetPlayEnd(sound));
        // With looping off, 500 ms from position 600 passes the 1000 ms end. That sets the
        // play-end flag, which stays set until soundClearPlayEnd.
        play(500);
        assertTrue(engine.soundGetPlayEnd(sound));
        assertFalse(engine.soundGetPlaying(sound));
        engine.soundClearPlayEnd(sound);
        assertFalse(engine.soundGetPlayEnd(sound));
        // start type 1 plays from the start, also after a pause
        engine.soundSetStartType(sound, 1);
        engine.soundPlay(sound);
        play(300);
        engine.soundPause(sound);
        engine.soundPlay(sound);
        play(0);
        // Position 0 after pausing and playing again shows that start type 1 drops the 300 ms
        // already played.
        assertEquals(0, engine.soundGetPosition(sound));
        engine.soundClose(sound);

        Object asset = engine.soundOpen(sjis("/assets/sound/se_button.wav"));
        engine.soundPlay(asset);
        play(100);
        assertTrue(engine.soundGetPlaying(asset));
        engine.soundStop(asset);
        assertFalse(engine.soundGetPlaying(asset));
        // A missing asset gives a null handle rather than an exception.
        assertNull(engine.soundOpen(sjis("/assets/sound/none.wav")));
    }

    @Test
    public void pooledAndPlayingSoundsPlayAgainAfterTheViewPausesAndResumes() throws IOException {
        openEngineScreen();
        MatrixEngineJniLib engine = engine();
        Object bgm = engine.soundOpen(sjis(soundFile("bgm_test.mp3")));
        String seName = soundFile("se_test.mp3");
        Object se = engine.soundOpen(sjis(seName));
        // With no pool yet, converting returns the same handle. Once a pool exists, a second
        // soundCreateSoundPool returns false.
        assertSame(se, engine.soundChangeToSoundPool(se));
        assertTrue(engine.soundCreateSoundPool(4));
        assertFalse(engine.soundCreateSoundPool(4));
        // The returned handle replaces se; the MediaPlayer-backed handle is not used after this.
        se = engine.soundChangeToSoundPool(se);
        assertTrue(se instanceof CustomSoundPool);
        engine.soundPlay(bgm);
        engine.soundPlay(se);
        play(100);
        assertTrue(engine.soundGetPlaying(se));
        assertTrue(shadowOf((SoundPool) field(engine, "spool")).wasPathPlayed(seName));

        controller.pause();
        // Pausing the activity stops both the MediaPlayer sound and the pooled sound.
        assertFalse(engine.soundGetPlaying(bgm));
        assertFalse(engine.soundGetPlaying(se));
        controller.resume();
        play(100);
        assertTrue(engine.soundGetPlaying(bgm));
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf((MediaPlayer) field(bgm, "mp")).getTheAudioStreamType());
        // bgm played 100 ms before the pause and 100 ms after the resume, so it stands at 200,
        // which shows it went on from where it stopped.
        assertEquals(200, engine.soundGetPosition(bgm));
        SoundPool pool = (SoundPool) field(engine, "spool");
        engine.soundPlay(se);
        assertTrue(engine.soundGetPlaying(se));
        assertTrue(shadowOf(pool).wasPathPlayed(seName));
    }

    /** A sound file in the deployed resources (app_res/sound), as its path. */
    private String soundFile(String name) throws IOException {
        // The file holds 16 zero bytes, not audio; the tests pass its path to the engine.
        File file = new File(context.getDir("res", Context.MODE_PRIVATE), "sound/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        return file.getPath();
    }

    private static byte[] sjis(String text) {
        // The engine takes file names as Shift_JIS bytes.
        return text.getBytes(Charset.forName("Shift_JIS"));
    }

    private static void play(long ms) {
        // Advances the main looper's clock by ms; 0 runs only the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
