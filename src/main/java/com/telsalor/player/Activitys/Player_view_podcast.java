/*
 * Shows the podcast player screen and mirrors the playback state of a bound media service.
 * onCreate picks a dark or light layout, wires the buttons and seek bar, then creates a
 * ServiceManager whose connected callback restores the play, shuffle and loop icons, builds the
 * playlist adapter and registers a song-change listener. That listener either hands off to
 * Player_view when a non-podcast item starts, or refreshes the texts, artwork and seek range and
 * restarts a 100 ms loop that copies the service's current time into the seek bar. Clicks go back
 * to the service through the same ServiceManager, and the shuffle button steps through three play
 * modes that it also saves in Behavior_values.
 */
package com.telsalor.player.Activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telsalor.player.Adapters.RecycleViewCustomAdapterPlaylist;
import com.telsalor.player.Helpers.WeakHandler;
import com.telsalor.player.Helpers.share_helper;
import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.R;
import com.telsalor.player.Services.MediaPlayerService;
import com.telsalor.player.Services.ServiceManager;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Activity for podcast playback
 */
public class Player_view_podcast extends AppCompatActivity implements View.OnClickListener {

    private Button btnext, btprv, btplay, back, shuffle, navigationOpen, fullscreen;

    private TextView podcastname, podcastdescription, currentduration, totalduration, episodename, nav_name;

    private float x1, x2, y1, y2;

    private float c1, c2;

    private RelativeLayout playbox;

    private GestureOverlayView gestureOverlayViewPlayList;

    private ImageView nav, nav_episodArt, episodeArt, episodeArtBlur;

    private DrawerLayout drawer;

    private RecyclerView rvPlaylist;

    /**
     * Posts the progress loop; together with runnable it is replaced on every podcast song change
     * and cleared in onDestroy.
     */
    private WeakHandler mHandler;

    /**
     * Last podcast item reported by the service; it stays null until the first onChangeSong and is
     * what the share button passes on.
     */
    private MediaPlayerService.CurrentSong CurrentSong;

    private Runnable runnable;

    private int tst, duration;

    /**
     * darkTheme selects the layout and every icon variant, and firstOpen lets the auto-play check
     * in connected run only on the first connection.
     */
    private boolean clicked = false, darkTheme = false, firstOpen = true;

    /**
     * Replaced in startServeceManager by an instance bound to this activity; every playback
     * command in this class goes through it.
     */
    private ServiceManager mServiceManager = new ServiceManager();

    /**
     * Created lazily by the shuffle button the first time a play mode is saved.
     */
    private Behavior_values behavior_values;

    RecycleViewCustomAdapterPlaylist adp;
    private SeekBar seekBar;

    ItemTouchHelper touchHelper;

    /**
     * Play mode shown by the shuffle button: 2 normal, 1 shuffle, 0 loop. connected sets it from
     * the service, and each click advances 2 to 1 to 0 and back to 2.
     */
    int state = 2;

    @Override
    public void onDestroy() {
        // Stops the progress loop so it no longer posts against views of a destroyed activity,
        // then disconnects from the service.
        super.onDestroy();
        Glide.get(this).clearMemory();
        if (mHandler != null && runnable != null)
            mHandler.removeCallbacks(runnable);

        if (mServiceManager != null)
            mServiceManager.disconect(true, false, false, false);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open playlist drawer; otherwise the screen finishes
        // with a 45 ms vibration, the same as the on-screen back button.
        if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            finish();
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(45);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A service that is bound but has no player leaves nothing to show, so the screen closes.
        if (mServiceManager.isConnected() && mServiceManager.isPlayerNull()) {
            finish();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape, fullScreenDP is the display density times 160, truncated, so a density of
        // 2.0 gives 320; fullscreen is requested only when that value is below 2. Any other
        // orientation clears the fullscreen flag.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int fullScreenDP = (int) (getResources().getDisplayMetrics().density * 160.0f);

            if (fullScreenDP < 2) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int fullScreenDP = (int) (getResources().getDisplayMetrics().density * 160.0f);

            if (fullScreenDP < 2) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        // The theme flag is read once here; all later icon changes test this copy.
        darkTheme = new Behavior_values(this).getDarkThemeStatus();

        if (darkTheme) {
            setContentView(R.layout.activity_player_view_podcast_dark);

            // setStatusBarColor and setNavigationBarColor exist from Lollipop on, so older devices
            // keep their default bars.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.rgb(0, 0, 0));
                getWindow().setNavigationBarColor(Color.rgb(0, 0, 0));
            }
        } else {
            setContentView(R.layout.activity_player_view_podcast);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // The bar-background flag must be set for setStatusBarColor to take effect; on
                // Marshmallow and later the status bar icons also switch to their dark variant so
                // they stay visible on the light gray bar.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                window.setStatusBarColor(Color.rgb(247, 247, 247));
            }
        }

