package com.telsalor.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.telsalor.player.Activitys.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: `mvn -q test -Dtest=AppRun [-Dmusic=<folder of audio files>]`. Runs the
 * app from its launcher under Robolectric with storage access granted, follows each screen it opens
 * by itself and saves a screenshot of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppRun {
    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        if (System.getProperty("music") != null)
            System.out.println(host.music(new File(System.getProperty("music"))).size() + " songs in the media store");
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        for (int n = 1; screen != null; n++) {
            Activity shown = screen;
            host.waitFor(() -> false, 2600);
            File png = new File("target/screens/" + n + "-" + shown.getClass().getSimpleName() + ".png");
            AppHost.screenshot(shown, png);
            System.out.println("screen " + n + ": " + shown.getClass().getSimpleName() + " -> " + png);
            screen = shadowOf(shown).peekNextStartedActivity() == null ? null : host.follow(shown).get();
        }
        host.stop();
    }
}
