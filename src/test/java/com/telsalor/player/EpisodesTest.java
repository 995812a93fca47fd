/*
 * Drives the podcast screens end to end under Robolectric. Each test calls start() for a fresh
 * AppHost and a local server, opens activities with feed, id and art URLs on that server, and
 * waits for their lists to load. It taps rows to open the episode dialog and answers the
 * replace-or-queue question. It then checks the player by reflection into MediaPlayerService and
 * ShadowMediaPlayer, the saved positions in the app's files, and downloads under external storage.
 * Main-looper time moves only through idleFor and idle. Downloads complete only when
 * finishDownload does the system's part.
 */
package com.telsalor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telsalor.player.Activitys.AllPodcastEpisodesActivity;
import com.telsalor.player.Activitys.MainActivity;
import com.telsalor.player.Activitys.OpenRSSActivity;
import com.telsalor.player.Activitys.Player_view_podcast;
import com.telsalor.player.Activitys.podcast_history;
import com.telsalor.player.Activitys.searchPodcastEpisodeActivity;
import com.telsalor.player.Helpers.PodcastEpisodeHelper;
import com.telsalor.player.Objects.CustomProgressDialog;
import com.telsalor.player.Objects.PodcastEpisodeObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

/** Podcast episodes: play, resume, download and delete, all episodes and search, history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EpisodesTest.LegacyRequest.class)
public class EpisodesTest {
    /** Episode ids: publish times of Episode 1 (both feeds) and Episode 2 of Tech & Tea. */
    private static final String TT1 = "1736323200000", TT2 = "1736928000000";
    /**
     * Set by start(). tearDown calls stop() on it, so each test has to call start() first.
     */
    private AppHost host;
    /**
     * The root URL the server printed on its first output line. Feed, art and audio URLs are all
     * built on it.
     */
    private String base;

    /**
     * Target 28 with legacy storage: the real Request creates any public directory under external
     * storage; Robolectric's refuses a non-standard one at SDK ≥ 29 and puts public ones elsewhere.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String type, String subPath) {
            // The type names a directory straight under external storage, created if absent, so
            // downloads land where episodeFolder looks.
            File dir = new File(Environment.getExternalStorageDirectory(), type);
            dir.mkdirs();
            // Records dir/subPath as the destination, which finishDownload reads back.
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void start() throws IOException {
        host = new AppHost();
        base = host.standIn();
    }

    /**
     * Passes the extras the podcast pages read: the feed URL, the podcast id and an art URL on the
     * server. setup() runs the activity through to resumed.
     */
    private <A extends Activity> A open(Class<A> type, String feed, String id) {
        Intent i = new Intent(host.app, type).putExtra("rss", feed(feed)).putExtra("podCastID", id)
                .putExtra("imageResourse", base + "/art/" + feed + ".png");
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private String feed(String name) {
        return base + "/feeds/" + name + ".xml";
    }

    /**
     * Feeds load off the main thread, so this idles for up to ten seconds of wall time until the
     * adapter exists and has exactly the given number of rows.
     */
    private RecyclerView loaded(Activity a, int id, int rows) {
        RecyclerView list = a.findViewById(id);
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows, 10000));
        return list;
    }

    private static View laidOut(View v) {
        // RecyclerView binds no rows without a size, so a 720x1280 layout is forced.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
        return v;
    }

    private static View row(RecyclerView list, int pos) {
        laidOut(list);
        // scrollToPosition takes effect only on the next layout, and
        // findViewHolderForAdapterPosition returns null for a row not laid out, hence the second
        // laidOut.
        list.scrollToPosition(pos);
        laidOut(list);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps the row's play button and returns the episode dialog it opens. */
    private View tap(RecyclerView list, int pos) {
        row(list, pos).findViewById(R.id.btplay).performClick();
        host.idle();
        // The episode dialog is the latest dialog. Laying out its decor view lets findViewById
        // reach its views.
        return laidOut(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Play in the episode dialog; with a podcast playing, answers replace (positive) or append (negative). */
    private void play(View dialog, int answer) {
        dialog.findViewById(R.id.btAlertPlay).performClick();
        host.idle();
        // An answer of 0 means nothing was playing, so no replace-or-queue question is expected.
        if (answer != 0) {
            assertEquals(host.app.getString(R.string.PodcastAlertDialogMensege), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
            host.idle();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private MediaPlayer player() {
        // MediaPlayerService's private player field. It is null once the service has released
        // playback.
        return ReflectionHelpers.getField(host.player(), "player");
    }

    private String source() {
        // The shadow keeps a DataSource object whose own dataSource field holds the URL or path
        // string.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(shadowOf(player()), "dataSource"), "dataSource");
    }

    /** Wi-Fi locks the app holds. */
    private int locks() {
        // Replacing or cancelling a stream is checked against this count of Wi-Fi locks still
        // held.
        return shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount();
    }

    private static void idleFor(int seconds) {
        // Moves the main looper's clock and runs whatever falls due in that span. Background
        // threads are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private File progressFile(String podcast, String episode) {
        // Positions are saved under the app's internal files, in the same podcast/episode layout
        // that episodeFolder uses on external storage.
        return new File(host.app.getFilesDir(), "Infinity Player - Podcast/Following/" + podcast + "/" + episode + "/Time.txt");
    }

    private int saved(String episode) throws IOException {
        // 4103 is the podcast id these tests pass with the tech-tea feed.
        return Integer.parseInt(new String(Files.readAllBytes(progressFile("4103", episode).toPath())));
    }

    private static File episodeFolder(String podcast, String episode) {
        return new File(Environment.getExternalStorageDirectory(), "Infinity Player - Podcast/Following/" + podcast + "/" + episode);
    }

    /** What the system does for the last request: fetches it to its destination, marks it done and says so. */
    private File finishDownload() throws IOException {
        ShadowDownloadManager manager = shadowOf((DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The last request is taken as the count minus one, so with none enqueued this is -1 and
        // the assertion below fails.
        long id = manager.getRequestCount() - 1;
        assertTrue("nothing was enqueued", id >= 0);
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
        File file = new File(request.getDestination().getPath());
        // Fetches from the local server, as the system downloader would. Files.copy refuses an
        // existing file, so each destination is fetched once.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The app's completion receiver gets the id from this broadcast, and the manager now
        // reports the request as successful.
        host.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        host.idle();
        return file;
    }

    @Test
    public void playsFromTheChannelPageAndAsksToReplaceOrQueueWhileOneIsPlaying() throws Exception {
        start();
        // Both streams last 60 s. Only tt02 has a preparation delay, of 1000 ms, which later keeps
        // its progress dialog showing.
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(60000, ReflectionHelpers.getField(s, "dataSource").toString().contains("tt02") ? 1000 : 0));
        OpenRSSActivity page = open(OpenRSSActivity.class, "tech-tea", "4103");
        RecyclerView list = loaded(page, R.id.episodesList, 2);
        View dialog = tap(list, 1);
        assertEquals("Episode 1", text(dialog, R.id.tvEpisodeName));
        assertEquals("Tech & Tea", text(dialog, R.id.tvPodcastName));
        assertEquals("Part 1 of Tech & Tea.", text(dialog, R.id.tvPodcastDescription));
        // Clicked directly rather than through play(), so the progress dialog can be seen before
        // idle lets preparation finish and dismiss it.
        dialog.findViewById(R.id.btAlertPlay).performClick();
        CustomProgressDialog progress = (CustomProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        host.idle();
        assertFalse(progress.isShowing());

        // follow() also clears the started activities, which the check at the end of this test
        // relies on.
        Player_view_podcast screen = host.<Player_view_podcast>follow(page).get();
        View root = screen.getWindow().getDecorView();
        assertEquals("Episode 1", text(root, R.id.tvEpisodeName));
        assertEquals("Tech & Tea", text(root, R.id.tvPodcastName));
        assertEquals("Part 1 of Tech & Tea.", text(root, R.id.tvPodcastDescription));
        // Art arrives from another thread, so this waits rather than idling once.
        assertTrue(host.waitFor(() -> ((ImageView) screen.findViewById(R.id.episodeArt)).getDrawable() != null, 5000));
        assertTrue(host.waitFor(() -> new File(progressFile("4103", TT1).getParentFile(), "art.jpg").exists(), 5000));
        assertEquals(base + "/audio/tt01.mp3", source());
        // The first tap pauses the episode that started on its own, and the second resumes it.
        screen.findViewById(R.id.btplay).performClick();
        host.idle();
        assertFalse(player().isPlaying());
        screen.findViewById(R.id.btplay).performClick();
        host.idle();
        assertTrue(player().isPlaying());
        idleFor(12);
        SeekBar seekBar = screen.findViewById(R.id.seekBar);
        assertEquals(60000, seekBar.getMax());
        int at = player().getCurrentPosition();
        // Twelve seconds of looper time move playback to about 12000 ms.
        assertEquals(12000, at, 500);
        assertEquals(at, seekBar.getProgress(), 100);
        assertEquals("1:00", text(root, R.id.totalduration));
        assertEquals("0:12", text(root, R.id.currentduration));
        screen.findViewById(R.id.btnxt).performClick();
        host.idle();
        // Next skips ahead 30 s, and previous then goes back 10 s, giving at+30000 and then
        // at+20000.
        assertEquals(at + 30000, player().getCurrentPosition());
        screen.findViewById(R.id.btprv).performClick();
        host.idle();
        assertEquals(at + 20000, player().getCurrentPosition());
        // setProgress alone does not seek, so the app's listener is told the drag ended. From 7000
        // ms, previous would reach -3000, and the position comes out as 0.
        seekBar.setProgress(7000);
        ((SeekBar.OnSeekBarChangeListener) ReflectionHelpers.getField(seekBar, "mOnSeekBarChangeListener")).onStopTrackingTouch(seekBar);
        host.idle();
        screen.findViewById(R.id.btprv).performClick();
        host.idle();
        assertEquals(0, player().getCurrentPosition());

        // Another episode while one plays: append it to the queue, or replace (Back cancels the load).
        play(tap(list, 0), DialogInterface.BUTTON_NEGATIVE);
        // The negative answer queued Episode 2 behind Episode 1 instead of replacing it.
        assertEquals(2, host.player().getPlaylist().size());
        assertEquals(host.app.getString(R.string.Done), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.playlistview)).getAdapter().getItemCount());
        play(tap(list, 0), DialogInterface.BUTTON_POSITIVE);
        // Replacing with tt02 keeps the progress dialog up through that stream's 1000 ms
        // preparation.
        progress = (CustomProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ((MediaPlayer.OnBufferingUpdateListener) ReflectionHelpers.getField(player(), "mOnBufferingUpdateListener"))
                .onBufferingUpdate(player(), -1073741825);
        assertEquals("50", ((TextView) ReflectionHelpers.getField(progress, "tvMessage")).getText().toString());
        // Back on the progress dialog cancels the load. Two seconds later the service holds no
        // player.
        progress.onBackPressed();
        idleFor(2);
        assertNull(player());
        // Neither the replaced episode nor the cancelled one keeps Wi-Fi up.
        assertEquals(0, locks());
        // Neither the queued episode nor the cancelled one opened another player screen.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void savedPositionMarksTheEpisodeAndPlayingItAgainStartsThere() throws Exception {
        start();
        OpenRSSActivity page = open(OpenRSSActivity.class, "tech-tea", "4103");
        RecyclerView list = loaded(page, R.id.episodesList, 2);
        // Row 1 is Episode 1, because the list runs newest first and Episode 2 is row 0.
        play(tap(list, 1), 0);
        idleFor(12);
        assertEquals(10000, saved(TT1), 200);

        // A second page reads the saved positions, so only Episode 1 shows the keep-playing label.
        RecyclerView again = loaded(open(OpenRSSActivity.class, "tech-tea", "4103"), R.id.episodesList, 2);
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.tvKeepPlaying).getVisibility());
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.tvKeepPlaying).getVisibility());
        // Taps on the first page's list: Episode 2 replaces the player, then Episode 1 replaces it
        // and resumes at its saved position.
        play(tap(list, 0), DialogInterface.BUTTON_POSITIVE);
        play(tap(list, 1), DialogInterface.BUTTON_POSITIVE);
        assertEquals(base + "/audio/tt01.mp3", source());
        assertEquals(saved(TT1), player().getCurrentPosition(), 200);
    }

    @Test
    public void theLastFiveSecondsAreNotSavedAndAnEpisodePlayedToItsEndStartsFromZero() throws Exception {
        start();
        OpenRSSActivity page = open(OpenRSSActivity.class, "tech-tea", "4103");
        RecyclerView list = loaded(page, R.id.episodesList, 2);
        play(tap(list, 1), 0);
        // Queues Episode 2 to play after Episode 1 ends.
        play(tap(list, 0), DialogInterface.BUTTON_NEGATIVE);
        // The streams last 60 s. At 58 s the last save is 50000, since a position inside the final
        // 5 s (55000 and on) is not written.
        idleFor(58);
        assertEquals(50000, saved(TT1), 200);
        // Three more seconds pass the 60 s end.
        idleFor(3);
        // Finished: the queue moved on and the episode's position is gone.
        assertEquals(base + "/audio/tt02.mp3", source());
        assertFalse(progressFile("4103", TT1).exists());
        // With no saved position left, Episode 1 starts again from zero.
        play(tap(list, 1), DialogInterface.BUTTON_POSITIVE);
        assertEquals(base + "/audio/tt01.mp3", source());
        assertEquals(0, player().getCurrentPosition(), 200);
    }

    @Test
    public void aStreamThatFailsKeepsTheSavedPosition() throws Exception {
        start();
        ShadowMediaPlayer.setMediaInfoProvider(s -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
            // Every stream fails with an I/O error 12 s in.
            info.scheduleErrorAtOffset(12000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return info;
        });
        OpenRSSActivity page = open(OpenRSSActivity.class, "tech-tea", "4103");
        RecyclerView list = loaded(page, R.id.episodesList, 2);
        // The episode's art loads only after the error, as on a slow network.
        CountDownLatch art = new CountDownLatch(1);
        // Holds AsyncTask's serial executor until the latch opens, so tasks executed on it wait
        // behind this one.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { art.await(); } catch (InterruptedException e) { } });
        try {
            play(tap(list, 1), 0);
            idleFor(15);
            assertEquals(host.app.getString(R.string.PodCastErroLoadMessege), ShadowToast.getTextOfLatestToast());
            assertEquals(10000, saved(TT1), 200);
        } finally {
            // Released in finally, so a failed assertion does not leave the executor blocked for
            // later tests.
            art.countDown();
        }
        // After the release, the art still arrives and is stored beside the saved position.
        assertTrue(host.waitFor(() -> new File(progressFile("4103", TT1).getParentFile(), "art.jpg").exists(), 5000));
    }

    @Test
    public void downloadsIntoThePodcastFolderPlaysTheFileAndDeletesIt() throws Exception {
        start();
        // The downloaded file plays as long as the stream did.
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        OpenRSSActivity page = open(OpenRSSActivity.class, "tech-tea", "4103");
        RecyclerView list = loaded(page, R.id.episodesList, 2);
        // Episode 2 plays and its player screen is followed, then Episode 1 replaces it.
        play(tap(list, 0), 0);
        host.follow(page);
        play(tap(list, 1), DialogInterface.BUTTON_POSITIVE);

        // Row 0 is Episode 2. The download button writes its Title.txt at once and enqueues the
        // audio.
        tap(list, 0).findViewById(R.id.btAlertDownload).performClick();
        assertEquals(host.app.getString(R.string.PodCastDownloading), ShadowToast.getTextOfLatestToast());
        assertEquals("Episode 2", new String(Files.readAllBytes(new File(episodeFolder("4103", TT2), "Title.txt").toPath())));
        File file = finishDownload();
        // LegacyRequest put the file in the podcast's external episode folder.
        assertEquals(new File(episodeFolder("4103", TT2), "episode.mp3"), file);
        // The downloaded section appears only after the completion broadcast.
        assertTrue(page.findViewById(R.id.llDownloadedEpisodes).isShown());
        RecyclerView downloaded = loaded(page, R.id.downloadedEpisodesList, 1);
        View dialog = tap(downloaded, 0);
        // A downloaded episode's dialog offers exclude in place of download.
        assertEquals(View.GONE, dialog.findViewById(R.id.rlAlertDownload).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rlAlertExclude).getVisibility());
        // Playing the downloaded copy uses the local file path as the source, not the stream URL.
        play(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(file.getPath(), source());
        host.<Player_view_podcast>follow(page);

        play(tap(list, 1), DialogInterface.BUTTON_POSITIVE);
        // Clears earlier starts, so the next started activity is the channel page opened below.
        shadowOf(host.app).clearNextStartedActivities();
        tap(downloaded, 0).findViewById(R.id.btAlertOpenChanel).performClick();
        assertEquals(feed("tech-tea"), shadowOf(page).getNextStartedActivity().getStringExtra("rss"));
        tap(downloaded, 0).findViewById(R.id.btAlertExclude).performClick();
        host.idle();
        // The negative answer to the exclude question is the one that deletes the episode's
        // folder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.idle();
        assertFalse(episodeFolder("4103", TT2).exists());
        // With no downloads left, the downloaded section hides again.
        assertFalse(page.findViewById(R.id.llDownloadedEpisodes).isShown());
    }

    @Test
    public void allEpisodesListsTheWholeFeedDownloadsAndPlays() throws Exception {
        start();
        OpenRSSActivity page = open(OpenRSSActivity.class, "harbour-tech", "4101");
        // The channel page shows 12 rows for a 13-episode feed. Row 11, the last, opens the full
        // list, whose row 12 is the oldest episode.
        RecyclerView first = loaded(page, R.id.episodesList, 12);
        row(first, 11).performClick();
        AllPodcastEpisodesActivity all = host.<AllPodcastEpisodesActivity>follow(page).get();
        RecyclerView list = loaded(all, R.id.episodesList, 13);
        assertEquals("Episode 1", text(row(list, 12), R.id.tvPodcastEpisodeName));

        tap(list, 12).findViewById(R.id.btAlertDownload).performClick();
        assertEquals(host.app.getString(R.string.PodCastDownloading), ShadowToast.getTextOfLatestToast());
        // Episode 1 of harbour-tech has the same id as tech-tea's, so it lands in 4101/TT1.
        assertEquals(new File(episodeFolder("4101", TT1), "episode.mp3"), finishDownload());
        play(tap(list, 0), 0);
        // Row 0 of the full list is the newest, Episode 13.
        assertEquals("Episode 13", text(host.follow(all).get().getWindow().getDecorView(), R.id.tvEpisodeName));
    }

    @Test
    public void episodeSearchFiltersOnEachEnterAndOpensTheEpisodeTapped() throws Exception {
        start();
        AllPodcastEpisodesActivity all = open(AllPodcastEpisodesActivity.class, "harbour-tech", "4101");
        loaded(all, R.id.episodesList, 13);
        all.findViewById(R.id.btSearchPodcast).performClick();
        searchPodcastEpisodeActivity search = host.<searchPodcastEpisodeActivity>follow(all).get();
        // The search page shows a dialog while it loads, and this waits for it to close.
        assertTrue(host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        EditText field = search.findViewById(R.id.ed_search_podcast);
        RecyclerView list = search.findViewById(R.id.episodesList);

        // "1" matches Episodes 1, 10, 11, 12 and 13. Newest first, row 3 is Episode 10.
        field.setText("1");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Episode 10", text(tap(list, 3), R.id.tvEpisodeName));
        // Matching ignores case, and "episode 2" does not match "Episode 12", so one row remains.
        field.setText("episode 2");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, list.getAdapter().getItemCount());
        View dialog = tap(list, 0);
        assertEquals("Episode 2", text(dialog, R.id.tvEpisodeName));
        play(dialog, 0);
        assertEquals("Episode 2", text(host.follow(search).get().getWindow().getDecorView(), R.id.tvEpisodeName));

        field.setText("nothing like it");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // With no match, the list is left without an adapter rather than an empty one.
        assertNull(list.getAdapter());
        assertEquals("Nenhum resultado encontrado.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyShowsPlayedAndDownloadedNewestFirstAndClearsTheNotDownloaded() throws Exception {
        start();
        host.write("HeadSetObserver.txt", "false");
        OpenRSSActivity page = open(OpenRSSActivity.class, "harbour-tech", "4101");
        RecyclerView list = loaded(page, R.id.episodesList, 12);
        // Newest first, rows 0 to 4 are Episodes 13 to 9. The first plays and the rest are queued.
        play(tap(list, 0), 0);
        // Each later row is queued with the negative answer.
        for (int i = 1; i < 5; i++)
            play(tap(list, i), DialogInterface.BUTTON_NEGATIVE);
        // Played dates are wall-clock seconds.
        for (int i = 0; i < 5; i++) {
            // One real second per step keeps each played date distinct. Four 61 s steps finish
            // Episodes 13, 12, 11 and 10, leaving Episode 9 playing.
            Thread.sleep(1000);
            idleFor(i < 4 ? 61 : 0);
        }
        // Row 9 is Episode 4, downloaded after all the plays, which makes it the newest entry.
        tap(list, 9).findViewById(R.id.btAlertDownload).performClick();
        finishDownload();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        laidOut(main.getWindow().getDecorView());
        // Five rows: the four newest entries, then row 4, which opens the full history.
        RecyclerView keep = loaded(main, R.id.rvPodcastKeepPlaying, 5);
        assertEquals("Episode 4", text(row(keep, 0), R.id.tvPodcastEpisodeName));
        assertEquals(View.VISIBLE, row(keep, 0).findViewById(R.id.tvDownloadedFlag).getVisibility());
        assertEquals("Episode 9", text(row(keep, 1), R.id.tvPodcastEpisodeName));
        // One more real second, so replaying Episode 10 gives it the newest date.
        Thread.sleep(1000);
        play(tap(keep, 2), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Episode 10", text(host.follow(main).get().getWindow().getDecorView(), R.id.tvEpisodeName));

        row(keep, 4).performClick();
        podcast_history history = host.<podcast_history>follow(main).get();
        // Six entries, newest first: Episode 10 replayed, then 4, then the five played.
        RecyclerView all = loaded(history, R.id.episodesList, 6);
        String[] order = {"Episode 10", "Episode 4", "Episode 9", "Episode 11", "Episode 12", "Episode 13"};
        for (int i = 0; i < order.length; i++)
            assertEquals(order[i], text(row(all, i), R.id.tvPodcastEpisodeName));
        history.findViewById(R.id.bt_config).performClick();
        // The negative answer clears every entry not downloaded, leaving only Episode 4.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.idle();
        assertEquals(1, all.getAdapter().getItemCount());
        assertEquals("Episode 4", text(row(all, 0), R.id.tvPodcastEpisodeName));
    }

    @Test
    public void playedEpisodesAreThosePlayedOrDownloadedButNotAPendingDownload() throws Exception {
        start();
        for (int i = 1; i <= 3; i++) {
            // Episode i gets Date 1000000 ms times i, so Episode 3 is newest.
            PodcastEpisodeObject e = new PodcastEpisodeObject("Episode " + i, base + "/audio/gh0" + i + ".mp3", "", "Wed, " + (7 * i - 6) + " Jan 2025 08:00:00 +0000",
                    "", "", "Garden Hours", "4102", "", new Date(1000000L * i), feed("garden-hours"));
            PodcastEpisodeHelper helper = new PodcastEpisodeHelper(host.app, "4102", e.getEpisodeID());
            // 2 was streamed; 1 and 3 were asked for as downloads, and only 3's has arrived.
            if (i == 2)
                helper.saveEpisode(e, "", "mp3", e.getUrl());
            else
                helper.saveEpisode(e, "", "mp3", e.getPlayedDate());
            // Writing episode.mp3 into Episode 3's folder is what marks its download as arrived.
            if (i == 3)
                Files.write(new File(episodeFolder("4102", e.getEpisodeID()), "episode.mp3").toPath(), new byte[1152]);
        }
        podcast_history history = Robolectric.buildActivity(podcast_history.class).setup().get();
        // Two rows: Episode 1's download is still pending, so it is left out, and Episode 3 comes
        // first.
        RecyclerView list = loaded(history, R.id.episodesList, 2);
        assertEquals("Episode 3", text(row(list, 0), R.id.tvPodcastEpisodeName));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tvDownloadedFlag).getVisibility());
        assertEquals("Episode 2", text(row(list, 1), R.id.tvPodcastEpisodeName));
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.tvDownloadedFlag).getVisibility());
    }
}
