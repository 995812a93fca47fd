/*
 * Loads a podcast feed's episodes in the background and lets the user filter them by title, then
 * play, download or delete a match. When the activity is created it reads the theme and intent
 * extras, binds the views and connects to the player service. That connection callback starts the
 * RSS load that fills allepisodes. Pressing Enter in the search box filters allepisodes into
 * episodes, shown through one reused adapter. Tapping a result opens an episode dialog whose
 * actions lead to playback (showDialogNewPlay, then onEpisodeClick), a DownloadManager request or
 * deletion. The field alerta holds whichever dialog is currently shown.
 */
package com.telsalor.player.Activitys;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import java.util.Collections;
import java.util.List;

public class searchPodcastEpisodeActivity extends AppCompatActivity {

    /**
     * podCastID and imageResourse come from the launching intent's extras in setUp. RSS is read
     * later, in setUpViews. All three are passed on to the feed loader and to the episode helpers.
     */
    private String podCastID, RSS,imageResourse;
    private RecyclerView rvEpisodesFeed;
    /**
     * Created on the first search that has results and reused after that. Its click listener reads
     * the episodes field, not the list it was built with.
     */
    CardViewAdapter_PodcastEpisodeList adp;
    private PodcastSubscribeHelper podcastSubscribeHelper;
    private ServiceManager mServiceManager;
    private CustomProgressDialog progress;
    /**
     * The handler and runnable are kept in fields so that cancelling the progress dialog, or a
     * load error, can remove a post that has not yet run.
     */
    Handler loadPodCastHandler;
    Runnable loadPodCastRunnable;
    /**
     * Lets onLoad open the player screen only once per play request, even if the service reports a
     * load more than once.
     */
    private boolean load=true;
    /**
     * Reassigned every time a dialog is built, so a callback that dismisses alerta closes
     * whichever dialog was stored last.
     */
    private AlertDialog alerta;
    private rssExtract rssExtract;
    private boolean darkTheme;

    private Button bt_back;

    private Button bt_Clear;
    private EditText edSearchPodcast;
    private RelativeLayout rlClear;
    /**
     * allepisodes stays null until the feed load completes. episodes is the latest non-empty
     * search result, indexed by adapter click positions.
     */
    List<PodcastEpisodeObject> allepisodes, episodes;


    @Override
    public void onDestroy() {
        // Cancels any feed load that is still running and disconnects from the player service. It
        // then frees Glide's memory cache of loaded artwork.
        super.onDestroy();
        if (rssExtract!= null) {
            rssExtract.cancel(true);
        }

        if (mServiceManager!=null){
            mServiceManager.disconect(false,false,false,false);
        }
        Glide.get(this).clearMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape, the window goes fullscreen only when density times 160, truncated to an
        // int, is below 2. In any other orientation the fullscreen flag is cleared.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if ((int) ((getResources().getDisplayMetrics().density * 160f)) < 2)
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Behavior_values behavior_values= new Behavior_values(this);
        // The theme flag decides which layout is inflated and is later passed to the episode
        // adapter and the dialog pager.
        darkTheme = behavior_values.getDarkThemeStatus();


        // Repeats the landscape fullscreen check from onConfigurationChanged so the first layout
        // matches the current orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if ((int) ((getResources().getDisplayMetrics().density * 160f)) < 2)
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }


