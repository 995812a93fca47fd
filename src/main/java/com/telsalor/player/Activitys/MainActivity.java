/*
 * Runs the app's home screen: a swipeable pager of music, folder, artist and podcast lists, plus
 * either a small player bar or, where the layout has no bar, an inline mini player with its own
 * controls and playlist. onCreate picks the themed layout, and setup wires the views and a
 * ServiceManager. LoadData then scans folders and hands off to setLists, which builds the pages;
 * updateData refreshes them after media-store changes or after a folder is ignored. Song changes
 * arrive from the playback service through setOnChangeSongListener, which redraws art, play state
 * and progress. Podcast subscriptions and played episodes are refreshed in onResume and after each
 * download broadcast through UpDatePodCastList, which then checks every feed for newer episodes.
 */
package com.telsalor.player.Activitys;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.telsalor.player.Adapters.CardViewAdapter_ArtistList;
import com.telsalor.player.Adapters.CardViewAdapter_FolderList;
import com.telsalor.player.Adapters.CardViewAdapter_MainScreen_PodcastEpisodeList;
import com.telsalor.player.Adapters.CardViewAdapter_PodcastFollowingList;
import com.telsalor.player.Adapters.CardViewAdapter_podcastSuggestion;
import com.telsalor.player.Adapters.CardviewAdp_AlbumsSongs;
import com.telsalor.player.Adapters.CustomPagerAdapter;
import com.telsalor.player.Adapters.PodcastViewPageAdapter;
import com.telsalor.player.Adapters.RecycleViewMiniPlayerAdapter;
import com.telsalor.player.Helpers.PodcastEpisodeHelper;
import com.telsalor.player.Helpers.PodcastSubscribeHelper;
import com.telsalor.player.Helpers.PodcastUpdateHelper;
import com.telsalor.player.Helpers.WeakHandler;
import com.telsalor.player.Objects.AllSongs;
import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.Objects.CustomProgressDialog;
import com.telsalor.player.Objects.PodcastEpisodeObject;
import com.telsalor.player.Objects.PodcastObject;
import com.telsalor.player.Objects.SlidingTabLayout;
import com.telsalor.player.Objects.Song;
import com.telsalor.player.Objects.SongList;
import com.telsalor.player.R;
import com.telsalor.player.Services.HeadSet_Observer.headSetObserverService;
import com.telsalor.player.Services.MediaPlayerService;
import com.telsalor.player.Services.ServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

/////////////////////////////////////////// variables loading ///////////////////////////////////////

    public static boolean reload, updateData;
    /**
     * darkTheme is read once in onCreate and compared in onResume to detect a theme change.
     * LayoutUpdate becomes true once the small player bar has been filled for a live player, and
     * it gates every show or hide animation. noSongs decides which set of pages setLists builds.
     */
    private boolean darkTheme, LayoutUpdate, noSongs;
    /**
     * mWaitHandler runs the delayed reload and the delayed bar animation on the main thread.
     * loadPodCastHandler carries the pending episode load, which the progress dialog's cancel can
     * still remove.
     */
    private Handler mWaitHandler, loadPodCastHandler;
    /**
     * Drives the progress refresh on big screens every 100 ms. It is replaced on every song
     * change, after the previous runnable has been removed from it.
     */
    private WeakHandler mHandler;
    Runnable loadPodCastRunnable;
    /**
     * True when the inflated layout has no player_link_layout; the mini player with its own
     * controls and playlist is then used instead of the bar.
     */
    private boolean isBigScreen;
    /**
     * Whether the player bar is shown or sliding in. animPlayerLinkLayout checks it so that
     * repeated swipes in the same direction do not restart the animation.
     */
    private boolean showing;
    /**
     * Touch-down (x1, y1) and touch-up (x2, y2) coordinates of the last gesture, and their
     * absolute horizontal (c1) and vertical (c2) distances.
     */
    private float c1=0,c2=0,x1=0,x2=0,y1=0,y2=0;
    // ratio of horizontal to vertical swipe distance below which the swipe counts as vertical
    final double MAX_ANGLE = 0.85090352453;
    /**
     * Album of the song whose art is in player_link on big screens, so art is reloaded only when
     * the album changes. Podcasts reset it to this starting value, so the next music song always
     * reloads its art.
     */
    private String currentAlbum = "infinityPlayer";
    private List<Song> Songs = new ArrayList<Song>();
    /**
     * IDs returned by DownloadManager.enqueue, one for each episode download started from the
     * episode dialog.
     */
    ArrayList<Long> downloadlist = new ArrayList<>();
    /**
     * Set when an episode load starts and cleared on the first onLoad, so the podcast player
     * screen opens only once per request.
     */
    private boolean load = true;

    /**
     * Shared by all pending feed-date callbacks of one refresh: whether any of them found a newer
     * episode, and how many have replied so far.
     */
    private boolean foundNewEpisode = false;
    private int readingEpisodeCount = 0;
    private RelativeLayout player_link_layout;
    private ImageView VisualizarGif;
    /**
     * Dialogs kept in fields so that button handlers created before create() can dismiss them.
     * alerta is reused for the episode dialog and for the dialogs opened from it, and holds the
     * most recently created one.
     */
    private AlertDialog alerta,alertDialogAddPodcastManually, alertDialogIgnore, alertDialog, alertDialogCloseSuggestions;
    /**
     * Folder currently chosen in the ignore dialog; its back button moves this one directory level
     * up per press.
     */
    private File newFile;

    SlidingTabLayout tabs;

    // player Variables for Bigger screen
    private RecycleViewMiniPlayerAdapter adp;
    private Button btPlay, btPrev, btNext;  // player mini - controls
    private TextView tvCurrentTime, tvTotalTime, tvEmptyPlaylistMSG; // player mini - time of actual song
    private RecyclerView rvPlaylist; // player mini - playlist
    private SeekBar sbPlayingProgress; // player mini - progress of actual song

    /**
     * Followed podcasts, played episodes and suggestion entries. Refreshes replace these lists
     * wholesale and then hand them to their adapters.
     */
    private List<PodcastSubscribeHelper> podcastSubscribeList = new ArrayList<PodcastSubscribeHelper>();
    private List<PodcastEpisodeObject> podcastPlayingEpisodes = new ArrayList<PodcastEpisodeObject>();
    private List<PodcastObject> podcastSuggestionsList = new ArrayList<PodcastObject>();

    ViewPager vp;
    Button folderbt, artistbt, podcastbt,   options, btClosePodcastSuggestions;
    private CustomProgressDialog progress;
    CustomProgressDialog loadingSongsProgress;
    TextView tvPlayingName;
    CardView cvNewEpisodeFlag,cvLoadingNewEpisode;
    LinearLayout podcastSuggestionsLayout, podcastPlayingLayout;
    private boolean followingFodaCaustica = false, followingBarba = false;


    /////////////////////////////////// variables main page player link ////////////////////////////
    Button link;
    ImageView player_link;

    /////////////////////////////////////recycle lists/////////////////////////////////////////////

    RecyclerView songsLV, foldersLV, artistsLV, podCastLV, podCastSuggestionsLV, podcastPlayingLV;


    private AllSongs allSongs;
    /**
     * Folder scan result, replaced by each LoadData or updateData. The folder click, details and
     * ignore dialogs read it by position.
     */
    private SongList songList;

    private CardViewAdapter_FolderList foldersAdp;
    private CardViewAdapter_ArtistList artistsAdp;
    private CardViewAdapter_PodcastFollowingList podcastFollowingAdp;
    private CardViewAdapter_MainScreen_PodcastEpisodeList podcastEpisodeList;
    private CardViewAdapter_podcastSuggestion podcastSuggestionAdp;
    private CardviewAdp_AlbumsSongs albumsSongsAdp;
    /**
     * Progress loop currently posted to mHandler, kept so it can be removed on the next song
     * change and in onDestroy.
     */
    Runnable runnable;


    ///////////////////////////podcast dawnload///////////////////////////////////

    private DownloadManager downloadManager;
    /**
     * Receives the download-complete broadcast; it is registered in setup and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver onComplete;



    /**
     * Watches the internal audio media store and calls updateData on any change.
     */
    private ContentObserver contentObserver;
    private ServiceManager serviceManager;

    /**
     * Folder card click handler, kept so that onConfigurationChanged can build a new folder
     * adapter with it.
     */
    private CardViewAdapter_FolderList.OnClickListener onClickListener;

