/*
 * Fills a one-page ViewPager with one podcast episode's details and buttons, forwarding each
 * button to the onClickListener given at construction. instantiateItem inflates the light or dark
 * layout, fills in the name, title and HTML description, loads the episode art with Glide, and
 * decides which action rows show. The open-channel row hides when the episode has no RSS value,
 * the delete row shows only when canDelete is true, and the download row hides when downloads are
 * off or the episode file already exists. Download passes the helper's download path and the URL's
 * extension, or shows an error toast when either is null.
 */
package com.telsalor.player.Adapters;

import android.content.Context;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.telsalor.player.Helpers.PodcastEpisodeHelper;
import com.telsalor.player.Objects.PodcastEpisodeObject;
import com.telsalor.player.R;

import java.io.File;

public class PodcastViewPageAdapter extends PagerAdapter {

    //Assets
    private TextView PodcastEpisodeName;
    private TextView PodcastName;
    private TextView PodcastDescription;
    Button cancel;
    Button download;
    Button delete;
    Button play;
    Button OpenChannel;
    RelativeLayout rlDownload;
    RelativeLayout rlDelete;
    RelativeLayout rlOpenChannel;
    private ImageView PodcastArt;
    private String ext;
    private String path;
    /**
     * Set by the constructor; false hides the download row even when the episode file is missing.
     */
    private boolean showDownloadButton = true;
    private boolean canDelete = false;
    private boolean darkTheme = false;

    //Listener

    private onClickListener onClickListener;

    //Utils
    LayoutInflater mLayoutInflater;
    Context mContext;
    String PodcastID;
    private PodcastEpisodeObject podcastEpisodeObject;

    public PodcastViewPageAdapter(Context context, PodcastEpisodeObject podcastEpisodeObject, String podcastID, boolean showDownloadButton, boolean canDelete, boolean darkTheme, onClickListener listener) {
        onClickListener = listener;
        PodcastID = podcastID;
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showDownloadButton = showDownloadButton;
        this.podcastEpisodeObject = podcastEpisodeObject;
        this.canDelete = canDelete;
        this.darkTheme = darkTheme;
    }

    @Override
    public int getCount() {
        // Only one page, so position is ignored.
        return 1;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The inflated root view is returned as the page key, so an identity comparison pairs
        // them; the cast expects a LinearLayout root.
        return view == ((LinearLayout) o);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView;
        if (darkTheme) {
            itemView = mLayoutInflater.inflate(R.layout.fragment_podcast_dark, container, false);
        } else {
            itemView = mLayoutInflater.inflate(R.layout.fragment_podcast, container, false);
        }

        PodcastArt = itemView.findViewById(R.id.episodeArt);
        PodcastEpisodeName = itemView.findViewById(R.id.tvEpisodeName);
        PodcastDescription = itemView.findViewById(R.id.tvPodcastDescription);
        PodcastName = itemView.findViewById(R.id.tvPodcastName);
        cancel = itemView.findViewById(R.id.btAlertCancel);
        delete = itemView.findViewById(R.id.btAlertExclude);
        download = itemView.findViewById(R.id.btAlertDownload);
        play = itemView.findViewById(R.id.btAlertPlay);
        rlDownload = itemView.findViewById(R.id.rlAlertDownload);
        rlDelete = itemView.findViewById(R.id.rlAlertExclude);
        rlOpenChannel = itemView.findViewById(R.id.rlAlertOpenChannel);
        OpenChannel = itemView.findViewById(R.id.btAlertOpenChanel);


        PodcastName.setText(podcastEpisodeObject.getPodcastName());
        PodcastEpisodeName.setText(podcastEpisodeObject.getTitle());
        // Html.fromHtml renders markup in the feed description as styled text rather than showing
        // raw tags.
        PodcastDescription.setText(Html.fromHtml(podcastEpisodeObject.getDescription()));


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onCancelClick();
            }
        });

        // Extension taken from the episode URL, for example "mp3" for a URL ending in "/ep7.mp3";
        // it is handed to the listener on download.
        ext = MimeTypeMap.getFileExtensionFromUrl(podcastEpisodeObject.getUrl());

        // Target path for a new download, computed once here and read later by the download click.
        path = new PodcastEpisodeHelper(mContext, PodcastID, podcastEpisodeObject.getEpisodeID()).getEpisodeDownloadPath();


        // Where an already downloaded episode is looked for: the podcast folder under external
        // storage, then Following/<podcast id>/<episode id>/episode.<extension>; with podcast
        // "42", episode "7" and extension "mp3" the path ends in Following/42/7/episode.mp3. If
        // that file exists, the download row is hidden.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/" +
                "Following" + "/" + PodcastID + "/" + podcastEpisodeObject.getEpisodeID() + "/episode." + PodcastEpisodeHelper.getEpisodeExt(PodcastID, podcastEpisodeObject.getEpisodeID()));

        if (podcastEpisodeObject.getRss() == null || podcastEpisodeObject.getRss().isEmpty()) {
            rlOpenChannel.setVisibility(View.GONE);
        }
        // Delete is hidden first and shown again below, so canDelete alone decides its visibility,
        // whether or not the file exists.
        rlDelete.setVisibility(View.GONE);

        // Either condition hides download, so an existing file is never offered again even when
        // downloads are enabled.
        if (!showDownloadButton || file.exists()) {
            rlDownload.setVisibility(View.GONE);
        }
        if (canDelete) {
            rlDelete.setVisibility(View.VISIBLE);
        }

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh helper bound to this podcast and episode is handed over so the listener
                // can delete that episode's files.
                onClickListener.onDeleteClick(new PodcastEpisodeHelper(mContext, PodcastID, podcastEpisodeObject.getEpisodeID()));

            }
        });

        OpenChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onOpenChannelClick();
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this handler checks for a missing listener; the others call it directly.
                if (onClickListener != null) {
                    if (path == null || ext == null) {
                        Toast.makeText(mContext, mContext.getString(R.string.PodCastErroLoadMessege), Toast.LENGTH_SHORT).show();
                    } else {
                        onClickListener.onDownloadClick(path, ext);
                    }
                }
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onPlayClick();
            }
        });

        // The bundled podcast art shows while the episode image loads.
        Glide.with(mContext).load(podcastEpisodeObject.getImage()).placeholder(R.drawable.podcast_art).into(PodcastArt);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((LinearLayout) object);
    }


    public interface onClickListener {
        void onDownloadClick(String path, String ext);

        void onDeleteClick(PodcastEpisodeHelper podcastEpisodeHelper);

        void onOpenChannelClick();

        void onPlayClick();

        void onCancelClick();

    }
}
