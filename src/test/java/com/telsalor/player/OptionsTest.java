/*
 * Robolectric tests of the settings screen reached from the main screen's config button. Each test
 * builds an AppHost, starts MainActivity through main() and opens Options through options().
 * switchTheme runs a full theme round trip: the switch stores the choice, Options finishes and a
 * new Options follows from it, going back restarts the app through StartActivity, and the new
 * MainActivity is returned so the test can check that the song, pages and list survive. The
 * suggestions test checks the stored switch value, the credits text and the screens its links
 * start.
 */
package com.telsalor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.graphics.Color;
import android.os.Environment;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telsalor.player.Activitys.Equalizer;
import com.telsalor.player.Activitys.FilesActivity;
import com.telsalor.player.Activitys.MainActivity;
import com.telsalor.player.Activitys.Options;
import com.telsalor.player.Activitys.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Runs under Robolectric with native graphics, so views are laid out and drawn as they would be on
 * a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTest {
    /**
     * Created at the start of each test rather than in a setup method, and stopped after every
     * test in tearDown.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    private ActivityController<MainActivity> main() throws Exception {
        // The stored value is written before the activity is set up, so it is in place when
        // MainActivity starts; idle then lets pending work run so the returned screen is settled.
        host.write("HeadSetObserver.txt", "false");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        host.idle();
        return main;
    }

    /**
     * Opens Options as a user would: the click starts it, the main screen is paused and stopped as
     * when it is covered, and host.follow gives the controller for the screen the main screen
     * started.
     */
    private ActivityController<Options> options(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.bt_config).performClick();
        main.pause().stop();
        return host.follow(main.get());
    }

    /** Flips the theme switch, goes back and follows the app's restart into the next MainActivity. */
    private ActivityController<MainActivity> switchTheme(ActivityController<MainActivity> main, boolean dark) throws Exception {
        ActivityController<Options> options = options(main);
        options.get().findViewById(R.id.behavior_switch).performClick();
        // The switch writes the new state at once as "true" or "false", so this check runs before
        // any screen change.
        assertEquals(String.valueOf(dark), host.read("DarkThemeStatus.txt"));
        // Options finishes itself on the toggle; its controller is taken down and the Options it
        // started in its place is followed.
        assertTrue(options.get().isFinishing());
        options.pause().stop().destroy();
        ActivityController<Options> reopened = host.follow(options.get());
        // Dark paints the status bar black and light paints it rgb(247, 247, 247); the new
        // screen's switch must show the stored state.
        assertEquals(dark ? Color.BLACK : Color.rgb(247, 247, 247), reopened.get().getWindow().getStatusBarColor());
        assertEquals(dark, ((Switch) reopened.get().findViewById(R.id.behavior_switch)).isChecked());
        // The FOLDER view finishes Options, after which the old main screen is restarted and
        // resumed as when returning to it.
        reopened.get().findViewById(R.id.FOLDER).performClick();
        assertTrue(reopened.get().isFinishing());
        reopened.pause();
        main.restart().resume();
        host.idle();
        // The old screen goes, so the restart leaves one MainActivity.
        assertTrue(main.get().isFinishing());
        reopened.stop().destroy();
        main.pause().stop().destroy();
        // Once the old main screen is torn down, the StartActivity it started is followed; waitFor
        // polls up to 5000 ms for it to finish before the MainActivity it starts becomes the
        // result.
        StartActivity start = host.<StartActivity>follow(main.get()).get();
        assertTrue(host.waitFor(start::isFinishing, 5000));
        ActivityController<MainActivity> next = host.follow(start);
        // The new MainActivity's status bar must match the chosen theme as well.
        assertEquals(dark ? Color.BLACK : Color.rgb(247, 247, 247), next.get().getWindow().getStatusBarColor());
        return next;
    }

    /**
     * Reads the name the main screen shows for the playing song.
     */
    private String playing(ActivityController<MainActivity> main) {
        return ((TextView) main.get().findViewById(R.id.tvPlayingName)).getText().toString();
    }

    /**
     * Counts every row the song list's adapter holds, not only the rows on screen.
     */
    private int songs(ActivityController<MainActivity> main) {
        return ((RecyclerView) main.get().findViewById(R.id.songs_list)).getAdapter().getItemCount();
    }

    @Test
    public void darkThemeAndBackRestartIntoOneMainActivityWithTheSameSongAndPages() throws Exception {
        host = new AppHost();
        for (String name : new String[]{"Ann - One", "Ann - Two", "Bo - Three"})
            host.song("Music/Album/" + name + ".wav", 30);
        // Points the library at the Music folder that holds the three 30 s songs.
        host.music(new File(Environment.getExternalStorageDirectory(), "Music"));
        ActivityController<MainActivity> main = main();
        main.get().findViewById(R.id.shuffle).performClick();
        host.idle();
        // After the shuffle click the service has a current song; its name, the page count and the
        // list size are kept to compare after each restart.
        String song = host.player().getCurrentSong().getName();
        int pages = ((ViewPager) main.get().findViewById(R.id.viewpager)).getAdapter().getCount();
        int listed = songs(main);

        // Dark, then back to light: each round trip must keep the same song, pages and listed
        // songs.
        ActivityController<MainActivity> dark = switchTheme(main, true);
        assertEquals(song, playing(dark));
        assertEquals(pages, ((ViewPager) dark.get().findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(listed, songs(dark));
        ActivityController<MainActivity> light = switchTheme(dark, false);
        assertEquals(song, playing(light));
        // The service keeps playing through both restarts and has not stopped itself.
        assertTrue(host.player().isPlaying());
        assertFalse(shadowOf(host.player()).isStoppedBySelf());

        // The new screen follows the service: the notification's Next shows the next song on it.
        for (Notification.Action action : shadowOf(host.player()).getLastForegroundNotification().actions)
            if ("Next".equals(action.title.toString())) action.actionIntent.send();
        host.idle();
        assertNotEquals(song, playing(light));
    }

    @Test
    public void suggestionsSwitchIsStoredAndTheLinksOpenTheirScreens() throws Exception {
        host = new AppHost();
        ActivityController<MainActivity> main = main();
        ActivityController<Options> options = options(main);
        Switch suggestions = options.get().findViewById(R.id.behavior_switch_suggestions);
        assertTrue(suggestions.isChecked());
        suggestions.performClick();
        // Unchecking the switch stores "false" at once.
        assertEquals("false", host.read("SuggestionsStatus.txt"));
        String credits = ((TextView) options.get().findViewById(R.id.tvThanksMessanger)).getText().toString();
        assertTrue(credits.contains(host.app.getString(R.string.OptionsThanksMessenger1)));
        options.get().findViewById(R.id.cvHidenFoldersClick).performClick();
        // getNextStartedActivity hands out each started intent once, so each link is checked right
        // after its own click.
        assertEquals(FilesActivity.class.getName(), shadowOf(options.get()).getNextStartedActivity().getComponent().getClassName());
        options.get().findViewById(R.id.cvEqualizerClick).performClick();
        assertEquals(Equalizer.class.getName(), shadowOf(options.get()).getNextStartedActivity().getComponent().getClassName());
        // The folder view closes Options the same way back does.
        options.get().findViewById(R.id.folder).performClick();
        assertTrue(options.get().isFinishing());
        options.pause().stop().destroy();

        main.restart().resume();
        // The main screen comes back and Options opens again; its switch now shows the stored
        // "false", and clicking it stores "true".
        Switch again = options(main).get().findViewById(R.id.behavior_switch_suggestions);
        assertFalse(again.isChecked());
        again.performClick();
        assertEquals("true", host.read("SuggestionsStatus.txt"));
    }
}
