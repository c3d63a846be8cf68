/*
 * On a first launch with nothing stored, the app shows the splash screen and deploys resources
 * into the private res directory. It records the resource version and a success flag, then shows
 * the world page in a WebView. The close button stays invisible until the page navigates to the
 * tutorial-finish link, and clicking it opens the entrance.
 */
package com.galratix.games.kimitokurio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.galratix.games.kimitokurio.app.MyPreferences;
import com.galratix.games.kimitokurio.fragment.EntranceFragment;
import com.galratix.games.kimitokurio.fragment.SplashFragment;
import com.galratix.games.kimitokurio.fragment.WorldViewFragment;
import com.galratix.games.kimitokurio.stub.Host;

import org.junit.Test;

import java.io.File;

public class FirstLaunchTest extends AppTest {

    @Test
    public void firstLaunchDeploysResourcesAndTheWorldPageOpensEntrance() {
        launch();
        assertTrue(onScreen(SplashFragment.class));
        runUntil(() -> MyPreferences.getInstance().getBoolean(context, "ResourceDeploymentSuccess", false));
        assertTrue(onScreen(WorldViewFragment.class));
        // A delta of 0 requires the stored ResourceVersion to match 1 exactly.
        assertEquals(1f, MyPreferences.getInstance().getFloat(context, "ResourceVersion", 0), 0);
        assertTrue(new File(context.getDir("res", Context.MODE_PRIVATE), "sound/bgm_0002.mp3").isFile());

        View view = Host.screen(activity).getView();
        WebView web = view.findViewById(R.id.webview);
        assertEquals("file:///android_asset/html/world/index.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.close).getVisibility());
        // The client returns true for the custom-scheme URL, claiming it so the WebView does not
        // try to load it, and that same call makes the close button visible.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "kimitokurio://tutorial_finish"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.close).getVisibility());

        view.findViewById(R.id.close).performClick();
        runUntil(() -> onScreen(EntranceFragment.class));
    }
}
