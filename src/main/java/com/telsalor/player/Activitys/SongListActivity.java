/*
 * Shows the songs of one folder or one artist, grouped into albums, together with an artist
 * details card and a link to the current playback. On launch, create applies the theme, binds
 * views and reads the "Type" extra, then after 100 ms folderInit or artistInitFromFolder loads the
 * albums into a horizontal album strip and a vertical song list. Artist details come from an
 * ArtistDatahelper cache keyed by the folder name, or from a web search whose result is then
 * cached. Playback state arrives through the ServiceManager song-change listener, registered in
 * every connection callback. A layout with player_link_layout gets a sliding mini-player link; a
 * layout without it gets a full mini player with queue, seek bar and controls.
 */
package com.telsalor.player.Activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.telsalor.player.Adapters.CardViewAdapter_Albums;
import com.telsalor.player.Adapters.CardViewAdapter_Albums_songs;
import com.telsalor.player.Adapters.RecycleViewMiniPlayerAdapter;
import com.telsalor.player.Helpers.ArtistDatahelper;
import com.telsalor.player.Helpers.HttpGetRequest;
import com.telsalor.player.Helpers.WeakHandler;
import com.telsalor.player.Objects.Album;
import com.telsalor.player.Objects.ArtistAlbumJason;
import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.Objects.Folder;
import com.telsalor.player.R;
import com.telsalor.player.Services.MediaPlayerService;
import com.telsalor.player.Services.ServiceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All buttons and text views wired in viewsInit and setUpClickListenners send their clicks to this
 * activity, and onClick dispatches on the view id.
 */