/////////////////////////////////////////// Activity Classes //////////////////////////////////////
/////////////////// Check Dark Theme and set connection listener //////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();
        // The layout was inflated for the theme read in onCreate. When the stored setting now
        // differs, the app is restarted from StartActivity with CLEAR_TOP and this screen is
        // finished. Otherwise the podcast list is refreshed, and the service connection listener
        // is replaced with one that also manages the player bar.
        if (darkTheme != new Behavior_values(this).getDarkThemeStatus())
        {
            Intent intent = new Intent(getApplicationContext(), StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        else
        {
            UpDatePodCastList();

            serviceManager.setConnectionListenner(new ServiceManager.OnConnectedListener(){
                @Override
                public void connected() {
                    // Small-screen path. With no player, the bar is hidden and LayoutUpdate is
                    // reset, so later swipes do nothing. On the first connection with a player,
                    // the visualizer GIF is loaded (light theme only) and the bar is made visible.
                    // On later connections, a hidden bar slides back in after 50 ms.
                    if (!isBigScreen)
                    {
                        if (serviceManager.isPlayerNull())
                        {
                            player_link_layout.setVisibility(View.GONE);
                            LayoutUpdate = false;
                        }
                        else
                        {
                            if (!LayoutUpdate){
                                if (!darkTheme)
                                    Glide.with(MainActivity.this).asGif().load(R.drawable.visualizer_gif).into(VisualizarGif);
                                LayoutUpdate = true;

                                if (player_link_layout.getVisibility() == View.GONE)
                                    player_link_layout.setVisibility(View.VISIBLE);
                            }
                            else if (player_link_layout.getVisibility() == View.GONE)
                                mWaitHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        animPlayerLinkLayout(true); } }, 50);
                            // The song-change callback is registered again on each connection with
                            // a player, so the bar or mini player follows song changes.
                            setOnChangeSongListener();
                        }
                    }
                    else
                    {
                        setOnChangeSongListener();
                    }
                }
            });
        }
        // The progress dialog is shown at once and the folder scan starts one second later on the
        // main thread. setLists dismisses the dialog about a second after the pages are rebuilt.
        if (reload){
            reload = false;
            loadingSongsProgress = new CustomProgressDialog(this);
            loadingSongsProgress.setTitle(getString(R.string.PodCastLoadingEpisodeTitle));
            loadingSongsProgress.setMessage(getString(R.string.PodCastLoading));
            mWaitHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadData();
                }
            },1000);
            loadingSongsProgress.show();
        }
        else if (updateData) {
            updateData();
        }
    }

    //////////////// Check Permissios //////////////////////////////////////////////////////////////
    private boolean checkPermission() {
        // Both storage read and storage write must be granted; if either is missing the result is
        // false.
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext()
                , Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result1 == PackageManager.PERMISSION_GRANTED
                && result2 == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onBackPressed() {
        // Page 1 is the start page set by setLists: folders when songs exist, podcasts otherwise.
        // Back on that page sends the task to the background with a 45 ms vibration; from any
        // other page it returns to page 1.
        if (vp.getCurrentItem() == 1) {
            moveTaskToBack(true);
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(45);
        } else {
            vp.setCurrentItem(1);
        }
    }

//////////////////////////////////////// Override Activity Functions//////////////////////////////
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onCreate and setup. The content observer and the download receiver
        // registered there are removed, the progress runnable is stopped, and the service is
        // disconnected.
        Glide.get(this).clearMemory();
        getContentResolver().unregisterContentObserver(contentObserver);
        unregisterReceiver(onComplete);
        if (mHandler != null && runnable != null)
            mHandler.removeCallbacks(runnable);
        if (serviceManager!=null)
            serviceManager.disconect(false, false, true, false);
    }
///////////////// Adjust Grid view /////////////////////////////////////////////////////////////////
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the screen width in dp, so getNumColumns is asked again. The folder
        // grid gets a new layout manager and adapter, and the podcast grid gets a new column count
        // computed the same way in both orientations.
        foldersLV.setLayoutManager(new GridLayoutManager(this, getNumColumns()));
        foldersAdp = new CardViewAdapter_FolderList(this, songList, darkTheme, onClickListener);
        foldersLV.setAdapter(foldersAdp);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            podCastLV.setLayoutManager(new GridLayoutManager(this, getNumColumns()));
        } else {
            podCastLV.setLayoutManager(new GridLayoutManager(this, getNumColumns()));
        }
    }

/////////////////////////////////////////// OnCreate/////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored theme, kept for the onResume comparison and for every themed resource chosen
        // below.
        darkTheme = new Behavior_values(this).getDarkThemeStatus();

        // From Android O on, the headset observer is started as a foreground service. It starts
        // only when the setting asks for it and it is not already running in the foreground.
        if (new Behavior_values(this).getHeadSetObserverAlwaysStatus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !ServiceManager.RunningInForeground(this,headSetObserverService.class)){
            Intent serviceIntent = new Intent(this, headSetObserverService.class);
            startForegroundService(serviceIntent);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && (int) (160 * getResources().getDisplayMetrics().density) < 2) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The dark layout gets black system bars. The light one draws its own bar backgrounds,
        // asks for dark status-bar icons on M and later, and uses a near-white status bar.
        if (darkTheme) {
            setContentView(R.layout.activity_main_dark);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.rgb(0, 0, 0));
                getWindow().setStatusBarColor(Color.rgb(0, 0, 0));
            }
        } else {
            setContentView(R.layout.activity_main);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                getWindow().setStatusBarColor(Color.rgb(247, 247, 247));
            }

        }
        // Lifts every StrictMode check for this thread, so disk or network access on the main
        // thread is not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setup();

        // The Handler is created on the main thread, so onChange, and with it updateData, runs on
        // the UI thread.
        contentObserver = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                updateData();
            }

        };

        // notifyForDescendants is true, so changes to any item under the internal audio URI also
        // fire the observer.
        this.getContentResolver().registerContentObserver(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, true, contentObserver);

    }
    /**
     * Must run after setContentView, because it finds views in the inflated layout and chooses
     * between bar and mini player by which views exist. It ends with setupServiceManager and then
     * LoadData, so the service manager exists before any list click handler can use it.
     */
    private void setup(){

        mWaitHandler = new Handler();
        noSongs = true;
        showing = true;
        isBigScreen = false;



        vp = findViewById(R.id.viewpager);
        folderbt = findViewById(R.id.FOLDER);
        artistbt = findViewById(R.id.artistas);
        podcastbt = findViewById(R.id.btPodCast);
        options = findViewById(R.id.bt_config);
        cvNewEpisodeFlag = findViewById(R.id.cvNewEpisodeFlag);
        cvLoadingNewEpisode = findViewById(R.id.cvLoadingNewEpisode);
        tvPlayingName = findViewById(R.id.tvPlayingName);
        player_link = findViewById(R.id.player_link);
        link = findViewById(R.id.link);
        player_link_layout = findViewById(R.id.player_link_layout);

        // Only the small-screen layout contains the bar; without it the screen switches to the
        // mini player, whose seek bar is display-only.
        if (player_link_layout != null) {
            //not bigger screen - player small line and animation
            VisualizarGif = findViewById(R.id.VisualizerGif);
        } else {
            // bigger screen - player mini
            isBigScreen = true;
            tvTotalTime = findViewById(R.id.totalduration);
            tvCurrentTime = findViewById(R.id.currentduration);
            tvEmptyPlaylistMSG = findViewById(R.id.tvEmptyPlaylistMSG);

            sbPlayingProgress = findViewById(R.id.seekBar);
            sbPlayingProgress.setEnabled(false);


            btPlay = findViewById(R.id.btplay);
            btPrev = findViewById(R.id.btprv);
            btNext = findViewById(R.id.btnxt);


            btPlay.setOnClickListener(this);
            btPrev.setOnClickListener(this);
            btNext.setOnClickListener(this);

            rvPlaylist = findViewById(R.id.playlistview);
        }

        GestureOverlayView gestureOverlayView = findViewById(R.id.gestureLayout);

        // Vertical swipes show or hide the player link
            gestureOverlayView.addOnGestureListener(new GestureOverlayView.OnGestureListener() {
                @Override
                public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
                    x1 = event.getX();
                    y1 = event.getY();
                }

                @Override
                public void onGesture(GestureOverlayView overlay, MotionEvent event) {

                }

                @Override
                public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
                    x2 = event.getX();
                    y2 = event.getY();
                    // Example: a drag from (100, 500) to (130, 200) gives c1 = 30 and c2 = 300, a
                    // ratio of 0.1. That is below MAX_ANGLE, so the drag counts as vertical, and
                    // since y1 > y2 it passes false and hides the bar. A purely horizontal drag
                    // gives c2 = 0 and an infinite ratio, and a tap gives 0/0 = NaN; both
                    // comparisons are false, so nothing happens.
                    c1 = Math.abs(x1 - x2);
                    c2 = Math.abs(y1 - y2);

                    if (c1 / c2 < MAX_ANGLE) {
                        animPlayerLinkLayout(y1 < y2);
                    }
                }
                @Override
                public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {

                }
            });


        // The activity itself handles these buttons, and the mini-player controls, in onClick by
        // switching on the view id.
        link.setOnClickListener(this);
        folderbt.setOnClickListener(this);
        artistbt.setOnClickListener(this);
        podcastbt.setOnClickListener(this);
        options.setOnClickListener(this);
