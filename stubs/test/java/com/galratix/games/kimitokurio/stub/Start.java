// The program's start on this machine (the device is Robolectric): starts the game server's
// stand-in, launches MainActivity and runs it until it waits for the user. Run: mvn test -Dtest=Start
package com.galratix.games.kimitokurio.stub;

import android.support.v4.app.FragmentActivity;

import com.galratix.games.kimitokurio.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * NATIVE graphics lets Canvas draw real pixels for Host's screenshots; Robolectric's legacy mode
 * records draw calls instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        GameServer server = Host.startServer(RuntimeEnvironment.getApplication());
        try {
            Host host = new Host(new File("target/screens"));
            FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            String state = host.runUntilQuiet(activity, 3000, 60000);
            System.out.println("[host] waiting for the user on " + state);
        } finally {
            server.stop();
        }
    }
}
