/*
 * Runs the player screen for ordinary songs. It inflates one of four layouts chosen by theme and
 * orientation, wires the transport buttons, the gesture area and the seek bar, and waits until a
 * ServiceManager reports a connection before doing anything that needs playback state. The
 * connection callback sets the play and play-mode icons, builds the playlist adapter and registers
 * a song-change listener. That listener refreshes titles and album art, and restarts a 100 ms loop
 * that polls the elapsed time. When a podcast comes up, the screen hands over to
 * Player_view_podcast and finishes; the play mode is kept in the state field and persisted through
 * Behavior_values.
 */
package com.telsalor.player.Activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telsalor.player.Adapters.RecycleViewCustomAdapterPlaylist;
import com.telsalor.player.Helpers.SimpleItemTouchHelperCallback;
import com.telsalor.player.Helpers.WeakHandler;
import com.telsalor.player.Helpers.share_helper;
import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.Objects.Song;
import com.telsalor.player.R;
import com.telsalor.player.Services.MediaPlayerService;
import com.telsalor.player.Services.ServiceManager;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Implements View.OnClickListener so that the buttons registered in create all arrive in the
 * single onClick switch at the end of the class.
 */
public class Player_view extends AppCompatActivity implements View.OnClickListener {

    private TextView name, artistname, album, nav_name, totalduration, currentduration;
    private RecyclerView rvPlaylist;
    private Button btplay, btnext, btprv, shuffle, back, equalizer, navigationOpen;
    /**
     * Time of the last tap-up on the gesture area in milliseconds, compared with the next tap to
     * detect a double tap within 500 ms.
     */
    private long lastTouchUpTime = 0;
    /**
     * Set once a double tap has fired, so the following tap starts a new pair instead of
     * triggering playback again.
     */
    private boolean clicked = false;
    private ImageView AlbumArt, AlbumArtBehind, nav, albumArtBlur;
    /**
     * Art of the previous song; the right-to-left animation shows it on the back card while the
     * new art comes in front.
     */
    private Bitmap old_Image = null;
    /**
     * Playlist index of the previous song. The negative starting value makes the first song change
     * adopt the current index, so that change compares as unchanged and takes the left-to-right
     * animation.
     */
    private int oldPosition = -10000;
    private RelativeLayout playbox;
    private boolean darkTheme = false;
    /**
     * Touch-down and touch-up coordinates of the gesture area, plus the absolute horizontal (c1)
     * and vertical (c2) distances between them.
     */
    private float x1, x2, y1, y2, c1, c2;
    /**
     * firstOpen stays true until the first connection, so auto-start is tried once even though
     * create runs again on each configuration change; landscape is set by create when a landscape
     * layout is inflated.
     */
    private boolean firstOpen = true, landscape = false;
    private CardView cvAlbumArt, cvAlbumArtBehind;
    private Behavior_values behavior_values;
    /**
     * Playlist adapter created in the connection callback; the song listener calls it, so it must
     * exist before that listener is registered.
     */
    RecycleViewCustomAdapterPlaylist adp;
    private DrawerLayout drawer;
    private Runnable runnable;
    private ImageView nav_albumart;
    /**
     * Album ID of the art last applied; changeAlbumArt leaves the picture alone while this matches
     * the new song's album.
     */
    private String oldAlbum = "";
    private ServiceManager mServiceManager;
    private MediaPlayerService.CurrentSong currentSong;
    private WeakHandler mHandler;
    private GestureOverlayView gestureOverlayView, gestureOverlayViewPlayList;
    private SeekBar seekBar;
    /**
     * True between onStart and onStop; public static so it can be read without a reference to this
     * activity.
     */
    public static boolean isRunning  = false;
    private Button fullscreen;