//////////////////////////////////////////////////////////////////////////////////////////////////////
// DOWNLOAD MANAGER

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // Each download-complete broadcast this receiver gets refreshes the podcast lists.
        onComplete = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                UpDatePodCastList();
            }
        };

        // On Android O and later, BT_observer_action_activity is opened over this screen while
        // HeadSetObserver.txt does not exist in internal storage.
        File file = new File(this.getFilesDir() + "/HeadSetObserver.txt");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !file.exists()) {
            startActivity(new Intent(this, BT_observer_action_activity.class));
        }

        // The receiver is registered before any download can start, and the service manager is
        // created before LoadData builds lists whose click handlers call it.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        setupServiceManager();
        LoadData();
    }
    /**
     * Does nothing until LayoutUpdate is true, so a gesture cannot reveal an empty bar. Showing
     * makes the view visible when the slide starts, and hiding sets it GONE only when the slide
     * ends, so the bar stays on screen for the whole animation either way.
     */
    private void animPlayerLinkLayout(Boolean up){
        if (LayoutUpdate) {
            if (up) {
                if (!showing) {
                    showing = true;
                    Animation buttonTopToUp = AnimationUtils.loadAnimation(MainActivity.this, R.anim.bottom_to_up_fast);
                    buttonTopToUp.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation arg0) {
                            player_link_layout.setVisibility(View.VISIBLE);
                        }

                        public void onAnimationRepeat(Animation arg0) {
                        }

                        public void onAnimationEnd(Animation arg0) {

                        }
                    });
                    player_link_layout.startAnimation(buttonTopToUp);
                }
            } else if (showing) {
                showing = false;
                Animation buttonUpToTop = AnimationUtils.loadAnimation(MainActivity.this, R.anim.up_to_bottom_fast);
                buttonUpToTop.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation arg0) {
                    }

                    public void onAnimationRepeat(Animation arg0) {
                    }

                    public void onAnimationEnd(Animation arg0) {
                        player_link_layout.setVisibility(View.GONE);
                    }
                });
                player_link_layout.startAnimation(buttonUpToTop);
            }
        }
    }
////////////////////// listener para quando o serviço se conectar e mudar de musica ////////////////
    private void setupServiceManager(){

        // This first listener only registers the song-change callback; onResume later replaces it
        // with one that also handles the player bar.
        serviceManager = new ServiceManager(this, new ServiceManager.OnConnectedListener() {
            @Override
            public void connected() {
                setOnChangeSongListener();

            }
        });
    }

    private void setOnChangeSongListener(){
        // Central callback from MediaPlayerService. On big screens it builds the playlist adapter
        // lazily on first use, so the mini playlist stays empty until a song change or status
        // report arrives.
        serviceManager.setOnChangeSongListenerMainActivity(new MediaPlayerService.OnSongChangeListener() {
            @Override
            public void onChange(MediaPlayerService.CurrentSong Song, Boolean play) {
                if (isBigScreen){
                    if (adp == null)
                        setUpAdapter();
                    adp.UpDateViews();
                    if (play){
                        if (darkTheme)
                            btPlay.setBackgroundResource(R.drawable.pause_mp_dark);
                        else
                            btPlay.setBackgroundResource(R.drawable.pause_mp);

                    }else{
                        if (darkTheme)
                            btPlay.setBackgroundResource(R.drawable.play_mp_dark);
                        else
                            btPlay.setBackgroundResource(R.drawable.play_mp);
                    }
                    // Duration text and name come from the service's CurrentSong, and the playlist
                    // is scrolled to the song's position in it.
                    tvTotalTime.setText(Song.getDurationMask());
                    rvPlaylist.scrollToPosition(Song.getPos());
                    tvPlayingName.setText(Song.getName());
                    if (Song.isPodCast()){
                        Bitmap podcastArt = Song.getImgURL();
                        Glide.with(MainActivity.this).load(podcastArt).into(player_link);

                        currentAlbum = "infinityPlayer";
                    }
                    else
                    {
                        // Art is reloaded only when the album differs from the one shown; a
                        // missing embedded picture falls back to the bundled album image.
                        if (!currentAlbum.equals(Song.getAlbum())) {
                            Bitmap albumArt = Song.getAlbumArtImg();
                            if (albumArt == null) {
                                albumArt = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.album_big);
                            }
                            Glide.with(MainActivity.this).load(albumArt).into(player_link);
                        }
                        currentAlbum = Song.getAlbum();
                    }
                    sbPlayingProgress.setMax(Song.getDuration());
                    // Only one progress loop runs at a time: the previous runnable is removed from
                    // the old handler before a new handler and runnable replace them. The loop
                    // re-posts itself every 100 ms. If reading the time throws, the song-change
                    // listener is registered again and the loop keeps going.
                    if (mHandler != null && runnable != null)
                        mHandler.removeCallbacks(runnable);
                    mHandler = new WeakHandler();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int currentTime = serviceManager.getCurrentTime();
                                sbPlayingProgress.setProgress(currentTime);
                                tvCurrentTime.setText(serviceManager.getCurrentTimeMask());
                            }
                            catch (Exception e){
                                setOnChangeSongListener();
                            }

                            mHandler.postDelayed(this, 100);
                        }
                    };

                    mHandler.post(runnable);
                }
                else
                {
                    // The small-screen path updates the bar title and art on every change, without
                    // the album check used on big screens.
                    tvPlayingName.setText(Song.getName());
                    if (Song.isPodCast()) {
                        Bitmap podcastArt = Song.getImgURL();

                        Glide.with(MainActivity.this).load(podcastArt).into(player_link);
                    }
                    else {
                        Bitmap albumArt = Song.getAlbumArtImg();
                        if (albumArt == null) {
                            albumArt = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.album_big);
                        }
                        Glide.with(MainActivity.this).load(albumArt).into(player_link);
                    }
                    // Light theme only. A playing state loads the looping visualizer GIF; a paused
                    // one loads the stop GIF with setLoopCount(1), so it plays once and then
                    // stops.
                    if (!darkTheme) {
                        if (play) {
                            Glide.with(MainActivity.this).asGif().load(R.drawable.visualizer_gif).into(VisualizarGif);
                        }
                        else {
                            Glide.with(MainActivity.this).asGif().load(R.drawable.visualizer_stop_gif).listener(new RequestListener<GifDrawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                    resource.setLoopCount(1);
                                    return false;
                                }
                            }).into(VisualizarGif);
                        }
                    }
                }
            }

            @Override
            public void onNeedReloadAdapter() {
                // Rebinds the playlist rows, creating the adapter first if needed.
                if (isBigScreen) {
                    if (adp == null)
                        setUpAdapter();
                    adp.UpDateViews();
                }
            }
            @Override
            public void onChangePlayerStatus(Boolean play) {
                // Only the play button icon follows a pause or resume; on small screens the bar is
                // left unchanged.
                if (isBigScreen) {
                    if (adp == null)
                        setUpAdapter();
                    if (play) {
                        if (darkTheme)
                            btPlay.setBackgroundResource(R.drawable.pause_mp_dark);
                        else
                            btPlay.setBackgroundResource(R.drawable.pause_mp);
                    } else {
                        if (darkTheme)
                            btPlay.setBackgroundResource(R.drawable.play_mp_dark);
                        else
                            btPlay.setBackgroundResource(R.drawable.play_mp);
                    }
                }
            }
            @Override
            public void onErroLoad() {

            }

        });

    }
////////////// Funcoes do player para telas maiores ////////////////////////////////////////////////
    private void setUpAdapter(){
        // Hides the empty-playlist message once there is a player to list, and attaches a
        // RecycleViewMiniPlayerAdapter built over the service manager.
        rvPlaylist.setHasFixedSize(true);
        tvEmptyPlaylistMSG.setVisibility(View.GONE);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rvPlaylist.setLayoutManager(llm);
        adp = new RecycleViewMiniPlayerAdapter(this,  darkTheme, serviceManager);
        rvPlaylist.setAdapter(adp);

        RecycleViewMiniPlayerAdapter miniPlayer = new RecycleViewMiniPlayerAdapter(this,  darkTheme, serviceManager);
        miniPlayer.setOnItemClickListener(new RecycleViewMiniPlayerAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                serviceManager.playSong(position);
            }
        });
    }

