/*
 * Runs audio playback for the app as an Android service: it owns one MediaPlayer, a playlist of
 * Song items, and the shuffle and loop modes, and it plays local files as well as streamed or
 * downloaded podcast episodes. Control arrives through onStartCommand actions from notification
 * buttons, MediaSession callbacks, headset and Bluetooth broadcasts, and the public methods
 * reached through LocalBinder. These routes meet in play, nxt, prv, prev and playSong, which
 * rebuild the player for a playlist index. After that, updateMediaSession, setUpNotification and
 * the registered listener interfaces publish the new state. For podcasts, a handler loop saves the
 * position every five seconds so an episode can resume where it stopped.
 */
package com.telsalor.player.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.telsalor.player.Activitys.Player_view;
import com.telsalor.player.Helpers.PodcastEpisodeHelper;
import com.telsalor.player.Helpers.WeakHandler;
import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.Objects.Eq_values;
import com.telsalor.player.Objects.PodcastEpisodeObject;
import com.telsalor.player.Objects.Song;
import com.telsalor.player.R;
import com.telsalor.player.Services.HeadSet_Observer.BTHeadSetConnectionReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class MediaPlayerService extends Service {

    /**
     * Actions carried by the notification's PendingIntents, which target this service;
     * onStartCommand matches them to pick previous, play/pause or next.
     */
    public String FlagPlayPause = "infinityPlayer.Play|Pause";
    public String FlagNext = "infinityPlayer.Next";
    public String FlagPrv = "infinityPlayer.Prv";

    /**
     * The two player listeners receive song, shuffle, cycle and playing-state changes; the list
     * and main listeners receive onChange with the song and its playing state. Any of them may be
     * null at any time.
     */
    private OnSongChangePlayerListener listenerPlayerfullscreen, listenerPlayer;
    private OnSongChangeListener listenerSongListActivity, listenerMainActivity;
    /**
     * Boxed flags. shuffle and loop come from the stored play mode; mustPlay is a one-shot flag
     * read and cleared by mustPlay(); stopFromLostFocus marks a pause caused by transient focus
     * loss, so that regaining focus resumes playback.
     */
    private Boolean shuffle = false, loop = false, mustPlay = false, stopFromLostFocus = false;
    private final IBinder iBinder = new LocalBinder();
    private MediaPlayer player = null;
    /**
     * Replaced by a fresh list on load errors rather than cleared, so a list handed out earlier by
     * getPlaylist keeps the old items. currentSong.pos and the shuffle lists hold indexes into it.
     */
    private List<Song> mPlaylist = new ArrayList<>();
    /**
     * shuffleListOrder is the pool of positions not yet played in the current shuffle round.
     * shuffleplayedListOrder is the history with the most recent pick at index 0, which prev reads
     * from the front.
     */
    private List<songPositionShuffle> shuffleListOrder, shuffleplayedListOrder;
    private CurrentSong currentSong;
    private OnPodcastLoadListener onPodcastLoadListener;
    /**
     * canPlayerPodcastCancel is true only between prepareAsync and onPrepared, and gates
     * playerPodcastCancel. volumeDown records that the player was ducked, so focus gain restores
     * its volume.
     */
    private boolean canPlayerPodcastCancel = false, volumeDown = false;
    private AudioManager audioManager;
    private PodcastEpisodeHelper podcastEpisodeHelper;
    private WifiManager.WifiLock wifiLock;
    /**
     * Stream volume as a fraction of its maximum, saved when ducking so GAIN_TRANSIENT_MAY_DUCK
     * can restore it.
     */
    private float volume;
    private RemoteControllerReciver mediaButtonReceiver;
    private MediaSession mySession;
    private Behavior_values behavior_values;
    private headsetUnpplugListener headsetUnpplugListener;
    /**
     * The handler and runnable form the podcast progress-saving loop; playSong and onDestroy
     * remove the runnable.
     */
    private WeakHandler mHandler;
    private Runnable runnable;
    /**
     * Built once and then updated in place by both setUpNotification variants, so later
     * notifications keep the first small icon, channel and style.
     */
    private Notification.Builder builder;

    /**
     * Assigned only on the pre-O path of setUpNotification, so onDestroy cancels through it only
     * when that path ran.
     */
    NotificationManager notificationManager;
    NotificationManagerCompat notificationManagerCompat;

    private Eq_values eqValues;
    private Equalizer mEqualizer;

    /**
     * Registers the pause-on-disconnect receiver for wired headset changes and Bluetooth ACL
     * disconnects, plus a receiver for Bluetooth headset connection changes whose handling lives
     * in BTHeadSetConnectionReceiver.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        headsetUnpplugListener = new headsetUnpplugListener();
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        receiverFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        receiverFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(headsetUnpplugListener,receiverFilter);
        IntentFilter bluetoothfilter = new IntentFilter();
        bluetoothfilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(new BTHeadSetConnectionReceiver(),bluetoothfilter);
    }

    /**
     * Handles both notification button presses and plain start requests. Every call ends by
     * loading the play mode once per service instance and returning START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            // Previous and next route to the podcast seek variants when the current item is an
            // episode. For example, next on an episode skips 30 seconds instead of changing track
            // while time remains.
            if (intent.getAction().equals(FlagPrv)) {
                if(currentSong != null) {
                    if (currentSong.isPodCast())
                        prv_podcast();
                    else
                        prv();
                }
            }
            if (intent.getAction().equals(FlagPlayPause))
                play();
            if (intent.getAction().equals(FlagNext)) {
                if (currentSong != null) {
                    if (currentSong.isPodCast())
                        next_podcast();
                    else
                        nxt();
                }
            }
        }else{
            // A start intent without an action requests audio focus. setUpAudioManager does
            // nothing until a player exists. A null intent, which START_STICKY delivers when the
            // system restarts the service, skips both branches.
            if (intent != null)
                setUpAudioManager();
        }


        // Loaded only when behavior_values is still null, so later starts keep the in-memory modes
        // set by setShuffle or setCycle. A mode other than the three listed leaves both flags at
        // their current values.
        if(behavior_values == null){
            behavior_values = new Behavior_values(this);
            int mode = behavior_values.getPlayModeStatus();
            if(mode == Behavior_values.PLAY_MODE_NORMAL){
                shuffle = false;
                loop = false;
            }else if(mode == Behavior_values.PLAY_MODE_SHUFFLE){
                shuffle = true;
                loop = false;
            }else if(mode == Behavior_values.PLAY_MODE_LOOP){
                shuffle = false;
                loop = true;
            }
        }

        // START_STICKY makes the system recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    /**
     * Releases resources only when nothing is playing; while the player runs, onDestroy leaves
     * everything in place.
     */
    @Override
    public void onDestroy() {
        if(!isPlaying()) {
            // All steps share one try, so an exception in an early step skips every later one,
            // including the release of the player.
            try {
                if (mySession != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                        mySession.setActive(false);
                        mySession.release();
                    }
                }
                if(currentSong != null && currentSong.isPodCast() && notificationManagerCompat != null)
                    notificationManagerCompat.cancelAll();
                // mediaButtonReceiver is registered only by setUpMediaSession, so it is
                // unregistered only if that ran.
                if (mediaButtonReceiver != null)
                    unregisterReceiver(mediaButtonReceiver);
                unregisterReceiver(headsetUnpplugListener);
                // notificationManager is set only below API 26, mHandler only once a podcast played.
                if (notificationManager != null)
                    notificationManager.cancelAll();
                if (mHandler != null)
                    mHandler.removeCallbacks(runnable);
                stopForeground(true);
                if (wifiLock != null && wifiLock.isHeld())
                    wifiLock.release();
                if (player != null)
                    player.release();
            }catch (Exception e){
                //Just do nothing
                //ReceiverController is already unregisted
            }
        }
    }

    @Override
    public void onLowMemory() {

    }

    /**
     *  Playlist Controller
     */
        public void playSong(Song song){
            // findSongPosition matches by path and returns 0 when nothing matches, so a song
            // missing from the playlist starts the first entry.
            int pos = findSongPosition(song);
            playSong(pos);
        }

        /**
         * With an empty playlist this starts a new playlist at the first given song, so songList
         * must then be non-empty. Otherwise it appends the songs without changing the current
         * playback.
         */
        public void addToPlaylist(List<Song> songList){
            if(mPlaylist.size() == 0){
                playNewPlaylist(songList.get(0),songList);
            }else {
                if (shuffle) {
                    // New positions join the unplayed shuffle pool before addAll, because they are
                    // numbered from the old size. For example, a list of 5 plus 2 songs adds
                    // positions 5 and 6. The pool must already exist in shuffle mode.
                    for (int x = 0; x < songList.size(); x++) {
                        shuffleListOrder.add(new songPositionShuffle(mPlaylist.size() + x));
                    }
                }
                mPlaylist.addAll(songList);
                if (listenerSongListActivity != null)
                    listenerSongListActivity.onNeedReloadAdapter();
                if (listenerMainActivity != null)
                    listenerMainActivity.onNeedReloadAdapter();
            }
        }

        /**
         * The decision reads the stored play mode from Behavior_values, not the in-memory shuffle
         * field; the local variable shadows that field.
         */
        public void playNewPlaylist(Song song, List<Song> songList){
            Boolean shuffle;
            if(behavior_values != null){
                shuffle = behavior_values.getPlayModeStatus() == Behavior_values.PLAY_MODE_SHUFFLE;
            }else {
                behavior_values = new Behavior_values(this);
                shuffle = behavior_values.getPlayModeStatus() == Behavior_values.PLAY_MODE_SHUFFLE;
            }
            if (shuffle) {
                // playNewPlaylistShuffle first starts a random position, and playSong(song) then
                // replaces it with the requested song. The random pick stays at the head of the
                // played history, and the requested song stays in the unplayed pool.
                playNewPlaylistShuffle(song, songList);
                playSong(song);
            } else {
                newPlaylist(songList);
                playSong(findSongPosition(song));
                if (!song.isPodcast()) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // service context. Podcasts do not open the full player.
                    Intent myIntent = new Intent(MediaPlayerService.this, Player_view.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myIntent);
                }
            }
        }

        /**
         * Stores shuffle as the play mode and clears loop. The pool is built after newPlaylist, so
         * its size matches the new list, and then a random position plays.
         */
        public void playNewPlaylistShuffle(Song song, List<Song> songList){
            if(behavior_values != null){
                behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_SHUFFLE);
            }else{
                behavior_values = new Behavior_values(this);
                behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_SHUFFLE);
            }
            shuffle = true;
            loop = false;
            newPlaylist(songList);
            shuffleListOrderInit();
            playSong(getShufflePos());
            if(!song.isPodcast()) {
                Intent myIntent = new Intent(MediaPlayerService.this, Player_view.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
            }
        }

        /**
         * Returns the live list, so callers see later additions and removals, and their own
         * changes alter the playlist.
         */
        public List<Song> getPlaylist(){
            return mPlaylist;
        }

        /**
         * Requires a current song; it throws when currentSong is null.
         */
        public int getCurrentPosition(){
            return currentSong.pos;
        }

        public CurrentSong getCurrentSong() {
            return currentSong;
        }

        /**
         * Position in milliseconds; requires a non-null player.
         */
        public void seekTo(int progress){
            player.seekTo(progress);
        }

        public boolean isPlayerNull(){
            return player == null;
        }

        public boolean isPodcast(){
            if(currentSong == null)
                return false;

            return currentSong.isPodCast();
        }

        public Boolean isPlaying(){
            if(player == null)
                return false;

            return player.isPlaying();
        }

        public Boolean isShuffle() {
            return shuffle;
        }

        public Boolean isCycling(){
            return loop;
        }

        /**
         * One-shot read: it returns the flag and clears it. Below API 26 it returns false and
         * leaves the flag untouched.
         */
        public boolean mustPlay(){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                return false;

            boolean result = mustPlay != null ? mustPlay : false;

            mustPlay = false;
            return result;
        }

        /**
         * Ignored while the player is playing, so a running track cannot be flagged.
         */
        public void setMustPlay(boolean val){
            if(player == null || !player.isPlaying())
                mustPlay = val;

        }

        /**
         * Starts the item at position. It tears down the previous playback and then takes one of
         * three paths: podcast episode, existing local file, or missing file. An index past the
         * end is resolved from the current song.
         */
        public void playSong(final int position) {

            // Set for every start attempt, including ones that fail; mustPlay() consumes it.
            mustPlay = true;

            if (player != null)
                player.stop();
            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();
            if(currentSong != null && notificationManagerCompat != null) {
                if (currentSong.isPodCast())
                    notificationManagerCompat.cancelAll();
            }

            // Stops the previous episode's progress loop. playerPodcastPrepared starts a new loop
            // only once the next episode is prepared.
            if(mHandler != null)
                mHandler.removeCallbacks(runnable);

            if (mPlaylist != null) {
                if (position < mPlaylist.size()) {

                    // currentSong changes before the new player exists, so errors below must reset
                    // it themselves.
                    currentSong = new CurrentSong(mPlaylist.get(position), position);
                    // If the episode was downloaded to external storage under the podcast ID, the
                    // episode ID and the extension from PodcastEpisodeHelper, currentSong is
                    // rebuilt from that folder's PodcastEpisodeObject. The local copy then plays
                    // instead of the stream.
                    if (currentSong.isPodCast() && new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + currentSong.getPodCastID() + "/" + currentSong.getPodCastEpisodeID() + "/episode." + PodcastEpisodeHelper.getEpisodeExt(currentSong.getPodCastID(),currentSong.getPodCastEpisodeID())).exists()) {
                        currentSong = new CurrentSong(new PodcastEpisodeObject(this, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + currentSong.getPodCastID() + "/" + currentSong.getPodCastEpisodeID()), position);
                    }


                    if (currentSong.isPodCast()) {

                        try {

                            if (player != null)
                                player.release();

                            // Streamed episodes get a bare MediaPlayer that reports buffering.
                            // Downloaded ones use MediaPlayer.create, which returns an already
                            // prepared player.
                            if (!currentSong.isDownloaded()) {
                                player = new MediaPlayer();
                                player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                                    @Override
                                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                                        if (listenerPlayer != null) {
                                            // Only percentages outside 0–100 are rescaled and
                                            // forwarded; in-range values are dropped. For example,
                                            // -1073741825 gives abs − 1 = 1073741824, and ×100 /
                                            // Integer.MAX_VALUE ≈ 50. onPodcastLoadListener must
                                            // be set here.
                                            if(percent < 0 || percent > 100) {
                                                long aux = Math.abs(percent) - 1;
                                                percent = (int) Math.round((aux * 100.00) / Integer.MAX_VALUE);
                                                onPodcastLoadListener.onBufferUpdate(percent);
                                            }
                                        }

                                        if (listenerPlayerfullscreen != null) {
                                            // When both player listeners are registered, the first
                                            // block has already brought percent into range, so
                                            // this test fails and the value is sent once.
                                            if (percent < 0 || percent > 100) {
                                                long aux = Math.abs(percent) - 1;
                                                percent = (int) Math.round((aux * 100.00) / Integer.MAX_VALUE);
                                                onPodcastLoadListener.onBufferUpdate(percent);
                                            }
                                        }
                                    }
                                });
                            } else {
                                player = MediaPlayer.create(MediaPlayerService.this, currentSong.getUri());
                            }

                            // The helper is bound to this episode; playerPodcastPrepared reads its
                            // saved progress and the completion listener deletes it. saveEpisode
                            // records the episode's metadata with the current time.
                            podcastEpisodeHelper = new PodcastEpisodeHelper(MediaPlayerService.this, currentSong.getPodCastID(), currentSong.getPodCastEpisodeID());
                            podcastEpisodeHelper.saveEpisode(new PodcastEpisodeObject(
                                    currentSong.getName(),
                                    currentSong.getUrl(),
                                    currentSong.getPodCastDescription(),
                                    currentSong.getPodcastEpisodeDate().toString(),
                                    currentSong.getSong().getImageURL(),
                                    currentSong.getPodCastName(),
                                    currentSong.getPodCastName(),
                                    currentSong.getPodCastID(),
                                    null,
                                    Calendar.getInstance().getTime(),
                                    currentSong.getRss()),
                                    podcastEpisodeHelper.getEpisodImage(),
                                    podcastEpisodeHelper.getEpisodeExt(),
                                    currentSong.getSong().getPath()
                            );
                            // A partial wake lock keeps the CPU running with the screen off;
                            // MediaPlayer needs the WAKE_LOCK permission for it. The Wi-Fi lock
                            // keeps the radio up while streaming. It is released when the episode
                            // completes or fails, when its load is cancelled or finds no network,
                            // and when the next item starts.
                            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                            // The stream type is set before any prepare call, as MediaPlayer
                            // requires.
                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            wifiLock = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE))
                                    .createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
                            wifiLock.acquire();


                            // A downloaded episode is already prepared by create, so it starts at
                            // once.
                            if (currentSong.isDownloaded()) {
                                playerPodcastPrepared();

                            } else {

                                if (isNetworkAvailable()) {
                                    // Cancellation becomes possible only for the asynchronous
                                    // prepare; onPrepared closes that window again.
                                    canPlayerPodcastCancel = true;
                                    player.setDataSource(currentSong.getUrl());
                                    player.prepareAsync();

                                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mediaPlayer) {
                                            canPlayerPodcastCancel = false;
                                            playerPodcastPrepared();
                                        }
                                    });

                                } else {
                                    // Without a network the load ends here. player becomes null,
                                    // so the listeners below are not registered, and the load
                                    // listener gets onError.
                                    canPlayerPodcastCancel = false;
                                    wifiLock.release();
                                    player = null;
                                    currentSong = null;
                                    Toast.makeText(this, getString(R.string.PodCastErroLoadMessege), Toast.LENGTH_SHORT).show();
                                    if (onPodcastLoadListener != null)
                                        onPodcastLoadListener.onError();

                                }
                            }

                            // Completion and error handling cover both streamed and downloaded
                            // episodes.
                            if(player != null){
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {

                                        try {

                                            // A finished episode drops its saved progress, so the
                                            // next play starts from 0. After an error, which
                                            // clears currentSong in onError, the progress stays.
                                            if (currentSong != null)
                                                podcastEpisodeHelper.deleteProgress();

                                            if(wifiLock != null && wifiLock.isHeld())
                                                wifiLock.release();

                                            // With more than one item the next one starts through
                                            // nxt, in shuffle or list order. If nxt throws, or
                                            // there is only one item, playback stops and the
                                            // notification, session and listeners show the
                                            // finished player's state.
                                            if (getPlaylist().size() > 1) {
                                                try {
                                                    nxt();
                                                } catch (Exception e) {
                                                    setUpNotification();
                                                    updateMediaSessionStatus();
                                                    if (listenerPlayer != null)
                                                        listenerPlayer.onChangePlayerStatus(mp.isPlaying());
                                                    if (listenerPlayerfullscreen != null)
                                                        listenerPlayerfullscreen.onChangePlayerStatus(mp.isPlaying());
                                                    if (listenerSongListActivity != null)
                                                        listenerSongListActivity.onChangePlayerStatus(mp.isPlaying());
                                                    if (listenerMainActivity != null)
                                                        listenerMainActivity.onChangePlayerStatus(mp.isPlaying());
                                                }
                                            } else {
                                                setUpNotification();
                                                updateMediaSessionStatus();
                                                if (listenerPlayer != null)
                                                    listenerPlayer.onChangePlayerStatus(mp.isPlaying());
                                                if (listenerPlayerfullscreen != null)
                                                    listenerPlayerfullscreen.onChangePlayerStatus(mp.isPlaying());
                                                if (listenerSongListActivity != null)
                                                    listenerSongListActivity.onChangePlayerStatus(mp.isPlaying());
                                                if (listenerMainActivity != null)
                                                    listenerMainActivity.onChangePlayerStatus(mp.isPlaying());
                                            }
                                        } catch (Exception e) {
                                            canPlayerPodcastCancel = false;
                                            currentSong = null;
                                            Toast.makeText(MediaPlayerService.this, getString(R.string.PodCastErroLoadMessege), Toast.LENGTH_SHORT).show();
                                            if (onPodcastLoadListener != null)
                                                onPodcastLoadListener.onError();
                                        }
                                    }
                                });

                                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        // Returning false makes MediaPlayer call the
                                        // OnCompletionListener next. That handler then runs with
                                        // currentSong null, so nxt in list order resets the
                                        // playlist.
                                        player = null;
                                        currentSong = null;
                                        Toast.makeText(MediaPlayerService.this, getText(R.string.PodCastErroLoadMessege), Toast.LENGTH_SHORT).show();
                                        if (onPodcastLoadListener != null)
                                            onPodcastLoadListener.onError();
                                        return false;
                                    }
                                });
                            }

                        } catch (Exception e) {
                            // Reached by setup failures such as a setDataSource error. The current
                            // song stays set and the load listener gets onError.
                            canPlayerPodcastCancel = false;
                            if (onPodcastLoadListener != null)
                                onPodcastLoadListener.onError();
                            Toast.makeText(MediaPlayerService.this, "Error", Toast.LENGTH_SHORT).show();
                        }

                    } else if (new File(currentSong.getPath()).exists()) {

                        // The old player is released, not only stopped, so its native resources
                        // go. create returns null when the file cannot be opened or decoded.
                        // Playback state and playlist are then reset.
                        if (player != null)
                            player.release();
                        player = MediaPlayer.create(MediaPlayerService.this, currentSong.getUri());

                        if (player == null) {
                            player = null;
                            currentSong = null;
                            mPlaylist = new ArrayList<>();
                            if (listenerPlayer != null)
                                listenerPlayer.onErroLoad();
                            if (listenerPlayerfullscreen != null)
                                listenerPlayerfullscreen.onErroLoad();

                            Toast.makeText(MediaPlayerService.this, R.string.PodcastNotAvailable, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The partial wake lock keeps the CPU awake while the screen is off;
                        // MediaPlayer needs the WAKE_LOCK permission for it.
                        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

                        //Equalizer
                        setEqualizer();
                        //Equalizer

                        player.start();

                        // Loop mode repeats one track by rebuilding the player at the same
                        // position. Otherwise nxt advances.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (loop) {
                                    if (currentSong != null)
                                        playSong(currentSong.pos);
                                    else {
                                        player = null;
                                        currentSong = null;
                                        mPlaylist = new ArrayList<>();
                                        if (listenerPlayer != null)
                                            listenerPlayer.onErroLoad();
                                        if (listenerPlayerfullscreen != null)
                                            listenerPlayerfullscreen.onErroLoad();

                                        Toast.makeText(MediaPlayerService.this, R.string.PodcastNotAvailable, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    nxt();
                                }
                            }
                        });

                        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                Toast.makeText(MediaPlayerService.this, "Erro", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        });

                        //Media Session
                        updateMediaSession();

                        //Notification
                        setUpNotification();

                        if (listenerPlayer != null)
                            listenerPlayer.onChangePlayerStatus(true);
                        if (listenerPlayerfullscreen != null)
                            listenerPlayerfullscreen.onChangePlayerStatus(true);

                    } else {
                        // The missing file is dropped. currentSong already points at it, so
                        // removeFromPlaylist plays whatever slid into its index. For example, in
                        // [A,B,C] with B missing, C moves to index 1 and plays. With a single
                        // item, all state is reset.
                        if (mPlaylist.size() > 1)
                            removeFromPlaylist(currentSong.pos);
                        else {
                            player = null;
                            currentSong = null;
                            mPlaylist = new ArrayList<>();
                            if (listenerPlayer != null)
                                listenerPlayer.onErroLoad();
                            if (listenerPlayerfullscreen != null)
                                listenerPlayerfullscreen.onErroLoad();

                            Toast.makeText(MediaPlayerService.this, R.string.PodcastNotAvailable, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {


                    // The index is past the end, for example after removals. updatePos re-finds
                    // the current song by path and nxt continues from there; without a current
                    // song only an error is reported.
                    if (currentSong != null) {
                        currentSong.updatePos();
                        nxt();
                    } else {
                        if (listenerPlayer != null)
                            listenerPlayer.onErroLoad();
                        if (listenerPlayerfullscreen != null)
                            listenerPlayerfullscreen.onErroLoad();

                        Toast.makeText(MediaPlayerService.this, R.string.PodcastNotAvailable, Toast.LENGTH_SHORT).show();
                    }

                }
            } else {
                if (listenerPlayer != null)
                    listenerPlayer.onErroLoad();
                if (listenerPlayerfullscreen != null)
                    listenerPlayerfullscreen.onErroLoad();

                Toast.makeText(MediaPlayerService.this, R.string.PodcastNotAvailable, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * True only when an active network exists and reports itself connected.
         */
        private boolean isNetworkAvailable() {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        /**
         * Works only during an asynchronous podcast prepare. It releases the player and the Wi-Fi
         * lock and drops the current song without notifying any listener.
         */
        public void playerPodcastCancel(){
            if(canPlayerPodcastCancel){
                player.release();
                if (wifiLock.isHeld())
                    wifiLock.release();
                player = null;
                currentSong = null;
            }

        }

        /**
         * Starts a prepared episode at its saved position and then starts the progress-saving
         * loop. If the current song was dropped meanwhile, it resets everything and reports an
         * error.
         */
        private void playerPodcastPrepared(){
            if(currentSong == null){
                player = null;
                currentSong = null;
                mPlaylist = new ArrayList<>();
                if (listenerPlayer != null)
                    listenerPlayer.onErroLoad();
                if (listenerPlayerfullscreen != null)
                    listenerPlayerfullscreen.onErroLoad();

                Toast.makeText(MediaPlayerService.this, R.string.PodcastNotAvailable, Toast.LENGTH_SHORT).show();
                return;
            }

            // Duration in milliseconds from the prepared player, stored on the Song.
            currentSong.setDuration(player.getDuration());

            // Resumes where the helper last saved this episode's progress.
            player.seekTo(podcastEpisodeHelper.getEpisodProgress());

            //Equalizer
            setEqualizer();
            //Equalizer


            player.start();

            if (onPodcastLoadListener != null)
                onPodcastLoadListener.onLoad();

            // For podcasts this call loads the episode art and pushes it to the session and the
            // notification itself; its null return value is not used.
            currentSong.getAlbumArtImg();
            // The session is updated only when a player listener is registered, and twice when
            // both are.
            if (listenerPlayer != null) {
                updateMediaSession();
                listenerPlayer.onChangePlayerStatus(true);
            }
            if (listenerPlayerfullscreen != null) {
                updateMediaSession();
                listenerPlayerfullscreen.onChangePlayerStatus(true);

            }

            mHandler = new WeakHandler();

            // Saves the position every 5000 ms while playing, but not within the last five
            // seconds. For example, with a duration of 600000, position 596000 is not saved, so a
            // nearly finished episode keeps its earlier progress. The runnable reschedules itself
            // until its callbacks are removed.
            runnable = new Runnable() {

                @Override
                public void run() {

                    if(player != null && player.isPlaying()) {
                        if(player.getCurrentPosition() < (player.getDuration() - 5000)) {
                            podcastEpisodeHelper.saveEpisodeProgress(player.getCurrentPosition());
                        }
                    }

                    mHandler.postDelayed(this, 5000);
                }
            };

            mHandler.post(runnable);
        }

        public void externalPlay(){
            play();
        }

        public void externalNext(){
            // Requires a current song. For a podcast, next skips 30 seconds while that stays
            // before the end.
            if(currentSong.isPodCast())
                next_podcast();
            else
                nxt();
        }

        public void externalPrv(){
            // Without a current song there is nothing to step back from, so all playback state is
            // reset and the error is reported.
            if(currentSong == null){
                player = null;
                currentSong = null;
                mPlaylist = new ArrayList<>();
                if (listenerPlayer != null)
                    listenerPlayer.onErroLoad();
                if (listenerPlayerfullscreen != null)
                    listenerPlayerfullscreen.onErroLoad();

                Toast.makeText(MediaPlayerService.this, R.string.PodcastNotAvailable, Toast.LENGTH_SHORT).show();
                return;
            }

            if(currentSong.isPodCast())
                prv_podcast();
            else
                prv();
        }

        public void externalRealPrv(){
            // Goes straight to the previous item, with no five-second restart rule and no podcast
            // seeking.
            prev();
        }

        /**
         * Changes only the in-memory flag. It neither stores a play mode nor clears shuffle.
         */
        public void setCycle(Boolean cycle){
            this.loop = cycle;
            if (listenerPlayer != null)
                listenerPlayer.onChangeCycle(this.loop);
            if (listenerPlayerfullscreen != null)
                listenerPlayerfullscreen.onChangeCycle(this.loop);
        }

        public void setShuffle(Boolean shuffle) {
            this.shuffle = shuffle;
            // Turning shuffle on refills the pool from the whole playlist and clears the history;
            // turning it off leaves both lists unchanged.
            if(shuffle)
                shuffleListOrderInit();
            if (listenerPlayer != null)
                listenerPlayer.onChangeShuffle(this.shuffle);
            if (listenerPlayerfullscreen != null)
                listenerPlayerfullscreen.onChangeShuffle(this.shuffle);
        }

        /**
         * Refuses to shrink the playlist below one item.
         */
        public void removeFromPlaylist(int pos){
            if(mPlaylist.size() > 1) {
                mPlaylist.remove(pos);
                // If the removed item was playing, shuffle picks the next item. Otherwise the item
                // that slid into the same index plays, wrapping to 0 when the last item was
                // removed.
                if (pos == currentSong.pos) {
                    if (isShuffle()) {
                        externalNext();
                    } else {
                        if (pos >= mPlaylist.size()) {
                            playSong(0);
                        } else {
                            playSong(pos);
                        }
                    }
                }
                // Re-finds the current song by path, because earlier removals shift its index. For
                // example, current at 4 with item 2 removed becomes 3.
                if (currentSong != null)
                    currentSong.updatePos();
                if (listenerPlayer != null)
                    listenerPlayer.onNeedReloadAdapter();
            }else {
                Toast.makeText(this, R.string.removeFromPlayListAvoid, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Removes, then inserts at to in the shortened list. For example, [A,B,C,D] moved from 0
         * to 2 gives [B,C,A,D]. Requires a current song for updatePos.
         */
        public void MoveOnPlaylist(int from, int to) {
            Song song = mPlaylist.get(from);
            mPlaylist.remove(from);
            mPlaylist.add(to,song);
            currentSong.updatePos();
            if (listenerPlayer != null)
                listenerPlayer.onNeedReloadAdapter();
        }

        public int getCurrentProgress(){
            // Playback position in milliseconds; requires a non-null player.
            return player.getCurrentPosition();
        }

        //NewPlaylist
        private void newPlaylist(List<Song> songs) {
            // Copies into a new list, so the caller's list and the service's playlist do not share
            // later changes.
            mPlaylist = new ArrayList<>();
            mPlaylist.addAll(songs);
        }

        //findSong
        private int findSongPosition(Song song){
            // Returns the first index whose path matches. Duplicates resolve to their first copy,
            // and no match returns 0.
            int position = 0;
            for(int x = 0; x < mPlaylist.size(); x++){
                if(mPlaylist.get(x).getPath().equals(song.getPath())){
                    position = x;
                    break;
                }
            }
            return position;
        }

        //Controllers
        private void play() {
            // Toggles play and pause. The equalizer is attached again on every resume. The
            // notification, session state and all four listeners then get the state the player has
            // after the toggle. With no player nothing happens.
            if (player != null) {
                if (player.isPlaying())
                    player.pause();
                else {
                    //Equalizer
                    setEqualizer();
                    //Equalizer
                    player.start();
                }

                setUpNotification();
                updateMediaSessionStatus();
                if (listenerPlayer != null)
                    listenerPlayer.onChangePlayerStatus(player.isPlaying());
                if (listenerPlayerfullscreen != null)
                    listenerPlayerfullscreen.onChangePlayerStatus(player.isPlaying());
                if (listenerSongListActivity != null)
                    listenerSongListActivity.onChangePlayerStatus(player.isPlaying());
                if (listenerMainActivity != null)
                    listenerMainActivity.onChangePlayerStatus(player.isPlaying());
            }
        }

        private void next_podcast() {
            // Jumps 30 seconds ahead when that stays before the end. For example, at 590000 of
            // 600000, the target 620000 is not below the duration, so the next item plays.
            if (((player.getCurrentPosition() + 30000) < player.getDuration()))
                player.seekTo(player.getCurrentPosition() + 30000);
            else
                nxt();
        }

        private void nxt() {
            // Shuffle draws an unplayed position. List order wraps from the last item to 0.
            if (shuffle) {
                playSong(getShufflePos());
            } else {
                if (currentSong != null) {
                    if (currentSong.pos == mPlaylist.size() - 1)
                        playSong(0);
                    else
                        playSong(currentSong.pos + 1);
                } else {
                    player = null;
                    currentSong = null;
                    mPlaylist = new ArrayList<>();
                    if (listenerPlayer != null)
                        listenerPlayer.onErroLoad();
                    if (listenerPlayerfullscreen != null)
                        listenerPlayerfullscreen.onErroLoad();

                    Toast.makeText(MediaPlayerService.this, R.string.PodcastNotAvailable, Toast.LENGTH_SHORT).show();
                }
            }

            // The player listeners are told playing=true even when the load then fails, since
            // onErroLoad follows separately.
            if (listenerPlayer != null)
                listenerPlayer.onChangePlayerStatus(true);
            if (listenerPlayerfullscreen != null)
                listenerPlayerfullscreen.onChangePlayerStatus(true);
        }

        private int getShufflePos(){

            // A single-item playlist returns 0 and leaves the shuffle lists untouched.
            if(mPlaylist.size() == 1){
                return 0;
            }else {
                // The pool is refilled when it is missing, when the round is used up, or when it
                // is larger than the playlist after removals.
                if (shuffleListOrder == null || shuffleListOrder.isEmpty() || shuffleListOrder.size() > mPlaylist.size())
                    shuffleListOrderInit();

                int index;
                int posToplay;
                Random random = new Random();

                index = random.nextInt(shuffleListOrder.size());//get the random index, not the random song. Song will be selected with the saved index
                posToplay = shuffleListOrder.get(index).getPos();

                // The drawn entry moves from the pool to the front of the history, so it is not
                // drawn again this round and prev can return to it.
                shuffleplayedListOrder.add(0, shuffleListOrder.get(index));
                shuffleListOrder.remove(index);//remove the song from the list. In this way, this index in the playlist will not be used in the next song

                if (posToplay > (mPlaylist.size() - 1)) {
                    shuffleListOrderInit();
                    getShufflePos();
                }
                return posToplay;
            }
        }

        /**
         * Fills the pool with every index from 0 to size − 1 and empties the history.
         */
        private void shuffleListOrderInit(){
            shuffleListOrder = new ArrayList<>();
            shuffleplayedListOrder = new ArrayList<>();
            for(int x = 0; x < mPlaylist.size(); x++){
                shuffleListOrder.add(new songPositionShuffle(x));
            }

        }

        private void prv_podcast() {
            // Under five seconds in, it goes to the previous item; under ten seconds, it restarts.
            // Otherwise it steps back ten seconds. For example, 7 s seeks to 0 and 25 s seeks to
            // 15 s.
            if (player.getCurrentPosition() < 5000)
                prev();
            else
            if (player.getCurrentPosition() < 10000)
                player.seekTo(0);
            else
                player.seekTo(player.getCurrentPosition() - 10000);
        }

        private void prv(){
            if(currentSong != null) {
                // In the first five seconds, previous changes track. Later, it restarts the
                // current item by rebuilding its player.
                if (player.getCurrentPosition() < 5000)
                    prev();
                else
                    playSong(currentSong.pos);

                if (listenerPlayer != null)
                    listenerPlayer.onChangePlayerStatus(true);
                if (listenerPlayerfullscreen != null)
                    listenerPlayerfullscreen.onChangePlayerStatus(true);
            }else {
                player = null;
                currentSong = null;
                mPlaylist = new ArrayList<>();
                if (listenerPlayer != null)
                    listenerPlayer.onErroLoad();
                if (listenerPlayerfullscreen != null)
                    listenerPlayerfullscreen.onErroLoad();

                Toast.makeText(MediaPlayerService.this, R.string.PodcastNotAvailable, Toast.LENGTH_SHORT).show();
            }
        }

        private void prev() {
            if (shuffle) {
                if (shuffleListOrder == null)
                    shuffleListOrder = new ArrayList<>();

                if (shuffleplayedListOrder != null && shuffleplayedListOrder.size() > 0) {

                    // The history head is normally the current song, because getShufflePos pushed
                    // it, so the entry after it is the one played before. For example, history
                    // [5,2,7] with 5 current pops 5, plays 2 and leaves [2,7]. If the head is not
                    // current, a fresh random position is drawn.
                    int posToplay = shuffleplayedListOrder.get(0).getPos();
                    int newPos = 0;

                    shuffleplayedListOrder.remove(0);

                    if (posToplay == currentSong.pos && shuffleplayedListOrder.size() > 0)
                        newPos = shuffleplayedListOrder.get(0).getPos();
                    else
                        newPos = getShufflePos();

                    // The current position goes back into the pool, so it can be drawn again in
                    // this round.
                    shuffleListOrder.add(new songPositionShuffle(currentSong.pos));

                    playSong(newPos);

                } else {
                    // With no history, previous falls back to the next item.
                    externalNext();
                }
            } else {
                if (currentSong != null) {
                    // List order wraps from the first item to the last.
                    if (currentSong.pos == 0)
                        playSong(mPlaylist.size() - 1);
                    else
                        playSong(currentSong.pos - 1);
                } else {
                    player = null;
                    currentSong = null;
                    mPlaylist = new ArrayList<>();
                    if (listenerPlayer != null)
                        listenerPlayer.onErroLoad();
                    if (listenerPlayerfullscreen != null)
                        listenerPlayerfullscreen.onErroLoad();

                    Toast.makeText(MediaPlayerService.this, R.string.PodcastNotAvailable, Toast.LENGTH_SHORT).show();
                }
            }
        }

    //Setups
    private void setUpAudioManager(){
        // Needs an existing player. Each call requests focus for music with a new listener.
        if(player != null) {
            if(headsetUnpplugListener == null){
                headsetUnpplugListener = new headsetUnpplugListener();
                registerReceiver(headsetUnpplugListener,new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            }
            if(audioManager == null)
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case (AudioManager.AUDIOFOCUS_GAIN):
                            if (player != null) {
                                // Regaining focus resumes only a pause caused by transient loss;
                                // otherwise it lifts ducking back to full player volume.
                                if(stopFromLostFocus) {
                                    play();
                                    stopFromLostFocus = false;
                                }else {
                                    if (volumeDown) {
                                        volumeDown = false;
                                        player.setVolume(1, 1);
                                    }
                                }
                            }
                            break;
                        case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT):
                            if(player !=null && player.isPlaying()){
                                stopFromLostFocus = true;
                                play();
                            }
                            break;
                        case (AudioManager.AUDIOFOCUS_LOSS):
                            // Permanent loss pauses without setting stopFromLostFocus, so a later
                            // gain does not resume playback.
                            if (player != null && player.isPlaying()) {
                                play();
                            }
                            break;
                        case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK):
                            if (player != null && player.isPlaying()) {
                                // Ducks to a quarter of the stream level. For example, stream 12
                                // of 15 gives 0.8, and the player is set to 0.2.
                                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                int originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                volume = (float) originalVolume / maxVolume;
                                player.setVolume(volume / 4, volume / 4);
                                volumeDown = true;
                            }
                            break;
                        case (AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK):
                            if(player != null && player.isPlaying() && volumeDown){
                                volumeDown = false;
                                player.setVolume(volume,volume);
                            }
                            break;
                        default: break;
                    }
                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Pauses playback when a wired headset broadcast or a Bluetooth ACL disconnect arrives. Its
     * action only toggles, so it acts only while playing. The plug broadcast's state extra is not
     * read, so plugging in pauses as well.
     */
    private class headsetUnpplugListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch(intent.getAction()) {
                case Intent.ACTION_HEADSET_PLUG:
                    if (player != null && player.isPlaying())
                        play();
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                    if (player != null && player.isPlaying())
                        play();
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    if ( player != null && player.isPlaying())
                        play();
                    break;
            }
        }

    }

    /**
     * Builds the session once. Below Lollipop only the media button receiver is registered, and
     * mySession stays null.
     */
    private void setUpMediaSession(){
        if(mySession == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mySession = new MediaSession(getApplicationContext(), "Tag");
                PlaybackState state = new PlaybackState.Builder()
                        .setActions(
                                PlaybackState.ACTION_STOP |
                                PlaybackState.ACTION_PAUSE |
                                PlaybackState.ACTION_PLAY |
                                PlaybackState.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackState.ACTION_SKIP_TO_NEXT |
                                PlaybackState.ACTION_FAST_FORWARD |
                                PlaybackState.ACTION_PLAY_PAUSE
                        ).build();
                mySession.setPlaybackState(state);
                mySession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);
                mySession.setFlags(MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            }

            IntentFilter filter_action_music = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonReceiver = new RemoteControllerReciver();
            // Priority 1000 places this receiver ahead of lower-priority receivers for ordered
            // media button broadcasts.
            filter_action_music.setPriority(1000);
            registerReceiver(mediaButtonReceiver, filter_action_music);
            Intent intent= new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(new ComponentName(getPackageName(), RemoteControllerReciver.class.getName()));
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mySession.setMediaButtonReceiver(pi);

                // The session's skip callbacks use the song routes prv and nxt even for podcasts,
                // unlike the notification buttons. Play and pause go through the play toggle only
                // when it would change the state.
                mySession.setCallback(new MediaSession.Callback() {

                    @Override
                    public void onSkipToPrevious() {
                        super.onSkipToPrevious();
                        prv();
                    }

                    @Override
                    public void onSkipToNext() {
                        super.onSkipToNext();
                        nxt();
                    }

                    @Override
                    public void onPause() {
                        super.onPause();
                        if (player != null && player.isPlaying()) {
                            play();
                        }
                    }

                    @Override
                    public void onPlay() {
                        super.onPlay();
                        if (player != null && !player.isPlaying()) {
                            play();
                        }
                    }
                });
                mySession.setActive(true);
            }
        }
    }

    /**
     * Publishes the playing state, then the title, artist and art: podCastImage for episodes,
     * MediaStore album art for songs, or a default drawable. With no current song the session is
     * deactivated.
     */
    private void updateMediaSession() {

        updateMediaSessionStatus();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(currentSong != null) {

                Bitmap bitmap = currentSong.isPodCast() ? currentSong.podCastImage : currentSong.getAlbumArtImg();

                if(bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.album_big);
                }


                MediaMetadata metadata = new MediaMetadata.Builder()
                        .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap)
                        .putString(MediaMetadata.METADATA_KEY_ARTIST, currentSong.getArtist())
                        .putString(MediaMetadata.METADATA_KEY_TITLE, currentSong.getName())
                        .build();

                mySession.setMetadata(metadata);
                mySession.setActive(true);
            }else{
                mySession.setActive(false);
            }
        }
    }

    /**
     * Same as updateMediaSession, but with art supplied by the caller; null falls back to the
     * default album drawable.
     */
    private void updateMediaSession(Bitmap bitmap) {

        updateMediaSessionStatus();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(currentSong != null) {

                if(bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.album_big);
                }


                MediaMetadata metadata = new MediaMetadata.Builder()
                        .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap)
                        .putString(MediaMetadata.METADATA_KEY_ARTIST, currentSong.getArtist())
                        .putString(MediaMetadata.METADATA_KEY_TITLE, currentSong.getName())
                        .build();

                mySession.setMetadata(metadata);
                mySession.setActive(true);
            }else{
                mySession.setActive(false);
            }
        }
    }

    private MediaSession getMediaSession(){
        return mySession;
    }

    /**
     * Creates the session on first use. It requires a non-null player, and it reports position 0
     * and speed 1.0 with the current time.
     */
    private void updateMediaSessionStatus(){

        if (mySession == null) {
            setUpMediaSession();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (player.isPlaying()) {
                PlaybackState state = new PlaybackState.Builder()
                        .setActions(
                                PlaybackState.ACTION_STOP |
                                        PlaybackState.ACTION_PAUSE |
                                        PlaybackState.ACTION_PLAY |
                                        PlaybackState.ACTION_SKIP_TO_PREVIOUS |
                                        PlaybackState.ACTION_SKIP_TO_NEXT |
                                        PlaybackState.ACTION_FAST_FORWARD |
                                        PlaybackState.ACTION_PLAY_PAUSE
                        ).setState(PlaybackState.STATE_PLAYING,
                                0,
                                1.0f,
                                SystemClock.elapsedRealtime()
                        ).build();

                mySession.setPlaybackState(state);
            }else{
                PlaybackState state = new PlaybackState.Builder()
                        .setActions(
                                PlaybackState.ACTION_STOP |
                                        PlaybackState.ACTION_PAUSE |
                                        PlaybackState.ACTION_PLAY |
                                        PlaybackState.ACTION_SKIP_TO_PREVIOUS |
                                        PlaybackState.ACTION_SKIP_TO_NEXT |
                                        PlaybackState.ACTION_FAST_FORWARD |
                                        PlaybackState.ACTION_PLAY_PAUSE
                        ).setState(PlaybackState.STATE_PAUSED,
                                0,
                                1.0f,
                                SystemClock.elapsedRealtime()
                        ).build();

                mySession.setPlaybackState(state);
            }
        }
    }

    /**
     * Posts or refreshes the playback notification from currentSong and the player state, then
     * tells every listener which song is current. With no current song, all playback state is
     * reset instead.
     */
    private void setUpNotification(){
        if(notificationManagerCompat == null)
            notificationManagerCompat = NotificationManagerCompat.from(this);
        Intent next = new Intent(MediaPlayerService.this, MediaPlayerService.class).setAction(FlagNext);
        Intent back  = new Intent(MediaPlayerService.this, MediaPlayerService.class).setAction(FlagPrv);
        Intent pause = new Intent(MediaPlayerService.this, MediaPlayerService.class).setAction(FlagPlayPause);

        // All three share request code 0 but carry different actions, and intents that differ in
        // action give distinct PendingIntents.
        PendingIntent pi_next = PendingIntent.getService(this, 0, next, 0);
        PendingIntent pi_pause = PendingIntent.getService(this, 0, pause, 0);
        PendingIntent pi_prev = PendingIntent.getService(this, 0, back, 0);

        int pauseIcon = player != null && player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;

        if (currentSong != null) {
            Notification notification = null;
            Intent notifyIntent = new Intent(this, retorno.class);

            Bitmap bitmap = currentSong.isPodCast() ? currentSong.podCastImage : currentSong.getAlbumArtImg();
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);

            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.album_big);

            // Above Nougat the notification uses system action buttons with MediaStyle tied to the
            // session token. Nougat and older get custom RemoteViews layouts.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                String NOTIFICATION_CHANNEL_ID = "com.telsalor.player";
                Notification.Action[] notificationbuttons = new Notification.Action[4];

                Notification.Action action = new Notification.Action(android.R.drawable.ic_media_previous, "Prev", pi_prev);
                notificationbuttons[0] = action;

                action = new Notification.Action(pauseIcon, "Pause", pi_pause);
                notificationbuttons[1] = action;

                action = new Notification.Action(android.R.drawable.ic_media_next, "Next", pi_next);
                notificationbuttons[2] = action;

                // The channel and builder are created on the first call only. Later calls update
                // the title, text, art and buttons on the same builder, so the play/pause icon
                // follows the player.
                if (builder == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Now playing", NotificationManager.IMPORTANCE_LOW);
                        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.createNotificationChannel(notificationChannel);
                        builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                                .setSmallIcon(R.drawable.icon_mini_notification)
                                .setContentIntent(contentIntent)
                                .setContentTitle(this.currentSong.getName())
                                .setContentText(this.currentSong.getArtist())
                                .setLargeIcon(bitmap)
                                .setActions(notificationbuttons)
                                .setStyle(new Notification.MediaStyle()
                                        .setMediaSession(getMediaSession().getSessionToken()));
                    } else {
                        builder = new Notification.Builder(this)
                                .setSmallIcon(R.drawable.icon_mini_notification)
                                .setContentIntent(contentIntent)
                                .setContentTitle(this.currentSong.getName())
                                .setContentText(this.currentSong.getArtist())
                                .setLargeIcon(bitmap)
                                .setActions(notificationbuttons)
                                .setStyle(new Notification.MediaStyle()
                                        .setMediaSession(getMediaSession().getSessionToken()));
                    }
                } else {
                    builder
                            .setActions(notificationbuttons)
                            .setContentTitle(this.currentSong.getName())
                            .setContentText(this.currentSong.getArtist())
                            .setLargeIcon(bitmap);
                }

                notification = builder.build();
            } else {
                if (builder == null) {
                    builder = new Notification.Builder(this)
                            .setSmallIcon(R.drawable.icon_mini_notification)
                            .setContentTitle(this.currentSong.getName())
                            .setContentIntent(contentIntent)
                            .setContentText(this.currentSong.getArtist())
                            .setLargeIcon(bitmap);
                } else {
                    builder.setContentTitle(this.currentSong.getName())
                            .setContentIntent(contentIntent)
                            .setContentText(this.currentSong.getArtist())
                            .setLargeIcon(bitmap);
                }

                notification = builder.build();


                RemoteViews notificationLayoutBig;
                RemoteViews notificationLayoutSmall;

                if (!player.isPlaying()) {
                    notificationLayoutBig = new RemoteViews(getPackageName(), R.layout.notification_layout_big_stop);
                    notificationLayoutSmall = new RemoteViews(getPackageName(), R.layout.notification_layout_small_stop);
                } else {
                    notificationLayoutBig = new RemoteViews(getPackageName(), R.layout.notification_layout_big_playing);
                    notificationLayoutSmall = new RemoteViews(getPackageName(), R.layout.notification_layout_small_playing);
                }

                // Shows a one-based counter; for example, pos 2 in a list of 10 shows "3/10". The
                // small layout has no previous button.
                notificationLayoutBig.setTextViewText(R.id.notificationSongCount, (currentSong.pos + 1) + "/" + mPlaylist.size());
                notificationLayoutBig.setImageViewBitmap(R.id.notificationAlbum, bitmap);
                notificationLayoutBig.setTextViewText(R.id.notificationSongName, currentSong.getName());
                notificationLayoutBig.setTextViewText(R.id.notificationSongArtist, currentSong.getArtist());
                notificationLayoutBig.setOnClickPendingIntent(R.id.btnxt, pi_next);
                notificationLayoutBig.setOnClickPendingIntent(R.id.btplay, pi_pause);
                notificationLayoutBig.setOnClickPendingIntent(R.id.btprv, pi_prev);

                notificationLayoutSmall.setTextViewText(R.id.notificationSongArtist, currentSong.getArtist());
                notificationLayoutSmall.setTextViewText(R.id.notificationSongName, currentSong.getName());
                notificationLayoutSmall.setImageViewBitmap(R.id.notificationAlbum, bitmap);
                notificationLayoutSmall.setOnClickPendingIntent(R.id.btplay, pi_pause);
                notificationLayoutSmall.setOnClickPendingIntent(R.id.btnxt, pi_next);

                notification.contentView = notificationLayoutSmall;
                notification.bigContentView = notificationLayoutBig;
            }

            // Assignment replaces any flags the builder set with FLAG_SHOW_LIGHTS.
            notification.flags = Notification.FLAG_SHOW_LIGHTS;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // On Oreo and later, a playing service runs in the foreground under id 1. When
                // paused, it reposts id 1 and leaves the foreground but keeps the notification
                // shown. Older versions post id 0 and mark it non-clearable while playing.
                if (isPlaying())
                    startForeground(1, notification);
                else {
                    notificationManagerCompat.notify(1, notification);
                    stopForeground(false);
                }
            } else {
                if (player.isPlaying())
                    notification.flags = Notification.FLAG_NO_CLEAR;
                try {
                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.notify(0, notification);
                } catch (Exception e) {
                    //Notification could not be posted, ignore
                }
            }

            if (listenerSongListActivity != null)
                listenerSongListActivity.onChange(currentSong, isPlaying());
            if (listenerMainActivity != null)
                listenerMainActivity.onChange(currentSong, isPlaying());
            if (listenerPlayer != null)
                listenerPlayer.onChangeSong(currentSong);
            if (listenerPlayerfullscreen != null)
                listenerPlayerfullscreen.onChangeSong(currentSong);
        } else {
            player = null;
            currentSong = null;
            mPlaylist = new ArrayList<>();
            if (listenerPlayer != null)
                listenerPlayer.onErroLoad();
            if (listenerPlayerfullscreen != null)
                listenerPlayerfullscreen.onErroLoad();

            Toast.makeText(MediaPlayerService.this, R.string.PodcastNotAvailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as setUpNotification, but with art supplied by the caller. It requires non-null
     * player and currentSong; null art falls back to the podcast or album drawable.
     */
    private void setUpNotification(Bitmap bitmap){
        if(notificationManagerCompat == null)
            notificationManagerCompat = NotificationManagerCompat.from(this);
        Intent next = new Intent(MediaPlayerService.this, MediaPlayerService.class).setAction(FlagNext);
        Intent back  = new Intent(MediaPlayerService.this, MediaPlayerService.class).setAction(FlagPrv);
        Intent pause = new Intent(MediaPlayerService.this, MediaPlayerService.class).setAction(FlagPlayPause);

        PendingIntent pi_next = PendingIntent.getService(this, 0, next, 0);
        PendingIntent pi_pause = PendingIntent.getService(this, 0, pause, 0);
        PendingIntent pi_prev = PendingIntent.getService(this, 0, back, 0);

        int pauseIcon = player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;

        RemoteViews notificationLayoutBig;
        RemoteViews notificationLayoutSmall;

        if(bitmap == null){
            if (currentSong.isPodCast()) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.podcast_art);
            }else{
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.album_big);
            }
        }

        Intent notifyIntent = new Intent(this, retorno.class);
       final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);

        Notification notification;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
            String NOTIFICATION_CHANNEL_ID = "com.telsalor.player";
            Notification.Action[] notificationbuttons = new Notification.Action[4];

            Notification.Action action = new Notification.Action(android.R.drawable.ic_media_previous, "Prev", pi_prev);
            notificationbuttons[0] = action;

            action = new Notification.Action(pauseIcon, "Pause", pi_pause);
            notificationbuttons[1] = action;

            action = new Notification.Action(android.R.drawable.ic_media_next, "Next", pi_next);
            notificationbuttons[2] = action;

            if(builder == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Now playing", NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(notificationChannel);
                    builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.drawable.icon_mini_notification)
                            .setContentTitle(this.currentSong.getName())
                            .setContentIntent(contentIntent)
                            .setContentText(this.currentSong.getArtist())
                            .setLargeIcon(bitmap)
                            .setActions(notificationbuttons)
                            .setStyle(new Notification.MediaStyle()
                                    .setMediaSession(getMediaSession().getSessionToken()));
                } else {
                    builder = new Notification.Builder(this)
                            .setSmallIcon(R.drawable.icon_mini_notification)
                            .setContentTitle(this.currentSong.getName())
                            .setContentIntent(contentIntent)
                            .setContentText(this.currentSong.getArtist())
                            .setLargeIcon(bitmap)
                            .setActions(notificationbuttons)
                            .setStyle(new Notification.MediaStyle()
                                    .setMediaSession(getMediaSession().getSessionToken()));
                }
            }else {
                builder
                        .setActions(notificationbuttons)
                        .setContentIntent(contentIntent)
                        .setContentTitle(this.currentSong.getName())
                        .setContentText(this.currentSong.getArtist())
                        .setLargeIcon(bitmap);
            }

            notification = builder.build();
        }else {
            if(builder == null) {
                builder = new Notification.Builder(this)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.icon_mini_notification)
                        .setContentTitle(this.currentSong.getName())
                        .setContentText(this.currentSong.getArtist())
                        .setLargeIcon(bitmap);
            }else {
                builder.setContentTitle(this.currentSong.getName())
                        .setContentIntent(contentIntent)
                        .setContentText(this.currentSong.getArtist())
                        .setLargeIcon(bitmap);
            }

            notification = builder.build();

            if(!player.isPlaying()){
                notificationLayoutBig = new RemoteViews(getPackageName(), R.layout.notification_layout_big_stop);
                notificationLayoutSmall = new RemoteViews(getPackageName(), R.layout.notification_layout_small_stop);
            }else {
                notificationLayoutBig = new RemoteViews(getPackageName(), R.layout.notification_layout_big_playing);
                notificationLayoutSmall = new RemoteViews(getPackageName(), R.layout.notification_layout_small_playing);
            }

            notificationLayoutBig.setTextViewText(R.id.notificationSongCount, (currentSong.pos + 1) + "/" + mPlaylist.size());
            notificationLayoutBig.setImageViewBitmap(R.id.notificationAlbum, bitmap);
            notificationLayoutBig.setTextViewText(R.id.notificationSongName, currentSong.getName());
            notificationLayoutBig.setTextViewText(R.id.notificationSongArtist, currentSong.getArtist());
            notificationLayoutBig.setOnClickPendingIntent(R.id.btnxt, pi_next);
            notificationLayoutBig.setOnClickPendingIntent(R.id.btplay, pi_pause);
            notificationLayoutBig.setOnClickPendingIntent(R.id.btprv, pi_prev);

            notificationLayoutSmall.setTextViewText(R.id.notificationSongArtist, currentSong.getArtist());
            notificationLayoutSmall.setTextViewText(R.id.notificationSongName, currentSong.getName());
            notificationLayoutSmall.setImageViewBitmap(R.id.notificationAlbum, bitmap);
            notificationLayoutSmall.setOnClickPendingIntent(R.id.btplay, pi_pause);
            notificationLayoutSmall.setOnClickPendingIntent(R.id.btnxt, pi_next);


            notification.contentView = notificationLayoutSmall;
            notification.bigContentView = notificationLayoutBig;
        }



        notification.flags = Notification.FLAG_SHOW_LIGHTS;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            if(player.isPlaying())
                startForeground(1, notification);
            else {
                notificationManagerCompat.notify(1,notification);
                stopForeground(false);
            }

        }else {
            if(player.isPlaying())
                notification.flags = Notification.FLAG_NO_CLEAR;
            try {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(0, notification);
            }catch (Exception e){
                //Notification could not be posted, ignore
            }
        }

        if(listenerSongListActivity != null)
            listenerSongListActivity.onChange(currentSong,isPlaying());
        if(listenerMainActivity != null)
            listenerMainActivity.onChange(currentSong,isPlaying());
        if(listenerPlayer != null)
            listenerPlayer.onChangeSong(currentSong);
        if(listenerPlayerfullscreen != null)
            listenerPlayerfullscreen.onChangeSong(currentSong);

    }

    /**
     *  Player Listeners
     */

    //Listener for SongList && Main Activity
        public void removeChangeListenerSongList(){
            this.listenerSongListActivity = null;
        }

        public void setOnChangeSongListennerSongList(OnSongChangeListener listener){
            // A newly registered listener gets the current song and playing state at once, if a
            // song is loaded.
            listenerSongListActivity = listener;
            if(currentSong != null)
                listenerSongListActivity.onChange(currentSong,isPlaying());
        }


        public void removeChangeListenerMainActivity(){
            // If the main screen detaches while a player exists but is paused, the session is
            // released, the notification may go, and the service stops itself. A playing or absent
            // player keeps the service alive.
            this.listenerMainActivity = null;
            if(player != null)
                if(!player.isPlaying()) {
                    if ( mySession != null) {
                        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                            mySession.setActive(false);
                            mySession.release();
                        }
                    }
                    stopForeground(true);
                    stopSelf();
                }
        }

        public void setOnChangeSongListennerMainActivity(OnSongChangeListener listener){
            listenerMainActivity = listener;
            if(currentSong != null)
                listenerMainActivity.onChange(currentSong,isPlaying());
        }

        public void setOnPodcastLoadListenner(OnPodcastLoadListener listener){
            // Receives onLoad, buffering and onError only for podcast episodes.
            onPodcastLoadListener = listener;
        }

    //Listener for MiniPLayer
        public void removePlayerListenner(){
            this.listenerPlayer = null;
        }

        public void setOnChangeSongPlayerListenner(OnSongChangePlayerListener listener){
            // Pushes the current song, shuffle flag and playing state to the new listener when a
            // song is loaded.
            listenerPlayer = listener;
            if(currentSong != null) {
                listenerPlayer.onChangeSong(currentSong);
                if(shuffle != null)
                    listenerPlayer.onChangeShuffle(shuffle);
                if(player != null)
                    listenerPlayer.onChangePlayerStatus(player.isPlaying());
            }

        }

    //Listener for FullSCreen PLayer
        public void removePlayerListennerfullscreen(){
            this.listenerPlayerfullscreen = null;
        }

        public void setOnChangeSongPlayerListennerfullscreen(OnSongChangePlayerListener listener){
            // Same immediate push as for the mini player, for the fullscreen listener.
            listenerPlayerfullscreen = listener;
            if(currentSong != null) {
                listenerPlayerfullscreen.onChangeSong(currentSong);
                if(shuffle != null)
                    listenerPlayerfullscreen.onChangeShuffle(shuffle);
                if(player != null)
                    listenerPlayerfullscreen.onChangePlayerStatus(player.isPlaying());
            }

        }


    /**
     *  CurrentSong
     */

    public class CurrentSong {

        /**
         * Pairs the playing Song with its playlist index. podCastImage caches the episode art once
         * it is known. pos goes stale when the playlist is edited until updatePos re-finds it by
         * path.
         */
        private Bitmap podCastImage;
        private Song song;
        private int pos;

        public CurrentSong(PodcastEpisodeObject podcastEpisode, int pos){
            // Used when an episode was found on disk, so the Song reflects the downloaded copy.
            this.song = new Song(podcastEpisode);
            this.pos = pos;
        }

        public void updatePos(){
            // Moves pos to the first playlist index with this song's path, or to 0 if the song is
            // gone.
            pos = findSongPosition(getSong());
        }

        public CurrentSong(Song song, int pos){
            this.song = song;
            this.pos = pos;
        }

        public String getRss(){
           return song.getRss();
        }

        public Date getPodcastEpisodeDate(){
            return song.getPodcastEpisodeDate();
        }

        public Song getSong() {
            return song;
        }

        public int getPlaylistSize(){
            // Reads the service's live playlist, so the size changes with later edits.
            return mPlaylist.size();
        }

        public String getName(){
            return song.getName();
        }

        public String getAlbum(){
            return song.getAlbumName();
        }

        public String getArtist(){
            return song.getArtist();
        }

        public int getDuration(){
            return song.getDuration();
        }

        public String getDurationMask(){
            return song.getDurationMask();
        }

        public Uri getUri(){
            return song.getUri();
        }

        public String getRSSFeed(){
            return song.getRss();
        }

        public Bitmap getAlbumArtImg(){

            // Songs: reads the album art through MediaStore's album art content URI built from the
            // album ID. A non-numeric ID or missing art returns null.
            if(!song.isPodcast()) {
                try {
                    Uri trackUri = ContentUris.withAppendedId(
                            Uri.parse("content://media/external/audio/albumart"),
                            Long.parseLong(song.getAlbumID()));
                    return MediaStore.Images.Media.getBitmap(
                            getContentResolver(), trackUri);
                } catch (Exception e) {return null;}
            }else {
                // Episodes: uses art cached by the helper. Otherwise it shows defaults at once,
                // fetches the image from its URL, caches it through the helper, and refreshes the
                // session and notification. This branch returns null, so callers that need the
                // image read podCastImage.
                Bitmap bitmap;
                bitmap = podcastEpisodeHelper.getArt();
                if(bitmap == null) {
                    podCastImage = BitmapFactory.decodeResource(getResources(), R.drawable.podcast_art);//just a placeholder
                    updateMediaSession(bitmap);
                    setUpNotification(bitmap);
                    song.getBitmapFromURL(new Song.OnImageLoadListener() {
                        @Override
                        public void onLoad(Bitmap bitmap) {
                            podCastImage = bitmap;
                            // The session and notification show it only while this episode still
                            // plays: after a stream error the player and current song are gone.
                            if (currentSong == CurrentSong.this) {
                                updateMediaSession(bitmap);
                                setUpNotification(bitmap);
                            }
                            podcastEpisodeHelper.storeArt(bitmap);
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }else {
                    podCastImage = bitmap;
                    updateMediaSession(bitmap);
                    setUpNotification(bitmap);
                }
            }

            return null;
        }

        public int getPos() {
            return pos;
        }

        public boolean isPodCast(){
            return song.isPodcast();
        }

        public String getUrl(){
            return song.getPath();
        }

        public void setDuration(int duration){
            song.setDuration(duration);
        }

        public Bitmap getImgURL() {
            // Returns the cached episode art, the podcast placeholder for an episode without it,
            // or null for a song.
            if(podCastImage != null){
                return podCastImage;
            }else{
                if(isPodCast()){
                    return BitmapFactory.decodeResource(getResources(), R.drawable.podcast_art);
                }
                return null;
            }
        }

        public String getPath() {
            return song.getPath();
        }

        public boolean isDownloaded(){
            return song.isDownloaded();
        }

        public String getPodCastID(){
            return song.getPodCastID();
        }

        public String getPodCastEpisodeID(){
            return song.getPodCastEpisodeID();
        }

        public String getPodCastName(){
            return song.getPodCastName();
        }

        public String getPodCastDescription(){
            return song.getPodCastEpisodeDescription();
        }
    }

    /**
     * Listenner & Callbacks
     */

    //MAin Callbacks
    public interface OnSongChangePlayerListener {
        /**
         * Implemented by the mini and fullscreen players. onChangePlayerStatus can report true
         * before a streamed episode has prepared.
         */
        void onChangeSong(CurrentSong currentSong);
        void onChangeShuffle(Boolean shuffle);
        void onChangePlayerStatus(Boolean status);
        void onChangeCycle(Boolean status);
        void onNeedReloadAdapter();
        void onErroLoad();

    }

    //SongListCallbacks
    public interface OnSongChangeListener{
        /**
         * onChange carries the current song and its playing state from setUpNotification and from
         * registration. onChangePlayerStatus follows each play/pause toggle.
         */
        void onChange(CurrentSong currentSong, Boolean status);
        void onErroLoad();
        void onNeedReloadAdapter();
        void onChangePlayerStatus(Boolean status);
    }


    public interface OnPodcastLoadListener{
        /**
         * onLoad fires after an episode is prepared and started. onBufferUpdate receives rescaled
         * percentages, and onError fires on every podcast load failure.
         */
        void onLoad();
        void onBufferUpdate(int value);
        void onError();
    }

    //Equalizer

    public Eq_values getEq_values(){
            // Null until setEqualizer has run for a player.
            return eqValues;
    }

    public Equalizer getEqualizer(){
        return mEqualizer;
    }

    /**
     * Attaches a new Equalizer at priority 0 to the current player's audio session. It requires a
     * non-null player. When the stored settings are on, bands 0 to 4 get levels from
     * Eq_values.GetRealBand; otherwise the effect is disabled. Any failure disables the last
     * equalizer created.
     */
    public void setEqualizer(){
        int id = player.getAudioSessionId();
        try {
            mEqualizer = new Equalizer(0, id);

            if (eqValues == null)
                eqValues = new Eq_values(this);

            if (eqValues.GetStatus()) {
                mEqualizer.setEnabled(true);
                mEqualizer.setBandLevel((short) 0, eqValues.GetRealBand(0));
                mEqualizer.setBandLevel((short) 1, eqValues.GetRealBand(1));
                mEqualizer.setBandLevel((short) 2, eqValues.GetRealBand(2));
                mEqualizer.setBandLevel((short) 3, eqValues.GetRealBand(3));
                mEqualizer.setBandLevel((short) 4, eqValues.GetRealBand(4));
                mEqualizer.setEnabled(true);
            } else {
                mEqualizer.setEnabled(false);
            }
        }catch (Exception e){
            if(mEqualizer != null)
                mEqualizer.setEnabled(false);
        }
    }

    //Extras
    private class songPositionShuffle {

        /**
         * Wraps one playlist index for the shuffle pool and history, so entries can be moved
         * between the two lists.
         */
        private int pos;

        public songPositionShuffle(int pos){
            this.pos = pos;
        }

        public int getPos() {
            return pos;
        }
    }

    /**
     * Callers in the same package get the running service from getInstance and call its public
     * methods directly.
     */
    public class LocalBinder extends  Binder {
        MediaPlayerService getInstance(){
            return MediaPlayerService.this;
        }
    }
}