    @Override
    public void onDestroy() {
        // Undoes what create and the song listener set up: it clears Glide's memory cache, removes
        // the latest polling runnable so it stops touching views, and disconnects the service
        // manager.
        super.onDestroy();
        Glide.get(this).clearMemory();
        if (mHandler != null && runnable != null)
            mHandler.removeCallbacks(runnable);
        if (mServiceManager != null)
            mServiceManager.disconect(true, false, false, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs create again, which inflates the layout for the new orientation and makes a new
        // ServiceManager; firstOpen is already false by then, so auto-play is not retried.
        super.onConfigurationChanged(newConfig);
        create();
    }

    @Override
    public void onStart(){
        super.onStart();
        isRunning = true;
    }

    @Override
    public void onStop(){
        super.onStop();
        isRunning = false;
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // In landscape the drawer is not looked up, so landscape is tested first and the drawer is
        // only touched in portrait, where an open playlist drawer is closed instead of leaving.
        if (landscape || !drawer.isDrawerOpen(Gravity.START)) {
            finish();
            Context context = getApplicationContext();
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // A 45 ms vibration as feedback on leaving, the same as the back button in onClick.
            v.vibrate(45);
        } else
            drawer.closeDrawer(Gravity.START);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance restored from saved state finishes at once instead of rebuilding, so the
        // screen is only built fresh through create.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        create();
    }

    int time = 0;

    /**
     * Builds the whole screen and can run several times, from onCreate and from
     * onConfigurationChanged. Every view field is reassigned, and state that depends on playback
     * is filled only when the new ServiceManager connects.
     */
    private void create() {
        darkTheme = new Behavior_values(Player_view.this).getDarkThemeStatus();
        int orientation = getResources().getConfiguration().orientation;
        landscape = false;
        // Dark theme uses black status and navigation bars; the light branch below uses a light
        // status bar with dark icons from API 23.
        if (darkTheme) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Multiplying the density factor by 160 gives dots per inch, the value that
                // decides whether the window goes fullscreen.
                int density = (int) (getResources().getDisplayMetrics().density * 160);
                if (density < 2)
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setContentView(R.layout.activity_player_view_dark_landscape);
                landscape = true;
            } else
                setContentView(R.layout.activity_player_view_dark);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.rgb(0, 0, 0));
                getWindow().setStatusBarColor(Color.rgb(0, 0, 0));
            }
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int density = (int) (getResources().getDisplayMetrics().density * 160);
                if (density < 2)
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setContentView(R.layout.activity_player_view_landscape);
                landscape = true;
            } else
                setContentView(R.layout.activity_player_view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set for setStatusBarColor to take
                // effect.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                getWindow().setStatusBarColor(Color.rgb(247, 247, 247));
            }
        }

        cvAlbumArt = findViewById(R.id.cvAlbumArt);
        cvAlbumArtBehind = findViewById(R.id.cvAlbumArtBehind);
        artistname = findViewById(R.id.Artistname);
        name = findViewById(R.id.name);
        album = findViewById(R.id.album);
        nav_name = findViewById(R.id.nav_name);
        playbox = findViewById(R.id.playbox);
        totalduration = findViewById(R.id.totalduration);
        currentduration = findViewById(R.id.currentduration);
        seekBar = findViewById(R.id.seekBar);


        // Only portrait layouts are read for a drawer, so code that uses drawer tests landscape
        // first.
        if (!landscape)
            drawer = findViewById(R.id.drawer_layout);

        AlbumArt = findViewById(R.id.Albumart);
        AlbumArtBehind = findViewById(R.id.AlbumartBehind);
        nav_albumart = findViewById(R.id.nav_albumart);
        albumArtBlur = findViewById(R.id.albumArtBlur);
        btplay = findViewById(R.id.btplay);
        btnext = findViewById(R.id.btnxt);
        btprv = findViewById(R.id.btprv);
        back = findViewById(R.id.back);
        shuffle = findViewById(R.id.shuffle);
        equalizer = findViewById(R.id.Equalizer);
        navigationOpen = findViewById(R.id.open_play_list);
        fullscreen = findViewById(R.id.btFullscreen);

        // Each of these buttons routes to onClick below, which switches on the view ID.
        btprv.setOnClickListener(this);
        btnext.setOnClickListener(this);
        btplay.setOnClickListener(this);
        back.setOnClickListener(this);
        shuffle.setOnClickListener(this);
        navigationOpen.setOnClickListener(this);
        equalizer.setOnClickListener(this);
        fullscreen.setOnClickListener(this);

        Button btnShare = findViewById(R.id.btShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // Shares the song from the latest song change; before the first change currentSong
                // is still null.
                new share_helper(currentSong,Player_view.this);
                }
        });


        // Replaced further down by the instance built with a connection callback. The listeners
        // read this field when they fire, so they use whichever instance is current at that
        // moment.
        mServiceManager = new ServiceManager();
        gestureOverlayView = findViewById(R.id.gesture_player);
        gestureOverlayViewPlayList = findViewById(R.id.gestureLayoutPlayList);

        gestureOverlayView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // Horizontal swipes change track, a double tap toggles playback
        gestureOverlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x1 = event.getX();
                        y1 = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        y2 = event.getY();
                        c1 = Math.abs(x1 - x2);
                        c2 = Math.abs(y1 - y2);
                        // Ratio of horizontal to vertical travel. A swipe changes track only when
                        // the ratio is above the threshold and the horizontal travel exceeds 200
                        // pixels. Example: down at x=600, y=400 and up at x=300, y=450 gives
                        // c1=300, c2=50 and a ratio of 6, and x1-x2=300 is above 200, so nxt runs.
                        // The mirrored drag calls realPrv. With no vertical travel the float
                        // division gives infinity, which still passes.
                        float focus = c1 / c2;
                        if (focus > 0.85090352453) {
                            if (x1 - x2 < -200)
                                mServiceManager.realPrv();

                            if (x1 - x2 > 200)
                                mServiceManager.nxt();
                        }

                        // Only an up event at exactly the same x as the down counts as a tap. Taps
                        // at 0 ms and 300 ms: the second is within 500 ms and clicked is false, so
                        // play runs and clicked is set. A third tap at 600 ms only clears clicked,
                        // and a fourth at 800 ms fires again.
                        if (x1 - x2 == 0) {
                            long clickTime = System.currentTimeMillis();
                            if (!clicked && clickTime - lastTouchUpTime < 500) {
                                clicked = true;
                                lastTouchUpTime = clickTime;
                                mServiceManager.play();
                            } else {
                                lastTouchUpTime = clickTime;
                                clicked = false;
                            }
                        }

                        break;
                }
                // Returning false leaves the event unconsumed, so the overlay view still receives
                // it.
                return false;
            }

        });

        rvPlaylist = findViewById(R.id.playlistview);

        rvPlaylist.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(Player_view.this);
        rvPlaylist.setLayoutManager(lm);
        nav = findViewById(R.id.nav_background);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeks only when the thumb is released, using the progress value. That value
                // shares its units with getDuration, which sets the bar's max, and with
                // getCurrentTime.
                mServiceManager.seekTo(bar.getProgress());
            }
        });


        // Runs when the manager reports a connection. Everything that needs player state is set up
        // here: icons, the playlist adapter and the song listener.
        mServiceManager = new ServiceManager(this, new ServiceManager.OnConnectedListener() {
            @Override
            public void connected() {
                // With no player in the service, the screen asks to finish.
                if(mServiceManager.isPlayerNull()){
                    finish();
                }

                // Auto-start is tried once per activity instance, and only when nothing is playing
                // and mustPlay allows it.
                if (firstOpen) {
                    if (!mServiceManager.isPlaying() && mServiceManager.mustPlay()){
                        mServiceManager.play();
                    }
                    firstOpen = false;
                }

                // Only the play icon is set here; the pause icon comes from onChangePlayerStatus.
                if(!mServiceManager.isPlaying()) {
                    if (darkTheme)
                        btplay.setBackgroundResource(R.drawable.play_mp_dark);
                    else
                        btplay.setBackgroundResource(R.drawable.play_mp);
                }

                // state mirrors the service's mode for onClick: 0 loop, 1 shuffle, 2 normal. Loop
                // is checked first, so it wins if both flags report true.
                if (mServiceManager.isCycling()){
                    if (darkTheme)
                        shuffle.setBackgroundResource(R.drawable.cicleo_on_dark);
                    else
                        shuffle.setBackgroundResource(R.drawable.cicleo_on);
                    state = 0;
                }

                else if (mServiceManager.isShuffle()){
                    if (darkTheme)
                        shuffle.setBackgroundResource(R.drawable.shuffleon_mp_dark);
                    else
                        shuffle.setBackgroundResource(R.drawable.shuffleon_mp);
                    state = 1;
                }
                else {
                    if (darkTheme)
                        shuffle.setBackgroundResource(R.drawable.shuffleoff_mp_dark);
                    else
                        shuffle.setBackgroundResource(R.drawable.shuffleoff_mp);
                    state = 2;
                }

                // The adapter gets the playlist gesture overlay, the theme, the play status and
                // the manager. SimpleItemTouchHelperCallback is built on it and attached through
                // ItemTouchHelper, so row touch gestures reach the adapter.
                adp = new RecycleViewCustomAdapterPlaylist(Player_view.this, gestureOverlayViewPlayList, darkTheme, mServiceManager.isPlaying(), mServiceManager);
                rvPlaylist.setAdapter(adp);
                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adp);
                touchHelper = new ItemTouchHelper(callback);
                touchHelper.attachToRecyclerView(rvPlaylist);

                // A second adapter built with the same arguments; it carries the item click
                // handling set just below.
                RecycleViewCustomAdapterPlaylist adpt = new RecycleViewCustomAdapterPlaylist(Player_view.this, gestureOverlayViewPlayList, darkTheme, mServiceManager.isPlaying(), mServiceManager);

                adpt.setOnItemClickListener(new RecycleViewCustomAdapterPlaylist.MyClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        // A podcast entry opens the podcast player without a transition, plays
                        // that entry and finishes this screen; any other entry only plays.
                        if (mServiceManager.getPlayList().get(position).isPodcast()) {
                            Intent i = new Intent(getApplicationContext(), Player_view_podcast.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            overridePendingTransition(0,0);
                            mServiceManager.playSong(position);
                            finish();
                        }
                        else
                        mServiceManager.playSong(position);
                    }
                });
                // Registered last, after adp is assigned, because its callbacks call adp.
                setOnChangeSongListener();
            }
        });
    }

    ItemTouchHelper touchHelper;


    /**
     * Shows a two-button dialog with fixed text. The button listeners are set after show because
     * AlertDialog buttons only exist once it is shown. Each listener opens a follow-up message
     * dialog and then dismisses this one.
     */
    public void PedirEmNamoro() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Namora comigo, Princesa?");

        builder.setMessage("Todos esses dias que tive o privilégio de te-la em minha vida, experimentei algo lindo que me surpreendeu e consegui encher minha vida de alegria.\n" +
                "   A verdade e que assim como nós, a vida é uma loucura. A vida é cheia de incertezas, mas, nesse mar de incertezas, eu tenho uma certeza, que é que quero te-la comigo.\n" +
                "   Então, me dá o privilégio de pode-la chamar de namorada?");

        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog alertDialog;
        alertDialog = builder.create();
        // A null background drawable removes the dialog window's default background.
        alertDialog.getWindow().setBackgroundDrawable(null);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Deu();
                alertDialog.dismiss();
            }
        });
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NãoDeu();
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Message-only dialog opened by the negative button of the dialog above.
     */
    public void NãoDeu() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Ops");
        final AlertDialog alertDialog;
        alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(null);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        alertDialog.show();
    }

    /**
     * Message-only dialog opened by the positive button of the dialog above.
     */
    public void Deu() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Então farei de tudo em mim para te fazer tão feliz quanto você merece.");
        final AlertDialog alertDialog;
        alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(null);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        alertDialog.show();
    }

    /**
     * Current play mode for the shuffle button: 0 loop, 1 shuffle, 2 normal. It defaults to normal
     * until the connection callback reads the service.
     */
    int state = 2;


    protected void openPlaylist() {
        // The drawer is only assigned for portrait layouts, hence the null check.
        if (drawer != null)
            drawer.openDrawer(Gravity.START);
    }


    /**
     * Registers the callbacks through which the service reports song, playlist and play-status
     * changes. The polling runnable calls this method again when reading the time throws, which
     * registers a fresh listener.
     */
    private void setOnChangeSongListener() {
        mServiceManager.setOnChangeSongPlayerListener(new MediaPlayerService.OnSongChangePlayerListener() {
            @Override
            public void onChangeSong(MediaPlayerService.CurrentSong currentSong) {
                Player_view.this.currentSong = currentSong;
                // A podcast track is handled by Player_view_podcast, so this screen starts it
                // without a transition and finishes.
                if (Player_view.this.currentSong.isPodCast()){
                    Intent i = new Intent(getApplicationContext(), Player_view_podcast.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    overridePendingTransition(0,0);
                    finish();
                }
                else {
                    adp.UpDateViews();
                    // The max is set to the song's duration so values from getCurrentTime map
                    // straight onto the bar.
                    seekBar.setMax(Player_view.this.currentSong.getDuration());
                    // Scrolls to the service's current position only in portrait with the drawer
                    // closed; the scroll to getPos two lines below runs in every case.
                    if (!landscape && !drawer.isDrawerOpen(Gravity.START)) {
                        rvPlaylist.scrollToPosition(mServiceManager.getCurrentPosition());
                    }
                    totalduration.setText(Player_view.this.currentSong.getDurationMask());
                    rvPlaylist.scrollToPosition(Player_view.this.currentSong.getPos());
                    name.setText(Player_view.this.currentSong.getName());
                    nav_name.setText(Player_view.this.currentSong.getName());
                    album.setText(Player_view.this.currentSong.getAlbum());
                    artistname.setText(Player_view.this.currentSong.getArtist());
                    Boolean hasArt = true;
                    // Only the first song change lands here, replacing the negative start value so
                    // that the direction test sees no move.
                    if (oldPosition < 0)
                        oldPosition = Player_view.this.currentSong.getPos();
                    if (Player_view.this.currentSong.isPodCast()){
                        Bitmap img = Player_view.this.currentSong.getImgURL();
                        if (img == null)
                            img = BitmapFactory.decodeResource(getResources(), R.drawable.album_big);
                        else
                            Glide.with(Player_view.this).load(img).into(albumArtBlur);

                        Glide.with(Player_view.this).load(img).into(nav_albumart);
                        Glide.with(Player_view.this).load(img).into(AlbumArt);

                    }
                    else {
                        // Without album art the album_big placeholder is shown and hasArt is
                        // cleared, so changeAlbumArt empties the blur layers instead of blurring
                        // the placeholder.
                        Bitmap img = Player_view.this.currentSong.getAlbumArtImg();
                        if (img == null) {
                            img = BitmapFactory.decodeResource(getResources(), R.drawable.album_big);
                            hasArt = false;
                        }

                        // Moving backwards in the playlist animates right to left
                        if (oldPosition != Player_view.this.currentSong.getPos() && ((oldPosition == 0 && Player_view.this.currentSong.getPos() == Player_view.this.currentSong.getPlaylistSize() - 1) || (oldPosition > Player_view.this.currentSong.getPos() && oldPosition != Player_view.this.currentSong.getPlaylistSize() - 1)))
                            changeAlbumArt(img, Player_view.this.currentSong.getSong(), false, hasArt);
                        else
                            changeAlbumArt(img, Player_view.this.currentSong.getSong(), true, hasArt);
                    }
                    // Saved after the direction test. With 10 songs that test treats 5→3 and 0→9
                    // as backwards, and 9→0, 3→5 and an unchanged index as forwards.
                    oldPosition = Player_view.this.currentSong.getPos();

                    // A new handler and runnable are made for every song change; the previous one
                    // is removed first, and onDestroy removes the latest one.
                    if (mHandler != null && runnable != null)
                        mHandler.removeCallbacks(runnable);
                    // A fresh handler per song; the runnable posts to the field, so it moves onto
                    // whichever handler is current.
                    mHandler = new WeakHandler();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Any failure reading the time registers the song listener again.
                                // The runnable reposts itself every 100 ms whether or not the read
                                // succeeded.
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
                // Called when the playlist changes without a song change; the adapter refreshes
                // its rows.
                adp.UpDateViews();
            }

            @Override
            public void onChangeCycle(Boolean isCycling) {

            }

            @Override
            public void onChangeShuffle(Boolean isShuffle) {

            }

            @Override
            public void onChangePlayerStatus(Boolean isPlaying) {
                // Swaps the button between pause and play icons for the theme, then tells the
                // adapter so the playlist rows reflect the new status.
                if (isPlaying){
                    if (darkTheme)
                        btplay.setBackgroundResource(R.drawable.pause_mp_dark);
                    else
                        btplay.setBackgroundResource(R.drawable.pause_mp);
                }
                else {
                    if (darkTheme)
                        btplay.setBackgroundResource(R.drawable.play_mp_dark);
                    else
                        btplay.setBackgroundResource(R.drawable.play_mp);
                }
                adp.onPlayingStatusChanged(isPlaying);
            }

            @Override
            public void onErroLoad() {
                // A load error closes the screen.
                finish();
            }
        });
    }

    /**
     * Applies the new art to the front card, the back card, the blurred background, the blurred
     * drawer header and the drawer thumbnail. lefttoRigth picks the slide direction, and hasArt
     * decides whether the blur layers get the image or are cleared.
     */
    private void changeAlbumArt(final Bitmap newAlbumArt, final Song song, final Boolean lefttoRigth, Boolean hasArt) {
        try {
            // A null drawable means no art has been shown yet on this layout, so everything is set
            // directly without animation. Otherwise the picture changes only when the album ID
            // differs, so songs from one album keep the same art and play no animation.
            if (AlbumArt.getDrawable() != null) {
                if (!oldAlbum.equals(song.getAlbumID())) {
                    if (hasArt) {
                        // BlurTransformation(25, 3) blurs with radius 25 after sampling the image
                        // down by 3, for the background and the drawer header.
                        Glide.with(Player_view.this).load(newAlbumArt).transform(new BlurTransformation(25, 3)).into(albumArtBlur);
                        Glide.with(Player_view.this).load(newAlbumArt).transform(new BlurTransformation(25, 3)).into(nav);
                    } else {
                        Glide.with(Player_view.this).clear(nav);
                        Glide.with(Player_view.this).clear(albumArtBlur);
                    }
                    Glide.with(Player_view.this).load(newAlbumArt).into(nav_albumart);
                    // The back card is made visible before either animation starts.
                    cvAlbumArtBehind.setVisibility(View.VISIBLE);

                    if (lefttoRigth) {
                        // Forward: the back card already shows the new art while both cards
                        // animate, and the front card receives it when its animation ends.
                        Glide.with(Player_view.this).load(newAlbumArt).into(AlbumArtBehind);
                        Animation animation1 = AnimationUtils.loadAnimation(Player_view.this, R.anim.left_to_right_open_album);
                        Animation animation2 = AnimationUtils.loadAnimation(Player_view.this, R.anim.left_to_right_close_album);

                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Glide.with(Player_view.this).load(newAlbumArt).into(AlbumArt);
                            }
                        });

                        cvAlbumArtBehind.startAnimation(animation2);
                        cvAlbumArt.startAnimation(animation1);
                    } else if (!oldAlbum.equals(song.getAlbumID())) {
                        // Backward: the back card keeps the old art, the new art goes into the
                        // front card when its animation starts, and the back card is hidden when
                        // it ends.
                        Glide.with(Player_view.this).load(old_Image).into(AlbumArtBehind);
                        Animation animation1 = AnimationUtils.loadAnimation(Player_view.this, R.anim.right_to_left_open_album);
                        Animation animation2 = AnimationUtils.loadAnimation(Player_view.this, R.anim.right_to_left_close_album);
                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                Glide.with(Player_view.this).load(newAlbumArt).into(AlbumArt);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                cvAlbumArtBehind.setVisibility(View.GONE);
                                Glide.with(Player_view.this).load(newAlbumArt).into(AlbumArt);
                            }
                        });
                        cvAlbumArtBehind.startAnimation(animation2);
                        cvAlbumArt.startAnimation(animation1);
                    } else
                        Glide.with(Player_view.this).load(newAlbumArt).into(AlbumArt);
                }
            } else {
                Glide.with(Player_view.this).load(newAlbumArt).into(AlbumArt);
                Glide.with(Player_view.this).load(newAlbumArt).into(AlbumArtBehind);
                if (hasArt) {
                    Glide.with(Player_view.this).load(newAlbumArt).transform(new BlurTransformation(25, 3)).into(nav);
                    Glide.with(Player_view.this).load(newAlbumArt).transform(new BlurTransformation(25, 3)).into(albumArtBlur);
                } else {
                    Glide.with(Player_view.this).clear(nav);
                    Glide.with(Player_view.this).clear(albumArtBlur);
                }
                Glide.with(Player_view.this).load(newAlbumArt).into(nav_albumart);
            }
            // Stored only when nothing threw; a failure is swallowed and leaves the previous image
            // and album ID in place.
            old_Image = newAlbumArt;
            oldAlbum = song.getAlbumID();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        // Routes every button registered in create by view ID.
        switch (v.getId()) {
            case R.id.btnxt:
                mServiceManager.nxt();
                break;
            case R.id.btprv:
                mServiceManager.prv();
                break;
            case R.id.btplay:
                mServiceManager.play();
                break;
            case R.id.shuffle:
                // Cycles normal (2) → shuffle (1) → loop (0) → normal. Each step sets both service
                // flags and the icon, then persists the mode through a Behavior_values that is
                // created on first use.
                switch (state) {
                    case 0:
                        mServiceManager.setCycle(false);
                        mServiceManager.setShuffle(false);
                        if (darkTheme)
                            shuffle.setBackgroundResource(R.drawable.shuffleoff_mp_dark);
                        else
                            shuffle.setBackgroundResource(R.drawable.shuffleoff_mp);
                        state = 2;
                        if (behavior_values != null)
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_NORMAL);
                        else {
                            behavior_values = new Behavior_values(Player_view.this);
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_NORMAL);
                        }
                        break;
                    case 1:
                        mServiceManager.setCycle(true);
                        mServiceManager.setShuffle(false);
                        if (darkTheme)
                            shuffle.setBackgroundResource(R.drawable.cicleo_on_dark);
                        else
                            shuffle.setBackgroundResource(R.drawable.cicleo_on);
                        state = 0;
                        if (behavior_values != null)
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_LOOP);
                        else {
                            behavior_values = new Behavior_values(Player_view.this);
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_LOOP);
                        }
                        break;
                    case 2:
                        mServiceManager.setCycle(false);
                        mServiceManager.setShuffle(true);
                        if (darkTheme)
                            shuffle.setBackgroundResource(R.drawable.shuffleon_mp_dark);
                        else
                            shuffle.setBackgroundResource(R.drawable.shuffleon_mp);
                        state = 1;
                        if (behavior_values != null)
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_SHUFFLE);
                        else {
                            behavior_values = new Behavior_values(Player_view.this);
                            behavior_values.setPlayModeStatus(Behavior_values.PLAY_MODE_SHUFFLE);
                        }
                        break;
                }
                break;
            case R.id.Equalizer:
                // Opens the Equalizer activity on top of this one.
                Intent equalizeIt = new Intent(Player_view.this, Equalizer.class);
                startActivity(equalizeIt);
                break;
            case R.id.back:
                // Same exit as onBackPressed: finish, then a 45 ms vibration.
                finish();
                Context context = getApplicationContext();
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(45);
                break;
            case R.id.open_play_list:
                openPlaylist();
                break;
            case R.id.btFullscreen:
                // Opens Player_view_fullscreen with no transition animation, leaving this screen
                // in place below it.
                Intent intent = new Intent(this, Player_view_fullscreen.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
        }
    }

}