////////////// number of grid columns for the screen width /////////////////////////////////////////
    private int getNumColumns() {
        // Two columns per full 300 dp of width; on the big-screen layout, minus 1 in landscape and
        // minus 2 in portrait. Example: a 411 dp phone gives 411/300 = 1, so 2 columns, and a 1280
        // dp landscape big screen gives 4*2-1 = 7. The result goes straight into
        // GridLayoutManager, which takes only span counts of 1 or more. Widths under 300 dp give
        // one column; under 600 dp in big-screen portrait, 0 or less.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        if (!isBigScreen)
            return Math.max(1, ((int) dpWidth / 300) * 2);
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            return (((int) dpWidth / 300) * 2) - 1;
        else
            return (((int) dpWidth / 300) * 2) - 2;
    }
////////////// setlista de musica //////////////////////////////////////////////////////////////////
    private void setLists() {
        // Rebuilds every pager page from scratch on each call: from LoadData, from updateData when
        // no songs remain, or after a tapped folder has vanished. It relies on songList having
        // been loaded and on noSongs being set by the caller's callback first.
        tabs = findViewById(R.id.slidingTabLayout);
        tabs.setCustomDistribution(true);

        // Tem 1 Fragment per list na viewpager
        foldersLV = new RecyclerView(MainActivity.this);
        artistsLV = new RecyclerView(MainActivity.this);

        LinearLayout podcastFragment  = new LinearLayout(MainActivity.this);
        LinearLayout musicFragment     = new LinearLayout(MainActivity.this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (darkTheme) {
             view = inflater.inflate(R.layout.main_activity_songs_fragment_dark, musicFragment, false);
        }
        else {
            view = inflater.inflate(R.layout.main_activity_songs_fragment, musicFragment, false);
        }


        // Starts a shuffled playlist seeded with the first song of the whole library, then starts
        // the service. An empty library makes get(0) throw, and the catch drops the tap with no
        // message.
        view.findViewById(R.id.shuffle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    serviceManager.newPlaylistShuffle(allSongs.getAllSongs().get(0), allSongs.getAllSongs());
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                        startService(new Intent(MainActivity.this, MediaPlayerService.class));
                    else
                        startForegroundService(new Intent(MainActivity.this, MediaPlayerService.class));
                } catch (Exception e) {
                }
            }
        });
        songsLV = view.findViewById(R.id.songs_list);
        allSongs = new AllSongs(this);

        songsLV.setHasFixedSize(true);
        songsLV.setLayoutManager(new LinearLayoutManager(this));

        // The songs list fills when LoadLastSongs reports songs. Each row tap starts the service
        // first, then hands the tapped song and the full list to a new playlist.
        allSongs.LoadLastSongs(new AllSongs.OnCompletionListener() {
            @Override
            public void onComplete(List<Song> songs) {
                noSongs = false;
                albumsSongsAdp = new CardviewAdp_AlbumsSongs(MainActivity.this, songs, darkTheme, true);
                // Rebuild  adapter and set items for each
                songsLV.setAdapter(albumsSongsAdp);
                ((CardviewAdp_AlbumsSongs) songsLV.getAdapter()).setOnItemClickListener(new CardviewAdp_AlbumsSongs.MyClickListener() {
                    @Override
                    public void onItemClick(int position, Song song) {
                        try {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                                startService(new Intent(MainActivity.this, MediaPlayerService.class));
                            else
                                startForegroundService(new Intent(MainActivity.this, MediaPlayerService.class));
                            serviceManager.newPlayList(song, songs);
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onLongClick(Song song) {

                    }
                });
            }

            @Override
            public void onNoSongs() {
                noSongs = true;
            }

            @Override
            public void onNoAlbumFound() {

            }
        });

        musicFragment.addView(view);


            // The podcast page holds the search and manual-RSS buttons, the following grid, the
            // keep-playing list and the suggestion strip.
            if (darkTheme) {
                view = inflater.inflate(R.layout.podcast_following_fragment_dark, podcastFragment, false);
            } else {
                view = inflater.inflate(R.layout.podcast_following_fragment, podcastFragment, false);
            }

            Button btSearchPodcast = view.findViewById(R.id.btSearchPodcast);
            btSearchPodcast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(MainActivity.this, searchPodcastActivity.class));
                    MainActivity.this.overridePendingTransition(0, 0);
                }
            });
            Button btAddRSS = view.findViewById(R.id.btAddRSS);
            btAddRSS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addPodcastManually();

                }
            });

            podcastSuggestionsLayout = view.findViewById(R.id.podcastSuggestionsLayout);
            podcastPlayingLayout = view.findViewById(R.id.podcastKeepPlayingLayout);
            btClosePodcastSuggestions = view.findViewById(R.id.btClosePodcastSuggestions);
            btClosePodcastSuggestions.setOnClickListener(this);


            podCastLV = view.findViewById(R.id.rvPodcastFollowingList);
            podCastSuggestionsLV = view.findViewById(R.id.rvPodcastSuggestions);
            podcastPlayingLV = view.findViewById(R.id.rvPodcastKeepPlaying);

            podcastFragment.addView(view);


        // A folder whose path no longer exists shows a toast and triggers LoadData, which rescans
        // and rebuilds every page. An existing folder opens SongListActivity with its path. A long
        // press opens the details dialog for the same position.
        onClickListener = new CardViewAdapter_FolderList.OnClickListener() {
            @Override
            public void onClick(int position) {
                File file = new File(songList.get(position).getFolderPath());

                if (file.exists()) {
                    Intent intent = new Intent(getApplicationContext(), SongListActivity.class);
                    intent.putExtra("Type", SongListActivity.folderType);
                    intent.putExtra("FoldePath", songList.get(position).getFolderPath());
                    intent.addFlags(intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, R.string.PodcastNotAvailable, Toast.LENGTH_SHORT).show();
                    LoadData();
                }
            }
            @Override
            public void onLongClick(int position) {
                showFolderDetails(position);
            }
        };
        // The folder grid's column count follows the screen width; artists form a single-column
        // list.
        foldersLV.setHasFixedSize(true);
        foldersLV.setLayoutManager(new GridLayoutManager(MainActivity.this, getNumColumns()));
        foldersAdp = new CardViewAdapter_FolderList (MainActivity.this, songList, darkTheme, onClickListener);

        foldersLV.setPadding(15, 0, 15, 0);

        artistsLV.setHasFixedSize(true);
        artistsLV.setLayoutManager(new LinearLayoutManager(MainActivity.this));
        artistsAdp = new CardViewAdapter_ArtistList(MainActivity.this, songList.getArtists(), darkTheme);
        artistsLV.setPadding(15, 0, 15, 0);

        // Both podcast lists start empty, so the keep-playing section starts hidden until
        // UpDatePodCastList fills them, from onResume or after a download broadcast.
        podcastSubscribeList = new ArrayList<>();
        podcastPlayingEpisodes = new ArrayList<>();
        if (podcastPlayingEpisodes.size() == 0)
            podcastPlayingLayout.setVisibility(View.GONE);
        else
            podcastPlayingLayout.setVisibility(View.VISIBLE);
        podcastPlayingLV.setHasFixedSize(true);
        podcastPlayingLV.setLayoutManager(new LinearLayoutManager(this));
        podcastEpisodeList = new CardViewAdapter_MainScreen_PodcastEpisodeList(MainActivity.this, podcastPlayingEpisodes, darkTheme, null, true, new CardViewAdapter_MainScreen_PodcastEpisodeList.OnClickListener() {
            @Override
            public void onClick(int position) {
                // A downloaded episode opens the dialog with newPlayEnable false; the downloaded
                // flag itself is passed as well.
                showEpisodeDialog(position, podcastPlayingEpisodes, !podcastPlayingEpisodes.get(position).isDownloaded(), podcastPlayingEpisodes.get(position).isDownloaded());
            }

            @Override
            public void onClickLoadAllEpisodes() {
                Intent intent = new Intent(getApplicationContext(), podcast_history.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);
            }

        });
        podcastPlayingLV.setAdapter(podcastEpisodeList);

        podCastLV.setHasFixedSize(true);
        podCastLV.setLayoutManager(new GridLayoutManager(MainActivity.this, getNumColumns()));
        // Tapping a followed podcast opens its feed screen. If the card carried the new-episode
        // flag, the flag is cleared and the list is re-sorted by the helper's own ordering before
        // the grid is refreshed, which can move the card.
        podcastFollowingAdp = new CardViewAdapter_PodcastFollowingList(MainActivity.this, podcastSubscribeList, cvNewEpisodeFlag, darkTheme, new CardViewAdapter_PodcastFollowingList.OnClicklistener() {
            @Override
            public void onClick(int position, List<PodcastSubscribeHelper> mData) {
                Intent intent = new Intent(MainActivity.this, OpenRSSActivity.class);
                intent.putExtra("podCastID", "" + mData.get(position).getId());
                intent.putExtra("imageResourse", mData.get(position).getArt());
                intent.putExtra("rss", mData.get(position).getRSS());
                intent.addFlags(intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                if (mData.get(position).getNewEpisodeFlag()) {
                    podcastSubscribeList = mData;
                    podcastSubscribeList.get(position).setNewEpisodeFlag(false);
                    Collections.sort(podcastSubscribeList);
                    podcastFollowingAdp.updateData(podcastSubscribeList);
                }
            }
        });
        podCastLV.setAdapter(podcastFollowingAdp);

        new Behavior_values(this).getSuggestionsStatus();
        podcastSuggestionsLayout.setVisibility(View.GONE);

        foldersLV.setAdapter(foldersAdp);
        artistsLV.setAdapter(artistsAdp);

        // Page order decides what the top buttons and Back reach. With songs, the pages are songs
        // (0), folders (1), artists (2) and podcasts (3); with no songs, only the empty-state page
        // (0) and podcasts (1).
        Vector<View> pages = new Vector<>();

        foldersLV.setNestedScrollingEnabled(true);
        artistsLV.setNestedScrollingEnabled(true);

            if (!pages.isEmpty()) {
                pages.removeAllElements();
            }
            if (noSongs) {
                LinearLayout state = new LinearLayout(MainActivity.this);
                if (darkTheme) {
                    view = inflater.inflate(R.layout.main_activity_no_songs_fragment_dark, state, false);
                } else {
                    view = inflater.inflate(R.layout.main_activity_no_songs_fragment, state, false);
                }
                state.addView(view);
                pages.add(state);

            } else {
                pages.add(musicFragment);
                pages.add(foldersLV);
                pages.add(artistsLV);
            }

        pages.add(podcastFragment);

        CustomPagerAdapter adapter = new CustomPagerAdapter(this, pages);
        vp.setAdapter(adapter);
        // Page 1 is the start page: folders when songs exist, podcasts otherwise.
        vp.setCurrentItem(1);

        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                if (darkTheme)
                    return getResources().getColor(R.color.darkGray);
                else
                    return getResources().getColor(R.color.lightGray);
            }
        });
        tabs.setViewPager(vp);

        // The reload progress shown by onResume is dismissed a second after the pages are rebuilt,
        // from the Timer's own background thread.
        if (loadingSongsProgress != null) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    loadingSongsProgress.dismiss();
                    loadingSongsProgress = null;
                }
            }, 1000);
        }
    }
