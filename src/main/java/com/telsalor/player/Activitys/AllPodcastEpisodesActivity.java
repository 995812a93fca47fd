/*
 * Shows the full episode list of one podcast, loaded from its RSS feed, and lets the user play,
 * queue, download or delete an episode. onCreate reads podCastID, imageResourse and rss from the
 * intent extras and picks a light or dark layout. It then creates a ServiceManager whose connected
 * callback calls setUpPodCast, so the feed loads only once the playback service is bound. A tap on
 * an episode opens a pager dialog; its play action goes through showDialogNewPlay and
 * onEpisodeClick, which hand a one-song playlist to the service and open the player screen when
 * loading finishes. The single alerta field holds whichever dialog was created last, and each
 * action dismisses it before building the next one.
 */
package com.telsalor.player.Activitys;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AllPodcastEpisodesActivity extends AppCompatActivity {
    /**
     * Created on the first successful feed load; later loads pass the new list to
     * notifyDataChanged instead of building a new adapter.
     */
    CardViewAdapter_PodcastEpisodeList adp;
    /**
     * Shared by the episode pager dialog, the delete confirmation and the replace-or-append
     * prompt, so every dismiss() call acts on the dialog assigned most recently.
     */
    private AlertDialog alerta;
    private Button btBack;
    private boolean darkTheme;
    private String imageResourse;
    /**
     * Set to true by each play request and cleared by the first onLoad callback, so the player
     * screen opens once per request even if the service reports a load more than once.
     */
    private boolean load = true;
    /**
     * The runnable and handler are fields so the progress cancel listener and the load error
     * callback can remove the posted runnable if it has not run yet.
     */
    Runnable loadPodCastRunnable;
    Handler loadPodCastHandler;
    /**
     * Bound in onCreate and disconnected in onDestroy; the click handlers and play flow use it to
     * query and drive playback.
     */
    private ServiceManager mServiceManager;
    private String podCastID;
    private PodCastPerfil podCastPerfil;
    private PodcastSubscribeHelper podcastSubscribeHelper;
    private CustomProgressDialog progress;
    private String RSS;
    /**
     * Feed-parsing task, created anew by each setUpPodCast call and cancelled on destroy, on
     * progress cancel, on completion and on error.
     */
    private rssExtract rssExtract;
    private RecyclerView rvEpisodesFeed;
    private TextView tvAllEpisodes;

    /**
     * Stops a feed load that is still running, releases the service connection, and clears Glide's
     * in-memory image cache for the images this screen loaded.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.rssExtract != null) {
            this.rssExtract.cancel(true);
        }
        if (this.mServiceManager != null) {
            this.mServiceManager.disconect(false, false, false, false);
        }
        Glide.get(this).clearMemory();
    }

    /**
     * Closes the activity directly with finish() instead of the default back handling.
     */
    public void onBackPressed() {
        finish();
    }

    /**
     * Runs when the activity handles configuration changes itself, and reapplies the same
     * fullscreen rule that onCreate uses, based on the new orientation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape, fullscreen is set only when the density test passes, and the flags are
        // otherwise left alone. Any other orientation clears fullscreen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (((int) (getResources().getDisplayMetrics().density * 160.0f)) < 2) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                return;
            }
            return;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The order matters: the theme flag is read first because it selects the layout, and the views
     * must exist before findViewById and the listeners are set up. The intent must carry extras,
     * because getExtras() is dereferenced directly.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.darkTheme = new Behavior_values(this).getDarkThemeStatus();
        // Uses the same landscape and density test as onConfigurationChanged, so the initial
        // window matches what a later rotation would set.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && ((int) (getResources().getDisplayMetrics().density * 160.0f)) < 2) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // setStatusBarColor and setNavigationBarColor exist only from Lollipop, so older devices
        // keep the theme's default bar colours.
        if (this.darkTheme) {
            setContentView(R.layout.activity_all_podcast_episodes_dark);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.rgb(0, 0, 0));
                getWindow().setNavigationBarColor(Color.rgb(0, 0, 0));
            }
        } else {
            setContentView(R.layout.activity_all_podcast_episodes);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This flag lets the window draw the system bar backgrounds, which
                // setStatusBarColor needs.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The light status bar flag requests dark icons so they stay visible on the
                    // light grey bar set next.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                getWindow().setStatusBarColor(Color.rgb(247, 247, 247));
            }
        }
        // podCastID and imageResourse are read before the search listener and the subscribe helper
        // below need them.
        this.podCastID = getIntent().getExtras().getString("podCastID");
        this.imageResourse = getIntent().getExtras().getString("imageResourse");
        this.tvAllEpisodes = findViewById(R.id.tvAllEpisodes);
        this.btBack = findViewById(R.id.bt_back);
        this.btBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AllPodcastEpisodesActivity.this.finish();
            }
        });
        // The click handler reads RSS when it runs, after onCreate has already stored it further
        // down, so the search screen receives the feed URL even though it is assigned after this
        // listener.
        findViewById(R.id.btSearchPodcast).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The flag suppresses the launch animation and overridePendingTransition(0, 0)
                // removes the transition, so the search screen replaces this one without motion.
                AllPodcastEpisodesActivity.this.startActivity(new Intent(AllPodcastEpisodesActivity.this, searchPodcastEpisodeActivity.class).putExtra("podCastID", AllPodcastEpisodesActivity.this.podCastID).putExtra("imageResourse", AllPodcastEpisodesActivity.this.imageResourse).putExtra("rss", AllPodcastEpisodesActivity.this.RSS).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                AllPodcastEpisodesActivity.this.overridePendingTransition(0, 0);
            }
        });
        this.rvEpisodesFeed = findViewById(R.id.episodesList);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout on updates.
        this.rvEpisodesFeed.setHasFixedSize(true);
        this.rvEpisodesFeed.setLayoutManager(new LinearLayoutManager(this));
        // The helper is bound to this podcast's ID; its last date is passed to the episode adapter
        // when the list is first built.
        this.podcastSubscribeHelper = new PodcastSubscribeHelper(this, this.podCastID);
        this.RSS = getIntent().getExtras().getString("rss");
        // Lifts all strict-mode restrictions on this thread
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // Feed loading waits for the service connection because the episode click handlers query
        // mServiceManager as soon as the list is shown.
        this.mServiceManager = new ServiceManager(this, new ServiceManager.OnConnectedListener() {
            public void connected() {
                AllPodcastEpisodesActivity.this.setUpPodCast(AllPodcastEpisodesActivity.this.RSS);
            }
        });
    }

    /**
     * Shows a cancellable progress dialog, wires the completion and error callbacks, and then
     * starts the feed task.
     */
    private void setUpPodCast(final String RSS) {
        this.rssExtract = new rssExtract();
        this.progress = new CustomProgressDialog(this);
        this.progress.setTitle(getString(R.string.PodCastLoadingEpisodeTitle));
        this.progress.setMessage(getString(R.string.PodCastLoadingEpisodeMessage));
        this.progress.show();
        // Cancelling the progress dialog stops the feed task and leaves the screen, because there
        // is no list to show without it.
        this.progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                AllPodcastEpisodesActivity.this.rssExtract.cancel(true);
                AllPodcastEpisodesActivity.this.finish();
            }
        });
        this.rssExtract.setOnCompletListener(new rssExtract.OnCompletionListener() {
            // Dismisses the progress dialog and stores the feed profile. It then builds the
            // adapter on the first call or refreshes its list on later calls.
            public void onCompletLoad(PodCastPerfil dpPodCastPerfil, final List<PodcastEpisodeObject> podcastFeedModelList, boolean canLoadMore) {
                AllPodcastEpisodesActivity.this.progress.dismiss();
                AllPodcastEpisodesActivity.this.rssExtract.cancel(true);
                AllPodcastEpisodesActivity.this.podCastPerfil = dpPodCastPerfil;
                if (AllPodcastEpisodesActivity.this.adp == null) {
                    // The adapter gets the theme flag and the subscription's last date from the
                    // helper along with the episode list and click callbacks.
                    AllPodcastEpisodesActivity.this.adp = new CardViewAdapter_PodcastEpisodeList(AllPodcastEpisodesActivity.this, podcastFeedModelList, AllPodcastEpisodesActivity.this.darkTheme, AllPodcastEpisodesActivity.this.podcastSubscribeHelper.getLastDate(), new CardViewAdapter_PodcastEpisodeList.OnClickListener() {
                        public void onClick(int position) {
                            // If the service is on a podcast whose URL equals the tapped episode's
                            // URL, the player screen opens. The episode dialog below is still
                            // shown in both cases.
                            if (AllPodcastEpisodesActivity.this.mServiceManager.isPodCast() && podcastFeedModelList.get(position).getUrl().equals(AllPodcastEpisodesActivity.this.mServiceManager.getCurrentUrl())) {
                                AllPodcastEpisodesActivity.this.startActivity(new Intent(AllPodcastEpisodesActivity.this.getApplicationContext(), Player_view_podcast.class));
                                AllPodcastEpisodesActivity.this.overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);
                            }
                            // Opens the episode dialog with the subscribe option on and the
                            // download option off.
                            AllPodcastEpisodesActivity.this.showDialog(position, podcastFeedModelList, true, false);
                        }

                        // Left empty, so this request from the adapter does nothing on this
                        // screen.
                        public void onClickLoadAllEpisodes() {
                        }
                    });
                } else {
                    AllPodcastEpisodesActivity.this.adp.notifyDataChanged(podcastFeedModelList);
                }
                // Runs on every completion; it sets the same adapter again after a refresh.
                AllPodcastEpisodesActivity.this.rvEpisodesFeed.setAdapter(AllPodcastEpisodesActivity.this.adp);
            }

            // On failure only a toast is shown and the screen stays open with whatever list it
            // already had.
            public void onError(String erro) {
                AllPodcastEpisodesActivity.this.rssExtract.cancel(true);
                AllPodcastEpisodesActivity.this.progress.dismiss();
                Toast.makeText(AllPodcastEpisodesActivity.this, AllPodcastEpisodesActivity.this.getString(R.string.PodcastNotAvailable), Toast.LENGTH_SHORT).show();
            }
        });
        // The task starts only after both listeners are attached, so an early completion or error
        // still reaches them.
        this.rssExtract.execute(RSS, this.podCastID, "0", this.imageResourse);
    }

    /**
     * Shows a dialog holding a ViewPager whose adapter renders the chosen episode; the adapter
     * reports play, download, delete, cancel and open-channel taps through the callbacks below.
     */
    private void showDialog(final int position, final List<PodcastEpisodeObject> podcastFeedModelList, boolean showSubscribe, boolean showDownload) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new PodcastViewPageAdapter(this, podcastFeedModelList.get(position), this.podCastID, showSubscribe, showDownload, this.darkTheme, new PodcastViewPageAdapter.onClickListener() {
            public void onCancelClick() {
                AllPodcastEpisodesActivity.this.alerta.dismiss();
            }

            public void onDownloadClick(String dir, String format) {
                // The download source is the episode's own media URL from the feed list.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(podcastFeedModelList.get(position).getUrl()));
                // Mobile and Wi-Fi network types are allowed, and roaming is excluded.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(false);
                request.setTitle(podcastFeedModelList.get(position).getTitle());
                // The file is hidden from the system Downloads app, but its notification stays
                // visible.
                request.setVisibleInDownloadsUi(false);
                // Shows the download notification while running and after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The episode is recorded locally before the download is enqueued, so the record
                // is written even when the enqueue below throws.
                new PodcastEpisodeHelper(AllPodcastEpisodesActivity.this, AllPodcastEpisodesActivity.this.podCastID, podcastFeedModelList.get(position).getEpisodeID()).saveEpisode(podcastFeedModelList.get(position), AllPodcastEpisodesActivity.this.imageResourse, format, Calendar.getInstance().getTime());
                try {
                    // The file is named "episode." plus the format inside the chosen public
                    // directory; with format "mp3" it becomes episode.mp3.
                    request.setDestinationInExternalPublicDir(dir, "episode." + format);
                    ((DownloadManager) AllPodcastEpisodesActivity.this.getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
                    Toast.makeText(AllPodcastEpisodesActivity.this, AllPodcastEpisodesActivity.this.getString(R.string.PodCastDownloading), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(AllPodcastEpisodesActivity.this, AllPodcastEpisodesActivity.this.getString(R.string.PodCastErroLoadMessege), Toast.LENGTH_SHORT).show();
                }
                AllPodcastEpisodesActivity.this.alerta.dismiss();
            }

            // The pager dialog is dismissed first, then alerta is reused for a confirmation. The
            // positive button, labelled Cancel, only closes it, and the negative button deletes
            // the episode through the helper.
            public void onDeleteClick(final PodcastEpisodeHelper podcastEpisodeHelper) {
                AllPodcastEpisodesActivity.this.alerta.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(AllPodcastEpisodesActivity.this);
                builder.setMessage(AllPodcastEpisodesActivity.this.getString(R.string.PodCastAlertDialogDeleteMesseger));
                builder.setPositiveButton(AllPodcastEpisodesActivity.this.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AllPodcastEpisodesActivity.this.alerta.dismiss();
                    }
                });
                builder.setNegativeButton(AllPodcastEpisodesActivity.this.getString(R.string.excludeTittle), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AllPodcastEpisodesActivity.this.alerta.dismiss();
                        podcastEpisodeHelper.deleteEpisode();
                    }
                });
                AllPodcastEpisodesActivity.this.alerta = builder.create();
                AllPodcastEpisodesActivity.this.alerta.show();
            }

            // Play first closes the episode dialog and then passes the choice on to
            // showDialogNewPlay.
            public void onPlayClick() {
                AllPodcastEpisodesActivity.this.alerta.dismiss();
                AllPodcastEpisodesActivity.this.showDialogNewPlay(position, podcastFeedModelList);
            }

            // The podcast ID is turned into a string by concatenation because the channel screen
            // reads it as a string extra.
            public void onOpenChannelClick() {
                AllPodcastEpisodesActivity.this.alerta.dismiss();
                AllPodcastEpisodesActivity.this.startActivity(new Intent(AllPodcastEpisodesActivity.this, OpenRSSActivity.class).putExtra("podCastID", "" + podcastFeedModelList.get(position).getPodcastId()).putExtra("rss", podcastFeedModelList.get(position).getRss()));
            }
        }));
        builder.setView(viewPager);
        this.alerta = builder.create();
        // The transparent window background lets the pager's own layout supply the dialog's
        // visible frame.
        this.alerta.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.alerta.show();
    }

    /**
     * When nothing is playing or the current item is not a podcast, the episode plays at once.
     * Otherwise the user chooses: the positive button replaces playback, and the negative one
     * appends the episode as a single Song.
     */
    private void showDialogNewPlay(final int position, final List<PodcastEpisodeObject> podcastFeedModelList) {
        if (!this.mServiceManager.isPlaying() || !this.mServiceManager.isPodCast()) {
            onEpisodeClick(position, podcastFeedModelList);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.PodcastAlertDialogMensege));
        builder.setPositiveButton(getString(R.string.PodcastAlertDialogPositiveButton), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AllPodcastEpisodesActivity.this.onEpisodeClick(position, podcastFeedModelList);
            }
        });
        builder.setNegativeButton(getString(R.string.PodcastAlertDialogNegativeButton), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                List<Song> playlistSongs = new ArrayList<>();
                playlistSongs.add(new Song(podcastFeedModelList.get(position)));
                AllPodcastEpisodesActivity.this.mServiceManager.addToPlaylist(playlistSongs);
                Toast.makeText(AllPodcastEpisodesActivity.this, AllPodcastEpisodesActivity.this.getString(R.string.Done), Toast.LENGTH_SHORT).show();
            }
        });
        this.alerta = builder.create();
        this.alerta.show();
    }

    /**
     * Resets the load flag and shows a progress dialog. Cancelling it removes the posted runnable
     * and asks the service to stop loading the podcast.
     */
    private void onEpisodeClick(final int position, final List<PodcastEpisodeObject> podcastFeedModelList) {
        this.load = true;
        this.progress = new CustomProgressDialog(this);
        this.progress.setTitle(getString(R.string.PodCastLoadingEpisodeTitle));
        this.progress.setMessage(getString(R.string.PodCastLoadingEpisodeMessage));
        this.progress.show();
        this.progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                AllPodcastEpisodesActivity.this.loadPodCastHandler.removeCallbacks(AllPodcastEpisodesActivity.this.loadPodCastRunnable);
                AllPodcastEpisodesActivity.this.mServiceManager.playerPodcastCancel();
            }
        });
        // The runnable builds a one-item playlist and passes that same item as the song to start
        // with.
        this.loadPodCastRunnable = new Runnable() {
            public void run() {
                List<Song> playlistSongs = new ArrayList<>();
                playlistSongs.add(new Song(podcastFeedModelList.get(position)));
                AllPodcastEpisodesActivity.this.mServiceManager.newPlayList(playlistSongs.get(0), playlistSongs);
            }
        };
        // The listener is registered before the runnable is posted, so the service's load callback
        // cannot arrive before it is in place.
        this.mServiceManager.setOnPodcastLoadListener(new MediaPlayerService.OnPodcastLoadListener() {
            public void onLoad() {
                AllPodcastEpisodesActivity.this.progress.dismiss();
                // From Android O on, the service is started with startForegroundService, the call
                // the platform expects for a service that runs in the foreground; earlier versions
                // use startService.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    AllPodcastEpisodesActivity.this.startService(new Intent(AllPodcastEpisodesActivity.this, MediaPlayerService.class));
                } else {
                    AllPodcastEpisodesActivity.this.startForegroundService(new Intent(AllPodcastEpisodesActivity.this, MediaPlayerService.class));
                }
                if (AllPodcastEpisodesActivity.this.load) {
                    AllPodcastEpisodesActivity.this.load = false;
                    AllPodcastEpisodesActivity.this.startActivity(new Intent(AllPodcastEpisodesActivity.this.getApplicationContext(), Player_view_podcast.class));
                    AllPodcastEpisodesActivity.this.overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);
                }
            }

            // The progress message shows the raw buffer percentage as text, so 42 shows as "42".
            public void onBufferUpdate(int percent) {
                AllPodcastEpisodesActivity.this.progress.setMessage("" + percent);
            }

            // On a load error the progress dialog closes and a runnable that has not yet run is
            // removed; no message is shown.
            public void onError() {
                AllPodcastEpisodesActivity.this.progress.dismiss();
                AllPodcastEpisodesActivity.this.loadPodCastHandler.removeCallbacks(AllPodcastEpisodesActivity.this.loadPodCastRunnable);
            }
        });
        // A Handler created here is tied to the calling thread's looper, so the playlist request
        // runs on a later pass of that loop, after the progress dialog is shown.
        this.loadPodCastHandler = new Handler();
        this.loadPodCastHandler.post(this.loadPodCastRunnable);
    }
}
