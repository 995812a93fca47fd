/*
 * Drives the app's podcast screens under Robolectric, checking search, opening a channel from a
 * typed address or an incoming feed link, following and unfollowing, the new-episode flag on the
 * home screen, and the rssExtract parser. Most tests load feeds over HTTP from a base address that
 * host.standIn() returns. Tests that need a feed to change between loads start a child process
 * with publisher() instead, and rewrite the files it serves with publish(). The helpers build
 * activities through Robolectric, then either idle the host or poll it with host.waitFor before
 * reading views by id. tearDown stops the host and any child process after each test.
 */
package com.telsalor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telsalor.player.Activitys.AllPodcastEpisodesActivity;
import com.telsalor.player.Activitys.MainActivity;
import com.telsalor.player.Activitys.OpenRSSActivity;
import com.telsalor.player.Activitys.searchPodcastActivity;
import com.telsalor.player.Helpers.PodcastEpisodeHelper;
import com.telsalor.player.Helpers.PodcastSubscribeHelper;
import com.telsalor.player.Helpers.rssExtract;
import com.telsalor.player.Objects.PodCastPerfil;
import com.telsalor.player.Objects.PodcastEpisodeObject;

import org.junit.After;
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
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The qualifiers give a 360dp-wide screen for most tests; the search test switches to 280dp later
 * to check the one-column grid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class PodcastTest {
    /**
     * host.app is the application context used here for files, system services and the package
     * manager.
     */
    private final AppHost host = new AppHost();
    /**
     * Holds the controller of the latest home screen built by main(), so tests can call
     * pause().resume() on it to make the home screen check its followed feeds again.
     */
    private ActivityController<MainActivity> main;
    /**
     * Stays null unless a test calls publisher(); tearDown destroys it only when set.
     */
    private Process publisher;
    /**
     * Root of the tree that publisher() serves and publish() writes into; it lives in the
     * temporary folder, which the rule deletes after the test.
     */
    private Path site;
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Runs after every test, including failed ones, so the host and the child process never
     * outlive the test that started them.
     */
    @After
    public void tearDown() {
        host.stop();
        if (publisher != null) publisher.destroy();
    }

    private MainActivity main() throws Exception {
        // The file is written before the activity is set up, so it already exists when
        // MainActivity starts.
        host.write("HeadSetObserver.txt", "false");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets work posted during setup run before the caller reads any view.
        host.idle();
        return main.get();
    }

    /** A podcast web of the test's own (stubs/SearchStandIn.java over a temporary folder), whose feeds change over time. */
    private String publisher() throws Exception {
        site = temp.getRoot().toPath();
        // Both folders start empty, so nothing is served until publish() writes a feed; the
        // channel test depends on this to see a first load fail.
        Files.createDirectories(site.resolve("www/feeds"));
        Files.createDirectories(site.resolve("www/art"));
        // The process gets "0" and the folder as arguments; redirectErrorStream merges its error
        // output into the stream read next.
        publisher = new ProcessBuilder("java", "stubs/SearchStandIn.java", "0", site.toString()).redirectErrorStream(true).start();
        // Blocks until the process prints its first line, which the tests use as the base address
        // and extend with /feeds/<name>.xml; if the process ends without printing, this returns
        // null.
        return new BufferedReader(new InputStreamReader(publisher.getInputStream())).readLine();
    }

    private void publish(String file, String text) throws Exception {
        // Art is copied from the checked-in stubs and replaces any earlier copy, so publishing the
        // same name twice is allowed.
        Files.copy(Paths.get("stubs/www/art", file + ".png"), site.resolve("www/art/" + file + ".png"), StandardCopyOption.REPLACE_EXISTING);
        // Overwrites the feed as UTF-8, so the next load of that address reads the new text.
        Files.write(site.resolve("www/feeds/" + file + ".xml"), text.getBytes("UTF-8"));
    }

    /**
     * Returns the checked-in feed text unchanged; it keeps a literal {base} token, as the
     * rssExtract test shows when it parses the file directly.
     */
    private static String feed(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/www/feeds", file + ".xml")), "UTF-8");
    }

    private OpenRSSActivity channel(Intent intent) {
        // Builds and sets up the channel page with the given intent; the feed loads in the
        // background, so callers wait with loaded() before reading episodes.
        OpenRSSActivity page = Robolectric.buildActivity(OpenRSSActivity.class, intent).setup().get();
        host.idle();
        return page;
    }

    private boolean loaded(OpenRSSActivity page) {
        // The episode list gets an adapter only once a feed has loaded; this polls for up to 10000
        // ms and returns false on timeout, so callers wrap it in assertTrue.
        return host.waitFor(() -> ((RecyclerView) page.findViewById(R.id.episodesList)).getAdapter() != null, 10000);
    }

    private static String text(View root, int id) {
        // Throws if the id is missing under root or names a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Sets the term, then sends only an Enter key-down event, which is what starts the search in
     * these tests.
     */
    private static void enter(searchPodcastActivity search, String term) {
        EditText field = search.findViewById(R.id.ed_search_podcast);
        field.setText(term);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private File following(String rss) {
        // The folder name is the id PodcastSubscribeHelper derives from the feed address, so it
        // also matches the podCastID extra the search screen sends.
        return new File(host.app.getFilesDir(), "Following/" + new PodcastSubscribeHelper(host.app, "", rss).getId());
    }

    @Test
    public void searchShowsMatchesMarksFollowedOnesAndOpensTheChannel() throws Exception {
        String base = host.standIn();
        MainActivity home = main();
        home.findViewById(R.id.btSearchPodcast).performClick();
        searchPodcastActivity search = host.<searchPodcastActivity>follow(home).get();
        RecyclerView grid = search.findViewById(R.id.rvPodcasts);

        // A term with no match must show the no-results toast and leave the grid without an
        // adapter.
        enter(search, "zzz");
        assertTrue(host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("Nenhum resultado encontrado.", ShadowToast.getTextOfLatestToast());
        assertNull(grid.getAdapter());

        enter(search, "ana");
        // "ana" matches two podcasts; the wait needs both the adapter and two laid-out cards
        // before they are read.
        assertTrue(host.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2, 5000));
        View card = grid.getChildAt(0);
        assertEquals("Harbour Tech Talk", text(card, R.id.textView));
        assertEquals("Ana Ribeiro", text(card, R.id.tvSongCont));
        assertEquals("Tech & Tea", text(grid.getChildAt(1), R.id.textView));
        // Nothing is followed yet, so the following label is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.tvFollowing).getVisibility());

        String rss = base + "/feeds/harbour-tech.xml";
        card.findViewById(R.id.btClick).performClick();
        // peek leaves the started intent queued for host.follow, which builds the channel page the
        // next lines use.
        Intent open = shadowOf(search).peekNextStartedActivity();
        assertEquals(rss, open.getStringExtra("rss"));
        assertEquals(base + "/art/harbour-tech.png", open.getStringExtra("imageResourse"));
        assertEquals(following(rss).getName(), open.getStringExtra("podCastID"));
        OpenRSSActivity page = host.<OpenRSSActivity>follow(search).get();
        assertTrue(loaded(page));
        // Following here is what makes the second search mark the first card.
        page.findViewById(R.id.btFollowUnFollow).performClick();
        page.finish();

        // Searched again, the followed podcast is marked; opened again, it shows as followed.
        RecyclerView.Adapter<?> first = grid.getAdapter();
        enter(search, "ana");
        assertTrue(host.waitFor(() -> grid.getAdapter() != first && grid.getChildCount() == 2, 5000));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.tvFollowing).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.tvFollowing).getVisibility());
        grid.getChildAt(0).findViewById(R.id.btClick).performClick();
        page = host.<OpenRSSActivity>follow(search).get();
        assertEquals("Following", text(page, R.id.btFollowUnFollow));

        // Clearing drops the adapter and empties the field.
        search.findViewById(R.id.btClear).performClick();
        assertNull(grid.getAdapter());
        assertEquals("", text(search, R.id.ed_search_podcast));

        // In a window under 300 dp wide, as in split screen, the grids get one column.
        RuntimeEnvironment.setQualifiers("w280dp-h560dp");
        MainActivity narrow = main();
        narrow.findViewById(R.id.btSearchPodcast).performClick();
        RecyclerView podcasts = host.<searchPodcastActivity>follow(narrow).get().findViewById(R.id.rvPodcasts);
        assertEquals(1, ((GridLayoutManager) podcasts.getLayoutManager()).getSpanCount());
    }

    @Test
    public void anAddressFromTheDialogOrAFeedLinkFromAnotherAppOpensTheChannel() throws Exception {
        String base = host.standIn();
        MainActivity home = main();
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The address is put on the clipboard before the add-feed dialog opens; the test then
        // confirms the dialog without typing, so the page it opens shows the dialog used the
        // clipboard text.
        clipboard.setPrimaryClip(ClipData.newPlainText("", base + "/feeds/tech-tea.xml"));
        home.findViewById(R.id.btAddRSS).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        OpenRSSActivity page = host.<OpenRSSActivity>follow(home).get();
        assertTrue(loaded(page));
        assertEquals("Tech & Tea", text(page, R.id.tvPodcastName));

        Intent link = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(base + "/feeds/garden-hours.xml"), "application/rss+xml");
        // Checks that the manifest routes a view intent with the RSS media type to the channel
        // page; resolving does not start it, so the next line builds the page with the same
        // intent.
        assertEquals(OpenRSSActivity.class.getName(), host.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        page = channel(link);
        assertTrue(loaded(page));
        assertEquals("Garden Hours", text(page, R.id.tvPodcastName));
        assertEquals("Luis Prado", text(page, R.id.tvPodcastOwner));
    }

    @Test
    public void channelPageShowsTheFeedItsDownloadsAndReloadsAfterAFailure() throws Exception {
        // No feed has been published yet, so the first load of this address fails.
        String rss = publisher() + "/feeds/harbour-tech.xml";
        // An episode downloaded earlier, as the download leaves it.
        String id = following(rss).getName();
        // The episode carries the same podcast id as the folder following() names, which is how
        // the channel page matches it to this feed.
        PodcastEpisodeObject episode = new PodcastEpisodeObject("Episode 1", "", "Part 1", "Wed, 8 Jan 2025 08:00:00 +0000", "", "Ana Ribeiro", "Harbour Tech Talk", id, "", rss);
        PodcastEpisodeHelper download = new PodcastEpisodeHelper(host.app, id, episode.getEpisodeID());
        download.saveEpisode(episode, "", "mp3", new Date());
        // The audio file is placed where the helper says the download lives, so the page lists the
        // episode as downloaded.
        Files.copy(Paths.get("stubs/www/audio/ht01.mp3"), new File(Environment.getExternalStorageDirectory(), download.getEpisodeDownloadPath() + "/episode.mp3").toPath());

        OpenRSSActivity page = channel(new Intent(host.app, OpenRSSActivity.class).putExtra("rss", rss));
        // On a failed load the page shows the reload panel and the not-available toast, hides the
        // full episode list, and still lists the stored download.
        assertTrue(host.waitFor(() -> page.findViewById(R.id.rlReloadLayout).getVisibility() == View.VISIBLE, 10000));
        assertEquals("Not available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.llAllEpisodes).getVisibility());
        RecyclerView downloads = page.findViewById(R.id.downloadedEpisodesList);
        assertEquals(View.VISIBLE, page.findViewById(R.id.llDownloadedEpisodes).getVisibility());
        assertEquals(1, downloads.getAdapter().getItemCount());
        assertEquals("Episode 1", text(downloads.getChildAt(0), R.id.tvPodcastEpisodeName));

        // Publishing the checked-in feed and pressing reload turns the failed page into a loaded
        // one without building a new activity.
        publish("harbour-tech", feed("harbour-tech"));
        page.findViewById(R.id.bt_reload).performClick();
        assertTrue(loaded(page));
        assertEquals(View.GONE, page.findViewById(R.id.rlReloadLayout).getVisibility());
        assertEquals("Harbour Tech Talk", text(page, R.id.tvPodcastName));
        assertEquals("Ana Ribeiro", text(page, R.id.tvPodcastOwner));
        assertEquals("Short talks about small machines.", text(page, R.id.tvPodcastDescription));
        assertTrue(host.waitFor(() -> ((ImageView) page.findViewById(R.id.ivPodcastArt)).getDrawable() != null, 5000));

        // Eleven episodes, newest first, then the row that loads them all.
        RecyclerView episodes = page.findViewById(R.id.episodesList);
        // 12 rows are 11 episodes plus the last row; the feed has 13 items, so 11 shown runs from
        // Episode 13 down to Episode 3 at index 10.
        assertEquals(12, episodes.getAdapter().getItemCount());
        assertEquals("Episode 13", text(episodes.getChildAt(0), R.id.tvPodcastEpisodeName));
        assertEquals("Episode 3", text(episodes.getChildAt(10), R.id.tvPodcastEpisodeName));
        episodes.getChildAt(11).performClick();
        // getNextStartedActivity removes the intent from the queue, so it is not seen again later
        // in the test.
        Intent all = shadowOf(page).getNextStartedActivity();
        assertEquals(AllPodcastEpisodesActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(rss, all.getStringExtra("rss"));

        // Tapping the description opens a dialog with its full text.
        page.findViewById(R.id.tvPodcastDescription).performClick();
        assertEquals("Short talks about small machines.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Reloaded after the feed changed, a row opens the episode it now shows.
        publish("harbour-tech", feed("harbour-tech").replaceFirst("<item><title>Episode 13<.*\n", ""));
        page.findViewById(R.id.bt_reload).performClick();
        // The same view is polled until the reloaded list puts Episode 12 first.
        assertTrue(host.waitFor(() -> "Episode 12".equals(text(episodes.getChildAt(0), R.id.tvPodcastEpisodeName)), 10000));
        episodes.getChildAt(0).findViewById(R.id.btplay).performClick();
        host.idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's window is measured and laid out at a fixed size before its views are read.
        dialog.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        dialog.layout(0, 0, 720, 1280);
        assertEquals("Episode 12", text(dialog, R.id.tvEpisodeName));
    }

    @Test
    public void followStoresThePodcastUnfollowRemovesItAndTheFollowingListShowsIt() throws Exception {
        String rss = host.standIn() + "/feeds/tech-tea.xml";
        MainActivity home = main();
        OpenRSSActivity page = channel(new Intent(host.app, OpenRSSActivity.class).putExtra("rss", rss));
        assertTrue(loaded(page));
        Button follow = page.findViewById(R.id.btFollowUnFollow);
        // Before any click the button reads Follow, since this podcast has no folder under
        // Following.
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        File stored = following(rss);
        assertEquals("Following", follow.getText().toString());
        // Following writes the channel fields into the podcast's folder as one text file each,
        // with the feed address in RSS.txt.
        assertEquals("Tech & Tea", new String(Files.readAllBytes(new File(stored, "name.txt").toPath())));
        assertEquals("Ana Ribeiro", new String(Files.readAllBytes(new File(stored, "author.txt").toPath())));
        assertEquals("Gadgets discussed over a cup of tea.", new String(Files.readAllBytes(new File(stored, "Description.txt").toPath())));
        assertTrue(new String(Files.readAllBytes(new File(stored, "imagURL.txt").toPath())).endsWith("/art/tech-tea.png"));
        assertEquals(rss, new String(Files.readAllBytes(new File(stored, "RSS.txt").toPath())));
        // A second click deletes the whole folder and a third follows again, so the home screen
        // below lists it.
        follow.performClick();
        assertFalse(stored.exists());
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        page.finish();

        // Back on the home screen: listed, and the feed's newest date is kept as the last one seen.
        main.pause().resume();
        assertTrue(host.waitFor(() -> new File(stored, "lastDate.txt").exists(), 10000));
        host.idle();
        RecyclerView list = home.findViewById(R.id.rvPodcastFollowingList);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Tech & Tea", text(list.getChildAt(0), R.id.textView));
        assertEquals(View.GONE, home.findViewById(R.id.cvNewEpisodeFlag).getVisibility());
        // Both flags stay hidden once the check has finished with nothing new.
        assertEquals(View.GONE, home.findViewById(R.id.cvLoadingNewEpisode).getVisibility());
    }

    @Test
    public void aNewerEpisodeMarksTheFollowedPodcastUntilItsChannelIsOpened() throws Exception {
        String rss = publisher() + "/feeds/tech-tea.xml";
        // The served feed starts as the checked-in one, so following it stores its current newest
        // date.
        publish("tech-tea", feed("tech-tea"));
        MainActivity home = main();
        OpenRSSActivity page = channel(new Intent(host.app, OpenRSSActivity.class).putExtra("rss", rss));
        assertTrue(loaded(page));
        page.findViewById(R.id.btFollowUnFollow).performClick();
        page.finish();
        main.pause().resume();
        assertTrue(host.waitFor(() -> new File(following(rss), "lastDate.txt").exists(), 10000));
        host.idle();
        View flag = home.findViewById(R.id.cvNewEpisodeFlag);
        assertEquals(View.GONE, flag.getVisibility());

        // The added item has a later date than the stored one, so the next check marks the podcast
        // as new.
        publish("tech-tea", feed("tech-tea").replace("<item>", "<item><title>Episode 3</title><description>Part 3.</description>"
                + "<pubDate>Wed, 22 Jan 2025 08:00:00 +0000</pubDate><enclosure url=\"{base}/audio/tt03.mp3\"/></item>\n<item>"));
        main.pause().resume();
        assertTrue(host.waitFor(() -> flag.getVisibility() == View.VISIBLE, 10000));
        RecyclerView list = home.findViewById(R.id.rvPodcastFollowingList);
        // The flag shows both on the home screen and on the podcast's own row.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.cvNewEpisodeFlag).getVisibility());

        // Opening the channel from the row clears the row's flag at once; finishing and resuming
        // then clears the home screen flag as well.
        list.getChildAt(0).findViewById(R.id.btClick).performClick();
        page = host.<OpenRSSActivity>follow(home).get();
        host.idle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.cvNewEpisodeFlag).getVisibility());
        assertTrue(loaded(page));
        assertEquals("Episode 3", text(((RecyclerView) page.findViewById(R.id.episodesList)).getChildAt(0), R.id.tvPodcastEpisodeName));
        page.finish();
        main.pause().resume();
        assertTrue(host.waitFor(() -> flag.getVisibility() == View.GONE, 10000));
    }

    @Test
    public void onlyAFeedDateLaterThanTheStoredOneCountsAsNew() throws Exception {
        String base = host.standIn();
        // Last seen: Tech & Tea's newest episode; an older one of Garden Hours; a feed that is gone.
        String[][] podcasts = {{"Tech & Tea", "tech-tea", "Wed, 15 Jan 2025 08:00:00 +0000"},
                {"Garden Hours", "garden-hours", "Mon, 1 Jan 2024 08:00:00 +0000"}, {"Gone", "gone", "Mon, 1 Jan 2024 08:00:00 +0000"}};
        for (String[] p : podcasts) {
            PodcastSubscribeHelper helper = new PodcastSubscribeHelper(host.app, "", base + "/feeds/" + p[1] + ".xml");
            // Following through the helper writes the same folder the channel page would, without
            // opening any screen.
            helper.Follow("", base + "/feeds/" + p[1] + ".xml", new PodCastPerfil(p[0], "", "", ""));
            // The date is parsed from the text by PodcastEpisodeObject, the same way feed dates
            // are read.
            helper.saveLastDate(new PodcastEpisodeObject("", "", "", p[2], "", "", "", "", "", "").getDate());
        }
        MainActivity home = main();
        RecyclerView list = home.findViewById(R.id.rvPodcastFollowingList);
        // Only Garden Hours has a date later than the stored one, so the home screen flag shows; a
        // feed that cannot be loaded does not count as new.
        assertTrue(host.waitFor(() -> home.findViewById(R.id.cvNewEpisodeFlag).getVisibility() == View.VISIBLE, 10000));
        host.idle();
        assertEquals(View.GONE, home.findViewById(R.id.cvLoadingNewEpisode).getVisibility());
        // The podcast with a new episode comes first, the others by name.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            shown.add(text(list.getChildAt(i), R.id.textView) + " " + (list.getChildAt(i).findViewById(R.id.cvNewEpisodeFlag).getVisibility() == View.VISIBLE));
        // The flagged podcast is listed first, and the rest follow in name order whatever their
        // state.
        assertEquals(List.of("Garden Hours true", "Gone false", "Tech & Tea false"), shown);
    }

    /** rssExtract's results over the feed file for each limit: {profile, episodes, more}, or {error message}. */
    private List<Object[]> extract(File feed, String... limits) {
        // Results are added in the order the limits are given, since each run is awaited before
        // the next starts.
        List<Object[]> results = new ArrayList<>();
        for (String limit : limits) {
            rssExtract extract = new rssExtract();
            extract.setOnCompletListener(new rssExtract.OnCompletionListener() {
                @Override
                public void onCompletLoad(PodCastPerfil perfil, List<PodcastEpisodeObject> list, boolean more) {
                    results.add(new Object[]{perfil, list, more});
                }

                @Override
                public void onError(String s) {
                    results.add(new Object[]{s});
                }
            });
            // The second argument becomes each episode's podcast id, as the newest episode's
            // getPodcastId shows; the third is the episode limit as text.
            extract.execute(feed.toURI().toString(), "ht", limit, null);
            int n = results.size() + 1;
            // Waits up to 5000 ms for one more callback of either kind; on timeout the test fails.
            assertTrue(host.waitFor(() -> results.size() == n, 5000));
        }
        return results;
    }

    @Test
    public void rssExtractReadsTheChannelAndABoundedOrWholeEpisodeList() throws Exception {
        // The same feed with 13 items is read once with limit "10" and once with "0".
        List<Object[]> results = extract(new File("stubs/www/feeds/harbour-tech.xml"), "10", "0");
        PodCastPerfil perfil = (PodCastPerfil) results.get(0)[0];
        assertEquals("Harbour Tech Talk", perfil.getTittle());
        assertEquals("Ana Ribeiro", perfil.getAuthor());
        assertEquals("Short talks about small machines.", perfil.getDescription());
        assertEquals("{base}/art/harbour-tech.png", perfil.getImage());
        @SuppressWarnings("unchecked") List<PodcastEpisodeObject> bounded = (List<PodcastEpisodeObject>) results.get(0)[1];
        // Limit "10" returns 11 episodes and reports more as true, since 13 is more than 11.
        assertEquals(11, bounded.size());
        assertEquals(true, results.get(0)[2]);
        PodcastEpisodeObject newest = bounded.get(0);
        assertEquals("Episode 13", newest.getTitle());
        // Parsing the file directly leaves the {base} token in the addresses, so these values show
        // the raw feed text.
        assertEquals("{base}/audio/ht13.mp3", newest.getUrl());
        assertEquals("Part 13 of Harbour Tech Talk.", newest.getDescription());
        // The pubDate text is parsed into this exact instant, in milliseconds since the epoch.
        assertEquals(new Date(1743580800000L), newest.getDate());
        assertEquals("ht", newest.getPodcastId());
        @SuppressWarnings("unchecked") List<PodcastEpisodeObject> whole = (List<PodcastEpisodeObject>) results.get(1)[1];
        // Limit "0" returns all 13 episodes with the oldest last, and more is false.
        assertEquals(13, whole.size());
        assertEquals("Episode 1", whole.get(12).getTitle());
        assertEquals(false, results.get(1)[2]);
        assertNotNull(results.get(1)[0]);
    }

    @Test
    public void rssExtractTakesTheChannelImageWrittenOpenAndEachEpisodesEnclosureOverItsPageLink() throws Exception {
        File feed = temp.newFile("night.xml");
        // %1$d numbers the item; %2$s and %3$s put text before and after the description, so
        // enclosure and link can be placed in either order.
        String item = "<item><title>E%1$d</title>%2$s<description>Part %1$d.</description><pubDate>Wed, %1$d Jan 2025 08:00:00 +0000</pubDate>"
                + "<itunes:image href=\"http://n.test/%1$d.png\"/>%3$s</item>\n";
        String enclosure = "<enclosure url=\"http://n.test/%d.mp3\" type=\"audio/mpeg\"/>", link = "<link>http://n.test/%d.html</link>";
        // The channel image is written as an open and close element, and each item has its own
        // image element.
        Files.write(feed.toPath(), ("<rss xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>\n<title>Night Shift</title>\n"
                + "<itunes:image href=\"http://n.test/art.png\"></itunes:image>\n<description>Late talks.</description>\n<itunes:author>Rui</itunes:author>\n"
                + String.format(item, 2, String.format(enclosure, 2) + String.format(link, 2), "")
                + String.format(item, 1, String.format(link, 1), String.format(enclosure, 1)) + "</channel></rss>").getBytes("UTF-8"));
        // Both limits are above the two items, so each result must be a full three-part one, not
        // an error.
        for (Object[] result : extract(feed, "5", "0")) {
            assertEquals(3, result.length);
            // Item images do not replace the channel image.
            assertEquals("http://n.test/art.png", ((PodCastPerfil) result[0]).getImage());
            @SuppressWarnings("unchecked") List<PodcastEpisodeObject> list = (List<PodcastEpisodeObject>) result[1];
            assertEquals(2, list.size());
            // The first item has its enclosure before its link and the second has its link first;
            // either way the episode URL is the .mp3 from the enclosure.
            assertEquals("http://n.test/2.mp3", list.get(0).getUrl());
            assertEquals("http://n.test/1.mp3", list.get(1).getUrl());
        }
    }
}