////////////////////////// Podcasts Functions //////////////////////////////////////////////////////
/////////// Show opcões quando clicado o podcast ///////////////////////////////////////////////////
    private void showEpisodeDialog(final int position, final List<PodcastEpisodeObject> mData, final boolean newPlayEnable, boolean downloaded){

        // If the tapped episode is the one at the service's current playlist position, the podcast
        // player opens directly instead of the dialog. The check first requires the service to
        // report a podcast, so a music playlist never matches.
        if (serviceManager.isPodCast() && mData.get(position).getEpisodeID().equals(serviceManager.getPlayList().get(serviceManager.getCurrentPosition()).getPodCastEpisodeID())){
            Intent intent = new Intent(getApplicationContext(), Player_view_podcast.class);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);

        }
       else {

           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setCancelable(true);
           ViewPager vp = new ViewPager(MainActivity.this);
           // Each action of the episode dialog is handled here; each one dismisses alerta, which
           // holds this dialog at that point.
           vp.setAdapter(new PodcastViewPageAdapter(MainActivity.this, mData.get(position), mData.get(position).getPodcastId(), newPlayEnable, downloaded, darkTheme, new PodcastViewPageAdapter.onClickListener() {
               @Override
               public void onCancelClick() {
                   alerta.dismiss();
               }
               @Override
               public void onDownloadClick(String Directory, final String type) {
                   // An invalid URL is skipped without notice. For a valid one, the episode is
                   // first saved through PodcastEpisodeHelper with its type and the current time.
                   // It is then queued to download over Wi-Fi or mobile data but not while
                   // roaming, into Directory as episode.<type>, and its id is added to
                   // downloadlist.
                   String name = mData.get(position).getUrl();

                   if (URLUtil.isValidUrl(name)) {
                       Uri uri = Uri.parse(name);
                       DownloadManager.Request request = new DownloadManager.Request(uri);
                       request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                               | DownloadManager.Request.NETWORK_MOBILE);
                       request.setAllowedOverRoaming(false);
                       request.setTitle(mData.get(position).getTitle());
                       request.setVisibleInDownloadsUi(false);
                       request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                       String podcastID = mData.get(position).getPodcastId();
                       String episodeID = mData.get(position).getEpisodeID();
                       PodcastEpisodeHelper helper = new PodcastEpisodeHelper(MainActivity.this, podcastID, episodeID);
                       helper.saveEpisode(mData.get(position), mData.get(position).getImage(), type, Calendar.getInstance().getTime());
                       request.setDestinationInExternalPublicDir(Directory, "episode." + type);
                       downloadlist.add(downloadManager.enqueue(request));
                       Toast.makeText(MainActivity.this, getString(R.string.PodCastDownloading), Toast.LENGTH_SHORT).show();
                   }
                   alerta.dismiss();
               }

               @Override
               public void onDeleteClick(final PodcastEpisodeHelper helper) {
                   // Deletion asks for confirmation first; here the positive button cancels and
                   // the negative one deletes. After deleting, the played-episode list is reloaded
                   // from storage and pushed to its adapter.
                   alerta.dismiss();
                   AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                   builder.setMessage(getString(R.string.PodCastAlertDialogDeleteMesseger));
                   builder.setPositiveButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialogInterface, int i) {
                           alerta.dismiss();
                       }
                   });
                   builder.setNegativeButton(getString(R.string.excludeTittle), new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialogInterface, int i) {
                           alerta.dismiss();
                           helper.deleteEpisode();
                           podcastPlayingEpisodes = PodcastEpisodeHelper.getPlayedEpisodes(MainActivity.this);
                           podcastEpisodeList.notifyDataChanged(podcastPlayingEpisodes);
                       }
                   });
                   alerta = builder.create();
                   alerta.show();
               }

               @Override
               public void onPlayClick() {
                   alerta.dismiss();
                   // Playing may first ask whether to replace or queue, when a podcast is already
                   // playing.
                   showDialogNewPlay(position, mData);
               }

               @Override
               public void onOpenChannelClick() {
                   alerta.dismiss();
                   Intent intent = new Intent(MainActivity.this, OpenRSSActivity.class);
                   intent.putExtra("podCastID", "" + mData.get(position).getPodcastId());
                   intent.putExtra("rss", mData.get(position).getRss());
                   startActivity(intent);
               }

           }));
           builder.setView(vp);
           alerta = builder.create();
           alerta.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
           alerta.show();
       }

    }


    /**
     * Only a podcast that is actively playing triggers the question. The positive answer starts
     * the new episode now, and the negative one appends it to the current playlist with a toast.
     * Otherwise the episode plays at once.
     */
    private void showDialogNewPlay(final int position, final List<PodcastEpisodeObject> mData){
        if (serviceManager.isPlaying() && serviceManager.isPodCast()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.PodcastAlertDialogMensege));
            builder.setPositiveButton(getString(R.string.PodcastAlertDialogPositiveButton), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onEpisodeClick(position, mData);
                }
            });
            builder.setNegativeButton(getString(R.string.PodcastAlertDialogNegativeButton), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    List<Song> songs = new ArrayList<>();
                    songs.add(new Song(mData.get(position)));
                    serviceManager.addToPlaylist(songs);
                    Toast.makeText(MainActivity.this, getString(R.string.Done), Toast.LENGTH_SHORT).show();
                }
            });
            alerta = builder.create();
            alerta.show();
        }
        else {
            onEpisodeClick(position, mData);
        }
    }

    /**
     * Shows a cancellable progress dialog, registers load callbacks on the service, then posts the
     * playlist change to a main-thread handler, so the dialog is drawn before that work runs.
     * Cancelling removes the runnable if it has not run yet and tells the service to cancel the
     * podcast load.
     */
    private void onEpisodeClick(final int position, final List<PodcastEpisodeObject> mData){
        load = true;
        progress = new CustomProgressDialog(this);
        progress.setTitle(getString(R.string.PodCastLoadingEpisodeTitle));
        progress.setMessage(getString(R.string.PodCastLoadingEpisodeMessage));
        progress.show();
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                loadPodCastHandler.removeCallbacks(loadPodCastRunnable);
                serviceManager.playerPodcastCancel();
            }
        });

        loadPodCastRunnable =  new Runnable() {
            @Override
            public void run() {
                List<Song> songs = new ArrayList<>();
                songs.add(new Song(mData.get(position)));
                serviceManager.newPlayList(songs.get(0), songs);
            }
        };

        serviceManager.setOnPodcastLoadListener(new MediaPlayerService.OnPodcastLoadListener() {
            @Override
            public void onBufferUpdate(int percent) {
                // Buffer progress replaces the dialog message with the bare percentage, for
                // example 42.
                progress.setMessage("" + percent);
            }
            @Override
            public void onLoad() {
                // The service is started only once the episode has loaded. The podcast player
                // screen opens only on the first load of this request, because load is cleared
                // here.
                progress.dismiss();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                    startService(new Intent(MainActivity.this, MediaPlayerService.class));
                else
                    startForegroundService(new Intent(MainActivity.this, MediaPlayerService.class));

                if (load) {
                    load = false;
                    Intent intent = new Intent(getApplicationContext(), Player_view_podcast.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);
                }
            }

            @Override
            public void onError() {
                // Closes the dialog and drops the pending load if it has not run yet; no message
                // is shown.
                progress.dismiss();
                loadPodCastHandler.removeCallbacks(loadPodCastRunnable);
            }
        });
        loadPodCastHandler = new Handler();
        loadPodCastHandler.post(loadPodCastRunnable);
    }