public class SongListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Values expected in the "Type" intent extra; create compares the extra against folderType and
     * artistType to pick which loader to run.
     */
    public static String artistType = "Artist",albumType = "Album",folderType = "Folder";
    /**
     * albums is the vertical song list that holds albumsAdp, albums_list is the horizontal strip
     * of album cards, and rvPlaylist exists only in the big-screen layout.
     */
    private RecyclerView albums    ,albums_list,rvPlaylist;
    /**
     * Queue adapter for the big-screen layout, created lazily by setUpAdapter on the first song
     * callback and set back to null on a configuration change so it is rebuilt for the new views.
     */
    private RecycleViewMiniPlayerAdapter adp   ;
    private CardViewAdapter_Albums_songs albumsAdp;
    private Button  btfolder   ,btPlay,btPrev,btNext,btShuffle,btAddtoPlaylist,ArtistLoadMore;
    Button link;
    private TextView  folderr,tvCurrentTime,tvTotalTime,tvPlayingName,tvEmptyPlaylistMSG;
    TextView player_link_text;
    private ImageView VisualizarGif,player_link,ArtistImg;
    private Folder folder;
    private CardView cvSeeMore;
    private AlertDialog alert;
    private SeekBar sbPlayingProgress;
    private ArtistAlbumJason artistAlbumJason;
    private ServiceManager mServiceManager;
    private WeakHandler mHandlerMiniPlay,mHandler;
    private Runnable runnableMiniPlay, runnable;
    /**
     * LayoutUpdate records whether the mini-player link has been shown since the last reset;
     * animPlayerLinkLayout does nothing while it is false.
     */
    private boolean darkTheme = false ,LayoutUpdate = false;
    /**
     * Main-thread handler used for the 100 ms delayed start of song loading and the 500 ms delayed
     * slide-in of the player link.
     */
    private Handler mWaitHandler = new Handler();
    private String path,Artist;
    private HttpGetRequest httpGetRequest;
    /**
     * isBigScreen is set by viewsInit when the layout has no player_link_layout; showing mirrors
     * whether the link layout was last animated in or out.
     */
    private boolean isBigScreen = false ,showing = true;
    private RelativeLayout player_link_layout,ArtistDetails;
    private LinearLayout llLoadingArtistDetails;
    /**
     * Album of the art last loaded into player_link on a big screen, so the same album's art is
     * not reloaded on every song change; this value is the reset marker that forces the next load.
     */
    private String currentAlbum = "infinityPlayer";
    /**
     * Cleared in onDestroy so artist details that arrive late are not applied to the views.
     */
    private boolean isMyActivityAvalible = true;
    /**
     * Set for the single retry of the artist search with digits removed from the name; consumed
     * and reset by the retried call.
     */
    boolean tryAgain = false;


    @Override
    public void onResume() {
        super.onResume();
        // Registers the connection callback again on every resume, so the link visibility and song
        // listener reflect the service state when returning to this screen.
        LayoutUpdate();
        if(darkTheme) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(Color.rgb(0, 0, 0));
            }
        }
    }

    /**
     * In the connection callback on a small screen, no player hides the link and resets
     * LayoutUpdate; the first callback with a player loads the visualizer GIF (light theme only),
     * sets LayoutUpdate and shows the link; later callbacks slide it back in if a swipe hid it.
     * Both layouts then register the song-change listener.
     */
    private void LayoutUpdate() {

                mServiceManager.setConnectionListenner(new ServiceManager.OnConnectedListener() {
                    @Override
                    public void connected() {
                        if (!isBigScreen) {
                            if (mServiceManager.isPlayerNull()) {
                                player_link_layout.setVisibility(View.GONE);
                                LayoutUpdate = false;
                            } else {
                                if (!LayoutUpdate) {
                                    if (!darkTheme)
                                        Glide.with(SongListActivity.this).asGif().load(R.drawable.visualizer_gif).into(VisualizarGif);
                                    LayoutUpdate = true;
                                    if (player_link_layout.getVisibility() == View.GONE) {
                                        player_link_layout.setVisibility(View.VISIBLE);
                                    }
                                } else {

                                    // The link is only gone here after a swipe hid it, because the
                                    // no-player path also clears LayoutUpdate;
                                    // animPlayerLinkLayout runs since LayoutUpdate is true and
                                    // showing is false.
                                    if (player_link_layout.getVisibility() == View.GONE) {
                                        mWaitHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                animPlayerLinkLayout(true);
                                            }
                                        }, 500);
                                    }
                                }
                                setOnChangeSongListener();
                            }
                        }else setOnChangeSongListener();
                    }
                });

    }


    /**
     * The whole screen is rebuilt by create for the new configuration, which also reloads the
     * songs from the intent extras. currentAlbum and adp are reset first so art and queue are
     * bound to the new views, and LayoutUpdate is cleared after create so LayoutUpdate treats the
     * link as shown for the first time.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        currentAlbum = "infinityPlayer";
        adp = null;
        create();
        LayoutUpdate = false;
        LayoutUpdate();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Releases Glide's in-memory bitmap cache, which holds the album and artist art loaded by
        // this screen.
        Glide.get(this).clearMemory();
        // Must be cleared before the requests are cancelled so any callback still delivered skips
        // setUpArtistDetailsView.
        isMyActivityAvalible = false;
        if(albums != null)albums.removeAllViews();
        if(albums_list != null)albums_list.removeAllViews();
        albumsAdp = null;
        // Both the artist search and the detail fetch are cancelled, because either may still be
        // running when the screen closes.
        if(artistAlbumJason !=null){
            artistAlbumJason.cancel(true);
        }
        if(httpGetRequest!=null)
            if(!httpGetRequest.isCancelled()) {
                httpGetRequest.cancel(true);
            }
        // Stops the 100 ms progress poller started in the song-change listener, which otherwise
        // keeps rescheduling itself.
        if(mHandlerMiniPlay != null && runnableMiniPlay != null)mHandlerMiniPlay.removeCallbacks(runnableMiniPlay);
        if(mServiceManager != null)mServiceManager.disconect(false,true,false,false);
    }

    /**
     * Back goes through finish, which turns off the closing transition with
     * overridePendingTransition(0, 0).
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition( 0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is closed right away instead of rebuilt; only a fresh launch runs
        // create.
        if(savedInstanceState != null){
            finish();
        }else
            create();
    }

    private void create(){
        Behavior_values bv = new Behavior_values(this);
        darkTheme = bv.getDarkThemeStatus();
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && ((int)(160* getResources().getDisplayMetrics().density))<2) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Dark theme uses the dark layout with black system bars; the light theme asks for dark
        // status bar icons (API 23 and up) over a near-white status bar.
        if(darkTheme) {
            setContentView(R.layout.activity_folder_dark);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.rgb(0,0,0));
                getWindow().setNavigationBarColor(Color.rgb(0,0,0));
            }
        }else{
            setContentView(R.layout.activity_folder);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.rgb(247,247,247));
            }
        }
        // The ServiceManager must exist before viewsInit and the loaders run, since the adapters
        // and click handlers all take it; its connect callback registers the song-change listener.
        mServiceManager = new ServiceManager(SongListActivity.this, new ServiceManager.OnConnectedListener() {
            @Override
            public void connected() {
                setOnChangeSongListener();
            }
        });

        // Order matters: setUpClickListenners and setUpRecycleViews use the fields that viewsInit
        // assigns.
        viewsInit();
        setUpClickListenners();
        setUpRecycleViews();

        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to list, so the screen closes; otherwise the loader runs
        // 100 ms later through mWaitHandler instead of inline in create.
        if (extras == null) finish();
        else {
            if(extras.getString("Type").equals(folderType)) {
                path = extras.getString("FoldePath");
                mWaitHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        folderInit();
                    }
                }, 100);
            }else if(extras.getString("Type").equals(artistType)) {
                Artist = extras.getString("ArtistName");
                // The localized unknown label is mapped to the literal "<unknown>" used for
                // loading songs; artistInitFromFolder maps it back to the label for the title.
                if(Artist.equals(getString(R.string.unknown)))Artist =  "<unknown>";
                mWaitHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        artistInitFromFolder();
                    }
                }, 100);
            }
        }

    }

    private void viewsInit() {
        albums = findViewById(R.id.songs_list);
        albums_list   = findViewById(R.id.rvAlbumList);
        tvPlayingName = findViewById(R.id.tvPlayingName);
        player_link = findViewById(R.id.player_link);
        link = findViewById(R.id.link);
        // The assignment inside the condition decides the layout variant: with a
        // player_link_layout it is the small layout, without one the big-screen controls below are
        // bound instead.
        if((player_link_layout = findViewById(R.id.player_link_layout)) != null){
            VisualizarGif = findViewById(R.id.VisualizerGif);
        }else{
            isBigScreen = true;
            tvTotalTime= findViewById(R.id.totalduration);
            tvCurrentTime= findViewById(R.id.currentduration);
            tvEmptyPlaylistMSG = findViewById(R.id.tvEmptyPlaylistMSG);
            sbPlayingProgress = findViewById(R.id.seekBar);
            // The seek bar only displays progress from the poller; disabling it stops the user
            // from dragging it.
            sbPlayingProgress.setEnabled(false);
            btPlay = findViewById(R.id.btplay);
            btPrev = findViewById(R.id.btprv);
            btNext = findViewById(R.id.btnxt);
            // Play, previous and next route to onClick, which ignores them while the service is
            // down or has no player.
            btPlay.setOnClickListener(this);
            btPrev.setOnClickListener(this);
            btNext.setOnClickListener(this);
            rvPlaylist=findViewById(R.id.playlistview);
        }

        ArtistImg = findViewById(R.id.ivArtistImg);
        ArtistLoadMore = findViewById(R.id.tvArtistLoadMore);
        ArtistDetails = findViewById(R.id.rvArtistDetails);
        llLoadingArtistDetails = findViewById(R.id.llLoadingArtistInfo);

        VisualizarGif = findViewById(R.id.VisualizerGif);
        folderr = findViewById(R.id.folder);
        link =  findViewById(R.id.link);
        btfolder =  findViewById(R.id.FOLDER);
        cvSeeMore = findViewById(R.id.cvSeeMore);
        player_link_layout = findViewById(R.id.player_link_layout);
        btShuffle =findViewById(R.id.btActivitySongListShuffle);
        btAddtoPlaylist =  findViewById(R.id.btActivitySongListAddToPlaylist);
        link =  findViewById(R.id.link);
        player_link_text = findViewById(R.id.tvPlayingName);
        albums_list   = findViewById(R.id.rvAlbumList);
        GestureOverlayView gestureLayout = findViewById(R.id.gestureLayout);
        AppBarLayout mAppBarLayout = findViewById(R.id.app_bar_layout);
        // isShow becomes true when the app bar is fully collapsed: with a total scroll range of
        // 300, an offset of -300 gives 300 + (-300) = 0. The range is read once on the first
        // callback and cached.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange== -1) scrollRange = appBarLayout.getTotalScrollRange();
                if (scrollRange +verticalOffset ==0) isShow = true;
                else if(isShow)isShow = false;
            }
        });
        // Start and end points of a gesture are kept in fields so onGestureEnded can compare them.
        gestureLayout.addOnGestureListener(new GestureOverlayView.OnGestureListener() {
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
                c1 = Math.abs(x1-x2);
                c2 = Math.abs(y1-y2);
                // c1 / c2 is horizontal over vertical travel. From (100, 200) to (130, 500): c1 =
                // 30, c2 = 300, ratio 0.1, so the swipe counts as vertical, and since y1 < y2
                // (finger moved down the screen) true is passed, showing the link. With no
                // vertical travel the float division yields Infinity or NaN, the test fails and
                // nothing changes.
                float div = c1/c2;
                // mostly vertical swipe: down hides the mini player, up shows it
                if(div<0.85090352453)
                    animPlayerLinkLayout( (y1<y2));
            }
            @Override
            public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
            }
        });


    }

    /**
     * Gesture coordinates and distances shared between onGestureStarted and onGestureEnded.
     */
    private float c1 ,c2,x1,x2,y1,y2;
    private  void animPlayerLinkLayout(Boolean show){
        // Ignored until LayoutUpdate has shown the link once, so a swipe cannot reveal the link
        // when no player exists.
        if(!LayoutUpdate) return;
        if(show){
            // showing stops the same animation from restarting when the link is already in the
            // requested state.
            if (!showing){
                showing = true;
                Animation a = AnimationUtils.loadAnimation(this, R.anim.bottom_to_up_fast);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {
                        // Made visible at the start so the slide-up is seen; the hide path below
                        // sets GONE only at the end so the slide-down stays visible.
                        player_link_layout.setVisibility(View.VISIBLE);
                    }
                    @Override public void onAnimationEnd(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                });
                player_link_layout.startAnimation(a);
            }
        }else{
            if(showing){
                showing = false;
                Animation a = AnimationUtils.loadAnimation(this,R.anim.up_to_bottom_fast);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) { }
                    @Override public void onAnimationEnd(Animation animation) {
                        player_link_layout.setVisibility(View.GONE);
                    } @Override public void onAnimationRepeat(Animation animation) {}
                });
                player_link_layout.startAnimation(a);
            }
        }
    }


    /**
     * Song list scrolls vertically; the album strip uses a horizontal manager, non-reversed.
     */
    private void setUpRecycleViews(){
        albums.setHasFixedSize(true);
        albums.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        albums_list.setLayoutManager(layoutManager);


    }


    private void setUpClickListenners(){
        link.setOnClickListener(this);
        folderr.setOnClickListener(this);
        btfolder.setOnClickListener(this);
        btAddtoPlaylist.setOnClickListener(this);
        btShuffle.setOnClickListener(this);
    }


    /**
     * Builds a Folder for the path from the extras, starts the artist details lookup by folder
     * name, sets the title, then loads the albums. onComplete fills the album strip and the song
     * list; onNoAlbumFound closes the screen.
     */
    private void folderInit(){

        folder = new Folder(SongListActivity.this,path);

        setArtistAlbumImage();

        folderr.setText(folder.getFolderName());
        this.folder.LoadSongsFromFolder(path,new Folder.OnCompletionListener() {
            @Override
            public void onComplete(final List<Album> result) {
                albums_list.setAdapter(new CardViewAdapter_Albums( SongListActivity.this,result, darkTheme));
                // Only this initial adapter gets the folder path; adapters built from album clicks
                // use the constructor without it.
                albumsAdp =new CardViewAdapter_Albums_songs(SongListActivity.this, SongListActivity.this, mServiceManager, result, albums_list, darkTheme, path);
                if(mServiceManager.gotPlay(SongListActivity.this))albumsAdp.addBotton();
                albums.setAdapter(albumsAdp);
            }
            @Override
            public void onNoAlbumFound() {
                finish();
            }
        });
        // The album click handler is attached only if onComplete has already set the strip adapter
        // by the time LoadSongsFromFolder returns. A click replaces the song list with a new
        // adapter for the clicked album's songs.
        if(albums_list.getAdapter() != null)
        ((CardViewAdapter_Albums)albums_list.getAdapter()).setOnItemClickListener(new CardViewAdapter_Albums.MyClickListener() {
            @Override
            public void onItemClick(List<Album> result)
            {
                albumsAdp =new CardViewAdapter_Albums_songs(SongListActivity.this, SongListActivity.this, mServiceManager, result, albums_list, darkTheme);
                if(mServiceManager.gotPlay(SongListActivity.this))albumsAdp.addBotton();
                albums.setAdapter(albumsAdp);
            }
        });

    }

    /**
     * Same flow as folderInit but loads by artist. The artist name is handed to the Folder before
     * setArtistAlbumImage, which looks up details by folder.getFolderName().
     */
    private void artistInitFromFolder(){
        folder = new Folder(SongListActivity.this);
        if(Artist.equals("<unknown>")){
            folderr.setText(R.string.unknown);
        }else
            folderr.setText(Artist);
        folder.setArtistAsFolderName(Artist);
        setArtistAlbumImage();
        this.folder.LoadSongsFromArtist(Artist,new Folder.OnCompletionListener() {
            @Override
            public void onComplete(final List<Album> result) {
                albums_list.setAdapter(new CardViewAdapter_Albums(SongListActivity.this,result, darkTheme));
                albumsAdp =new CardViewAdapter_Albums_songs(SongListActivity.this, SongListActivity.this, mServiceManager, result, albums_list, darkTheme);
                if(mServiceManager.gotPlay(SongListActivity.this))albumsAdp.addBotton();
                albums.setAdapter(albumsAdp);
            }
            @Override
            public void onNoAlbumFound() {
                finish();
            }
        });
        // If the strip adapter is not set by the time LoadSongsFromArtist returns, a toast is
        // shown and the screen closes instead of attaching the click handler.
        if(albums_list.getAdapter() != null){
            ((CardViewAdapter_Albums)albums_list.getAdapter()).setOnItemClickListener(new CardViewAdapter_Albums.MyClickListener() {
                @Override
                public void onItemClick(List<Album> result)
                {
                    albumsAdp =new CardViewAdapter_Albums_songs(SongListActivity.this, SongListActivity.this, mServiceManager, result, albums_list, darkTheme);
                    if(mServiceManager.gotPlay(SongListActivity.this))albumsAdp.addBotton();
                    albums.setAdapter(albumsAdp);
                }
            });
        }else{
            Toast.makeText(this,R.string.PodcastNotAvailable,Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Registers one listener on the ServiceManager for song changes, queue reloads and play-state
     * changes. Each callback branches on isBigScreen, so the small layout only reacts in onChange.
     */
    private void setOnChangeSongListener(){

            mServiceManager.setOnChangeSongListenerSongActivity(new MediaPlayerService.OnSongChangeListener() {
                @Override
                public void onChange(MediaPlayerService.CurrentSong currentSong,Boolean playServiceIsPlaying) {
                    if(isBigScreen){
                        // The queue adapter is created on first use because rvPlaylist exists only
                        // in the big-screen layout and adp is reset on configuration change.
                        if(adp == null)setUpAdapter();
                        adp.UpDateViews();
                        if (playServiceIsPlaying) {
                            if (darkTheme)
                                btPlay.setBackgroundResource(R.drawable.pause_mp_dark);
                            else btPlay.setBackgroundResource(R.drawable.pause_mp);
                        } else {
                            if (darkTheme)
                                btPlay.setBackgroundResource(R.drawable.play_mp_dark);
                            else btPlay.setBackgroundResource(R.drawable.play_mp);

                        }
                        tvTotalTime.setText(currentSong.getDurationMask());
                        // Keeps the playing entry in view by scrolling the queue to the song's
                        // position.
                        rvPlaylist.scrollToPosition(currentSong.getPos());

                        tvPlayingName.setText(currentSong.getName());
                        if (currentSong.isPodCast()) {
                            // Podcast art is reloaded every time and currentAlbum is reset, so the
                            // next regular song always loads its album art.
                            Bitmap podcastArt = currentSong.getImgURL();
                            Glide.with(SongListActivity.this).load(podcastArt).into(player_link);
                            currentAlbum = "infinityPlayer";
                        } else if(!currentAlbum.equals(currentSong.getAlbum())){
                            Bitmap img = currentSong.getAlbumArtImg();
                            if (img == null) {
                                img = BitmapFactory.decodeResource(getResources(), R.drawable.album_big);
                            }
                            Glide.with(SongListActivity.this).load(img).into(player_link);
                            currentAlbum = currentSong.getAlbum();
                        }
                        sbPlayingProgress.setMax(currentSong.getDuration());

                        // The previous poller is removed before a new one starts, so one song
                        // change leaves exactly one 100 ms loop running.
                        if (mHandlerMiniPlay != null && runnableMiniPlay != null)
                            mHandlerMiniPlay.removeCallbacks(runnableMiniPlay);
                        mHandlerMiniPlay = new WeakHandler();
                        runnableMiniPlay = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    sbPlayingProgress.setProgress(mServiceManager.getCurrentTime());
                                    tvCurrentTime.setText(mServiceManager.getCurrentTimeMask());
                                }catch (Exception e){
                                    // On any failure reading the time, the song-change listener is
                                    // registered again; the loop still reschedules below.
                                    setOnChangeSongListener();
                                }
                                // Reschedules itself every 100 ms until removed by the next song
                                // change or by onDestroy.
                                mHandlerMiniPlay.postDelayed(this, 100);
                            }
                        };
                        mHandlerMiniPlay.post(runnableMiniPlay);
                    }else {
                        tvPlayingName.setText(currentSong.getName());
                        if (currentSong.isPodCast())
                            Glide.with(SongListActivity.this).load(currentSong.getImgURL()).into(player_link);
                        else {
                            Bitmap img = currentSong.getAlbumArtImg();
                            if (img == null)
                                img = BitmapFactory.decodeResource(getResources(), R.drawable.album_big);
                            Glide.with(SongListActivity.this).load(img).into(player_link);
                        }
                        // The visualizer GIF is used only in the light theme: it loops while
                        // playing, and the stop animation is played once when paused.
                        if (!darkTheme) {
                            if (playServiceIsPlaying) {
                                Glide.with(SongListActivity.this).asGif().load(R.drawable.visualizer_gif).into(VisualizarGif);
                            } else {
                                Glide.with(SongListActivity.this).asGif().load(R.drawable.visualizer_stop_gif).listener(
                                        new RequestListener<GifDrawable>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                                return false;
                                            }
                                            @Override
                                            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                                // One loop makes the stop animation halt on its last
                                                // frame; returning false lets Glide still put the
                                                // drawable into VisualizarGif.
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
                    // Refreshes the queue list only; the small layout has no queue to update.
                    if(isBigScreen) {
                        if (adp == null) setUpAdapter();
                        adp.UpDateViews();
                    }
                }
                @Override
                public void onChangePlayerStatus(Boolean playServiceIsPlaying) {
                    // Updates only the play/pause icon, leaving song name, art and progress to
                    // onChange.
                    if(isBigScreen) {
                        if (adp == null) setUpAdapter();
                        if (playServiceIsPlaying) {
                            if (darkTheme)
                                btPlay.setBackgroundResource(R.drawable.pause_mp_dark);
                            else btPlay.setBackgroundResource(R.drawable.pause_mp);
                        } else {
                            if (darkTheme)
                                btPlay.setBackgroundResource(R.drawable.play_mp_dark);
                            else btPlay.setBackgroundResource(R.drawable.play_mp);

                        }
                    }
                }
                @Override
                public void onErroLoad() {
                }
            });

    }


    /**
     * Binds rvPlaylist with a vertical layout manager, hides the empty-queue message and attaches
     * a new queue adapter stored in adp.
     */
    private void setUpAdapter(){

        rvPlaylist.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvPlaylist.setLayoutManager(linearLayoutManager);
        tvEmptyPlaylistMSG.setVisibility(View.GONE);
        adp  = new RecycleViewMiniPlayerAdapter(this,darkTheme,mServiceManager);
        rvPlaylist.setAdapter(adp);

        RecycleViewMiniPlayerAdapter mAdapter = new RecycleViewMiniPlayerAdapter(this,darkTheme,mServiceManager);
        mAdapter.setOnItemClickListener(new RecycleViewMiniPlayerAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                mServiceManager.playSong(position);
            }
        });

    }

    /**
     * Uses the cached JSON written by saveArtistInfo, keyed by folder name. A missing entry, or
     * one that fails to parse or lacks the "ImgURL" or "Description" key, falls back to the web
     * search.
     */
    private void setArtistAlbumImage(){
        final ArtistDatahelper dataHelper = new ArtistDatahelper(this,folder.getFolderName());
        if(dataHelper.exist()) {
            String result = dataHelper.getData();
            try {
                JSONObject jsonObject = new JSONObject(result);
                String description = jsonObject.get("Description").toString();
                setUpArtistDetailsView(jsonObject.get("ImgURL").toString(), description);
            } catch (Exception e) {
                requestArtistAlbumImageFromWeb();
            }
        }else
            requestArtistAlbumImageFromWeb();

    }

    /**
     * Shows the details card, hides the loading row and loads the artist image. "Load more" opens
     * a dialog with the description titled by the folder name; an empty description hides the
     * see-more card.
     */
    private void setUpArtistDetailsView(String ImgURl, final String Description){
        // Skipped after onDestroy, since this is also reached from web callbacks that may finish
        // late.
        if(isMyActivityAvalible) {
            ArtistDetails.setVisibility(View.VISIBLE);
            llLoadingArtistDetails.setVisibility(View.GONE);
            Glide.with(this).load(ImgURl).into(ArtistImg);
            ArtistLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SongListActivity.this);
                    builder.setMessage(Description).setTitle(folder.getFolderName()).setPositiveButton(getText(R.string.Done), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alert.dismiss();
                        }
                    });
                    alert = builder.create();
                    alert.show();
                }
            });
            if (Description.equals("")) cvSeeMore.setVisibility(View.GONE);
        }
    }


    /**
     * Searches the service for the folder name as an artist. A hit creates an ArtistAlbumJason
     * from the first result's genre and artist link and fetches the image and description from it;
     * every failure path ends in clearView.
     */
    private void requestArtistAlbumImageFromWeb(){
        // a request without results is retried only once
        final boolean retried = tryAgain;
        httpGetRequest = new HttpGetRequest();
        httpGetRequest.setOnCompletListener(new HttpGetRequest.OnCompletionListener() {
            @Override
            public void onComplete(String results) {
                if(results == null){
                        clearView();
                }else {
                    try {
                        JSONObject reader = new JSONObject(results);
                        // Any result count of 1 or more uses only the first entry of "results".
                        if (Integer.parseInt(reader.get("resultCount").toString()) >= 1) {
                            JSONArray r = new JSONArray(reader.get("results").toString());
                            artistAlbumJason = new ArtistAlbumJason(r.getJSONObject(0).get("primaryGenreName").toString(), r.getJSONObject(0).get("artistLinkUrl").toString());
                            mHandler=new WeakHandler();

                            // Timeout for the detail fetch: it cancels both requests and hides the
                            // card.
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (artistAlbumJason != null) {
                                        artistAlbumJason.cancel(true);
                                    }
                                    httpGetRequest.cancel(true);
                                    clearView();
                                    mHandler.removeCallbacks(this);
                                }
                            };
                            artistAlbumJason.getImageFromWeb(new ArtistAlbumJason.OnCompletionListener() {
                                @Override
                                public void onCompletLoad(String ImgURl, String description) {
                                    // Success cancels the pending timeout, shows the details and
                                    // stores them in the cache read by setArtistAlbumImage.
                                    mHandler.removeCallbacks(runnable);
                                    setUpArtistDetailsView(ImgURl, description);
                                    saveArtistInfo(ImgURl, description);
                                }

                                @Override
                                public void onDataRetriverStart() {
                                    // The 10 second timeout starts when retrieval begins, not when
                                    // the search returns.
                                    mHandler.postDelayed(runnable, 10000);
                                }

                                @Override
                                public void onError(String msg) {
                                    mHandler.removeCallbacks(runnable);
                                    clearView();
                                }
                            });
                        } else {
                            // With zero results the name is retried once. For "Band 99": the first
                            // query uses "Band+99"; no hit sets tryAgain and recurses, that call
                            // captures retried = true, strips digits to "Band " and queries
                            // "Band+"; a second miss stops because retried is true.
                            clearView();
                            if (!retried) {
                                tryAgain = true;
                                requestArtistAlbumImageFromWeb();
                            }
                        }

                    } catch (Exception e) {
                        clearView();
                    }
                }
            }
        });
        String artist = folder.getFolderName();
        if(tryAgain){
            tryAgain = false;
            artist = artist.replaceAll("[0-9]","");
        }
        // Encode the name so spaces and '&' do not break the query string
        try {
            // UTF-8 is a charset every Java platform must support, so the empty catch is not
            // reached in practice.
            artist = URLEncoder.encode(artist, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // The query targets the base address from Behavior_values.getSearchService, searching
        // artist entities by artist name with the encoded term.
        httpGetRequest.execute(new Behavior_values(this).getSearchService() + "/search?entity=musicArtist&attribute=artistTerm&term="+artist);
    }

    /**
     * Used on every failure path: hides both the loading row and the details card, leaving neither
     * shown.
     */
    private void clearView(){
        llLoadingArtistDetails.setVisibility(View.GONE);
        ArtistDetails.setVisibility(View.GONE);
    }

    /**
     * Writes the same two keys setArtistAlbumImage reads, under the current folder name, so the
     * next visit skips the web search.
     */
    private void saveArtistInfo(String ImgURL,String Description){
        JSONObject data = new JSONObject();
        try {
            data.put("ImgURL",ImgURL);
            data.put("Description",Description);
        }catch (Exception e){
        }
        String result = data.toString();
        ArtistDatahelper dataHelper = new ArtistDatahelper(this,folder.getFolderName());
        dataHelper.storeData(result);
    }

    /**
     * True only for a device whose smallest width is at least 600 dp while in landscape; a 411 dp
     * phone in landscape gives false.
     */
    boolean isTabletLand(){
        Configuration configuration =  getResources().getConfiguration();
        int orientation = getResources().getConfiguration().orientation;
        return (configuration.smallestScreenWidthDp >= 600 && orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Width in dp divided by 200 and truncated: 1080 px at density 2.625 is about 411.4 dp, cast
     * to 411, and 411 / 200 gives 2 columns.
     */
    private int getNumColumns(){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dpWidth  = displayMetrics.widthPixels / displayMetrics.density;
        return ((int) dpWidth / 200);
    }

    @Override
    public void onClick(View view) {
        // Both the title text and the folder button close the screen.
        switch (view.getId()){
            case R.id.folder:
                finish();
                break;
            case R.id.FOLDER:
                finish();
                break;
            case R.id.link:
                // The full player opens only when the service is up and has a player;
                // setMustPlay(false) is called first, and podcasts open Player_view_podcast
                // instead of Player_view.
                if(!mServiceManager.serviceIsDown())
                    if(!mServiceManager.isPlayerNull()){
                        mServiceManager.setMustPlay(false);
                        if(!mServiceManager.isPodCast())
                            startActivity(new Intent(getApplicationContext(),Player_view.class));
                        else
                            startActivity(new Intent(getApplicationContext(),Player_view_podcast.class));
                        overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);
                    }
                break;
            case R.id.btplay:
                if(!mServiceManager.serviceIsDown())
                    if(!mServiceManager.isPlayerNull()){
                        mServiceManager.play();
                    }
                break;
            case R.id.btprv:
                if(!mServiceManager.serviceIsDown())
                    if(!mServiceManager.isPlayerNull()){
                        mServiceManager.prv();
                    }
                break;
            case R.id.btnxt:
                if(!mServiceManager.serviceIsDown())
                    if(!mServiceManager.isPlayerNull())
                        mServiceManager.nxt();
                break;
            case R.id.btActivitySongListAddToPlaylist:
                // Podcasts refuse the add and show a toast; otherwise every song in the current
                // list adapter is added.
                if(mServiceManager.isPodCast()){
                    Toast.makeText(this, getText(R.string.PodCastCantAddSong), Toast.LENGTH_SHORT).show();
                }else {
                    mServiceManager.addToPlaylist(albumsAdp.Allsongs());

                    Toast.makeText(this, getText(R.string.addToPlaylistToast), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btActivitySongListShuffle:
                // The playback service is started first if it is not already in the foreground;
                // from API 26 startForegroundService is used. The shuffled playlist then starts
                // from the first song of the current list.
                if(!ServiceManager.RunningInForeground(this, MediaPlayerService.class)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        startService(new Intent(this, MediaPlayerService.class));
                    } else
                        startForegroundService(new Intent(this, MediaPlayerService.class));
                }
                mServiceManager.newPlaylistShuffle(albumsAdp.Allsongs().get(0),albumsAdp.Allsongs());
                break;
        }
    }


}
