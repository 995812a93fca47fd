/*
 * Robolectric tests that drive the equalizer screen end to end. play() seeds an AppHost with two
 * songs, opens MainActivity and clicks into Player_view. openWhilePlaying() then clicks the
 * Equalizer button and follows to the new activity. Assertions read the player's
 * android.media.audiofx.Equalizer through host.player() and compare each band level with its
 * slider, or read the stored text files. Slider progress runs 0 to 3000 and maps to a band level
 * by subtracting 1500, so sliders and effect are checked together after each change.
 */
package com.telsalor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.telsalor.player.Activitys.Equalizer;
import com.telsalor.player.Activitys.MainActivity;
import com.telsalor.player.Activitys.Player_view;
import com.telsalor.player.Objects.VerticalSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** Issue 9: the Equalizer screen, opened from Player_view while a song plays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class EqualizerTest {
    /**
     * View ids of the five band sliders, indexed by band number 0 to 4 as bar() and the loops use
     * them.
     */
    private static final int[] BARS = {R.id.frequencia0, R.id.frequencia1, R.id.frequencia2, R.id.frequencia3, R.id.frequencia4};
    private AppHost host;
    private Player_view playerView;

    @After
    public void tearDown() {
        // Stops whatever the host started, so the next test begins without running services.
        host.stop();
    }

    /** Starts the app and taps the first song of MainActivity's list, which opens Player_view. */
    private void play() throws Exception {
        // Only the first call creates the host and seeds it with the headset-observer flag set to
        // "false" and two songs under Music/A; when a test has already assigned host, seeding is
        // skipped.
        if (host == null) {
            host = new AppHost();
            host.write("HeadSetObserver.txt", "false");
            host.song("Music/A/Ann - One.wav", 30);
            host.song("Music/A/Ann - Two.wav", 30);
        }
        // Runs on every call, so a replaced host is also pointed at the Music folder.
        host.music(new File(Environment.getExternalStorageDirectory(), "Music"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the song list fill before the click on one of its children.
        host.idle();
        ((RecyclerView) main.findViewById(R.id.songs_list)).getChildAt(2).performClick();
        host.idle();
        // follow turns the activity started from main into a controller; here that is the
        // Player_view the click opened.
        playerView = host.<Player_view>follow(main).get();
    }

    private ActivityController<Equalizer> openWhilePlaying() throws Exception {
        play();
        playerView.findViewById(R.id.Equalizer).performClick();
        return host.follow(playerView);
    }

    /**
     * Fetched anew on each call because the player can replace its effect, as it does on a song
     * change in the last test.
     */
    private android.media.audiofx.Equalizer effect() {
        return host.player().getEqualizer();
    }

    private static VerticalSeekBar bar(Equalizer screen, int band) {
        return screen.findViewById(BARS[band]);
    }

    /** Each band of the player's effect is its slider's value - 1500 millibels. */
    private void assertApplied(Equalizer screen) {
        // Example: progress 0 must give -1500 mB, progress 3000 gives +1500 mB, and 1841 gives 341
        // mB.
        for (short b = 0; b < 5; b++)
            assertEquals(bar(screen, b).getProgress() - 1500, effect().getBandLevel(b));
    }

    private static void touch(VerticalSeekBar bar, int action, float y) {
        // Down and event time are 0 and x is the middle of the width, so only y, along the
        // vertical bar, decides the value.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, y, 0));
    }

    @Test
    public void switchTurnsTheEqualizerOnAndOffAtOnceAndStoresIt() throws Exception {
        Equalizer screen = openWhilePlaying().get();
        File status = new File(host.app.getFilesDir(), "Eq_values_status.txt");
        // The effect starts disabled before the switch is touched.
        assertFalse(effect().getEnabled());
        screen.findViewById(R.id.eq_status).performClick();
        host.idle();
        // The stored flag is the bare text "true" with no line ending.
        assertEquals("true", new String(Files.readAllBytes(status.toPath())));
        assertTrue(effect().getEnabled());
        // Switching on also pushes the current slider values into the effect.
        assertApplied(screen);
        screen.findViewById(R.id.eq_status).performClick();
        host.idle();
        assertEquals("false", new String(Files.readAllBytes(status.toPath())));
        assertFalse(effect().getEnabled());
    }

    @Test
    public void draggingASliderSetsItsBandOnThePlayingSong() throws Exception {
        Equalizer screen = openWhilePlaying().get();
        screen.findViewById(R.id.eq_status).performClick();
        VerticalSeekBar band2 = bar(screen, 2);
        // Dragged up from the bottom (-15 dB) through a quarter below the top to the top (+15 dB).
        touch(band2, MotionEvent.ACTION_DOWN, band2.getHeight());
        host.idle();
        // Touching at the full height, the bottom edge, gives progress 0, that is -1500 mB.
        assertEquals(0, band2.getProgress());
        assertApplied(screen);
        touch(band2, MotionEvent.ACTION_MOVE, band2.getHeight() / 4f);
        host.idle();
        // A quarter of the height from the top is three quarters up the bar, so progress lands
        // near 2250, strictly between the midpoint and the top.
        assertTrue(band2.getProgress() > 1500 && band2.getProgress() < 3000);
        assertApplied(screen);
        touch(band2, MotionEvent.ACTION_UP, 0);
        host.idle();
        // Releasing at y 0, the top, gives progress 3000 and so a band level of 3000 - 1500 = 1500
        // mB.
        assertEquals(1500, effect().getBandLevel((short) 2));
        assertApplied(screen);
    }

    @Test
    public void choosingAPresetMovesTheSlidersAndAppliesThem() throws Exception {
        Equalizer screen = openWhilePlaying().get();
        screen.findViewById(R.id.eq_status).performClick();
        Spinner presets = screen.findViewById(R.id.equalizer);
        // Ten entries: index 0 reads Normal and index 9 reads Rock, as the other tests check.
        assertEquals(10, presets.getCount());
        presets.setSelection(9);
        host.idle();
        assertEquals("Rock", presets.getSelectedItem());
        // Rock puts band 0 at 1841, a level of 341 mB.
        assertEquals(1841, bar(screen, 0).getProgress());
        assertApplied(screen);
        for (int b = 0; b < 5; b++) {
            // The thumb sits along the turned track at the slider's value.
            VerticalSeekBar bar = bar(screen, b);
            Rect thumb = bar.getThumb().getBounds();
            // Divides the thumb's left offset by the track length, built from the height because
            // the bar is turned; progress 1841 must place the thumb at about 1841 / 3000 ≈ 0.61 of
            // that length.
            float along = (float) thumb.left / (bar.getHeight() - bar.getPaddingLeft() - bar.getPaddingRight() - thumb.width() + 2 * bar.getThumbOffset());
            assertEquals(bar.getProgress() / 3000f, along, 0.01f);
        }
    }

    @Test
    public void slidersOnAPresetsValuesSelectItAndOtherValuesSelectCustom() throws Exception {
        Equalizer screen = openWhilePlaying().get();
        Spinner presets = screen.findViewById(R.id.equalizer);
        // With nothing stored the sliders are flat and select Normal.
        assertEquals("Normal", presets.getSelectedItem());
        // Starts at 1 because index 0, Normal, is the all-1500 case checked inside the loop.
        for (int p = 1; p < 10; p++) {
            presets.setSelection(p);
            host.idle();
            int[] values = new int[5];
            for (int b = 0; b < 5; b++) values[b] = bar(screen, b).getProgress();
            // Off by one on any band is Custom at once; back on all five values, the preset again.
            bar(screen, p % 5).setProgress(values[p % 5] + 1);
            host.idle();
            assertEquals("Custom", presets.getSelectedItem());
            for (int b = 0; b < 5; b++) bar(screen, b).setProgress(1500);
            host.idle();
            assertEquals("Normal", presets.getSelectedItem());
            for (int b = 0; b < 5; b++) bar(screen, b).setProgress(values[b]);
            host.idle();
            // Setting the exact values again reselects preset p; the next line checks the
            // selection moved no slider.
            assertEquals(presets.getItemAtPosition(p), presets.getSelectedItem());
            for (int b = 0; b < 5; b++) assertEquals(values[b], bar(screen, b).getProgress());
        }
    }

    @Test
    public void leavingStoresTheValuesForTheNextSongAndTheNextStart() throws Exception {
        ActivityController<Equalizer> screen = openWhilePlaying();
        screen.get().findViewById(R.id.eq_status).performClick();
        ((Spinner) screen.get().findViewById(R.id.equalizer)).setSelection(9);
        host.idle();
        screen.get().findViewById(R.id.back).performClick();
        // Back finishes the activity; the lifecycle calls that follow play out its destruction,
        // after which the values must be on disk.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        host.idle();
        int[] stored = new int[5];
        for (int b = 0; b < 5; b++) {
            stored[b] = bar(screen.get(), b).getProgress();
            // Each band has its own file holding the decimal slider value, such as 1841 for band 0
            // of Rock.
            assertEquals("" + stored[b], host.read("Eq_values_Band" + b + ".txt"));
        }
        android.media.audiofx.Equalizer before = effect();
        // The next-song button; the new song must get a new effect that already carries the stored
        // values.
        playerView.findViewById(R.id.btnxt).performClick();
        host.idle();
        assertEquals("Two", host.player().getCurrentSong().getName());
        assertTrue(effect() != before && effect().getEnabled());
        for (short b = 0; b < 5; b++) assertEquals(stored[b] - 1500, effect().getBandLevel(b));

        // The next start: new services and a new MainActivity; the song starts with the stored
        // values, and the Equalizer shows them.
        host = new AppHost();
        // host is already set, so play() skips seeding and only reopens the app on the new
        // services.
        play();
        assertTrue(effect().getEnabled());
        for (short b = 0; b < 5; b++) assertEquals(stored[b] - 1500, effect().getBandLevel(b));
        playerView.findViewById(R.id.Equalizer).performClick();
        Equalizer again = host.<Equalizer>follow(playerView).get();
        // The spinner is reselected from the stored values, which match Rock.
        assertEquals("Rock", ((Spinner) again.findViewById(R.id.equalizer)).getSelectedItem());
        assertApplied(again);
        for (int b = 0; b < 5; b++) assertEquals(stored[b], bar(again, b).getProgress());
    }
}