/////////////////////////////////////////////////////////////////////////////////////////////////////
    private void showFolderDetails(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        final TextView title = new TextView(MainActivity.this);
        title.setText(R.string.details);
        title.setTextColor(Color.BLACK);
        title.setPadding(30, 30, 30, 20);
        title.setTextSize(25);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            title.setTextAppearance(R.style.TextAppearance_Compat_Notification_Title);
        }
        title.setBackgroundColor(Color.WHITE);


        TextView messege1 = new TextView(MainActivity.this);
        messege1.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        messege1.setText(getString(R.string.detailsPath));

        final TextView messege2 = new TextView(MainActivity.this);
        messege2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        messege2.setText(songList.get(pos).getFolderPath());
        messege2.setPadding(10, 0, 0, 0);

        TextView messege3 = new TextView(MainActivity.this);
        messege3.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));


        messege3.setText(R.string.size);

        TextView messege4 = new TextView(MainActivity.this);
        messege4.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // folderSize walks the whole folder tree on the calling thread, so the dialog appears only
        // after every file has been summed.
        messege4.setText(" " + folderSize(new File(songList.get(pos).getFolderPath())) + "mb");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            messege1.setTextAppearance(R.style.TextAppearance_Compat_Notification_Title);
            messege3.setTextAppearance(R.style.TextAppearance_Compat_Notification_Title);

        }
        LinearLayout first = new LinearLayout(MainActivity.this);
        first.setOrientation(LinearLayout.VERTICAL);

        LinearLayout pathlayout = new LinearLayout(MainActivity.this);
        pathlayout.setOrientation(LinearLayout.HORIZONTAL);
        pathlayout.addView(messege1);
        pathlayout.addView(messege2);

        LinearLayout sizelayout = new LinearLayout(MainActivity.this);
        sizelayout.setOrientation(LinearLayout.HORIZONTAL);
        sizelayout.addView(messege3);
        sizelayout.addView(messege4);


        LinearLayout layout = new LinearLayout(MainActivity.this);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setPadding(30, 30, 30, 30);

        layout.addView(pathlayout);
        layout.addView(sizelayout);

        first.addView(title);
        first.addView(layout);

        builder.setView(first);

        builder.setNegativeButton(R.string.Ignore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ignore(pos);
            }
        });

        builder.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.getWindow().setTitleColor(Color.RED);
        alertDialog.show();

        // getButton returns the buttons only once the dialog is shown, so listeners and colours
        // are set after show. This neutral listener replaces the builder's and just dismisses the
        // dialog.
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });


        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.GRAY);
        // Context.getColor(int) needs API 23, so older devices get plain white or black instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkTheme) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.darkThemeDetail));
            } else {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.darkBlue));
            }
        } else if (darkTheme)
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
        else
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);


        // Clearing the transformation method shows the button labels as written rather than in all
        // caps.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTransformationMethod(null);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTransformationMethod(null);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTransformationMethod(null);
    }

    /**
     * Offers a single-line field for a feed address. The positive button opens OpenRSSActivity
     * with whatever text the field holds.
     */
    private void addPodcastManually(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        final TextView title = new TextView(MainActivity.this);
        title.setText(R.string.PodcastAddManuallyTittle);
        title.setTextColor(Color.BLACK);
        title.setPadding(30, 30, 30, 20);
        title.setTextSize(25);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            title.setTextAppearance(R.style.TextAppearance_Compat_Notification_Title);
        }
        title.setBackgroundColor(Color.WHITE);

        TextView messege1 = new TextView(MainActivity.this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        messege1.setLayoutParams(lp);
        messege1.setText(getString(R.string.PodcastAddManuallyMessege));


        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                90);
        llp.setMargins(0, 30, 0, 0);
        final EditText editTextRSS = new EditText(MainActivity.this);
        editTextRSS.setPadding(15, 0, 15, 0);
        editTextRSS.setLayoutParams(llp);
        editTextRSS.setBackgroundResource(R.drawable.box_layout_collor);
        editTextRSS.setSingleLine();



        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Text on the clipboard, if any, pre-fills the field.
        if (clipboard.getText() != null)
            editTextRSS.setText(clipboard.getText());

        LinearLayout first = new LinearLayout(MainActivity.this);
        first.setOrientation(LinearLayout.VERTICAL);

        LinearLayout layout = new LinearLayout(MainActivity.this);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setGravity(Gravity.END);
        layout.setPadding(30, 30, 30, 30);

        layout.addView(messege1);
        layout.addView(editTextRSS);

        first.addView(title);
        first.addView(layout);

        builder.setView(first);

        builder.setPositiveButton(R.string.PodCastAlertDialogOpenChannel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(getApplicationContext(), OpenRSSActivity.class);
                intent.putExtra("rss", editTextRSS.getText().toString());
                intent.addFlags(intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                alertDialogAddPodcastManually.dismiss();
            }
        });

        builder.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialogIgnore.dismiss();
            }
        });

        alertDialogAddPodcastManually = builder.create();
        alertDialogAddPodcastManually.show();

        // The neutral button's click handler is swapped after show, so Cancel dismisses this
        // dialog itself.
        alertDialogAddPodcastManually.getButton(AlertDialog.BUTTON_NEUTRAL).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialogAddPodcastManually.dismiss();
                    }
                });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkTheme) {
                alertDialogAddPodcastManually.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.darkThemeDetail));
            } else {
                alertDialogAddPodcastManually.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.darkBlue));
            }
        } else if (darkTheme)
            alertDialogAddPodcastManually.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
        else
            alertDialogAddPodcastManually.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);


        alertDialogAddPodcastManually.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.GRAY);
        alertDialogAddPodcastManually.getButton(AlertDialog.BUTTON_NEUTRAL).setTransformationMethod(null);
        alertDialogAddPodcastManually.getButton(AlertDialog.BUTTON_POSITIVE).setTransformationMethod(null);
    }

    /**
     * Returns megabytes (10^6 bytes) rounded up to two decimals. Files add their byte length; a
     * subfolder comes back already in MB and is multiplied by 10^6 to return to bytes. Example:
     * files of 1,500,000 and 2,000,004 bytes sum to 3,500,004 bytes, which is 3.500004 MB, rounded
     * up to 3.51.
     */
    public double folderSize(File directory) {
        double length = 0;

        // A path that cannot be listed makes listFiles return null and the loop throw. The catch
        // keeps whatever was summed before that point.
        try {
            for (File file : directory.listFiles()) {
                if (file.isFile())
                    length += file.length();
                else
                    length += folderSize(file) * 1000000;
            }
        } catch (Exception e) {

        }
        return arredondar(length / 1000000);
    }

    /**
     * Rounds up, never down, to two decimals: 2.341 gives ceil(234.1) = 235, which is 2.35, while
     * 2.5 stays 2.5.
     */
    private double arredondar(double valor) {

        return Math.ceil(valor * Math.pow(10, 2)) / Math.pow(10, 2);
    }

    /**
     * Lets the user hide either the tapped folder or one of its ancestors. newFile starts at the
     * tapped folder. The back button climbs one level while a grandparent exists, and the original
     * button resets to the tapped folder and hides itself again.
     */
    private void ignore(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        final TextView title = new TextView(MainActivity.this);
        title.setText(R.string.Ignore_Tittle);
        title.setTextColor(Color.BLACK);
        title.setPadding(30, 30, 30, 20);
        title.setTextSize(25);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            title.setTextAppearance(R.style.TextAppearance_Compat_Notification_Title);
        }
        title.setBackgroundColor(Color.WHITE);

        TextView messege1 = new TextView(MainActivity.this);
        messege1.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        messege1.setText(getString(R.string.Ignore_Message));

        Button BackFolder = new Button(MainActivity.this);
        BackFolder.setLayoutParams(new LinearLayout.LayoutParams(105 , 70));
        BackFolder.setBackgroundResource(R.drawable.bt_upfolder);

        // Reads the folder path by position from the current songList, so the position must refer
        // to that same list.
        newFile = new File(songList.get(pos).getFolderPath());

        final TextView folder_name = new TextView(MainActivity.this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        folder_name.setLayoutParams(lp);
        folder_name.setText(newFile.getName());
        folder_name.setSingleLine(true);
        folder_name.setTextSize(17);
        folder_name.setGravity(Gravity.BOTTOM);

        folder_name.setEllipsize(TextUtils.TruncateAt.START);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!darkTheme) {
                folder_name.setTextColor(getColor(R.color.color));
            } else {
                folder_name.setTextColor(getColor(R.color.darkThemeDetail));
            }
        }

        final TextView folder_path = new TextView(MainActivity.this);
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 0, 0, 0);
        folder_path.setLayoutParams(lp);
        folder_path.setMaxWidth(300);
        folder_path.setText(newFile.getParentFile().getPath() + "/");
        folder_path.setTextSize(10);
        folder_path.setSingleLine(true);
        folder_path.setGravity(Gravity.BOTTOM);
        folder_path.setEllipsize(TextUtils.TruncateAt.START);

        folder_path.setTextColor(Color.GRAY);

        final Button OriginalFolder = new Button(MainActivity.this);
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(5, 0, 0, 5);
        OriginalFolder.setLayoutParams(lp);
        OriginalFolder.setText(R.string.Orginal);
        OriginalFolder.setTextSize(12);
        OriginalFolder.setVisibility(View.INVISIBLE);
        OriginalFolder.setGravity(Gravity.TOP);
        OriginalFolder.setBackgroundResource(R.drawable.translucido);
        OriginalFolder.setTextColor(Color.GRAY);
        OriginalFolder.setTransformationMethod(null);
        OriginalFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newFile = new File(songList.get(pos).getFolderPath());
                folder_path.setText(newFile.getParentFile().getPath() + "/");
                folder_name.setText(newFile.getName());
                OriginalFolder.setVisibility(View.INVISIBLE);

            }
        });

        BackFolder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Example from /storage/emulated/0/Music: presses give /storage/emulated/0, then
                // /storage/emulated, then /storage, whose parent text "//" is shown as "/". The
                // next press finds that /storage has no grandparent and shows a toast, so the
                // filesystem root itself cannot be chosen.
                if (newFile.getParentFile().getParentFile() != null)
                {
                    newFile = newFile.getParentFile();
                    folder_path.setText(newFile.getParentFile().getPath() + "/");

                    if (folder_path.getText().toString().equals("//"))
                        folder_path.setText("/");
                    folder_name.setText(newFile.getName());

                    OriginalFolder.setVisibility(View.VISIBLE);

                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.hideFolderDontGetTheParentMessage), Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayout header = new LinearLayout(MainActivity.this);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(0, 15, 0, 0);
        header.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        header.setBackgroundResource(R.drawable.box_layout_collor);
        header.setLayoutParams(llp);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.addView(BackFolder);

        LinearLayout pathlayout = new LinearLayout(MainActivity.this);
        pathlayout.setGravity(Gravity.START | Gravity.BOTTOM);
        pathlayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        pathlayout.setOrientation(LinearLayout.HORIZONTAL);
        pathlayout.setPadding(5, 5, 5, 5);

        pathlayout.addView(folder_path);
        pathlayout.addView(folder_name);

        header.addView(pathlayout);

        LinearLayout layout = new LinearLayout(MainActivity.this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.END);
        layout.setPadding(30, 30, 30, 30);

        layout.addView(messege1);
        layout.addView(header);
        layout.addView(OriginalFolder);


        LinearLayout first = new LinearLayout(MainActivity.this);
        first.setOrientation(LinearLayout.VERTICAL);
        first.addView(title);
        first.addView(layout);
        builder.setView(first);

        builder.setPositiveButton(R.string.Ignore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The chosen path is stored as ignored and the data is reloaded. Both this dialog
                // and the details dialog behind it are then dismissed.
                new Behavior_values(MainActivity.this).setIgnoredFolders(newFile.getPath());
                updateData();
                alertDialogIgnore.dismiss();
                alertDialog.dismiss();
            }
        });

        builder.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialogIgnore.dismiss();
            }
        });

        alertDialogIgnore = builder.create();
        alertDialogIgnore.show();

        alertDialogIgnore.getButton(AlertDialog.BUTTON_NEUTRAL).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialogIgnore.dismiss();
                    }
                });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkTheme) {
                alertDialogIgnore.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.darkThemeDetail));
            } else {
                alertDialogIgnore.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.darkBlue));
            }
        } else if (darkTheme)
            alertDialogIgnore.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
        else
            alertDialogIgnore.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);


        alertDialogIgnore.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.GRAY);
        alertDialogIgnore.getButton(AlertDialog.BUTTON_NEUTRAL).setTransformationMethod(null);
        alertDialogIgnore.getButton(AlertDialog.BUTTON_POSITIVE).setTransformationMethod(null);

    }