        if (darkTheme) {
            setContentView(R.layout.activity_search_podcast_episode_dark);
            // Setting bar colours needs API 21. The light theme also needs API 23 for dark status
            // bar icons on its light grey bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.rgb(0, 0, 0));
                getWindow().setNavigationBarColor(Color.rgb(0, 0, 0));
            }
        } else {
            setContentView(R.layout.activity_search_podcast_episode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                getWindow().setStatusBarColor(Color.rgb(247, 247, 247));
            }
        }
        // Order matters: setUp must fill podCastID before setUpViews builds the subscribe helper.
        // setOnListeners then replaces the back listener set in setUpViews.
        setUp();
        setUpViews();
        setOnListeners();
    }

    private void setUp(){
        // Throws if the intent carries no extras bundle, since getExtras() is dereferenced
        // directly.
        podCastID = getIntent().getExtras().getString("podCastID");
        imageResourse=getIntent().getExtras().getString("imageResourse");
    }

    private void setUpViews(){
        bt_Clear = findViewById(R.id.btClear);
        bt_back=findViewById(R.id.bt_back);
        edSearchPodcast=findViewById(R.id.ed_search_podcast);
        rlClear=findViewById(R.id.rlClear);
        // Replaced in setOnListeners by a listener that also turns off the exit animation.
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rvEpisodesFeed = findViewById(R.id.episodesList);
        // A fixed-size hint, so changes to the adapter's contents do not trigger a re-measure of
        // the RecyclerView itself.
        rvEpisodesFeed.setHasFixedSize(true);
        rvEpisodesFeed.setLayoutManager(new LinearLayoutManager(this));
        podcastSubscribeHelper = new PodcastSubscribeHelper(this, podCastID);
        RSS = getIntent().getExtras().getString("rss");

        // Permits all thread-policy operations, so StrictMode does not flag them on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // connect to service
        mServiceManager = new ServiceManager(this, new ServiceManager.OnConnectedListener() {
            @Override
            public void connected() {
                // The feed starts loading only after the service connects, because playback and
                // the current-episode check both depend on mServiceManager.
                setUpPodCast(RSS);
            }
        });
    }

    /**
     * Shows a blocking progress dialog while rssExtract fetches the feed. Cancelling that dialog
     * stops the load and closes the activity.
     */
    private void setUpPodCast(final String rss) {

        // region load all episodes
        rssExtract = new rssExtract();
        progress = new CustomProgressDialog(this);
        progress.setTitle(getString(R.string.PodCastLoadingEpisodeTitle));
        progress.setMessage(getString(R.string.PodCastLoadingEpisodeMessage));
        progress.show();
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                rssExtract.cancel(true);
                finish();
            }
        });
        rssExtract.setOnCompletListener(new rssExtract.OnCompletionListener() {
            @Override
            public void onCompletLoad(PodCastPerfil podCastPerfil, List<PodcastEpisodeObject> episodes, boolean canLoadMore) {
                // Only the episode list is kept. The profile and canLoadMore values are ignored,
                // so searches cover just the episodes from this single load.
                progress.dismiss();
                rssExtract.cancel(true);
                allepisodes = episodes;
            }
            @Override
            public void onError(String message) {
                rssExtract.cancel(true);
                progress.dismiss();
                Toast.makeText(searchPodcastEpisodeActivity.this, getString(R.string.PodcastNotAvailable), Toast.LENGTH_SHORT).show();
            }
        });
        // The four string arguments are the feed URL, the podcast id, "0" and the image resource,
        // in that order.
        rssExtract.execute(rss, podCastID, "0", imageResourse);
        //endregion
    }

    /**
     * Shows the episode at position in a dialog whose only content is a ViewPager. The transparent
     * window background leaves the look to the pager adapter's page. saved and downloaded are
     * forwarded to the adapter.
     */
    private void showDialog(final int position, final List<PodcastEpisodeObject> episodesFeedList, boolean saved, boolean downloaded) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new PodcastViewPageAdapter(this, episodesFeedList.get(position), podCastID, saved, downloaded,darkTheme, new PodcastViewPageAdapter.onClickListener() {
            @Override
            public void onOpenChannelClick() {
                alerta.dismiss();
                // Opens the episode's own channel, using the podcast id and feed stored on the
                // episode rather than this screen's podCastID.
                Intent intent = new Intent(searchPodcastEpisodeActivity.this, OpenRSSActivity.class)
                        .putExtra("podCastID", "" + episodesFeedList.get(position).getPodcastId())
                        .putExtra("rss",episodesFeedList.get(position).getRss());
                startActivity(intent);
            }
            @Override
            public void onPlayClick() {
                alerta.dismiss();
                showDialogNewPlay(position, episodesFeedList);
            }

            @Override
            public void onDownloadClick(String path,String extension) {
                // Downloads over Wi-Fi or mobile data but not while roaming. The download is
                // hidden from the Downloads app, and a notification appears when it finishes.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(episodesFeedList.get(position).getUrl()));
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(false);
                request.setTitle(episodesFeedList.get(position).getTitle());
                request.setVisibleInDownloadsUi(false);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                PodcastEpisodeHelper helper = new PodcastEpisodeHelper(searchPodcastEpisodeActivity.this, podCastID, episodesFeedList.get(position).getEpisodeID());
                // The episode is recorded as saved, stamped with the current time, before the
                // download is queued. The record exists even if getSystemService returns null and
                // nothing is enqueued.
                helper.saveEpisode(episodesFeedList.get(position), imageResourse, extension, Calendar.getInstance().getTime());
                // The file is always named episode.<extension> inside the public directory path
                // given by the adapter.
                request.setDestinationInExternalPublicDir(path, "episode"+"."+extension);
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                if (downloadManager != null) {
                    downloadManager.enqueue(request);
                }
                Toast.makeText(searchPodcastEpisodeActivity.this, getString(R.string.PodCastDownloading), Toast.LENGTH_SHORT).show();
                alerta.dismiss();
            }

            @Override
            public void onCancelClick() {
                alerta.dismiss();
            }

            @Override
            public void onDeleteClick(final PodcastEpisodeHelper helper) {
                // Closes the episode dialog first. alerta then holds the confirmation dialog, so
                // both buttons below dismiss the confirmation.
                alerta.dismiss();
                AlertDialog.Builder aviso = new AlertDialog.Builder(searchPodcastEpisodeActivity.this);
                aviso.setMessage(getString(R.string.PodCastAlertDialogDeleteMesseger));
                aviso.setPositiveButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alerta.dismiss();
                    }
                });

                // The negative button, labelled with excludeTittle, is the one that deletes. The
                // positive button, labelled Cancel, only dismisses.
                aviso.setNegativeButton(getString(R.string.excludeTittle), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alerta.dismiss();
                        helper.deleteEpisode();
                    }
                });

                alerta = aviso.create();
                alerta.show();
            }
        }));
        builder.setView(viewPager);
        alerta = builder.create();
        // Must come after create(), because the dialog window only exists once the dialog is
        // built.
        alerta.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alerta.show();

    }


    private void showDialogNewPlay(final int position, final List<PodcastEpisodeObject> episodesFeedList) {
        // If a podcast is already playing, the user is asked first. The positive answer replaces
        // playback with this episode, and the negative one appends it to the current playlist.
        // Otherwise playback starts straight away.
        if (mServiceManager.isPlaying() && mServiceManager.isPodCast()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(getString(R.string.PodcastAlertDialogMensege));
            alertDialog.setPositiveButton(getString(R.string.PodcastAlertDialogPositiveButton), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    onEpisodeClick(position, episodesFeedList);
                }
            });

            alertDialog.setNegativeButton(getString(R.string.PodcastAlertDialogNegativeButton), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    List<Song> songs = new ArrayList<>();
                    songs.add(new Song(episodesFeedList.get(position)));
                    mServiceManager.addToPlaylist(songs);
                    Toast.makeText(searchPodcastEpisodeActivity.this, getString(R.string.Done), Toast.LENGTH_SHORT).show();
                }
            });
            alerta = alertDialog.create();
            alerta.show();
        } else {
            onEpisodeClick(position, episodesFeedList);
        }
    }

    /**
     * Starts playback of a single episode as a new one-song playlist and keeps a progress dialog
     * up until the service reports a load or an error. Cancelling the dialog removes the pending
     * post and tells the service to abandon the podcast load.
     */
    private void onEpisodeClick(final int position, final List<PodcastEpisodeObject> episodesFeedList) {

        // Resetting load lets each new play request open the player screen once.
        load = true;
        progress = new CustomProgressDialog(searchPodcastEpisodeActivity.this);
        progress.setTitle(searchPodcastEpisodeActivity.this.getString(R.string.PodCastLoadingEpisodeTitle));
        progress.setMessage(getString(R.string.PodCastLoadingEpisodeMessage));
        progress.show();
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                loadPodCastHandler.removeCallbacks(loadPodCastRunnable);
                mServiceManager.playerPodcastCancel();
            }
        });
        // take the pos of clicked space and create an array with it and put in
        // playlist
        loadPodCastRunnable = new Runnable() {
            public void run() {
                List<Song> list = new ArrayList<>();
                list.add(new Song(episodesFeedList.get(position)));
                mServiceManager.newPlayList(list.get(0), list);

            }
        };

        mServiceManager.setOnPodcastLoadListener(new MediaPlayerService.OnPodcastLoadListener() {
            @Override
            public void onBufferUpdate(int i) {
                // While buffering, the dialog message becomes just the number reported by the
                // service.
                progress.setMessage("" + i);
            }

            @Override
            public void onLoad() {
                progress.dismiss();
                // From API 26, a service started while the app may be in the background has to be
                // started as a foreground service.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    startService(new Intent(searchPodcastEpisodeActivity.this, MediaPlayerService.class));
                } else {
                    startForegroundService(new Intent(searchPodcastEpisodeActivity.this, MediaPlayerService.class));
                }

               if (load){
                   load=false;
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
        // new Handler() binds to the calling thread's looper. The runnable therefore runs after
        // the current callback returns, once the listener above is already registered.
        loadPodCastHandler = new Handler();
        loadPodCastHandler.post(loadPodCastRunnable);
    }


    private void setOnListeners() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        bt_Clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged with an empty field, which hides the clear
                // button.
                edSearchPodcast.setText("");
                clearView();
            }
        });

        // The search box takes focus as soon as the screen opens.
        edSearchPodcast.requestFocus();
        edSearchPodcast.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The clear button's container is visible only while the box holds text.
                if (s.length() == 0) {
                    rlClear.setVisibility(View.GONE);
                } else {
                    rlClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edSearchPodcast.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down Enter event triggers a search. Returning true consumes it, so
                // the EditText does not also handle Enter. All other keys pass through.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View v = searchPodcastEpisodeActivity.this.getCurrentFocus();
                    //If no view has focus:
                    if (v == null) {
                        // A new View is created only so that v is not null when its window token
                        // is read.
                        v = new View(searchPodcastEpisodeActivity.this);
                    }
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    edSearchPodcast.clearFocus();
                    if (edSearchPodcast.getText() != null) {
                        searchPodCastEpisode(edSearchPodcast.getText().toString());
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void clearView() {
        rvEpisodesFeed.setAdapter(null);
    }

    /**
     * A case-insensitive substring match over every loaded episode title. An empty query matches
     * every episode. If the feed has not loaded, or failed, there are no matches.
     */
    private void searchPodCastEpisode(CharSequence charSequence) {

        List<PodcastEpisodeObject> matchingEpisodes = new ArrayList<>();
        if (allepisodes != null) {
            for (int i = 0; i < allepisodes.size(); i++) {
                // Lower-casing both sides makes, for example, the query "tech" match a title "Tech
                // Talk #3".
                if (allepisodes.get(i).getTitle().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                    matchingEpisodes.add(allepisodes.get(i));
                }
            }
        }

        if (matchingEpisodes.size() == 0) {
            // No results detaches the adapter, so stale rows from an earlier search are not left
            // on screen.
            clearView();
            Toast.makeText(this, "Nenhum resultado encontrado.", Toast.LENGTH_SHORT).show();
        } else {
            // Results are sorted by PodcastEpisodeObject's natural ordering before display.
            Collections.sort(matchingEpisodes);
            // The click listener indexes the latest search's list.
            episodes = matchingEpisodes;
            if (adp == null) {
                // getLastDate() is read only once, when the adapter is first built. Later searches
                // reuse that value.
                adp = new CardViewAdapter_PodcastEpisodeList(this, matchingEpisodes, darkTheme, podcastSubscribeHelper.getLastDate(), new CardViewAdapter_PodcastEpisodeList.OnClickListener() {
                    @Override
                    public void onClick(int pos) {
                        // if this episode is the one currently loaded, open the player
                        if (mServiceManager.isPodCast()) {
                            // A tapped episode that is the one currently loaded in the service
                            // opens the player screen. The episode dialog below is shown in either
                            // case.
                            if (episodes.get(pos).getUrl().equals(mServiceManager.getCurrentUrl())){
                                Intent intent = new Intent(getApplicationContext(), Player_view_podcast.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);
                            }
                        }
                        showDialog(pos, episodes, true, false);
                    }

                    @Override
                    public void onClickLoadAllEpisodes() {

                    }
                });
            } else {
                // Later searches pass the new list to the existing adapter instead of building
                // another one.
                adp.notifyDataChanged(matchingEpisodes);
            }
            rvEpisodesFeed.setAdapter(adp);
        }
    }

}
