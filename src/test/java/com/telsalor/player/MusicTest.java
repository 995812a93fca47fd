/*
 * Drives MainActivity and the screens it opens under Robolectric, against an AppHost fixture that
 * holds the songs, the player service and a search endpoint. setUp writes five songs in two
 * folders, with one artist in both of them. The helpers move activity lifecycles in the order the
 * system would, then idle the main looper and the host before anything is read. The tests check
 * the library pages, the queue and shuffle, hiding and unhiding folders, artist info lookup and
 * caching, and that closed screens leave no observers, posted callbacks or open cursors behind.
 */
package com.telsalor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telsalor.player.Activitys.FilesActivity;
import com.telsalor.player.Activitys.MainActivity;
import com.telsalor.player.Activitys.Player_view;
import com.telsalor.player.Activitys.SongListActivity;
import com.telsalor.player.Adapters.CardViewAdapter_ArtistList;
import com.telsalor.player.Adapters.CardViewAdapter_FolderList;
import com.telsalor.player.Helpers.FolderImageHelper;
import com.telsalor.player.Objects.Song;
import com.telsalor.player.Services.MediaPlayerService;

import org.junit.After;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The music library jobs (issue 6) and the artist info of a folder (issue 7), run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class MusicTest {
    /**
     * Built fresh for each test in setUp and stopped in tearDown, so no fixture state carries
     * across tests.
     */
    private AppHost host;
    /**
     * Every song path in setUp starts with "Music/", so the folders those songs create sit
     * directly under this directory.
     */
    private File music;
    /**
     * Only the artwork-markup test starts this process; in every other test it stays null, which
     * is why tearDown checks it first.
     */
    private Process site;
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The five songs give a three-song folder and a two-song folder, which is the two folder cards
     * and counts that several tests assert.
     */
    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.write("HeadSetObserver.txt", "false");
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        host.song("Music/Marta Vale/Marta Vale - Tide.wav", 30);
        host.song("Music/Marta Vale/Marta Vale - Lanterns.wav", 40);
        host.song("Music/Harbour Live/The Quiet Harbour - Pier.wav", 30);
        host.song("Music/Harbour Live/The Quiet Harbour - Fog.wav", 30);
        host.song("Music/Harbour Live/Marta Vale - Duet.wav", 20);
    }

    @After
    public void tearDown() {
        host.stop();
        if (site != null) site.destroy();
    }

    private ActivityController<MainActivity> main() {
        // The library root is set before the activity is built, so the first load already sees it.
        host.music(music);
        // setup() runs create, start and resume; the 300 ms settle then lets the delayed loading
        // posts finish.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle(300);
        return main;
    }

    /** Lets the main thread's clock run (delayed posts, animations, layout). */
    private void settle(long ms) {
        // The main looper runs first, so posts it makes to the host are handled by the host.idle()
        // that follows.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        host.idle();
    }

    /** The activity that from started comes to the front, as the system orders it. */
    private <A extends Activity> ActivityController<A> open(ActivityController<?> from) {
        // The caller is paused before the next activity is taken from it and stopped only
        // afterwards, the same order the system uses.
        from.pause();
        ActivityController<A> next = host.follow(from.get());
        from.stop();
        settle(300);
        return next;
    }

    /**
     * Finishes top and brings below back: pause top, restart and resume below, then stop and
     * destroy top.
     */
    private void back(ActivityController<?> top, ActivityController<?> below) {
        top.get().onBackPressed();
        // Fails fast when the back press was handled inside the screen instead of closing it.
        assertTrue(top.get().isFinishing());
        top.pause();
        below.restart().resume();
        top.stop().destroy();
        settle(300);
    }

    /**
     * Pager children do not follow page order, so the page is found by its adapter class; it must
     * be attached, or the AssertionError is thrown.
     */
    private static RecyclerView page(ViewPager pager, Class<?> adapter) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i) instanceof RecyclerView && adapter.isInstance(((RecyclerView) pager.getChildAt(i)).getAdapter()))
                return (RecyclerView) pager.getChildAt(i);
        throw new AssertionError("no page of " + adapter.getSimpleName());
    }

    private static View row(RecyclerView list, int position) {
        // Only works for a row that is laid out, because findViewHolderForAdapterPosition returns
        // null for anything off screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Matches visible folder cards by their title and returns the card's click target, not the
     * whole row.
     */
    private static View folderCard(MainActivity main, String name) {
        RecyclerView grid = page(main.findViewById(R.id.viewpager), CardViewAdapter_FolderList.class);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++)
            if (text(row(grid, i), R.id.textView).equals(name)) return row(grid, i).findViewById(R.id.btClick);
        throw new AssertionError("no card " + name);
    }

    private ActivityController<SongListActivity> openFolder(ActivityController<MainActivity> main, String name) {
        folderCard(main.get(), name).performClick();
        return open(main);
    }

    /** Song row of the first album card in SongListActivity's list. */
    private static View songRow(SongListActivity list, int song) {
        // The outer list holds album cards, each with its own nested song list; this returns the
        // given row of the first card's nested list.
        return row(row(list.findViewById(R.id.songs_list), 0).findViewById(R.id.recyclerview), song);
    }

    /** Song names shown in a song list, from the given row on. */
    private static List<String> names(RecyclerView list, int from) {
        List<String> names = new ArrayList<>();
        // from skips leading rows; the recent page passes 2, so row 3 there is shown.get(1).
        for (int i = from; i < list.getAdapter().getItemCount(); i++) names.add(text(row(list, i), R.id.tvSongName));
        return names;
    }

    private List<String> queue() {
        List<String> names = new ArrayList<>();
        // Playlist order is kept, so tests can compare exact queue order as well as content.
        for (Song s : host.player().getPlaylist()) names.add(s.getName());
        return names;
    }

    /** Tap that must start the player service and then open Player_view on the given song. */
    private void playsAndOpensPlayer(View tap, ActivityController<?> screen, String song) {
        tap.performClick();
        // peek leaves the started-service intent in place; host.idle() then lets the service
        // handle the start before the current song is read.
        assertEquals(MediaPlayerService.class.getName(), shadowOf(host.app).peekNextStartedService().getComponent().getClassName());
        host.idle();
        assertEquals(song, host.player().getCurrentSong().getName());
        // Player_view is taken as the activity this tap started, checked for the song title, then
        // closed again with back.
        ActivityController<Player_view> player = open(screen);
        assertEquals(song, text(player.get().getWindow().getDecorView(), R.id.name));
        back(player, screen);
    }

    @Test
    public void recentSongsPageListsTheSongsAndPlaysThemAsTheQueue() {
        ActivityController<MainActivity> main = main();
        // A folder visited first must not take over the recent list's taps.
        back(openFolder(main, "Marta Vale"), main);
        ViewPager pager = main.get().findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        settle(1000);
        RecyclerView songs = main.get().findViewById(R.id.songs_list);
        // Rows 0 and 1 are skipped, so shown holds the five song names in display order.
        List<String> shown = names(songs, 2);
        assertEquals(new HashSet<>(Arrays.asList("Fog", "Pier", "Duet", "Lanterns", "Tide")), new HashSet<>(shown));

        // Row 3 is shown.get(1), because shown starts at row 2.
        playsAndOpensPlayer(row(songs, 3), main, shown.get(1));
        // A plain tap queues the whole shown list in the same order, with shuffle still off.
        assertEquals(shown, queue());
        assertFalse(host.player().isShuffle());

        main.get().findViewById(R.id.shuffle).performClick();
        host.idle();
        assertTrue(host.player().isShuffle());
        // Shuffle may reorder the queue, so only the set of songs is compared; it must also start
        // Player_view.
        assertEquals(new HashSet<>(shown), new HashSet<>(queue()));
        assertEquals(Player_view.class.getName(), shadowOf(host.app).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shuffleAfterAnotherQueueDrawsEverySongOnce() throws Exception {
        // Adds a third folder with five songs, so the library holds ten.
        for (int i = 1; i <= 5; i++) host.song("Music/Tape/Tape - Take " + i + ".wav", 20);
        ActivityController<MainActivity> main = main();
        ActivityController<SongListActivity> folder = openFolder(main, "Tape");
        playsAndOpensPlayer(songRow(folder.get(), 0), folder, text(songRow(folder.get(), 0), R.id.tvSongName));
        back(folder, main);
        // Playing from that folder leaves a five-song queue, which the library-wide shuffle must
        // replace.
        assertEquals(5, queue().size());

        // Shuffle of all ten songs: the first ten draws play each song once.
        main.get().findViewById(R.id.shuffle).performClick();
        host.idle();
        ActivityController<Player_view> player = open(main);
        Set<Integer> drawn = new HashSet<>();
        // The first draw is the song already current; each later draw presses next, nine presses
        // in all.
        for (int i = 0; i < 10; i++) {
            if (i > 0) player.get().findViewById(R.id.btnxt).performClick();
            drawn.add(host.player().getCurrentPosition());
        }
        assertEquals(10, queue().size());
        // Ten distinct positions out of a ten-song queue means no song repeated before every song
        // had played once.
        assertEquals(10, drawn.size());
    }

    @Test
    public void folderPageOpensAFolderWhoseSongsPlayAddAndShuffle() {
        ActivityController<MainActivity> main = main();
        RecyclerView grid = page(main.get().findViewById(R.id.viewpager), CardViewAdapter_FolderList.class);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Harbour Live", text(row(grid, 0), R.id.textView));
        // The three-song card shows a zero-padded "03 Songs", while the album card in the folder
        // screen writes "2 Songs" without padding.
        assertEquals("03 Songs", text(row(grid, 0), R.id.tvSongCont));
        assertEquals("02 Songs", text(row(grid, 1), R.id.tvSongCont));
        // The second card must show artwork in artFull.
        assertNotNull(((ImageView) row(grid, 1).findViewById(R.id.artFull)).getDrawable());

        ActivityController<SongListActivity> folder = openFolder(main, "Marta Vale");
        SongListActivity list = folder.get();
        assertEquals("Marta Vale", text(list.getWindow().getDecorView(), R.id.folder));
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rvAlbumList)).getAdapter().getItemCount());
        assertEquals("2 Songs", text(row(list.findViewById(R.id.songs_list), 0), R.id.tvSongCont));
        List<String> shown = names(row(list.findViewById(R.id.songs_list), 0).findViewById(R.id.recyclerview), 0);
        assertEquals(new HashSet<>(Arrays.asList("Lanterns", "Tide")), new HashSet<>(shown));

        // Row 1 of the nested list is shown.get(1).
        playsAndOpensPlayer(songRow(list, 1), folder, shown.get(1));
        assertEquals(shown, queue());
        list.findViewById(R.id.btActivitySongListAddToPlaylist).performClick();
        host.idle();
        List<String> twice = new ArrayList<>(shown);
        twice.addAll(shown);
        // Add-to-playlist appends the folder's songs to the current queue, so the two names appear
        // twice in order.
        assertEquals(twice, queue());
        list.findViewById(R.id.btActivitySongListShuffle).performClick();
        host.idle();
        assertTrue(host.player().isShuffle());
        // The folder's shuffle button replaces the doubled queue with the folder's two songs in
        // shown order and turns the shuffle flag on.
        assertEquals(shown, queue());
    }

    @Test
    public void artistsPageGroupsByFirstLetterAndOpensTheArtistsAlbums() {
        ActivityController<MainActivity> main = main();
        main.get().findViewById(R.id.artistas).performClick();
        settle(1000);
        RecyclerView artists = page(main.get().findViewById(R.id.viewpager), CardViewAdapter_ArtistList.class);
        // Artists are grouped under their first letter; here each of the two artists has its own
        // letter row.
        assertEquals("M", text(row(artists, 0), R.id.Tittle));
        assertEquals("T", text(row(artists, 1), R.id.Tittle));
        assertEquals("The Quiet Harbour", text(row(artists, 1), R.id.artistname));
        // Clicking the first album of the first artist opens that artist's albums in
        // SongListActivity.
        row(row(artists, 0).findViewById(R.id.recyclerview), 0).performClick();

        SongListActivity list = this.<SongListActivity>open(main).get();
        assertEquals("Marta Vale", text(list.getWindow().getDecorView(), R.id.folder));
        RecyclerView albums = list.findViewById(R.id.rvAlbumList);
        RecyclerView songs = list.findViewById(R.id.songs_list);
        assertEquals(3, albums.getAdapter().getItemCount()); // "All" and her two albums
        // The "All" entry is selected first, so the first album card belongs to the three-song
        // folder where that artist also appears.
        assertEquals("Harbour Live", text(row(songs, 0), R.id.Tittle));
        assertEquals("Duet", text(songRow(list, 0), R.id.tvSongName));
        // Choosing album row 2 leaves a single album card, the folder named after the artist.
        row(albums, 2).performClick();
        settle(300);
        assertEquals("Marta Vale", text(row(songs, 0), R.id.Tittle));
        assertEquals(1, songs.getAdapter().getItemCount());
    }

    @Test
    public void longPressedFolderIsIgnoredThenUnhiddenInHiddenFolders() throws Exception {
        ActivityController<MainActivity> main = main();
        // A subfolder's megabyte counts in the folder's size.
        new File(music, "Marta Vale/Scans").mkdirs();
        // A 1,000,000-byte file in a subfolder, so the folder's size must count nested files.
        Files.write(new File(music, "Marta Vale/Scans/cover.jpg").toPath(), new byte[1000000]);
        View card = folderCard(main.get(), "Marta Vale");
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Idling past the long-press timeout lets the long-press callback fire while the finger is
        // still down.
        settle(ViewConfiguration.getLongPressTimeout() + 100);
        card.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        host.idle();
        // A long press must not open the folder: no activity has been started.
        assertNull(shadowOf(host.app).peekNextStartedActivity());
        AlertDialog details = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String path = new File(music, "Marta Vale").getPath();
        assertTrue(texts(details.getWindow().getDecorView()).containsAll(Arrays.asList(path, " 1.57mb")));

        // The negative button of the details dialog leads to the ignore dialog; its positive
        // button confirms and hides the folder.
        details.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.idle();
        AlertDialog ignore = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ignore.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        assertFalse(details.isShowing() || ignore.isShowing());
        RecyclerView grid = page(main.get().findViewById(R.id.viewpager), CardViewAdapter_FolderList.class);
        // With the folder ignored, only one card is left in the grid.
        assertEquals(1, grid.getAdapter().getItemCount());

        main.get().findViewById(R.id.bt_config).performClick();
        // The options screen is typed as a plain Activity because only its views are used.
        ActivityController<Activity> options = open(main);
        options.get().findViewById(R.id.cvHidenFoldersClick).performClick();
        ActivityController<FilesActivity> files = open(options);
        RecyclerView hidden = files.get().findViewById(R.id.rvFiles);
        // The hidden-folder list shows the full path that was ignored.
        assertEquals(path, text(row(hidden, 0), R.id.tvHiddenFolder));
        row(hidden, 0).findViewById(R.id.btUnhideFolder).performClick();
        host.idle();
        assertEquals(0, hidden.getAdapter().getItemCount());
        back(files, options);
        back(options, main);
        // The longer settle gives the main screen time to reload the library after coming back to
        // the front.
        settle(2500);
        grid = page(main.get().findViewById(R.id.viewpager), CardViewAdapter_FolderList.class);
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    /**
     * Depth-first, so texts come out in view-tree order; Button labels count too, as Button
     * extends TextView.
     */
    private static List<String> texts(View v) {
        List<String> found = new ArrayList<>();
        if (v instanceof TextView) found.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return found;
    }

    @Test
    public void hidingTheParentFolderHidesEverySongUntilItIsUnhidden() {
        ActivityController<MainActivity> main = main();
        ViewPager pager = main.get().findViewById(R.id.viewpager);
        ((View) folderCard(main.get(), "Marta Vale").getParent()).findViewById(R.id.btOptionsFolder).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.idle();
        AlertDialog ignore = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's row: the "up" button, then the chosen folder's parent path and name.
        ViewGroup chosen = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) ignore.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(1)).getChildAt(1);
        // Going up one level makes the Music directory itself the folder that gets ignored.
        chosen.getChildAt(0).performClick();
        assertTrue(texts(chosen).contains("Music"));
        ignore.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(300);
        // With every song hidden, the pager drops to two pages.
        assertEquals(2, pager.getAdapter().getCount()); // the no-songs page and podcasts

        main.pause().stop();
        // FilesActivity is built directly instead of through open, because main was already paused
        // and stopped by hand.
        ActivityController<FilesActivity> files = Robolectric.buildActivity(FilesActivity.class).setup();
        RecyclerView hidden = files.get().findViewById(R.id.rvFiles);
        assertEquals(music.getPath(), text(row(hidden, 0), R.id.tvHiddenFolder));
        row(hidden, 0).findViewById(R.id.btUnhideFolder).performClick();
        back(files, main);
        settle(2500);
        // Unhiding restores the four pages once main has settled after resuming.
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabButtonsTabsSwipesAndBackMoveBetweenPages() {
        ActivityController<MainActivity> main = main();
        MainActivity screen = main.get();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        ViewGroup tabs = screen.findViewById(R.id.slidingTabLayout);
        int[] buttons = {R.id.FOLDER, R.id.artistas, R.id.btPodCast};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            settle(1000);
            // Tab buttons map to pages 1, 2 and 3 in that order, and the drawn strip must follow
            // each one.
            assertEquals(i + 1, pager.getCurrentItem());
            assertEquals(i + 1, indicator(screen, tabs));
        }
        screen.onBackPressed();
        settle(1000);
        // Back from page 3 lands on page 1, not on page 2.
        assertEquals(1, pager.getCurrentItem());
        tabs.getChildAt(0).performClick();
        settle(1000);
        assertEquals(0, indicator(screen, tabs));

        int w = pager.getWidth();
        long t = SystemClock.uptimeMillis();
        // A right-to-left drag: it starts 20 px from the right edge and takes ten steps of w/12,
        // so it covers 10w/12 and ends near the left edge.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 20, 300, 0));
        for (int i = 1; i <= 10; i++) {
            settle(10);
            pager.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, w - 20 - i * w / 12, 300, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 300, 0));
        settle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, indicator(screen, tabs));
        // Back on page 1 neither changes the page nor finishes the activity.
        screen.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(screen.isFinishing());
    }

    /** Draws the screen (which ends the pager's scroll) and then the tabs; returns the tab with the strip. */
    private static int indicator(Activity screen, ViewGroup tabs) {
        // Drawing the whole window first finishes the pager's scroll, so the tab strip is drawn at
        // its final place.
        draw(screen.getWindow().getDecorView());
        Bitmap b = draw(tabs);
        int strip = screen.getResources().getColor(R.color.lightGray);
        int found = -1;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            // The bottom pixel row under each tab's centre is compared with the strip colour.
            if (b.getPixel((tab.getLeft() + tab.getRight()) / 2, b.getHeight() - 1) == strip) {
                // At most one tab may carry the strip; -1 is returned when none does.
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }

    private static Bitmap draw(View v) {
        // createBitmap rejects a zero width or height, so the view must already be laid out.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void nowPlayingStripShowsThePlayingSongAndOpensThePlayer() {
        ActivityController<MainActivity> main = main();
        View strip = main.get().findViewById(R.id.player_link_layout);
        // The strip stays hidden until something has played.
        assertEquals(View.GONE, strip.getVisibility());
        ActivityController<SongListActivity> folder = openFolder(main, "Harbour Live");
        String song = text(songRow(folder.get(), 0), R.id.tvSongName);
        playsAndOpensPlayer(songRow(folder.get(), 0), folder, song);
        for (ActivityController<?> screen : Arrays.asList(folder, main)) {
            View root = screen.get().getWindow().getDecorView();
            // After playback starts, both the folder screen and the main screen show the strip
            // with the playing song.
            assertTrue(root.findViewById(R.id.player_link_layout).isShown());
            assertEquals(song, text(root, R.id.tvPlayingName));
            root.findViewById(R.id.link).performClick();
            assertEquals(Player_view.class.getName(), shadowOf(host.app).peekNextStartedActivity().getComponent().getClassName());
            // Clearing keeps the next iteration's peek from seeing this launch.
            shadowOf(host.app).clearNextStartedActivities();
            // The folder is closed on the first pass, so the second pass checks main once it has
            // resumed.
            if (screen == folder) back(folder, main);
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void bigScreenMiniPlayerShowsQueueProgressAndControls() {
        ActivityController<MainActivity> main = main();
        View root = main.get().getWindow().getDecorView();
        // The large layout has no link strip; it shows the mini player instead.
        assertNull(root.findViewById(R.id.player_link_layout));
        ViewPager pager = root.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        settle(1000);
        List<String> shown = names(root.findViewById(R.id.songs_list), 2);
        playsAndOpensPlayer(row(root.findViewById(R.id.songs_list), 3), main, shown.get(1));
        // After 3 s of playback the elapsed label reads "0:03" and the seek bar is at least 3000,
        // counted in milliseconds.
        settle(3000);
        assertEquals(shown.get(1), text(root, R.id.tvPlayingName));
        assertEquals(host.player().getCurrentSong().getDurationMask(), text(root, R.id.totalduration));
        assertEquals("0:03", text(root, R.id.currentduration));
        assertTrue(((SeekBar) root.findViewById(R.id.seekBar)).getProgress() >= 3000);
        RecyclerView queue = root.findViewById(R.id.playlistview);
        // The queue panel lists the five recent songs; row 4 is shown.get(4).
        assertEquals(5, queue.getAdapter().getItemCount());
        assertEquals(shown.get(4), text(row(queue, 4), R.id.rvtxtViewTitle));

        root.findViewById(R.id.btnxt).performClick();
        host.idle();
        // Next goes from shown.get(1) to shown.get(2), and previous comes back.
        assertEquals(shown.get(2), text(root, R.id.tvPlayingName));
        root.findViewById(R.id.btprv).performClick();
        host.idle();
        assertEquals(shown.get(1), text(root, R.id.tvPlayingName));
        root.findViewById(R.id.btplay).performClick();
        host.idle();
        // With a song playing, the play button pauses it.
        assertFalse(host.player().isPlaying());
        settle(100);
        // Tapping a queue row plays that song.
        row(queue, 4).performClick();
        host.idle();
        assertEquals(shown.get(4), text(root, R.id.tvPlayingName));
        root.findViewById(R.id.link).performClick();
        assertEquals(Player_view.class.getName(), shadowOf(host.app).peekNextStartedActivity().getComponent().getClassName());
        shadowOf(host.app).clearNextStartedActivities();

        // A folder's mini player keeps following the service even when the screen behind it is gone.
        pager.setCurrentItem(1);
        settle(1000);
        ActivityController<SongListActivity> folder = openFolder(main, "Marta Vale");
        View list = folder.get().getWindow().getDecorView();
        assertEquals(shown.get(4), text(list, R.id.tvPlayingName));
        // Main is destroyed while the folder screen stays open, so the folder's mini player must
        // still follow the service by itself.
        main.destroy();
        list.findViewById(R.id.btnxt).performClick();
        host.idle();
        // Next from shown.get(4), the last of five, wraps around to shown.get(0).
        assertEquals(shown.get(0), host.player().getCurrentSong().getName());
        assertEquals(shown.get(0), text(list, R.id.tvPlayingName));

        // Closed after those song changes, neither screen's time poll is left on the main thread.
        folder.pause().stop().destroy();
        settle(1000);
        // Counts only callbacks declared inside the two screen classes, so framework posts do not
        // count.
        assertEquals(0, posts(MainActivity.class) + posts(SongListActivity.class));
    }

    /** Runnables of the screen class waiting on the main thread. */
    private static int posts(Class<?> screen) {
        int n = 0;
        // Walks the main queue's private linked message list by reflection, through the mMessages
        // and next fields.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(screen.getName() + "$")) n++;
        return n;
    }

    @Test
    public void folderPageFollowsMediaChangesAfterTurningAndLetsGoOfThemWhenClosed() throws Exception {
        ActivityController<MainActivity> main = main();
        // Adds the land qualifier and delivers the change to the live activity without recreating
        // it.
        RuntimeEnvironment.setQualifiers("+land");
        main.get().onConfigurationChanged(main.get().getResources().getConfiguration());
        host.song("Music/Tape/Tape - Take 1.wav", 20);
        host.music(new File(music, "Tape"));
        Uri store = android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        // The change notice on the internal audio URI must be picked up by the folder page's
        // observer.
        host.app.getContentResolver().notifyChange(store, null);
        settle(1000);
        // The new folder appears as a third card.
        assertEquals(3, page(main.get().findViewById(R.id.viewpager), CardViewAdapter_FolderList.class).getAdapter().getItemCount());
        main.pause().stop().destroy();
        // Once destroyed, the screen has no observer left on that URI.
        assertTrue(shadowOf(main.get().getContentResolver()).getContentObservers(store).isEmpty());
    }

    @Test
    public void folderCardKeepsItsAlbumArtReferenceAfterTheFolderIsOpenedAgain() {
        ActivityController<MainActivity> main = main();
        // Opening the folder twice checks that the reference is still there after a second visit.
        back(openFolder(main, "Marta Vale"), main);
        back(openFolder(main, "Marta Vale"), main);
        Cursor c = host.app.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"album_id"}, "album = ?", new String[]{"Marta Vale"}, null);
        assertTrue(c.moveToFirst());
        String path = new File(music, "Marta Vale").getPath();
        // The helper's stored album reference must equal the media store's album_id for that album
        // name.
        assertEquals(c.getInt(0), new FolderImageHelper(host.app, path).getAlbumReference());
        c.close();
    }

    @Test
    public void folderWhoseSongsAreGoneClosesAgain() {
        ActivityController<MainActivity> main = main();
        // All of the folder's files are deleted after the library has loaded, so its card is still
        // shown.
        for (File f : new File(music, "Marta Vale").listFiles()) assertTrue(f.delete());
        ActivityController<SongListActivity> folder = openFolder(main, "Marta Vale");
        // The folder screen finds no songs and finishes right away.
        assertTrue(folder.get().isFinishing());
    }

    /** Opens the folder and waits for its artist section to show, or for the lookup and its retry to end. */
    private ActivityController<SongListActivity> artistInfo(ActivityController<MainActivity> main, String folderName, boolean shown) {
        ActivityController<SongListActivity> folder = openFolder(main, folderName);
        View details = folder.get().findViewById(R.id.rvArtistDetails);
        // The shorter wait for the hidden case gives the lookup and its retry time to end without
        // making the test wait 10 s.
        assertEquals(shown, host.waitFor(details::isShown, shown ? 10000 : 1500));
        return folder;
    }

    private static String seeMore(SongListActivity list) {
        list.findViewById(R.id.tvArtistLoadMore).performClick();
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // Dismissed so the dialog does not stay open behind later checks.
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }

    private String cached(String folderName) throws Exception {
        // Artist info is cached per folder as data.txt under the app's files directory; null means
        // nothing was cached.
        File data = new File(host.app.getFilesDir(), folderName + "/data.txt");
        return data.exists() ? new String(Files.readAllBytes(data.toPath())) : null;
    }

    @Test
    public void artistInfoOfAFolderNamedLikeACataloguedArtistIsShownThenCached() throws Exception {
        host.standIn();
        host.song("Music/Rio & Sol/Rio & Sol - Wave.wav", 30);
        ActivityController<MainActivity> main = main();
        ActivityController<SongListActivity> folder = artistInfo(main, "Rio & Sol", true);
        ImageView image = folder.get().findViewById(R.id.ivArtistImg);
        assertTrue(host.waitFor(() -> {
            // Each poll idles the main looper for 20 ms, so posted image updates can run while
            // waiting.
            settle(20);
            return image.getDrawable() != null;
        }, 10000));
        String description = "Rio & Sol are a duo who sing about the sea and the sun.";
        assertEquals(description, seeMore(folder.get()));
        // The cache keeps the artwork address as well as the text.
        assertTrue(cached("Rio & Sol").contains("rio-sol.png"));
        back(folder, main);

        host.stop(); // the next visit needs no request
        // With the host stopped, the second visit can only show the description from the cache.
        folder = artistInfo(main, "Rio & Sol", true);
        assertEquals(description, seeMore(folder.get()));
    }

    @Test
    public void artistInfoRetriesWithoutDigitsAndIsHiddenWhenNothingMatches() throws Exception {
        host.standIn();
        host.song("Music/Marta Vale 2/Marta Vale - Snow.wav", 30);
        ActivityController<MainActivity> main = main();
        // A folder name that matches no catalogued artist keeps the section hidden and writes no
        // cache file.
        back(artistInfo(main, "Harbour Live", false), main);
        assertNull(cached("Harbour Live"));

        // The first lookup for a name with digits finds nothing; the retry without the digits
        // finds the artist.
        ActivityController<SongListActivity> folder = artistInfo(main, "Marta Vale 2", true);
        assertTrue(cached("Marta Vale 2").contains("marta-vale.png"));
        assertTrue(seeMore(folder.get()).startsWith("Marta Vale is a pianist"));
    }

    @Test
    public void artistPagesWithoutArtworkOrWithOtherMarkupStillGiveTheArtistInfo() throws Exception {
        Path dir = temp.getRoot().toPath();
        Files.createDirectories(dir.resolve("www/artist"));
        // Two tab-separated catalogue rows; each row's second field is the id that names its page
        // under www/artist.
        Files.write(dir.resolve("catalogue.tsv"), "artist\t601\tNadia Lune\tFolk\t-\t-\nartist\t602\tOla Brun\tPop\t-\t-\n".getBytes());
        // A single-file Java program serves the temp directory; the first line it prints is read
        // as its base address.
        site = new ProcessBuilder("java", "stubs/SearchStandIn.java", "0", dir.toString()).redirectErrorStream(true).start();
        String base = new BufferedReader(new InputStreamReader(site.getInputStream())).readLine();
        host.write("SearchService.txt", base);
        // The description comes from the JSON in the script tag; %s fills it in for each page.
        String head = "<html><head><script name=\"schema:music-group\">{\"description\":\"%s\"}</script></head><body>";
        // No artwork; a logo and a video source, neither with a class.
        Files.write(dir.resolve("www/artist/601"), (String.format(head, "Nadia Lune sings.")
                + "<img src=\"/logo.png\"/><video><source src=\"/a.mp4\"/></video></body></html>").getBytes());
        // No text before the picture's source, and a srcset without a 380w entry.
        String art = base + "/art/marta-vale.png";
        // The artwork source sits directly inside picture, with a srcset of two entries for the
        // same URL.
        Files.write(dir.resolve("www/artist/602"), (String.format(head, "Ola Brun drums.") + "<picture><source class=\"we-artwork__source\" srcset=\""
                + art + " 1x," + art + " 2x\"></source></picture></body></html>").getBytes());
        host.song("Music/Nadia Lune/Nadia Lune - Moon.wav", 20);
        host.song("Music/Ola Brun/Ola Brun - Drum.wav", 20);
        ActivityController<MainActivity> main = main();

        ActivityController<SongListActivity> folder = artistInfo(main, "Nadia Lune", true);
        assertEquals("Nadia Lune sings.", seeMore(folder.get()));
        back(folder, main);
        folder = artistInfo(main, "Ola Brun", true);
        assertEquals("Ola Brun drums.", seeMore(folder.get()));
        // The cached ImgURL must be the URL taken from the srcset.
        assertEquals(art, new JSONObject(cached("Ola Brun")).getString("ImgURL"));
    }

    /** The media store, noting each cursor it hands out. */
    public static class NotedMediaStore extends AppHost.MediaStore {
        /**
         * Static, so the test can read cursors from the provider instance Robolectric creates;
         * null results are not recorded.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            Cursor c = super.query(uri, projection, selection, args, sortOrder);
            if (c != null) cursors.add(c);
            return c;
        }
    }

    @Test
    public void loadingTheLibraryAFolderAndAnArtistClosesEveryMediaStoreCursor() {
        // Cleared first, so only the cursors from this test are counted.
        NotedMediaStore.cursors.clear();
        // Registered under the media authority, so the app's media queries go through this noting
        // provider.
        Robolectric.setupContentProvider(NotedMediaStore.class, "media");
        ActivityController<MainActivity> main = main();
        back(openFolder(main, "Marta Vale"), main);
        main.get().findViewById(R.id.artistas).performClick();
        settle(1000);
        RecyclerView artists = page(main.get().findViewById(R.id.viewpager), CardViewAdapter_ArtistList.class);
        row(row(artists, 0).findViewById(R.id.recyclerview), 0).performClick();
        open(main);
        // The folders and the recent songs, the folder's songs and the artist's songs.
        assertTrue(NotedMediaStore.cursors.size() >= 4);
        for (Cursor c : NotedMediaStore.cursors)
            assertTrue(c.isClosed());
    }
}
