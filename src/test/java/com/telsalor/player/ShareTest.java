/*
 * Drives the app to a playing song, and then to a playing podcast episode, and checks the share
 * card for each. openCard taps the player's Share button and waits until both the art and the
 * blurred background are set. share checks the card's two texts and taps its share button. It then
 * checks the chooser and the SEND intent it wraps, and reads the PNG back through the content
 * resolver. Last, it compares the PNG's size and its pixel at the art's centre with the card as
 * shown. Each test creates its own AppHost before anything else, because the helpers and tearDown
 * use it.
 */
package com.telsalor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.telsalor.player.Activitys.MainActivity;
import com.telsalor.player.Activitys.OpenRSSActivity;
import com.telsalor.player.Activitys.Player_view;
import com.telsalor.player.Activitys.Player_view_podcast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** Issue 10: the share card of the playing song or episode, sent as a PNG through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ShareTest {
    /**
     * Assigned at the start of each test, not in a setup method.
     */
    private AppHost host;

    /**
     * Runs before each test, before anything in it can ask FileProvider for a URI.
     */
    @Before
    public void freshCacheFolder() {
        // A device's cache folder never moves; Robolectric gives each test its own, so FileProvider's
        // cached roots from an earlier test are dropped.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Looks the view up through the dialog's window, where the card's layout lives.
     */
    private static View in(AlertDialog dialog, int id) {
        return dialog.getWindow().getDecorView().findViewById(id);
    }

    /** Taps the player's Share button and waits for the card's art; returns the dialog. */
    private AlertDialog openCard(Activity player) {
        player.findViewById(R.id.btShare).performClick();
        host.idle();
        // The card must be an AlertDialog, or this cast fails.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView art = (ImageView) in(dialog, R.id.episod_art);
        // The art loads off the main thread, so waitFor keeps idling for up to 10 s until both
        // images are set.
        assertTrue(host.waitFor(() -> art.getDrawable() != null && ((ImageView) in(dialog, R.id.albumArtBlur)).getDrawable() != null, 10000));
        // Moves the main clock 100 ms further, so anything posted with a short delay after the art
        // arrives runs before the caller reads the card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return dialog;
    }

    /** Shares the card; checks the chooser, the PNG read back through the provider, and returns the text sent. */
    private String share(Activity player, AlertDialog dialog, String title, String subtitle) throws Exception {
        View card = in(dialog, R.id.rlShareLayout);
        assertEquals(title, ((TextView) in(dialog, R.id.episode_name)).getText().toString());
        assertEquals(subtitle, ((TextView) in(dialog, R.id.podcast_name)).getText().toString());
        ImageView art = (ImageView) in(dialog, R.id.episod_art);
        // Keeps the bitmap shown on screen now, to compare with the shared PNG afterwards.
        Bitmap shown = ((BitmapDrawable) art.getDrawable()).getBitmap();
        in(dialog, R.id.btShare).performClick();
        host.idle();
        // Sharing closes the card.
        assertFalse(dialog.isShowing());

        // Takes the chooser intent off the started list; Cancel leaves that list empty.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(player.getString(R.string.ShareTittle), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The content URI of a fixed file name under the provider's images path.
        assertEquals("content://com.telsalor.player.provider/images/shared_image.png", uri.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider gives the type from the .png extension.
        assertEquals("image/png", host.app.getContentResolver().getType(uri));
        byte[] png = host.app.getContentResolver().openInputStream(uri).readAllBytes();
        // The images path of that URI maps to the images folder of the app's cache directory.
        assertTrue(new File(host.app.getCacheDir(), "images/shared_image.png").isFile());
        // A copy is saved under target/screens/ to look at by eye.
        Files.createDirectories(new File("target/screens").toPath());
        Files.write(new File("target/screens/share-" + title + ".png").toPath(), png);
        // The PNG is the card as shown: its size, and the art at the art's place.
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(card.getWidth(), image.getWidth());
        assertEquals(card.getHeight(), image.getHeight());
        // The art's left and top are measured from its parent, so this check matches only while
        // that parent sits at the card's top left corner.
        assertEquals(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2),
                image.getPixel(art.getLeft() + art.getWidth() / 2, art.getTop() + art.getHeight() / 2));
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void sharingThePlayingSongSendsItsCardAndName() throws Exception {
        host = new AppHost();
        // Writes the headset setting before the main screen first reads it.
        host.write("HeadSetObserver.txt", "false");
        // Album "A", artist "Ann", title "One", 30 s long.
        host.song("Music/A/Ann - One.wav", 30);
        host.music(new File(Environment.getExternalStorageDirectory(), "Music"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.idle();
        ((RecyclerView) main.findViewById(R.id.songs_list)).getChildAt(2).performClick();
        host.idle();
        Player_view player = host.<Player_view>follow(main).get();

        AlertDialog dialog = openCard(player);
        // Cancel closes the card without starting any activity.
        in(dialog, R.id.btCancel).performClick();
        host.idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(player).getNextStartedActivity());

        // Reopening the card after Cancel must work; the text sent names the song's title.
        assertEquals("I'm listening to One on Player. Give it a try!", share(player, openCard(player), "One", "Ann"));
    }

    @Test
    public void sharingThePlayingEpisodeSendsItsCardAndFeed() throws Exception {
        host = new AppHost();
        String feed = host.standIn() + "/feeds/tech-tea.xml";
        OpenRSSActivity channel = Robolectric.buildActivity(OpenRSSActivity.class,
                new Intent(host.app, OpenRSSActivity.class).putExtra("rss", feed)).setup().get();
        RecyclerView episodes = channel.findViewById(R.id.episodesList);
        // The episodes load off the main thread, so this allows up to 15 s.
        assertTrue(host.waitFor(() -> episodes.getChildCount() > 0, 15000));
        episodes.getChildAt(0).findViewById(R.id.btplay).performClick();
        host.idle();
        // Confirms the play dialog that the row's play button opens.
        in((AlertDialog) ShadowAlertDialog.getLatestDialog(), R.id.btAlertPlay).performClick();
        // Waits until the podcast player has been started.
        assertTrue(host.waitFor(() -> shadowOf(channel).peekNextStartedActivity() != null, 15000));
        Player_view_podcast player = host.<Player_view_podcast>follow(channel).get();

        // The text sent names the feed and its URL; the first row's episode is "Episode 2".
        assertEquals("I'm listening to Tech & Tea on Player. Feed: " + feed + " Give it a try!",
                share(player, openCard(player), "Episode 2", "Tech & Tea"));
    }
}
