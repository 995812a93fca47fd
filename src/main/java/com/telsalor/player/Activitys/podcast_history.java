/*
 * Shows the podcast episodes the user has played, loaded through
 * PodcastEpisodeHelper.getPlayedEpisodes, in a RecyclerView, and lets the user act on each one.
 * Tapping an episode opens the podcast player if it is the episode now playing; otherwise it opens
 * a paged dialog with download, delete, play and open-channel actions. Play goes through
 * showDialogNewPlay, which can offer to queue the episode instead, and then onEpisodeClick, which
 * hands a one-song playlist to ServiceManager and waits for the service's load callback before
 * opening the player screen. The options button clears the history and rebuilds the list. A
 * ServiceManager is created in onCreate and disconnected in onDestroy.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.telsalor.player.Adapters.CardViewAdapter_MainScreen_PodcastEpisodeList;
import com.telsalor.player.Adapters.PodcastViewPageAdapter;
import com.telsalor.player.Helpers.PodcastEpisodeHelper;
import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.Objects.CustomProgressDialog;
import com.telsalor.player.Objects.PodcastEpisodeObject;
import com.telsalor.player.Objects.Song;
import com.telsalor.player.R;
import com.telsalor.player.Services.MediaPlayerService;
import com.telsalor.player.Services.ServiceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class podcast_history extends AppCompatActivity {

    private RecyclerView rvEpisodesFeed;
    private Button btBack, btOptions;
    private boolean darkTheme;
    /**
     * Backs the adapter and is replaced, not edited, by setupList and by the delete handler; click
     * handlers read it through the field, so they always see the latest list.
     */
    private List<PodcastEpisodeObject> podcastPlayingEpisodes = new ArrayList<>();
    /**
     * alertDialog holds the options dialog. alerta is reused for whichever episode-level dialog
     * was created last, so each alerta.dismiss() acts on the newest one.
     */
    private AlertDialog alertDialog, alerta;
    private ServiceManager serviceManager;
    private CustomProgressDialog progress;
    /**
     * The load handler and runnable are kept as fields so the progress cancel listener and onError
     * can remove a runnable that has not run yet.
     */
    Handler loadPodCastHandler;
    Runnable loadPodCastRunnable;
    /**
     * Collects the ids returned by DownloadManager.enqueue for downloads started from this screen.
     */
    ArrayList<Long> downloadlist = new ArrayList<>();
    private DownloadManager downloadManager;
    private CardViewAdapter_MainScreen_PodcastEpisodeList podcastEpisodeList;
    /**
     * Makes onLoad open the player screen only once per onEpisodeClick, even if the service
     * reports a load more than once; onEpisodeClick sets it back to true.
     */
    private boolean load = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceManager != null) {
            // Pairs with the ServiceManager created in onCreate; Glide's memory cache is then
            // cleared to free artwork loaded by the list.
            serviceManager.disconect(false, false, false, false);
        }
        Glide.get(this).clearMemory();
    }

    @Override
    public void onBackPressed() {
        // Back just finishes the activity, like the on-screen back button.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Fullscreen in landscape only on very low density screens
            // density × 160 gives the screen dpi. Fullscreen is set only when that truncates below
            // 2, which means density under 0.0125. A density of 1.0 gives 160 and never triggers
            // it.
            int dpi = (int) (getResources().getDisplayMetrics().density * 160);
            if (dpi < 2) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            // Leaving landscape always clears fullscreen, whether or not it was set.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; it picks the layout, the bar colors, the adapter style and the dialog
        // button colors.
        darkTheme = new Behavior_values(this).getDarkThemeStatus();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Same density test as onConfigurationChanged, applied at start because that callback
            // only fires on later changes.
            int dpi = (int) (getResources().getDisplayMetrics().density * 160);
            if (dpi < 2) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (darkTheme) {
            setContentView(R.layout.activity_all_podcast_episodes_played_dark);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.rgb(0, 0, 0));
                getWindow().setNavigationBarColor(Color.rgb(0, 0, 0));
            }
        } else {
            setContentView(R.layout.activity_all_podcast_episodes_played);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setStatusBarColor takes effect only with this flag. On M and later, the
                // light-status-bar flag darkens the icons so they show on the near-white bar.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                getWindow().setStatusBarColor(Color.rgb(247, 247, 247));
            }
        }

        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // Created before the list so that click handlers can query playback state; its connected
        // callback does nothing.
        setupServiceManager();

        btBack = findViewById(R.id.bt_back);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btOptions = findViewById(R.id.bt_config);
        btOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                options();
            }
        });

        rvEpisodesFeed = findViewById(R.id.episodesList);
        rvEpisodesFeed.setHasFixedSize(true);
        rvEpisodesFeed.setLayoutManager(new LinearLayoutManager(this));

        setupList();
    }

    private void setupServiceManager() {
        serviceManager = new ServiceManager(this, new ServiceManager.OnConnectedListener() {
            @Override
            public void connected() {

            }
        });
    }

    private void setupList() {
        // Reads the stored history again on every call, so setupList also refreshes the screen
        // after a clear.
        podcastPlayingEpisodes = PodcastEpisodeHelper.getPlayedEpisodes(this);
        podcastEpisodeList = new CardViewAdapter_MainScreen_PodcastEpisodeList(podcast_history.this, podcastPlayingEpisodes, darkTheme, null
                , false, new CardViewAdapter_MainScreen_PodcastEpisodeList.OnClickListener() {
            @Override
            public void onClick(int position) {
                // canDownload and isDownloaded are always opposites, both taken from the episode's
                // downloaded flag.
                showEpisodeDialog(position, podcastPlayingEpisodes, !podcastPlayingEpisodes.get(position).isDownloaded(), podcastPlayingEpisodes.get(position).isDownloaded());
            }

            @Override
            public void onClickLoadAllEpisodes() {

            }
        });
        rvEpisodesFeed.setAdapter(podcastEpisodeList);
    }

    private void options() {
        AlertDialog.Builder builder = new AlertDialog.Builder(podcast_history.this);
        // Title and message views are built in code, so their color, padding and text size are set
        // here and not by the dialog theme.
        TextView tituloo = new TextView(this);
        tituloo.setText(R.string.Options);
        tituloo.setTextColor(Color.BLACK);
        tituloo.setPadding(30, 30, 30, 20);
        tituloo.setTextSize(25f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tituloo.setTextAppearance(R.style.TextAppearance_Compat_Notification_Title);
        }

        tituloo.setBackgroundColor(Color.WHITE);

        TextView menssage = new TextView(podcast_history.this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        menssage.setLayoutParams(layoutParams);
        menssage.setText(getString(R.string.PodCastLastPlayedepisodesClearListMessage));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            menssage.setTextAppearance(R.style.TextAppearance_AppCompat);
        }

        LinearLayout base = new LinearLayout(this);
        base.setOrientation(LinearLayout.VERTICAL);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(menssage);
        LinearLayout materia = new LinearLayout(podcast_history.this);
        materia.setOrientation(LinearLayout.VERTICAL);
        materia.setPadding(30, 30, 30, 30);
        materia.addView(linearLayout);
        base.addView(tituloo);
        base.addView(materia);
        builder.setView(base);

        // The clear action sits on the negative button and Cancel on the neutral one; this dialog
        // sets no positive button.
        builder.setNegativeButton(R.string.PodCastLastPlayedepisodesClearList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearPlayedEpisodesList();
            }
        });

        builder.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.getWindow().setTitleColor(Color.RED);
        alertDialog.show();
        // Buttons can only be fetched after show(). This replaces the neutral button's click
        // listener, so this dismiss runs on tap instead of the builder's listener.
        Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Button colors follow the theme; getColor(int) on Context needs API 23, so older versions
        // fall back to plain white or black.
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.GRAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkTheme) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.darkThemeDetail));
            } else {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.darkBlue));
            }
        } else {
            if (darkTheme) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
            } else {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            }
        }
        // Clearing the transformation method stops the default all-caps styling, so labels keep
        // the case of their string resources.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTransformationMethod(null);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTransformationMethod(null);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTransformationMethod(null);

    }

    private void clearPlayedEpisodesList() {
        // Deletes only episodes that are not downloaded, so downloaded ones are kept. For example,
        // with five entries of which two are downloaded, three helpers call deleteEpisode before
        // the list is reloaded.
        for (int x = 0; x < podcastPlayingEpisodes.size(); x++) {
            if (!podcastPlayingEpisodes.get(x).isDownloaded()) {
                PodcastEpisodeHelper helper = new PodcastEpisodeHelper(this, podcastPlayingEpisodes.get(x).getPodcastId(), podcastPlayingEpisodes.get(x).getEpisodeID());
                helper.deleteEpisode();
            }
        }
        setupList();
    }

    private void showEpisodeDialog(final int position, final List<PodcastEpisodeObject> episodesFeedList, final boolean canDownload, final boolean isDownloaded) {
        // True only when the service is in podcast mode and the clicked episode's ID equals the ID
        // of the song at the service's current playlist position.
        if (serviceManager.isPodCast() && episodesFeedList.get(position).getEpisodeID().equals(serviceManager.getPlayList().get(serviceManager.getCurrentPosition()).getPodCastEpisodeID())) {
            startActivity(new Intent(getApplicationContext(), Player_view_podcast.class));
            overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(podcast_history.this);
            builder.setCancelable(true);

            final ViewPager pager = new ViewPager(this);
            // The dialog's whole content is a ViewPager whose adapter gets the chosen episode and
            // reports actions through these callbacks, which capture position and list.
            pager.setAdapter(new PodcastViewPageAdapter(podcast_history.this, episodesFeedList.get(position), episodesFeedList.get(position).getPodcastId(), canDownload, isDownloaded, darkTheme, new PodcastViewPageAdapter.onClickListener() {
                @Override
                public void onCancelClick() {
                    alerta.dismiss();
                }

                @Override
                public void onDownloadClick(String path, String extencion) {
                    // The download uses the episode URL, allows Wi-Fi or mobile data but not
                    // roaming, stays hidden from the Downloads UI and notifies when complete.
                    Uri uri = Uri.parse(episodesFeedList.get(position).getUrl());
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(false);
                    request.setTitle(episodesFeedList.get(position).getTitle());
                    request.setVisibleInDownloadsUi(false);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The episode is saved through the helper with its image, extension and the
                    // current time before the download is enqueued.
                    new PodcastEpisodeHelper(podcast_history.this, episodesFeedList.get(position).getPodcastId(), episodesFeedList.get(position).getEpisodeID()).saveEpisode(episodesFeedList.get(position), episodesFeedList.get(position).getImage(), extencion, Calendar.getInstance().getTime());
                    // The file name is fixed, so extension "mp3" writes episode.mp3 inside the
                    // public directory given by the adapter's path.
                    request.setDestinationInExternalPublicDir(path, "episode." + extencion);
                    downloadlist.add(downloadManager.enqueue(request)); // enqueue puts the download request in the queue.
                    Toast.makeText(podcast_history.this, getString(R.string.PodCastDownloading), Toast.LENGTH_SHORT).show();
                    alerta.dismiss();
                }

                @Override
                public void onDeleteClick(final PodcastEpisodeHelper helper) {
                    // Closes the episode dialog first; alerta is then reassigned to the
                    // confirmation dialog below.
                    alerta.dismiss();
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(podcast_history.this);
                    builder2.setMessage(getString(R.string.PodCastAlertDialogDeleteMesseger));
                    // Cancel is on the positive button and the actual delete on the negative one.
                    builder2.setPositiveButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alerta.dismiss();
                        }
                    });
                    builder2.setNegativeButton(getString(R.string.excludeTittle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alerta.dismiss();
                            helper.deleteEpisode();
                            // After the delete the history is reloaded and passed to the existing
                            // adapter, without a new adapter.
                            podcastPlayingEpisodes = PodcastEpisodeHelper.getPlayedEpisodes(podcast_history.this);
                            podcastEpisodeList.notifyDataChanged(podcastPlayingEpisodes);
                        }
                    });
                    alerta = builder2.create();
                    alerta.show();
                }

                @Override
                public void onPlayClick() {
                    alerta.dismiss();
                    // The episode dialog closes before play starts, so alerta can be reused if
                    // showDialogNewPlay asks a question.
                    showDialogNewPlay(position, episodesFeedList);
                }

                @Override
                public void onOpenChannelClick() {
                    alerta.dismiss();
                    // The podcast ID is sent as a String extra by concatenating it with "",
                    // together with the feed's rss value.
                    startActivity(new Intent(podcast_history.this, OpenRSSActivity.class).putExtra("podCastID", "" + episodesFeedList.get(position).getPodcastId()).putExtra("rss", episodesFeedList.get(position).getRss()));
                }
            }));

            builder.setView(pager);

            alerta = builder.create();
            // A transparent window background lets the pager's pages set the dialog's look.
            alerta.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alerta.show();
        }
    }

    private void showDialogNewPlay(final int position, final List<PodcastEpisodeObject> episodesFeedList) {
        // The question is asked only while a podcast is playing. The positive button replaces
        // playback through onEpisodeClick; the negative one appends the episode to the current
        // playlist as a single Song.
        if (serviceManager.isPlaying() && serviceManager.isPodCast()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(podcast_history.this);
            builder.setMessage(getString(R.string.PodcastAlertDialogMensege));
            builder.setPositiveButton(getString(R.string.PodcastAlertDialogPositiveButton), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onEpisodeClick(position, episodesFeedList);
                }
            });
            builder.setNegativeButton(getString(R.string.PodcastAlertDialogNegativeButton), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<Song> playList = new ArrayList<>();
                    playList.add(new Song(episodesFeedList.get(position)));
                    serviceManager.addToPlaylist(playList);
                    Toast.makeText(podcast_history.this, getString(R.string.Done), Toast.LENGTH_SHORT).show();
                }
            });
            alerta = builder.create();
            alerta.show();
        } else {
            onEpisodeClick(position, episodesFeedList);
        }
    }

    private void onEpisodeClick(final int position, final List<PodcastEpisodeObject> episodesFeedList) {
        load = true;
        // A new progress dialog is made for each load. Cancelling it removes the pending runnable
        // and tells the service to cancel the podcast.
        progress = new CustomProgressDialog(podcast_history.this);
        progress.setTitle(getString(R.string.PodCastLoadingEpisodeTitle));
        progress.setMessage(getString(R.string.PodCastLoadingEpisodeMessage));
        progress.show();

        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadPodCastHandler.removeCallbacks(loadPodCastRunnable);
                serviceManager.playerPodcastCancel();
            }
        });
        // Builds a one-song playlist and starts it at that song, replacing whatever the service
        // was playing.
        loadPodCastRunnable = new Runnable() {
            @Override
            public void run() {
                List<Song> playList = new ArrayList<>();
                playList.add(new Song(episodesFeedList.get(position)));
                serviceManager.newPlayList(playList.get(0), playList);
            }
        };
        // The listener is set before the runnable is posted, so callbacks caused by newPlayList
        // reach this dialog.
        serviceManager.setOnPodcastLoadListener(new MediaPlayerService.OnPodcastLoadListener() {
            @Override
            public void onBufferUpdate(int percent) {
                // The buffer percent is shown as a bare number; 42 shows the message "42".
                progress.setMessage(percent + "");
            }

            @Override
            public void onLoad() {
                progress.dismiss();
                // From Android O on, the service is started with startForegroundService; older
                // versions use startService.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    startService(new Intent(podcast_history.this, MediaPlayerService.class));
                } else {
                    startForegroundService(new Intent(podcast_history.this, MediaPlayerService.class));
                }
                if (load) {
                    load = false;
                    startActivity(new Intent(getApplicationContext(), Player_view_podcast.class));
                    overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);
                }
            }

            @Override
            public void onError() {
                // A failed load closes the progress dialog and drops the runnable if it has not
                // run yet.
                progress.dismiss();
                loadPodCastHandler.removeCallbacks(loadPodCastRunnable);
            }
        });
        // The Handler is bound to the main thread's looper, so post() delays the playlist call
        // until after the progress dialog has been shown.
        loadPodCastHandler = new Handler();
        loadPodCastHandler.post(loadPodCastRunnable);
    }

}
