/*
 * Shows one podcast feed. It takes the feed URL from the launching intent, shows saved
 * subscription details at once, and then, once ServiceManager connects, runs an rssExtract task
 * whose completion listener fills the header, the episode list and the follow state. Downloaded
 * episodes are read from a per-podcast folder on external storage, and that list is rebuilt
 * whenever DownloadManager broadcasts a finished download. Tapping an episode either opens the
 * player screen or opens a paged dialog for download, delete, play or open channel. The shared
 * fields alerta, progress, episodesFeed and episodesFeedListDownload are overwritten by each
 * dialog or load, so the latest assignment wins.
 */
package com.telsalor.player.Activitys;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.telsalor.player.Adapters.CardViewAdapter_PodcastEpisodeList;
import com.telsalor.player.Adapters.PodcastViewPageAdapter;
import com.telsalor.player.Helpers.PodcastEpisodeHelper;
import com.telsalor.player.Helpers.PodcastSubscribeHelper;
import com.telsalor.player.Helpers.rssExtract;
import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.Objects.CustomProgressDialog;
import com.telsalor.player.Objects.PodCastPerfil;
import com.telsalor.player.Objects.PodcastEpisodeObject;
import com.telsalor.player.Objects.Song;
import com.telsalor.player.R;
import com.telsalor.player.Services.MediaPlayerService;
import com.telsalor.player.Services.ServiceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Views are looked up in onCreate before the ServiceManager is built, so the connected callback
 * that calls setUpPodCast always finds them assigned.
 */
public class OpenRSSActivity extends AppCompatActivity {

    /**
     * Comes from the intent extra or is derived from the feed URL. It keys the subscription helper
     * and names the downloads folder, and it is forwarded as an extra to the search, all-episodes
     * and player-related screens.
     */
    private String podCastID;
    private DownloadManager downloadManager;
    private boolean darkTheme;

    private AlertDialog alerta;
    private PodCastPerfil podCastPerfil;
    private CardViewAdapter_PodcastEpisodeList adp;
    private TextView tvAllEpisodes,tvDownloadEpisodes, tvPodcastAuthor, tvPodcastName, tvPodcastDescription;
    private RecyclerView rvDownloadedEpisodes, rvEpisodesFeed;
    private CardView llDownloadedEpisodes, llAllEpisodes;
    private Button btBack, btReload, btFollowUnFollow;
    private RelativeLayout rlreload;
    private Handler loadPodCastHandler;
    private Runnable loadPodCastRunnable;
    /**
     * imageResourse starts as the artwork URL from the intent and is replaced by the feed's own
     * image when a load returns a non-empty one. The replaced value is what Follow, saveEpisode
     * and child screens receive afterwards.
     */
    private String imageResourse, RSS;
    private ImageView podcastImgArt;
    private CustomProgressDialog progress;
    private BroadcastReceiver onComplete;
    /**
     * Set to true by each onEpisodeClick and cleared on the first onLoad, so one play request
     * opens the player screen at most once even if the service reports several loads.
     */
    private boolean load = true;
    private ServiceManager mServiceManager;
    /**
     * Becomes true on the first successful feed load and is never reset. After that, cancelling a
     * progress dialog no longer hides the episode list or shows the reload layout.
     */
    private boolean completLoad = false;
    private PodcastSubscribeHelper podcastSubscribeHelper;
    CardViewAdapter_PodcastEpisodeList adpDownload;
    /**
     * episodesFeed is reassigned on every feed load so the feed adapter's click listener indexes
     * the current list. episodesFeedListDownload is rebuilt from disk on every rescan.
     */
    List<PodcastEpisodeObject> episodesFeedListDownload, episodesFeed;
    /**
     * Collects the IDs returned by DownloadManager.enqueue; this class only appends to it.
     */
    ArrayList<Long> downloadlist = new ArrayList<>();
    /**
     * Holds only the most recent extractor task, because setUpPodCast replaces it on each reload;
     * onDestroy therefore cancels that latest task only.
     */
    private rssExtract rssExtract;

