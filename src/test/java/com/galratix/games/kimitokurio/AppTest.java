package com.galratix.games.kimitokurio;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galratix.games.kimitokurio.activity.MainActivity;
import com.galratix.games.kimitokurio.stub.GameServer;
import com.galratix.games.kimitokurio.stub.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Runs the app from MainActivity against the game server's stand-in, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected final Host host = new Host(null);
    protected GameServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = Host.startServer(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    protected void runUntil(BooleanSupplier done) {
        assertTrue("timed out on " + Host.screen(activity), host.runUntil(activity, done, 20000));
    }

    protected boolean onScreen(Class<?> screen) {
        return screen.isInstance(Host.screen(activity));
    }
}
