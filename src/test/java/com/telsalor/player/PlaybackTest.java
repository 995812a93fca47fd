/*
 * Robolectric tests that drive the music service through its screens: Player_view with its
 * buttons, gesture overlay, seek bar and queue drawer, the full-screen player, the notification
 * and media session, system broadcasts and audio focus. start() builds the library, registers one
 * cover per album in the content resolver, opens MainActivity and taps a recent song, which sets
 * the fields main, service and player for the test. touch, advance and frame play the part of a
 * finger, the clock and the display, so gestures and drawer slides run in step with the main
 * looper. The play mode is read back from PlayModeStatus.txt.
 */
package com.telsalor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telsalor.player.Activitys.MainActivity;
import com.telsalor.player.Activitys.Player_view;
import com.telsalor.player.Activitys.Player_view_fullscreen;
import com.telsalor.player.Activitys.StartActivity;
import com.telsalor.player.Objects.Song;
import com.telsalor.player.Services.MediaPlayerService;
import com.telsalor.player.Services.retorno;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Playback from the music screens: a queue of three songs (21, 22 and 23 s) in two folders/albums with art. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class PlaybackTest {
    /**
     * Cover colour per album: index 0 for Album1, index 1 for Album2.
     */
    private static final int[] ART = {Color.RED, Color.GREEN};
    /**
     * host, main, service and player are all set by each test's call to start().
     */
    private AppHost host;
    private MainActivity main;
    private MediaPlayerService service;
    private ActivityController<Player_view> player;

    @After
    public void tearDown() {
        host.stop();
    }

    /** Fills the library, opens the main screen and taps the given song of its recent list. */
    private Player_view start(int tap) throws Exception {
        host = new AppHost();
        host.write("HeadSetObserver.txt", "false");
        // For i = 1, 2, 3 this gives Album1/Song 1 (21 s), Album2/Song 2 (22 s) and Album2/Song 3
        // (23 s), because Math.min folds the third song into Album2.
        for (int i = 1; i <= 3; i++) host.song("Music/Album" + Math.min(i, 2) + "/Artist" + i + " - Song " + i + ".wav", 20 + i);
        host.music(new File(Environment.getExternalStorageDirectory(), "Music"));
        // The media store's album art, as a device serves it for albums with a cover.
        Cursor c = host.app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"album_id", "album"}, null, null, null);
        while (c.moveToNext()) {
            Bitmap art = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            // Character 5 of the album name is its digit: "Album1" gives '1' - '1' = 0, so RED,
            // and "Album2" gives 1, so GREEN.
            art.eraseColor(ART[c.getString(1).charAt(5) - '1']);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            art.compress(Bitmap.CompressFormat.PNG, 100, png);
            // Each album_id's art URI gets a supplier that builds a new stream over the PNG bytes
            // on every call, so the art can be read more than once.
            shadowOf(host.app.getContentResolver()).registerInputStreamSupplier(
                    Uri.parse("content://media/external/audio/albumart/" + c.getLong(0)), () -> new ByteArrayInputStream(png.toByteArray()));
        }
        c.close();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.idle();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Idling after choosing page 0 lets its recent list bind before a row is looked up.
        host.idle();
        RecyclerView songs = main.findViewById(R.id.songs_list);
        songs.findViewHolderForAdapterPosition(tap + 2).itemView.performClick(); // two blank rows lead the list
        host.idle();
        // The tap started playback; the service and the Player_view it opened are then taken from
        // the host.
        service = host.player();
        player = host.follow(main);
        return player.get();
    }

    private String now() {
        return service.getCurrentSong().getName();
    }

    /**
     * Joins the queue's names with commas, e.g. "Song 1,Song 3,Song 2", so an order check is one
     * string compare.
     */
    private String queue() {
        List<String> names = new ArrayList<>();
        for (Song s : service.getPlaylist()) names.add(s.getName());
        return String.join(",", names);
    }

    /**
     * Moves the main looper's clock forward and runs everything due in that time, such as progress
     * polls and song ends.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger on v: down at the first point, held holdMs, then through the other points gapMs apart, up at the last. */
    private static void touch(View v, long holdMs, long gapMs, float... xy) {
        // Every event in the gesture shares one down time.
        long down = SystemClock.uptimeMillis();
        for (int i = 0, n = xy.length / 2; i < n; i++) {
            // Two points make a tap (DOWN, UP) and more points add MOVEs between them:
            // 300,300,300,300 is DOWN then UP, and 600,300,350,310,100,320 is DOWN, MOVE, UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[2 * i], xy[2 * i + 1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
            // The clock moves after every event, UP included, so a large holdMs after DOWN turns
            // the gesture into a long press.
            advance(i == 0 ? holdMs : gapMs);
        }
    }

    /** Lets the screen draw a frame, as the display would (drawer slides run in computeScroll). */
    private static void frame(Activity a) {
        View root = a.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap throws on a zero width or
        // height.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int pixel(ImageView v) {
        // One pixel near the corner is enough to tell the solid RED and GREEN covers apart; the
        // drawable must be a BitmapDrawable.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(1, 1);
    }

    private String playMode() throws Exception {
        // Stored mode values: "0" off, "1" shuffle, "2" cycle, as the assertions below pair them.
        return host.read("PlayModeStatus.txt");
    }

    @Test
    public void playerShowsTheSongAndItsControlsDrivePlayback() throws Exception {
        Player_view view = start(1);
        assertTrue(service.isPlaying());
        assertEquals("Song 2", text(view, R.id.name));
        assertEquals("Artist2", text(view, R.id.Artistname));
        assertEquals("Album2", text(view, R.id.album));
        // Song 2 lasts 22 s.
        assertEquals("0:22", text(view, R.id.totalduration));
        ImageView art = view.findViewById(R.id.Albumart), blur = view.findViewById(R.id.albumArtBlur);
        // The cover and its blurred copy may appear after the screen opens, so this polls for up
        // to 5000 ms.
        assertTrue(host.waitFor(() -> art.getDrawable() != null && blur.getDrawable() != null, 5000));
        // Song 2 is in Album2, whose cover is GREEN.
        assertEquals(Color.GREEN, pixel(art));
        advance(3000);
        // Three seconds of clock show as 0:03.
        assertEquals("0:03", text(view, R.id.currentduration));
        AppHost.screenshot(view, new File("target/screens/playback-player.png"));

        view.findViewById(R.id.btplay).performClick();
        assertFalse(service.isPlaying());
        View overlay = view.findViewById(R.id.gesture_player);
        // Two quick taps on the gesture overlay, each with a 10 ms hold and gap, resume playback.
        touch(overlay, 10, 10, 300, 300, 300, 300);
        touch(overlay, 10, 10, 300, 300, 300, 300);
        assertTrue(service.isPlaying());

        // Song 2's MediaPlayer is kept so the test can check it is released (END) once Next moves
        // on.
        MediaPlayer song2 = ReflectionHelpers.getField(service, "player");
        view.findViewById(R.id.btnxt).performClick();
        assertEquals("Song 3", now());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(song2).getState());
        assertEquals("Song 3", text(view, R.id.name));
        view.findViewById(R.id.btprv).performClick();
        assertEquals("Song 2", now());
        // A swipe from x 600 to 100 goes to the next song, and the reverse swipe goes back.
        touch(overlay, 10, 10, 600, 300, 350, 310, 100, 320);
        assertEquals("Song 3", now());
        touch(overlay, 10, 10, 100, 300, 350, 310, 600, 320);
        assertEquals("Song 2", now());

        SeekBar seek = view.findViewById(R.id.seekBar);
        float y = seek.getHeight() / 2f;
        // A tap at the bar's middle seeks to about half of Song 2's 22 s, roughly 11000 ms, so the
        // service must agree with the bar within 200 ms and be past 8000.
        touch(seek, 10, 10, seek.getWidth() / 2f, y, seek.getWidth() / 2f, y);
        assertEquals(seek.getProgress(), service.getCurrentProgress(), 200);
        assertTrue(service.getCurrentProgress() > 8000);

        View mode = view.findViewById(R.id.shuffle);
        mode.performClick();
        assertTrue(service.isShuffle());
        assertEquals("1", playMode());
        mode.performClick();
        assertTrue(service.isCycling());
        assertFalse(service.isShuffle());
        assertEquals("2", playMode());
        // Runs 500 ms past the end of Song 2; in cycle mode Song 2 starts over, so progress is
        // under 1000 ms.
        advance(22000 - service.getCurrentProgress() + 500);
        assertEquals("Song 2", now());
        assertTrue(service.isPlaying() && service.getCurrentProgress() < 1000);
        mode.performClick();
        assertFalse(service.isCycling());
        assertEquals("0", playMode());
        // With the mode off, 22 s from near the start of Song 2 runs into Song 3.
        advance(22000);
        assertEquals("Song 3", now());
        assertTrue(service.isPlaying());
        assertEquals("Song 3", text(view, R.id.name));

        // Closed after those song changes, the screen's time is no longer polled.
        view.findViewById(R.id.back).performClick();
        // After destroy the time label is blanked; if polling went on, the second of clock would
        // write a time into it again.
        player.pause().stop().destroy();
        TextView time = view.findViewById(R.id.currentduration);
        time.setText("");
        advance(1000);
        assertEquals("", time.getText().toString());
    }

    private RecyclerView openQueue(Player_view view) {
        // The drawer slides only as frames are drawn, so it gets three rounds of 400 ms plus a
        // frame, then 100 ms, before it must be open.
        view.findViewById(R.id.open_play_list).performClick();
        for (int i = 0; i < 3; i++) {
            advance(400);
            frame(view);
        }
        advance(100);
        assertTrue(((DrawerLayout) view.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        return view.findViewById(R.id.playlistview);
    }

    private static String row(RecyclerView list, int i) {
        View r = list.findViewHolderForAdapterPosition(i).itemView;
        // Joins the position text and the title, e.g. "02.Song 2".
        return ((TextView) r.findViewById(R.id.tvPosition)).getText() + ((TextView) r.findViewById(R.id.rvtxtViewTitle)).getText().toString();
    }

    /** Swipes row i of the queue towards the end of the screen. */
    private static void swipe(View overlay, RecyclerView list, int i) {
        View r = list.findViewHolderForAdapterPosition(i).itemView;
        // The finger runs along the row's vertical middle: a 2 px first move, then 20 ms steps
        // from x 50 to 540, with the last point repeated so the final MOVE and the UP land on the
        // same spot.
        float y = r.getTop() + r.getHeight() / 2f;
        touch(overlay, 20, 20, 50, y, 52, y, 150, y, 300, y, 450, y, 540, y, 540, y);
        // A second lets the removal play out before the next check.
        advance(1000);
    }

    @Test
    public void queueDrawerOpensAgainAfterTurningToLandscapeAndBack() throws Exception {
        Player_view view = start(0);
        for (String turn : new String[]{"+land", "+port"}) {
            // Each turn sets new qualifiers and passes the new configuration to
            // onConfigurationChanged, without recreating the activity.
            RuntimeEnvironment.setQualifiers(turn);
            view.onConfigurationChanged(view.getResources().getConfiguration());
            host.idle();
        }
        // After landscape and back to portrait, the drawer still opens and lists all three songs.
        assertEquals(3, openQueue(view).getChildCount());
    }

    @Test
    public void queueDrawerListsPlaysReordersAndRemoves() throws Exception {
        Player_view view = start(0);
        RecyclerView list = openQueue(view);
        assertEquals(3, list.getChildCount());
        assertEquals("Song 1", row(list, 0)); // the playing row shows no number
        assertEquals("02.Song 2", row(list, 1));
        AppHost.screenshot(view, new File("target/screens/playback-queue.png"));

        // Clicking row 2 plays Song 3 and the numbering moves: Song 1 gets 01. and Song 3 loses
        // its number.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        advance(100);
        assertEquals("Song 3", now());
        assertEquals("01.Song 1", row(list, 0));
        assertEquals("Song 3", row(list, 2));

        // Long press on Song 2, drag it below Song 3.
        View overlay = view.findViewById(R.id.gestureLayoutPlayList);
        // With rows h tall, y = 1.5h is the middle of Song 2; the 700 ms hold makes a long press,
        // and the end at y + 1.2h = 2.7h lies in row 2, Song 3's row.
        int h = list.getChildAt(0).getHeight();
        float y = h * 1.5f;
        touch(overlay, 700, 50, 100, y, 100, y + h * 0.6f, 100, y + h * 1.2f, 100, y + h * 1.2f);
        advance(1000);
        assertEquals("Song 1,Song 3,Song 2", queue());
        // The playing Song 3 moved from position 2 to 1, and the current position moves with it.
        assertEquals(1, service.getCurrentPosition());
        assertEquals("Song 3", row(list, 1));
        assertEquals("03.Song 2", row(list, 2));

        // Removing Song 1 keeps Song 3 playing.
        swipe(overlay, list, 0);
        assertEquals("Song 3,Song 2", queue());
        assertEquals("Song 3", now());
        swipe(overlay, list, 1);
        assertEquals("Song 3", queue());
        assertEquals(1, list.getChildCount());
        // Swiping away the last song is refused with a toast and leaves it playing.
        swipe(overlay, list, 0);
        assertEquals("The last song can't be removed", ShadowToast.getTextOfLatestToast());
        assertEquals("Song 3", queue());
        assertTrue(service.isPlaying());
        // After a frame, the refused row must be back in place: shown, opaque and not shifted.
        frame(view);
        assertEquals(1, list.getChildCount());
        assertEquals("Song 3", row(list, 0));
        View r0 = list.getChildAt(0);
        assertTrue(r0.isShown() && r0.getAlpha() == 1 && r0.getTranslationX() == 0);
    }

    @Test
    public void queueMoveFollowsThePlayingSong() throws Exception {
        Player_view view = start(0);
        RecyclerView list = openQueue(view);
        View overlay = view.findViewById(R.id.gestureLayoutPlayList);
        int h = list.getChildAt(0).getHeight();
        // The playing Song 1 dragged down in several steps: one move, from its first row to its last.
        float y = h / 2f;
        touch(overlay, 700, 50, 100, y, 100, y + h * 0.6f, 100, y + h * 1.2f, 100, y + h * 1.8f, 100, y + h * 2.3f, 100, y + h * 2.3f);
        advance(1000);
        assertEquals("Song 2,Song 3,Song 1", queue());
        // Song 1 is now last, at position 2, so Next wraps to position 0, which is Song 2.
        assertEquals(2, service.getCurrentPosition());
        assertEquals("Song 1", now());
        view.findViewById(R.id.btnxt).performClick();
        assertEquals("Song 2", now());
    }

    @Test
    public void fullScreenPlayerShowsAndControlsTheSong() throws Exception {
        Player_view view = start(0);
        view.findViewById(R.id.btFullscreen).performClick();
        // The full-screen player opens from the button and is followed like the other screens.
        Player_view_fullscreen full = host.<Player_view_fullscreen>follow(view).get();
        assertEquals("Song 1", text(full, R.id.name));
        assertEquals("Artist1", text(full, R.id.Artistname));
        assertEquals("Album1", text(full, R.id.album));
        ImageView art = full.findViewById(R.id.Albumart);
        assertTrue(host.waitFor(() -> art.getDrawable() != null, 5000));
        // Song 1 is in Album1, whose cover is RED.
        assertEquals(Color.RED, pixel(art));
        AppHost.screenshot(full, new File("target/screens/playback-fullscreen.png"));

        full.findViewById(R.id.btplay).performClick();
        assertFalse(service.isPlaying());
        View overlay = full.findViewById(R.id.gesture_player);
        touch(overlay, 10, 10, 300, 300, 300, 300);
        touch(overlay, 10, 10, 300, 300, 300, 300);
        assertTrue(service.isPlaying());
        full.findViewById(R.id.btnxt).performClick();
        assertEquals("Song 2", text(full, R.id.name));
        full.findViewById(R.id.btprv).performClick();
        assertEquals("Song 1", now());
        touch(overlay, 10, 10, 600, 300, 350, 310, 100, 320);
        assertEquals("Song 2", now());
        touch(overlay, 10, 10, 100, 300, 350, 310, 600, 320);
        assertEquals("Song 1", now());

        View mode = full.findViewById(R.id.shuffle);
        // Each click steps the mode: shuffle, then cycle, then off.
        mode.performClick();
        assertTrue(service.isShuffle());
        assertEquals("1", playMode());
        mode.performClick();
        assertTrue(service.isCycling());
        assertEquals("2", playMode());
        mode.performClick();
        assertFalse(service.isCycling() || service.isShuffle());
        assertEquals("0", playMode());
    }

    private Notification notification() {
        Notification n = shadowOf(service).getLastForegroundNotification();
        // While playing, the service's foreground notification is the current one; when paused,
        // the notification posted with id 1 is read from the NotificationManager.
        if (!service.isPlaying()) n = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        return n;
    }

    private void tap(Notification n, int action) throws Exception {
        // Actions are ordered Prev (0), play/pause (1), Next (2), as the checks below show.
        n.actions[action].actionIntent.send();
        host.idle();
    }

    @Test
    public void notificationAndMediaSessionControlPlayback() throws Exception {
        start(0);
        Notification n = notification();
        assertEquals("Song 1", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Artist1", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, n.actions.length);
        assertEquals("Prev", n.actions[0].title);
        assertEquals("Next", n.actions[2].title);
        // The middle action shows pause while playing and play once paused.
        assertEquals(android.R.drawable.ic_media_pause, n.actions[1].getIcon().getResId());

        tap(n, 2);
        assertEquals("Song 2", now());
        assertEquals("Song 2", notification().extras.getString(Notification.EXTRA_TITLE));
        tap(notification(), 1);
        assertFalse(service.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, notification().actions[1].getIcon().getResId());
        tap(notification(), 1);
        assertTrue(service.isPlaying());
        tap(notification(), 0);
        assertEquals("Song 1", now());

        // Tapping the notification: retorno opens the app from its start unless MainActivity runs.
        notification().contentIntent.send();
        // With no task running MainActivity, retorno finishes and starts StartActivity.
        Intent open = shadowOf(host.app).getNextStartedActivity();
        assertEquals(retorno.class.getName(), open.getComponent().getClassName());
        retorno back = Robolectric.buildActivity(retorno.class, open).setup().get();
        assertTrue(back.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(host.app, MainActivity.class);
        // A task whose base activity is MainActivity makes retorno finish without starting
        // anything.
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        notification().contentIntent.send();
        back = Robolectric.buildActivity(retorno.class, shadowOf(host.app).getNextStartedActivity()).setup().get();
        assertTrue(back.isFinishing());
        assertNull(shadowOf(host.app).getNextStartedActivity());

        // The media session's transport controls.
        MediaSession session = ReflectionHelpers.getField(service, "mySession");
        // The session's mCallback field holds a wrapper, and that wrapper's own mCallback is the
        // service's MediaSession.Callback, which is called here directly.
        MediaSession.Callback controls = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mCallback"), "mCallback");
        controls.onPause();
        assertFalse(service.isPlaying());
        // A second pause while already paused changes nothing.
        controls.onPause();
        assertFalse(service.isPlaying());
        controls.onPlay();
        assertTrue(service.isPlaying());
        controls.onSkipToNext();
        assertEquals("Song 2", now());
        controls.onSkipToPrevious();
        assertEquals("Song 1", now());
    }

    @Test
    public void headsetUnplugAndAudioFocusPause() throws Exception {
        Player_view view = start(0);
        // A headset plug broadcast with state 0, meaning unplugged, pauses playback, and a
        // Bluetooth disconnect does the same.
        host.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        host.idle();
        assertFalse(service.isPlaying());
        view.findViewById(R.id.btplay).performClick();
        assertTrue(service.isPlaying());
        host.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        host.idle();
        assertFalse(service.isPlaying());
        view.findViewById(R.id.btplay).performClick();

        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // A transient loss pauses and the gain after it resumes; after a full loss, a gain does
        // not resume.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(service.isPlaying());
    }

    @Test
    public void songWhoseFileIsGoneIsDroppedAndPlaybackGoesOn() throws Exception {
        Player_view view = start(0);
        // Song 2's file is deleted; the delete must succeed for the rest of the test to mean
        // anything.
        assertTrue(new File(service.getPlaylist().get(1).getPath()).delete());
        view.findViewById(R.id.btnxt).performClick();
        host.idle();
        assertEquals("Song 1,Song 3", queue());
        assertEquals("Song 3", now());
        assertTrue(service.isPlaying());
        assertEquals("Song 3", text(view, R.id.name));
        // When no song with a file is left, the code's toast, an empty queue, and the player closes.
        for (Song s : service.getPlaylist()) new File(s.getPath()).delete();
        view.findViewById(R.id.btnxt).performClick();
        assertEquals("Not available", ShadowToast.getTextOfLatestToast());
        assertEquals("", queue());
        assertTrue(service.isPlayerNull() && view.isFinishing());
    }

    @Test
    public void serviceClosedWhilePausedOrBeforeAnySongLetsGoOfPlayerNotificationAndReceivers() throws Exception {
        Player_view view = start(0);
        // The player is kept before the service closes so its state can be checked afterwards.
        MediaPlayer player = ReflectionHelpers.getField(service, "player");
        view.findViewById(R.id.btplay).performClick();
        // Destroying the service while paused must release the player and leave no notification.
        host.services.get(MediaPlayerService.class).destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        // A service created and destroyed without playing a song must not leave its unplug
        // receiver registered.
        MediaPlayerService unused = Robolectric.buildService(MediaPlayerService.class).create().destroy().get();
        BroadcastReceiver unplug = ReflectionHelpers.getField(unused, "headsetUnpplugListener");
        for (ShadowApplication.Wrapper w : shadowOf(host.app).getRegisteredReceivers())
            assertTrue(w.broadcastReceiver != unplug);
    }

    @Test
    public void previousRestartsAfterFiveSecondsElseGoesBack() throws Exception {
        Player_view view = start(1);
        // Six seconds in, past the five-second mark, Previous restarts Song 2.
        advance(6000);
        view.findViewById(R.id.btprv).performClick();
        assertEquals("Song 2", now());
        assertTrue(service.getCurrentProgress() < 1000);
        // Four seconds in, Previous goes back to Song 1, and from Song 1 it wraps to the last
        // song, Song 3.
        advance(4000);
        view.findViewById(R.id.btprv).performClick();
        assertEquals("Song 1", now());
        view.findViewById(R.id.btprv).performClick();
        assertEquals("Song 3", now());
    }

    @Test
    public void shuffleDrawsEverySongOnceBeforeRepeating() throws Exception {
        Player_view view = start(0);
        view.findViewById(R.id.shuffle).performClick();
        Set<Integer> drawn = new HashSet<>();
        // Three Next presses land on positions 0, 1 and 2, each exactly once.
        for (int i = 0; i < 3; i++) {
            view.findViewById(R.id.btnxt).performClick();
            drawn.add(service.getCurrentPosition());
        }
        assertEquals(3, drawn.size());

        // Album2's folder (Song 2 and Song 3) added to the queue while shuffling.
        view.findViewById(R.id.back).performClick();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        host.idle();
        View card = null;
        // Finds, among the touchable views, the folder card whose label reads Album2.
        for (View v : main.getWindow().getDecorView().getTouchables())
            if (v.getId() == R.id.btClick && ((TextView) ((View) v.getParent()).findViewById(R.id.textView)).getText().toString().equals("Album2")) card = v;
        card.performClick();
        Activity folder = host.follow(main).get();
        // Lets 200 ms pass on the folder screen before its add button is clicked.
        advance(200);
        folder.findViewById(R.id.btActivitySongListAddToPlaylist).performClick();
        // The folder's two songs are appended at positions 3 and 4.
        assertEquals("Song 1,Song 2,Song 3,Song 2,Song 3", queue());
        // The pool was used up, so the next two draws are the added positions.
        drawn.clear();
        for (int i = 0; i < 2; i++) {
            // Next is pressed from the notification.
            tap(notification(), 2);
            drawn.add(service.getCurrentPosition());
        }
        assertEquals(new HashSet<>(Arrays.asList(3, 4)), drawn);
    }
}