    /**
     * Tears down in reverse of setup: cancels the feed task, unregisters the download receiver and
     * disconnects the service manager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees Glide's in-memory bitmap cache, which holds the artwork loaded into podcastImgArt.
        Glide.get(this).clearMemory();
        if (rssExtract != null){
            rssExtract.cancel(true);
        }
        // The null check matters because onCreate returns before registering the receiver when no
        // feed URL is found.
        if (onComplete != null){
            unregisterReceiver(onComplete);

        }
        if (mServiceManager != null){
            mServiceManager.disconect(false,false,false,false);
        }
    }

    /**
     * Repeats the orientation handling from onCreate at runtime: landscape may set the fullscreen
     * flag, and every other orientation clears it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // density times 160 gives the screen density in dots per inch; for example, a density
            // of 2.0 gives 320.
            int sizeX = (int) (metrics.density * 160.0F);
            if (sizeX < 2) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    /**
     * The order of setup matters: the theme is chosen before setContentView, the feed URL is
     * resolved before any view work, and the feed is loaded only after the service connects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int sizeX = (int) (metrics.density * 160.0F);
            if (sizeX < 2) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        }

        Behavior_values behavior_values = new Behavior_values(OpenRSSActivity.this);
        // The dark and light layouts are separate resources, so the theme flag must be read before
        // setContentView is called.
        darkTheme = behavior_values.getDarkThemeStatus();
        if (darkTheme) {
            setContentView(R.layout.activity_open_rss_dark);
            // Coloring the status and navigation bars needs Lollipop; the light-status-bar flag
            // needs Marshmallow and makes the status bar icons dark on the light background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.rgb(0, 0, 0));
                getWindow().setNavigationBarColor(Color.rgb(0, 0, 0));
            }
        } else {
            setContentView(R.layout.activity_open_rss);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                getWindow().setStatusBarColor(Color.rgb(247, 247, 247));
            }
        }

        // The "rss" extra is preferred; otherwise the intent's data URI is used, as when the
        // activity is opened from a link. If neither exists, the activity closes with a toast.
        RSS = getIntent().getStringExtra("rss");
        if (RSS == null){
            if (getIntent() != null && getIntent().getData() != null){
                RSS = getIntent().getData().toString();
            }
        }

        // finish() does not return from onCreate, so the return skips the setup below.
        if (RSS == null){
            Toast toast = Toast.makeText(OpenRSSActivity.this, R.string.PodCastCantChannel, Toast.LENGTH_SHORT);
            toast.show();
            finish();
            return;
        }

        imageResourse = getIntent().getStringExtra("imageResourse");
        // When no ID is passed, it is derived from the feed URL itself, so the same URL always
        // yields the same ID and finds the same subscription and downloads folder.
        podCastID = getIntent().getStringExtra("podCastID");
        if (podCastID == null){
            try {
                    podCastID = UrlIDGeneration(RSS);
            } catch (Exception e) {
                Toast toast = Toast.makeText(OpenRSSActivity.this, R.string.PodCastCantChannel, Toast.LENGTH_SHORT);
                toast.show();
                finish();
            }
        }
        rlreload = findViewById(R.id.rlReloadLayout);

        tvPodcastAuthor = findViewById(R.id.tvPodcastOwner);
        tvPodcastName = findViewById(R.id.tvPodcastName);
        tvPodcastDescription = findViewById(R.id.tvPodcastDescription);
        tvAllEpisodes = findViewById(R.id.tvAllEpisodes);
        tvDownloadEpisodes = findViewById(R.id.tvDownloadedEpisodes);
        tvPodcastDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescription();
            }
        });
        btFollowUnFollow = findViewById(R.id.btFollowUnFollow);

        btBack = findViewById(R.id.bt_back);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btReload = findViewById(R.id.bt_reload);

        podcastImgArt = findViewById(R.id.ivPodcastArt);
        llDownloadedEpisodes = findViewById(R.id.llDownloadedEpisodes);
        llAllEpisodes = findViewById(R.id.llAllEpisodes);
        rvDownloadedEpisodes = findViewById(R.id.downloadedEpisodesList);
        rvEpisodesFeed = findViewById(R.id.episodesList);
        rvEpisodesFeed.setHasFixedSize(true);
        // Both episode lists use a vertical LinearLayoutManager; the downloaded list gets its own
        // in loadDownloadedEpisodes.
        rvEpisodesFeed.setLayoutManager(new LinearLayoutManager(this));

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // The helper is bound to this podCastID, so every follow, date and profile call below
        // reads or writes that podcast's saved data.
        podcastSubscribeHelper = new PodcastSubscribeHelper(this,podCastID);

        // Artwork comes from the intent URL if one was given. Without it, a bundled drawable is
        // used for one fixed ID only; otherwise the image view keeps its layout default until the
        // feed supplies an image.
        if (imageResourse == null) {
            if ("httpsanchorfmsa7f7e0cpodcastrss".equals(podCastID)) {
                Glide.with(OpenRSSActivity.this).load(R.drawable.fodacaustica).format(DecodeFormat.PREFER_RGB_565).into(podcastImgArt);
            }
        }else{
            Glide.with(OpenRSSActivity.this).load(imageResourse).format(DecodeFormat.PREFER_RGB_565).into(podcastImgArt);
        }

        // For a followed podcast, the stored author, name and description appear before the
        // network load finishes. The new-episode flag is cleared because the channel is now being
        // viewed.
        if (podcastSubscribeHelper.isFollowing()){
            tvPodcastAuthor.setText(podcastSubscribeHelper.getAuthor());
            tvPodcastName.setText(podcastSubscribeHelper.getName());
            tvPodcastDescription.setText(podcastSubscribeHelper.getDescription());
            if (podcastSubscribeHelper.getNewEpisodeFlag()){
                podcastSubscribeHelper.setNewEpisodeFlag(false);
            }
        }

        // Relaxes StrictMode on this thread so disk or network calls made from the main thread are
        // not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Loading the feed and enabling the reload button happen only in the connected callback.
        // The episode dialogs call into mServiceManager, so nothing can be tapped before it is
        // connected.
        mServiceManager = new ServiceManager(this, new ServiceManager.OnConnectedListener() {
            @Override
            public void connected() {
                setUpPodCast(RSS);
                btReload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setUpPodCast(RSS);
                    }
                });
            }
        });

        // The button starts from the saved follow state; clicks then toggle both the stored state
        // and the button look.
        setBtFollowUnFollowButton(podcastSubscribeHelper.isFollowing());
        btFollowUnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Following needs the profile from a completed feed load, so until podCastPerfil
                // is set a tap only shows the loading toast.
                if (podCastPerfil == null){
                    Toast toast = Toast.makeText(OpenRSSActivity.this, R.string.PodCastLoading, Toast.LENGTH_SHORT);
                    toast.show();
                }
                else{
                    if (podcastSubscribeHelper.isFollowing()){
                        podcastSubscribeHelper.unFollow();
                        setBtFollowUnFollowButton(false);
                    }else{
                        podcastSubscribeHelper.Follow(imageResourse, RSS, podCastPerfil);
                        setBtFollowUnFollowButton(true);
                    }
                }
            }
        });

        // Any completed download rescans the folder, because the broadcast is not matched against
        // downloadlist. The adapter is created on first use and otherwise given the new list.
        onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (adpDownload == null){
                    loadDownloadedEpisodes();
                }else {
                    llDownloadedEpisodes.setVisibility(View.VISIBLE);
                    episodesFeedListDownload = getDownloadedEpisodesList();
                    adpDownload.notifyDataChanged(episodesFeedListDownload);
                }
            }
        };
        // Registered on every path that gets past the missing-URL check, and unregistered in
        // onDestroy.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    // Builds a podcast ID from the feed URL by stripping punctuation and spaces
    private String UrlIDGeneration(String url) throws IOException {
        // Each chained replace removes every occurrence of one listed character. Letters, digits
        // and unlisted characters such as '-' and '_' are kept; for example, "a:b/c.d e" becomes
        // "abcde".
        return url.replace("|","")
                .replace("<","")
                .replace(">","")
                .replace(",","")
                .replace(".","")
                .replace(":","")
                .replace(";","")
                .replace("?","")
                .replace("/","")
                .replace("!","")
                .replace("@","")
                .replace("#","")
                .replace("$","")
                .replace("%","")
                .replace("\u00A8","")
                .replace("&","")
                .replace("*","")
                .replace(" ","")
                .replace("+","")
                .replace("=","")
                .replace("~","")
                .replace("","")
                .replace("'","");
    }

    /**
     * Rebuilds the downloaded section from disk and creates a new adapter on each call. Taps open
     * showDialog with fromFeed false and fromDownloads true. The null date argument differs from
     * the feed adapter, which receives the saved last date.
     */
    private void loadDownloadedEpisodes() {
        episodesFeedListDownload = getDownloadedEpisodesList();
        adpDownload = new CardViewAdapter_PodcastEpisodeList(this, episodesFeedListDownload, darkTheme, null,
                new CardViewAdapter_PodcastEpisodeList.OnClickListener() {
                    @Override
                    public void onClick(int position) {
                        showDialog(position, episodesFeedListDownload, false, true);
                    }

                    @Override
                    public void onClickLoadAllEpisodes() {
                        startActivity(
                                new Intent(OpenRSSActivity.this, AllPodcastEpisodesActivity.class)
                                        .putExtra("podCastID", podCastID)
                                        .putExtra("imageResourse", imageResourse)
                                        .putExtra("rss", RSS)
                                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        );
                    }
                });
        // The whole section is hidden when the folder holds no available episodes.
        if (episodesFeedListDownload.size() > 0) {
            llDownloadedEpisodes.setVisibility(View.VISIBLE);
        } else {
            llDownloadedEpisodes.setVisibility(View.GONE);
        }
        rvDownloadedEpisodes.setHasFixedSize(true);
        rvDownloadedEpisodes.setLayoutManager(new LinearLayoutManager(this));
        rvDownloadedEpisodes.setAdapter(adpDownload);
    }