/////////////////////////// LOAD SONGS     /////////////////////////////////////////////////////////
    private void LoadData(){
        songList = new SongList(this);

        songList.LoadFolders(new SongList.OnCompletionListener() {
            @Override
            public void onComplete() {
                noSongs = false;
                setLists();

            }

            @Override
            public void onNoSongs() {
                noSongs = true;
                setLists();
            }
        });
    }
    /**
     * A lighter refresh. When songs exist, only the folder and artist adapters get the new list,
     * keeping the pager and its current page. When none remain, the pages are rebuilt for the
     * empty state. The adapters must already exist, so this relies on setLists having run once.
     */
    private void updateData(){
        songList = new SongList(this);

        songList.LoadFolders(new SongList.OnCompletionListener() {
            @Override
            public void onComplete() {
                noSongs = false;
                foldersAdp.notifyDatasetChanged(songList);
                artistsAdp.notifyDatasetChanged(songList.getArtists());

            }

            @Override
            public void onNoSongs() {
                noSongs = true;
                setLists();
            }
        });
    }
    /**
     * Skipped while the loading badge is visible; loadNewEpisodeFlag keeps that badge up until
     * every feed has replied, so refreshes do not overlap. On completion, both podcast lists and
     * the follow flags are replaced, the adapters refreshed, and the feed checks started.
     */
    private void UpDatePodCastList(){
        if (cvLoadingNewEpisode.getVisibility() != View.VISIBLE) {
            new PodcastUpdateHelper(this).run(new PodcastUpdateHelper.OnCompletionListener() {
                @Override
                public void onComplete(List<PodcastSubscribeHelper> mDataSubscribe, List<PodcastEpisodeObject> mDataPodcastEpisode, Boolean followingFodaCaustica, Boolean followingBarba) {

                    podcastSubscribeList = mDataSubscribe;
                    podcastPlayingEpisodes = mDataPodcastEpisode;
                    MainActivity.this.followingBarba = followingBarba;
                    MainActivity.this.followingFodaCaustica = followingFodaCaustica;

                    podcastFollowingAdp.updateData(podcastSubscribeList);
                    if (podcastPlayingEpisodes.size() == 0)
                        podcastPlayingLayout.setVisibility(View.GONE);
                    else
                        podcastPlayingLayout.setVisibility(View.VISIBLE);
                    podcastEpisodeList.notifyDataChanged(podcastPlayingEpisodes);
                    updateFlags();
                }
            });
        }
    }
    /**
     * Starts one web date check per followed podcast, then refreshes suggestions. The two follow
     * flags from the last refresh are cleared only after setPodcastSuggestions has run.
     */
    private void updateFlags(){
            for (int i = 0; i < podcastSubscribeList.size(); i++) {
                loadNewEpisodeFlag(i);
            }
        setPodcastSuggestions();
        followingFodaCaustica = false;
        followingBarba = false;
    }
    /**
     * Each call hides the new-episode badge and shows the loading badge. A reply whose web date is
     * newer than the stored last date flags that podcast. Every reply counts, with or without a
     * date. When the count equals the list size (for example the third reply for three podcasts),
     * the list is sorted, the grid refreshed, the badge shown if any podcast was flagged, and the
     * counter reset.
     */
    private void loadNewEpisodeFlag(final int i){
        foundNewEpisode = false;
        cvNewEpisodeFlag.setVisibility(View.GONE);
        cvLoadingNewEpisode.setVisibility(View.VISIBLE);
        podcastSubscribeList.get(i).getLastDateFromWeb(new PodcastSubscribeHelper.OnDateLoadListener() {
            @Override
            public void onComplete(Date date, final int position) {
                if (date != null) {
                    // A podcast just followed has no last date yet: the web date becomes it.
                    if (podcastSubscribeList.get(position).getLastDate() == null)
                        podcastSubscribeList.get(position).saveLastDate(date);
                    if (date.after(podcastSubscribeList.get(position).getLastDate())) {
                        foundNewEpisode = true;
                        podcastSubscribeList.get(position).setNewEpisodeFlag(true);

                    } else {
                        podcastSubscribeList.get(position).setNewEpisodeFlag(false);
                    }
                }

                readingEpisodeCount = readingEpisodeCount+1;
                if (readingEpisodeCount-podcastSubscribeList.size() == 0) {
                    Collections.sort(podcastSubscribeList);
                    podcastFollowingAdp.updateData(podcastSubscribeList);
                    if (!foundNewEpisode)
                        cvNewEpisodeFlag.setVisibility(View.GONE);
                    else
                        cvNewEpisodeFlag.setVisibility(View.VISIBLE);
                    cvLoadingNewEpisode.setVisibility(View.GONE);
                    readingEpisodeCount = 0;
                }
            }
        }, i);
    }
    /**
     * Builds one helper per file name in the internal Following directory, sorted by the helper's
     * ordering. It sets a follow flag when one of two fixed file names is present. A missing
     * directory gives an empty list.
     */
    private List<PodcastSubscribeHelper> getFollowingPodCastList(){
        List<PodcastSubscribeHelper> podCastsList = new ArrayList<>();
//  Following
        String path = getApplicationContext().getFilesDir()+"/Following";
        File file = new File(path);
        if (file.listFiles() != null) {
            for (int i = 0; i < file.listFiles().length; i++) {
                podCastsList.add(new PodcastSubscribeHelper(this, file.listFiles()[i].getName()));
                if ("httpsanchorfmsa7f7e0cpodcastrss".equals(file.listFiles()[i].getName()))
                    followingFodaCaustica = true;
                if ("1450406851".equals(file.listFiles()[i].getName()))
                    followingBarba = true;
            }
        }
        Collections.sort(podCastsList);
        return podCastsList;
    }
    private List<PodcastObject> getSuggestionPodCastList(){
        return new ArrayList<>();
    }

    /**
     * Shows the strip only when there are suggestions and the stored setting allows them. The
     * adapter and its click handler are created once; later calls only hand it the new list.
     */
    public void setPodcastSuggestions(){
        podcastSuggestionsList = getSuggestionPodCastList();
        if (!podcastSuggestionsList.isEmpty() && new Behavior_values(this).getSuggestionsStatus()) {
            podcastSuggestionsLayout.setVisibility(View.VISIBLE);
            if (podcastSuggestionAdp == null){
                podcastSuggestionAdp = new CardViewAdapter_podcastSuggestion(MainActivity.this, podcastSuggestionsList);
                podCastSuggestionsLV.setAdapter(podcastSuggestionAdp);
                podcastSuggestionAdp.setOnItemClickListener(new CardViewAdapter_podcastSuggestion.MyClickListener(){
                    @Override
                    public void onItemClick(PodcastObject mData) {


                        Intent intent = new Intent(getApplicationContext(), OpenRSSActivity.class);
                        intent.putExtra("podCastID", "" + mData.getPodcastID());
                        intent.putExtra("imageResourse", mData.getArtworkUrl());
                        intent.putExtra("rss", mData.getFeedUrl());
                        intent.addFlags(intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                });
            }
            else {
                podcastSuggestionAdp.notifyDataSetChanged(podcastSuggestionsList);
            }
        }
        else {
            podcastSuggestionsLayout.setVisibility(View.GONE);
        }
    }
    /**
     * The negative action stores the suggestions setting as off and hides the strip at once;
     * Cancel only dismisses the dialog.
     */
    private void alertDialogCloseSuggestions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        final TextView title = new TextView(MainActivity.this);
        title.setText(R.string.PodcastSuggestionsOptionsHomeScreen);
        title.setTextColor(Color.BLACK);
        title.setPadding(30, 30, 30, 20);
        title.setTextSize(25);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            title.setTextAppearance(R.style.TextAppearance_Compat_Notification_Title);
        }
        title.setBackgroundColor(Color.WHITE);

        TextView messege2 = new TextView(MainActivity.this);
        messege2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        messege2.setText(R.string.PodcastSuggestionsOptionsMesengeHomeScreen);
        messege2.setPadding(10, 0, 0, 0);

        LinearLayout first = new LinearLayout(MainActivity.this);
        first.setOrientation(LinearLayout.VERTICAL);

        LinearLayout pathlayout = new LinearLayout(MainActivity.this);
        pathlayout.setOrientation(LinearLayout.HORIZONTAL);
        pathlayout.addView(messege2);


        LinearLayout actionlayout = new LinearLayout(MainActivity.this);
        actionlayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout layout = new LinearLayout(MainActivity.this);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setPadding(30, 30, 30, 30);

        layout.addView(pathlayout);
        layout.addView(actionlayout);

        first.addView(title);
        first.addView(layout);

        builder.setView(first);

        builder.setNegativeButton(R.string.PodcastSuggestionsOptionsActionHomeScreen, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new Behavior_values(MainActivity.this).setSuggestionsStatus(false);
                podcastSuggestionsLayout.setVisibility(View.GONE);
            }
        });

        builder.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialogCloseSuggestions.dismiss();
            }
        });

        alertDialogCloseSuggestions = builder.create();
        alertDialogCloseSuggestions.getWindow().setTitleColor(Color.RED);
        alertDialogCloseSuggestions.show();

        alertDialogCloseSuggestions.getButton(AlertDialog.BUTTON_NEUTRAL).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialogCloseSuggestions.dismiss();
                    }
                });


        alertDialogCloseSuggestions.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.GRAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkTheme) {
                alertDialogCloseSuggestions.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.darkThemeDetail));
            } else {
                alertDialogCloseSuggestions.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.darkBlue));
            }
        } else if (darkTheme)
            alertDialogCloseSuggestions.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
        else
            alertDialogCloseSuggestions.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);


        alertDialogCloseSuggestions.getButton(AlertDialog.BUTTON_NEGATIVE).setTransformationMethod(null);
        alertDialogCloseSuggestions.getButton(AlertDialog.BUTTON_NEUTRAL).setTransformationMethod(null);
        alertDialogCloseSuggestions.getButton(AlertDialog.BUTTON_POSITIVE).setTransformationMethod(null);

    }

    @Override
    public void onClick(View view) {
        // Button targets depend on the pages built by setLists. With four pages, the folder,
        // artist and podcast buttons go to pages 1, 2 and 3. With only two pages, the folder and
        // artist buttons both go to the empty-state page 0, and the podcast button goes to page 1.
        switch (view.getId()) {

            case R.id.FOLDER:
                if (vp.getAdapter().getCount()>2) {
                    vp.setCurrentItem(1, true);
                } else {
                    vp.setCurrentItem(0, true);
                }
                break;
            case R.id.artistas:
                if (vp.getAdapter().getCount()>2) {
                    vp.setCurrentItem(2, true);
                } else {
                    vp.setCurrentItem(0, true);
                }
                break;
            case R.id.btPodCast:
                if (vp.getAdapter().getCount()>2) {
                    vp.setCurrentItem(3, true);
                } else {
                    vp.setCurrentItem(1, true);
                }
                break;
            case R.id.btClosePodcastSuggestions :
                alertDialogCloseSuggestions();
                break;
            case R.id.bt_config:
                    Intent intent = new Intent(getApplicationContext(), Options.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);

                break;
            //////////// abre player link /////////////
            case R.id.link:
                // The player screens open only when the service is up and has a player.
                // setMustPlay(false) is called first, then the podcast or music player is chosen
                // by what the service is playing.
                if (!serviceManager.serviceIsDown() && !serviceManager.isPlayerNull()) {
                    serviceManager.setMustPlay(false);
                    if (!serviceManager.isPodCast()) {
                        Intent i = new Intent(getApplicationContext(), Player_view.class);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(getApplicationContext(), Player_view_podcast.class);
                        startActivity(i);
                    }
                    overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);

                }
                break;
            case R.id.btplay:
                // Mini-player controls are ignored while the service is down or has no player.
                if (!serviceManager.serviceIsDown() && !serviceManager.isPlayerNull())
                    serviceManager.play();
                break;
            case R.id.btprv:
                if (!serviceManager.serviceIsDown() && !serviceManager.isPlayerNull())
                    serviceManager.prv();
                break;
            case R.id.btnxt:
                if (!serviceManager.serviceIsDown() && !serviceManager.isPlayerNull())
                    serviceManager.nxt();
                break;
        }

    }

}
