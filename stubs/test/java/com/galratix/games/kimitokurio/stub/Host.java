// Stands in for the device that hosts the app under Robolectric: it gives MediaPlayer its media,
// starts the game server's stand-in, runs the main looper while the app's background threads work,
// and prints each screen and dialog the app shows, with a screenshot of each screen.
package com.galratix.games.kimitokurio.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.galratix.games.kimitokurio.R;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class Host {

    /** Screenshots go here when a folder is given. */
    private final File shots;
    private String state = "";
    private int shotCount;
    /**
     * The screen to photograph and the 20 ms steps it has shown: a first picture after 30 steps, for
     * a screen that soon moves on, and the settled one over it after 2 s of device clock, past the
     * screens' entry animations (a form's 1.5 s fade-in, an overlay's 0.8 s).
     */
    private String shotScreen;
    private int shotFrames;

    public Host(File shots) {
        this.shots = shots;
        // Every data source gets the same 1000 ms duration and no preparation delay, whatever the
        // file holds, where a real MediaPlayer reports the media's own length.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A device draws a frame per vsync as its clock moves; Robolectric would run the frames at
        // once, and an endless view animation (the indicator's) would then never let the clock move.
        ShadowChoreographer.setPaused(true);
    }

    /** The game server's stand-in on the port of R.string.server_host, serving the app's BGM files. */
    public static GameServer startServer(Context context) throws Exception {
        String host = context.getString(R.string.server_host);
        List<String> entries = new ArrayList<>();
        for (String name : context.getResources().getStringArray(R.array.bgm)) {
            entries.add("sound/" + name + "." + context.getString(R.string.file_ext_mp3));
        }
        GameServer server = new GameServer(Integer.parseInt(host.substring(host.indexOf(':') + 1)), entries);
        server.start();
        return server;
    }

    /**
     * Runs the device until the condition holds or the timeout (wall time) passes: the main looper
     * (and with it view animations) in 20 ms steps of its clock, the background threads meanwhile.
     */
    public boolean runUntil(FragmentActivity activity, BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            report(activity);
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each pass moves the main looper's clock 20 ms while background threads get only
            // about 2 ms of wall time, so animations and delayed posts run far faster than on a
            // device compared with network and disk work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the device until nothing on the screen has changed for quietMs (wall time). */
    public String runUntilQuiet(FragmentActivity activity, long quietMs, long timeoutMs) {
        final long[] since = {System.currentTimeMillis()};
        final String[] last = {state};
        runUntil(activity, () -> {
            if (!state.equals(last[0])) {
                last[0] = state;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > quietMs;
        }, timeoutMs);
        return state;
    }

    public static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The dialogs now showing, newest last. */
    public static List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                showing.add(d);
            }
        }
        return showing;
    }

    /** The AlertDialog showing on top, or null. */
    public static AlertDialog alert() {
        List<Dialog> showing = dialogs();
        for (int i = showing.size() - 1; i >= 0; i--) {
            if (showing.get(i) instanceof AlertDialog) {
                return (AlertDialog) showing.get(i);
            }
        }
        return null;
    }

    public static String describe(Dialog d) {
        if (d instanceof AlertDialog) {
            return "dialog \"" + shadowOf((AlertDialog) d).getTitle() + "\": " + shadowOf((AlertDialog) d).getMessage();
        }
        return "dialog " + d.getClass().getSimpleName();
    }

    /** Prints the screen and the dialogs when they change, with a screenshot of each new screen. */
    private void report(FragmentActivity activity) {
        Fragment f = screen(activity);
        String screen = f == null ? "(none)" : f.getClass().getSimpleName();
        StringBuilder sb = new StringBuilder("screen ").append(screen);
        for (Dialog d : dialogs()) {
            sb.append("\n  ").append(describe(d));
        }
        String now = sb.toString();
        if (!now.equals(state)) {
            System.out.println("[host] " + now);
            if (!state.startsWith("screen " + screen + "\n") && !state.equals("screen " + screen)) {
                shotScreen = screen;
                shotFrames = 0;
            }
            state = now;
        }
        if (shots != null && shotScreen != null && (++shotFrames == 30 || shotFrames == 100)) {
            screenshot(activity, shotScreen, shotFrames == 30);
            if (shotFrames == 100) {
                shotScreen = null;
            }
        }
    }

    private void screenshot(Activity activity, String screen, boolean first) {
        View root = activity.getWindow().getDecorView();
        // Robolectric runs view animations without drawing, so an exit-animated view stays among the
        // container's disappearing children; a device's next frame would have dropped it.
        ((ViewGroup) activity.findViewById(R.id.container)).clearDisappearingChildren();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        shots.mkdirs();
        File file = new File(shots, String.format("%02d-%s.png", first ? ++shotCount : shotCount, screen));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("[host] screenshot " + file);
        } catch (Exception e) {
            System.out.println("[host] screenshot failed: " + e);
        }
    }
}