    /**
     * Each call, including a reload, creates a new extractor and a new progress dialog and hides
     * the reload layout while loading. The parameter shadows the field of the same name but always
     * receives that field's value.
     */
    private void setUpPodCast(String RSS) {
        rlreload.setVisibility(View.GONE);
        rssExtract = new rssExtract();
        progress = new CustomProgressDialog(this);
        progress.setMessage(getString(R.string.PodCastLoading));
        progress.show();
        // Cancelling before the first successful load stops the task, hides the feed list and
        // shows the reload layout. After completLoad is true, the listener does nothing.
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!completLoad) {
                    llAllEpisodes.setVisibility(View.GONE);
                    rssExtract.cancel(true);
                    rlreload.setVisibility(View.VISIBLE);
                }
            }
        });

        // Downloaded episodes are rescanned on every feed load, independent of whether the network
        // load succeeds.
        loadDownloadedEpisodes();
        // The search button is wired here, so it does nothing until the first setUpPodCast call
        // after the service connects.
        Button btSearchPodcast = findViewById(R.id.btSearchPodcast);
        btSearchPodcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(
                        new Intent(OpenRSSActivity.this, searchPodcastEpisodeActivity.class)
                                .putExtra("podCastID", podCastID)
                                .putExtra("imageResourse", imageResourse)
                                .putExtra("rss", RSS)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                );
                overridePendingTransition(0, 0);
            }
        });

        rssExtract.setOnCompletListener(new rssExtract.OnCompletionListener() {
            @Override
            public void onCompletLoad(PodCastPerfil podCastPerfil, List<PodcastEpisodeObject> episodesFeedList, boolean morePages) {
                completLoad = true;
                OpenRSSActivity.this.podCastPerfil = podCastPerfil;

                if (OpenRSSActivity.this.podCastPerfil != null) {
                    if (OpenRSSActivity.this.podCastPerfil.getImage() != null && !OpenRSSActivity.this.podCastPerfil.getImage().isEmpty()) {
                        imageResourse = OpenRSSActivity.this.podCastPerfil.getImage();
                        Glide.with(OpenRSSActivity.this).load(imageResourse).format(DecodeFormat.PREFER_RGB_565).into(podcastImgArt);
                    }
                    tvPodcastAuthor.setText(OpenRSSActivity.this.podCastPerfil.getAuthor());
                    tvPodcastName.setText(OpenRSSActivity.this.podCastPerfil.getTittle());
                    tvPodcastDescription.setText(OpenRSSActivity.this.podCastPerfil.getDescription());
                }
                // completLoad is already true at this point, so the cancel listener triggered by
                // cancel() leaves the list visible.
                progress.cancel();
                rssExtract.cancel(true);
                llAllEpisodes.setVisibility(View.VISIBLE);

                // An empty result is treated like a failed load: the reload layout is shown and
                // the list section is hidden.
                if (episodesFeedList.isEmpty()) {
                    rlreload.setVisibility(View.VISIBLE);
                    llAllEpisodes.setVisibility(View.GONE);
                }else{
                    llAllEpisodes.setVisibility(View.VISIBLE);
                    rlreload.setVisibility(View.GONE);
                }

                // The click listener indexes the latest load's list.
                episodesFeed = episodesFeedList;
                // The feed adapter is built once with the saved last date; later loads only pass
                // it the new list through notifyDataChanged.
                if (adp == null) {
                    adp = new CardViewAdapter_PodcastEpisodeList(OpenRSSActivity.this, episodesFeedList, darkTheme, podcastSubscribeHelper.getLastDate(),
                            new CardViewAdapter_PodcastEpisodeList.OnClickListener() {
                                @Override
                                public void onClick(int position) {
                                    showDialog(position, episodesFeed, true, false);
                                }

                                @Override
                                public void onClickLoadAllEpisodes() {
                                    startActivity(
                                            new Intent(OpenRSSActivity.this, AllPodcastEpisodesActivity.class)
                                                    .putExtra("podCastID", podCastID)
                                                    .putExtra("imageResourse", imageResourse)
                                                    .putExtra("rss", RSS)
                                                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    );
                                }
                            });
                } else {
                    adp.notifyDataChanged(episodesFeedList);
                }
                rvEpisodesFeed.setAdapter(adp);
                // morePages from the extractor adds the load-more row, whose click handler is
                // onClickLoadAllEpisodes.
                if (morePages){
                    adp.addLoadMoreLayout();
                }

                // Only followed podcasts store progress: the first episode's date becomes the
                // saved last date, and the stored profile and URL are refreshed.
                if (podcastSubscribeHelper.isFollowing()) {
                    if (episodesFeedList.size() > 0) {
                        podcastSubscribeHelper.saveLastDate(episodesFeedList.get(0).getDate());
                    }
                    podcastSubscribeHelper.Update(OpenRSSActivity.this.podCastPerfil,RSS);
                }
            }

            @Override
            public void onError(String mensege) {
                // On failure the task is cancelled, the dialog dismissed, the reload layout shown
                // and the list hidden, so the reload button is the way to retry.
                rssExtract.cancel(true);
                progress.dismiss();
                rlreload.setVisibility(View.VISIBLE);
                llAllEpisodes.setVisibility(View.GONE);
                Toast toast = Toast.makeText(OpenRSSActivity.this, getString(R.string.PodcastNotAvailable), Toast.LENGTH_SHORT);
                toast.show();
            }
        });

        // The completion listener is set above before execute is called, so results from this run
        // always reach it.
        rssExtract.execute(RSS,podCastID,"10",imageResourse);

    }

    /**
     * Builds the list from the folder named by podCastID under a fixed external storage path. Each
     * entry is wrapped in a PodcastEpisodeObject and kept only if isAvalible reports true. A
     * missing folder makes listFiles return null, which yields an empty list.
     */
    private List<PodcastEpisodeObject> getDownloadedEpisodesList(){
        List<PodcastEpisodeObject> episodesList = new ArrayList<>();
        String targetLocationBase = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/";
        String targetLocation = targetLocationBase + podCastID;
        File targetDirector = new File(targetLocation);
        if (targetDirector.listFiles() != null){
            for(int i=0;i<targetDirector.listFiles().length;i++){
                PodcastEpisodeObject podcastEpisodeObject = new PodcastEpisodeObject(this, targetDirector.listFiles()[i].getPath());
                if (podcastEpisodeObject.isAvalible()){
                    episodesList.add(podcastEpisodeObject);
                }
            }
        }
        return episodesList;
    }

    /**
     * If a podcast is playing and the tapped episode's ID equals the ID at the service's current
     * playlist position, the player screen opens instead of the dialog. fromFeed and fromDownloads
     * are passed on to the page adapter.
     */
    private void showDialog(final int position, final List<PodcastEpisodeObject> episodesFeedList, final boolean fromFeed, final boolean fromDownloads) {
        if (mServiceManager != null && mServiceManager.isConnected() && !mServiceManager.isPlayerNull() && mServiceManager.isPodCast() && episodesFeedList.get(position).getEpisodeID().equals(mServiceManager.getPlayList().get(mServiceManager.getCurrentPosition()).getPodCastEpisodeID())){
            startActivity(new Intent(getApplicationContext(), Player_view_podcast.class));
            overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);
        }else {
            AlertDialog.Builder dialogo = new AlertDialog.Builder(OpenRSSActivity.this);
            dialogo.setCancelable(true);
            ViewPager releaseViewPage = new ViewPager(OpenRSSActivity.this);
            // The pager adapter reports user choices through the callbacks below; each callback
            // dismisses alerta, which at that moment holds this dialog.
            releaseViewPage.setAdapter(new PodcastViewPageAdapter(OpenRSSActivity.this, episodesFeedList.get(position), podCastID, fromFeed, fromDownloads, darkTheme, new PodcastViewPageAdapter.onClickListener() {
                @Override
                public void onCancelClick() {
                    alerta.dismiss();
                }

                @Override
                public void onDownloadClick(String path, String ext) {
                    Uri uri = Uri.parse(episodesFeedList.get(position).getUrl());
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    if (path == null || ext == null){
                        Toast toast = Toast.makeText(OpenRSSActivity.this, getString(R.string.PodCastErroLoadMessege), Toast.LENGTH_SHORT);
                        toast.show();
                    }else{
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                        request.setAllowedOverRoaming(false);
                        request.setTitle(episodesFeedList.get(position).getTitle());
                        request.setVisibleInDownloadsUi(false);
                        // The system notification appears both while downloading and after
                        // completion; the completion broadcast then refreshes the downloaded list
                        // through onComplete.
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        PodcastEpisodeHelper podcastEpisodeHelper = new PodcastEpisodeHelper(OpenRSSActivity.this, podCastID, episodesFeedList.get(position).getEpisodeID());
                        podcastEpisodeHelper.saveEpisode(episodesFeedList.get(position), imageResourse, ext, Calendar.getInstance().getTime());
                        try {
                            // path is the public directory and ext the file extension, giving
                            // "episode.<ext>" in that directory.
                            request.setDestinationInExternalPublicDir(path, "episode." + ext);
                            downloadlist.add(downloadManager.enqueue(request));
                            Toast toast = Toast.makeText(OpenRSSActivity.this, getString(R.string.PodCastDownloading), Toast.LENGTH_SHORT);
                            toast.show();
                        }catch (Exception e){
                            Toast toast = Toast.makeText(OpenRSSActivity.this, getString(R.string.PodCastErroLoadMessege), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                    alerta.dismiss();
                }

                @Override
                public void onDeleteClick(final PodcastEpisodeHelper podcastEpisodeHelper) {
                    alerta.dismiss();
                    AlertDialog.Builder alertaDialog = new AlertDialog.Builder(OpenRSSActivity.this);
                    alertaDialog.setMessage(getString(R.string.PodCastAlertDialogDeleteMesseger));

                    alertaDialog.setPositiveButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alerta.dismiss();
                        }
                    });

                    alertaDialog.setNegativeButton(getString(R.string.excludeTittle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alerta.dismiss();
                            podcastEpisodeHelper.deleteEpisode();
                            episodesFeedListDownload = getDownloadedEpisodesList();
                            // When no adapter exists yet, loadDownloadedEpisodes builds it.
                            // Otherwise the section stays visible only if files remain after the
                            // deletion.
                            if (adpDownload == null) {
                                loadDownloadedEpisodes();
                            }else{
                                if (episodesFeedListDownload != null & episodesFeedListDownload.size() > 0){
                                    llDownloadedEpisodes.setVisibility(View.VISIBLE);
                                    episodesFeedListDownload = getDownloadedEpisodesList();
                                    adpDownload.notifyDataChanged(episodesFeedListDownload);
                                }else{
                                    llDownloadedEpisodes.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                    alerta = alertaDialog.create();
                    alerta.show();

                }

                @Override
                public void onPlayClick() {
                    // Playing goes through showDialogNewPlay, which asks whether to replace or
                    // append when a podcast is already playing.
                    alerta.dismiss();
                    showDialogNewPlay(position,episodesFeedList);
                }

                @Override
                public void onOpenChannelClick() {
                    // Opens a new instance of this activity for the episode's own channel. The ID
                    // is concatenated with an empty string to turn it into a String extra.
                    alerta.dismiss();
                    startActivity(new Intent(OpenRSSActivity.this,OpenRSSActivity.class)
                            .putExtra("podCastID",""+ episodesFeedList.get(position).getPodcastId())
                            .putExtra("rss",episodesFeedList.get(position).getRss())
                    );
                }
            }));

            dialogo.setView(releaseViewPage);
            alerta = dialogo.create();
            // The transparent window background lets the pager's own layout define the dialog's
            // look.
            alerta.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alerta.show();
        }
    }

    /**
     * With a podcast already playing, the user chooses between replacing the playlist (positive)
     * and appending this episode to it (negative, which shows a Done toast). With nothing playing
     * or a non-podcast playing, playback starts directly.
     */
    private void showDialogNewPlay(final int position, final List<PodcastEpisodeObject> episodesFeedList) {
        if (mServiceManager.isPlaying() && mServiceManager.isPodCast()) {
            AlertDialog.Builder alertaDialog = new AlertDialog.Builder(OpenRSSActivity.this);
            alertaDialog.setMessage(getString(R.string.PodcastAlertDialogMensege));
            alertaDialog.setPositiveButton(getString(R.string.PodcastAlertDialogPositiveButton), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onEpisodeClick(position, episodesFeedList);

                }
            });
            alertaDialog.setNegativeButton(getString(R.string.PodcastAlertDialogNegativeButton), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<Song> lista = new ArrayList<>();
                    lista.add(new Song(episodesFeedList.get(position)));
                    mServiceManager.addToPlaylist(lista);
                    Toast toast = Toast.makeText(OpenRSSActivity.this, getString(R.string.Done), Toast.LENGTH_SHORT);
                    toast.show();
                }
            });

            alerta = alertaDialog.create();
            alerta.show();

        } else {
            onEpisodeClick(position,episodesFeedList);
        }
    }

    /**
     * Works only after a feed load sets podCastPerfil. Before that, taps do nothing, even when a
     * saved description is already shown.
     */
    private void showDescription(){
        if (podCastPerfil != null){
            AlertDialog.Builder alertaDialog = new AlertDialog.Builder(OpenRSSActivity.this);
            alertaDialog.setTitle(getString(R.string.PodCastAlertDescription));
            alertaDialog.setMessage(podCastPerfil.getDescription());
            alertaDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alerta.dismiss();
                }
            });

            alerta = alertaDialog.create();
            alerta.show();

        }

    }

    /**
     * Shows a progress dialog and registers load callbacks before posting the playlist change, so
     * every service event for this request reaches the listener below.
     */
    private void onEpisodeClick(final int position, final List<PodcastEpisodeObject> episodesFeedList){
        load = true;
        progress = new CustomProgressDialog(OpenRSSActivity.this);
        progress.setTitle(getString(R.string.PodCastLoadingEpisodeTitle));
        progress.setMessage(getString(R.string.PodCastLoadingEpisodeMessage));
        progress.show();
        // Cancelling removes the runnable if it has not run yet and asks the service to abandon
        // the podcast load.
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadPodCastHandler.removeCallbacks(loadPodCastRunnable);
                mServiceManager.playerPodcastCancel();
            }
        });

        // The runnable builds a one-item playlist and replaces the service's current list with it.
        // Posting it through loadPodCastHandler lets the cancel listener remove it if it has not
        // run yet.
        loadPodCastRunnable = new Runnable() {
            @Override
            public void run() {
                List<Song> lista = new ArrayList<>();
                lista.add(new Song(episodesFeedList.get(position)));
                mServiceManager.newPlayList(lista.get(0),lista);
            }
        };

        mServiceManager.setOnPodcastLoadListener(new MediaPlayerService.OnPodcastLoadListener() {
            @Override
            public void onBufferUpdate(int percents) {
                // The message becomes the bare number, for example "42" at 42 percent buffered.
                progress.setMessage(percents + "");
            }

            // Once the episode is ready, the service is started (as a foreground service from
            // Android O, where background starts are restricted) and the player screen opens if
            // load is still true.
            @Override
            public void onLoad() {
                progress.dismiss();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    startService(new Intent(OpenRSSActivity.this, MediaPlayerService.class));
                } else {
                    startForegroundService(new Intent(OpenRSSActivity.this, MediaPlayerService.class));
                }
                if (load) {
                    load = false;
                    startActivity(new Intent(getApplicationContext(), Player_view_podcast.class));
                    overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);
                }
            }

            @Override
            public void onError() {
                progress.dismiss();
                loadPodCastHandler.removeCallbacks(loadPodCastRunnable);
            }
        });

        // The Handler binds to the main thread's looper because it is created here on the UI
        // thread, so the runnable runs on the next pass of that loop.
        loadPodCastHandler = new Handler();
        loadPodCastHandler.post(loadPodCastRunnable);
    }

    /**
     * Swaps the background, text and text color for the two states. Before Marshmallow,
     * Context.getColor is unavailable, so literal colors are used instead of color resources.
     */
    private void setBtFollowUnFollowButton(boolean following){
        if (following){
            btFollowUnFollow.setBackgroundResource(R.drawable.unfollow_button);
            btFollowUnFollow.setText(getString(R.string.PodCastFollowing));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                btFollowUnFollow.setTextColor(getColor(R.color.contentTextColor));
            }else{
                btFollowUnFollow.setTextColor(Color.parseColor("#1E88E5"));
            }
        }else{
            btFollowUnFollow.setBackgroundResource(R.drawable.follow_button);
            btFollowUnFollow.setText(getString(R.string.PodCastFollow));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                btFollowUnFollow.setTextColor(getColor(R.color.darkGray));
            }else{
                btFollowUnFollow.setTextColor(Color.parseColor("#575757"));
            }
        }

    }

}