        episodename = findViewById(R.id.tvEpisodeName);

        podcastname = findViewById(R.id.tvPodcastName);
        podcastdescription = findViewById(R.id.tvPodcastDescription);

        nav_name = findViewById(R.id.nav_name);
        playbox = findViewById(R.id.playbox);
        gestureOverlayViewPlayList = findViewById(R.id.gestureLayoutPlayList);
        totalduration = findViewById(R.id.totalduration);
        currentduration = findViewById(R.id.currentduration);
        seekBar = findViewById(R.id.seekBar);

        drawer = findViewById(R.id.drawer_layout);

        episodeArt = findViewById(R.id.episodeArt);
        nav_episodArt = findViewById(R.id.nav_albumart);
        episodeArtBlur = findViewById(R.id.nav_background);

        btplay = findViewById(R.id.btplay);
        btnext = findViewById(R.id.btnxt);
        btprv = findViewById(R.id.btprv);
        back = findViewById(R.id.back);
        shuffle = findViewById(R.id.shuffle);
        navigationOpen = findViewById(R.id.open_play_list);
        fullscreen = findViewById(R.id.btFullscreen);


        btprv.setOnClickListener(this);
        btnext.setOnClickListener(this);
        btplay.setOnClickListener(this);
        back.setOnClickListener(this);
        shuffle.setOnClickListener(this);
        navigationOpen.setOnClickListener(this);
        fullscreen.setOnClickListener(this);
        Button btShare = findViewById(R.id.btShare);
        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CurrentSong is null until the service reports the first song, so a share before
                // that hands null to share_helper.
                new share_helper(CurrentSong, Player_view_podcast.this);
            }
        });
        rvPlaylist = findViewById(R.id.playlistview);
        rvPlaylist.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);

        rvPlaylist.setLayoutManager(mLayoutManager);

        // Same view id as episodeArtBlur, so both fields refer to one ImageView.
        nav = findViewById(R.id.nav_background);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeking happens only when the user lets go, so dragging does not send a stream of
            // seeks; the bar's range is the song duration set in onChangeSong.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mServiceManager.seekTo(seekBar.getProgress());
            }
        });

        // The playback state is filled in by the service connection rather than here, so the views
        // show their layout defaults until connected runs.
        startServeceManager();
    }

    private void startServeceManager() {
        this.mServiceManager = new ServiceManager(this, new ServiceManager.OnConnectedListener() {
            // Runs on each connection; a service without a player closes the screen.
            @Override
            public void connected() {

                if (mServiceManager.isPlayerNull()) {
                    finish();
                }

                // Auto-play is attempted only on the first connection, and only when the service
                // is idle but reports that it should play.
                if (firstOpen) {
                    if (!mServiceManager.isPlaying() && mServiceManager.mustPlay()) {
                        mServiceManager.play();
                    }
                    firstOpen = false;
                }

                // Only the idle icon is set here; the pause icon comes from onChangePlayerStatus.
                if (!mServiceManager.isPlaying()) {
                    if (darkTheme)
                        btplay.setBackgroundResource(R.drawable.play_mp_dark);
                    else
                        btplay.setBackgroundResource(R.drawable.play_mp);
                }

                // Loop wins over shuffle when both are reported, and state records the matching
                // mode so the next shuffle click continues from it.
                if (mServiceManager.isCycling()) {
                    if (darkTheme)
                        shuffle.setBackgroundResource(R.drawable.cicleo_on_dark);
                    else
                        shuffle.setBackgroundResource(R.drawable.cicleo_on);
                    state = 0;
                } else if (mServiceManager.isShuffle()) {
                    if (darkTheme)
                        shuffle.setBackgroundResource(R.drawable.shuffleon_mp_dark);
                    else
                        shuffle.setBackgroundResource(R.drawable.shuffleon_mp);

                    state = 1;
                } else {
                    if (darkTheme)
                        shuffle.setBackgroundResource(R.drawable.shuffleoff_mp_dark);
                    else
                        shuffle.setBackgroundResource(R.drawable.shuffleoff_mp);
                    state = 2;
                }

                // The adapter is rebuilt on every connection with the current theme and playing
                // status.
                adp = new RecycleViewCustomAdapterPlaylist(Player_view_podcast.this, gestureOverlayViewPlayList, darkTheme, mServiceManager.isPlaying(), mServiceManager);
                rvPlaylist.setAdapter(adp);
                RecycleViewCustomAdapterPlaylist recycleViewCustomAdapterPlaylist = new RecycleViewCustomAdapterPlaylist(Player_view_podcast.this, gestureOverlayViewPlayList, darkTheme, mServiceManager.isPlaying(), mServiceManager);

                recycleViewCustomAdapterPlaylist.setOnItemClickListener(new RecycleViewCustomAdapterPlaylist.MyClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        mServiceManager.playSong(position);
                    }

                });

                // Registered after adp is assigned, because the callbacks below call adp without a
                // null check.
                setOnChangeSongListener();
            }
        });
    }

    protected void openPlaylist() {
        if (drawer != null)
            drawer.openDrawer(Gravity.START);
    }

    /**
     * With no manager it starts one instead, and connected calls back here to register the
     * listener.
     */
    private void setOnChangeSongListener() {
        if (mServiceManager != null) {
            mServiceManager.setOnChangeSongPlayerListener(
                    new MediaPlayerService.OnSongChangePlayerListener() {
                        // A non-podcast item hands the display to Player_view with no transition
                        // animation and closes this screen. For a podcast item it stores the song,
                        // refreshes the list and seek range, fills the texts and artwork, and
                        // restarts the progress loop.
                        @Override
                        public void onChangeSong(MediaPlayerService.CurrentSong CurrentSong) {
                            if (!CurrentSong.isPodCast()) {
                                startActivity(new Intent(getApplicationContext(), Player_view.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                overridePendingTransition(0, 0);
                                finish();
                            } else {
                                Player_view_podcast.this.CurrentSong = CurrentSong;

                                adp.UpDateViews();

                                seekBar.setMax(CurrentSong.getDuration());

                                // The list follows the service position only while the drawer is
                                // closed; the scroll to getPos just below runs in either case.
                                if (drawer != null && !drawer.isDrawerOpen(Gravity.START))
                                    rvPlaylist.scrollToPosition(mServiceManager.getCurrentPosition());

                                totalduration.setText(CurrentSong.getDurationMask());
                                rvPlaylist.scrollToPosition(CurrentSong.getPos());
                                // The description is rendered from HTML markup.
                                podcastdescription.setText(Html.fromHtml(CurrentSong.getPodCastDescription()));
                                episodename.setText(CurrentSong.getName());
                                nav_name.setText(CurrentSong.getName());
                                podcastname.setText(CurrentSong.getPodCastName());

                                // Missing artwork falls back to the album_big drawable, and the
                                // same bitmap feeds both art views and a blurred background copy.
                                // Any exception here is swallowed, so a failed image load leaves
                                // the already updated texts in place.
                                try {
                                    Bitmap art = CurrentSong.getImgURL();
                                    if (art == null)
                                        art = BitmapFactory.decodeResource(getResources(), R.drawable.album_big);

                                    Glide.with(Player_view_podcast.this)
                                            .load(art)
                                            .into(nav_episodArt);
                                    Glide.with(Player_view_podcast.this)
                                            .load(art)
                                            .into(episodeArt);
                                    // BlurTransformation takes radius 25 and sampling 3, so the
                                    // image is scaled down threefold before blurring.
                                    Glide.with(Player_view_podcast.this)
                                            .load(art)
                                            .transform(new BlurTransformation(25, 3))
                                            .into(episodeArtBlur);
                                } catch (Exception ignore) {
                                }
                                // Stop the progress updater of the previous song before starting a new one
                                if (mHandler != null && runnable != null)
                                    mHandler.removeCallbacks(runnable);
                                // The new handler is made only after the old runnable has been
                                // removed through the handler that posted it.
                                mHandler = new WeakHandler();
                                // Every 100 ms copies the service's current time into the seek bar
                                // and time label, then reschedules itself. If reading fails it
                                // registers the listener again; the loop keeps running either way
                                // until onDestroy or the next song change removes it.
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            seekBar.setProgress(mServiceManager.getCurrentTime());
                                            currentduration.setText(mServiceManager.getCurrentTimeMask());
                                        } catch (Exception e) {
                                            setOnChangeSongListener();
                                        }
                                        mHandler.postDelayed(this, 100);
                                    }
                                };
                                mHandler.post(runnable);
                            }
                        }

                        @Override
                        public void onNeedReloadAdapter() {
                            // Refreshes the list without touching the current song views.
                            adp.UpDateViews();
                        }

                        @Override
                        public void onChangePlayerStatus(Boolean isPlaying) {
                            // Shows pause while playing and play while idle, in the theme's
                            // variant, and passes the status on to the adapter.
                            if (isPlaying) {
                                if (darkTheme)
                                    btplay.setBackgroundResource(R.drawable.pause_mp_dark);
                                else
                                    btplay.setBackgroundResource(R.drawable.pause_mp);
                            } else {
                                if (darkTheme)
                                    btplay.setBackgroundResource(R.drawable.play_mp_dark);
                                else
                                    btplay.setBackgroundResource(R.drawable.play_mp);
                            }

                            adp.onPlayingStatusChanged(isPlaying);
                        }

                        @Override
                        public void onChangeShuffle(Boolean isShuffle) {

                        }

                        @Override
                        public void onChangeCycle(Boolean isCycling) {

                        }

                        @Override
                        public void onErroLoad() {

                        }
                    });
        } else {
            startServeceManager();
        }
    }

    @Override
    public void onClick(View v) {
        // Playback commands go to the service, and their icons change when it reports back through
        // the listener; the shuffle button is the exception and updates its own icon.
        switch (v.getId()) {
            case R.id.btFullscreen:
                startActivity(new Intent(this, Player_view_fullscreen.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.open_play_list:
                openPlaylist();
                break;
            case R.id.btnxt:
                mServiceManager.nxt();
                break;
            case R.id.btplay:
                mServiceManager.play();
                break;
            case R.id.btprv:
                mServiceManager.prv();
                break;
            case R.id.shuffle:
                // Each step sets cycle and shuffle together so at most one is on, updates the icon
                // and saves the mode in Behavior_values. Example: from state 2 a click turns
                // shuffle on and sets 1; the next turns loop on and sets 0; the next turns both
                // off and returns to 2.
                switch (state) {
                    case 2:
                        mServiceManager.setCycle(false);
                        mServiceManager.setShuffle(true);
                        if (darkTheme)
                            shuffle.setBackgroundResource(R.drawable.shuffleon_mp_dark);
                        else
                            shuffle.setBackgroundResource(R.drawable.shuffleon_mp);
                        if (behavior_values != null)
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_SHUFFLE);
                        else {
                            behavior_values = new Behavior_values(this);
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_SHUFFLE);
                        }
                        state = 1;
                        break;
                    case 1:
                        mServiceManager.setCycle(true);
                        mServiceManager.setShuffle(false);

                        if (darkTheme)
                            shuffle.setBackgroundResource(R.drawable.cicleo_on_dark);
                        else
                            shuffle.setBackgroundResource(R.drawable.cicleo_on);
                        if (behavior_values != null)
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_LOOP);
                        else {
                            behavior_values = new Behavior_values(this);
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_LOOP);
                        }
                        state = 0;
                        break;
                    case 0:
                        mServiceManager.setCycle(false);
                        mServiceManager.setShuffle(false);

                        if (darkTheme)
                            shuffle.setBackgroundResource(R.drawable.shuffleoff_mp_dark);
                        else
                            shuffle.setBackgroundResource(R.drawable.shuffleoff_mp);
                        if (behavior_values != null)
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_NORMAL);
                        else {
                            behavior_values = new Behavior_values(this);
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_NORMAL);
                        }
                        state = 2;
                        break;
                }
                break;
            case R.id.back:
                // Same exit as the system back key when the drawer is closed.
                finish();
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(45);
                break;
        }
    }

}
